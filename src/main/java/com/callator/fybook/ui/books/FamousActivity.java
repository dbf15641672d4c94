/*
 * Shows a book's directory of famous people for one tab, taken from the "ntab" extra, and lets
 * permitted users add, rename, reorder and remove entries. LoadPage posts the tab and book ID to
 * BookDir/ReadAll, FillList puts the parsed BookDir rows into a FamousDirAdapter, and ShowPhoto
 * then downloads row photos one after another. Each tap or context-menu choice first copies the
 * chosen row into the shared m_d, and Edit, Save, Move and DoDelete all work on that copy. A
 * successful Save, Move or DoDelete ends in LoadPage, so the list is rebuilt from the server
 * instead of being patched locally.
 */
package com.callator.fybook.ui.books;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.MenBrowse.MenBrowse;
import com.callator.fybook.ui.men.UpDownLoadPhoto;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamousActivity extends SmActivity {
    /**
     * Request code for this page, in the same way that MenBrowse.m_nClassID and
     * BookTextActivity.m_nClassID are matched in onActivityResult below.
     */
    public static final int m_nClassID=35;

    /**
     * Set once in onCreate; it gates the appended add row, the context menu and the context
     * actions.
     */
    private boolean m_bCanEdit=false;
    /**
     * Taken from the launching intent; tab 1 entries are typed names, while new tab 2 entries are
     * picked through MenBrowse; a missing key gives 0.
     */
    int    m_ntab=1;
    private ListView m_list=null;
    /**
     * Working row for the current action; each tap or menu choice overwrites it via Copy, and the
     * action methods stamp BID and TAB onto it before posting.
     */
    BookDir m_d=new BookDir();
    /**
     * The latest photo downloader, kept so StopThread can interrupt its thread.
     */
    private UpDownLoadPhoto m_dn=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_famous);

        // Editing needs both the global edit flag and a negative value in field 1 of SysVar.m_pwr.
        m_bCanEdit=SysVar.CanEdit() && SysVar.m_pwr.GetLong(1)<0;

        m_list=(ListView)findViewById(R.id.famous_list);
        registerForContextMenu(m_list);

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)  {
                BookDir rd=(BookDir)m_list.getAdapter().getItem(position);
                m_d.Copy(rd);
                // Rows with a non-negative ID open their text page; any other row goes to Edit,
                // which treats a negative ID as a new entry.
                if (m_d.GetLong(BookDir.ID)>=0)
                    Open();
                else Edit();
            }
        });

        Intent intent = null;
        Bundle bundle = null;
        // The do/while(false) lets each missing piece break out to finish(); only an intent with
        // extras reaches LoadPage and returns.
        do {
            if ((intent = getIntent()) == null) break;
            if ((bundle = intent.getExtras()) == null) break;
            m_ntab=bundle.getInt("ntab");
            setTitle((m_ntab==1?"姓氏":"谱内")+"名人目录");
            LoadPage();
            return;
        } while(false);
        finish();
    }

    @Override
    public void LoadPage() {
        JSONObject js = new JSONObject();
        try {
            js.put("ntab",m_ntab);
            js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
        } catch (JSONException e) {
            // If the request JSON cannot be built, nothing is sent and the list keeps its current
            // rows.
            return;
        }
        new HttpHandler("BookDir/ReadAll",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                List<Smrds> ard;
                do {
                    JSONObject ret = Bht.JsonObj((String) msg.obj);
                    // When ABht.JsonRet rejects the reply, FillList is skipped and the list stays
                    // as it was.
                    if (!ABht.JsonRet(FamousActivity.this,ret))	break;
                    try {
                        int nc = ret.getInt("Count");
                        // A Count of zero or less gives an empty list without reading "List", so
                        // FillList still runs and editors still see the add row.
                        if (nc<=0)
                            ard=new ArrayList<>();
                        else {
                            JSONArray jr=ret.getJSONArray("List");
                            ard=(new BookDir()).FromJson(jr);
                        }
                    } catch (JSONException e) {
                        // A reply missing Count or List leaves the list untouched.
                        break;
                    }
                    FillList(ard);
                } while(false);
            }
        };
    }

    /**
     * Appends the add row for editors and puts the rows into the adapter. The add row gets RN
     * equal to the number of server rows, so three rows give RN 3. onCreateContextMenu relies on
     * this row being last.
     */
    private void FillList(List<Smrds> ard) {
        if (ard==null) ard=new ArrayList<>();
        if (m_bCanEdit) {
            BookDir rd=new BookDir();
            rd.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));
            rd.set(BookDir.RN,ard.size());
            rd.set(BookDir.NAME,"╋");
            ard.add(rd);
        }

        // The adapter is created on the first load and reused afterwards, so later loads replace
        // its contents in place.
        FamousDirAdapter adapter = (FamousDirAdapter)m_list.getAdapter();
        if (adapter==null) {
            adapter =new FamousDirAdapter(this,R.layout.famous_item,m_ntab,ard);
            m_list.setAdapter(adapter);
        }else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
        // The photo chain restarts at row 0 on every fill and walks every row, including the add
        // row.
        ShowPhoto(0);
    }

    /**
     * Downloads photos one row at a time. Each DownEnd callback stores the bytes on its row,
     * redraws the list and calls ShowPhoto for the reported row plus one. An index outside
     * 0..count-1 ends the chain, so with 3 rows a call for row 3 does nothing.
     */
    private void ShowPhoto(int nrow) {
        FamousDirAdapter adpt=(FamousDirAdapter)m_list.getAdapter();
        do {
            if (adpt==null) break;
            if (nrow<0 || nrow>=adpt.getCount()) break;
            // Final copies let the callback write to the row and adapter it started with, even
            // after a later refill.
            final FamousDirAdapter adpt_org=adpt;
            final BookDir d=(BookDir)adpt_org.getItem(nrow);
            // m_dn is replaced on each step, so StopThread always reaches the current downloader.
            m_dn=new UpDownLoadPhoto(m_ntab,-1,0,d);
            m_dn.m_ntab=m_ntab;
            m_dn.m_ID=d.GetLong(BookDir.ID);
            m_dn.setDownEnd(new UpDownLoadPhoto.DownEnd() {
                @Override
                public void onDownEnd(int row, UpDownLoadPhoto dn) {
                    d.m_bf=dn.m_bf;
                    adpt_org.notifyDataSetChanged();
                    ShowPhoto(row+1);
                }
            });
            m_dn.Down(nrow);
            return;
        } while(false);
    }

    /**
     * Empties the list and interrupts the current downloader's thread if it is not already
     * interrupted. Both onBackPressed and finish call it, so it can run twice.
     */
    public void StopThread() {
        FamousDirAdapter adpt=(FamousDirAdapter)m_list.getAdapter();
        if (adpt==null) return;
        adpt.clear();
        if (m_dn!=null && m_dn.m_hdl!=null && !m_dn.m_hdl.m_thread.isInterrupted())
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

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // Only editors get a menu. The last row is the add row and gets none.
        if (!m_bCanEdit) return;
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)menuInfo;
        int n=info.position;
        if (n>=m_list.getAdapter().getCount()-1) return;

        // Item IDs 0 to 4 match the cases in onContextItemSelected.
        menu.add(0,0,0,"在此处插入一个新名人");
        if (m_ntab==1) menu.add(0,1,0,"修改名人名字");
        // Moves are offered only toward another real row. With 4 rows (3 real plus the add row),
        // index 0 gets only down, index 1 gets both, and index 2 gets only up.
        if (n>0) menu.add(0,2,0,"前移一人");
        if (n< m_list.getAdapter().getCount()-2) menu.add(0,3,0,"后移一人");
        menu.add(0,4,0,"移除此名人");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!m_bCanEdit) return super.onContextItemSelected(item);
        AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        int n=info.position;
        BookDir rd=(BookDir)m_list.getAdapter().getItem(n);
        // The chosen row is copied into m_d before the switch, so every action below works on it.
        m_d.Copy(rd);

        switch (item.getItemId())    {
            case 0:
                // Setting ID to -1 makes Edit treat this as a new entry; the other fields copied
                // from the chosen row go along to Save.
                m_d.set(BookDir.ID,-1);
                Edit();
                break;
            case 1:
                Edit();
                break;
            case 2:
                Move(-1);
                break;
            case 3:
                Move(1);
                break;
            case 4:
                Delete();
                break;
            default:;
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Tab 2 entries are never typed. A new one opens MenBrowse, whose returned ID is saved in
     * onActivityResult, and an existing one does nothing here. Other tabs use a name dialog that
     * is prefilled with the book's surname field for new entries.
     */
    private void Edit() {
        boolean bNew=m_d.GetLong(BookDir.ID)<0;
        if (m_ntab==2) {
            if (bNew)
                SmActivity.RunPage(this,MenBrowse.class,null,MenBrowse.m_nClassID);
            return;
        }

        if (bNew) m_d.set(BookDir.NAME,SysVar.m_book.GetString(FyBook.SUNAME));
        String str=bNew?"录入新增名人名字":"修改名人名字";
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle(str);
        final EditText ed = new EditText(this);
        ABht.SetText(ed,m_d.GetString(BookDir.NAME));
        ed.setHint("在此录入名人姓名");
        // Caps input at the declared size of FyMen's NAME field.
        ABht.SetEditMaxLength(ed,(new FyMen()).flds()[FyMen.NAME].m_nSize);
        dlg.setView(ed);

        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)    {
                String sNa=ed.getText().toString();
                sNa=sNa.trim();
                // A blank or all-space name shows a message and nothing is saved.
                if (sNa.isEmpty()) {
                    ABht.Msg(FamousActivity.this,"姓名不能为空");
                    return;
                }
                m_d.set(BookDir.NAME,sNa);
                Save();
            }
        });
        dlg.setNeutralButton("关闭",null);
        dlg.show();

    }
    /**
     * Shared by new entries, renames and people picked in MenBrowse. It stamps book and tab onto
     * m_d, posts all its fields, and reloads the list on success.
     */
    private void Save() {
        m_d.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));
        m_d.set(BookDir.TAB,m_ntab);
        JSONObject js=m_d.ToJson(null);

        new HttpHandler("BookDir/Save",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                do {
                    JSONObject ret = Bht.JsonObj((String) msg.obj);
                    if (!ABht.JsonRet(FamousActivity.this,ret))	break;
                    LoadPage();
                    return;
                } while(false);
            }
        };
    }
    /**
     * nDelta is -1 for up and 1 for down and is written into field index 5 of m_d before posting.
     */
    private void Move(int nDelta) {
        m_d.set(BookDir.TAB,m_ntab);
        m_d.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));
        m_d.set(5,nDelta);

        JSONObject js=m_d.ToJson(null);

        new HttpHandler("BookDir/Move",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                do {
                    JSONObject ret = Bht.JsonObj((String) msg.obj);
                    if (!ABht.JsonRet(FamousActivity.this,ret))	break;
                    LoadPage();
                    return;
                } while(false);
            }
        };
    }

    /**
     * Asks for confirmation; only the positive button reaches DoDelete.
     */
    private void Delete() {
        String str="真的要移除此名人吗？";
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("移除名人");
        dlg.setMessage(str);
        dlg.setPositiveButton("移除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)    {
                DoDelete();
            }
        });
        dlg.setNeutralButton("关闭",null);
        dlg.show();
    }
    private void DoDelete() {
        m_d.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));
        m_d.set(BookDir.TAB,m_ntab);
        // Field index 4 carries the book's path along with the row.
        m_d.set(4,SysVar.m_book.BookPath());
        JSONObject js=m_d.ToJson(null);

        new HttpHandler("BookDir/Delete",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                do {
                    JSONObject ret = Bht.JsonObj((String) msg.obj);
                    if (!ABht.JsonRet(FamousActivity.this,ret))	break;
                    LoadPage();
                    return;
                } while(false);
            }
        };
    }

    private void Open() {
        Bundle extras=new Bundle();
        extras.putInt("ntab",m_ntab);
        extras.putLong("ID",m_d.GetLong(BookDir.ID));
        // Opens BookTextActivity with its class ID as request code, so its return is handled in
        // onActivityResult.
        SmActivity.RunPage(this,BookTextActivity.class,extras,BookTextActivity.m_nClassID);
    }
    @Override
    public void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        // Results without a data intent are ignored, whatever the request code.
        if (data==null) return;
        switch (code) {
            case MenBrowse.m_nClassID:
                do {
                    Bundle extras= data.getExtras();
                    if (extras==null)   break;
                    // The ID picked in MenBrowse becomes the entry's ID; getLong gives 0 if the
                    // key is missing.
                    m_d.set(BookDir.ID,extras.getLong("ID"));
                    Save();
                } while(false);
                break;
            case BookTextActivity.m_nClassID:
                // Every tab except 2 reloads after returning from the text page.
                if (m_ntab != 2)
                    LoadPage();
                break;
            default:
                break;
        }

    }

}
