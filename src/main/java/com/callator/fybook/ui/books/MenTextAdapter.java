/*
 * Renders one chapter-text row: the FyMen NAME becomes HTML formatted according to the row's ID,
 * and the photo bytes in m_bf, when present, are decoded into the image view.
 */
package com.callator.fybook.ui.books;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;

import java.util.List;

public class MenTextAdapter extends ArrayAdapter {
    final int m_resourceId;

    public MenTextAdapter(Context context, int resourceId, List<Smrds> objects) {
        super(context, resourceId, objects);
        m_resourceId = resourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FyMen m = (FyMen)getItem(position);

        // Inflating a fresh view each time keeps the gravity, size and spacing set for one row
        // type from carrying over into another.
        View view = LayoutInflater.from(getContext()).inflate(m_resourceId, null);
        //显示文字
        TextView tv = (TextView)view.findViewById(R.id.men_text);
        String str = m.GetString(FyMen.NAME);
        switch ((int)m.GetLong(FyMen.ID)) {
            case -1:
                str = "<br><b>" + str + "</b>";
                tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tv.setTextSize(20);
                break;
            case -2:
                str = "<br>&nbsp　　" + str.trim().replace("\n","<br>&nbsp　　");
                break;
            case -3:
                tv.setLineSpacing(0, 0.7f);
                str = ("\n" + str + "\n").replace("\n","<br>");
                break;
            case -4:
                str = "<b>" + str + "</b>";
                tv.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                break;
            // Other IDs, including any non-negative person ID, show the bold, indented name
            // followed by LinkFieldText, whose line breaks are indented the same way.
            default:
                str = "<b>" + str + "</b>";
                str = "&nbsp　　" + str + "　";
                str += m.LinkFieldText().replace("\n","<br>&nbsp　　");
                break;
        }
        tv.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));

        //图片处理
        ImageView img = (ImageView)view.findViewById(R.id.men_text_image);
        // When decoding fails, the image stays visible but no bitmap is set here.
        img.setVisibility(m.m_bf == null ? View.GONE : View.VISIBLE);
        if (m.m_bf != null) {
            Bitmap bmp = BitmapFactory.decodeByteArray(m.m_bf, 0, m.m_bf.length);
            if (bmp != null) img.setImageBitmap(bmp);
        }

        return view;
    }
}
