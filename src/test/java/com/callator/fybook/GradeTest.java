package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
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
        Fy.Settle();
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
        Fy.Settle();
        ListView list = page.getView().findViewById(R.id.grade_list);
        List<String> ard = new ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            ard.add(((TextView) v.findViewById(R.id.grade_index)).getText() + " " + ((TextView) v.findViewById(R.id.grade_word)).getText());
        }
        return ard;
    }

    /** Clicks the row; answers the dialog's words/positions, its message, or "" when none shows. */
    private static String Click(GradeFragment page, int i) {
        ListView list = page.getView().findViewById(R.id.grade_list);
        ShadowDialog.reset();
        list.performItemClick(null, i, i);
        Fy.Settle();
        if (ShadowDialog.getLatestDialog() == null) return "";
        TextView word = Fy.Dialog().findViewById(R.id.grade_edit_word), pos = Fy.Dialog().findViewById(R.id.grade_edit_pos);
        return word == null ? Fy.DialogText() : word.getText() + "/" + pos.getText();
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
        Fy.Men(book, Men(book, root, "李三世", 1).GetLong(FyMen.ID), "李四世");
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

    /** A book without words offers only "不指定"; once it has them for the whole book, no roots. */
    @Test
    public void aBookWithNoGenerationWords() throws Exception {
        Usr usr = Fy.User("王一", "252525");
        AFyBook book = Fy.Book(usr, "王氏家谱", "王", 0);
        GradeFragment page = Page(usr, book, new Enpower());
        assertEquals(List.of(), Roots(page));
        assertEquals(List.of("1代 ╋"), Rows(page));
        Edit(page, 0, "宗", "中");
        Fy.Men(book, -1, "王甲");
        Fy.Men(book, -1, "王乙");
        page = Page(usr, book, new Enpower());
        assertEquals(List.of(), Roots(page));
        assertEquals(List.of("1代 宗×", "2代 ╋"), Rows(page));
        assertEquals(1, Fy.Call("Book/Delete", Fy.Js("BID", book.GetLong(FyBook.BID))).getInt("Ret"));
        assertEquals("家谱不存在", Click(page, 0));
    }

    /** With several roots each keeps its own words, and "不指定" goes once one has some. */
    @Test
    public void severalRoots() throws Exception {
        Usr usr = Fy.User("赵一", "262626");
        AFyBook book = Fy.Book(usr, "赵氏家谱", "赵", 0);
        FyMen a = Fy.Men(book, -1, "赵甲"), b = Fy.Men(book, -1, "赵乙");
        Fy.Men(book, a.GetLong(FyMen.ID), "赵甲子");
        GradeFragment page = Page(usr, book, new Enpower());
        assertEquals(List.of("不指定", "赵甲", "赵乙"), Roots(page));
        assertEquals(List.of("1代 ", "2代 ", "3代 ╋"), Rows(page));
        PickRoot(page, 2);
        assertEquals(List.of("1代 ", "2代 ╋"), Rows(page));
        Edit(page, 0, "仁", "中");
        assertEquals(List.of("赵甲", "赵乙"), Roots(page));
        assertEquals(List.of("1代 仁×", "2代 ╋"), Rows(page));
        PickRoot(page, 0);
        assertEquals(List.of("1代 ", "2代 ", "3代 ╋"), Rows(page));
        Edit(page, 0, "义", "尾");
        assertEquals(List.of("1代 ×义", "2代 ", "3代 ╋"), Rows(page));
        assertEquals("义", Stored(a, 1).getString("Word"));
        assertEquals("仁", Stored(b, 1).getString("Word"));
    }

    /** Positions fewer or more than the words, and a word twice in one generation. */
    @Test
    public void wordsAndTheirPositions() throws Exception {
        Usr usr = Fy.User("钱一", "272727");
        GradeFragment page = Page(usr, Fy.Book(usr, "钱氏家谱", "钱", 0), new Enpower());
        Edit(page, 0, "明华", "尾");   // a missing position is 中
        assertEquals(List.of("1代 ×明、华×", "2代 ╋"), Rows(page));
        assertEquals("明华/尾中", Click(page, 0));
        Edit(page, 0, "明", "中尾");   // a position without a word is dropped
        assertEquals("明/中", Click(page, 0));
        Edit(page, 0, "明明", "中");
        assertEquals("明字重复", Fy.DialogText());
        assertEquals(List.of("1代 明×", "2代 ╋"), Rows(page));
        Edit(page, 0, "明明", "中尾");   // the same word in two positions
        assertEquals(List.of("1代 明×、×明", "2代 ╋"), Rows(page));
    }

    /** A reader, and an editor of a branch only: the words shown, no placeholders, no editing. */
    @Test
    public void aReaderMayNotEdit() throws Exception {
        Usr chief = Fy.User("孙一", "282828"), reader = Fy.User("孙二", "292929");
        AFyBook book = Fy.Book(chief, "孙氏家谱", "孙", 2);
        FyMen root = Fy.Men(book, -1, "孙始祖");
        FyMen son = Fy.Men(book, root.GetLong(FyMen.ID), "孙二世");
        Grade gd = new Grade(root);
        gd.set(Grade.GRADE, 1L);
        gd.set(Grade.WORD, "礼\n中");
        assertEquals(1, Fy.Call("Grade/Save", gd.ToJson(null)).getInt("Ret"));
        Enpower branch = new Enpower(book.GetLong(FyBook.BID), reader.GetString(Usr.USR), 1);
        branch.set(Enpower.ID, son.GetLong(FyMen.ID));
        for (Enpower pwr : new Enpower[]{new Enpower(), branch}) {
            GradeFragment page = Page(reader, book, pwr);
            assertEquals(List.of("1代 礼×"), Rows(page));
            assertEquals("", Click(page, 0));
            assertFalse(Cmd(page, 0, 2));
        }
    }
}
