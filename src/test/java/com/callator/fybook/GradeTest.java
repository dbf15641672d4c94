package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;
import bht.java.base.data.Usr;

import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.grade.GradeFragment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 24: the generation words of the third tab. */
@RunWith(RobolectricTestRunner.class)
public class GradeTest {
    @Before
    public void setUp() throws Exception {
        Fy.Start();
    }

    private static GradeFragment Page(Usr usr, AFyBook book, Enpower pwr) {
        return Fy.Tab(Fy.Open(usr, book, pwr), R.id.men_relation0, GradeFragment.class);
    }

    /** The roots offered, or none when the spinner is hidden. */
    private static List<String> Roots(GradeFragment page) {
        Spinner sp = page.getView().findViewById(R.id.grade_root);
        List<String> ard = new ArrayList<>();
        for (int i = 0; sp.getVisibility() == View.VISIBLE && i < sp.getCount(); i++)
            ard.add(((FyMen) sp.getItemAtPosition(i)).GetString(FyMen.NAME));
        return ard;
    }

    private static void PickRoot(GradeFragment page, int i) {
        Spinner sp = page.getView().findViewById(R.id.grade_root);
        sp.setSelection(i);
        Fy.Settle();
    }

    /** The rows as the list shows them: "1代 明×", ... */
    private static List<String> Rows(GradeFragment page) {
        ListView list = page.getView().findViewById(R.id.grade_list);
        List<String> ard = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            ard.add(((TextView) v.findViewById(R.id.grade_index)).getText() + " " + ((TextView) v.findViewById(R.id.grade_word)).getText());
        }
        return ard;
    }

    /** Clicks the row; answers the dialog's words and positions, "" when it showed none. */
    private static String Click(GradeFragment page, int i) {
        ListView list = page.getView().findViewById(R.id.grade_list);
        ShadowDialog.reset();
        list.performItemClick(null, i, i);
        Fy.Settle();
        if (ShadowDialog.getLatestDialog() == null) return "";
        return Text(R.id.grade_edit_word) + "/" + Text(R.id.grade_edit_pos);
    }

    private static String Text(int id) {
        return ((TextView) Fy.Dialog().findViewById(id)).getText().toString();
    }

    /** Edits the row's words and positions and saves them. */
    private static void Edit(GradeFragment page, int i, String sWords, String sPos) {
        Click(page, i);
        ((TextView) Fy.Dialog().findViewById(R.id.grade_edit_word)).setText(sWords);
        ((TextView) Fy.Dialog().findViewById(R.id.grade_edit_pos)).setText(sPos);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** What the stand-in keeps of the root's generation. */
    private static JSONObject Stored(FyMen root, long nGrade) throws Exception {
        Grade gd = new Grade(root);
        gd.set(Grade.GRADE, nGrade);
        return Fy.Call("Grade/Read", gd.ToJson(null));
    }

    @Test
    public void wordsOfAGenerationAreSavedAndShown() throws Exception {
        Usr usr = Fy.User("张一", "232323");
        AFyBook book = Fy.Book(usr, "张氏家谱", "张", 0);
        FyMen root = Fy.Men(book, -1, "张始祖");
        Fy.Men(book, root.GetLong(FyMen.ID), "张二世");
        GradeFragment page = Page(usr, book, new Enpower());
        assertEquals(List.of("不指定", "张始祖"), Roots(page));
        PickRoot(page, 1);
        assertEquals(List.of("1代 ", "2代 ", "3代 ╋"), Rows(page));
        Edit(page, 1, "明华", "中尾");
        assertEquals(List.of("1代 ", "2代 明×、×华", "3代 ╋"), Rows(page));
        assertEquals(List.of(), Roots(page));   // words per root now: one root, nothing to pick
        assertEquals("明华/中尾", Click(page, 1));
        assertEquals("明华", Stored(root, 2).getString("Word"));
    }

    /** A member of the book that a generation or more (nSkipped) lies apart from its father. */
    private static FyMen Men(AFyBook book, FyMen father, String sName, long nSkipped) throws Exception {
        FyMen men = Fy.Men(book, father.GetLong(FyMen.ID), sName);
        men.set(FyMen.SEPARATE, nSkipped);
        assertEquals(1, Fy.Call("Men/Save", men.ToJson(null)).getInt("Ret"));
        return men;
    }

    /**
     * Long-presses the row; takes the item of its menu (1 a generation here, 2 delete it, 3 it and
     * the later ones) and confirms it. False when the row has no menu.
     */
    private static boolean Cmd(GradeFragment page, int i, int nItem) {
        ListView list = page.getView().findViewById(R.id.grade_list);
        ShadowDialog.reset();
        list.showContextMenuForChild(list.getChildAt(i - list.getFirstVisiblePosition()));
        Fy.Settle();
        android.app.AlertDialog menu = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (menu == null) return false;
        menu.getListView().performItemClick(null, nItem - 1, nItem - 1);
        Fy.Settle();
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        return true;
    }

    /** Words of the root's line: a skipped generation among its members, and one with no words. */
    @Test
    public void aMissingGenerationInBetween() throws Exception {
        Usr usr = Fy.User("李一", "242424");
        AFyBook book = Fy.Book(usr, "李氏家谱", "李", 0);
        FyMen root = Fy.Men(book, -1, "李始祖");
        Men(book, Men(book, root, "李三世", 1), "李四世", 0);
        GradeFragment page = Page(usr, book, new Enpower());
        assertEquals(List.of("1代 ", "2代 ", "3代 ", "4代 ", "5代 ╋"), Rows(page));
        Edit(page, 0, "文", "中");
        Edit(page, 2, "武", "尾");
        Edit(page, 4, "德", "中");   // the row to append a generation
        assertEquals(List.of("1代 文×", "2代 ", "3代 ×武", "4代 ", "5代 德×", "6代 ╋"), Rows(page));
        assertTrue(Cmd(page, 1, 2));
        assertEquals(List.of("1代 文×", "2代 ×武", "3代 ", "4代 德×", "5代 ╋"), Rows(page));
        assertTrue(Cmd(page, 1, 1));
        assertEquals(List.of("1代 文×", "2代 ", "3代 ×武", "4代 ", "5代 德×", "6代 ╋"), Rows(page));
        assertFalse(Cmd(page, 5, 1));
        assertTrue(Cmd(page, 2, 3));
        assertEquals(List.of("1代 文×", "2代 ", "3代 ", "4代 ", "5代 ╋"), Rows(page));
        assertEquals("", Stored(root, 5).getString("Word"));
    }
}
