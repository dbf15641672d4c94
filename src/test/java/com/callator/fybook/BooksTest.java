/*
 * Robolectric tests that drive the book's chapter list and the pages it opens, checking both what
 * the lists show and what the server stores. setUp makes a user and a book. Chapters opens the
 * chapters tab as a given user with given rights; LongPress and Name answer the row menu and the
 * name dialog; Stored reads a list back through BookDir/ReadAll. An editor's list ends in a "╋"
 * row that adds an entry, so shown lists are compared with Plus(Stored(n)).
 */
package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.SmHttpData;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;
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
    /**
     * Maker of the book. Every test except aReaderMayNotEdit opens the book as this user with an
     * empty Enpower.
     */
    private Usr chief;
    private AFyBook book;
    /**
     * Set by Chapters; tests read the pages it starts from here.
     */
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
        // The ListView is fetched before Settle, and callers receive it only after Settle has run
        // the pending work.
        ListView list = Fy.Tab(main, R.id.men_rank, BooksFragment.class).getView().findViewById(R.id.books_list);
        Fy.Settle();
        return list;
    }

    private static List<String> Names(ListView list) {
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ars.add(((Smrds) list.getAdapter().getItem(i)).GetString(BookDir.NAME));
        return ars;
    }

    /** The names of the list ntab as stored. */
    private List<String> Stored(int ntab) throws Exception {
        // Fields come keyed by column number as text; "3" is the name, the same key BookDir/Save
        // takes the name under. ntab 0 is the chapters, and 1 and 2 are the lists that the two
        // famous-people chapters open.
        JSONArray jr = Fy.Call("BookDir/ReadAll", Fy.Js("ntab", ntab, "BID", book.GetLong(FyBook.BID))).getJSONArray("List");
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < jr.length(); i++) ars.add(jr.getJSONObject(i).getString("3"));
        return ars;
    }

    private static List<String> Plus(List<String> ars) {
        ars = new ArrayList<>(ars);
        // Works on a copy, so the caller's list is left unchanged.
        ars.add("╋");
        return ars;
    }

    private static void Click(ListView list, int pos) {
        list.performItemClick(null, pos, pos);
        Fy.Settle();
    }

    /** Long-presses the row: the titles of its menu; with sItem, picks that item. */
    private static List<String> LongPress(ListView list, int pos, String sItem) {
        // Selecting the row and idling first lays it out, so getChildAt finds it at its offset
        // from the first visible row.
        list.setSelection(pos);
        shadowOf(Looper.getMainLooper()).idle();
        // Cleared before the press, so getLatestDialog is the menu this press opened. It is null
        // when the row has no menu, as for a reader or the ╋ row, which gives an empty list.
        ShadowDialog.reset();
        list.showContextMenuForChild(list.getChildAt(pos - list.getFirstVisiblePosition()));
        shadowOf(Looper.getMainLooper()).idle();
        android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        if (d == null) return List.of();
        ListView lv = d.getListView();
        List<String> ars = Texts(lv);
        if (sItem != null) {
            assertTrue(ars + "", ars.contains(sItem));
            // Cleared again, so that afterwards only a dialog the item opens, such as a name box
            // or a confirmation, is the latest one.
            ShadowDialog.reset();
            lv.performItemClick(null, ars.indexOf(sItem), 0);
            Fy.Settle();
        } else d.dismiss();
        return ars;
    }

    /** Types the name into the dialog on top and confirms it. */
    private static void Name(String sName) {
        // Every EditText in the dialog on top gets the name, then the positive button confirms it.
        for (View v : ABht.GetAllChildren(Fy.Dialog().getWindow().getDecorView()))
            if (v instanceof EditText) ((EditText) v).setText(sName);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
    }

    /** The chapter kinds that the new-chapter dialog on top offers. */
    private static List<String> Kinds() {
        return Texts(Fy.Dialog().getListView());
    }

    private static List<String> Texts(ListView lv) {
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) ars.add(lv.getAdapter().getItem(i).toString());
        return ars;
    }

    /**
     * A 40×40 JPEG of one colour; each caller passes its own colour.
     */
    private static byte[] Jpeg(int color) {
        Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Stores a picture as the app's MenPhotoActivity sends it. */
    private void Photo(int ntab, long id) throws Exception {
        // Sends a JSON head plus one picture, packed by SmHttpData, straight to the server without
        // going through the pages; Ret 1 means the picture was stored.
        JSONObject js = Fy.Js("ntab", ntab, "BookPath", book.BookPath(), "ID", id, "Index", 0);
        byte[] ret = ABht.GetHttpBytes(SysVar.HttpUrl() + "Men/SavePhoto", SmHttpData.GetBytes(js, new byte[][]{Jpeg(0xff3366cc)}));
        assertEquals(1, Bht.JsonObj(new String(ret, "UTF-8")).getInt("Ret"));
    }

    /** The stored picture's bytes; none when there is no picture. */
    private byte[] Picture(int ntab, long id) throws Exception {
        // Tests expect null here when the entry has no picture, as after a famous person is
        // removed.
        return ABht.GetHttpBytes(SysVar.HttpUrl() + "Men/Photo", Fy.Js("ntab", ntab, "BookPath", book.BookPath(), "ID", id, "Index", 0).toString().getBytes());
    }

    /** A saved member of the book; a chapter name makes it start a branch. */
    private FyMen Men(long fid, String sName, String sChapter) throws Exception {
        FyMen men = Fy.Men(book, fid, sName);
        // A non-empty chapter, as in job10, makes the member head a branch shown under that name.
        men.set(FyMen.CHAPTER, sChapter);
        assertEquals(1, Fy.Call("Men/Save", men.ToJson(null)).getInt("Ret"));
        return men;
    }

    /** The page started from the activity is MenBrowse; it returns the member picked. */
    private static void Browse(Activity from, long id) {
        // Checks that the next page started for a result is MenBrowse, then answers it with
        // RESULT_OK and the picked ID, as a user's pick would.
        Intent started = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(MenBrowse.class.getName(), started.getComponent().getClassName());
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, new Intent().putExtra("ID", id));
        Fy.Settle();
    }

    /** Generation words of the root, saved as GradeFragment saves them: "words\npositions" a generation. */
    private void Words(FyMen root, int nGrade, String sWords) throws Exception {
        Grade gd = new Grade(root);
        // Each generation is saved as its own Grade row: its number, then a text of words, a line
        // break and one position character for each word.
        gd.set(Grade.GRADE, (long) nGrade);
        gd.set(Grade.WORD, sWords);
        assertEquals(1, Fy.Call("Grade/Save", gd.ToJson(null)).getInt("Ret"));
    }

    private static List<String> Def(String sSuname) {
        List<String> ars = new ArrayList<>();
        // The names of the default chapters that BookDir.Def builds for the surname. The list
        // shows them as rows 0 to 9, with the ╋ row at 10.
        for (Smrds rd : BookDir.Def(sSuname, 0)) ars.add(rd.GetString(BookDir.NAME));
        return ars;
    }

    @Test
    public void job8InsertRenameMoveDeleteChapters() throws Exception {
        // Chapter 100 is given text first, so deleting it later shows the warning that content
        // exists. Trace: insert 凡例 at 0; rename row 1 (chapter 100) to 前言; move row 0 down, giving
        // 前言, 凡例, second default; delete row 0 with the content warning; delete row 2, the third
        // default, with the plain question.
        assertEquals(1, Fy.Call("BookDir/UpdateTxt", Fy.Js("0", book.GetLong(FyBook.BID), "1", 100, "4", "序文", "6", 0)).getInt("Ret"));
        ListView list = Chapters(chief, new Enpower());
        List<String> ars = Def("李");
        assertEquals(Plus(ars), Names(list));
        LongPress(list, 0, "在此处插入一个新章节");
        Name("凡例");
        LongPress(list, 1, "修改章节名");
        Name("前言");
        LongPress(list, 0, "后移一个章节");
        assertEquals(List.of("前言", "凡例", ars.get(1)), Names(list).subList(0, 3));
        LongPress(list, 0, "删除此章节");
        assertEquals("已经有编写的内容了，真的要删除此章节吗？", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        LongPress(list, 2, "删除此章节");
        assertEquals("真的要删除此章节吗？", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        // Expected result: the first default replaced by 凡例 and the third removed, both in storage
        // and on screen.
        ars.set(0, "凡例");
        ars.remove(2);
        assertEquals(ars, Stored(0));
        assertEquals(Plus(ars), Names(list));
    }

    @Test
    public void job9TextOfAChapterAndABiographyWithItsPicture() throws Exception {
        // Row 0 opens the first default chapter's text, which is edited, typed, saved and
        // confirmed, then read back from the server under key "4".
        ListView list = Chapters(chief, new Enpower());
        Click(list, 0);
        BookTextActivity text = Fy.Next(main, BookTextActivity.class);
        assertEquals("序言", ((TextView) text.findViewById(R.id.book_text_name)).getText().toString());
        Fy.Menu(text, R.drawable.edit_white);
        Fy.Type(text, R.id.book_text, "吾族世居陇西。\n代有闻人。");
        Fy.Menu(text, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        JSONObject cur = Fy.Call("BookDir/Read", Fy.Js("0", book.GetLong(FyBook.BID), "1", 100, "6", 0)).getJSONObject("Cur");
        assertEquals("吾族世居陇西。\n代有闻人。", cur.getString("4"));

        // Adds a famous person to list 1 on the server; row 2 opens that list.
        long id = Fy.Call("BookDir/Save", Fy.Js("0", book.GetLong(FyBook.BID), "2", 0, "3", "李白", "6", 1)).getLong("ID");
        Click(list, 2);
        FamousActivity famous = Fy.Next(main, FamousActivity.class);
        Click(famous.findViewById(R.id.famous_list), 0);
        text = Fy.Next(famous, BookTextActivity.class);
        Fy.Menu(text, R.drawable.edit_white);
        Fy.Type(text, R.id.book_text, "字太白，号青莲居士。");
        // Leaving edit mode keeps the text unsaved, so going back asks about it. The positive
        // answer saves the text and closes the page, which the server read below confirms.
        Fy.Menu(text, R.drawable.edit_white);   // out of edit mode, still unsaved
        text.onBackPressed();
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(text.isFinishing());
        Click(famous.findViewById(R.id.famous_list), 0);
        text = Fy.Next(famous, BookTextActivity.class);
        text.findViewById(R.id.book_text_image).performClick();
        MenPhotoActivity photo = Fy.Next(text, MenPhotoActivity.class);
        Fy.Menu(photo, R.drawable.photos);
        // The picker is answered with a file Uri of a JPEG written into the cache.
        File f = new File(photo.getCacheDir(), "pick.jpg");
        Bht.WriteFile(f.getPath(), Jpeg(0xffcc3333));
        shadowOf(photo).receiveResult(shadowOf(photo).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Fy.Settle();
        Fy.Menu(photo, R.drawable.checked);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(photo.isFinishing());
        // Back on the text page, the picture shown must equal the stored one decoded from the
        // server's bytes.
        Fy.Back(photo);
        Fy.Settle();
        assertEquals("字太白，号青莲居士。", Fy.Call("BookDir/Read", Fy.Js("0", book.GetLong(FyBook.BID), "1", id, "6", 1)).getJSONObject("Cur").getString("4"));
        byte[] bf = Picture(1, id);
        Bitmap shown = ((BitmapDrawable) ((ImageView) text.findViewById(R.id.book_text_image)).getDrawable()).getBitmap();
        assertTrue(BitmapFactory.decodeByteArray(bf, 0, bf.length).sameAs(shown));
    }

    @Test
    public void job10BranchesAndTheSearchForAMember() throws Exception {
        // The root has no chapter, third heads 三房, and son is under third. Row 6 lists two
        // branches, the root's numbered 1 and 三房 numbered 2. Searching for son opens the text of
        // third's branch.
        FyMen root = Men(-1, "李大", ""), third = Men(root.GetLong(FyMen.ID), "李三", "三房");
        Men(root.GetLong(FyMen.ID), "李二", "");
        FyMen son = Men(third.GetLong(FyMen.ID), "李四", "");
        Click(Chapters(chief, new Enpower()), 6);
        MenDirActivity dir = Fy.Next(main, MenDirActivity.class);
        ListView list = dir.findViewById(R.id.men_dir_list);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1　李大支系", ((FyMen) list.getAdapter().getItem(0)).GetString(FyMen.CHAPTER));
        assertEquals("2　三房", ((FyMen) list.getAdapter().getItem(1)).GetString(FyMen.CHAPTER));
        Fy.Menu(dir, R.drawable.search);
        Browse(dir, son.GetLong(FyMen.ID));
        MenTextActivity text = Fy.Next(dir, MenTextActivity.class);
        assertEquals(third.GetLong(FyMen.ID), text.getIntent().getLongExtra("ID", -1));
        assertEquals("2　三房", text.getIntent().getStringExtra("Chapter"));
    }

    @Test
    public void job11TextOfABranch() throws Exception {
        FyMen root = Men(-1, "李大", "");
        FyMen second = Men(root.GetLong(FyMen.ID), "李二", "");
        Men(root.GetLong(FyMen.ID), "李三", "三房");
        // Only second has a picture, so only its row carries bytes in m_bf.
        Photo(2, second.GetLong(FyMen.ID));
        Click(Chapters(chief, new Enpower()), 6);
        MenDirActivity dir = Fy.Next(main, MenDirActivity.class);
        Click(dir.findViewById(R.id.men_dir_list), 0);
        MenTextActivity text = Fy.Next(dir, MenTextActivity.class);
        ListView list = text.findViewById(R.id.men_text_list);
        List<String> ars = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FyMen m = (FyMen) list.getAdapter().getItem(i);
            // The row with ID -3 is the tree, checked by its └ line. Rows with other negative IDs
            // add only their name; members add their text after "：".
            if (m.GetLong(FyMen.ID) != -3) ars.add(m.GetString(FyMen.NAME) + (m.GetLong(FyMen.ID) >= 0 ? "：" + m.GetString(FyMen.CHAPTER) : ""));
            else assertTrue(m.GetString(FyMen.NAME).contains("└李三"));   // the tree
            assertEquals(m.GetLong(FyMen.ID) == second.GetLong(FyMen.ID), m.m_bf != null);
        }
        assertEquals(List.of("1　李大支系", "第 1 代", "李大：生子李二、李三。", "第 2 代", "李二：父李大。",
                "李三：父李大，后世子孙请参阅《三房》"), ars);
    }

    @Test
    public void job12GenerationWords() throws Exception {
        FyMen root = Men(-1, "李大", "");
        Men(root.GetLong(FyMen.ID), "李二", "");
        // Generation 1 is 文 at 中; generation 2 is 武 at 尾 and 德 at 中. The page must show "1 文×，2
        // ×武、德×", so 尾 puts × before the word and 中 puts it after.
        Words(root, 1, "文\n中");
        Words(root, 2, "武德\n尾中");
        Click(Chapters(chief, new Enpower()), 5);
        GradeTextActivity text = Fy.Next(main, GradeTextActivity.class);
        assertEquals("第五章　辈份用字", ((TextView) text.findViewById(R.id.grade_text_chapter)).getText().toString().trim());
        String str = ((TextView) text.findViewById(R.id.grade_text)).getText().toString();
        assertTrue(str, str.contains("1、李大支系\n") && str.contains("1 文×，2 ×武、德×"));
    }

    @Test
    public void job13FamousPeopleOfTheSurnameAndOfTheBook() throws Exception {
        FyMen root = Men(-1, "李大", ""), second = Men(root.GetLong(FyMen.ID), "李二", "");
        Photo(2, second.GetLong(FyMen.ID));
        ListView chapters = Chapters(chief, new Enpower());
        Click(chapters, 2);
        FamousActivity famous = Fy.Next(main, FamousActivity.class);
        ListView list = famous.findViewById(R.id.famous_list);
        // Clicking the empty list's only row, the ╋ row, asks for a name and adds it. Inserting at
        // 0 and then renaming row 1 leave two stored names.
        Click(list, 0);
        Name("李白");
        LongPress(list, 0, "在此处插入一个新名人");
        Name("李清照");
        LongPress(list, 1, "修改名人名字");
        Name("李太白");
        assertEquals(Plus(Stored(1)), Names(list));
        assertEquals(List.of("李清照", "李太白"), Stored(1));
        long id = ((BookDir) list.getAdapter().getItem(0)).GetLong(BookDir.ID);
        // A picture stored for row 0 must be removed along with that person.
        Photo(1, id);
        LongPress(list, 0, "移除此名人");
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("李太白"), Stored(1));
        assertNull(Picture(1, id));   // the picture goes with the person

        // Row 7 opens list 2. There both the ╋ row and insert open MenBrowse, and the picked
        // member becomes the entry. Trace: add second, insert root at 0, move it down, giving
        // second, root.
        Click(chapters, 7);
        famous = Fy.Next(main, FamousActivity.class);
        list = famous.findViewById(R.id.famous_list);
        Click(list, 0);
        Browse(famous, second.GetLong(FyMen.ID));
        LongPress(list, 0, "在此处插入一个新名人");
        Browse(famous, root.GetLong(FyMen.ID));
        LongPress(list, 0, "后移一人");
        assertEquals(List.of("李二", "李大", "╋"), Names(list));
        // Second's picture arrives with its row as m_bf.
        assertNotNull(((BookDir) list.getAdapter().getItem(0)).m_bf);
        // Removing row 1 drops root, leaving only second stored.
        LongPress(list, 1, "移除此名人");
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("李二"), Stored(2));
        assertEquals(Plus(Stored(2)), Names(list));
    }

    /** A new book's chapters are BookDir.Def, each opening its page; the first change stores them. */
    @Test
    public void theDefaultChapters() throws Exception {
        ListView list = Chapters(chief, new Enpower());
        assertEquals(Plus(Def("李")), Names(list));
        Class<?>[] pages = {BookTextActivity.class, BookTextActivity.class, FamousActivity.class, BookTextActivity.class,
                BookTextActivity.class, GradeTextActivity.class, MenDirActivity.class, FamousActivity.class};
        // Rows 0 to 7 must open these pages; the two famous-people rows pass ntab 1 and 2.
        for (int i = 0; i < pages.length; i++) {
            Click(list, i);
            Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(pages[i].getName(), started.getComponent().getClassName());
            if (i == 2 || i == 7) assertEquals(i == 2 ? 1 : 2, started.getIntExtra("ntab", 0));
        }
        // Opening pages stores nothing. The first change, moving row 9 up, stores all ten defaults
        // with the last two swapped.
        assertEquals(List.of(), Stored(0));
        LongPress(list, 9, "前移一个章节");
        List<String> ars = Def("李");
        ars.add(8, ars.remove(9));
        assertEquals(ars, Stored(0));
    }

    @Test
    public void insertAndMoveAtTheEnds() throws Exception {
        ListView list = Chapters(chief, new Enpower());
        // Row 0 offers no move up, row 9 offers no move down, and the ╋ row has no menu at all.
        assertFalse(LongPress(list, 0, null).contains("前移一个章节"));
        assertFalse(LongPress(list, 9, null).contains("后移一个章节"));
        assertEquals(List.of(), LongPress(list, 10, null));   // the ╋ row
        // Clicking ╋ appends 附录 as row 10. Inserting 题词 at 0 pushes it to row 11, and moving it up
        // puts it before the last default.
        Click(list, 10);
        Name("附录");
        LongPress(list, 0, "在此处插入一个新章节");
        Name("题词");
        LongPress(list, 11, "前移一个章节");
        List<String> ars = Def("李");
        ars.add(0, "题词");
        ars.add(10, "附录");
        assertEquals(ars, Stored(0));
        assertEquals(Plus(ars), Names(list));
    }

    /** Each kind of chapter but the free text is there at most once. */
    @Test
    public void aChapterKindAlreadyUsed() throws Exception {
        ListView list = Chapters(chief, new Enpower());
        // While every chapter kind is in use, only free text is offered. Inserting at 0 shifts the
        // defaults down by one, so row 8 is the book's famous-people chapter. Once it is deleted,
        // the ╋ row at 10 offers that kind again.
        LongPress(list, 0, "在此处插入一个新章节");
        assertEquals(List.of("自编素材"), Kinds());
        Name("凡例");
        LongPress(list, 8, "删除此章节");
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Click(list, 10);
        assertEquals(List.of("谱内名人", "自编素材"), Kinds());
        // Picking the first kind adds 名人录 as a famous-people chapter at row 10. The kind is then
        // in use again, and the neutral button closes the dialog.
        Fy.Dialog().getListView().performItemClick(null, 0, 0);
        Name("名人录");
        Click(list, 11);
        assertEquals(List.of("自编素材"), Kinds());
        Fy.Answer(DialogInterface.BUTTON_NEUTRAL);
        assertEquals("名人录", Names(list).get(10));
        Click(list, 10);
        assertEquals(FamousActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Click(list, 0);   // the other free text
        // Row 0, the inserted free-text chapter, opens its page with ID 105 in the intent.
        assertEquals(105, shadowOf(main).getNextStartedActivityForResult().intent.getLongExtra("ID", -1));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception {
        ListView list = Chapters(chief, new Enpower());
        // A blank or space-only name is refused with a message, for chapters and famous people
        // alike, and nothing reaches lists 0 or 1.
        LongPress(list, 0, "在此处插入一个新章节");
        Name(" ");
        assertEquals("章节名不能为空", Fy.DialogText());
        LongPress(list, 0, "修改章节名");
        Name("");
        assertEquals("章节名不能为空", Fy.DialogText());
        Click(list, 2);
        FamousActivity famous = Fy.Next(main, FamousActivity.class);
        Click(famous.findViewById(R.id.famous_list), 0);
        Name("  ");
        assertEquals("姓名不能为空", Fy.DialogText());
        assertEquals(List.of(), Stored(0));
        assertEquals(List.of(), Stored(1));
    }

    /** A reader, and an editor of one branch only, may read the chapters and texts but not change them. */
    @Test
    public void aReaderMayNotEdit() throws Exception {
        // A chapter text and a famous person are stored first, so there is something to read.
        long bid = book.GetLong(FyBook.BID);
        assertEquals(1, Fy.Call("BookDir/UpdateTxt", Fy.Js("0", bid, "1", 100, "4", "序文", "6", 0)).getInt("Ret"));
        assertEquals(1, Fy.Call("BookDir/Save", Fy.Js("0", bid, "2", 0, "3", "李白", "6", 1)).getInt("Ret"));
        Usr[] usrs = {Fy.User("王五", "123456"), Fy.User("李二", "123456")};
        // The two users get Enpower with 0 and with 1, and the second is set to member 1's branch.
        Enpower[] pwrs = {new Enpower(bid, usrs[0].GetString(Usr.USR), 0), new Enpower(bid, usrs[1].GetString(Usr.USR), 1)};
        pwrs[1].set(Enpower.ID, 1);   // an editor of member 1's branch
        for (int i = 0; i < usrs.length; i++) {
            ListView list = Chapters(usrs[i], pwrs[i]);
            // Neither user sees the ╋ row or a row menu. The text page shows the stored text
            // indented by two full-width spaces, with no menu items.
            assertEquals(Def("李"), Names(list));
            assertEquals(List.of(), LongPress(list, 0, null));
            Click(list, 0);
            BookTextActivity text = Fy.Next(main, BookTextActivity.class);
            assertEquals("　　序文", ((TextView) text.findViewById(R.id.book_text)).getText().toString());
            text.invalidateOptionsMenu();
            Fy.Settle();
            assertEquals(0, shadowOf(text).getOptionsMenu().size());
            Click(list, 2);
            ListView famous = Fy.Next(main, FamousActivity.class).findViewById(R.id.famous_list);
            assertEquals(List.of("李白"), Names(famous));
            assertEquals(List.of(), LongPress(famous, 0, null));
        }
    }
}
