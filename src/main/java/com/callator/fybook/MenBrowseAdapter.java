/*
 * Fills each row of a FyMen list with the member's full name, enlarged, and a second name that
 * ComplexName derives against every member the adapter loaded into its own field.
 */
package com.callator.fybook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.callator.fybook.ui.men.FyMen;
import com.callator.fybook.ui.men.FyMenAdapter;

import java.util.ArrayList;
import java.util.List;

public class MenBrowseAdapter extends FyMenAdapter {
    /**
     * Read once when the adapter is created, loading only the six listed columns.
     */
    public ArrayList<FyMen> all_men=FyMen.Read(new String[]{"BID", "ID", "FID", "Name", "ArcName", "Chapter"}, "", "");

    public MenBrowseAdapter(Context context, int textViewResourceId, List<FyMen> objects) {
        super(context, textViewResourceId, (List) objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The view built by FyMenAdapter is kept, and only its two text fields are set here.
        View view = super.getView(position, convertView, parent);
        FyMen m = (FyMen) getItem(position);
        TextView fymenName = view.findViewById(R.id.enterAlwaysCollapsed);
        fymenName.setText(m.FullName());
        fymenName.setTextSize(28);
        TextView complexName = view.findViewById(R.id.center_vertical);
        complexName.setText(m.ComplexName(all_men));
        return view;
    }
}
