/*
 * Shows one BookDir text record, loaded from the server by the tab and ID passed in the intent,
 * and lets users with edit rights change and save it. onCreate calls LoadPage, and its reply fills
 * m_d. SetCtrl then draws the name and text and copies m_d into m_old, and SetPhoto fetches the
 * image into m_d. The toolbar edit icon flips m_bEditState, which switches the text between
 * read-only and editable. GetVar copies the typed text back into m_d, and comparing m_d with m_old
 * decides whether Back asks to save. A successful DoSave copies m_d into m_old again.
 */
package com.callator.fybook.ui.books;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.data.BookDir;
import bht.java.base.data.FyBook;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.men.MenPhotoActivity;
import com.callator.fybook.ui.men.UpDownLoadPhoto;

import org.json.JSONException;
import org.json.JSONObject;

public class BookTextActivity extends SmActivity {
    /**
     * Request code used when BooksFragment starts this page with RunPage, and the code this page
     * passes to ReturnData when a photo page returns.
     */
    public static final int m_nClassID=34;
    /**
     * Set once in onCreate. It decides whether the menu appears, whether the photo can be tapped,
     * whether OnSave proceeds and whether Back compares for changes.
     */
    private boolean m_bCanEdit=false;//可编辑
    /**
     * Flipped by the edit icon. While true the photo is hidden and, if m_bCanEdit also holds, the
     * text is editable.
     */
    private boolean m_bEditState=false;//编辑状态
    int m_ntab=0;//0谱文，1名人
    TextView m_naame=null;//名称
    ImageView m_img=null;//照片
    EditText m_txt=null;//谱文
    public static final int TPC_FONT_SIZE=20;//内容字号

