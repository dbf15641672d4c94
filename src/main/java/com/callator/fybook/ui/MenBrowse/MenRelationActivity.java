/*
 * Screen that lists the relation between two members. onCreate reads the longs "ID0" and "ID1"
 * from the launching intent's extras, and LoadPage sends them with the book's BID to
 * "Men/Relation". The returned members are shown through MenRelationAdapter. Without extras the
 * screen closes before any request is made. MenRepeatActivity opens it with a member's ID and FID.
 */
package com.callator.fybook.ui.MenBrowse;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 成员关系界面
 */
public class MenRelationActivity extends SmActivity {
    /**
     * Request code MenRepeatActivity passes to RunPage when it opens this screen.
     */
    public static final int m_nClassID = 16;

    // List
    ListView m_list = null;

    // ID
    long[] m_lID;
    /**
     * Both IDs start at -1 until onCreate reads them; the array length of 2 sets how many "ID"+i
     * keys are read and sent.
     */
    public MenRelationActivity() {
        m_lID = new long[2];
        m_lID[0] = -1;
        m_lID[1] = -1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_men_relation);
        setTitle("成员关系");
        m_list = (ListView) findViewById(R.id.men_relation_view);
        // ID 提取
        Intent intent;
        Bundle bundle;
        intent = getIntent();//获取intent
        if(intent!=null && (bundle = intent.getExtras())!=null) {
            for(int i=0;i<m_lID.length;i++) {
                // Bundle.getLong gives 0 for a missing key, so an absent "ID1" is sent as 0, not
                // -1.
                m_lID[i] = bundle.getLong("ID"+i);
            }
        } else {
            // No extras: close without calling LoadPage.
            finish();
            return;
        }
        LoadPage();
    }

    /**
     * Sends the IDs under the same "ID0" and "ID1" keys they arrived with.
     */
    public void LoadPage()  {
        JSONObject js = new JSONObject();
        try {
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            for(int i=0;i<m_lID.length;i++) {
                js.put("ID"+i, m_lID[i]);
            }
        } catch (JSONException e) {
            // If the request body cannot be built, the screen closes instead of showing an empty
            // list.
            finish();
            return;
        }
        // 写入
        new HttpHandler("Men/Relation", js.toString()) {
            public void handleMessage(Message msg) {
                String str = (String)msg.obj;
                // 分析
                JSONObject ret = Bht.JsonObj(str);
                if(false==ABht.JsonRet(MenRelationActivity.this,ret)) {
                    return;
                }

                List<Smrds> ard;
                try {
                    // A Count of zero or below still calls FillList with an empty list, so the
                    // screen shows no rows rather than stale ones.
                    if (ret.getInt("Count") <= 0) {
                        ard = new ArrayList<Smrds>();
                    } else {
                        // 分析数据
                        JSONArray jr = ret.getJSONArray("List");
                        ard = new FyMen().FromJson(jr);
                    }
                } catch (JSONException e) {
                    return;
                }
                // 填充列表
                FillList(ard);
            }
        };
    }
    /**
     * Creates the adapter on the first call and refills it in place afterwards.
     */
    private void FillList(List<Smrds> ard) {
        if(ard==null) {
            ard = new ArrayList<Smrds>();
        }
        // 显示数据填充
        MenRelationAdapter adapter =(MenRelationAdapter)m_list.getAdapter();
        if(adapter==null) {
            adapter = new MenRelationAdapter(this, R.layout.men_relation_item, ard);
            m_list.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
    }
}
