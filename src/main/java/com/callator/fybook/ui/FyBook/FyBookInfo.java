/*
 * Shows one family book record so it can be viewed, created, edited or deleted; the book and the
 * signed-in user arrive as JSON in the launching Intent's extras. onCreate parses both, then
 * LoadPage either initializes a new book locally or fetches the stored book, its Enpower record,
 * its owner and a member count through "Book/Read". InitVar fills the form and copies the book
 * into m_old, and the title, edit rights and the unsaved-change check on back all work against
 * that snapshot. Save and delete go through confirmation dialogs and server calls, then update
 * SysVar.m_book and either return the book and Enpower to the caller or close.
 */
package com.callator.fybook.ui.FyBook;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import org.json.JSONException;
import org.json.JSONObject;

public class FyBookInfo extends SmActivity
{
    /**
     * Passed to SmActivity.ReturnData so the returned result is tagged with this screen's ID.
     */
    public static final int m_nClassID = 103;

    /**
     * The book owner's user record: a copy of m_usr for a new book, otherwise read from the
     * server; DoSave compares the owner field against it to detect a transfer.
     */
    private Usr m_main = new Usr();
    /**
     * The signed-in user from the extras; every CanUpdateDir permission check is made against it.
     */
    private Usr m_usr = new Usr();
    private AFyBook m_book = new AFyBook();
    private Enpower m_pwr = new Enpower();
    /**
     * Snapshot of the book as last loaded or saved, used as the baseline for permissions, change
     * detection and matching SysVar.m_book.
     */
    private AFyBook m_old = new AFyBook();

