/*
 * List adapter that inflates the given row layout itself and fills the row's icon, name and value
 * from each SettingItem's fields.
 */
package com.callator.fybook.ui.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.callator.fybook.R;

import java.util.List;

/**
 * Rows of the settings page: the row's icon, its name and its value.
 */
public class SettingAdapter extends ArrayAdapter<SettingItem> {
    private final int resourceId;
    public SettingAdapter(Context context, int textViewResourceId, List<SettingItem> objects) {
        super(context, textViewResourceId, objects);
        // Kept because getView inflates this layout, which must contain the setting_item_icon,
        // setting_item_name and setting_item_value views.
        resourceId = textViewResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingItem item = getItem(position);
        // A recycled row is refilled in place. All three views are set every time, so no value
        // from a former item stays.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
        ((ImageView) view.findViewById(R.id.setting_item_icon)).setImageResource(item.m_nIcon);
        ((TextView) view.findViewById(R.id.setting_item_name)).setText(item.m_sName);
        ((TextView) view.findViewById(R.id.setting_item_value)).setText(item.m_sValue);
        return view;
    }
}
