/*
 * Static Android helpers for the app: finding the Application object by reflection, showing a
 * modal alert, walking and locking view trees, posting bytes over HTTP, reshaping and comparing
 * bitmaps, and sharing a file. The static m_sMsg field is the shared error channel. The HTTP
 * helpers here and the database code in Andrdbs write failure text into it instead of throwing.
 * Msg and JsonRet read it as fallback text when no explicit message is given, and Msg clears it
 * after use. A caller that wants the error from a failed call must show or copy it before another
 * failing call overwrites it.
 */
package com.callator.fybook.common_android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import bht.java.base.common.Bht;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class ABht{
    /**
     * Last error text left by a failing helper; empty means nothing is pending. It is static, so
     * HttpHandler's worker threads and UI code all write to the same field.
     */
    public static String m_sMsg = "";

    /**
     * Reflectively asks ActivityThread for the current Application. If that throws or returns
     * null, it falls back to AppGlobals.getInitialApplication. It returns null only when that
     * second lookup throws.
     */
    public static Application App()
    {
        Application app;
        try {
            app = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
            if(app!=null) return app;
        } catch (Exception e) {
        }
        try {
            app = (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            return null;
        }
        return app;
    }

    /**
     * Shows a non-cancelable alert with one button. The text falls back first to the pending
     * m_sMsg and then to a fixed default failure text, and m_sMsg is cleared so the same error is
     * not shown twice. When bFinish is set and the context is an Activity, pressing the button
     * finishes that Activity. Any other context just dismisses the dialog.
     */
    public static void Msg(final Context context, String sMsg, final boolean bFinish)
    {
        if(context==null) return;
        if(Bht.IsEmpty(sMsg)) sMsg = m_sMsg;
        if(Bht.IsEmpty(sMsg)) sMsg = "操作失败";
        m_sMsg = "";
        new AlertDialog.Builder(context).setTitle("提示").setMessage(sMsg).setCancelable(false).setPositiveButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (bFinish && context instanceof Activity) ((Activity) context).finish();
            }
        }).show();
    }

    public static void Msg(Context context, String sMsg)
    {
        Msg(context,sMsg,false);
    }

    /**
     * With no message given, this shows the pending m_sMsg, or the default text when nothing is
     * pending.
     */
    public static void Msg(Context context,boolean bFinish)
    {
        Msg(context,null,bFinish);
    }
    public static void Msg(Context context)
    {
        Msg(context,false);
    }

    //递归获取所有子控件
    public static ArrayList<View> GetAllChildren(View v) {
        // Depth-first pre-order: each child is added before its own descendants. For a layout
        // holding A (with child A1) and B, the list is A, A1, B. The root itself is never
        // included, and a view that is not a ViewGroup gives an empty list.
        ArrayList<View> all=new ArrayList<>();
        if(v instanceof ViewGroup){
            ViewGroup vp=(ViewGroup) v;
            for(int i=0;i<vp.getChildCount();i++){
                View ctrl=vp.getChildAt(i);
                all.add(ctrl);
                all.addAll(GetAllChildren(ctrl));
            }
        }
        return all;
    }

    /**
     * Editable mode only strips EditText backgrounds. Read-only mode also locks every EditText and
     * disables every CheckBox and RadioButton. Passing true does not re-enable anything an earlier
     * false call locked.
     */
    public static void SetEditableForAllChildren(View viewRoot,boolean bCanEdit) {
        ArrayList<View> ctrls=GetAllChildren(viewRoot);
        for(View ctrl:ctrls){
            if(ctrl instanceof EditText) {
                ctrl.setBackground(null); //去掉背景
                // Inside this check !bCanEdit is true, so on this branch the field is always made
                // read-only.
                if (!bCanEdit) SetReadOnly((EditText) ctrl, !bCanEdit);
            }else {
                if(!bCanEdit) {
                    if (ctrl instanceof CheckBox || ctrl instanceof RadioButton) ctrl.setEnabled(false); //禁用单选和多选按钮的事件，用户只能看，不能选
                }
            }
        }
    }

    /**
     * With b true the field loses its cursor and focus, so it cannot be typed into. With b false
     * focus and cursor return and the text becomes selectable. The selectable flag is left as it
     * was when b is true.
     */
    public static void SetReadOnly(EditText ed,boolean b)  {
        ed.setCursorVisible(!b);
        ed.setFocusable(!b);
        ed.setFocusableInTouchMode(!b);
        if(!b) ed.setTextIsSelectable(true);
    }

    public static void SetEditMaxLength(EditText ed,int n) {
        // A length of zero or less leaves the existing filters alone. Otherwise the whole filter
        // array is replaced by a single length cap.
        if(n<=0) return;
        ed.setFilters(new InputFilter[] { new InputFilter.LengthFilter(n) });
    }

    public static void SetText(TextView ed,String s){
        // s must be non-null, since its char array and length are read directly.
        ed.setText(s.toCharArray(),0,s.length());
    }

    /**
     * Same two lookups as App, but AppGlobals is tried only when the ActivityThread call throws. A
     * null from ActivityThread is returned as is.
     */
    public static Application GetApp()
    {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            try {
                return (Application) Class.forName("android.app.AppGlobals").getMethod("getInitialApplication").invoke(null, (Object[]) null);
            } catch (Exception e1) {
                return null;
            }
        }
    }

    /**
     * Application context, or null when no Application could be found.
     */
    public static Context GetContext() {
        Application app=GetApp();
        if(app==null) return null;
        return app.getApplicationContext();
    }

    /**
     * getLongVersionCode exists only from Android P. On older releases, without a context, or when
     * the package lookup fails, the result stays -1.
     */
    public static long GetApkVer()
    {
        long lret=-1;
        Context context = GetContext();
        if(context==null) return  lret;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lret = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return lret;
    }

    public static byte[] GetHttpBytes(String surl,byte[] pdata)
    {
        return GetHttpBytes(surl,pdata,null);
    }
    /**
     * Blocking POST of pdata as an octet-stream body, so it belongs on a worker thread such as
     * HttpHandler's. It returns the response body only on HTTP 200. Any other status, or any
     * exception (including a null pdata), gives null and leaves text in m_sMsg. With h set,
     * progress messages arrive as follows: what 0 carries the upload size, what 1 the byte index
     * just written, what 2 the Content-Length, and what 3 the running count of bytes read.
     */
    public static byte[] GetHttpBytes(String surl,byte[] pdata,Handler h)
    {
        byte[] bm = null;
        InputStream istream = null;
        OutputStream ostream = null;
        try {
            URL url = new URL(surl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");//设置请求方法为post
            // The read timeout is 500000 ms (500 s), to allow slow responses. Connecting gives up
            // after 10 s.
            conn.setReadTimeout(500000);//设置读取超时
            conn.setConnectTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/octet-stream");
            conn.setRequestProperty("Content-Length", String.valueOf(pdata.length));//设置要post的长度
            conn.setDoOutput(true);
            ostream = conn.getOutputStream();
            // Without a handler the body is written in one call. With a handler it is written one
            // byte at a time so progress can be reported.
            if(h==null) ostream.write(pdata);//提交数据
            else{
                Message msg=new Message();
                msg.what=0;
                msg.arg1=pdata.length;
                h.sendMessage(msg);
                for (int i =0; i < pdata.length; i++) {
                    ostream.write(pdata[i]);
                    // Progress is sent at indices 0, 4096, 8192 and so on, plus the last index.
                    // For a 10000-byte body that is i = 0, 4096, 8192 and 9999, so the final arg1
                    // is length-1, not length. An empty body sends only the what 0 message.
                    if (i % 4096 == 0 || i >= pdata.length - 1) {
                        msg = new Message();
                        msg.what = 1;
                        msg.arg1 = i;
                        h.sendMessage(msg);
                    }
                }
            }
            // Reading the status code waits for the server's reply to the body just written.
            if (conn.getResponseCode() == 200) {
                istream = conn.getInputStream();
                int bflen=conn.getContentLength();
                // getContentLength gives -1 when the header is absent. In that case, or when no
                // handler is set, the body is read in one go and no download progress is sent.
                if(h==null || bflen<=0) bm = Bht.InputStreamToBytes(istream);
                else{
                    Message msg=new Message();
                    msg.what=2;
                    msg.arg1=bflen;
                    h.sendMessage(msg);
                    try {
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        int n = 0;
                        byte[] b = new byte[4096];
                        int nTotal=0;
                        while ((n = istream.read(b)) != -1) {
                            bos.write(b, 0, n);
                            msg = new Message();
                            msg.what = 3;
                            // arg1 is the running total of bytes read. Set against the what 2
                            // total, it gives a download percentage.
                            msg.arg1 = nTotal+= n;
                            h.sendMessage(msg);
                        }
                        bm = bos.toByteArray();
                        bos.close();
                    } catch (IOException ex) { m_sMsg="网络请求异常\n"+surl+"\n"+ex.getMessage(); }
                }
            }else{
                bm=null;
                // A non-200 status keeps no body, only the URL in the message.
                m_sMsg="网络请求失败\n"+surl;
            }
        }
        catch(Exception e)
        {
            bm=null;
            m_sMsg="网络请求异常\n"+surl+"\n"+e.getMessage();
        }
        // Closing runs whether or not the request succeeded. If either close throws, a body
        // already read is dropped and m_sMsg is overwritten, so a success can still come back as
        // null.
        try
        {
            if(ostream!=null) ostream.close();
            if(istream!=null) istream.close();
        }
        catch(Exception e)
        {
            bm=null;
            m_sMsg="关闭网络请求异常\n"+surl+"\n"+e.getMessage();
        }
        return bm;
    }

    public static String GetHttpString(String surl,String s)
    {
        // The request text is encoded with the platform default charset and the reply decoded as
        // UTF-8. s must be non-null, and a null reply passes through as null.
        byte[] bm=GetHttpBytes(surl,s.getBytes());
        if(bm==null) return null;
        return new String(bm, StandardCharsets.UTF_8);
    }

    /**
     * Treats the reply as success only when it is non-null, has a Ret key, and Ret is an int
     * greater than 0. On failure it shows an alert. The text is the reply's non-empty Msg, else
     * the JSON error text, else the pending m_sMsg, else the default. For example,
     * {"Ret":0,"Msg":"x"} shows x and returns false, while {"Ret":1} returns true with no dialog.
     */
    public static boolean JsonRet(Context context, org.json.JSONObject ret, boolean bFinish)
    {
        String sMsg=m_sMsg;
        // A null reply, as when the HTTP helpers fail, goes straight to the alert carrying m_sMsg
        // from that failure.
        boolean bret=(ret==null)?false:true;
        if(bret) {
            try {
                bret = ret.has("Ret");
                if (bret) bret = ret.getInt("Ret") > 0;
                if (!bret) {
                    if ((ret.has("Msg") && !ret.getString("Msg").isEmpty())) sMsg = ret.getString("Msg");
                }
            } catch (org.json.JSONException e) {
                bret = false;
                sMsg = e.getMessage();
            }
        }
        if(!bret) {
            if(sMsg.isEmpty()) sMsg="操作失败";
            Msg(context,sMsg,bFinish);
        }
        return bret;
    }

    public static boolean JsonRet(Context context, org.json.JSONObject ret)
    {
        return JsonRet(context,ret,false);
    }

    /**
     * Draws a rounded-rectangle mask, then paints bmp with SRC_IN so only pixels inside the mask
     * survive. Corner radii are ww/rr and hh/rr. With hw true, a 200x100 bitmap is scaled into the
     * left 100x100 square with radius 50, giving a circle. The returned bitmap stays 200x100, with
     * its right half transparent.
     */
    public static Bitmap ToRoundBitmap(Bitmap bmp,float rr,boolean hw)
    {
        int w = bmp.getWidth();
        int h = bmp.getHeight();
        int ww=w,hh=h;
        if(hw){
            ww=hh=Math.min(w,h);
        }
        Bitmap background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);//创建底图
        Canvas canvas = new Canvas(background);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0, 0, ww, hh);
        canvas.drawRoundRect(rectF, ww/rr, hh/rr, paint);
         //把原来的bitmap放到现在的bitmap上
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bmp, null, rectF, paint);
        return background;
    }

    public static Bitmap ToRoundBitmap(Bitmap bmp)
    {
        // Default: rr 2 on a square, which gives a circle.
        return ToRoundBitmap(bmp,2,true);
    }

    public static int Compare(Bitmap bmp1,Bitmap bmp2)
    {
        // Both bitmaps are PNG-encoded and the byte arrays handed to Bht.Compare, so the result
        // has that method's meaning.
        return Bht.Compare(BitmapToBytes(bmp1),BitmapToBytes(bmp2));
    }

    public static byte[] BitmapToBytes(Bitmap bm)
    {
        if(bm==null) return null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bm.compress(Bitmap.CompressFormat.PNG,100,baos);
        return baos.toByteArray();
    }

    public static Bitmap BytesToBimap(byte[] b) {
        // Empty input gives null and null input throws. decodeByteArray itself returns null for
        // bytes it cannot decode.
        if (b.length == 0) return null;
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    public static void SetViewSize(View v,int w,int h)
    {
        // The cast requires v's parent to be a ConstraintLayout; other layout params throw here. w
        // and h are pixels or the MATCH_PARENT/WRAP_CONTENT constants.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams)v.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = w;
        v.setLayoutParams(layoutParams);
    }

    /**
     * 获得屏幕高度
     */
    public static int ScreenHeight(Context context)
    {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
    /**
     * 获得屏幕宽度
     */
    public static int ScreenWidth(Context context)
    {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static void SetFileNameFilter(EditText ed){
        // setFilters replaces the whole filter array, so this and SetEditMaxLength undo each
        // other; whichever runs last wins.
        ed.setFilters(new InputFilter[] {new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
            {
                String filter="/\\:*?\"<>";
                // If any inserted character is one of / \ : * ? " < >, the whole insertion is
                // dropped; returning null keeps the input.
                for (int i = start; i < end; i++) {
                    if (filter.indexOf(source.charAt(i)) >= 0) return "";
                }
                return null;
            }
        }});
    }
    /**
     * Estimates how many wide characters fit across the screen. It measures an unconstrained
     * TextView holding one Chinese character at the default size, divides the screen width by that
     * width, and keeps two characters of margin. For a 1080-pixel screen and a 40-pixel measure,
     * 1080/40 = 27, so 25 is returned.
     */
    public static int GetWords(Context context) {
        TextView tv=new TextView(context);
        tv.setText("人");
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tv.measure(w, h);
        float dwidth=tv.getMeasuredWidth();
        int nWord=0;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        nWord=(int)(dm.widthPixels/dwidth);
        return nWord-2;
    }

    /**
     * A missing file only shows an alert. From Android N, exposing a file URI to another app
     * throws, so a content URI from the app's FileProvider authority is used; older releases use a
     * plain file URI. The read grant lets the chosen app open the content URI.
     */
    public static void ShareFile(Context context,String sfn){
        File f=new File(sfn);
        if(!f.exists()){
            Msg(context,"分享文件不存在");
            return;
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(context, "com.callator.fybook.fileprovider", f);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
        }else{
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
        }
        shareIntent.setType("application/octet-stream");
        // setFlags replaces any earlier flags, and the read grant is then added on top. NEW_TASK
        // lets a non-Activity context start the chooser.
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(shareIntent, "分享文件"));
    }

}
