/*
 * Downloads one stored photo and hands the raw bytes to a DownEnd callback. Down builds a JSON
 * request from ntab, the current book path, ID and Index and posts it to Men/Photo. The reply
 * handler stores the bytes in m_bf and then calls the callback. setDownEnd must be called before
 * the reply arrives, or the bytes are stored with no notification.
 */
package com.callator.fybook.ui.men;

import android.os.Message;

import bht.java.base.common.Smrds;

import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.main.SysVar;

import org.json.JSONException;
import org.json.JSONObject;

public class UpDownLoadPhoto {
    public int m_ntab=2;
    public String m_BookPath="";
    public long m_ID=-1;
    public int m_Index=0;
    public byte[] m_bf=null;
    public Smrds m_rd=null;
    public HttpHandler m_hdl=null;
    private DownEnd m_DownEnd;
    public void setDownEnd(DownEnd downEnd){
        this.m_DownEnd=downEnd;
    }
    public boolean m_bStop=false;
    public interface DownEnd{
        void onDownEnd(int late_idx,UpDownLoadPhoto dn);
    }
    public UpDownLoadPhoto(int ntab, long ID, int Index, Smrds rd){
        this.m_ntab=ntab;
        this.m_ID=ID;
        this.m_Index=Index;
        this.m_rd=rd;
    }
    public void Down(int late_idx){
        // The book path is read again on each call, so a download follows whichever book is
        // current at that moment.
        m_BookPath=SysVar.m_book.BookPath();
        m_bf=null;
        // With ntab of 0 or less nothing is requested, the callback is never called and m_bf stays
        // null.
        if(this.m_ntab<=0)return;
        JSONObject js=new JSONObject();
        try {
            js.put("ntab",this.m_ntab);
            js.put("BookPath", this.m_BookPath);
            js.put("ID", this.m_ID);
            js.put("Index", this.m_Index);
        } catch (JSONException e) {
            return;
        }

        m_hdl=new HttpHandler("Men/Photo",js.toString().getBytes()){
            @Override
            public void handleMessage(Message msg) {
                m_bf=(byte[])msg.obj;
                // late_idx is echoed back unchanged so callers with several downloads can tell
                // which one finished; m_bf may be null.
                if(m_DownEnd!=null)m_DownEnd.onDownEnd(late_idx,UpDownLoadPhoto.this);
            }
        };
    }

}
