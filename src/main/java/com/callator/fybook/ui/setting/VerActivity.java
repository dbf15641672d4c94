/*
 * Shows an about screen with the app label plus a suffix, the version name and a long service
 * agreement and privacy text, and reacts to taps on its entries. onClick routes by view id: the
 * download entry calls DownloadApk, the link entry opens its text in a browser, and the author,
 * company and phone entries open the dialer. DownloadApk asks the server for its latest APK
 * version number. Its overridden handleMessage installs that version through ApkInstall only when
 * it is newer than the local one.
 */
package com.callator.fybook.ui.setting;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bht.java.base.common.Bht;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.ApkInstall;

import org.json.JSONException;
import org.json.JSONObject;

public class VerActivity extends SmActivity {
    public final static int m_nClassID = 41;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ver);
        setTitle("软件及版本");

        String strName = "";
        PackageInfo packageInfo = null;
        // The label lookup is wrapped so that any failure leaves strName empty, and the view then
        // shows only the suffix.
        try {
            PackageManager manager = this.getPackageManager();
            packageInfo = manager.getPackageInfo(this.getPackageName(), 0);
            // labelRes is a resource id, so the label text is resolved through getResources rather
            // than read directly.
            int nRes = packageInfo.applicationInfo.labelRes;
            strName = getResources().getString(nRes);
        } catch (Throwable e) {
        }
        strName += "家谱软件";
        TextView textView = (TextView) findViewById(R.id.ver_appname);
        textView.setTextColor(0xff000000);
        textView.setText(strName);

        // The version name gets a suffix, so "1.2.3" is shown as "1.2.3版".
        strName = packageInfo.versionName + "版";
        textView = (TextView) findViewById(R.id.ver_vername);
        textView.setTextColor(0xff0000ff);
        textView.setText(strName);

        textView = (TextView) findViewById(R.id.usr_ruler);
        // The leading full-width spaces indent the first paragraph, because the replace below only
        // adds indentation after each newline.
        strName = "　　服务协议和隐私政策\n一、服务协议\n1、本软件提供家谱编修、阅读，生成纸质家谱电子文档功能。\n2、使用本软件的人需要以真实身份注册成为本软件的用户。\n3、本软件用户需要按年度交纳会费。\n4、用户在使用本软件的某些特殊功能时，可能需要另行付费。\n5、用户可以创建和编修自己的家谱，并且邀请和管理家谱的编者和读者。\n6、家谱的版权属于家谱主编，家谱的编者和读者必须自觉服从主编的管理。\n7、家谱内容（含成员个信息）的合法性由主编负完全责任。\n8、本软件平台保证用户家谱数据的物理安全性。\n二、隐私政策\n示例科技集团（以下简称“我们”）非常重视用户的隐私和个人信息保护。您在使用我们的产品与/或服务时，我们可能会收集和使用您的相关信息。我们希望通过隐私政策向您说明我们在您使用我们的产品与/或服务时如何收集、使用这些信息。\n1、当您注册时，您需要至少向我们提供您准备使用的我们账户名、密码、您本人的手机号码，我们将通过发送短信验证码来验证您的身份是否有效。您的用户名称默认为空，当您首次注册设置后即不可修改，这些信息均属于您的账户信息。\n2、为了让您快速地找到您所需要的服务，我们可能会收集您使用我们服务的设备信息（包括设备名称、设备型号、设备识别码、操作系统和应用程序版本、语言设置、分辨率、服务提供商网络ID（PLMN））、浏览器类型来为您提供商品或服务信息展示的最优方式。\n3、您可以选择我们关联方或与我们合作的第三方支付机构所提供的支付服务。支付功能本身并不收集您的个人信息，但我们需要将您的我们订单号与交易金额信息与这些支付机构共享以实现其确认您的支付指令并完成支付。“关联方”指一方现在或将来控制、受控制或与其处于共同控制下的任何公司、机构以及上述公司或机构的法定代表人。\n4、基于摄像头（相机）的附加功能：您可以使用这个附加功能完成视频拍摄、拍照、扫码等功能。\n5、基于图片上传的附加功能：您可以在我们上传您的照片来实现拍照购物功能和晒单及评价功能。\n6、您充分知晓，以下情形中，我们搜集、使用个人信息无需征得您的授权同意：\n（1）与国家安全、国防安全有关的；\n（2）与公共安全、公共卫生、重大公共利益有关的；\n（3）与犯罪侦查、起诉、审判和判决执行等有关的；\n（4）出于维护个人信息主体或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n（5）所收集的个人信息是个人信息主体自行向社会公众公开的；\n（6）从合法公开披露的信息中收集的您的个人信息的，如合法的新闻报道、政府信息公开等渠道；\n（7）根据您的要求签订合同所必需的；\n（8）用于维护所提供的产品与/或服务的安全稳定运行所必需的，例如发现、处置产品与/或服务的故障；\n（9）为合法的新闻报道所必需的；\n（10）学术研究机构基于公共利益开展统计或学术研究所必要，且对外提供学术研究或描述的结果时，对结果中所包含的个人信息进行去标识化处理的；\n\n\n\n";
        // indent every paragraph with two full-width spaces
        strName = strName.replace("\n", "\n　　");
        textView.setText(strName);
    }
    public void onClick(View v) {
        // The tapped view's own text is the URL or phone number for the link and phone cases; a
        // view that is not a TextView leaves it empty.
        String strTel = "";
        if (v instanceof TextView)
            strTel = ((TextView)v).getText().toString();
        switch (v.getId()) {
        case R.id.ver_download:
            DownloadApk();
            break;
        case R.id.ver_http:
            // The link view's displayed text is parsed as-is, so the layout must hold a complete
            // URL there.
            Uri uriHttp = Uri.parse(strTel);
            Intent intentHttp = new Intent(Intent.ACTION_VIEW, uriHttp);
            startActivity(intentHttp);
            break;
        case R.id.ver_author:
        case R.id.ver_company:
        case R.id.ver_tel:
            // Author and company dial fixed numbers instead of their displayed text, while the
            // phone entry dials its shown text with spaces removed, so "010 1234" becomes
            // "tel:0101234".
            if (v.getId() == R.id.ver_author) {
                strTel = "13800000000";
            } else if (v.getId() == R.id.ver_company) {
                strTel = "01000000000";
            } else {
                strTel = strTel.replace(" ", "");
            }
            Uri uri = Uri.parse("tel:" + strTel);
            Intent in = new Intent(Intent.ACTION_DIAL, uri);
            // NEW_TASK starts the dialer in its own task, apart from this activity's stack.
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(in);
            break;
        }
    }

    private void DownloadApk() {
        // The server's reply to "Login/ApkVer" arrives in handleMessage as a JSON string in
        // msg.obj.
        new HttpHandler("Login/ApkVer", "") {
            public void handleMessage(android.os.Message msg) {
                JSONObject sumObj = Bht.JsonObj((String) msg.obj);
                if (!ABht.JsonRet(VerActivity.this, sumObj))
                    return;
                long ServerApkVer;
                try {
                    // A missing key, a non-numeric value or a negative version ends handling
                    // silently, with no message to the user.
                    if (!sumObj.has("ApkVer"))
                        return;
                    ServerApkVer = sumObj.getLong("ApkVer");
                } catch (JSONException e) {
                    return;
                }
                if (ServerApkVer < 0)
                    return;
                long ClientApkVer = ABht.GetApkVer();
                if (ClientApkVer < 0)
                    return;
                // Equal versions count as current, so client 12 against server 12 shows the
                // up-to-date message, while server 13 goes on to install.
                if (ClientApkVer >= ServerApkVer) {
                    ABht.Msg(VerActivity.this, "当前软件已经是最新版本了!");
                    return;
                }
                ApkInstall oApkInstall = new ApkInstall(VerActivity.this);
                // The installer receives the server's version number, not the client's.
                oApkInstall.Install(ServerApkVer);
            }
        };
    }
}
