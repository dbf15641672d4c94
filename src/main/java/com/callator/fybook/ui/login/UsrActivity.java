/*
 * Base screen for user sign-in and sign-up forms, whose result goes back under RegisteActivity's
 * or LoginActivity's class ID. It binds the user, name, password, SMS-code and re-entry boxes,
 * sends each button to an overridable hook, and edits the user record m_usr. OnSend asks the
 * server to text a code and keeps the phone and code, which CheckCode later compares with what was
 * typed. ChechField copies the inputs into m_usr and validates them. When the book screen returns,
 * onActivityResult parses its records and passes them back to the caller together with m_usr, then
 * closes.
 */
package com.callator.fybook.ui.login;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.SmCode;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.DeviceIdUtil;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.FyBook.FyBookActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UsrActivity extends SmActivity {
	protected EditText m_edUsr;
	protected EditText m_edName=null;
	/**
	 * Slot 0 holds the password box and slot 1 the SMS-code box; a layout may lack either, so each
	 * is null-checked before its length is set.
	 */
	protected EditText[] m_edPswd = new EditText[2];
	protected EditText m_edRePswd=null;

	/**
	 * Code and phone from the last OnSend; both are cleared when the server rejects that request,
	 * so CheckCode then reports that no code was sent.
	 */
	protected String m_sCode="";
	protected String m_sPhone="";
	protected Usr m_usr=new Usr();

	/**
	 * Must run after the layout is set, because it looks views up; only the user box is assumed
	 * present, the others are capped only when found. The password and SMS boxes are both limited
	 * to 6 characters, while the re-entry box uses the password field's size.
	 */
	protected void InitCtrl(){
		m_edUsr=(EditText)findViewById(R.id.login_usr);
		m_edName=(EditText)findViewById(R.id.login_name);
		m_edPswd[0]=(EditText)findViewById(R.id.login_pswd);
		m_edPswd[1]=(EditText)findViewById(R.id.login_msg);
		m_edRePswd=(EditText)findViewById(R.id.login_re_pswd);

		ABht.SetEditMaxLength(m_edUsr,m_usr.flds()[Usr.USR].m_nSize);
		if(m_edName!=null)ABht.SetEditMaxLength(m_edName,m_usr.flds()[Usr.NAME].m_nSize);
		for(int i=0;i<m_edPswd.length;i++){
			if(m_edPswd[i]!=null)ABht.SetEditMaxLength(m_edPswd[i],6);
		}
		if(m_edRePswd!=null)ABht.SetEditMaxLength(m_edRePswd,m_usr.flds()[Usr.PSWD].m_nSize);
	}

	protected void RegistrClickListener(){
		final Button button=findViewById(R.id.login_send);
		// Sixty-second cooldown for the send button: each tick disables it and shows the whole
		// seconds left, e.g. 45300 ms left shows 45, and finishing re-enables it with a retry
		// label.
		final CountDownTimer timer=new CountDownTimer(60*1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				button.setEnabled(false);
				button.setText(String.format("已发送(%d)", millisUntilFinished/1000));
			}

			@Override
			public void onFinish() {
				button.setEnabled(true);
				button.setText("重新获取");
			}
		};

		Button bt;
		int []btids={R.id.login_bt_pswd,R.id.login_bt_msg, R.id.login_send, R.id.login_login, R.id.login_rigste,
				R.id.login_update, R.id.login_delete};
		// Button IDs missing from the current layout are skipped, so one list serves every
		// subclass layout.
		for(int btid:btids){
			bt=(Button) findViewById(btid);
			if(bt==null)continue;
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
						case R.id.login_bt_msg:
						case R.id.login_bt_pswd:
							OnChangePswdMode(v);
							break;
						case R.id.login_send:
							// The cooldown starts only when a phone is typed, matching OnSend,
							// which returns early on an empty box.
							if(m_edUsr.length()>0) timer.start();
							OnSend();
							break;
						case R.id.login_login:
							OnLogin();
							break;
						case R.id.login_rigste:
							OnRegiste();
							break;
						case R.id.login_update:
							OnUpdate();
							break;
						case R.id.login_delete:
							OnDelete();
							break;
					}
				}
			});
		}
	}

	/**
	 * Empty hooks called by the click handler; a subclass overrides the ones its layout has
	 * buttons for.
	 */
	protected void OnChangePswdMode(View v){}
	protected void OnLogin(){}
	protected void OnRegiste(){}
	protected void OnUpdate(){}
	protected void OnDelete(){}

	/**
	 * Only the positive button goes on to DoDelete; the negative one does nothing, and the dialog
	 * can't be dismissed any other way.
	 */
	protected void Delete() {
		new AlertDialog.Builder(this).setTitle("注销用户")
			.setMessage("真的要注销当前用户吗？")
			.setCancelable(false)
			.setPositiveButton("注销", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) {
					DoDelete();
				}})
			.setNegativeButton("不", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int i) { }})
			.show();
	}
	/**
	 * A null JSON from ToJson stops before any request; once the reply is accepted, the global
	 * SysVar user is reset and the screen closes.
	 */
	protected void DoDelete() {
		JSONObject js=m_usr.ToJson(null);
		if(js==null) return;
		new HttpHandler("Login/Delete",js.toString()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject ret = Bht.JsonObj(((String) msg.obj));
				if (!ABht.JsonRet(UsrActivity.this,ret)) return;
				SysVar.m_usr.InitData();
				finish();
			}
		};
	}
	protected void OnSend() {
		m_sPhone=String.valueOf(m_edUsr.getText());
		if(m_sPhone.isEmpty())return;
		// The code is made here and sent along with the phone, so CheckCode can verify the typed
		// code locally.
		m_sCode=Bht.MsgCode(-1);

		JSONObject js=new JSONObject();
		try{
			js.put("Phone",m_sPhone);
			js.put("Code",m_sCode);
		}catch (JSONException err){
			return;
		}
		new HttpHandler("Login/Msg", js.toString()) {
			@Override
			public void handleMessage(Message msg) {
				JSONObject ret = Bht.JsonObj(((String) msg.obj));
				if (!ABht.JsonRet(UsrActivity.this,ret)) {
					m_sPhone="";
					m_sCode="";
				}
			}
		};
	}
	/**
	 * Checks run in order: no stored code, then a changed phone, then a wrong code; e.g. if the
	 * number is edited after sending, the second check fails even when the typed code matches.
	 */
	public boolean CheckCode(){
		String str=String.valueOf(m_edUsr.getText());
		String sCode=String.valueOf(m_edPswd[1].getText());
		if(m_sCode.isEmpty()){
			ABht.Msg(this,"还没有发送手机短信验证码");
			return false;
		}
		if(m_sPhone.compareTo(str)!=0){
			ABht.Msg(this,"手机号码变了，请重新发送手机短信验证码");
			return false;
		}

		if(m_sCode.compareTo(sCode)!=0) {
			ABht.Msg(this,"录入的手机验证码不正确");
			m_edPswd[1].requestFocusFromTouch();
			return false;
		}
		return true;
	}

	/**
	 * Fills m_usr from the inputs, with the device ID as SID, and stops at the first empty field
	 * or at a password whose length isn't PSWD_LEN, focusing that box. Only after the re-entry
	 * matches is the password replaced by its encrypted form, so from then on m_usr holds the
	 * encrypted value.
	 */
	protected boolean ChechField() {
		String str;
		m_usr.set(Usr.SID, DeviceIdUtil.getDeviceId(this));
		String sRePswd=String.valueOf(m_edRePswd.getText());
		// Keys are field indexes of m_usr, each paired with the box that supplies it; the same
		// index gives the field's display name for messages.
		Map<Integer,EditText> mp=new HashMap<Integer,EditText>();
		mp.put(0,m_edUsr);mp.put(2,m_edName);mp.put(3,m_edPswd[0]);
		for(Integer i:mp.keySet()){
			m_usr.set(i,String.valueOf(mp.get(i).getText()));
			str="";
			if(m_usr.GetString(i).isEmpty()){
				str=String.format("“%s”不能为空",m_usr.flds()[i.shortValue()].m_sCName);
			}else if(i==Usr.PSWD && m_usr.GetString(i).length()!=Usr.PSWD_LEN){
				str=String.format("“%s”应该是%d位数字",m_usr.flds()[i.shortValue()].m_sCName,Usr.PSWD_LEN);
			}
			if(!str.isEmpty()){
				ABht.Msg(this,str);
				mp.get(i).requestFocusFromTouch();
				return false;
			}
		}
		if(sRePswd.compareTo(m_usr.GetString(Usr.PSWD))!=0){
			ABht.Msg(this,"两次录入的密码不一致");
			m_edRePswd.requestFocusFromTouch();
			return false;
		}

		m_usr.set(Usr.PSWD, SmCode.Encrypt(m_usr.GetString(Usr.PSWD)));
		return true;
	}

	/**
	 * The user goes to the book screen as JSON under "Usr", with the book activity's class ID as
	 * request code so onActivityResult can recognise the reply.
	 */
	public static void OpenBooks(Object master,Usr usr){
		final Bundle bundle=new Bundle();
		bundle.putString("Usr",usr.ToJson(null).toString());
		SmActivity.RunPage(master, FyBookActivity.class,bundle,FyBookActivity.m_nClassID);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The screen closes after the book screen returns even when nothing usable came back, in
		// which case ReturnData sends nothing.
		if(requestCode==FyBookActivity.m_nClassID) {
			final Smrds []ard=ReceiveFromFyBook(data);
			ReturnData(ard);
			finish();
		}
	}
	/**
	 * Returns null when the intent, extras or "Ret" key is missing, when Ret is zero or less, or
	 * when any record fails to parse; otherwise a book record and an Enpower record, each read
	 * from the JSON stored under its own table name.
	 */
	public static Smrds[] ReceiveFromFyBook(Intent data){
		if(data==null) return null;
		Bundle bundle=data.getExtras();
		if(bundle==null) return null;
		if(!bundle.containsKey("Ret")) return null;
		int nRet=bundle.getInt("Ret");
		if(nRet<=0) return null;

		Smrds []ard={new AFyBook(),new Enpower()};
		for(Smrds rd:ard){
			String sjs=bundle.getString(rd.GetTab(0));
			JSONObject js= Bht.JsonObj(sjs);
			if(!rd.FromJson(js)) return null;
		}
		return ard;
	}

	/**
	 * Packs Ret=1, m_usr and every received record, each keyed by its table name, and reports them
	 * under the class ID of whichever subclass this is.
	 */
	protected void ReturnData(Smrds []ard){
		if(ard==null) return;
		final Bundle bundle=new Bundle();
		bundle.putInt("Ret",1);
		bundle.putString(m_usr.GetTab(0),m_usr.ToJson(null).toString());
		for(Smrds rd:ard)
			bundle.putString(rd.GetTab(0),rd.ToJson(null).toString());
		SmActivity.ReturnData(this,bundle,this instanceof RegisteActivity ?RegisteActivity.m_nClassID:LoginActivity.m_nClassID);
	}

}
