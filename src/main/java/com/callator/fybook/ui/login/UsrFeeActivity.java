/*
 * Fee page. LoadPage copies the global user and shows the fee note, the yearly fee and the next
 * due date. OnPay runs the billing call on a worker thread and passes its map to a main-thread
 * handler. On a paid status, SaveFee sends the moved date to the server; once the server accepts
 * it, SaveFee updates the global user, saves it, sets the page result and reloads.
 */
package com.callator.fybook.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.PayResult;
import com.callator.fybook.main.SysVar;

import java.text.SimpleDateFormat;
import java.util.Map;

import billing.PayService;

import org.json.JSONObject;

/**
 * Membership fee: shows the user's fee note, the yearly fee and the date that a payment would
 * reach. A paid answer of the billing service moves the user's fee date there (Login/Update) and
 * returns data, so the settings reload.
 */
public class UsrFeeActivity extends SmActivity {
    /**
     * Result code passed to ReturnData, so the page that opened this one recognises its result by
     * 105 rather than by RESULT_OK.
     */
    public static final int m_nClassID = 105;
    protected Usr m_usr = new Usr();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usr_fee);
        setTitle("会员管理");
        findViewById(R.id.usrfee_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnPay();
            }
        });
        LoadPage();
    }

    @Override
    public void LoadPage() {
        // Works on a copy, so SysVar.m_usr changes only after the server accepts the update.
        m_usr.Copy(SysVar.m_usr);
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        ((TextView) findViewById(R.id.usrfee_note)).setText(m_usr.FeeNote());
        ((TextView) findViewById(R.id.usrfee_fee)).setText(String.format("年费：%.2f元", m_usr.GetUsrFee()));
        ((TextView) findViewById(R.id.usrfee_next)).setText("交费后到期日：" + fmt.format(m_usr.GetUsrNextT()));
    }

    private void OnPay() {
        final String sOrder = String.format("Usr=%s&Fee=%.2f", m_usr.GetString(Usr.USR), m_usr.GetUsrFee());
        final Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                // Only the status "9000" counts as paid. Any other status, including the empty one
                // that a null map gives, shows the memo.
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) SaveFee();
                else ABht.Msg(UsrFeeActivity.this, "没有交费：" + payResult.getMemo());
            }
        };
        // Pay runs off the main thread; its map reaches handleMessage on the main looper, where
        // the page may be touched.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.obj = new PayService().Pay(sOrder);
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void SaveFee() {
        m_usr.set(Usr.LASTT, m_usr.GetUsrNextT());
        new HttpHandler("Login/Update", m_usr.ToJson(null).toString()) {
            @Override
            public void handleMessage(Message msg) {
                // JsonRet decides whether the reply is a success. On failure the handler returns,
                // and the global user, the saved vars and the page result stay as they were.
                if (!ABht.JsonRet(UsrFeeActivity.this, Bht.JsonObj((String) msg.obj))) return;
                SysVar.m_usr.Copy(m_usr);
                SysVar.SaveVars();
                SmActivity.ReturnData(UsrFeeActivity.this, new Bundle(), m_nClassID);
                LoadPage();
            }
        };
    }
}
