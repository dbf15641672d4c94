/*
 * Edits one book authorization record, passed in as JSON under the "Cur" extra, and saves it to or
 * deletes it from the server. LoadPage parses the record, fills the controls and snapshots it into
 * m_old, and PageLoaded then fetches the linked member and its parent to show the member name.
 * m_pwr holds the edited values and m_old the last saved state. IsNew, the back-key prompt and the
 * enabled state of the account field all compare the two. Successful saves and deletes report back
 * to the caller through ReturnData.
 */
package com.callator.fybook.ui.visitor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Usr;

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

/**
 * 编著授权、读者授权界面
 */
public class PwrActivity extends MenBrowse {
    /**
     * Request and result code shared with VisitorActivity, which reloads its list when a result
     * with data arrives for this code.
     */
    static public final int m_nClassID = 111;
    /**
     * Whether the current user may set the editor/reader choice and pick a member; it also decides
     * whether the browse list is shown.
     */
    private boolean m_bCanEdit = false;
    /**
     * Working copy that GetVar and the member pickers write into and that Pwr/Save and Pwr/Delete
     * send.
     */
    Enpower m_pwr = new Enpower();
    /**
     * Last saved state: a copy taken in LoadPage and again after each successful save, used for
     * change detection and IsNew.
     */
    Enpower m_old = new Enpower();

    TextView m_tvOpr = null;
    EditText m_edUsr = null;
    RadioButton[] m_edit = new RadioButton[2];
    EditText m_edMen = null;
    ImageView m_menDel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Computed before super.onCreate because LoadPage reads it to enable the radio buttons and
        // hide the browse controls.
        m_bCanEdit = SysVar.IsChief() || SysVar.m_pwr.GetLong(Enpower.EDIT)==1L;
        m_resourceid = R.layout.activity_pwr;
        super.onCreate(savedInstanceState);

