/*
 * Lets the user request a PDF of the current book and share the last one generated. The file path
 * comes from GetDoc: the app's external "doc" folder, named after the book. ToPDF hides the share
 * button, shows progress, posts the book JSON to ToPDF/Change and writes any returned bytes to
 * that path. SetShare then hides progress and shows the share button, labelled with the file name
 * and time, only if the file exists.
 */
package com.callator.fybook.ui.setting;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import bht.java.base.common.Bht;
import bht.java.base.data.FyBook;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MakeDocActivity extends SmActivity {
    public static final int m_nClassID=44;

    Button m_btMake=null,m_btShare=null;
    ProgressBar m_pgr=null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_doc);
        setTitle("纸质家谱文档");
        m_btMake=(Button)findViewById(R.id.make_pdf);
        m_btShare=(Button)findViewById(R.id.share_pdf);
        m_pgr=(ProgressBar)findViewById(R.id.prgr_pdf);
        SetShare("pdf");
    }
    public static File GetDoc(Context context, String sExt){
        // Two books with the same NAME map to the same file, so one book's PDF replaces the
        // other's.
        return new File(context.getExternalFilesDir("doc"),SysVar.m_book.GetString(FyBook.NAME)+"."+sExt);
    }
    public void SetShare(String sExt) {
        Button bt=null;
        // Only "pdf" is handled; any other extension returns before touching the views.
        if(sExt.compareTo("pdf")==0){
            bt=m_btShare;
            m_pgr.setVisibility(View.GONE);
        }else return;

        File f= GetDoc(this,sExt);
        bt.setEnabled(f.exists());
        bt.setVisibility(f.exists()?View.VISIBLE:View.GONE);
        // With no file, the button stays hidden and keeps its previous label.
        if(f.exists()==false)return;

        SimpleDateFormat fmt=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String str=fmt.format(new Date(f.lastModified()));
        str="分享此文档\n"+f.getName()+"\n"+str;
        bt.setText(str);
    }
    /**
     * Dispatches clicks by view id for the make and share buttons.
     */
    public void onClick(View view){
        int id = view.getId();
        switch (id){
            case R.id.make_pdf:
                ToPDF();
                break;
            case R.id.share_pdf: {
                File f = GetDoc(this, "pdf");
                if (f == null) break;
                if (f.exists() == false) break;
                ABht.ShareFile(this, f.getAbsolutePath());
            }
            break;
            default:
                break;
        }
    }

    private void ToPDF(){
        m_btShare.setVisibility(View.GONE);
        m_pgr.setVisibility(View.VISIBLE);
        JSONObject js=SysVar.m_book.ToJson(null);
        new HttpHandler("ToPDF/Change",js.toString().getBytes()){ @Override
        public void handleMessage(Message msg) {
            byte[] bf=(byte[])msg.obj;
            if (bf != null) {
                // Builds the same path as GetDoc(this,"pdf").
                File f = new File(getExternalFilesDir("doc"), SysVar.m_book.GetString(FyBook.NAME) + ".pdf");
                String sPath = f.getAbsolutePath();
                // The old file is deleted before the new bytes are written; a null reply skips
                // this, so the previous PDF survives.
                f.delete();
                Bht.WriteFile(sPath, bf);
            }
            // Runs whether or not bytes arrived, so the progress bar is always hidden again.
            SetShare("pdf");
        }
        };

    }
}
