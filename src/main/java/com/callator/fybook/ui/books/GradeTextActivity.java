/*
 * Shows a text page for the current book under a chapter heading taken from the launching intent's
 * "Chapter" extra. LoadPage posts the book ID to Men/GradeText and parses the reply into FyMen
 * rows. The LoadPage(List) overload then renders the heading as bold HTML and joins all rows into
 * one HTML string for the scrollable text view. If the intent or its extras are missing, the page
 * finishes at once.
 */
package com.callator.fybook.ui.books;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.main.SysVar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeTextActivity extends SmActivity {
    public static final int m_nClassID=33;

    TextView m_chapter=null;
    TextView m_tv=null;
    String   m_sChapter="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grade_text);
        setTitle("辈份谱文");

        m_chapter=findViewById(R.id.grade_text_chapter);
        m_chapter.setGravity(Gravity.CENTER);
        m_chapter.setTextSize(20);
        m_tv=findViewById(R.id.grade_text);
        // The scrolling movement method lets the plain TextView scroll long text without a
        // ScrollView.
        m_tv.setMovementMethod(ScrollingMovementMethod.getInstance());

        Intent intent = null;
        Bundle bundle = null;
        do {
            if ((intent = getIntent()) == null) break;
            if ((bundle = intent.getExtras()) == null) break;
            // getString returns null when the key is missing, and string concatenation would then
            // show "null" in the heading.
            m_sChapter = bundle.getString("Chapter");
            LoadPage();
            return;
        } while(false);
        finish();
    }

    @Override
    public void LoadPage() {
        JSONObject js = new JSONObject();
        try {
            js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
        } catch (JSONException e) {
            return;
        }
        new HttpHandler("Men/GradeText",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                List<Smrds> ard;
                do {
                    JSONObject ret = Bht.JsonObj((String) msg.obj);
                    // If the reply is rejected, nothing is rendered and both views keep their
                    // earlier text.
                    if (!ABht.JsonRet(GradeTextActivity.this,ret))	break;
                    try {
                        int nc = ret.getInt("Count");
                        // A Count of zero or less renders an empty body, but the chapter heading
                        // is still set.
                        if (nc<=0)
                            ard=new ArrayList<>();
                        else {
                            JSONArray jr=ret.getJSONArray("List");
                            ard=(new FyMen()).FromJson(jr);
                        }
                    } catch (JSONException e) {
                        break;
                    }
                    LoadPage(ard);
                } while(false);
            }
        };
    }

    /**
     * Rows with a non-negative ID get a bold heading numbered by list position plus one, so the
     * third row is numbered 3. Rows with a negative ID get no heading, which leaves gaps in the
     * numbering. Every row then adds the text of its field 21 followed by a blank line.
     */
    private void LoadPage(List<Smrds> ard) {
        if (ard==null) ard=new ArrayList<>();

        // The break tags put a blank line above and below the bold chapter name.
        String str="<b><br>"+m_sChapter+"<br></b>";
        m_chapter.setText(Html.fromHtml(str,Html.FROM_HTML_MODE_LEGACY));

        str="";
        for (int i=0;i<ard.size();i++) {
            Smrds rd=ard.get(i);
            if (rd.GetLong(FyMen.ID)>=0)
                str+="<b>&nbsp　　"+String.valueOf(i+1)+"、"+rd.GetString(FyMen.NAME)+"支系</b><br>";
            str+="&nbsp　　"+rd.GetString(21)+"<br><br>";
        }
        m_tv.setText(Html.fromHtml(str,Html.FROM_HTML_MODE_LEGACY));
    }
}