    /**
     * Working record. BID and ID are set in onCreate, TAB is set before every request, and the
     * server's "Cur" object and the downloaded photo bytes are written into it.
     */
    BookDir m_d=new BookDir();
    /**
     * Snapshot taken after each load and each successful save. onBackPressed compares m_d against
     * it to detect unsaved edits.
     */
    BookDir m_old=new BookDir();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_text);
        // Both conditions must hold, and the result is fixed for the life of this page.
        m_bCanEdit= SysVar.CanEdit() && SysVar.m_pwr.GetLong(1)<0; //谁能编辑有谱文就看自己
        //设置字号
        m_naame= findViewById(R.id.book_text_name);
        m_naame.setGravity(Gravity.CENTER);
        m_naame.setTextSize(TPC_FONT_SIZE);
        Typeface typeface =Typeface.defaultFromStyle(Typeface.BOLD);///如果要加粗
        m_naame.setTypeface(typeface);

        m_img= findViewById(R.id.book_text_image);
        m_txt= findViewById(R.id.book_text);
        // Lets the text scroll even while it is read-only.
        m_txt.setMovementMethod(ScrollingMovementMethod.getInstance());
        // Ties the record to the current book so that BookDir/Read and BookDir/UpdateTxt address
        // the right entry.
        m_d.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));

        Intent intent;
        Bundle b;
        // Without extras there is no ID to load, so the page closes at once.
        if((intent=getIntent())!=null && (b= intent.getExtras())!=null) {
            m_ntab=b.getInt("ntab");
            m_d.set(BookDir.ID,b.getLong("ID"));
            setTitle(m_ntab==0 ?"谱文":"名人小传");
            // The photo is clickable only on tab 1 with edit rights, the same case in which
            // SetImage shows a placeholder to tap.
            if (m_ntab==1 && m_bCanEdit) {
                m_img.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.book_text_image:
                                UpLoadPhoto();
                                break;
                        }
                    }
                });
            }
            LoadPage();
        } else {
            finish();
        }
    }

    /**
     * Runs after each successful load. It fills the name and text and ends by copying m_d into
     * m_old, so a freshly loaded record never counts as changed.
     */
    public void SetCtrl() {
        m_naame.setText(m_d.GetString(BookDir.NAME));
        SetImage();
        m_txt.setHint("请在此输入"+(m_ntab==0 ?"谱文" : "名人小传"));
        // Called with true for display, while GetVar calls the same helper with false on the way
        // back into the record.
        String str= Bht.AddSpacee(m_d.GetString(BookDir.TXT), true);

        ABht.SetText(m_txt,str);
        // Editable only when both edit rights and edit state hold, so loading while not in edit
        // state leaves the text read-only.
        ABht.SetReadOnly(m_txt,!m_bCanEdit || !m_bEditState);
        //备份作比较用的
        m_old.Copy(m_d);
    }

    public void SetImage() {
        // For example, tab 0 with no photo bytes gives false and the view is GONE, while tab 1
        // with edit rights gives true even with no photo.
        boolean b= (m_d.m_bf!=null && m_d.m_bf.length>0) || m_ntab==1 && m_bCanEdit;
        // Edit state hides the image whatever b is, leaving the screen to the text.
        m_img.setVisibility(b && !m_bEditState ?View.VISIBLE:View.GONE);
        if (m_d.m_bf!=null && m_d.m_bf.length>0) {
            Bitmap bitmap = BitmapFactory.decodeByteArray(m_d.m_bf, 0, m_d.m_bf.length);
            // If the bytes fail to decode, the previous image stays.
            if (bitmap!=null) m_img.setImageBitmap(bitmap);
        } else if (m_ntab==1 && m_bCanEdit) {
            m_img.setImageResource(R.drawable.famous_outer);
        }
    }

    @Override
    public void LoadPage() {
        // TAB tells the server which kind of record to read for this ID.
        m_d.set(BookDir.TAB, m_ntab);
        JSONObject js=m_d.ToJson(null);
        new HttpHandler("BookDir/Read",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jr = Bht.JsonObj((String) msg.obj);
                // On a failed reply the controls and m_old are left as they were.
                if (!ABht.JsonRet(BookTextActivity.this, jr, true)) {
                    return;
                }
                try {
                    // The record is under "Cur". If that key is missing the handler returns before
                    // SetCtrl and SetPhoto, so nothing is drawn.
                    JSONObject jr2 = jr.getJSONObject("Cur");
                    m_d.FromJson(jr2);
                } catch (JSONException ignored) {
                    return;
                }
                // Text and snapshot are set first, so they appear before the photo download
                // finishes.
                SetCtrl();
                SetPhoto();
            }
        };
    }

    private void SetPhoto() {
        // Index 0 matches the "Index" value that UpLoadPhoto sends to the photo page.
        UpDownLoadPhoto dn=new UpDownLoadPhoto(m_ntab, m_d.GetLong(BookDir.ID),0, m_d);
        dn.setDownEnd(new UpDownLoadPhoto.DownEnd() {
            @Override
            public void onDownEnd(int idx, UpDownLoadPhoto dn) {
                // Stores the bytes on m_d and redraws, so SetImage sees the new photo.
                m_d.m_bf=dn.m_bf;
                SetImage();
            }
        });
        dn.Down(-1);
    }

    private void GetVar() {
        //清理空格
        String str= Bht.AddSpacee(m_txt.getText().toString(),false);
        // Only the TXT field is replaced, and it must be refreshed here before any IsEqual or
        // save.
        m_d.set(BookDir.TXT, str);
    }

    @Override
    public void onBackPressed() {
        // Users without edit rights leave directly and are never asked to save.
        if (m_bCanEdit) {
            GetVar();
            // Any difference from the last loaded or saved state opens OnBack instead of closing.
            if (!m_d.IsEqual(m_old)) {
                OnBack();
                return;
            }
        }
        super.onBackPressed();
    }

    /**
     * One listener serves both toolbar items. They are told apart by their drawable IDs, which
     * onCreateOptionsMenu used as item IDs.
     */
    MenuItem.OnMenuItemClickListener   listener= new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem m) {
            switch (m.getItemId())  {
                case R.drawable.save:
                    OnSave();
                    break;
                case R.drawable.edit_white:
                    m_bEditState =!m_bEditState;
                    SetImage();
                    if (!m_bEditState) { //要退出edit状态，先setable(false)，再setable(true)
                        m_txt.setEnabled(false);
                        m_txt.setEnabled(true);
                    }
                    // Uses the same rule as SetCtrl, so the text is editable only with rights and
                    // in edit state.
                    ABht.SetReadOnly(m_txt,!(m_bCanEdit&&m_bEditState));
                    break;
            }
            // Returning false does not mark the click as consumed.
            return false;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (m_bCanEdit) { //有编辑权才显示这个菜单
            // Array order places the edit icon before the save icon.
            int res[] = {R.drawable.edit_white,  R.drawable.save};
            for (int i = 0; i < res.length; i++)  {
                MenuItem mi=menu.add(0,res[i],0,"");//图标资源作菜单ID
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mi.setIcon(res[i]);
                mi.setOnMenuItemClickListener(listener);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Confirms first. The positive button reads the text and saves with bQuit false, so the page
     * stays open.
     */
    private void OnSave() {
        if (!m_bCanEdit) return;
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("保存");
        dlg.setMessage("真的要保存当前谱文吗？");
        dlg.setCancelable(false);//点阴影不返回
        dlg.setPositiveButton("保存", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                GetVar();
                DoSave(false);

            }
        });
        // The negative button only dismisses the dialog, and the edits remain in the text box.
        dlg.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        dlg.show();
    }

    /**
     * Offers three choices: save and close after the server accepts, discard and close, or return
     * to the page. GetVar has already run in onBackPressed, so the positive button saves the
     * current text.
     */
    private void OnBack() {
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);
        dlg.setTitle("保存");
        dlg.setMessage("当前谱文发生了变化，需要保存吗？");
        dlg.setCancelable(false);//点阴影不返回
        dlg.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DoSave(true);
            }
        });
        dlg.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                finish();

            }
        });
        dlg.setNeutralButton("关闭", null);
        dlg.show();
    }


    /**
     * bQuit closes the page only after a successful reply, so a failed save keeps the user on the
     * page.
     */
    private void DoSave(boolean bQuit) {
        m_d.set(BookDir.TAB, m_ntab);
        JSONObject js=m_d.ToJson(null);
        // A null JSON aborts before any request is sent.
        if (js==null) return;
        new HttpHandler("BookDir/UpdateTxt",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jr=Bht.JsonObj((String)msg.obj);
                // On failure m_old is not updated, so Back still detects the change.
                if (!ABht.JsonRet(BookTextActivity.this,jr)) return;
                m_old.Copy(m_d);
                if (bQuit) finish();
            }
        };
    }

    /**
     * Opens the photo page for this record's tab and ID at photo index 0, using that page's class
     * ID as the request code.
     */
    private void UpLoadPhoto() {
        Bundle bundle=new Bundle();
        bundle.putInt("ntab",m_ntab);
        bundle.putLong("ID",m_d.GetLong(BookDir.ID));
        bundle.putInt("Index",0);//照片序号
        SmActivity.RunPage(this, MenPhotoActivity.class,bundle,MenPhotoActivity.m_nClassID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode,resultCode,data);
        // When the photo page returns with data, the photo is downloaded again and this page
        // reports to its own caller with its class ID.
        if(requestCode == MenPhotoActivity.m_nClassID) { //这是子窗口返回
            // A null result, for example when the photo page is left without one, changes nothing.
            if (data==null) return;
            SetPhoto();
            //返回给父窗口
            SmActivity.ReturnData(this, new Bundle(), m_nClassID);
        }

    }

}
