/*
 * Adapter for the chapter directory: each row inflates the given layout and shows the FyMen
 * CHAPTER text at size 20, including the number prefix that MenDirActivity.FillList adds.
 */
package com.callator.fybook.ui.books;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;

import java.util.List;

public class MenDirAdapter extends ArrayAdapter {
    final int m_resourceId;

    public MenDirAdapter(Context context, int resourceId, List<Smrds> objects) {
        super(context, resourceId, objects);
        m_resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FyMen m = (FyMen) getItem(position);

        // A new view is inflated on every call; convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(m_resourceId, null);
        TextView tv = (TextView) view.findViewById(R.id.men_dir_name);
        tv.setText(m.GetString(FyMen.CHAPTER));
        tv.setTextSize(20);

        return view;
    }

}
