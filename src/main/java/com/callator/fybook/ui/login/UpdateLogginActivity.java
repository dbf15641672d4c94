/*
 * Lets the signed-in user edit their name and password, and delete their account. m_usr is a
 * working object loaded from SysVar.m_usr. The global user is overwritten only after
 * "Login/Update" succeeds, and this result is then reported back under m_nClassID. The password is
 * kept encrypted in the user object: it is decrypted for display and encrypted again at the end of
 * ChechField.
 */
package com.callator.fybook.ui.login;

import android.os.Bundle;
import android.os.Message;
import android.widget.EditText;

import bht.java.base.common.Bht;
import bht.java.base.common.SmCode;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.DeviceIdUtil;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UpdateLogginActivity extends UsrActivity {
    public static final int m_nClassID = 104;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_loggin);
        InitCtrl();
        RegistrClickListener();
        // Runs after InitCtrl, so the edit fields exist before they are filled from the loaded
        // user.
        m_usr.Copy(SysVar.m_usr);
        setTitle("当前用户");
        ABht.SetText(m_edUsr,m_usr.GetString(Usr.USR));
        ABht.SetText(m_edName,m_usr.GetString(Usr.NAME));
        String pswd = SmCode.Decrypt(m_usr.GetString(Usr.PSWD));
        ABht.SetText(m_edPswd[0],pswd);
        // Both boxes get the same plain password, so an unchanged form passes the match check in
        // ChechField.
        ABht.SetText(m_edRePswd,pswd);
        m_edUsr.setEnabled(false);
    }

    @Override
    protected boolean ChechField(){
        m_usr.set(Usr.SID, DeviceIdUtil.getDeviceId(this));
        String sRePswd =String.valueOf(m_edRePswd.getText());
        // Each key is used as a Usr field index for set, GetString and flds(), so it must match
        // the field that its EditText edits.
        Map<Integer,EditText> mp = new HashMap<Integer,EditText>();
        mp.put(0,m_edUsr);
        mp.put(2,m_edName);
        mp.put(3,m_edPswd[0]);

        // Copies fields into m_usr one at a time and stops at the first invalid one. For example,
        // an empty name shows its "不能为空" message, focuses that box and returns false, leaving
        // later keys uncopied.
        for(Integer i:mp.keySet()){
            m_usr.set(i, String.valueOf(mp.get(i).getText()) );
            String msg;
            if( m_usr.GetString( i ).isEmpty() ){
                msg = String.format("“%s”不能为空", m_usr.flds()[ i ].m_sCName );
            }else{
                if(i == Usr.PSWD && m_usr.GetString( i ).length() != Usr.PSWD_LEN){
                    msg = String.format("“%s”应该是%d位数字", m_usr.flds()[ i ].m_sCName, Usr.PSWD_LEN );
                } else
                    continue;
            }
            ABht.Msg(this,msg);
            mp.get(i).requestFocusFromTouch();
            return false;
        }

        // Compares plain text, so it must stay before the encryption below.
        if( sRePswd.compareTo( m_usr.GetString(Usr.PSWD))!= 0 ){
            ABht.Msg(this,"两次录入的密码不一致");
            m_edRePswd.requestFocusFromTouch();
            return false;
        }
        // Encrypting in place makes m_usr hold the same form as SysVar.m_usr, which lets IsEqual
        // compare them.
        m_usr.set(Usr.PSWD,SmCode.Encrypt(m_usr.GetString(Usr.PSWD)));

        return true;

    }

    @Override
    protected void OnUpdate(){
        // Reloading discards values left by an earlier failed attempt and fills fields not on
        // screen.
        m_usr.Copy(SysVar.m_usr);
        if(! ChechField()){
            return;
        }
        // When nothing changed, the screen closes with no request and no ReturnData.
        if(m_usr.IsEqual(SysVar.m_usr)) {
            this.finish();
            return;
        }
        JSONObject js = m_usr.ToJson(null);
        if(js == null)
            return;
        new HttpHandler("Login/Update", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jsRet = Bht.JsonObj((String)msg.obj);
                if( ABht.JsonRet(UpdateLogginActivity.this,jsRet) == false)
                    return;

                SysVar.m_usr.Copy(m_usr);
                // Reports back with an empty Bundle under m_nClassID, which is 104.
                SmActivity.ReturnData(UpdateLogginActivity.this, new Bundle(),m_nClassID);
                UpdateLogginActivity.this.finish();
            }
        };

    }

    @Override
    protected void OnDelete(){
        // Loads the current user first, so the inherited Delete works on that user's data.
        m_usr.Copy(SysVar.m_usr);
        Delete();
    }
}
