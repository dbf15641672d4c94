/*
 * Lets the user pick a new parent for one member and save it. PageLoaded reads the member's line
 * from the server and fills m_men, its current parent m_fid and, for the parent's label, the
 * grandfather; m_old keeps the last saved parent so changes can be detected. Picking a list row or
 * tapping the clear icon replaces m_fid. Saving writes the new parent ID into m_men's FID and
 * sends it, and success returns the member ID to the caller under m_nClassID.
 */
package com.callator.fybook.ui.men;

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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;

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

public class ChangeFidActivity extends MenBrowse {
	public static final int m_nClassID=14;
	private  boolean m_bCanEdit=true;
	/**
	 * Currently chosen parent; comparing its ID with m_old's tells whether there is anything to
	 * save.
	 */
	bht.java.base.data.FyMen m_fid=new bht.java.base.data.FyMen();
	bht.java.base.data.FyMen m_old=new bht.java.base.data.FyMen();
	TextView m_tvMen=null;
	EditText m_edFid = null;
	ImageView m_FidDel=null;
	bht.java.base.data.FyMen m_men=new bht.java.base.data.FyMen();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout ID is set before super.onCreate so the base class sees it; m_FidDel is used
		// right after, so LoadPage must already have found it by then.
		m_resourceid= R.layout.activity_change_fid;
		super.onCreate(savedInstanceState);
		setTitle("变更成员父节点");

