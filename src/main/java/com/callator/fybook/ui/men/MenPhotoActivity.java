/*
 * Shows one member photo for cropping and lets an editor replace it from the gallery or camera,
 * delete it, or save the crop. onCreate downloads the current photo through UpDownLoadPhoto and
 * keeps the decoded bitmap in m_img.m_bitmap as the baseline. Menu actions and the back key all
 * end in SavePoto(Bitmap,String). That method finishes at once when the candidate equals the
 * baseline; otherwise it asks the user first. A confirmed save uploads the image and returns the
 * photo Index to the caller through QuitAsSave.
 */
package com.callator.fybook.ui.men;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import bht.java.base.common.Bht;
import bht.java.base.common.SmHttpData;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.iav.ClipImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class MenPhotoActivity extends SmActivity {
    /**
     * Request code handed to SmActivity.ReturnData in QuitAsSave, so the calling screen can
     * recognise results coming from this activity.
     */
    public static final int m_nClassID=12;
    /**
     * Defaults to 2 unless the extras carry "ntab"; the value is sent unchanged with both the
     * download and the save request.
     */
    int m_ntab=2;

    private ClipImageView m_img;
    /**
     * Built in onCreate only to carry the member ID; SavePoto reads the ID back from it for the
     * upload.
     */
    bht.java.base.data.FyMen m_men=null;
    /**
     * Photo Index from the extras, sent with both requests and passed back to the caller after a
     * successful save.
     */
    int m_index=0;
    /**
     * Shared between UsCamera, which chooses where the camera writes, and onActivityResult case 2,
     * which reads the image back from there.
     */
    private Uri m_uri=null;

    private UpDownLoadPhoto m_dn=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_men_photo);
        setTitle("头像");
        Intent ui=this.getIntent();
        // With no intent or no extras, the view is never bound and no download starts.
        if(ui==null)return;
        Bundle bd=ui.getExtras();
        if(bd==null)return;
        if(bd.containsKey("ntab"))
            m_ntab=bd.getInt("ntab");
        long ID=bd.getLong("ID");
        m_index=bd.getInt("Index");


        m_img=(ClipImageView) findViewById(R.id.clipImageView);
        // Fixes the crop frame at 400 by 400; getCropBitmapWithZip later cuts the saved image from
        // this window.
        m_img.setCropWindowSize(400,400);

        m_men=new bht.java.base.data.FyMen(ID,-1L,"","");
        m_dn=new UpDownLoadPhoto(m_ntab, ID,m_index,null);
        m_dn.setDownEnd(new UpDownLoadPhoto.DownEnd() {
            @Override
            public void onDownEnd(int idx,UpDownLoadPhoto dn) {
                // A null reply leaves the view empty and the baseline bitmap null.
                if(dn.m_bf==null)return;
                // The decoded bitmap becomes the baseline that SavePoto compares new images
                // against.
                m_img.m_bitmap= BitmapFactory.decodeByteArray(dn.m_bf,0,dn.m_bf.length);
                if(m_img.m_bitmap==null)return;
                Glide.with(m_img).load(m_img.m_bitmap).into(m_img);
            }
        });

        // -1 is passed as late_idx only because there is a single download here; the callback
        // ignores the echoed value.
        m_dn.Down(-1);

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without edit rights no icons are added, so the screen is view-only and only the back key
        // can close it.
        if(SysVar.CanEdit()) {
            int[] icon={R.drawable.photos, R.drawable.camera,R.drawable.delete, R.drawable.checked };
            MenuItem mi;
            for (int i = 0; i < icon.length; i++) {
                // Each drawable id doubles as the item id, which lets the shared listener switch
                // on the icon that was tapped.
                mi=menu.add(0, icon[i], 0, "");
                mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                mi.setIcon(icon[i]);
                mi.setOnMenuItemClickListener(listener);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }
    MenuItem.OnMenuItemClickListener listener =new MenuItem.OnMenuItemClickListener(){
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()){
                case R.drawable.photos:
                    UsePotos();
                    break;
                case R.drawable.camera:
                    UsCamera();
                    break;
                case R.drawable.delete:
                    // A null bitmap stands for deletion: it is compared against the baseline and
                    // then uploaded as the empty image.
                    SavePoto(null, "真的要删除当前头像吗？");
                    break;
                case R.drawable.checked:{
                    Bitmap bm=m_img.getCropBitmapWithZip();
                    SavePoto(bm,"真的要保存头像吗？");
                }
                break;
                default:break;
            }
            // Returning false leaves the menu event for any further handling.
            return false;
        }
    };

    //RequestCode
    //1=图库选图
    //2=拍照
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks and captures return here, so the shown image stays unchanged.
        switch (resultCode){
            case Activity.RESULT_OK:
                break;
            default:return;
        }
        String imagePath=null;
        Bitmap bitmap=null;
        switch (requestCode){
            case 1: {
                Uri uri = data.getData();
                m_uri=uri;
                // The gallery result is resolved to a file path; if no path comes back, nothing is
                // decoded or shown.
                imagePath = FileUtil.getFilePathByUri(this, uri);
                if (!TextUtils.isEmpty(imagePath)) {
                    bitmap = BitmapFactory.decodeFile(imagePath);
                    Glide.with(this).load(bitmap).into(m_img);
                }
            }
            break;
            case 2:{
                try {
                    // The camera app wrote to the URI given as EXTRA_OUTPUT, so the image is read
                    // from m_uri rather than from data.
                    Uri uri = m_uri;
                    InputStream inputStream = getContentResolver().openInputStream(uri);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    Glide.with(this).load(bitmap).into(m_img);
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            break;
            default:   {
                return;
            }
        }

    }

    //选择相册照片
    private void UsePotos() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The permission prompt is asynchronous; the picker below is started in the same call
            // without waiting for the answer.
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},1);
        }

        Intent intent=new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent,1);
    }



    //调用照相机
    private void UsCamera() {
        // A millisecond timestamp gives each capture its own file name in the app's external
        // "Camera" folder.
        String fn=System.currentTimeMillis()+".jpg";
        File f=new File(this.getExternalFilesDir("Camera"),fn);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            m_uri = FileProvider.getUriForFile(this,ABht.App().getPackageName()+".fileprovider", f);
        }else{
            m_uri = Uri.fromFile(f);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can handle the intent, nothing is launched.
        if (intent.resolveActivity(this.getPackageManager()) == null) {
            return;
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, m_uri);
        startActivityForResult(intent, 2);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back only leaves through SavePoto: either immediately when
        // nothing changed, or through the dialog's "否" button.
        Bitmap bm=m_img.getCropBitmapWithZip();
        SavePoto(bm,"当前头像已经发生变化，需要要保存头像吗？");
    }
    private void SavePoto(Bitmap bmp,String sMsg){
        Bitmap bm0=m_img.m_bitmap;
        // A result of 0 means the candidate matches the downloaded image, so the screen closes
        // with no prompt and no upload.
        if(ABht.Compare(bm0,bmp)==0){
            this.finish();
            return;
        }
        AlertDialog.Builder dlg=new AlertDialog.Builder(this);
        // "是" uploads and closes only on success, "否" discards the change and closes, and "取消"
        // just dismisses the dialog.
        dlg.setTitle("保存成员头像")
                .setMessage(sMsg)
                .setCancelable(false)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SavePoto(bmp);
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNeutralButton("取消",null)
                .show();
    }
    private void SavePoto(Bitmap bmp){
        byte[] bf=ABht.BitmapToBytes(bmp);
        JSONObject js=new JSONObject();
        try {
            js.put("ntab",m_ntab);
            js.put("BookPath", SysVar.m_book.BookPath());
            js.put("ID", m_men.GetLong(bht.java.base.data.FyMen.ID));
            js.put("Index", (long) m_index);
        } catch (JSONException e) {
            return;
        }
        // The JSON header and the image bytes are packed into one request body.
        byte[] buff= SmHttpData.GetBytes(js,new byte[][]{bf});
        new HttpHandler("Men/SavePhoto",buff){
            @Override
            public void handleMessage(Message msg) {
                byte[] bf=(byte[])msg.obj;
                String str="";
                // A null reply becomes an empty string, so JsonRet still gets a value to check.
                if(bf!=null)str=new String(bf, StandardCharsets.UTF_8);
                JSONObject ret=Bht.JsonObj(str);
                // When JsonRet reports failure the activity stays open and no result is returned.
                if(ABht.JsonRet(MenPhotoActivity.this,ret)==false)return;
                QuitAsSave();
            }
        };
    }
    private void QuitAsSave(){
        Bundle bd=new Bundle();
        bd.putInt("Index",m_index);
        SmActivity.ReturnData(this,bd,MenPhotoActivity.m_nClassID);
        this.finish();
    }
}
