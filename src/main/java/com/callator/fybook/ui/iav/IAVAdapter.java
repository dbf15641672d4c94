/*
 * Adapts a list of IAVItem rows for a grid, and keeps the LB and ID that the rename request sends.
 * Each row shows the item's title and either a bitmap decoded from its cached bytes or an icon
 * chosen by media type. An item with an empty name shows the add icon. LocalPath picks a local
 * folder for the images from LB.
 */
package com.callator.fybook.ui.iav;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.MediaFile;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;

import java.util.List;

public class IAVAdapter extends ArrayAdapter {
    public int m_nlb = -1;
    public long m_nid = -1;
    public int resourceId;

    public IAVAdapter(Context context, int textViewResourceId, List<IAVItem> objects, int nlb, long nid) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
        this.m_nlb = nlb;
        this.m_nid = nid;
    }

    /**
     * LB 0 uses the FyMen image path for nid under the book's men root; any other LB uses
     * AFyBook.ImgPath(true).
     */
    public static String LocalPath(int nlb, long nid) {
        String path;
        if (nlb == 0)
            path = FyMen.MenImgPath(FyBook.MenRoot(SysVar.m_book.BookPath(SysVar.LocalRoot(), true)), nid);
        else path = AFyBook.ImgPath(true);
        return path;
    }

    public String LocalPath() {
        return LocalPath(m_nlb, m_nid);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IAVItem item = (IAVItem) getItem(position);
        // A new row is inflated on every call.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView tpc = (TextView) view.findViewById(R.id.tv_img);
        tpc.setText(Bht.FileTitle(item.m_sFna));
        ImageView img = view.findViewById(R.id.iv_img);
        // Only non-empty cached bytes are decoded; otherwise the row falls back to a type icon.
        if (item.m_bf != null && item.m_bf.length > 0) {
            Bitmap bmp = BitmapFactory.decodeByteArray(item.m_bf, 0, item.m_bf.length);
            img.setImageBitmap(bmp);
        } else {
            int type = item.GetType();
            switch (type) {
                case MediaFile.IMAGE://图片
                    img.setImageResource(R.drawable.file_image);
                    break;
                case MediaFile.AUDIO://音频
                    img.setImageResource(R.drawable.file_audio);
                    break;
                case MediaFile.VIDEO://视频
                    img.setImageResource(R.drawable.file_video);
                    break;
                default:
                    // An unknown type with a non-empty name keeps the layout's own image.
                    if (item.m_sFna.isEmpty()) img.setImageResource(R.drawable.add);
            }
        }
        return view;
    }

}
