/*
 * Array adapter that shows each FyBook on the shelf as one row: a view inflated from the given
 * layout, with the book name in its book_mencount text at size 20.
 */
package com.callator.fybook;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class FyBookAdapter extends ArrayAdapter {
    private final int resourceId;
    public FyBookAdapter(Context context, int textViewResourceId, List<FyBook> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final FyBook m = (FyBook)getItem(position); // 获取当前项的Book实例

        // A new row is inflated on every call and convertView is not reused, so no state carries
        // over between rows.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);
        TextView vName=(TextView)view.findViewById(R.id.book_mencount);
        vName.setText(m.m_sName);
        vName.setTextSize(20);
        return view;
    }
}
