/*
 * Shows one family member record and, when the user has edit rights, lets them edit, save or
 * delete it, set it as the default member, and manage its photos and image grid. onCreate builds a
 * bare FyMen from the intent extras ID, FID, BID and Position, binds the widgets and posts
 * Men/ReadOne. Its handler fills m_men and calls InitVar, which snapshots m_old, fills the form
 * and posts Men/ReadTree; the returned list then sets the edit right and the near-relative and
 * tree texts. SetVar copies m_men into the widgets and GetVar reads them back, while OnChanged
 * runs both around its visibility rules. Save, delete and the back key work against the m_men
 * versus m_old pair, and a successful change hands the member ID back through ReturnData.
 */
package com.callator.fybook.ui.men;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.iav.IAVActivity;
import com.callator.fybook.ui.iav.IAVAdapter;
import com.callator.fybook.ui.iav.IAVGrid;
import com.callator.fybook.ui.iav.IAVInputActivity;
import com.callator.fybook.ui.iav.IAVItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenInfoActivity extends SmActivity
{
    /**
     * Code passed to ReturnData together with the member ID whenever the caller's member list
     * should be refreshed.
     */
    public final static int m_nClassID = 11;

    public	ImageView		m_gName			;
    public	EditText		m_edName		;
    /**
     * Index 0 checked stands for SEX 0, and index 1 for any other SEX value.
     */
    public	RadioButton[]	m_rdSex	= {null, null};
    public	EditText		m_edRank		;
    /**
     * Index i is checked when RELATION equals i; index 2 is only visible and enabled while SEX is
     * 0.
     */
    public	RadioButton[]	m_rdRelation	= {null, null, null};
    public	EditText		m_edBorn		;
    public	EditText		m_edAdress		;
    public TextView        m_tvDeath       ;
    public	EditText		m_edDeath		;
    /**
     * When checked, YEARS is stored as -1 and the years and death fields are hidden; when
     * unchecked, the years field text is used.
     */
    public	CheckBox        m_chkYears      ;
    public	EditText		m_edYears		;
    public  TextView        m_vYears        ;
    public	EditText		m_edSeparate	;

    public	ImageView		m_gArcName		;
    public	EditText		m_edArcName		;
    public	RadioButton[]	m_rdSpouse	= {null, null, null};
    public	EditText		m_edArcBorn		;
    public	EditText		m_edArcAdress	;
    public TextView        m_tvArcDeath       ;
    public	EditText		m_edArcDeath	;
    public	CheckBox        m_chkArcYears   ;
    public	EditText		m_edArcYears	;
    public  TextView        m_vArcYears     ;
    public	EditText		m_edChapter		;
    public	EditText		m_edNodeText	;
    public	EditText		m_edTestament	;
    public	EditText		m_edLife		;

    public	ImageView		m_gImg		;
    public	IAVGrid			m_grid		;
    public  TextView        m_DefMen;
    public  TextView        m_vTree;
    public  TextView        m_vNear;

    /**
     * Starts from SysVar.CanEdit() and can only be narrowed later, in InitVar(List) by IsLater. It
     * gates the menu, save, delete, photo upload and the unsaved-changes prompt on back.
     */
    private	boolean			m_bCanEdit	= false;

    /**
     * True while InitVar runs SetVar. setChecked on the living checkboxes fires their listeners,
     * and without this flag OnChanged would run GetVar on a half-filled form and overwrite m_men.
     */
    protected boolean m_bInitting = false;
    /**
     * m_men is the copy being edited and m_old is the last loaded or saved state. onBackPressed
     * compares them with IsEqual, and a negative ID in m_old means the record has never been
     * saved.
     */
    public FyMen m_men;
    public FyMen m_old;

    /**
     * Read from the extras and forwarded unchanged in the Men/ReadOne request.
     */
    private  int    m_nPosition     = -1;
    @Override
    protected  void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_men_info);

        m_bCanEdit = SysVar.CanEdit();

        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();

        // Only ID, FID and BID are known at this point; the other fields arrive from the server. A
        // negative ID marks a member that does not exist yet.
        m_men = new FyMen();
        m_men.set(FyMen.ID, bundle.getLong("ID"));
        m_men.set(FyMen.FID, bundle.getLong("FID"));
        m_men.set(FyMen.BID, bundle.getLong("BID"));
        m_nPosition = bundle.getInt("Position");

        m_gName = (ImageView) findViewById(R.id.men_photo);
        m_edName = (EditText) findViewById(R.id.men_name);
        m_rdSex[0] = (RadioButton) findViewById(R.id.men_sex0);
        m_rdSex[1] = (RadioButton) findViewById(R.id.men_sex1);
        m_edRank = (EditText) findViewById(R.id.men_rank);
        m_rdRelation[0] = (RadioButton) findViewById(R.id.men_relation0);
        m_rdRelation[1] = (RadioButton) findViewById(R.id.men_relation1);
        m_rdRelation[2] = (RadioButton) findViewById(R.id.men_relation2);
        m_edBorn = (EditText) findViewById(R.id.men_born);
        m_edAdress = (EditText) findViewById(R.id.men_adress);
        m_tvDeath = (TextView) findViewById(R.id.men_death_title);
        m_edDeath = (EditText) findViewById(R.id.men_death);
        m_chkYears = (CheckBox) findViewById(R.id.men_living);
        m_edYears = (EditText) findViewById(R.id.men_years);
        m_vYears = (TextView) findViewById(R.id.men_yna);
        m_edSeparate = (EditText) findViewById(R.id.men_separate);

        m_gArcName = (ImageView) findViewById(R.id.men_arc_photo);
        m_edArcName = (EditText) findViewById(R.id.men_arc_name);
        m_rdSpouse[0] = (RadioButton) findViewById(R.id.men_spouse0);
        m_rdSpouse[1] = (RadioButton) findViewById(R.id.men_spouse1);
        m_rdSpouse[2] = (RadioButton) findViewById(R.id.men_spouse2);
        m_edArcBorn = (EditText) findViewById(R.id.men_arc_born);
        m_edArcAdress = (EditText) findViewById(R.id.men_arc_adress);
        m_tvArcDeath = (TextView) findViewById(R.id.men_arc_death_title);
        m_edArcDeath = (EditText) findViewById(R.id.men_arc_death);
        m_chkArcYears = (CheckBox) findViewById(R.id.men_arc_living);
        m_edArcYears = (EditText) findViewById(R.id.men_arc_years);
        m_vArcYears = (TextView) findViewById(R.id.men_arc_yna);
        m_edChapter = (EditText) findViewById(R.id.men_chapter);
        m_edNodeText = (EditText) findViewById(R.id.men_nodetext);
        m_vNear = (TextView) findViewById(R.id.men_near);
        m_vTree = (TextView) findViewById(R.id.men_tree);
        m_edTestament = (EditText) findViewById(R.id.men_testment);
        m_edLife = (EditText) findViewById(R.id.men_arc_life);
        m_gImg = (ImageView) findViewById(R.id.men_download_img);
        m_grid = findViewById(R.id.iav_grid);
        m_DefMen=(TextView)findViewById(R.id.men_defmen);

        // Each edit box is capped at the m_nSize of the matching FyMen field, so typed text cannot
        // exceed what the record holds.
        ABht.SetEditMaxLength(m_edName, m_men.flds()[FyMen.NAME].m_nSize);
        ABht.SetEditMaxLength(m_edBorn, m_men.flds()[FyMen.BORN].m_nSize);
        ABht.SetEditMaxLength(m_edAdress, m_men.flds()[FyMen.ADRESS].m_nSize);
        ABht.SetEditMaxLength(m_edDeath, m_men.flds()[FyMen.DEATH].m_nSize);

        ABht.SetEditMaxLength(m_edArcName, m_men.flds()[FyMen.ARCNAME].m_nSize);
        ABht.SetEditMaxLength(m_edArcBorn, m_men.flds()[FyMen.ARCBORN].m_nSize);
        ABht.SetEditMaxLength(m_edArcAdress, m_men.flds()[FyMen.ARCADRESS].m_nSize);
        ABht.SetEditMaxLength(m_edArcDeath, m_men.flds()[FyMen.ARCDEATH].m_nSize);
        ABht.SetEditMaxLength(m_edTestament, m_men.flds()[FyMen.TESTAMENT].m_nSize);
        ABht.SetEditMaxLength(m_edChapter, m_men.flds()[FyMen.CHAPTER].m_nSize);

        // One shared listener dispatches on the view id. Clicks on the sex buttons go through
        // OnChanged so the third relation choice can be shown or hidden at once.
        View[] bts =
                {
                        m_gName, m_gArcName, m_rdSex[0], m_rdSex[1], m_gImg, m_DefMen
                };

        for (int i = 0; i < bts.length; i++)
            bts[i].setOnClickListener(new View.OnClickListener()
            {
                @Override
				public void onClick(View v)
                {
                    int ctrlid = v.getId();

                    switch (ctrlid)
                    {
                        case R.id.men_photo:
                        case R.id.men_arc_photo:
                            // Index 0 selects the member photo and index 1 the ARC photo; the same
                            // index is later returned by MenPhotoActivity and passed to SetPhoto.
                            UpLoadPhto(ctrlid == R.id.men_photo ? 0 : 1);
                            break;

                        case R.id.men_sex0:
                        case R.id.men_sex1:
                            OnChanged();
                            break;

                        case R.id.men_download_img:
                            OpenImgGrid();
                            break;

                        case R.id.men_defmen:
                            OnDefMen();
                            break;
                    }
                }
            });

        // Toggling either living checkbox re-runs OnChanged, which hides or shows the matching
        // years and death widgets.
        m_chkYears.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                OnChanged();
            }
        });

        m_chkArcYears.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                OnChanged();
            }
        });

        // The ReadOne request carries the book BID, the member ID, SysVar.m_RootMenListID and the
        // list position.
        JSONObject js = new JSONObject();

        try
        {
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            js.put("ID", m_men.GetLong(FyMen.ID));
            js.put("RootID", SysVar.m_RootMenListID);
            js.put("Position", m_nPosition);

        } catch (JSONException e1)
        {
            // If the JSON cannot be built, no request is sent and the form stays empty.
            return;
        }

        new HttpHandler("Men/ReadOne", js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                // A false result from JsonRet ends the handler without filling the form or running
                // InitVar.
                if (!ABht.JsonRet(MenInfoActivity.this, ret, true))
                    return;

                try
                {
                    FyMen men = new FyMen();

                    // If the Cur object cannot be parsed into a FyMen, the page closes.
                    if (!men.FromJson(ret.getJSONObject("Cur")))
                    {
                        finish();
                        return;
                    }

                    // A new member only takes the name field from the server
                    if (m_men.GetLong(FyMen.ID) >= 0)
                        m_men.Copy(men);
                    else
                        m_men.set(FyMen.NAME, men.GetString(FyMen.NAME));

                } catch (JSONException e)
                {
                    finish();
                    return;
                }

                // InitVar is only reached after a successful reply, so the m_old snapshot it takes
                // reflects server data.
                InitVar();
            }
        };
    }

    /**
     * Without edit rights the title is the plain view title. Otherwise the ID picks it: 5 gives
     * the modify title, -1 the add-new title, and any other negative value such as -2 the
     * insert-a-generation title.
     */
    public  String Title() {
        String str;

        if (!m_bCanEdit) {
            str = "成员信息";
        } else {
            if (m_men.GetLong(FyMen.ID) >= 0) {
                str = "修改成员信息";
            } else if (m_men.GetLong(FyMen.ID) == -1) {
                str = "增加新成员";
            } else {
                str = "插入一代成员";
            }
        }
        return str;
    }

    private void InitVar()
    {
        // For a new member, the book's SUNAME string is put in front of the name the server
        // returned.
        if (m_men.GetLong(FyMen.ID) < 0)
            m_men.set(FyMen.NAME, SysVar.m_book.GetString(FyBook.SUNAME) + m_men.GetString(FyMen.NAME));

        // The snapshot is taken after the prefix, so a new member left untouched compares equal on
        // back and no save prompt appears.
        m_old = (FyMen) m_men.Copy();

        m_bInitting = true;
        SetVar();
        m_bInitting = false;

        // Runs GetVar and SetVar around the visibility rules, so the living checkboxes and the
        // relation choice hide their widgets from the first display.
        OnChanged();

        JSONObject js = new JSONObject();

        try
        {
            js.put("BID", SysVar.m_book.GetLong(FyBook.BID));
            js.put("ID", m_men.GetLong(FyMen.ID));
            js.put("FID", m_men.GetLong(FyMen.FID));

        } catch (JSONException e1)
        {
            return;
        }

        // The tree request needs BID, ID and FID. Its list feeds both the permission check and the
        // text views in InitVar(List).
        new HttpHandler("Men/ReadTree", js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(MenInfoActivity.this, ret, true))
                    return;

                List<Smrds> all;
                try
                {
                    int cnt = ret.getInt("Count");
                    // A Count of zero or less gives an empty list without reading List, so the
                    // page still opens with empty tree text.
                    if (cnt <= 0)
                        all = new ArrayList<Smrds>();
                    else
                    {
                        JSONArray jr = ret.getJSONArray("List");
                        all = new FyMen().FromJson(jr);
                    }
                } catch (JSONException e)
                {
                    finish();
                    return;
                }

                InitVar(all);
            }
        };
    }

    private void InitVar(List<Smrds> all)
    {
        // A null list closes the page.
        if (all == null)
        {
            finish();
            return;
        }

        // The edit right stays only if it was already granted and IsLater accepts the value from
        // SysVar.m_pwr together with the tree list.
        m_bCanEdit = (m_bCanEdit && m_men.IsLater(SysVar.m_pwr.GetLong(1), all));

        // A new-member slot the user may not fill gets a warning, but the page still opens
        // read-only.
        if (m_old.GetLong(FyMen.ID) < 0 && !m_bCanEdit)
            ABht.Msg(this, "你没有新增此位置成员的权限", true);

        setTitle(Title());
        // The grid stays hidden until OpenImgGrid swaps it in for the image button, and it
        // inherits the final edit right.
        m_grid.setVisibility(View.GONE);
        m_grid.m_bCanEdit = m_bCanEdit;

        // The default-member link is only offered to chief users, and only for members that are
        // already saved.
        if (!SysVar.IsChief() || m_old.GetLong(FyMen.ID) < 0)
            m_DefMen.setVisibility(View.GONE);

        View scrl = findViewById(R.id.men_scrollview);
        // Applies the final edit right to every child of the scroll view at once, rather than
        // field by field.
        ABht.SetEditableForAllChildren(scrl, m_bCanEdit);


        String str = m_men.Near(all);
        m_vNear.setText(str.toCharArray(), 0, str.length());

        // A line-spacing multiplier of 0.7 packs the tree text; ABht.GetWords supplies the width
        // value that MakeTree uses with the book's SUNAME.
        m_vTree.setLineSpacing( 0, 0.7f );
        int nWord = ABht.GetWords(this);
        str = m_men.MakeTree( all, nWord, SysVar.m_book.GetString(FyBook.SUNAME) );
        ABht.SetText( m_vTree, str );

        // Photos are only downloaded for saved members; new ones keep the layout's images.
        if (m_men.GetLong(FyMen.ID) >= 0)
        {
            SetPhoto(0);
            SetPhoto(1);
        }

    }

    /**
     * Replaced on each SetPhoto call. The download callback reads the data from its own dn
     * argument, so a later call does not disturb an earlier result.
     */
    UpDownLoadPhoto m_dn = null;

    void SetPhoto(final int index)
    {
        m_dn = new UpDownLoadPhoto(2, -1, 0, m_men);
        // m_ID and m_Index must be set before Down is called.
        m_dn.m_ID = m_men.GetLong(FyMen.ID);
        m_dn.m_Index = index;

        m_dn.setDownEnd(new UpDownLoadPhoto.DownEnd()
        {
            @Override
            public void onDownEnd(int index, UpDownLoadPhoto dn)
            {
                ImageView v = (index == 0 ? m_gName : m_gArcName);

                // With no bytes returned, the default drawable for that index is shown: def_men
                // for 0 and def_arcmen for 1.
                if (dn.m_bf == null)
                {
                    v.setImageResource(index == 0 ? R.drawable.def_men : R.drawable.def_arcmen);
                    return;
                }

                Bitmap bmp = BitmapFactory.decodeByteArray(dn.m_bf, 0, dn.m_bf.length);

                // Bytes that BitmapFactory cannot decode leave the current image unchanged.
                if (bmp != null)
                    v.setImageBitmap(bmp);
            }
        });

        m_dn.Down(index);
    }

    /**
     * Copies m_men into the widgets. Numeric fields of 0 or less show as blank, so RANK 0 shows ""
     * and RANK 3 shows "3". YEARS -1 checks the living box and leaves the years field blank.
     */
    private void SetVar()
    {
        ABht.SetText(m_edName, m_men.GetString(FyMen.NAME));
        m_rdSex[0].setChecked(m_men.GetLong(FyMen.SEX) == 0);
        m_rdSex[1].setChecked(m_men.GetLong(FyMen.SEX) != 0);

        String str = "";
        if (m_men.GetLong(FyMen.RANK) > 0)
            str = String.format("%d", m_men.GetLong(FyMen.RANK));

        ABht.SetText(m_edRank, str);
        // A RELATION value outside 0 to 2 leaves every relation button unchecked.
        for (int i = 0; i < m_rdRelation.length; i++)
            m_rdRelation[i].setChecked(m_men.GetLong(FyMen.RELATION) == i);

        ABht.SetText(m_edBorn, m_men.GetString(FyMen.BORN));
        ABht.SetText(m_edAdress, m_men.GetString(FyMen.ADRESS));
        ABht.SetText(m_edDeath, m_men.GetString(FyMen.DEATH));

        m_chkYears.setChecked(m_men.GetLong(FyMen.YEARS) < 0);
        str = "";
        if (m_men.GetLong(FyMen.YEARS) > 0)
            str = String.format("%d", m_men.GetLong(FyMen.YEARS));

        ABht.SetText(m_edYears, str);

        str = "";
        if (m_men.GetLong(FyMen.SEPARATE) > 0)
            str = String.format("%d", m_men.GetLong(FyMen.SEPARATE));

        ABht.SetText(m_edSeparate, str);

        ABht.SetText(m_edArcName, m_men.GetString(FyMen.ARCNAME));
        for (int i = 0; i < m_rdSpouse.length; i++)
            m_rdSpouse[i].setChecked(m_men.GetLong(FyMen.SPOUSE) == i);

        ABht.SetText(m_edArcBorn, m_men.GetString(FyMen.ARCBORN));
        ABht.SetText(m_edArcAdress, m_men.GetString(FyMen.ARCADRESS));
        ABht.SetText(m_edArcDeath, m_men.GetString(FyMen.ARCDEATH));

        m_chkArcYears.setChecked(m_men.GetLong(FyMen.ARCYEARS) < 0);
        str = "";
        if (m_men.GetLong(FyMen.ARCYEARS) > 0)
            str = String.format("%d", m_men.GetLong(FyMen.ARCYEARS));

        ABht.SetText(m_edArcYears, str);
        ABht.SetText(m_edChapter, m_men.GetString(FyMen.CHAPTER));
        ABht.SetText(m_edNodeText, m_men.GetString(FyMen.NODETEXT));
        ABht.SetText(m_edTestament, m_men.GetString(FyMen.TESTAMENT));
        ABht.SetText(m_edLife, m_men.GetString(FyMen.LIFE));
    }

    /**
     * Reverse of SetVar. Blank numeric boxes become 0, and each radio group is read in order, so
     * when neither of the first two buttons is checked the value becomes 2.
     */
    private void GetVar()
    {
        m_men.set(FyMen.NAME, m_edName.getText().toString());
        m_men.set(FyMen.SEX, m_rdSex[0].isChecked() ? 0 : 1);

        String str = m_edRank.getText().toString();
        m_men.set(FyMen.RANK, str.isEmpty() ? 0 : (Integer.parseInt(str)));

        m_men.set(FyMen.RELATION, m_rdRelation[0].isChecked() ? 0 : (m_rdRelation[1].isChecked() ? 1 : 2));
        // The third relation is only offered when sex is 0
        if (m_men.GetLong(FyMen.SEX) != 0)
            if (m_men.GetLong(FyMen.RELATION) == 2)
                m_men.set(FyMen.RELATION, 0);
        m_men.set(FyMen.BORN, m_edBorn.getText().toString());
        m_men.set(FyMen.ADRESS, m_edAdress.getText().toString());
        m_men.set(FyMen.DEATH, m_edDeath.getText().toString());

        // When the living box is checked, -1 is stored whatever the years box holds, and that -1
        // is what OnChanged tests to hide the years and death widgets.
        if (m_chkYears.isChecked())
        {
            m_men.set(FyMen.YEARS, -1);
        } else
        {
            str = m_edYears.getText().toString();
            m_men.set(FyMen.YEARS, str.isEmpty() ? 0 : Integer.parseInt(str));
        }

        // SEPARATE has no checkbox, so a blank box always means 0.
        str = m_edSeparate.getText().toString();
        m_men.set(FyMen.SEPARATE, str.isEmpty() ? 0 : Integer.parseInt(str));

        m_men.set(FyMen.ARCNAME, m_edArcName.getText().toString());
        // The spouse group has no sex rule, so all three values stay possible.
        m_men.set(FyMen.SPOUSE, m_rdSpouse[0].isChecked() ? 0 : (m_rdSpouse[1].isChecked() ? 1 : 2));
        m_men.set(FyMen.ARCBORN, m_edArcBorn.getText().toString());
        m_men.set(FyMen.ARCADRESS, m_edArcAdress.getText().toString());
        m_men.set(FyMen.ARCDEATH, m_edArcDeath.getText().toString());

        if (m_chkArcYears.isChecked())
        {
            m_men.set(FyMen.ARCYEARS, -1);
        } else
        {
            str = m_edArcYears.getText().toString();
            m_men.set(FyMen.ARCYEARS, str.isEmpty() ? 0 : Integer.parseInt(str));
        }

        m_men.set(FyMen.CHAPTER, m_edChapter.getText().toString());
        m_men.set(FyMen.NODETEXT, m_edNodeText.getText().toString());
        m_men.set(FyMen.TESTAMENT, m_edTestament.getText().toString());
        m_men.set(FyMen.LIFE, m_edLife.getText().toString());
    }

    private void OnChanged()
    {
        // Skipped while InitVar fills the form, so widget events during SetVar cannot feed a
        // half-set form back into m_men.
        if (m_bInitting)
            return;

        GetVar();

        // INVISIBLE keeps the button's space in the layout, so the other relation buttons do not
        // move when sex changes.
        m_rdRelation[2].setVisibility(m_men.GetLong(FyMen.SEX) == 0 ? View.VISIBLE : View.INVISIBLE);
        m_rdRelation[2].setEnabled(m_men.GetLong(FyMen.SEX) == 0);

        // YEARS 0 or more means not living. The years box and its label then show, and the death
        // title and field, which use GONE, take up space again.
        m_edYears.setVisibility(m_men.GetLong(FyMen.YEARS) >= 0 ? View.VISIBLE : View.INVISIBLE);
        m_edYears.setEnabled(m_men.GetLong(FyMen.YEARS) >= 0);
        m_vYears.setVisibility(m_men.GetLong(FyMen.YEARS) >= 0 ? View.VISIBLE : View.INVISIBLE);
        m_tvDeath.setVisibility(m_men.GetLong(FyMen.YEARS) >= 0 ? View.VISIBLE : View.GONE);
        m_edDeath.setVisibility(m_men.GetLong(FyMen.YEARS) >= 0 ? View.VISIBLE : View.GONE);

        m_edArcYears.setVisibility(m_men.GetLong(FyMen.ARCYEARS) >= 0 ? View.VISIBLE : View.INVISIBLE);
        m_edArcYears.setEnabled(m_men.GetLong(FyMen.ARCYEARS) >= 0);
        m_vArcYears.setVisibility(m_men.GetLong(FyMen.ARCYEARS) >= 0 ? View.VISIBLE : View.INVISIBLE);
        m_tvArcDeath.setVisibility(m_men.GetLong(FyMen.ARCYEARS) >= 0 ? View.VISIBLE : View.GONE);
        m_edArcDeath.setVisibility(m_men.GetLong(FyMen.ARCYEARS) >= 0 ? View.VISIBLE : View.GONE);

        // Writes the corrected values back to the widgets. For example, relation 2 picked before
        // switching sex to 1 is saved as 0, and the first relation button becomes checked.
        SetVar();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu )
    {
        if (m_bCanEdit)
        {
            // The drawable ids double as menu item ids, which lets the listener below switch on
            // them.
            int[] icon = {R.drawable.save, R.drawable.delete};

            for (int i = 0; i < icon.length; i++)
            {
                MenuItem item = menu.add(Menu.NONE, icon[i], 0, "");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(icon[i]);
                item.setOnMenuItemClickListener(listener);
            }
        }

        // Editors get save and delete icons; other users get only the default menu.
        return super.onCreateOptionsMenu(menu);
    }

    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            switch (item.getItemId())
            {
                case R.drawable.save:
                    OnSave();
                    break;
                case R.drawable.delete:
                    OnDelete();
                    break;
            }
            // Returning false leaves the click available to the activity's normal menu handling as
            // well.
            return false;
        }
    };

    private void OnSave()
    {
        // Checked again here, even though the menu only appears for editors.
        if (!m_bCanEdit)
        {
            ABht.Msg(this, "你没有此成员信息的编辑权");
            return;
        }

        new AlertDialog.Builder(this)
                .setTitle("保存成员信息")
                .setMessage("真的要保存当前成员信息吗？")
                .setCancelable(false)
                .setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        // The form is read again when confirmed, so edits made while the dialog
                        // was open are included.
                        GetVar();
                        DoSave(false);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                    }
                }).show();
    }

    /**
     * Yes saves and quits only if the save succeeds, No closes and drops the edits, and Cancel
     * keeps the page open. It always returns true.
     */
    private boolean OnBack()
    {
        new AlertDialog.Builder(this)
                .setTitle("保存成员信息")
                .setMessage("当前成员信息发生了变化，需要保存吗？")
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        DoSave(true);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        finish();
                    }
                })
                .setNeutralButton("取消", null).show();

        return true;
    }

    private void DoSave(final boolean bQuit)
    {
        // The name is trimmed before checking. For example, " A " becomes "A", whose length of 1
        // is refused and sends focus to the name box.
        m_men.set( FyMen.NAME, m_men.GetString(FyMen.NAME).trim() );
        if( m_men.GetString(FyMen.NAME).length() < 2 )
        {
            ABht.Msg(this, "姓名不能少于两个字！" );
            m_edName.requestFocusFromTouch();
            return;
        }

        // If ToJson yields null, nothing is sent and no message is shown.
        JSONObject js = m_men.ToJson(null);
        if (js == null)
            return;

        new HttpHandler("Men/Save", js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(MenInfoActivity.this, ret))
                    return;

                try
                {
                    // The server's ID replaces the local one, which turns a new member's negative
                    // ID into a real one. Without an ID in the reply, m_old is not updated and the
                    // page does not close.
                    m_men.set(FyMen.ID, ret.getLong("ID"));

                } catch (JSONException e)
                {
                    return;
                }

                if (ret == null)
                    return;

                DoSave(bQuit, true);
            }
        };
    }

    /**
     * Runs after a successful save. It makes m_old match m_men, so back no longer prompts, and a
     * saved ID unlocks photos and the image grid.
     */
    private void DoSave(final boolean bQuit, boolean ret)
    {
        if (!ret)
            return;

        m_old.Copy(m_men);
        // The title is recomputed because a new member now has a non-negative ID and gets the
        // modify title.
        setTitle(Title());

        RequestRefreshMenList();

        if (bQuit)
            finish();
    }

    /**
     * Hands the current member ID back through ReturnData under m_nClassID.
     */
    private  void  RequestRefreshMenList() {
        Bundle bundle = new Bundle();

        bundle.putLong("ID", m_men.GetLong(FyMen.ID));
        ReturnData(this, bundle, m_nClassID);
    }

    private void OnDelete()
    {
        if (!m_bCanEdit)
        {
            ABht.Msg(this, "你没有此成员信息的编辑权");
            return;
        }

        String str;

        // Offers two choices: the positive button deletes the member and all descendants, and the
        // negative button deletes only this member while the descendants move up one generation.
        str = "删除成员分以下两种情况：\n";
        str += "1、删除当前成员及其所有后代成员\n";
        str += "2、仅删除当前成员，其所有后代成员前移一代\n";
        str += "请选择";

        new AlertDialog.Builder(this)
                .setTitle("删除成员")
                .setMessage(str)
                .setCancelable(false)
                .setPositiveButton("删已和后代", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        DoDelete(false);
                    }
                })
                .setNegativeButton("仅删自己", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        DoDelete(true);
                    }
                })
                .setNeutralButton("取消", null).show();
    }

    private void DoDelete(boolean bOnlySelf)
    {
        // A member that was never saved has nothing on the server to delete, so the page just
        // closes.
        if (m_men.GetLong(FyMen.ID) < 0)
        {
            finish();
            return;
        }

        JSONObject js = m_men.ToJson(null);
        if (js == null)
            return;

        // Picks Men/DeleteSelf or Men/DeleteAll depending on the choice.
        new HttpHandler("Men/Delete" + (bOnlySelf ? "Self" : "All"), js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(MenInfoActivity.this, ret))
                    return;

                // The deleted member's ID is replaced by its FID before RequestRefreshMenList
                // reports it back.
                m_men.set(FyMen.ID, m_men.GetLong(FyMen.FID));

                RequestRefreshMenList();
                finish();
            }
        };
    }

    @Override
    public void onBackPressed()
    {
        // Only editors are asked about unsaved changes. The form is read first so the comparison
        // with m_old sees the latest input.
        if( m_bCanEdit )
        {
            GetVar();

            if( !m_men.IsEqual(m_old) )
            {
                OnBack();
                return;
            }
        }

        // Stops the grid loader before leaving; finish calls StopThread as well.
        StopThread();
        super.onBackPressed();
    }

    public  void  StopThread()
    {
        // The grid may not exist yet, for example if the layout did not provide it.
        if (m_grid == null)
            return;

        IAVAdapter adpt = (IAVAdapter ) m_grid.getAdapter();
        if (adpt != null)
        {
            // Clears the adapter first, then interrupts the loader thread, but only if the grid
            // has a handler and the thread is not already interrupted.
            adpt.clear();

            // The loader thread is interrupted once the grid has started one.
            if (m_grid.m_hdl != null && !m_grid.m_hdl.m_thread.isInterrupted())
                m_grid.m_hdl.m_thread.interrupt();
        }
    }

    @Override
    public void finish()
    {
        // Every close path goes through here, including error paths in the HTTP handlers, so the
        // grid loader is always stopped.
        StopThread();
        super.finish();
    }

    public void UpLoadPhto(int index)
    {
        if( !m_bCanEdit )
            return;

		// Photos are tied to a saved ID, so m_old is checked rather than m_men, whose ID can
		// change before a save finishes.
		if( m_old.GetLong(FyMen.ID) < 0 )
		{
			String str = "新增加状态下不能处理图片，请执行一次保存后再作处理。";
			ABht.Msg( this, str );
			return;
		}
    	Bundle bundle = new Bundle();

  	  	bundle.putLong("ID", m_old.GetLong( FyMen.ID ) );
		bundle.putInt( "Index", index );

        // MenPhotoActivity gets the saved ID and the photo index, and its result arrives in
        // onActivityResult.
        RunPage(this, MenPhotoActivity.class, bundle, MenPhotoActivity.m_nClassID);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
		super.onActivityResult(requestCode, resultCode, data);

        // A photo result reloads only the photo at the returned index and refreshes the caller's
        // list. Image grid results are passed on to the grid.
        switch (requestCode)
        {
            case MenPhotoActivity.m_nClassID:
			{
                // A missing result intent or missing extras means nothing changed, so no reload is
                // done.
                if( data == null )
                    return;

                Bundle bundle = data.getExtras();
                if( bundle == null )
                    return;

                int index = bundle.getInt("Index");
                SetPhoto( index );

                RequestRefreshMenList();
            }
            break;

            case IAVActivity.m_nClassID:
            {
                m_grid.Refresh(data);
            }
            break;

            case IAVInputActivity.m_nClassID:
            {
                m_grid.RefreshForAddFile(data);
            }
            break;
        }
 	}

    private void OpenImgGrid()
    {
        // Unsaved members have no image folder, so the click is ignored.
        if( m_old.GetLong(FyMen.ID) < 0 )
            return;

        // The image button is hidden for good once the grid is shown.
        m_gImg.setVisibility(View.GONE);
        m_grid.setVisibility(View.VISIBLE);

        m_grid.setDirLoadedListener(new IAVGrid.DirLoadedListener()
        {
            @Override
            public void onDirLoaded(List<IAVItem> ard)
            {
                IAVGrid.setGridViewMatchParent(m_grid);
                final View scrl = findViewById(R.id.men_scrollview);
                // Posting delays the scroll until after layout, so getTop returns the grid's
                // measured position.
                scrl.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        scrl.scrollTo(0, m_grid.getTop());
                    }
                });
            }
        });

        // Loads folder 0 for this member ID, and the listener above runs once the listing arrives.
        m_grid.LoadDir(0, m_men.GetLong(FyMen.ID));
    }

    private void OnDefMen()
    {
        // Asks for confirmation before sending; only the positive button calls SetDefMen.
        AlertDialog.Builder dlg = new AlertDialog.Builder(this);

        dlg.setTitle("询问");
        dlg.setMessage("把当前成员设置成默认打开列表中的成员吗？");
        dlg.setCancelable(false);
        dlg.setPositiveButton("是的", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                SetDefMen();
            }
        });

        dlg.setNeutralButton("取消", null);
        dlg.show();
    }

    private void SetDefMen()
    {
        // Sends the whole member as JSON to Men/SetDefMen. After JsonRet checks the reply, nothing
        // else on the page changes.
        JSONObject js = m_men.ToJson(null);
        if (js == null)
            return;

        new HttpHandler( "Men/SetDefMen", js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(MenInfoActivity.this, ret))
                    return;
            }
        };
    }
}
