/*
 * Shows the generated text of one chapter as a list of FyMen rows and fetches their photos.
 * onCreate puts the ID and Chapter extras into m_men and calls LoadPage, which posts book and
 * chapter data to Men/MakeText. The reply rows fill a MenTextAdapter, and SetPhoto then downloads
 * photos one row at a time. Long-pressing a person row opens MenInfoActivity, and a return from it
 * with data reloads the text. StopThread, run on back press and on finish, empties the list and
 * interrupts the running download.
 */
package com.callator.fybook.ui.books;

import android.content.Intent;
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
import com.callator.fybook.ui.men.MenInfoActivity;
import com.callator.fybook.ui.men.UpDownLoadPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenTextActivity extends SmActivity {
    public static final int m_nClassID = 32;
    private  boolean m_bCanEdit = false;
    ListView m_list = null;
    FyMen  m_men = new FyMen();//记录当前章节信息
    UpDownLoadPhoto m_dn = null; //循环下载图片

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_men_text);
        setTitle("支系谱文");
        m_list = (ListView) findViewById(R.id.men_text_list);
        m_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                FyMen m = (FyMen) m_list.getAdapter().getItem(i);
                OpenMenInfo(m);
                return true;
            }
        });

        Intent intent;
        Bundle bundle;
        if ((intent = getIntent()) != null && (bundle = intent.getExtras()) != null) {
            // A missing "ID" extra reads as 0 from Bundle.getLong.
            m_men.set(FyMen.ID, bundle.getLong("ID"));
            m_men.set(FyMen.CHAPTER, bundle.getString("Chapter"));
            LoadPage();
        } else {
            finish();
        }
    }

    public void LoadPage() {
        int nWord = ABht.GetWords(this);
        JSONObject js = new JSONObject();
        try {
            js.put("Suname", SysVar.m_book.GetString(FyBook.SUNAME));
            js.put("BookPath", SysVar.m_book.BookPath());
            js.put("ID", m_men.GetLong(FyMen.ID));
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            js.put("Words", nWord);
        } catch (JSONException e) {return;}

        new HttpHandler("Men/MakeText", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret = Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(MenTextActivity.this, ret)) return;

                List<Smrds> ard;
                try {
                    if (ret.getInt("Count") <= 0) ard = new ArrayList();
                    else {
                        JSONArray jr = ret.getJSONArray("List");
                        ard = (new FyMen()).FromJson(jr);
                    }
                } catch (JSONException e) { return;}
                LoadPage(ard);
            }
        };
    }

    private void LoadPage(List<Smrds> ard) {
        if (ard == null) ard = new ArrayList<>();
        // A first row with ID -1 is the title row; its NAME is replaced with the chapter label
        // passed in, which the adapter renders bold and centred.
        if (ard.size() > 0 && ard.get(0).GetLong(FyMen.ID) == -1) {
            ard.get(0).set(FyMen.NAME, m_men.GetString(FyMen.CHAPTER));
        }
        MenTextAdapter adapter = (MenTextAdapter) m_list.getAdapter();
        if (adapter == null) {
            adapter = new MenTextAdapter(this, R.layout.men_text_item, ard);
            m_list.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
        SetPhoto(0);
    }

    private void SetPhoto(int index) {
        final MenTextAdapter adpt = (MenTextAdapter) m_list.getAdapter();
        // This check ends the chain after the last row. It also ends it after StopThread has
        // cleared the adapter, because the count is then 0.
        if (index < 0 || index >= adpt.getCount()) return;

        final  FyMen m = (FyMen)adpt.getItem(index);
        // m_dn is replaced for every row visited, with or without a photo, so StopThread always
        // sees the latest one.
        m_dn = new UpDownLoadPhoto(2, -1, 0, m);
        // Rows with PHOTO <= 0 are skipped at once; e.g. if rows 0 and 1 have no photo and row 2
        // has one, the first download is for row 2.
        if (m.GetLong(FyMen.PHOTO) <= 0) {
            SetPhoto(index + 1);
            return;
        }
        m_dn.m_ID = m.GetLong(FyMen.ID);
        // Only this completion callback moves on to the next row, so downloads run one after
        // another; the bytes are kept on the row in m_bf for MenTextAdapter to decode.
        m_dn.setDownEnd(new UpDownLoadPhoto.DownEnd() {
            @Override
            public void onDownEnd(int idx, UpDownLoadPhoto dn) {
                m.m_bf = dn.m_bf;
                adpt.notifyDataSetChanged();
                SetPhoto(index + 1);
            }
        });
        m_dn.Down(index);
    }

    public void StopThread() {
        MenTextAdapter adpt = (MenTextAdapter) m_list.getAdapter();
        if (adpt == null) return;
        // Clearing first makes any pending completion stop at SetPhoto's bounds check.
        adpt.clear();
        if (m_dn != null && m_dn.m_hdl != null
                && !m_dn.m_hdl.m_thread.isInterrupted())
            m_dn.m_hdl.m_thread.interrupt();
    }

    @Override
    public void onBackPressed() {
        StopThread();
        super.onBackPressed();
    }

    @Override
    public void finish() {
        StopThread();
        super.finish();
    }

    public void OpenMenInfo(FyMen m) {
        // Rows with negative IDs are the specially formatted text rows, so long-pressing them does
        // nothing.
        if (m.GetLong(FyMen.ID) < 0) return;
        Bundle bundle = new Bundle();
        bundle.putLong("ID", m.GetLong(FyMen.ID));
        bundle.putLong("FID", m.GetLong(FyMen.FID));
        bundle.putLong("BID", SysVar.m_book.GetLong(FyBook.BID));
        bundle.putInt("Position", (int)m.GetLong(0));
        SmActivity.RunPage(this, MenInfoActivity.class, bundle, MenInfoActivity.m_nClassID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result without data changes nothing; with data from MenInfoActivity, the whole text is
        // requested again, which also restarts the photo chain.
        if (data == null) return;
        switch (requestCode) {
            case MenInfoActivity.m_nClassID:
                LoadPage();
                break;
        }
    }
}
