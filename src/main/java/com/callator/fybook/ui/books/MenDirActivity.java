/*
 * Shows the chapter directory of the current book and opens the chosen chapter's text page.
 * onCreate reads the incoming "Chapter" extra and calls LoadPage, which posts the book ID to
 * Men/ReadMenDir. The reply is parsed into FyMen rows and handed to FillList, which numbers them
 * and fills the list, or skips the list when there is only one chapter. Tapping a row, or a
 * MenBrowse result traced back to its chapter by SeachBook, ends in Open, which starts
 * MenTextActivity.
 */
package com.callator.fybook.ui.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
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
import com.callator.fybook.ui.MenBrowse.MenBrowse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenDirActivity extends SmActivity {
    public static final int m_nClassID = 31;
    private boolean m_bCanEdit = false;
    ListView m_list = null;
    /**
     * Chapter label received from the caller; it is used only to label the sole entry of a
     * one-chapter directory.
     */
    String m_sChapter = "";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_men_dir);
        setTitle("支系");
        m_list = (ListView)findViewById(R.id.men_dir_list);
        m_bCanEdit = SysVar.CanEdit() && SysVar.m_pwr.GetLong(1) < 0;

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FyMen rd = (FyMen)m_list.getAdapter().getItem(position);
                rd = (FyMen)rd.Copy();
                Open(rd);
            }
        });

        Intent intent;
        Bundle bundle;
        // Without extras the page closes without loading; a missing "Chapter" key leaves
        // m_sChapter null.
        if ((intent = getIntent()) != null && (bundle = intent.getExtras()) != null) {
            m_sChapter = bundle.getString("Chapter");
            LoadPage();
        } else {
            finish();
        }
    }

    public void LoadPage() {
        FyMen m = new FyMen();
        m.set(FyMen.BID, SysVar.m_book.GetLong(FyBook.BID));
        JSONObject js = m.ToJson(new int[]{FyMen.BID});

        // Constructing the HttpHandler with a route and JSON body is the only step here; its
        // handleMessage receives the reply text in msg.obj.
        new HttpHandler("Men/ReadMenDir", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret = Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(MenDirActivity.this, ret)) return;

                List<Smrds> ard;
                try {
                    // A non-positive Count gives an empty list, which makes FillList close the
                    // page; a malformed reply is dropped without any change.
                    if (ret.getInt("Count") <= 0) ard = new ArrayList();
                    else {
                        JSONArray jr = ret.getJSONArray("List");
                        ard = (new FyMen()).FromJson(jr);
                    }
                } catch (JSONException e) { return; }
                FillList(ard);
            }
        };
    }

    private void FillList(List<Smrds> ard) {
        if (ard == null) ard = new ArrayList<>();
        for (int i = 0; i < ard.size(); ++i) {
            ard.get(i).set(FyMen.CHAPTER, String.format("%d　%s", i + 1, ard.get(i).GetString(FyMen.CHAPTER)));
        }

        MenDirAdapter adapter = (MenDirAdapter) m_list.getAdapter();
        if (adapter == null) {
            adapter = new MenDirAdapter(this, R.layout.men_dir_item, ard);
            m_list.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
        // An empty directory closes the page. A one-entry directory opens that chapter at once
        // under the caller's label, and onActivityResult closes this page when the text page
        // returns.
        if (ard.size() <= 0) finish();
        if (ard.size() == 1) {
            ard.get(0).set(FyMen.CHAPTER, m_sChapter);
            Open((FyMen)ard.get(0));
        }
    }

    /**
     * The m_nClassID of MenTextActivity serves as the request code that onActivityResult checks on
     * return.
     */
    private void Open(FyMen rd) {
        Bundle bundle = new Bundle();
        bundle.putLong("ID", rd.GetLong(FyMen.ID));
        bundle.putString("Chapter", rd.GetString(FyMen.CHAPTER));
        SmActivity.RunPage(this, MenTextActivity.class, bundle, MenTextActivity.m_nClassID);
    }

    /**
     * Fetches the line of a person picked in MenBrowse from Men/ReadLine and opens the directory
     * chapter that line leads to.
     */
    private void SeachBook(long menid) {
        JSONObject js = new JSONObject();
        try {
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            js.put("LastID", -1);
            js.put("ID", menid);
        } catch (JSONException e) { return; }

        new HttpHandler("Men/ReadLine", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret = Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(MenDirActivity.this, ret)) return;

                List<Smrds> all;
                try {
                    if (ret.getInt("Count") <= 0) all = new ArrayList();
                    else {
                        JSONArray jr = ret.getJSONArray("List");
                        all = (new FyMen()).FromJson(jr);
                    }
                } catch (JSONException e) { return; }
                if (all == null) return;

                // Walk up the parent chain until an entry with a chapter name is found
                FyMen m = new FyMen();
                m.set(FyMen.FID, menid);
                // Because FID starts as menid, the first pass looks up the picked person, and each
                // later pass follows the previous entry's FID. The walk stops at the first entry
                // with a non-empty chapter, at an entry whose FID is negative, or with m null when
                // a lookup fails. E.g. entries 50 (FID 20, no chapter) and 20 (FID -1, chapter
                // "X") take menid 50 to 20.
                while (m.GetLong(FyMen.FID) >= 0) {
                    int idx = FyMen.IndexOf(all, m.GetLong(FyMen.FID));
                    if (idx < 0) {
                        m = null;
                        break;
                    }
                    m = (FyMen) all.get(idx);
                    if (!m.GetString(FyMen.CHAPTER).isEmpty()) break;
                }
                long chapterid = m == null ? -1 : m.GetLong(FyMen.ID);
                if (chapterid < 0) return;

                // Only a chapter present in the shown directory opens; a chapterid matching no row
                // does nothing.
                MenDirAdapter adpt = (MenDirAdapter) m_list.getAdapter();
                for (int i = 0; i < adpt.getCount(); ++i) {
                    m = (FyMen)adpt.getItem(i);
                    if (m.GetLong(FyMen.ID) == chapterid) {
                        Open(m);
                        break;
                    }
                }
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MenBrowse.m_nClassID:
                if (data == null) return;
                Bundle bundle = data.getExtras();
                if (bundle == null) return;
                // Bundle.getLong returns 0 when "ID" is absent, so only an explicit negative ID
                // stops the search.
                long menid = bundle.getLong("ID");
                if (menid < 0) return;
                SeachBook(menid);
                break;
            case MenTextActivity.m_nClassID:
                // A directory with at most one chapter was skipped on the way in, so it closes
                // again when the text page returns.
                if (m_list.getAdapter().getCount() <= 1) finish();
                break;
        }
    }

    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.drawable.search:
                    SmActivity.RunPage(MenDirActivity.this, MenBrowse.class, null, MenBrowse.m_nClassID);
                    break;
                default:
            }
            return false;
        }
    };

    public boolean onCreateOptionsMenu(Menu menu) {
        int[] icon = new int[]{R.drawable.search};
        for (int i = 0; i < icon.length; ++i) {
            // The icon's resource ID doubles as the item ID, which is how the shared listener
            // recognises the search item.
            MenuItem item = menu.add(0, icon[i], 0, "");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            item.setIcon(icon[i]);
            item.setOnMenuItemClickListener(listener);
        }
        return super.onCreateOptionsMenu(menu);
    }

}
