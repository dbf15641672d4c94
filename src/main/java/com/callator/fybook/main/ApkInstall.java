/*
 * Downloads an app package through an HttpHandler and writes the reply into the app's external
 * "apk" folder. It then opens the system installer on that file through a FileProvider content
 * Uri. A missing, empty or unwritable reply shows a message instead.
 */
package com.callator.fybook.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import androidx.core.content.FileProvider;

import bht.java.base.common.Bht;

import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;

import java.io.File;

/**
 * Downloads a version of the app (SysVar.GetApkName) from the server into the app's "apk" folder
 * and hands it to the system's installer.
 */
public class ApkInstall {
    private final Activity m_activity;

    public ApkInstall(Activity activity) {
        m_activity = activity;
    }

    public void Install(long ver) {
        final File f = new File(m_activity.getExternalFilesDir("apk"), SysVar.GetApkName(ver));
        new HttpHandler(SysVar.GetApkName(ver), new byte[0]) {
            @Override
            public void handleMessage(Message msg) {
                byte[] bf = (byte[]) msg.obj;
                // Nothing is installed unless the bytes arrived and were written to the file,
                // because the installer reads the file itself.
                if (bf == null || bf.length <= 0 || !Bht.WriteFile(f.getPath(), bf)) {
                    ABht.Msg(m_activity, "下载新版本失败");
                    return;
                }
                Uri uri = FileProvider.getUriForFile(m_activity, "com.callator.fybook.fileprovider", f);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // The read grant lets the installer open the content Uri. The authority above must
                // match the app's declared provider.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
                m_activity.startActivity(intent);
            }
        };
    }
}
