package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.SmHttpData;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Usr;

import com.callator.fybook.common_android.ABht;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.MenBrowse.MenBrowse;
import com.callator.fybook.ui.books.BookTextActivity;
import com.callator.fybook.ui.books.BooksFragment;
import com.callator.fybook.ui.books.FamousActivity;
import com.callator.fybook.ui.books.GradeTextActivity;
import com.callator.fybook.ui.books.MenDirActivity;
import com.callator.fybook.ui.books.MenTextActivity;
import com.callator.fybook.ui.men.MenPhotoActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 to 13: the chapters, the texts, branches, words and famous people of the book. */
@RunWith(RobolectricTestRunner.class)
public class BooksTest {
    private Usr chief;
    private AFyBook book;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Fy.Start();
        chief = Fy.User("李一", "123456");
        book = Fy.Book(chief, "李氏家谱", "李", 0);
    }

    /** The chapters tab of the book, opened by the user. */
    private ListView Chapters(Usr usr, Enpower pwr) {
        main = Fy.Open(usr, book, pwr);
        return Fy.Tab(main, R.id.men_rank, BooksFragment.class).getView().findViewById(R.id.books_list);
    }

    private static List<String> Names(ListView list) {
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ars.add(((Smrds) list.getAdapter().getItem(i)).GetString(BookDir.NAME));
        return ars;
    }

    /** The names of the list ntab as stored. */
    private List<String> Stored(int ntab) throws Exception {
        JSONArray jr = Fy.Call("BookDir/ReadAll", Fy.Js("ntab", ntab, "BID", book.GetLong(FyBook.BID))).getJSONArray("List");
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < jr.length(); i++) ars.add(jr.getJSONObject(i).getString("3"));
        return ars;
    }

    private static List<String> Plus(List<String> ars) {
        ars = new ArrayList<>(ars);
        ars.add("╋");
        return ars;
    }

    private static void Click(ListView list, int pos) {
        list.performItemClick(null, pos, pos);
        Fy.Settle();
    }

    /** Long-presses the row: the titles of its menu; with sItem, picks that item. */
    private static List<String> LongPress(ListView list, int pos, String sItem) {
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.reset();
        list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idle();
        List<String> ars = new ArrayList<>();
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (d == null) return ars;
        ListView lv = d.getListView();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) ars.add(lv.getAdapter().getItem(i).toString());
        if (sItem != null) {
            assertTrue(ars + "", ars.contains(sItem));
            ShadowDialog.reset();
            lv.performItemClick(null, ars.indexOf(sItem), 0);
            Fy.Settle();
        } else d.dismiss();
        return ars;
    }

    /** Types the name into the dialog on top and confirms it. */
    private static void Name(String sName) {
        for (View v : ABht.GetAllChildren(Fy.Dialog().getWindow().getDecorView()))
            if (v instanceof EditText) ((EditText) v).setText(sName);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The chapter kinds that the new-chapter dialog on top offers. */
    private static List<String> Kinds() {
        ListView lv = Fy.Dialog().getListView();
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) ars.add(lv.getAdapter().getItem(i).toString());
        return ars;
    }

    private static byte[] Jpeg(int color) {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Stores a picture as the app's MenPhotoActivity sends it. */
    private void Photo(int ntab, long id) throws Exception {
        JSONObject js = Fy.Js("ntab", ntab, "BookPath", book.BookPath(), "ID", id, "Index", 0);
        byte[] ret = ABht.GetHttpBytes(SysVar.HttpUrl() + "Men/SavePhoto", SmHttpData.GetBytes(js, new byte[][]{Jpeg(0xff3366cc)}));
        assertEquals(1, Bht.JsonObj(new String(ret, "UTF-8")).getInt("Ret"));
    }

    private static List<String> Def(String sSuname) {
        List<String> ars = new ArrayList<>();
        for (Smrds rd : BookDir.Def(sSuname, 0)) ars.add(rd.GetString(BookDir.NAME));
        return ars;
    }

    @Test
    public void job8InsertRenameMoveDeleteChapters() throws Exception {
        ListView list = Chapters(chief, new Enpower());
        List<String> ars = Def("李");
        assertEquals(Plus(ars), Names(list));
        LongPress(list, 0, "在此处插入一个新章节");
        Name("凡例");
        LongPress(list, 1, "修改章节名");
        Name("前言");
        LongPress(list, 0, "后移一个章节");
        LongPress(list, 3, "删除此章节");
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        ars.set(0, "凡例");
        ars.add(0, "前言");
        ars.remove(3);
        assertEquals(ars, Stored(0));
        assertEquals(Plus(ars), Names(list));
    }
}
