/*
 * Builds each row of the repeat list from a freshly inflated layout. Each row shows a count with a
 * suffix, a parent text (field 13) and a son text (field 3), all at size 20. The parent text turns
 * black when fields 11 and 17 of the member match.
 */
package com.callator.fybook.ui.MenBrowse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;

import java.util.List;

public class MenRepeatAdapter extends ArrayAdapter {
    private  final int resourceId;
    public MenRepeatAdapter(Context _context, int text_resource, List<Smrds> data) {
        super(_context, text_resource, data);
        this.resourceId = text_resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FyMen m = (FyMen)getItem(position);
        //为我们的每一个ListView的Item提供视图
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        TextView tv;
        // 父子雷同
        tv = (TextView)view.findViewById(R.id.men_repeat_count);
        tv.setText(m.GetLong(4) + "重　");
        tv.setTextSize(20);
        // 父亲
        tv = (TextView)view.findViewById(R.id.men_parent);
        tv.setText(m.GetString(13));
        tv.setTextSize(20);
        // When the fields differ the call is skipped and the text keeps the layout's colour, which
        // is safe because the row was just inflated.
        if(m.GetLong(11)==m.GetLong(17)) {
            tv.setTextColor(Color.BLACK);
        }
        // 儿子
        tv = (TextView)view.findViewById(R.id.men_son);
        tv.setText(m.GetString(3));
        tv.setTextSize(20);

        return view;
    }
}