        // m_menDel is assigned only in LoadPage, so it must already have run by this point.
        m_menDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.pwr_men_del:
                        // An ID of -1 clears the member link; PageLoaded skips its member lookup
                        // for any negative ID.
                        m_pwr.set(Enpower.ID, -1);
                        SetMenName(new FyMen());
                        break;
                    default:
                        break;
                }
            }
        });

        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row in the browse list links that member to the authorization and
                // shows its name.
                FyMen m = (FyMen)m_list.getAdapter().getItem(position);
                m_pwr.set(Enpower.ID, m.GetLong(FyMen.ID));
                SetMenName(m);
            }
        });
    }

    boolean IsNew() {
        // A record counts as new until a saved snapshot carries a user account, so DoSave's
        // success turns this false.
        return m_old.GetString(Enpower.USR).isEmpty();
    }
    String Title() {
        return IsNew()?"邀请编者或读者":"编者读者身份调整";
    }

    @Override
    public void LoadPage() {
        String sjs;
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.containsKey("Cur")) {
                // Without a "Cur" extra, the method falls through to finish().
                sjs = bundle.getString("Cur");
                try {
                    JSONObject js = new JSONObject(sjs);
                    // A parse error is swallowed and leaves m_pwr with whatever fields were read.
                    m_pwr.FromJson(js);
                }
                catch (JSONException e) {
                }

                m_tvOpr = (TextView)findViewById(R.id.pwr_opr);
                // The label shows the grantor stored in the incoming record before the next lines
                // replace OPR and OPRNAME with the current user.
                m_tvOpr.setText("授权人："+m_pwr.GetString(Enpower.OPR)+" "+m_pwr.GetString(Enpower.OPRNAME));

                m_pwr.set(Enpower.BID, SysVar.m_book.GetLong(FyBook.BID));
                m_pwr.set(Enpower.OPR, SysVar.m_usr.GetString(Usr.USR));
                m_pwr.set(Enpower.OPRNAME, SysVar.m_usr.GetString(Usr.NAME));
                // The snapshot is taken after the grantor fields are overwritten, so those changes
                // alone do not count as unsaved edits.
                m_old.Copy(m_pwr);

                m_edUsr = (EditText)findViewById(R.id.pwr_usr);
                // Caps typed input at the USR field's declared size.
                ABht.SetEditMaxLength(m_edUsr, m_pwr.flds()[Enpower.USR].m_nSize);
                ABht.SetText(m_edUsr, m_pwr.GetString(Enpower.USR));

                m_edit[0] = (RadioButton) findViewById(R.id.pwr_edit0);
                m_edit[1] = (RadioButton) findViewById(R.id.pwr_edit1);
                // EDIT 1 checks the second button and 0 the first; any other value leaves both
                // unchecked.
                m_edit[0].setChecked(m_pwr.GetLong(Enpower.EDIT) == 0);
                m_edit[1].setChecked(m_pwr.GetLong(Enpower.EDIT) == 1);
                m_edit[0].setEnabled(m_bCanEdit);
                m_edit[1].setEnabled(m_bCanEdit);

                m_edMen = (EditText) findViewById(R.id.pwr_men);
                m_edMen.setEnabled(false);
                m_menDel = (ImageView)findViewById(R.id.pwr_men_del);

                if (!m_bCanEdit) {
                    m_list.setVisibility(View.GONE);
                    m_gKey.setVisibility(View.GONE);
                    m_edKey.setVisibility(View.GONE);
                }
                super.LoadPage();
                // Runs after super.LoadPage so the account field's enabled state and the title
                // reflect the freshly taken m_old.
                ChangeCtrl();
                return;
            }
        }
        finish();
    }

    private void ChangeCtrl() {
        m_edUsr.setEnabled(IsNew());
        setTitle(Title());
    }

    private void SetMenName(FyMen m) {
        // Field 21 is shown as a parenthesised suffix when non-empty, e.g. name "A" with field 21
        // "B" gives "A(B)", while an empty field 21 gives just "A".
        String sx = m.GetString(21);
        if (!sx.isEmpty()) sx="("+sx+")";
        sx = m.GetString(FyMen.NAME)+sx;
        m_edMen.setText(sx);
    }

    @Override
    public void PageLoaded() {
        super.PageLoaded();
        final long curid = m_pwr.GetLong(Enpower.ID);
        // No linked member, so nothing is fetched and the member box stays empty.
        if (curid<0) return;
        JSONObject js = new JSONObject();
        try{
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            // Asks Men/ReadLine for the line around the linked member, with ID fixed at -1.
            js.put("LastID", curid);
            js.put("ID", -1);
        }catch (JSONException e) {return;}
        new HttpHandler("Men/ReadLine", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret;
                ret = Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(PwrActivity.this, ret)) return;
                List<Smrds> all;
                try{
                    // A Count of zero or less yields an empty list, so the lookup below fails and
                    // the page closes.
                    if (ret.getInt("Count")<=0) all = new ArrayList<>();
                    else {
                        JSONArray jr = ret.getJSONArray("List");
                        all = new FyMen().FromJson(jr);
                    }
                } catch (JSONException e) {return;}

                // Collect the selected member and its parent
                long id = curid;
                FyMen[] rd = {new FyMen(), new FyMen()};
                int i=0;
                // Follows FID from the linked member up to at most two records; e.g. member 7 with
                // FID 3 fills rd[0] from 7 and rd[1] from 3. A negative FID stops after one,
                // leaving rd[1] blank.
                while (id >= 0 && i<2) {
                    int idx = FyMen.IndexOf(all, id);
                    // A member missing from the returned list closes the page.
                    if (idx < 0) {
                        PwrActivity.this.finish();
                        return;
                    }
                    rd[i].Copy(all.get(idx));
                    id = rd[i].GetLong(FyMen.FID);
                    i++;
                }

                // Builds the display suffix in field 21 of the member from its parent's name and
                // sex, which SetMenName then shows.
                rd[0].set(21, rd[0].ComplexName(
                        rd[1].GetString(FyMen.NAME),
                        rd[1].GetLong(FyMen.SEX)));

                SetMenName(rd[0]);
            }
        };
    }
