/*
 * Lists the books the logged-in user may open and hands the chosen book back to the calling
 * screen. The user record arrives as JSON in the launch extras, and the screen closes if it is
 * missing or unreadable. LoadPage fetches the list from the server, and WriteList shows it, adding
 * a placeholder "new book" entry when the user may add books. Picking a real book asks the server
 * for the book and its Enpower grant and returns both. Picking the placeholder opens FyBookInfo,
 * whose result is passed back the same way.
 */
package com.callator.fybook.ui.FyBook;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.DeviceIdUtil;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.ui.login.UsrActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FyBookActivity extends SmActivity {
    public static final int m_nClassID = 102;

    protected Usr m_usr = new Usr();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fybook);

        ListView listView = (ListView) findViewById(R.id.book_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The placeholder from WriteList is the only kind of entry whose IsNew is true
                // here, so it goes to the book-info page instead of the server.
                AFyBook rd = (AFyBook)listView.getAdapter().getItem(position);
                if (rd.IsNew()) OpenBookInfo(rd);
                else BookSelected(rd);
            }
        });

        // The extras key is the user record's table name, the same key OpenBookInfo uses when it
        // sends the user on.
        String str = m_usr.GetTab(0);
        Intent intent = getIntent();
        Bundle bundle;
        if (intent !=null && (bundle = intent.getExtras()) != null
                && bundle.containsKey(str) ) {
            if (m_usr.FromJson(Bht.JsonObj(bundle.getString(str)))) {
                LoadPage();  return;
            }
        }
        finish();
    }
    @Override
    public void LoadPage() {
        setTitle(Title());

        JSONObject js = new JSONObject();
        try {
            js.put("Usr", m_usr.GetString(Usr.USR));
        } catch (JSONException e) { finish(); return;  }

        // The reply is handled asynchronously in handleMessage; any failed check or JSON error
        // ends at finish(), so a bad reply closes the screen.
        new HttpHandler("Book/ReadAll", js.toString()) {
            public void handleMessage(Message msg) {
                JSONObject ret = Bht.JsonObj((String)msg.obj);
                if (ABht.JsonRet(FyBookActivity.this, ret) ) {
                    try {
                        // A missing "List" with a non-negative Count is treated as an empty list,
                        // not as an error.
                        if (ret.getInt("Count") >= 0) {
                            List<Smrds> ard;
                            if( ret.has("List") ) { JSONArray jr = ret.getJSONArray("List");
                                ard = new AFyBook().FromJson(jr);
                            } else ard = new ArrayList<Smrds>();
                            WriteList(ard);
                            return;
                        }
                    } catch (JSONException e) {}
                }
                finish();
            }
        };
    }
    private void WriteList(List<Smrds> ard){
        // With no books and no add-book right there is nothing to show or create, so only an
        // explanatory message is shown.
        if(ard == null || ((!m_usr.CanAddBook()) && ard.size() <= 0)) {
            ABht.m_sMsg = "你的手机没有本地编谱功能，若需要，请在登录页面购买此功能。";
            ABht.m_sMsg = ABht.m_sMsg + "另外你也可以在登录页面下载家谱阅读。";
            ABht.Msg(this, true); return;
        }
        if(m_usr.CanAddBook()){
            // The empty surname makes IsNew true, which is how clicks and BookSelected tell this
            // entry apart from real books.
            AFyBook newbook = new AFyBook("╋" , "");
            // With no existing books the list would hold only the placeholder, so the create page
            // opens directly.
            if (ard.size() <= 0) { OpenBookInfo(newbook); return; }
            else ard.add(newbook);
        }
        ListView listView = (ListView)findViewById(R.id.book_list_view); ListAdapter adapter;
        // The first load creates the adapter and later loads refill it, keeping the same ListView
        // binding.
        if (( adapter = listView.getAdapter()) == null) {
            adapter = new FyBookAdapter(this, R.layout.book_item, ard);
            listView.setAdapter(adapter);
        } else {
            FyBookAdapter ada = (FyBookAdapter)adapter;
            ada.clear(); ada.addAll(ard); ada.notifyDataSetChanged();
        }
    }
    private String Title(){
        // An empty USR means a local user, so the title reads local versus online family trees.
        return (m_usr.GetString(Usr.USR).isEmpty() ? "本地" : "网上" ) +"家谱";
    }

    protected void BookSelected(AFyBook book){
        // The request goes out on a copy, so the shown book is only overwritten by the server
        // reply below.
        if (book.IsNew()) return; Enpower pwr = new Enpower();
        AFyBook _book = (AFyBook)book.Copy();
        _book.set(FyBook.USR, m_usr.GetString(Usr.USR));
        _book.set(1, DeviceIdUtil.getDeviceId(this));
        _book.set(2, "LOG");

        JSONObject js = _book.ToJson(null);   if(js == null) return;
        new HttpHandler("Book/Read", js.toString()) {
            public void handleMessage(Message msg) {
                // The reply holds two objects keyed by the Enpower and book table names; a missing
                // one returns without closing the screen.
                JSONObject ret = Bht.JsonObj((String)msg.obj), pwrjs;
                if (false == ABht.JsonRet(FyBookActivity.this, ret) ) return;
                try { pwrjs = ret.getJSONObject(pwr.GetTab(0));
                    ret = ret.getJSONObject(book.GetTab(0));
                } catch (JSONException e) {  return; }
                if (book.FromJson(ret) && pwr.FromJson(pwrjs) ){
                    // The grant just read is checked through Pwr, and an unreadable book leaves
                    // the user on the list.
                    if (!book.CanRead(m_usr, pwr)) return ;
                    ReturnData(new Smrds[] { book, pwr });
                    finish();
                }
            }
        };
    }
    /**
     * Each record goes in as JSON under its table name, with Ret set to 1, so the receiver can
     * read them back by the same keys.
     */
    protected void ReturnData(Smrds[] ard){
        if(ard == null) return; Bundle bundle = new Bundle();
        bundle.putInt("Ret" , 1);
        for (Smrds rd :ard)
            bundle.putString(rd.GetTab(0), rd.ToJson(null).toString());
        SmActivity.ReturnData(this, bundle, m_nClassID);
    }
    private void OpenBookInfo(AFyBook rd){
        Bundle bundle =new Bundle();
        bundle.putString( m_usr.GetTab(0), m_usr.ToJson(null).toString() );
        bundle.putString( rd.GetTab(0), rd.ToJson(null).toString() );
        SmActivity.RunPage(this, FyBookInfo.class, bundle, FyBookInfo.m_nClassID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The FyBookInfo result is relayed unchanged; ReturnData skips a null array, but this
        // screen closes either way.
        if (requestCode == FyBookInfo.m_nClassID){
            Smrds[] ard = UsrActivity.ReceiveFromFyBook(data);
            ReturnData(ard); finish();
        }
    }
}
