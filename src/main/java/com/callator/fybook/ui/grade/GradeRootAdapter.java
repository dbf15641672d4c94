/*
 * Spinner adapter over Smrds rows. The base ArrayAdapter builds or reuses each row view, then its
 * text is overwritten with the row's FyMen.NAME value, for both the closed spinner and the
 * drop-down.
 */
package com.callator.fybook.ui.grade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;

import java.util.List;

/**
 * Spinner rows of the roots of the generation words: each shows the root member's name.
 */
public class GradeRootAdapter extends ArrayAdapter<Smrds> {
    public GradeRootAdapter(Context context, int textViewResourceId, List<Smrds> objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return SetName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return SetName(position, super.getDropDownView(position, convertView, parent));
    }

    /**
     * The row layout must hold a TextView with id android.R.id.text1, or the lookup and cast fail.
     */
    private View SetName(int position, View view) {
        ((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).GetString(FyMen.NAME));
        return view;
    }
}
