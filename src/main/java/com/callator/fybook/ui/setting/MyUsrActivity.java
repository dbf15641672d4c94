/*
 * Lists the current user's customers. LoadPage posts the user's JSON to Pwr/MyUsr and parses the
 * List array into Usr rows. WriteList prepends a total row and fills or refreshes the
 * MyUsrAdapter. A failed JsonRet check or a parse error leaves the list unchanged.
 */
package com.callator.fybook.ui.setting;

import android.os.Bundle;
import android.os.Message;
import android.widget.ListView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Usr;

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

public class MyUsrActivity extends SmActivity {
    public static final int m_nClassID=43;
    ListView m_list=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_usr);
        setTitle("我的客户");
        m_list=(ListView)findViewById(R.id.myusr_list);
        this.LoadPage();
    }
    @Override
    public void LoadPage() {
        JSONObject js=SysVar.m_usr.ToJson(null);
        new HttpHandler("Pwr/MyUsr",js.toString()) {
            @Override
            public void handleMessage(Message message) {
                JSONObject ret=Bht.JsonObj((String) message.obj);
                if(ABht.JsonRet(MyUsrActivity.this,ret)==false)return;
                List<Smrds> ard=null;
                try {
                    // A zero Count gives an empty list, so the screen still shows a total of 0.
                    if(ret.getInt("Count")<=0) {
                        ard = new ArrayList<>();
                    }else {
                        JSONArray jr=ret.getJSONArray("List");
                        ard = new Usr().FromJson(jr);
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
        Usr rd=new Usr();
        // The count is taken before the insert, so three customers give "合计：3人"; MyUsrAdapter
        // recognises this row by its empty USR.
        rd.set(2, String.format("合计：%d人",ard.size()));
        ard.add(0, rd);

        MyUsrAdapter adapter=(MyUsrAdapter)m_list.getAdapter();
        if(adapter==null) {
            adapter = new MyUsrAdapter(this, R.layout.my_usr_item, ard);
            m_list.setAdapter(adapter);
        }else{
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }

    }
}
