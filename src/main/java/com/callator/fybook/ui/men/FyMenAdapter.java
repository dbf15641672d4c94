/*
 * Builds one list row per member: a round photo or default picture, a grade number, the full name,
 * a son count, the ArcName text and a chapter marker. Each row's number depends on every row above
 * it.
 */
package com.callator.fybook.ui.men;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;

import java.util.List;

public class FyMenAdapter extends ArrayAdapter {
	private final int resourceId;
	public FyMenAdapter(Context context, int textViewResourceId, List<Smrds> objects) {
		super(context, textViewResourceId, objects);
		resourceId = textViewResourceId;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		bht.java.base.data.FyMen m = (bht.java.base.data.FyMen)getItem(position);
		View view=LayoutInflater.from(getContext()).inflate(this.resourceId,null);
		ImageView fymenImage=(ImageView)view.findViewById(R.id.fymen_image);
		// Without photo bytes the default picture is used; bytes that fail to decode leave the
		// image as the layout set it.
		if(m.m_bf==null){
			fymenImage.setImageResource(R.drawable.def_men);
		}else {
			Bitmap bmp = BitmapFactory.decodeByteArray(m.m_bf, 0, m.m_bf.length);
			if(bmp!=null) bmp= ABht.ToRoundBitmap(bmp);
			if(bmp!=null) fymenImage.setImageBitmap(bmp);
		}
		// The number is position+1 plus the SEPARATE values of this row and all rows above; e.g.
		// at position 2 with SEPARATE 0, 1, 0 it shows 3+1=4.
		int i,grades=position+1;
		bht.java.base.data.FyMen gm;
		for(i=0;i<=position;i++){
			gm=(bht.java.base.data.FyMen)getItem(i);
			grades=(int)(grades+gm.GetLong(bht.java.base.data.FyMen.SEPARATE));
		}

		TextView tv=(TextView)view.findViewById(R.id.fymen_position);
		tv.setText(String.valueOf(grades));
		tv.setTextSize(28);


		tv=(TextView)view.findViewById(R.id.fymen_name);
		tv.setText(m.FullName());
		tv.setTextSize(28);

		tv=(TextView)view.findViewById(R.id.fymen_count);
		String str="";
		if(!Bht.IsEmpty(m.m_sSon)){
			// The count shows only above one, e.g. 3 gives 3人; an empty value, 0 or 1 leaves it
			// blank.
			if(Long.valueOf(m.m_sSon)>1) str+= m.m_sSon+"人";
		}
		tv.setText(str);

		tv=(TextView)view.findViewById(R.id.complex_name);
		tv.setText(m.ArcName());

		fymenImage=(ImageView)view.findViewById(R.id.fymen_chapter);
		str=m.GetString(bht.java.base.data.FyMen.CHAPTER);
		// The chapter icon shows only when the CHAPTER field has text.
		fymenImage.setVisibility(str.isEmpty()?View.GONE:View.VISIBLE);

		return view;
	}
}
