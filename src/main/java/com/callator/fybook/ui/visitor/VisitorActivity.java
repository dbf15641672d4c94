/*
 * Lists every authorization of the current book and opens PwrActivity to edit one. LoadPage posts
 * the book to Pwr/ReadAll and hands the records to WriteList. WriteList appends a placeholder row
 * for inviting someone new and binds everything to VisitorAdapter. A result from PwrActivity with
 * data triggers a reload.
 */
package com.callator.fybook.ui.visitor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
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

/**
 * 编著授权、读者授权里面列表页面
 */
public class VisitorActivity extends SmActivity {
    static public final int m_nClassID = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        setTitle("编者读者");

        final ListView listView = findViewById(R.id.visitor_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows whose EDIT is negative open nothing.
                Enpower rd = (Enpower)listView.getAdapter().getItem(position);
                if (rd.GetLong(Enpower.EDIT)<0) return;
                Bundle bundle = new Bundle();
                // The record travels as JSON under "Cur", the key PwrActivity requires.
                bundle.putString("Cur", rd.ToJson(null).toString());
                RunPage(VisitorActivity.this, PwrActivity.class,bundle,PwrActivity.m_nClassID);
            }
        });

        // A book that is still new has nothing to list, so the page closes.
        if (SysVar.m_book.IsNew()) finish();
        else LoadPage();
    }

    @Override
    public void LoadPage() {
        JSONObject js = SysVar.m_book.ToJson(null);
        new HttpHandler("Pwr/ReadAll", js.toString()){
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret;
                List<Smrds> ard;

                ret = Bht.JsonObj((String)msg.obj);
                if (ABht.JsonRet(VisitorActivity.this, ret)) {
                    try{
                        // Any failure, a negative Count, or a JSON error ends at finish() below. A
                        // response with no "List" shows only the placeholder row.
                        if (ret.getInt("Count")>=0) {
                            if (ret.has("List")) {
                                JSONArray jr = ret.getJSONArray("List");
                                ard = new Enpower().FromJson(jr);
                            }
                            else ard = new ArrayList<>();
                            WriteList(ard);
                            return;
                        }
                    } catch (JSONException e) {}
                }
                VisitorActivity.this.finish() ;
            }
        };
    }

    private void WriteList(List<Smrds> ard) {
        // A null list leaves the current display as it is.
        if (ard==null) return;
        // Placeholder row, shown with "╋" as its name, carrying only the book and the current user
        // as grantor. Tapping it opens PwrActivity on a record with no existing grant.
        Enpower r = new Enpower();
        r.set(Enpower.BID, SysVar.m_book.GetLong(FyBook.BID));
        r.set(Enpower.OPR, SysVar.m_usr.GetString(Usr.USR));
        r.set(Enpower.OPRNAME, SysVar.m_usr.GetString(Usr.NAME));
        r.set(Enpower.USRNAME, "╋");
        ard.add(r);

        ListView listView = findViewById(R.id.visitor_list_view);
        // The existing adapter is refilled in place on reloads instead of being replaced.
        VisitorAdapter adapter = (VisitorAdapter) listView.getAdapter();
        if (adapter == null) {
            adapter = new VisitorAdapter(this, R.layout.visitor_item, ard);
            listView.setAdapter(adapter);
        }
        else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
    }
/////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PwrActivity.m_nClassID:
                // Reloads only when PwrActivity returned data, as its ReturnData does after a save
                // or delete.
                if (data != null)
                    LoadPage();
                break;
            default:
                break;
        }
    }
}