		this.m_FidDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {
					case R.id.pwr_men_del:
						// Clearing resets m_fid to a blank record and refreshes the label.
						if(!m_bCanEdit) return;
						m_fid.InitData();
						SetFidName();
						break;
				}
			}
		});

		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if(!m_bCanEdit) return;
				// The chosen row is copied into m_fid rather than referenced.
				m_fid.Copy( (bht.java.base.data.FyMen)m_list.getAdapter().getItem(position));
				SetFidName();
			}
		});

	}

	/**
	 * The label is the name followed by field 21 in brackets when that field isn't empty, e.g.
	 * name A with field B gives A(B).
	 */
	private void SetFidName() {
		String str=m_fid.GetString(21);
		if(!str.isEmpty()) str="("+str+")";
		str=m_fid.GetString(bht.java.base.data.FyMen.NAME)+str;
		m_edFid.setText(str);
	}

	@Override
	public void LoadPage() {
		m_tvMen=(TextView) findViewById(R.id.pwr_opr);
		m_edFid=(EditText) findViewById(R.id.pwr_men);
		m_FidDel=(ImageView) findViewById(R.id.pwr_men_del);

		super.LoadPage();
	}

	@Override
	public void PageLoaded() {
		super.PageLoaded();

		// The parent box is read-only; it changes only through the list or the clear icon.
		ABht.SetReadOnly(m_edFid, true);
		if(!m_bCanEdit){
			m_list.setVisibility(View.GONE);
			m_gKey.setVisibility(View.GONE);
			m_edKey.setVisibility(View.GONE);
		}

		final Intent intent=getIntent();
		Bundle bundle=null;
		// Without a member ID there is nothing to edit, so the screen closes.
		if(intent!=null && (bundle=intent.getExtras())!=null && bundle.containsKey("ID")){
			final long curid=bundle.getLong("ID");


			JSONObject js = new JSONObject();
			try{
				js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
				js.put("LastID",curid);
				js.put("ID",-1);
			}catch (JSONException e){
				return;
			}
			final HttpHandler http = new HttpHandler("Men/ReadLine", js.toString()) {
				@Override
				public void handleMessage(Message msg) {
					JSONObject ret = Bht.JsonObj(((String) msg.obj));
					if (!ABht.JsonRet(ChangeFidActivity.this, ret)) return;
					List<Smrds> all;
					try {
						if (ret.getInt("Count") <= 0) all = new ArrayList<Smrds>();
						else {
							JSONArray jr = ret.getJSONArray("List");
							all = new bht.java.base.data.FyMen().FromJson(jr);
						}
					}catch (JSONException e){return;}
					bht.java.base.data.FyMen rd,ff=new bht.java.base.data.FyMen();
					int i=0,idx;
					// walk up the line: the member, its father, then its grandfather
					for(long id=curid;id>=0 && i<3; i++,id=rd.GetLong(bht.java.base.data.FyMen.FID)){
						// Fills m_men, then m_fid, then ff, each step following the record's FID;
						// a negative ID ends the walk early, so a member without a parent leaves
						// m_fid blank, and any ID missing from the reply closes the screen.
						if(i==0) rd= m_men; else if(i==1) rd= m_fid; else rd=ff;
						idx=bht.java.base.data.FyMen.IndexOf(all,id);
						if(idx<0) {finish();return;}
						rd.Copy(all.get(idx));
					}
					m_tvMen.setText("成员："+m_men.GetString(bht.java.base.data.FyMen.NAME));
					// The grandfather's name and sex build field 21 of m_fid for SetFidName; m_old
					// is copied last so the loaded parent counts as already saved.
					m_fid.set(21,m_fid.ComplexName(ff.GetString(bht.java.base.data.FyMen.NAME),ff.GetLong(bht.java.base.data.FyMen.SEX)));
					SetFidName();
					m_old.Copy(m_fid);
				}
			};
		}else{
			finish();
		}
	}


	@Override
	public void onBackPressed() {
		// Leaving with an unsaved parent change asks first; otherwise back works as usual.
		if(m_bCanEdit && m_fid.GetLong(bht.java.base.data.FyMen.ID)!=m_old.GetLong(bht.java.base.data.FyMen.ID)){
			this.OnBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(m_bCanEdit) {
			// The drawable ID doubles as the menu item ID, which is what the listener matches on.
			int icon[] = {R.drawable.save};
			for (int i = 0; i < icon.length; i++) {
				MenuItem item = menu.add(0, icon[i], 0, "");
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
				item.setIcon(icon[i]);
				item.setOnMenuItemClickListener(listener);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}
	MenuItem.OnMenuItemClickListener listener=new MenuItem.OnMenuItemClickListener(){
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			if(item.getItemId()==R.drawable.save) OnSave();
			return false;
		}
	};

	private void OnSave(){
		if(!m_bCanEdit) return;
		AlertDialog.Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle("保存变更结果");
		dlg.setMessage("真的要保存当前变更结果吗？");
		dlg.setCancelable(false);
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				DoSave(false);
			}
		});
		dlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
		dlg.show();
	}
	/**
	 * Yes saves and then closes, No closes without saving, and Cancel only dismisses the dialog.
	 */
	private void OnBack(){
		AlertDialog.Builder dlg=new AlertDialog.Builder(this);
		dlg.setTitle("保存变更结果");
		dlg.setMessage("当前成员的父节点发生了变化，需要保存这一变化吗？");
		dlg.setCancelable(false);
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
		dlg.setNeutralButton("取消",null);
		dlg.show();
	}
	private void DoSave(final boolean bQuit){
		// Nothing is sent when the parent ID is unchanged.
		if(m_old.GetLong(bht.java.base.data.FyMen.ID)==m_fid.GetLong(bht.java.base.data.FyMen.ID)) return;

		// The new parent's ID goes into the member's FID before serialising, so the request
		// carries the moved member.
		m_men.set(bht.java.base.data.FyMen.FID,m_fid.GetLong(bht.java.base.data.FyMen.ID));
		JSONObject js=m_men.ToJson(null);
		final HttpHandler http=new HttpHandler("Men/ChangeFid",js.toString()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject ret = Bht.JsonObj(((String) msg.obj));
				// On a rejected reply nothing changes and the screen stays open, even when
				// quitting was asked for.
				if (!ABht.JsonRet(ChangeFidActivity.this,ret)) return;
				Saved(bQuit);
			}
		};
	}
	private void Saved(final boolean bQuit){
		// Updating m_old first stops onBackPressed from asking again; the caller gets the member
		// ID under this class's ID.
		m_old.Copy(m_fid);
		Bundle bundle=new Bundle();
		bundle.putLong("ID",this.m_men.GetLong(bht.java.base.data.FyMen.ID));
		SmActivity.ReturnData(this, bundle, m_nClassID);
		if(bQuit) finish();
	}
}
