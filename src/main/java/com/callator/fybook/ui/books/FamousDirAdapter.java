/*
 * Renders each BookDir row as a freshly inflated item that shows a round photo and the row's name
 * in large text. The photo is decoded from the row's m_bf bytes, and rows without bytes show a
 * tab-specific default picture. FamousActivity fills m_bf as downloads finish and calls
 * notifyDataSetChanged, which redraws the rows through getView.
 */
package com.callator.fybook.ui.books;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;

import java.util.List;

public class FamousDirAdapter extends ArrayAdapter {
    int     m_ntab=1;
    final int m_resourceId;
    public FamousDirAdapter(Context context, int textViewResourceId, int ntab,List<Smrds> objects) {
        super(context, textViewResourceId, objects);
        m_resourceId = textViewResourceId;
        m_ntab=ntab;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookDir m=(BookDir)getItem(position);
        // convertView is not reused, so every redraw inflates a new view and decodes the photo
        // again.
        View view = LayoutInflater.from(getContext()).inflate(m_resourceId,null);

        ImageView img=(ImageView)view.findViewById(R.id.famous_image);
        // If the bytes fail to decode, no image is set and the view keeps what the layout gives
        // it.
        if (m.m_bf!=null && m.m_bf.length>0) {
            Bitmap bmp=BitmapFactory.decodeByteArray(m.m_bf,0,m.m_bf.length);
            if (bmp!=null) {
                bmp=ABht.ToRoundBitmap(bmp);
                img.setImageBitmap(bmp);
            }
        } else img.setImageResource(m_ntab==1?R.drawable.famous_outer:R.drawable.famous_inner);

        TextView tv=(TextView)view.findViewById(R.id.famous_name);
        tv.setTextSize(24);
        tv.setText(m.GetString(BookDir.NAME));
        return view;
    }
}
