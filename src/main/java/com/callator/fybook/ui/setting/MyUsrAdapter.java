/*
 * Renders MyUsrActivity's rows: the total row collapses to one centred line, and customer rows
 * show the name, the USR and field 3.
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
import bht.java.base.data.Usr;

import com.callator.fybook.R;

import java.util.List;

public class MyUsrAdapter extends ArrayAdapter {
    private final int resourceId;
    public MyUsrAdapter(Context context, int textViewResourceId, List<Smrds> objects){
        super(context,textViewResourceId, objects);
        resourceId=textViewResourceId;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Usr rd=(Usr) getItem(position);
        // Inflating a fresh view for each row keeps the hidden views of the total row from leaking
        // into customer rows.
        View view=LayoutInflater.from(getContext()).inflate(resourceId,null);//动态获取布局文件

        int[] id={R.id.myusr_usrname, R.id.myusr_usr, R.id.myusr_book,};
        TextView[] v=new TextView[id.length];
        for(int i=0;i<v.length;i++)
            v[i]=(TextView)view.findViewById(id[i]);

        // An empty USR marks the total row; only the middle view stays visible, showing field 2.
        if(rd.GetString(Usr.USR).isEmpty()) {//合计
            for(int i=0;i<v.length;i++)
                if(i!=1)v[i].setVisibility(TextView.GONE);
            v[1].setGravity(Gravity.CENTER);
            v[1].setTextColor(Color.BLACK);
            v[1].setText(rd.GetString(2));
        }else {
            v[0].setText(rd.GetString(Usr.NAME));
            v[1].setText(rd.GetString(Usr.USR));
            v[2].setText(rd.GetString(3));
        }
        return view;
    }
}
