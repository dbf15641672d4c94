package com.callator.fybook.ui.men;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import bht.java.base.common.Bht;

import java.io.File;
import java.io.InputStream;

/**
 * The file behind a picked Uri: a file Uri's own path, the media store's path of a content Uri,
 * or else a copy of its content in the app's cache. null when none can be had.
 */
public class FileUtil {
    public static String getFilePathByUri(Context context, Uri uri) {
        if (uri == null) return null;
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) return uri.getPath();
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        try (Cursor cur = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cur != null && cur.moveToFirst()) {
                String sPath = cur.getString(0);
                if (!Bht.IsEmpty(sPath) && new File(sPath).exists()) return sPath;
            }
        } catch (Exception e) {
        }
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) return null;
            File f = new File(context.getCacheDir(), "pick_" + Bht.FileName(uri.getPath()));
            if (!Bht.WriteFile(f.getPath(), Bht.InputStreamToBytes(in))) return null;
            return f.getPath();
        } catch (Exception e) {
            return null;
        }
    }
}
