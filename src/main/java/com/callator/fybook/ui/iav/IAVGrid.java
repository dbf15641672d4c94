/*
 * Shows the media files of one record, keyed by LB and ID, as a grid. It loads the file list from
 * the server and fetches image data one item at a time. LoadDir fills the adapter, appends an add
 * tile when m_bCanEdit is set, and starts GetImage at index 0, where each reply requests the next
 * image. A tap opens either the input page (add tile) or the viewer with all named files, and a
 * long press opens a rename dialog. Refresh and RefreshForAddFile apply what those pages return to
 * the existing adapter.
 */
package com.callator.fybook.ui.iav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import bht.java.base.common.Bht;
import bht.java.base.common.MediaFile;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAVGrid extends GridView {
    /**
     * Must be set before LoadDir for the trailing add tile to be appended; it also gates
     * long-press renaming.
     */
    public boolean m_bCanEdit = false;
    /**
     * Holds the handler of the most recent image request made by GetImage.
     */
    public HttpHandler m_hdl = null;

    /**
     * Every constructor calls this and RigisteLongClick, so inflated and code-built grids get the
     * same listeners.
     */
    private void RigisteClick(){
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnClick(parent,view,position,id);
            }
        });
    }

    public IAVGrid(Context context) {
        super(context);
        RigisteClick();
        RigisteLongClick();
    }

    public IAVGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        RigisteClick();
        RigisteLongClick();
    }

    public IAVGrid(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RigisteClick();
        RigisteLongClick();
    }

    public IAVGrid(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        RigisteClick();
        RigisteLongClick();
    }

    /**
     * Assumes the adapter is an IAVAdapter; both target pages get LB and ID so they address the
     * same record.
     */
    public void OnClick(AdapterView<?> parent, View view, int position, long id){
        IAVAdapter adapter = (IAVAdapter)getAdapter();
        IAVItem iCur = (IAVItem)adapter.getItem(position);

        Bundle bundle = new Bundle();
        bundle.putInt("LB",adapter.m_nlb);
        bundle.putLong("ID",adapter.m_nid);

        // An empty name is the add tile appended by LoadDir, so tapping it opens the input page.
        if(iCur.m_sFna.isEmpty()){// 添加文件
            SmActivity.RunPage(getContext(), IAVInputActivity.class,bundle,IAVInputActivity.m_nClassID);
        }else{ // 查看文件
            // Collects only named items; Index is the adapter position of the first named item at
            // or after the tapped one, e.g. tapping position 2 in [a,b,c,+] gives IAVs [a,b,c] and
            // Index 2.
            JSONArray jr = new JSONArray();
            for(int i=0;i<adapter.getCount();i++){
              IAVItem item = (IAVItem)adapter.getItem(i);
              if(!item.m_sFna.isEmpty()) {
                  jr.put(item.m_sFna);
                  if(i>=position && !bundle.containsKey("Index")){
                      bundle.putInt("Index",i);
                  }
              }
            }
            // With no named item there is nothing to view.
            if(jr.length()<=0)
                return;
           bundle.putString("IAVs",jr.toString());
           SmActivity.RunPage(getContext(), IAVActivity.class,bundle,IAVActivity.m_nClassID);
        }
    }

    private void RigisteLongClick(){
        setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return OnLongClick(parent,view,position,id);
            }
        });
    }

    /**
     * Returning false leaves the long press unconsumed; only named items in edit mode open the
     * rename dialog for that position.
     */
    public boolean OnLongClick(AdapterView<?> parent, View view, int position, long id) {
        if(!m_bCanEdit)
            return false;
        IAVAdapter adapter = (IAVAdapter)getAdapter();
        IAVItem item = (IAVItem)adapter.getItem(position);
        if(item.m_sFna.isEmpty())
            return false;
        IAVActivity.ModifyFileNameDlg(this,position);
        return true;
    }

    /**
     * Posts LB, BookPath and ID to IAV/Dir; if the JSON cannot be built no request is made and the
     * grid is unchanged.
     */
    public void LoadDir(int nlb,long nid){
        JSONObject js = new JSONObject();
        try {
            js.put("LB",nlb);
            js.put("BookPath",SysVar.m_book.BookPath());
            js.put("ID",nid);
        }catch (JSONException ex){
            return ;
        }

        new HttpHandler("IAV/Dir",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject ret = Bht.JsonObj((String)msg.obj);
                // JsonRet decides whether the reply counts as success; on failure the grid keeps
                // its previous contents.
                if(!ABht.JsonRet(getContext(),ret)){
                    return ;
                }
                List<IAVItem> ard = new ArrayList<>();
                // Files is read only when Count is positive; a JSON error here keeps whatever
                // items were gathered so far.
                try {
                    int nCount = ret.getInt("Count");
                    if(nCount>0){
                        JSONArray jr = ret.getJSONArray("Files");
                        List<String> ars = Bht.JsonToStringArray(jr);
                        for (String s:ars) {
                            IAVItem item = new IAVItem(s,(byte[])null);
                            // Files of type OTHER are dropped, so only recognized media appear.
                            if(item.GetType()==MediaFile.OTHER)
                                continue;
                            ard.add(item);
                        }
                    }
                }catch (JSONException ex){
                }
                LoadDir(nlb,nid,ard);
            }
        };

    }

    /**
     * Appends the add tile in edit mode, then creates the adapter on the first load or replaces
     * its contents on later loads.
     */
    private void LoadDir(int nlb,long nid,List<IAVItem> ard){
        if(m_bCanEdit)
          ard.add(new IAVItem("",(byte[])null));
        IAVAdapter adapter = (IAVAdapter)this.getAdapter();
        if(adapter==null){
            adapter =new IAVAdapter(this.getContext(),R.layout.iav_item,ard,nlb,nid);
            setAdapter(adapter);
        }else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
        // The listener receives the list including the add tile, if one was added.
        if(m_DirLoadedListener!=null){
            m_DirLoadedListener.onDirLoaded(ard);
        }
        // 加载图像数据
        GetImage(0);
    }

    /**
     * 根据gridView中item数目重新设置GridView的高度
     */
    public static void setGridViewMatchParent(GridView gridView){

        // Sizes the grid to show every row without scrolling, assuming two columns and that each
        // row is as tall as its first item; e.g. 5 items measure items 0, 2 and 4.
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }

        //只允许有2列
        int col = 2;
        int totalHeight = 0;
        // 每行取一个子项的高度
        for (int i = 0; i < adapter.getCount(); i+=col) {
            View listItem = adapter.getView(i, null, gridView);
            //测量子项View 的宽高
            listItem.measure(0, 0);
            //得到子项View的高度
            totalHeight += listItem.getMeasuredHeight();
        }
        //重新设置GridView的高度
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        // The layout params must be MarginLayoutParams, or the cast below throws
        // ClassCastException.
        params.height = totalHeight ;
        //设置margin按照自己的屏幕具体的效果而定
        ((ViewGroup.MarginLayoutParams) params).setMargins(10, 10, 10, 10);
        gridView.setLayoutParams(params);
    }

    /**
     * Notified after each directory load with the items now shown.
     */
    public interface DirLoadedListener {
        public void onDirLoaded(List<IAVItem> ard);
    }

    private DirLoadedListener m_DirLoadedListener;

    public void setDirLoadedListener(DirLoadedListener dirLoadedListener){
        m_DirLoadedListener = dirLoadedListener;
    }

    /**
     * Applies renames and deletions reported by the viewer; IAVs and OldIAVs are parallel JSON
     * arrays of new and old names, paired only when both parse and have equal length.
     */
    public void Refresh(Intent intent){
        List<IAVItem> iavs = new ArrayList<>();

        if(intent!=null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                String[] sjr = {bundle.getString("IAVs"), bundle.getString("OldIAVs")};
                JSONArray[] jr = {null, null};

                for (int i = 0; i < sjr.length; i++) {
                    if (sjr[i] != null) {
                        try {
                            jr[i] = new JSONArray(sjr[i]);
                        } catch (JSONException ex) {
                        }
                    }
                }
                if (jr[0] != null && jr[1] != null && jr[0].length() == jr[1].length()) {
                    for (int i = 0; i < jr[0].length(); i++) {
                        try {
                            iavs.add(new IAVItem(jr[0].getString(i), jr[1].getString(i)));
                        } catch (JSONException ex) {
                        }
                    }
                }
            }
        }

        IAVAdapter adpt = (IAVAdapter)getAdapter();
        if(adpt==null)
            return;

        // Each named item is matched by its current name against the old names and renamed; an
        // unmatched item is removed and i is decremented so the item shifted into slot i is not
        // skipped. E.g. [a,b,c,+] with IAVs [a,x] and OldIAVs [a,c] becomes [a,x,+]. With no
        // usable arrays every named item is removed.
        for(int i=0;i<adpt.getCount();i++){
            IAVItem item = (IAVItem)adpt.getItem(i);
            if(item.m_sFna.isEmpty())
                continue;
            int j=0;
            for (;j<iavs.size();j++) {
                // 查找对应项目
                if(item.m_sFna.compareTo(iavs.get(j).m_sOldFna)==0){
                    item.m_sFna = iavs.get(j).m_sFna;
                    break;
                }
            }
            if(j>=iavs.size()) { // 若没有找到则认为已经删除
                adpt.remove(item);
                i--;
            }
        }
        adpt.notifyDataSetChanged();
    }

    /**
     * Adds the file name the input page returned under Fna.
     */
    public void RefreshForAddFile(Intent intent){
        if(intent==null)
            return;
        Bundle bundle = intent.getExtras();
        if(bundle==null)
            return;
        String sFna = bundle.getString("Fna");
        IAVItem item = new IAVItem(sFna,(byte[])null);

        IAVAdapter adpt = (IAVAdapter)getAdapter();
        if(adpt==null)
            return  ;

        // Inserts before the last item, the add tile in edit mode; with [a,b,+] the new item lands
        // at index 2, which is getCount()-2 after the insert, so GetImage starts there.
        adpt.insert(item,adpt.getCount()-1);

        GetImage(adpt.getCount()-2);
    }

    /**
     * Finds the first item from index onward that still needs image data and requests it, then
     * continues from the next index when the reply arrives; one request runs at a time and the
     * chain ends past the last item.
     */
    void GetImage(final int index){
        final IAVAdapter adpt = (IAVAdapter) getAdapter();
        if(adpt==null)
            return  ;
        if(index>= adpt.getCount())
            return ;
        final IAVItem item = (IAVItem) adpt.getItem(index);
        // 只获取尚未加载的图像
        if(item.m_sFna.isEmpty() || item.m_bf!=null || item.GetType()!=MediaFile.IMAGE){
            // Skips the add tile, items already loaded and non-images by moving on to the next
            // index.
            GetImage(index+1);
            return ;
        }

        JSONObject js = new JSONObject();
        try {
            js.put("LB",adpt.m_nlb);
            js.put("BookPath", SysVar.m_book.BookPath());
            js.put("ID",adpt.m_nid);
            js.put("Fna",item.m_sFna);
            js.put("Format",0);
        }catch (JSONException ex){
            return ;
        }

        m_hdl = new HttpHandler("IAV/ReadItem",js.toString().getBytes()) {
            @Override
            public void handleMessage(Message msg) {
                // The reply bytes become the item's image data and the grid redraws before the
                // next item is requested.
                item.m_bf = (byte[])msg.obj;
                adpt.notifyDataSetChanged();

                GetImage(index+1);
            }
        };
    }

}
