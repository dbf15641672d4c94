/*
 * Shows and edits a book's name and surname passed in the launching intent, and saves or deletes
 * it through FyBook. A copy taken at start, m_old, is the baseline: leaving via home compares the
 * edited fields against it and asks whether to save, and each successful save refreshes it. Save
 * and delete outcomes go back to the caller through setResult, carrying an op code and the book
 * id. The fields are editable, and the save and delete menu items are added, only when
 * SysVar.CanEdit() holds.
 */
package com.callator.fybook;

import com.callator.fybook.main.SysVar;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

public class FyBookInfo extends AppCompatActivity {

    private FyBook m_book = null;
    private FyBook m_old = null;
    private EditText m_edName = null;
    private EditText m_edSuname = null;

    /**
     * Menu item IDs are the drawable resource IDs used as icons in onCreateOptionsMenu, so the
     * first icon maps to save and the second to delete.
     */
    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener(){
        public boolean onMenuItemClick(MenuItem item){
            switch (item.getItemId()) {
                case R.drawable.mtrl_popupmenu_background:
                    OnSave();
                    break;
                case R.drawable.checked:
                    OnDelete();
                    break;
            }
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_care);
        Bht.EnableHomeButton(getSupportActionBar());
        InitVar();
    }

    /**
     * An empty surname in m_old marks a book not yet saved, so the title reads as adding;
     * otherwise it reads as modifying. This needs m_old to be set, which InitVar does before
     * calling it.
     */
    private String Title() {
        String sTitle = "谱名姓氏";
        if (SysVar.CanEdit()) {
            if (m_old.m_sSuname.isEmpty())
                sTitle = "新增家谱";
            else
                sTitle = "修改" + sTitle;
        }
        return sTitle;
    }
    private void InitVar(){
        boolean bCanEdit = SysVar.CanEdit();
        m_book = new FyBook();

        Intent i = getIntent();
        Bundle b = i.getExtras();
        m_book.m_bid = b.getLong("BID");
        m_book.m_sName = b.getString("Name");
        m_book.m_sSuname = b.getString("Suname");
        // Book(m_bid) is called only when a surname came in with the intent; an empty surname is
        // treated as a new book.
        if(!m_book.m_sSuname.isEmpty()) m_book.Book(m_book.m_bid);

        m_edName = (EditText)findViewById(R.id.book_mencount);
        m_edSuname = (EditText)findViewById(R.id.book_name);

        Bht.SetEditMaxLength(m_edName, FyBook.w_Name);
        Bht.SetEditMaxLength(m_edSuname, FyBook.w_Suname);

        android.view.View scrl = findViewById(R.id.book_mencount_title);
        // The fields are made editable or read-only as a group, following the edit permission.
        Bht.SetEditableForAllChildren(scrl, bCanEdit);

        SetVar();
        // The snapshot is taken after the fields are filled, so an untouched form compares equal
        // on exit.
        m_old = m_book.Copy();
        setTitle(Title());
    }
    private void SetVar(){
        m_edName.setText(m_book.m_sName.toCharArray(), 0, m_book.m_sName.length());
        m_edSuname.setText(m_book.m_sSuname.toCharArray(), 0, m_book.m_sSuname.length());
    }
    private void GetVar(){
        m_book.m_sName = m_edName.getText().toString();
        m_book.m_sSuname = m_edSuname.getText().toString();
    }
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if(SysVar.CanEdit()) {
                GetVar();
                // With changes pending, finishing waits for the save dialog; GetVar above has
                // already copied the fields, so the dialog's save uses them.
                if(!m_book.IsEqual(m_old)) {
                    OnBack();
                    return false;
                }
            }
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        if(SysVar.CanEdit()){
            int[] icon = {R.drawable.mtrl_popupmenu_background, R.drawable.checked};
            for (int i = 0; i < icon.length; i++) {
                android.view.MenuItem item = menu.add(0, icon[i], 0,"");
                item.setShowAsAction(android.view.MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(icon[i]);
                item.setOnMenuItemClickListener(listener);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    private void OnSave(){
        new AlertDialog.Builder(this).setTitle("保存谱名姓氏")
                .setMessage("真的要保存当前谱名姓氏吗？").setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        GetVar();
                        DoSave();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }
    private boolean OnBack(){
        new AlertDialog.Builder(this).setTitle("保存谱名姓氏")
                .setMessage("当前谱名姓氏发生了变化，需要保存吗？").setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A failed validation or save keeps the screen open.
                        if(!DoSave()) return;
                        finish();
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        finish();
                    }
                })
                .setNeutralButton("取消", null)
                .show();
        return true;
    }
    /**
     * Returns false without saving when either trimmed field is empty, focusing that field;
     * otherwise it returns the result of FyBook.Save.
     */
    private boolean DoSave(){
        m_book.m_sName = m_book.m_sName.trim();
        m_book.m_sSuname = m_book.m_sSuname.trim();
        if(m_book.m_sName.isEmpty()){
            Toast.makeText(this, "谱名不能为空！", Toast.LENGTH_LONG).show();
            m_edName.requestFocusFromTouch();
            return false;
        }
        if(m_book.m_sSuname.isEmpty()){
            Toast.makeText(this, "姓氏不能为空！", Toast.LENGTH_LONG).show();
            m_edSuname.requestFocusFromTouch();
            return false;
        }

        boolean ret = m_book.Save(m_old);
        if(ret){
            // op must be read before m_old is overwritten: for a new book m_old's surname is
            // empty, giving 0, while after the copy it is not, so later saves give 1.
            int op = m_old.m_sSuname.isEmpty()? 0 : 1;
            // Refreshing the baseline makes the next exit compare against what was saved, and
            // switches the title from adding to modifying.
            m_old.Copy(m_book);
            setTitle(Title());
            RequestRefreshList(op);
        }
        return ret;
    }
    private void RequestRefreshList(int op){
        Intent intent = new Intent(this, FyBookActivity.class);
        Bundle bundle=new Bundle();
        bundle.putInt("op", op);
        bundle.putLong("bid", m_book.m_bid);
        intent.putExtras(bundle);
        // Result code 1 is sent; op is 0 after saving a new book, 1 after saving an existing one
        // and 2 after a delete.
        setResult(1, intent);
    }
    private void OnDelete(){
        new AlertDialog.Builder(this).setTitle("删除家谱")
                .setMessage("真的要删除当前家谱吗？").setCancelable(false)
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A book never saved has nothing to delete, so the screen just closes; a
                        // negative Delete() result keeps it open without reporting.
                        if(!m_old.m_sSuname.isEmpty()){
                            if(m_old.Delete() < 0) return;
                            RequestRefreshList(2);
                        }
                        finish();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                    }
                })
                .show();
    }
}
