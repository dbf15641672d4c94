/*
 * Lists the members "Men/Repeat" returns for the current book and opens the relation screen for a
 * tapped row. LoadPage sends only the book's BID and parses the reply's "Count" and "List" into
 * FyMen records for MenRepeatAdapter. A tap launches MenRelationActivity through RunPage, with the
 * member's ID as "ID0" and its FID as "ID1". A reply that JsonRet rejects, or one that fails to
 * parse, leaves the list as it was.
 */
package com.callator.fybook.ui.MenBrowse;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

/** 父子雷同搜索界面
 */
public class MenRepeatActivity extends SmActivity {

    /**
     * Request code of this screen.
     */
    public static final int m_nClassID = 17;

    // List
    ListView m_list = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_men_repeat);
        setTitle("父子雷同搜索");
        m_list = (ListView) findViewById(R.id.men_repeat_view);
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FyMen rd = (FyMen)m_list.getAdapter().getItem(position);
                // 打开成员关系画面

                Bundle bundle = new Bundle();
                bundle.putLong("BID", SysVar.m_book.GetLong(FyBook.BID));
                // ID0 and ID1 are the keys MenRelationActivity reads into its m_lID array, so the
                // pair compared is this member and its FID.
                bundle.putLong("ID0", rd.GetLong(FyMen.ID));
                bundle.putLong("ID1", rd.GetLong(FyMen.FID));
                // Opens the relation screen under that screen's own request code, so results come
                // back tagged with it.
                RunPage(MenRepeatActivity.this, MenRelationActivity.class, bundle , MenRelationActivity.m_nClassID);
            }
        });
        // Called after the click listener is set; the list fills once the asynchronous reply
        // arrives.
        LoadPage();
    }

    /** 画面加载完成后的动作
     */
    @Override
    public void LoadPage()  {
        JSONObject js = new JSONObject();
        try {
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
        } catch (JSONException e) {
            // If the request body cannot be built, the screen closes.
            finish();
            return;
        }
        // 写入
        new HttpHandler("Men/Repeat", js.toString()) {
            public void handleMessage(Message msg) {
                String str = (String)msg.obj;
                // 分析
                JSONObject ret = Bht.JsonObj(str);
                if(false==ABht.JsonRet(MenRepeatActivity.this,ret)) {
                    return;
                }

                List<Smrds> ard;
                try {
                    // A Count of zero or below gives an empty list, so the screen ends up with no
                    // rows instead of keeping old ones.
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
     * Creates the adapter on the first call and refills it in place on later calls.
     */
    private void FillList(List<Smrds> ard) {
        if(ard==null) {
            ard = new ArrayList<Smrds>();
        }
        // 显示数据填充
        MenRepeatAdapter adapter =(MenRepeatAdapter)m_list.getAdapter();
        if(adapter==null) {
            adapter = new MenRepeatAdapter(this, R.layout.men_repeat_item, ard);
            m_list.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
    }
}
