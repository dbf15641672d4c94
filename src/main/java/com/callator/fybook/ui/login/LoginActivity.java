/*
 * Login screen that first shows a one-time service agreement and privacy policy, then signs the
 * user in by phone number with either a password or a message code. Both login and deletion go
 * through DoLogin, which posts the user record to the server, reloads m_usr from the reply and
 * checks the chosen credential before opening the books or deleting. The two checkboxes keep
 * exactly one credential mode active, and RefreshCtrl enables the matching input. Registration
 * runs as a child activity whose returned extras are passed on before this screen closes. Payment
 * helpers build order numbers, fetch an order string and dispatch payment messages.
 */
package com.callator.fybook.ui.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.SmCode;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.PayResult;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends UsrActivity  {
    /**
     * Used both as this screen's identifier when forwarding registration results and by callers
     * that start it for a result.
     */
    public static  final  int m_nClassID=101;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private final CheckBox[] m_chkPswd = new CheckBox[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // The private "phone" preferences file holds the "firststart" flag, so the agreement
        // appears only until the user accepts it once.
        preferences = getSharedPreferences("phone", Context.MODE_PRIVATE);
        //取得相应的值，如果没有该值，说明还未写入，用true作为默认值
        boolean isFirst = preferences.getBoolean("firststart", true);
        if (isFirst) {
            //只有第一次启动才需要提示用户协议
            String sProtocol="服务协议和隐私政策\n" +
                    "一、服务协议\n" +
                    "1、本软件提供家谱编修、阅读，生成纸质家谱电子文档功能。\n" +
                    "2、使用本软件的人需要以真实身份注册成为本软件的用户。\n" +
                    "3、本软件用户需要按年度交纳会费。\n" +
                    "4、用户在使用本软件的某些特殊功能时，可能需要另行付费。\n" +
                    "5、用户可以创建和编修自己的家谱，并且邀请和管理家谱的编者和读者。\n" +
                    "6、家谱的版权属于家谱主编，家谱的编者和读者必须自觉服从主编的管理。\n" +
                    "7、家谱内容（含成员个信息）的合法性由主编负完全责任。\n" +
                    "8、本软件平台保证用户家谱数据的物理安全性。\n" +
                    "二、隐私政策\n" +
                    "示例科技集团（以下简称“我们”）非常重视用户的隐私和个人信息保护。您在使用我们的产品与/或服务时，我们可能会收集和使用您的相关信息。我们希望通过隐私政策向您说明我们在您使用我们的产品与/或服务时如何收集、使用这些信息。\n" +
                    "1、当您注册时，您需要至少向我们提供您准备使用的我们账户名、密码、您本人的手机号码，我们将通过发送短信验证码来验证您的身份是否有效。您的用户名称默认为空，当您首次注册设置后即不可修改，这些信息均属于您的账户信息。\n" +
                    "2、为了让您快速地找到您所需要的服务，我们可能会收集您使用我们服务的设备信息（包括设备名称、设备型号、设备识别码、操作系统和应用程序版本、语言设置、分辨率、服务提供商网络ID（PLMN））、浏览器类型来为您提供商品或服务信息展示的最优方式。\n" +
                    "3、您可以选择我们关联方或与我们合作的第三方支付机构所提供的支付服务。支付功能本身并不收集您的个人信息，但我们需要将您的我们订单号与交易金额信息与这些支付机构共享以实现其确认您的支付指令并完成支付。“关联方”指一方现在或将来控制、受控制或与其处于共同控制下的任何公司、机构以及上述公司或机构的法定代表人。\n" +
                    "4、基于摄像头（相机）的附加功能：您可以使用这个附加功能完成视频拍摄、拍照、扫码等功能。\n" +
                    "5、基于图片上传的附加功能：您可以在我们上传您的照片来实现拍照购物功能和晒单及评价功能。\n" +
                    "6、您充分知晓，以下情形中，我们搜集、使用个人信息无需征得您的授权同意：\n" +
                    "（1）与国家安全、国防安全有关的；\n" +
                    "（2）与公共安全、公共卫生、重大公共利益有关的；\n" +
                    "（3）与犯罪侦查、起诉、审判和判决执行等有关的；\n" +
                    "（4）出于维护个人信息主体或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n" +
                    "（5）所收集的个人信息是个人信息主体自行向社会公众公开的；\n" +
                    "（6）从合法公开披露的信息中收集的您的个人信息的，如合法的新闻报道、政府信息公开等渠道；\n" +
                    "（7）根据您的要求签订合同所必需的；\n" +
                    "（8）用于维护所提供的产品与/或服务的安全稳定运行所必需的，例如发现、处置产品与/或服务的故障；\n" +
                    "（9）为合法的新闻报道所必需的；\n" +
                    "（10）学术研究机构基于公共利益开展统计或学术研究所必要，且对外提供学术研究或描述的结果时，对结果中所包含的个人信息进行去标识化处理的；";
            // The dialog does not block, so the listeners and controls below are set up whether or
            // not the user has answered yet.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("用户协议及隐私政策")
                    .setMessage(sProtocol)
                    .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            editor = preferences.edit();
                            //用户同意后将首次启动标志位设置为false，下次启动时不再显示协议
                            editor.putBoolean("firststart", false);
                            // commit writes synchronously, so the flag is saved before the dialog
                            // closes.
                            editor.commit();
                        }
                    })
                    .setNegativeButton("不同意", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Refusing the agreement closes the screen; the flag stays true and
                            // the dialog returns on the next start.
                            finish();
                        }
                    }).show();
        }
        RegistrClickListener();
        InitCtrl();
    }

    @Override
    protected void InitCtrl() {
        super.InitCtrl();
        setTitle("登录");
        m_chkPswd[0]=(CheckBox)findViewById(R.id.login_bt_pswd);
        m_chkPswd[1]=(CheckBox)findViewById(R.id.login_bt_msg);
        // Only the first box starts checked, so password mode is the default.
        for (int i = 0; i< m_edPswd.length; i++) m_chkPswd[i].setChecked(i==0);
        RefreshCtrl();
    }
    private int GetPswdMode(){
        // Mode 0 is password, mode 1 is message code; whenever the first box is unchecked, mode 1
        // is assumed.
        return m_chkPswd[0].isChecked() ? 0 : 1;
    }
    private void RefreshCtrl(){
        int mode=GetPswdMode();
        m_edPswd[0].setEnabled(mode==0);
        m_edPswd[1].setEnabled(mode==1);
        // The send button only makes sense in code mode, so it follows the same flag as the code
        // field.
        findViewById(R.id.login_send).setEnabled(mode==1);
    }
    @Override
    protected void OnChangePswdMode(View v){
        // Clicking one box sets the other to the opposite state, so the pair acts like radio
        // buttons. For example, ticking login_bt_msg unchecks login_bt_pswd, GetPswdMode returns
        // 1, and the code field and send button become enabled.
        int Arcid=v.getId()==R.id.login_bt_pswd ? R.id.login_bt_msg : R.id.login_bt_pswd;
        CheckBox ch=(CheckBox)findViewById(Arcid);
        ch.setChecked(!((CheckBox)v).isChecked());
        RefreshCtrl();
    }
    @Override
    protected void OnLogin(){
        DoLogin(0);
    }
    /**
     * nCase 0 opens the books after a successful check; any other value deletes instead, so
     * deletion needs the same credential as login.
     */
    protected void DoLogin(final int nCase){
        m_usr.set(Usr.USR,String.valueOf(m_edUsr.getText()));
        // An empty phone number stops here, before any request is sent.
        if(m_usr.GetString(Usr.USR).isEmpty()){
            ABht.Msg(this, "没有录入手机号码");
            m_edUsr.requestFocusFromTouch();
            return;
        }
        JSONObject js=m_usr.ToJson(null);
        if(js==null)return;

        // The request runs asynchronously; all checks continue in handleMessage once the server
        // replies.
        new HttpHandler("Login/Read", js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                String s = (String) msg.obj;
                JSONObject js = Bht.JsonObj(s);
                if(!ABht.JsonRet(LoginActivity.this,js))return;
                try {
                    js=js.getJSONObject("Usr");
                }catch (JSONException e){
                    return;
                }
                if(js==null)return;
                // m_usr is overwritten with the server's record here, so the password comparison
                // below uses the stored value rather than the typed user data.
                if(!m_usr.FromJson(js))return;
                int nMode=GetPswdMode();
                if(nMode==0) {
                    String sPswd = String.valueOf(m_edPswd[0].getText());
                    // The typed password is encrypted the same way as the stored one and compared
                    // as strings; no plain password is compared.
                    sPswd = SmCode.Encrypt(sPswd);
                    if (sPswd.compareTo(m_usr.GetString(Usr.PSWD)) != 0) {
                        ABht.Msg(LoginActivity.this, "录入的密码不正确");
                        m_edPswd[0].requestFocusFromTouch();
                        return;
                    }
                }else {
                    // In code mode CheckCode decides success, and on failure the method ends
                    // without opening or deleting.
                    if(!CheckCode())return;
                }
                //所有检查完毕，顺利进入
                if(nCase==0)OpenBooks(LoginActivity.this, m_usr);
                else Delete();
            }
        };
    }

    @Override
    protected void OnRegiste() {
        final Intent myIntent = new Intent(this, RegisteActivity.class);
        // The request code is RegisteActivity's own ID, which onActivityResult uses to recognise
        // the reply.
        startActivityForResult(myIntent, RegisteActivity.m_nClassID);
    }

    private OutputStream os;
    //接收支付相关的消息
    private Handler mHandler = new Handler() {
        @Override
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            // Messages are told apart by what: SDK_PAY_FLAG carries a Map of payment results and
            // ORDER_INFO_FLAG an order-info object.
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    @SuppressWarnings("unchecked")
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                    }
                    break;
                }
                case ORDER_INFO_FLAG: { //ORDER_INFO_FLAG：获得订单号
                    String info = msg.obj.toString();//获取到的orderinfo
                    break;
                }
                default:
                    break;
            }
        }

    };

    /**
     * Builds a 15-character order number from a date stamp plus a random integer. For example, 5
     * March 14:07:09 gives "0305140709"; with nextInt 123456789 the key becomes
     * "0305140709123456789", cut to "030514070912345".
     */
    private static String getOutTradeNo() {
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);
        Random r = new Random();
        key = key + r.nextInt();
        key = key.substring(0, 15);
        return key;
    }
    private static final int SDK_PAY_FLAG = 1;
    private static final int SDK_AUTH_FLAG = 2;
    private static final int ORDER_INFO_FLAG = 3;
    /**
     * Sends an empty POST and returns the body on HTTP 200; any other status or an exception
     * returns the empty string, so callers must treat "" as failure.
     */
    public static String getOrderString(String urlPath) {
        String orderString = "";
        try {
            URL uri = new URL(urlPath);
            HttpURLConnection con = (HttpURLConnection) uri.openConnection();// 读取网络上的数据
            con.setRequestMethod("POST");
            // Both timeouts are 5 seconds, so an unresponsive server gives up quickly and the call
            // returns "".
            con.setReadTimeout(5000);
            con.setConnectTimeout(5000);
            con.connect();
            if (con.getResponseCode() == 200) {
                orderString = IOUtils.toString(con.getInputStream(), "UTF-8");
                Log.i("", "网络请求成功");
            } else {
                Log.v("tag", "网络请求失败");
            }
        } catch(Exception e1) {
            e1.printStackTrace();
        }
        return orderString;
    }
    @Override
    protected void OnDelete() {
        DoLogin(1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==RegisteActivity.m_nClassID){
            if(data==null)return;   // the registration was left: the login stays
            // The extras from registration are forwarded under this screen's ID, and the screen
            // then closes, so the caller receives the registered user without logging in again.
            SmActivity.ReturnData(this, data.getExtras(), m_nClassID);
            finish();
        }
    }
}
