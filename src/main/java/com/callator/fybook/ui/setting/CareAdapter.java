/*
 * Renders CareActivity's list: a summary line, blue date headers, and visitor rows. getView treats
 * any row whose USR is empty as a summary or header. Position 0 shows the field 5 text, and other
 * such rows show their date. Visitor rows show field 5, the USR, the login count from field 4 and
 * the time of day.
 */
package com.callator.fybook.ui.setting;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.SmLog;

import com.callator.fybook.R;

import java.text.SimpleDateFormat;
import java.util.List;

public class CareAdapter extends ArrayAdapter {
    private final int resourceId;
    public CareAdapter(Context context, int textViewResourceId, List<Smrds> objects){
        super(context,textViewResourceId, objects);
        resourceId=textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SmLog rd=(SmLog) getItem(position);
        // A fresh view is inflated for every row, so visibility and colour changes never carry
        // over between rows.
        View view= LayoutInflater.from(getContext()).inflate(resourceId,null);//动态获取布局文件

        int[] id={R.id.care_usrname, R.id.care_usr, R.id.care_count,R.id.care_time};
        TextView[] v=new TextView[id.length];
        for(int i=0;i<v.length;i++)
            v[i]=(TextView)view.findViewById(id[i]);

        // Relies on newly created SmLog rows reporting an empty USR; only the count view stays
        // visible for these rows.
        if(rd.GetString(SmLog.USR).isEmpty()) {//合计或日期
            for(int i=0;i<v.length;i++)
                if(i!=2)v[i].setVisibility(TextView.GONE);
            v[2].setGravity(Gravity.CENTER);
            // Position 0 is always the summary row, because WriteList inserts it there last.
            if(position==0) {
                v[2].setTextColor(Color.BLACK);
                v[2].setText(rd.GetString(5));
            }else {
                v[2].setTextColor(Color.BLUE);
                SimpleDateFormat fmt=new SimpleDateFormat("yyyy年MM月dd日");
                String str=fmt.format(rd.GetDate(SmLog.T));
                v[2].setText(str);
            }
        }else {
            v[0].setTextSize(22);
            v[0].setText(rd.GetString(5));
            v[1].setText(rd.GetString(SmLog.USR));
            String str=String.valueOf(rd.GetLong(4))+"次";
            v[2].setText(str);
            SimpleDateFormat fmt=new SimpleDateFormat("HH:mm:ss");
            str=fmt.format(rd.GetDate(SmLog.T));
            v[3].setText(str);
        }
        return view;
    }
}
