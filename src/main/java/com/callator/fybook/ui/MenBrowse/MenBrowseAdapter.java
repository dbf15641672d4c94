/*
 * Row adapter for member search results: it takes the row FyMenAdapter builds, blanks its
 * position, position-name and count texts, and puts field 21 of the member in the complex-name
 * text.
 */
package com.callator.fybook.ui.MenBrowse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;
import com.callator.fybook.ui.men.FyMenAdapter;

import java.util.List;

/** 成员搜索结果列表的适配器
 */
public class MenBrowseAdapter extends FyMenAdapter {

    public MenBrowseAdapter(Context _context, int text_resource, List<Smrds> data) { super(_context,text_resource,data); }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The base class fills the row first; the fields below are overwritten after it so search
        // rows show them empty.
        View view = super.getView(position,convertView,parent);
        FyMen m = (FyMen)getItem(position);
        // 清空位置、排行及数量
        TextView tv = (TextView)view.findViewById(R.id.fymen_position);
        tv.setText("");
        tv = (TextView)view.findViewById(R.id.fymen_position_name);
        tv.setText("");
        tv = (TextView)view.findViewById(R.id.fymen_count);
        tv.setText("");
        // 复合名称
        tv = (TextView)view.findViewById(R.id.complex_name);
        tv.setText(m.GetString(21));
        return view;
    }
}