    private EditText m_edUsr = null;
    private EditText m_edUsrName = null;
    private EditText m_edName = null;
    private EditText m_edSuname = null;
    /**
     * Index i of this array stands for SOURCE value i, both when filling the form and when reading
     * it back.
     */
    private RadioButton [] m_rdSource = new RadioButton[3];
    private TextView m_tvMenCount = null;
    private EditText m_edMenCount = null;
    /**
     * Member count from Book/Read; it stays 0 for a new book, whose count fields are hidden.
     */
    private long m_lMenCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fybook_info);
        m_edUsr = findViewById(R.id.login_usr);
        m_edUsrName = findViewById(R.id.login_name);
        m_edName = findViewById(R.id.book_name);
        m_edSuname = findViewById(R.id.book_suname);
        // Caps input lengths at the field sizes declared by the data records, so typed text cannot
        // exceed the stored width.
        ABht.SetEditMaxLength(m_edName, m_book.flds()[FyBook.NAME].m_nSize);
        ABht.SetEditMaxLength(m_edSuname, m_book.flds()[FyBook.SUNAME].m_nSize);
        ABht.SetEditMaxLength(m_edUsr, m_main.flds()[Usr.USR].m_nSize);

        ABht.SetFileNameFilter(m_edName);
        m_tvMenCount = findViewById(R.id.book_mencount_title);
        m_edMenCount = findViewById(R.id.book_mencount);
        m_rdSource[0] = findViewById(R.id.book_source0);
        m_rdSource[1] = findViewById(R.id.book_source1);
        m_rdSource[2] = findViewById(R.id.book_source2);


        // Each record's GetTab(0) is the extras key; if either key is missing or either JSON fails
        // to parse, the activity finishes at once.
        String sUsr = m_usr.GetTab(0);
        String sBook = m_book.GetTab(0);
        Intent intent = getIntent();
        if (intent != null)
        {
            Bundle bundle = intent.getExtras();
            if (bundle != null)
            {
                if (bundle.containsKey(sUsr) && bundle.containsKey(sBook))
                {
                    sUsr = bundle.getString(sUsr);
                    sBook = bundle.getString(sBook);
                    JSONObject jsUsr = Bht.JsonObj(sUsr);
                    JSONObject jsBook = Bht.JsonObj(sBook);
                    // Short-circuit: the book is parsed only if the user parsed, and both must
                    // succeed before the page loads.
                    if (m_usr.FromJson(jsUsr) && m_book.FromJson(jsBook))
                    {
                        LoadPage();
                        return;
                    }
                }
            }
        }
        finish();
    }

    /**
     * Reads m_old, so it must run after InitVar or DoSave has copied the book into the snapshot;
     * an empty surname in the snapshot is treated as a new book, and without edit rights the plain
     * title is kept.
     */
    private String Title()
    {
        String str = "谱名姓氏";
        if (m_old.CanUpdateDir(m_usr))
        {
            if (m_old.GetString(FyBook.SUNAME).isEmpty())
                str = "新增家谱";
            else
                str = "修改"+str;
        }
        return str;
    }

    @Override
    public void LoadPage()
    {
        // A new book has nothing on the server: it is initialized locally, owned by the current
        // user, and that user also becomes m_main.
        if (m_book.IsNew())
        {
            m_tvMenCount.setVisibility(View.GONE);
            m_edMenCount.setVisibility(View.GONE);

            m_book.InitData();
            m_book.set(FyBook.USR, m_usr.GetString(Usr.USR));
            m_main.Copy(m_usr);
            InitVar();
        }
        else
        {
            // A null request body aborts silently, leaving the form empty.
            JSONObject js = m_book.ToJson( null );
            if( js == null )
                return;
            new HttpHandler("Book/Read", js.toString())
            {
                public void handleMessage(Message msg)
                {
                    // Any failure here closes the screen: an error reported by JsonRet, a missing
                    // key, or a record that fails to parse.
                    JSONObject ret = Bht.JsonObj( (String) msg.obj );
                    if( !ABht.JsonRet( FyBookInfo.this, ret ) )
                    {
                        finish();
                        return;
                    }
                    m_lMenCount = 0;
                    JSONObject pwrjs, bookjs, mainjs;
                    try
                    {
                        pwrjs = ret.getJSONObject(m_pwr.GetTab(0));
                        bookjs = ret.getJSONObject(m_book.GetTab(0));
                        mainjs = ret.getJSONObject(m_main.GetTab(0));
                        // getLong throws when MenCount is absent, which also reaches the finish in
                        // the catch.
                        m_lMenCount = ret.getLong("MenCount");
                    }
                    catch (JSONException e)
                    {
                        finish();
                        return;
                    }
                    if( m_book.FromJson( bookjs ) && m_pwr.FromJson( pwrjs ) && m_main.FromJson(mainjs))
                        InitVar();
                    else
                        finish();
                }
            };
        }
    }



    /**
     * Order matters: SetVar fills the form from m_book before the snapshot is taken, so Title and
     * the edit rights reflect the loaded book. Editability is first set for the whole scroll view,
     * then specific fields are forced read-only.
     */
    private void InitVar()
    {
        SetVar();
        m_old.Copy(m_book);
        setTitle(Title());
        View scrl = findViewById(R.id.book_scrollview);
        ABht.SetEditableForAllChildren(scrl, m_old.CanUpdateDir(m_usr));

        ABht.SetReadOnly(m_edUsrName, true);
        ABht.SetReadOnly(m_edMenCount, true);
        ABht.SetText(m_edMenCount, String.valueOf(m_lMenCount)+"人");
        // The owner field is locked only for a new book, which is always owned by the current
        // user; an existing book's owner may be edited to transfer it.
        if (m_old.IsNew())
            ABht.SetReadOnly(m_edUsr, true);
        for (int i=0; i<m_rdSource.length; ++i)
        {
            // For example SOURCE 2 checks only the third button; a value outside 0 to 2 leaves
            // none checked. Only a chief can change the choice, whatever the edit rights.
            m_rdSource[i].setChecked(m_book.GetLong(FyBook.SOURCE)==i);
            m_rdSource[i].setEnabled(SysVar.IsChief());
        }
    }

    private void SetVar()
    {
        ABht.SetText(m_edName, m_book.GetString(FyBook.NAME));
        ABht.SetText(m_edSuname, m_book.GetString(FyBook.SUNAME));
        ABht.SetText(m_edUsr, m_book.GetString(FyBook.USR));
        ABht.SetText(m_edUsrName, m_main.GetString(Usr.NAME));
    }
    /**
     * Copies the form into m_book without trimming; trimming and validation happen later in
     * DoSave.
     */
    private void GetVar()
    {
        m_book.set(FyBook.NAME, m_edName.getText().toString());
        m_book.set(FyBook.SUNAME, m_edSuname.getText().toString());
        m_book.set(FyBook.USR, m_edUsr.getText().toString());
        // Defaulting to -1 means an unchecked group yields -1, which DoSave rejects.
        m_book.set(FyBook.SOURCE, -1L);
        for (int i=0; i<m_rdSource.length; ++i)
            if (m_rdSource[i].isChecked())
                m_book.set(FyBook.SOURCE, (long) i);
    }

    @Override
    public void onBackPressed()
    {
        // Only users with edit rights are prompted; GetVar loads the form into m_book so it can be
        // compared with the snapshot. Unchanged data or no rights closes normally.
        if (m_old.CanUpdateDir(m_usr))
        {
            GetVar();
            if (!m_book.IsEqual(m_old))
            {
                OnBack();
                return;
            }
        }
        super.onBackPressed();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The menu is built once from the state at creation; the icon resource IDs double as item
        // IDs, which is why the listener switches on drawable IDs.
        if (m_book.IsNew() || m_book.CanUpdateDir(m_usr))
        {
            int[] icon = {R.drawable.save, R.drawable.delete };
            for (int i=0; i<icon.length; ++i)
            {
                MenuItem item = menu.add(Menu.NONE, icon[i], Menu.NONE, "");
                item.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                item.setIcon( icon[i] );
                item.setOnMenuItemClickListener( listener );
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick( MenuItem item )
        {
            switch( item.getItemId() )
            {
                case R.drawable.delete:
                    OnDelete();
                    break;
                case R.drawable.save:
                    OnSave();
                    break;
            }
            // Returning false leaves the click unconsumed, so normal menu handling still runs.
            return false;
        }
    };

    private void OnSave()
    {
        // Rights are checked against the saved snapshot, not the edited values, so editing the
        // owner field cannot change them before saving.
        if (!m_old.CanUpdateDir(m_usr))
        {
            ABht.Msg(this, "只有主编才有此权限");
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle("保存谱名姓氏")
                .setMessage("真的要保存当前谱名姓氏吗？")
                .setCancelable( false )
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        // The form is read only on confirmation; the back path needs no GetVar
                        // here because onBackPressed already ran it.
                        GetVar();
                        DoSave(false);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                    }
                })
                .show();
    }
    private void OnBack()
    {
        new AlertDialog.Builder(this)
                .setTitle("保存谱名姓氏")
                .setMessage("当前谱名姓氏发生了变化，需要保存吗？")
                .setCancelable( false )
                .setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        DoSave(true);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        // Answering no discards the edits and closes without saving.
                        finish();
                    }
                })
                .setNeutralButton("取消", null)
        .show();
    }

    /**
     * Trims the three text fields in m_book, not in the form, then validates; for example a name
     * of only spaces becomes empty and is rejected. A failed check shows a message, focuses the
     * field and sends nothing.
     */
    private void DoSave(final boolean bQuit)
    {
        m_book.set(FyBook.USR, m_book.GetString(FyBook.USR).trim());
        m_book.set(FyBook.NAME, m_book.GetString(FyBook.NAME).trim());
        m_book.set(FyBook.SUNAME, m_book.GetString(FyBook.SUNAME).trim());
        if (m_book.GetString(FyBook.NAME).isEmpty())
        {
            ABht.Msg(this, "谱名不能为空！");
            m_edName.requestFocusFromTouch();
            return;
        }
        if (m_book.GetString(FyBook.SUNAME).isEmpty())
        {
            ABht.Msg(this, "姓氏不能为空！");
            m_edSuname.requestFocusFromTouch();
            return;
        }

        if (m_book.GetLong(FyBook.SOURCE) < 0)
        {
            ABht.Msg(this, "没有选择阅读权限！");
            m_rdSource[0].requestFocusFromTouch();
            return;
        }

        JSONObject js = m_book.ToJson(null);
        if (js == null)
            return;
        // The server answers with the stored book under "Cur", which replaces m_book; on any error
        // the screen stays open with the edits.
        new HttpHandler("Book/Save", js.toString())
        {
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(FyBookInfo.this, ret))
                    return;
                boolean bRead;
                try
                {
                    bRead = m_book.FromJson(ret.getJSONObject("Cur"));
                }
                catch (JSONException e)
                {
                    return;
                }
                if( !bRead )
                    return;
                if (ret == null)
                    return;
                DoSave(bQuit, true);
            }
        };
    }

    /**
     * IsSame matches the global current book with the snapshot taken before saving, so the global
     * copy is refreshed with the newly saved data.
     */
    private void DoSave(final boolean bQuit, boolean ret)
    {
        if (!ret)
            return;
        if (SysVar.m_book.IsSame(m_old))
            SysVar.m_book.Copy( m_book );
        // The book stays with the current user only if the owner was not changed
        if (m_book.GetString(FyBook.USR).compareTo(m_main.GetString(Usr.USR))==0)
        {
            // A fresh snapshot means a later back press finds no changes, and the title switches
            // from the new-book form to the edit form.
            m_old.Copy(m_book);
            setTitle(Title());
            // For a new book m_pwr is still the default-constructed record, because only Book/Read
            // fills it.
            ReturnData(m_book, m_pwr);
            if (bQuit)
                finish();
        }
        else
        {
            // After a transfer the global current book, if it is this one, is cleared and the
            // activity closes without returning data to the caller.
            if (SysVar.m_book.IsSame(m_old))
                SysVar.m_book.InitData();
            finish();
        }

    }

    private void OnDelete()
    {
        // A book never saved has nothing to delete on the server, so delete just closes the
        // screen.
        if (m_old.IsNew())
        {
            finish();
            return;
        }
        if (!m_old.CanUpdateDir(m_usr))
        {
            ABht.Msg(this, "只有主编才有此权限");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("删除家谱")
                .setMessage("真的要删除当前家谱吗？")
                .setCancelable( false )
                .setPositiveButton("删除", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                        DoDelete();
                    }
                })

                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick( DialogInterface dialogInterface, int i )
                    {
                    }
                })
                .show();
    }

    /**
     * The request carries only the BID from the snapshot; if it cannot be built, nothing is sent.
     */
    private void DoDelete()
    {
        final JSONObject js = new JSONObject();
        try
        {
            js.put("BID", m_old.GetLong(FyBook.BID));
        }
        catch (JSONException e)
        {
            return;
        }
        new HttpHandler("Book/Delete", js.toString())
        {
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(FyBookInfo.this, ret))
                    return;
                Deleted();
            }
        };
    }

    private void Deleted()
    {
        // RESULT_FIRST_USER tells the caller the book was deleted, unlike the save path, which
        // goes through SmActivity.ReturnData.
        setResult(RESULT_FIRST_USER);
        if (SysVar.m_book.IsSame(m_old))
            SysVar.m_book.InitData();
        finish();
    }

    /**
     * Each record's JSON goes under its table key, the same keys onCreate reads, with "Ret" set to
     * 1.
     */
    private void ReturnData(AFyBook rd, Enpower pwr)
    {
        Bundle bundle = new Bundle();
        bundle.putInt("Ret", 1);
        bundle.putString(rd.GetTab(0), rd.ToJson(null).toString());
        bundle.putString(pwr.GetTab(0), pwr.ToJson(null).toString());
        SmActivity.ReturnData(this, bundle, m_nClassID);
    }
}
