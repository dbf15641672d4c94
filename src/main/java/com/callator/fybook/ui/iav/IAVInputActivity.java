/*
 * Lets the user pick a photo, or take a photo or video, then previews it and uploads it under a
 * title. The menu starts a gallery pick or camera intent. onActivityResult reads the chosen
 * content into memory, shows it in the image or video view, and keeps the bytes and extension.
 * onBackPressed asks whether to save; DoSave posts the bytes with LB, BookPath, ID and the file
 * name, and on success returns the name to the caller.
 */
package com.callator.fybook.ui.iav;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import bht.java.base.common.Bht;
import bht.java.base.common.MediaFile;
import bht.java.base.common.SmHttpData;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class IAVInputActivity extends SmActivity {
    /**
     * Identifies this page to SmActivity.RunPage and ReturnData.
     */
    public static final int m_nClassID = 121;

    private EditText m_edTopic;
    private ImageView m_i = null;
    private AVView m_av = null;

    /**
     * Camera output location; onActivityResult reads it for request code 2, the photo capture.
     */
    private Uri m_uri = null;
    private String m_sExt = "";
    /**
     * Captured bytes and extension; both must be set for onBackPressed to offer saving.
     */
    private byte[] m_bf = null;
    /**
     * Record keys from the LB and ID extras; they stay -1 only when the page starts without
     * extras.
     */
    private int m_nlb = -1;
    private long m_nid = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iav_input);
        // 页面说明
        setTitle("采集");
        // 名称及说明
        m_edTopic = (EditText)findViewById(R.id.iav_topic);
        ABht.SetFileNameFilter(m_edTopic);
        // 图像及视频
        m_i = (ImageView)findViewById(R.id.iav_image);
        m_av = (AVView)findViewById(R.id.iav_video);
        // Starts hidden; onActivityResult switches between this and the image view.
        m_av.setVisibility(View.GONE);

        Intent intent = getIntent();
        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            if(bundle!=null){
                m_nlb = bundle.getInt("LB");
                m_nid = bundle.getLong("ID");
            }
        }

    }
    // 创建菜单
    public boolean onCreateOptionsMenu(Menu menu) {
        // Capture actions appear only when editing is allowed; drawable IDs double as menu item
        // IDs so the listener can switch on them.
        if(SysVar.CanEdit()) {
            int[] icon = {R.drawable.photos,R.drawable.camera,R.drawable.video_camera};
            for (int i = 0; i < icon.length; i++) {
                MenuItem item = menu.add(Menu.NONE, icon[i], Menu.NONE, "");
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(icon[i]);
                item.setOnMenuItemClickListener(listener);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.drawable.camera:
                    UsCamera(false);
                    break;
                case R.drawable.video_camera:
                    UsCamera(true);
                    break;
                case R.drawable.photos:
                    UsePotos();
                    break;
            }
            return false;
        }
    } ;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode!=RESULT_OK)
            return ;
        // 获取 Uri
        Uri uri = (requestCode==2)? m_uri:((data==null)?null:data.getData());
        if(uri==null)
            return ;

        byte[] bf = null;
        // Reads the whole content into memory; an IOException leaves bf null and the result is
        // ignored.
        try {
            AssetFileDescriptor videoAsset = getContentResolver().openAssetFileDescriptor(uri, "r");
            FileInputStream is = videoAsset.createInputStream();
            bf = Bht.InputStreamToBytes(is);
            is.close();
        }catch (IOException ex){
        }
        if(bf==null || bf.length<=0)
            return ;

        String filePath = uri.getPath();
        Bitmap bmp = null;
        // A path without an extension gets one from its content: .jpg if the bytes decode as a
        // bitmap, otherwise .mp4.
        if(Bht.FileExt(filePath).isEmpty()) {
            bmp = ABht.BytesToBimap(bf);
            filePath += (bmp != null)?".jpg":".mp4";
        }
        if(MediaFile.GetType(filePath)==MediaFile.IMAGE){
            m_av.setVisibility(View.GONE);
            m_i.setVisibility(View.VISIBLE);

            if(bmp==null)
               bmp = ABht.BytesToBimap(bf);
            if(bmp!=null)
               m_i.setImageBitmap(bmp);
        }else {
            m_i.setVisibility(View.GONE);
            m_av.setVisibility(View.VISIBLE);
            // Videos are written under one name per extension in the app's Video folder, replacing
            // an earlier copy, and played from there.
            File file = new File(getExternalFilesDir("Video"), "net." + (Bht.FileExt(filePath)));
            final String SPath = file.getAbsolutePath();
            Bht.WriteFile(SPath, bf);

            m_av.setVideoPath(SPath);
            m_av.m_sFna = Bht.FileName(filePath);
            m_av.start();
        }

        // A typed title is kept; otherwise the file title fills the field.
        String str = m_edTopic.getText().toString();
        str = str.trim();
        if(str.isEmpty())
           str = Bht.FileTitle(filePath);
        ABht.SetText(m_edTopic,str);

        // Recorded only after a successful read, ready for onBackPressed.
        m_sExt = Bht.FileExt(filePath);
        m_bf = bf;
   }

   private void UsePotos(){
       // 读写权限
       if (ContextCompat.checkSelfPermission(this,
              Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
           ActivityCompat.requestPermissions(this,
           new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
         }
       // Request code 1 marks a gallery pick for onActivityResult.
       Intent intent = new Intent(Intent.ACTION_GET_CONTENT,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
       startActivityForResult(intent,1);
   }
   // 摄像头使用
   private void UsCamera(boolean bVideo){
       // Timestamped names keep successive captures apart.
       String filename = (System.currentTimeMillis()+((bVideo)?".mp4":".jpg"));
       File file = new File(this.getExternalFilesDir("Camera"),filename);
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
           m_uri = FileProvider.getUriForFile(IAVInputActivity.this, ABht.App().getPackageName() + ".fileprovider", file);
       } else {
           m_uri = Uri.fromFile(file);
       }
       // 确认摄像头可用
       Intent intent = new Intent("android.media.action." + ((bVideo) ? "VIDEO" : "IMAGE") + "_CAPTURE");
       // Returns without launching if no app handles the capture action.
       if (intent.resolveActivity(getPackageManager()) == null)
           return ;
       // 摄像头输出文件
       intent.putExtra(MediaStore.EXTRA_OUTPUT, m_uri);
       // Request code 3 for video, 2 for photo.
       startActivityForResult(intent, (bVideo)?3:2);
   }

    // 保存结果并退出
   public void onBackPressed() {
       // With nothing captured the page closes normally.
       if(m_bf==null || m_sExt.isEmpty()){
          super.onBackPressed();
          return ;
       }
       String str = m_edTopic.getText().toString();
       str = str.trim();
       // Saving requires a title; focus goes back to the field.
       if(str.isEmpty()){
           ABht.Msg(this,"请录入资料的标题");
           m_edTopic.requestFocus();
           return;
       }
       // The saved name is the title plus the captured extension, e.g. title trip and extension
       // jpg give trip.jpg.
       str += ("."+m_sExt);
       final String sFna = str;

       AlertDialog.Builder dlg =new AlertDialog.Builder(this);
       dlg.setTitle("保存影像资料");
       dlg.setMessage("需要保存当前采集的影像资料吗？");
       dlg.setCancelable(false);
       dlg.setPositiveButton("保存", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               DoSave(sFna);
           }
       });
       dlg.setNegativeButton("不", new DialogInterface.OnClickListener() {
           @Override
           public void onClick(DialogInterface dialogInterface, int i) {
               IAVInputActivity.super.onBackPressed();
           }
       });
       // The neutral button only closes the dialog and keeps the page open.
       dlg.setNeutralButton("取消", null);
       dlg.show();
    }

    private void DoSave(String sFna){
        final Bundle bundle = new Bundle();
        bundle.putString("Fna",sFna);

        JSONObject js = new JSONObject();
        try {
            js.put("LB",m_nlb);
            js.put("BookPath", SysVar.m_book.BookPath());
            js.put("ID", m_nid);
            js.put("Fna", sFna);
        }catch (JSONException ex){
            return ;
        }

        // Packs the JSON header and the captured bytes into one request body.
        byte[] data = SmHttpData.GetBytes(js,new byte[][]{m_bf});

        new HttpHandler("IAV/SaveFile",data){
            @Override
            public void handleMessage(Message msg) {
                byte[] bf = (byte[])msg.obj;
                // A null reply shows a message and closes the page without returning data.
                if(bf==null){
                    ABht.Msg(IAVInputActivity.this);
                    IAVInputActivity.super.onBackPressed();
                    return ;
                }

                String str = new String(bf,StandardCharsets.UTF_8);
                JSONObject ret = Bht.JsonObj(str);
                // If the server reports failure the page stays open.
                if(!ABht.JsonRet(IAVInputActivity.this,ret)){
                    return;
                }


                // Returns the saved name under Fna, the key RefreshForAddFile reads.
                SmActivity.ReturnData(IAVInputActivity.this,bundle,m_nClassID);
                IAVInputActivity.super.onBackPressed();
            }
        };
    }
}
