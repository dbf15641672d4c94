/*
 * Builds each row of the relation list from a freshly inflated layout, ignoring convertView. Each
 * row shows a position, the member's full name and field 13, all at text size 22. Rows whose
 * fields 1 and 2 are equal show only the centred name.
 */
package com.callator.fybook.ui.MenBrowse;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;

import java.util.List;

public class MenRelationAdapter extends ArrayAdapter {
    private  final int resourceId;
    public MenRelationAdapter(Context _context, int text_resource, List<Smrds> data) {
        super(_context, text_resource, data);
        this.resourceId = text_resource;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FyMen m = (FyMen)getItem(position);
        //为我们的每一个ListView的Item提供视图
        View view = LayoutInflater.from(getContext()).inflate(resourceId,null);
        TextView tv;
        // 位置
        tv = (TextView)view.findViewById(R.id.men_position);
        // Shows the stored value plus one, so a stored 0 is shown as 1.
        tv.setText(String.valueOf(m.GetLong(4)+1));
        tv.setTextSize(22);
        // 名字
        tv = (TextView)view.findViewById(R.id.men_name);
        tv.setText(m.FullName());
        tv.setTextSize(22);
        // The same test is repeated below to hide the other text, so these rows show only the
        // centred name.
        if(m.GetLong(1)==m.GetLong(2)) {
            tv.setGravity(Gravity.CENTER);
        }
        // 其他
        tv = (TextView)view.findViewById(R.id.men_other);
        // Bht.ToFull converts field 13 before display.
        tv.setText(Bht.ToFull(m.GetString(13)));
        tv.setTextSize(22);
        if(m.GetLong(1)==m.GetLong(2)) tv.setVisibility(View.GONE);


        return view;
    }
}
