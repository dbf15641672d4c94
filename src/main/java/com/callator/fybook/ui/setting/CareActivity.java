/*
 * Lists the visitors of the current book, grouped by day. LoadPage posts the book's JSON to
 * Log/Care and parses the reply into SmLog rows. WriteList then inserts a date header before each
 * new day and a summary line at the top, and fills or refreshes the CareAdapter. Replies that fail
 * JsonRet or do not parse leave the list as it was.
 */
package com.callator.fybook.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.SmLog;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CareActivity extends SmActivity {
    public static final int m_nClassID=42;
    ListView m_list=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care);
        setTitle("访客");
        m_list=(ListView)findViewById(R.id.care_list);
        this.LoadPage();
    }
    @Override
    public void LoadPage() {
        JSONObject js=SysVar.m_book.ToJson(null);
        new HttpHandler("Log/Care",js.toString()) {
            @Override
            public void handleMessage(Message message) {
                JSONObject ret=Bht.JsonObj((String) message.obj);
                if(ABht.JsonRet(CareActivity.this,ret)==false)return;
                List<Smrds> ard=null;
                try {
                    // A zero Count yields an empty list, so only the summary row is shown.
                    if(ret.getInt("Count")<=0) {
                        ard = new ArrayList<>();
                    }else {
                        JSONArray jr=ret.getJSONArray("List");
                        ard = new SmLog().FromJson(jr);
                    }
                } catch (JSONException e) {
                    return;
                }
                WriteList(ard);
            }
        };
    }
    private void WriteList(List<Smrds> ard){
        if(ard==null)return;
        long lLoginCount=0;
        // Taken before any headers are inserted, so it counts only real visitor rows.
        int nMenCount=ard.size();
        SimpleDateFormat fmt=new SimpleDateFormat("yyyyMMdd");
        String str;
        // Headers are inserted while iterating. After an insert, i++ moves onto the shifted
        // original row, and the loop's own i++ moves past it. For example, a(day1), b(day1),
        // c(day2) becomes H1, a, b, H2, c, and the logins of a, b and c are each added once. Only
        // adjacent rows on the same day share a header.
        for(int i=0;i<ard.size();i++){
            lLoginCount+=ard.get(i).GetLong(4);
            Date t=ard.get(i).GetDate(SmLog.T);
            if(i>0){
                Date prevt=ard.get(i-1).GetDate(SmLog.T);
                str=fmt.format(prevt);
                if(str.compareTo(fmt.format(t))==0)continue;
            }
            SmLog rd=new SmLog();
            rd.set(SmLog.T,t.clone());
                ard.add(i,rd);
                i++;
        }
        SmLog rd=new SmLog();
        // Field 5 carries the summary text; CareAdapter shows it because this row sits at position
        // 0 and has an empty USR.
        rd.set(5,String.format("访客总数：%d人，累计登录：%d次",nMenCount,lLoginCount));
        ard.add(0,rd);

        CareAdapter adapter=(CareAdapter)m_list.getAdapter();
        if(adapter==null) {
            adapter = new CareAdapter(this, R.layout.care_item, ard);
            m_list.setAdapter(adapter);
        }else{
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
    }
}
