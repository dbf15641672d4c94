/*
 * Turns a list of Grade records into ListView rows. Each row is inflated from the layout id given
 * at construction. It shows the generation number followed by 代 and the record's word text, both
 * at FONTSIZE.
 */
package com.callator.fybook.ui.grade;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.Grade;

import com.callator.fybook.R;

import java.util.List;

/**
 * 代次列表适配类
 */
public class GradeAdapter extends ArrayAdapter
{
    final int m_resourceId;
    public static final int FONTSIZE=24;

    public GradeAdapter(Context context, int textViewResourceId, List<Smrds> objects)
    {
        super(context, textViewResourceId, objects);
        m_resourceId=textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Items are held as Smrds but cast to Grade here, so the list must contain only Grade
        // objects.
        Grade m=(Grade)getItem(position);
        View view= LayoutInflater.from(getContext()).inflate(m_resourceId,null);
        TextView tv=view.findViewById(R.id.grade_index);
        tv.setText(String.valueOf(m.GetLong(Grade.GRADE))+"代");
        tv.setTextSize(FONTSIZE);
        tv=view.findViewById(R.id.grade_word);
        tv.setText(m.GetString(Grade.WORD));
        tv.setTextSize(FONTSIZE);
        return view;
    }
}
