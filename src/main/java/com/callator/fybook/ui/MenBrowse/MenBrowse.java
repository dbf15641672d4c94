/*
 * Member search screen that returns the picked member's ID to the screen that opened it. Each text
 * change calls Seach, which moves the deadline m_seach 500 ms ahead and schedules a timer task
 * that posts the key to hdle. hdle runs FillPage only once the current time has reached the latest
 * deadline, so tasks from earlier keystrokes do nothing. FillPage sends the key with the book's
 * BID and BookPath to "Men/Seach" and passes the parsed members to FillList. FillList refills the
 * list and starts a new photo downloader. Tapping a row returns its ID and closes the screen;
 * finish and back press clear the list and interrupt the photo thread.
 */
package com.callator.fybook.ui.MenBrowse;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.men.MenFragment;
import com.callator.fybook.ui.men.UpDownLoadPhoto;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenBrowse extends SmActivity {

    /**
     * Layout handed to setContentView in onCreate.
     */
    protected int m_resourceid = R.layout.activity_men_browse;

    /**
     * Request code passed to ReturnData together with the chosen member ID.
     */
    public static final int m_nClassID= 13;
    public static final int m_nClassID_Relation = 15;
    // 搜索图标
    protected ImageView m_gKey = null;
    protected EditText m_edKey = null;
    // List
    protected ListView m_list = null;
    // 下载
    private UpDownLoadPhoto m_dn = null;
    // 搜索线程控制 ，检测输入停止搜索
    public Date m_seach = new Date();

    /**
     * Created during construction of the activity, so it handles messages on the thread that built
     * the activity, not on the timer threads that call sendMessage.
     */
    Handler hdle = new Handler() {
        public void handleMessage(Message msg) {
            // 输入时不启动搜索，只有指定时间后未变化才执行查询
            Date cur = new Date();
            // A message that arrives before the current deadline does nothing.
            if(cur.compareTo(m_seach)>=0) {
                FillPage((String) msg.obj);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(m_resourceid);
        setTitle("成员搜索");


        // 组件
        m_gKey = (ImageView)findViewById(R.id.men_key_title);
        m_edKey = (EditText)findViewById(R.id.men_key);


        // List
        m_list = (ListView)findViewById(R.id.men_browse_list);
        // 单击事件
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 用户选中后 关闭画面 并将 成员ID 传递
                long curid = ((FyMen)m_list.getAdapter().getItem(position)).GetLong(FyMen.ID);
                Bundle bundle = new Bundle();
                bundle.putLong("ID", curid);
                // The caller gets the member under key "ID" with code m_nClassID; the finish that
                // follows also runs StopThread.
                ReturnData(MenBrowse.this , bundle , m_nClassID);
                finish();
            }
        });
        // Key 事件
        EditText key = (EditText)findViewById(R.id.men_key);
        key.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                ;
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ;
            }

            // 文本改变后的处理
            @Override
            public void afterTextChanged(Editable s) {
                // 搜索按键触发
                String str = s.toString();
                // Only schedules a delayed search; typing fast keeps pushing the deadline back so
                // no request goes out until the text stops changing.
                Seach(str);
            }
        });
        // Starts with an empty key, so the list is set up empty without a network call.
        LoadPage();
    }

    @Override
    public void LoadPage() { FillPage(""); }
    /**
     * A blank key, or one equal to the book's SUNAME value, empties the list instead of querying;
     * for example "  " trims to "" and gives an empty list.
     */
    public void FillPage(final String str) {
        String s = str.trim();
        if(s.isEmpty() || s.compareTo(SysVar.m_book.GetString(FyBook.SUNAME))==0) {
            FillList(null);
            return;
        }
        // 摘要
        JSONObject js = new JSONObject();
        try {
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            js.put("Key", s);
            // 字典路径 id
            js.put("BookPath", SysVar.m_book.BookPath());
        } catch (JSONException e) {
            // If the request body cannot be built, no request is sent and the list keeps its
            // current rows.
            return;
        }
        // 调用
        new HttpHandler("Men/Seach", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                String str = (String)msg.obj;
                JSONObject ret = Bht.JsonObj(str);
                // When JsonRet rejects the reply, FillList is skipped and the previous results
                // stay on screen.
                if(false==ABht.JsonRet(MenBrowse.this,ret)) {
                    return;
                }
                List<Smrds> ard = null;
                try {
                    // A Count of 0 leaves ard null, which FillList turns into an empty list, so an
                    // unmatched key clears the old rows.
                    if (ret.getInt("Count") > 0) {
                        JSONArray jr = ret.getJSONArray("List");
                        ard = new FyMen().FromJson(jr);
                    }
                } catch (JSONException e) {
                    return;
                }
                FillList(ard);
            }
        };
    }

    /**
     * The first call creates the adapter; later calls refill that same adapter in place, and
     * StopThread depends on it being present.
     */
    public void FillList(List<Smrds> ard) {
        if(ard==null) {
            ard = new ArrayList<Smrds>();
        }
        PageLoaded();
        MenBrowseAdapter adapter =(MenBrowseAdapter)m_list.getAdapter();
        if(adapter==null) {
            adapter = new MenBrowseAdapter(this,R.layout.men_item,ard);
            m_list.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
        // 退出当前线程
        if(m_dn!=null) {
            // The old downloader is only flagged here, not interrupted, before a new one takes
            // over the refreshed rows.
            m_dn.m_bStop = true;
        }
        m_dn = new UpDownLoadPhoto(2,-1,0,null);
        MenFragment.SetPhoto(m_dn,m_list,0);
    }

    /** 载入后续处理
     */
    public void PageLoaded() {
        ;
    }

    /** 停止线程 停掉当前的图片线程
     */
    public void StopThread() {
        // 自动停止当前线程 仅清除数据
        MenBrowseAdapter adpt = (MenBrowseAdapter)m_list.getAdapter();
        // FillList sets the adapter before it creates m_dn, so a missing adapter also means no
        // downloader is running.
        if(adpt==null) {
            return;
        }
        adpt.clear();
        if(m_dn!=null) {
            if(m_dn.m_hdl!=null) {
                // The photo thread is interrupted directly because the callers, finish and
                // onBackPressed, close the screen.
                if(m_dn.m_hdl.m_thread.isInterrupted() == false) {
                    m_dn.m_hdl.m_thread.interrupt();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // 停止当前画面线程
        StopThread();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // 停止当前画面线程
        StopThread();
        super.finish();
    }

    /** 搜索选择词查询（不直接搜索，等待半秒后无变化再搜索）
     */
    public void Seach(final String str) {
        // Each call schedules its own task on a new Timer, which ends after it. The task posts to
        // hdle so that FillPage runs on the thread that created hdle, not on the timer thread.
        Timer tm = new Timer();
        TimerTask task = new TimerTask() {
            public void run() {
                Message msg = new Message();
                msg.obj = str;
                hdle.sendMessage(msg);
                tm.cancel();
            }
        };
        // 搜索时间
        m_seach = new Date();
        // m_seach becomes now plus 500 ms: a key typed at t=0 schedules for t=500, another at
        // t=200 moves m_seach to t=700, so the message arriving at t=500 is ignored and only the
        // one at t=700 searches.
        Calendar Cal = Calendar.getInstance();//获取日历对象
        Cal.setTime(m_seach);//设置日历中的时间，把当前时间赋给日历
        Cal.add(Calendar.MILLISECOND, 500);// 在当前时间基础上加500毫秒
        m_seach = Cal.getTime();
        tm.schedule(task, m_seach);
    }
}