/////////////////////////////////////////////////////////////////////////////
    private void GetVar() {
        // Copies the screen values into m_pwr; the member ID is already written there by the
        // pickers.
        m_pwr.set(Enpower.USR, m_edUsr.getText().toString());
        m_pwr.set(Enpower.EDIT, m_edit[1].isChecked()?1:0);
    }

    @Override
    public void onBackPressed() {
        GetVar();
        // Only an unsaved difference from m_old triggers the save prompt; otherwise the back key
        // behaves normally.
        if (!m_pwr.IsEqual(m_old)) OnBack();
        else super.onBackPressed();
    }
/////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int[] icon = {R.drawable.save, R.drawable.delete,
        };
        for (int i=0; i<icon.length; i++) {
            // The drawable IDs double as menu item IDs, which is what the click listener switches
            // on.
            MenuItem item=menu.add(0, icon[i], 0, "");
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            item.setIcon(icon[i]);
            item.setOnMenuItemClickListener(listener);
        }
        return super.onCreateOptionsMenu(menu);
    }
    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener(){
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.drawable.save:
                    OnSave();
                    break;
                case R.drawable.delete:
                    OnDelete();
                    break;
                default:
                    break;
            }
            // Returning false leaves the click unconsumed after the action has run.
            return false;
        }
    };
/////////////////////////////////////////////////////////////////////////////
    private void OnSave() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(PwrActivity.this);
        dlg.setTitle("保存谱名姓氏");
        dlg.setMessage("真的要保存当前授权吗？");
        dlg.setCancelable(false);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Reads the controls only after confirmation, so cancelling leaves m_pwr
                // untouched.
                GetVar();
                PwrActivity.this.DoSave(false);
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.show();
    }
    private void OnBack() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(PwrActivity.this);
        dlg.setTitle("保存授权");
        dlg.setMessage("当前授权发生了变化，需要保存吗？");
        dlg.setCancelable(false);
        dlg.setPositiveButton("是", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // No GetVar here, because onBackPressed already ran it before showing this dialog.
                PwrActivity.this.DoSave(true);
            }
        });
        dlg.setNegativeButton("否", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PwrActivity.this.finish();
            }
        });
        // The neutral button just closes the dialog and keeps the page open.
        dlg.setNeutralButton("取消", null);
        dlg.show();
    }
    private void DoSave(final boolean bQuit) {
        // Both checks run before any request, and each returns focus to the account field.
        if (m_pwr.GetString(Enpower.USR).isEmpty()) {
            ABht.Msg(this,"授权用户账号不能为空！");
            m_edUsr.requestFocusFromTouch();
            return;
        }
        if (m_pwr.GetString(Enpower.USR).compareTo(SysVar.m_usr.GetString(Usr.USR))==0) {
            ABht.Msg(this,"自己不能给自己授权！");
            m_edUsr.requestFocusFromTouch();
            return;
        }

        JSONObject js;
        js = m_pwr.ToJson(null);
        new HttpHandler("Pwr/Save", js.toString()){
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret;
                ret = Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(PwrActivity.this, ret)) return;
                // After a successful save the snapshot matches, so IsNew turns false and
                // ChangeCtrl locks the account field and changes the title.
                m_old.Copy(m_pwr);
                ChangeCtrl();
                ReturnData();
                // Quits only when the save came from the back-key prompt; a menu save keeps the
                // page open.
                if (bQuit) PwrActivity.this.finish();
            }
        };
    }
    private void OnDelete() {
        // A record that was never saved has nothing on the server, so delete just closes the page.
        if (IsNew()) {
            finish();
            return;
        }
        AlertDialog.Builder dlg = new AlertDialog.Builder(PwrActivity.this);
        dlg.setTitle("删除授权");
        dlg.setMessage("真的要删除当前授权吗？");
        dlg.setCancelable(false);
        dlg.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PwrActivity.this.DoDelete();
            }
        });
        dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.show();
    }
    private void DoDelete() {
        JSONObject js;
        js = m_pwr.ToJson(null);
        new HttpHandler("Pwr/Delete", js.toString()){
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret;
                ret = Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(PwrActivity.this, ret)) return;
                ReturnData();
                PwrActivity.this.finish();
            }
        };
    }

    private void ReturnData() {
        // Sends an empty bundle under this class's code so the list page knows to refresh.
        SmActivity.ReturnData(this, new Bundle(), m_nClassID);
    }
}
