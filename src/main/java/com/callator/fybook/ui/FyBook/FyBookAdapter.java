/*
 * Adapter that turns each book in the list into one row showing only the book's NAME. Each item is
 * cast to AFyBook, so the list handed in by FyBookActivity must hold AFyBook records.
 */
package com.callator.fybook.ui.FyBook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;

import com.callator.fybook.R;

import java.util.List;

public class FyBookAdapter extends ArrayAdapter {

    /**
     * Layout inflated for every row; it must contain a TextView with id book_name.
     */
    private final int resourceId;
    public FyBookAdapter(Context context, int textViewResourceId,
                         List<Smrds> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AFyBook book = (AFyBook)getItem(position);
        // A fresh row is inflated on each call and convertView is not reused, so every row gets
        // its own view.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView vName = (TextView)view.findViewById(R.id.book_name);
        vName.setText(book.GetString(FyBook.NAME));   vName.setTextSize(20);
        return view;
    }
}
