/*
 * Full-screen viewer that pages through a list of named image, audio and video items passed in the
 * intent. Each item's bytes are fetched on demand with an "IAV/ReadItem" request and cached on the
 * item. Images are shown through Glide in a ClipImageView; audio and video are written to a file
 * and played in AVView. Swipes at either view move the index, and a long press opens a
 * rename-or-remove dialog that posts "IAV/Update" and applies the change locally once the reply
 * succeeds. GetBundle must succeed before Browse runs. On back, the current and old names go back
 * to the caller as two parallel JSON arrays.
 */
package com.callator.fybook.ui.iav;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import bht.java.base.common.Bht;
import bht.java.base.common.MediaFile;
import bht.java.base.data.FyBook;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAVActivity extends AppCompatActivity {
    /**
     * Identifier passed to SmActivity.ReturnData when results are returned.
     */
    public static final int m_nClassID = 120;

    private ClipImageView m_i = null;
    private AVView m_av = null;
    private int m_nlb = -1;
    private long m_nid = -1;
    private int m_index = -1;
    /**
     * Built from the intent extras and shared with the static rename methods, which edit it in
     * place.
     */
    private List<IAVItem> m_iavs = new ArrayList<IAVItem>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iav);

        this.getSupportActionBar().hide();
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//隐藏通知栏

        m_i = (ClipImageView) findViewById(R.id.iav_image);
        m_av = (AVView) findViewById(R.id.iav_video);
        m_i.setCropWindowSize(0, 0);

        int wh = ABht.ScreenHeight(this);
        int ww = ABht.ScreenWidth(this);
        // The video view is sized to the full screen dimensions.
        ABht.SetViewSize(m_av, ww, wh);
        m_i.setOnBoundListener(new ClipImageView.OnBoundListener() {
            @Override
            public boolean onBound(int direction) {//触摸监听
                // For the image view, TO_LEFT pages back and TO_RIGHT pages forward. The video
                // listener below maps the two directions the other way round.
                if ((direction & ClipImageView.TO_LEFT) != 0) {
                    return PageUpDown(false);
                } else if ((direction & ClipImageView.TO_RIGHT) != 0) {
                    return PageUpDown(true);
                } else return false;
            }
        });
        m_av.setOnDragListener(new AVView.OnDragListener() {
            @Override
            public boolean onDrag(int direction) {
                if ((direction & AVView.TO_LEFT) != 0) {
                    return PageUpDown(true);
                } else if ((direction & AVView.TO_RIGHT) != 0) {
                    return PageUpDown(false);
                } else return false;
            }
        });
        // AVView only clicks when its waiting icon is tapped; Browse(true) then fetches the bytes
        // if needed and plays them.
        m_av.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IAVActivity.this.Browse(true);
            }
        });
        // Both long-press routes target the current index; the dialog returns early unless editing
        // is allowed.
        m_av.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ModifyFileNameDlg(IAVActivity.this, m_index);
                return true;
            }
        });
        m_i.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ModifyFileNameDlg(IAVActivity.this, m_index);
                return true;
            }
        });

        // Missing extras or bad JSON close the activity before anything is shown.
        if (!GetBundle()) {
            finish();
            return;
        }
        Browse(true);
    }

    private boolean GetBundle() {
        Intent intent = this.getIntent();
        if (intent == null) return false;
        Bundle bundle = intent.getExtras();
        if (bundle == null) return false;

        // If LB or ID is missing, Bundle returns 0 for it.
        m_nlb = bundle.getInt("LB");
        m_nid = bundle.getLong("ID");
        if (bundle.containsKey("Index")) m_index = bundle.getInt("Index");
        String IAVs = bundle.getString("IAVs");
        JSONArray jr = null;
        try {
            jr = new JSONArray(IAVs);
            for (int i = 0; i < jr.length(); i++) {
                // Items start without bytes; Browse fetches them when they are first needed.
                m_iavs.add(new IAVItem(jr.getString(i), (byte[]) null));
            }
        } catch (JSONException e) {
            return false;
        }
        // Out-of-range indexes reset to 0. For example, Index 5 with 3 items gives 0. An empty
        // list also gives 0, and Browse then leaves the activity.
        if (m_index < 0 || m_index >= m_iavs.size()) m_index = 0;
        return true;
    }

    private void Browse(boolean bVidio) {
        // Steps an index that is past the end back to the last item; for example, size 2 and index
        // 3 goes 3 to 2 to 1. An empty list backs out of the activity instead.
        while (m_index >= m_iavs.size()) {
            if (m_index <= 0) {
                this.onBackPressed();
                return;
            }
            m_index--;
        }
        IAVItem item = m_iavs.get(m_index);
        // A fetch happens only for items without bytes, and only for images or when playback was
        // requested. Paging with bVidio false onto audio or video shows the waiting icon without
        // downloading.
        if (item.m_bf == null && (bVidio || item.GetType() == MediaFile.IMAGE)) {//0: 图片
            JSONObject js = new JSONObject();
            try {
                js.put("LB", m_nlb);
                js.put("BookPath", SysVar.m_book.BookPath());
                js.put("ID", m_nid);
                js.put("Fna", item.m_sFna);
                js.put("Format", 1);
            } catch (JSONException e) {
                return;
            }
            // The reply arrives in handleMessage; m_hdl only keeps the latest handler.
            m_hdl = new HttpHandler("IAV/ReadItem", js.toString().getBytes()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    // The reply bytes are cached on the item, so later visits skip the request. It
                    // is shown only if it is still the current item.
                    item.m_bf = (byte[]) msg.obj;
                    if (m_iavs.indexOf(item) == m_index) BrowseItem(bVidio);
                }
            };
        } else BrowseItem(bVidio);
    }

    HttpHandler m_hdl = null;

    private void BrowseItem(boolean bVidio) {
        IAVItem item = m_iavs.get(m_index);

        if (item.GetType() == MediaFile.IMAGE) {
            m_i.setVisibility(View.VISIBLE);
            m_av.setVisibility(View.GONE);

            // Without bytes, the image view is made visible but no image is loaded.
            if (item.m_bf == null) return;
            Glide.with(this).load(item.m_bf).into(m_i);
        } else {
            m_i.setVisibility(View.GONE);
            m_av.setVisibility(View.VISIBLE);
            // When playback was not requested, only the waiting icon is shown; tapping it runs
            // Browse(true).
            if (!bVidio) {
                m_av.SetWaiting(item.m_sFna);
                return;
            }
            // Every play writes to the same "net.<ext>" file in the app's external Video folder,
            // so each new item overwrites the last. The extension is taken from the item's name.
            File file = new File(this.getExternalFilesDir("Video"), "net." + Bht.FileExt(item.m_sFna));//获取存储地址
            String sPath = file.getAbsolutePath();
            Bht.WriteFile(sPath, item.m_bf);//将视频存放到设备
            // AVView.setVideoPath starts playback itself, and it keeps an existing m_sFna, so the
            // next line sets the item name explicitly.
            m_av.setVideoPath(sPath);//设置视频文件
            m_av.m_sFna = item.m_sFna;// 传一个文件名供视频动画使用
            m_av.start();//开始播放视频
        }
    }

    private boolean PageUpDown(boolean bDown) {
        int oldindex = m_index;
        // The index is clamped to the list. For example, with 3 items at index 2, paging forward
        // gives 3, which clamps back to 2 and returns false. The false lets the view hand the
        // gesture on.
        if (bDown) m_index++;
        else m_index--;
        if (m_index >= m_iavs.size()) m_index = m_iavs.size() - 1;
        if (m_index < 0) m_index = 0;
        if (m_index == oldindex) return false;
        // Paging never autoplays; audio and video wait for a tap.
        Browse(false);
        return true;

    }

    /**
     * v: a IAVGrid or IAVActivity; position: the item of the grid, or the activity's current one
     */
    public static void ModifyFileNameDlg(Object v, int position) {
        if (!SysVar.CanEdit()) return;
        Context context;
        String sFna;
        if (v instanceof IAVGrid) {
            IAVGrid g = ((IAVGrid) v);
            context = g.getContext();
            IAVAdapter adpt = (IAVAdapter) g.getAdapter();
            if (adpt == null) return;
            IAVItem item = (IAVItem) adpt.getItem(position);
            if (item == null) return;
            sFna = item.m_sFna;
        } else if (v instanceof IAVActivity) {
            context = (IAVActivity) v;
            // For the activity, position is ignored and the current item is edited.
            IAVItem item = ((IAVActivity) context).m_iavs.get(((IAVActivity) context).m_index);
            sFna = item.m_sFna;
        } else return;
        EditText ed = new EditText(context);
        ABht.SetFileNameFilter(ed);
        ABht.SetText(ed, Bht.FileTitle(sFna));
        // The maximum length is the size of FyBook's NAME field.
        ABht.SetEditMaxLength(ed, new FyBook().flds()[FyBook.NAME].m_nSize);
        final AlertDialog.Builder dlg = new AlertDialog.Builder(context);
        dlg.setTitle("修改资料标题")
                .setView(ed);
        dlg.setPositiveButton("修改", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String sfna = ed.getText().toString();
                sfna = sfna.trim();
                if (sfna.isEmpty()) {
                    ABht.Msg(context, "资料标题不能为空");
                    return;
                }
                // Only the title can change; the old extension is put back. For example, "a.mp4"
                // edited to "b" becomes "b.mp4".
                sfna += ("." + Bht.FileExt(sFna));//文件名不变后缀名
                // An unchanged name sends no request.
                if (sfna.compareTo(sFna) == 0) return;
                ModifyFileName(v, position,sFna, sfna);
            }
        });
        // Remove sends an empty new name, which the server call and the local update both treat as
        // a removal.
        dlg.setNegativeButton("移除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ModifyFileName(v, position, sFna,"");
            }
        });
        // Cancel only closes the dialog.
        dlg.setNeutralButton("取消", null);
        dlg.show();
    }

    public static void ModifyFileName(Object v, int position,String sFna, String sNewFna) {
        if (!SysVar.CanEdit()) return;
        int nlb;
        long nid;
        IAVActivity act=null;
        IAVAdapter adpt=null;
        IAVGrid g=null;
        Context context;
        if (v instanceof IAVGrid) {
            g=(IAVGrid) v;
            context=g.getContext();
            adpt = (IAVAdapter) g.getAdapter();
            if (adpt == null) return;
            // LB and ID come from the adapter in the grid case or from the activity otherwise, so
            // the request targets the same list either way.
            nlb=adpt.m_nlb;
            nid=adpt.m_nid;
        } else if (v instanceof IAVActivity) {
            act=(IAVActivity) v;
            context=act;
            nlb=act.m_nlb;
            nid=act.m_nid;
        } else return;
        JSONObject js = new JSONObject();
        try {
            js.put("LB", nlb);
            js.put("BookPath", SysVar.m_book.BookPath());
            js.put("ID", nid);
            js.put("Fna", sFna);
            js.put("NewFna", sNewFna);
        } catch (JSONException e) {
            return;
        }
        // Effectively-final copies so that the anonymous handler can capture them.
        IAVGrid grid=g;
        IAVActivity activity=act;
        IAVAdapter adapter=adpt;
        new HttpHandler("IAV/Update", js.toString()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                JSONObject ret = Bht.JsonObj((String) msg.obj);
                // The local list changes only when ABht.JsonRet accepts the reply.
                if (ABht.JsonRet(context, ret))
                    ModifyFileName(grid, activity,adapter,position,sFna,sNewFna);
            }
        };
    }

    /**
     * Exactly one of g and act is set. The grid path edits the adapter item at position; the
     * activity path edits its item at position and redisplays the current one.
     */
    public static void ModifyFileName(IAVGrid g,IAVActivity act,IAVAdapter adpt,int position,String sFna,String sNewFna) {
        if (g != null) {
            // An empty new name removes the row; otherwise the row's name is replaced.
            if (sNewFna.isEmpty()) adpt.remove(adpt.getItem(position));
            else ((IAVItem) adpt.getItem(position)).m_sFna = sNewFna;
            adpt.notifyDataSetChanged();
        } else {
            if (sNewFna.isEmpty()) act.m_iavs.remove(position);
            else act.m_iavs.get(position).m_sFna = sNewFna;
            // An item removed before the current one moves the current one back a place.
            if (sNewFna.isEmpty() && position < act.m_index) act.m_index--;
            // Browse(false) steps back if the index is now past the end and leaves when the list
            // is empty. Removing the current item therefore shows the next one, or the previous
            // one if it was last.
            act.Browse(false);
        }
    }

    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        // Index 0 collects the current names and index 1 collects m_sOldFna, in the same order, so
        // the caller can pair them.
        JSONArray[] jr = new JSONArray[]{new JSONArray(), new JSONArray()};
        for (IAVItem item : m_iavs) {
            jr[0].put(item.m_sFna);
            jr[1].put(item.m_sOldFna);
        }
        bundle.putString("IAVs", jr[0].toString());
        bundle.putString("OldIAVs", jr[1].toString());
        // The result is set before super.onBackPressed finishes the activity.
        SmActivity.ReturnData(this, bundle, IAVActivity.m_nClassID);
        super.onBackPressed();
    }


}
