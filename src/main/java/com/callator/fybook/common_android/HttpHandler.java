/*
 * Posts data to SysVar.HttpUrl() plus a relative path on a thread started by the constructor. The
 * reply is sent back through this handler's queue and arrives in handleMessage as msg.obj: a
 * String or byte array, or null on failure with the reason in ABht.m_sMsg.
 */
package com.callator.fybook.common_android;

import android.os.Handler;
import android.os.Message;

import com.callator.fybook.main.SysVar;

public class HttpHandler extends Handler {

    public Thread m_thread=null;
    /**
     * The no-argument Handler constructor binds to the current thread's Looper, so construct this
     * on such a thread, normally the UI thread.
     */
    public HttpHandler(String url,final String data)
    {
        m_thread=new Thread(new Runnable() {

            @Override
            public void run() {
                String bm=ABht.GetHttpString(SysVar.HttpUrl()+url,data);
                Message msg = new Message(); // 基本数据 用于传递信息
                msg.obj=bm;
                sendMessage(msg);
            }
        });
        m_thread.start();
    }

    public HttpHandler(String url,final byte[] data)
    {
        m_thread=new Thread(new Runnable() {

            @Override
            public void run() {
                byte[] bm=ABht.GetHttpBytes(SysVar.HttpUrl()+url,data);
                Message msg = new Message(); // 基本数据 用于传递信息
                msg.obj=bm;
                sendMessage(msg);
            }
        });
        m_thread.start();
    }
}
