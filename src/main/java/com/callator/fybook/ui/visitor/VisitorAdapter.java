/*
 * Renders each authorization record as one row with three text fields: the access level from
 * Enpower.Visitor applied to EDIT, the user name, and the account. When a member name is set, it
 * is appended to the account, e.g. "u1，授权：Name".
 */
package com.callator.fybook.ui.visitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;

import com.callator.fybook.R;

import java.util.List;

/**
 * 编著授权、读者授权界面列表
 */
public class VisitorAdapter extends ArrayAdapter {
    private final int resourceId;

    public VisitorAdapter(Context context, int textViewResourceId, List<Smrds> objects) {
        super(context, textViewResourceId, objects);
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to Enpower, so the list must hold only Enpower records.
        Enpower pwr = (Enpower)getItem(position);
        // A fresh row is inflated for every call from the layout passed to the constructor.
        View view = LayoutInflater.from(getContext()).inflate(resourceId, null);

        TextView v;
        v = view.findViewById(R.id.visitor_edit);
        // EDIT is narrowed to int before Enpower.Visitor turns it into display text.
        v.setText(Enpower.Visitor((int) pwr.GetLong(Enpower.EDIT)));
        v.setTextSize(22);

        v = view.findViewById(R.id.visitor_name);
        v.setText(pwr.GetString(Enpower.USRNAME));
        v.setTextSize(22);

        v = view.findViewById(R.id.visitor_usr);
        String sx = pwr.GetString(Enpower.USR);
        if (!pwr.GetString(Enpower.MENNAME).isEmpty())
            sx += "，授权："+pwr.GetString(Enpower.MENNAME);
        v.setText(sx);
        return view;
    }

}
