/*
 * Renders each BookDir item as one row inflated from the layout supplied to the constructor,
 * showing only its name at a fixed font size.
 */
package com.callator.fybook.ui.books;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;

import com.callator.fybook.R;

import java.util.List;

/** 章节Adapter
 */
public class BooksAdapter extends ArrayAdapter {
    public static final int FONTSIZE=20;//内容字号
    final int  m_resourceId; //layoutID
    /**
     * The layout resource is kept so getView can inflate it for each row.
     */
    public BooksAdapter(Context context, int resource, List<Smrds> objects) {
        super(context, resource, objects);
        m_resourceId=resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items must be BookDir, or the cast throws.
        BookDir m= (BookDir) getItem(position);
        // Inflates a new row on every call and ignores convertView.
        View v= LayoutInflater.from(getContext()).inflate(m_resourceId,null ); //m_resourceId是layout的id
        TextView tv= v.findViewById(R.id.books_name);
        tv.setText(m.GetString(BookDir.NAME));
        tv.setTextSize(FONTSIZE);
        return v;
    }

}
