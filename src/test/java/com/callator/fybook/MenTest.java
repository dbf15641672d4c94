package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bht.java.base.common.SmHttpData;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;
import bht.java.base.data.Usr;

import com.callator.fybook.common_android.ABht;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.MenBrowse.MenBrowse;
import com.callator.fybook.ui.MenBrowse.MenRelationActivity;
import com.callator.fybook.ui.MenBrowse.MenRepeatActivity;
import com.callator.fybook.ui.books.MenTextActivity;
import com.callator.fybook.ui.men.ChangeFidActivity;
import com.callator.fybook.ui.men.MenFragment;
import com.callator.fybook.ui.men.MenInfoActivity;
import com.callator.fybook.ui.men.MenPhotoActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 15 to 22: the member tab, a member's page, photos, fathers, branches, search, relations. */
@RunWith(RobolectricTestRunner.class)
public class MenTest {
    private Usr chief;
    private AFyBook book;
    private MainActivity main;
    private MenFragment page;
    private FyMen r, a, b, a1, b1;

    /** 张大 with sons 张二 (son 张四) and 张三 (son 张五), in a book of its chief. */
    @Before
    public void setUp() throws Exception {
        Fy.Start();
        chief = Fy.User("张主编", "123456");
        book = Fy.Book(chief, "张氏家谱", "张", 0);
        r = Fy.Men(book, -1, "张大");
        a = Fy.Men(book, Id(r), "张二");
        b = Fy.Men(book, Id(r), "张三");
        a1 = Fy.Men(book, Id(a), "张四");
        b1 = Fy.Men(book, Id(b), "张五");
    }

    private static long Id(Smrds m) {
        return m.GetLong(FyMen.ID);
    }

    private ListView Open(Usr usr, Enpower pwr) {
        main = Fy.Open(usr, book, pwr);
        page = Fy.Tab(main, R.id.men_position, MenFragment.class);
        return List();
    }

    private ListView List() {
        return page.getView().findViewById(R.id.list_view);
    }

    /** The names that the list shows. */
    private static String Rows(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((FyMen) list.getAdapter().getItem(i)).GetString(FyMen.NAME));
        return String.join(" ", names);
    }

    private static int Row(ListView list, String sName) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((FyMen) list.getAdapter().getItem(i)).GetString(FyMen.NAME).equals(sName)) return i;
        throw new AssertionError("no row " + sName + " in " + Rows(list));
    }

    private static View Child(ListView list, String sName) {
        return list.getChildAt(Row(list, sName) - list.getFirstVisiblePosition());
    }

    /** The count of brothers and sisters that the row shows. */
    private static String Count(ListView list, String sName) {
        return ((TextView) Child(list, sName).findViewById(R.id.fymen_count)).getText().toString();
    }

    /** Long-presses the row and picks the item of the menu that starts with sItem. */
    private static void LongPress(ListView list, String sName, String sItem) {
        list.showContextMenuForChild(Child(list, sName));
        Fy.Settle();
        ListView menu = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (menu.getAdapter().getItem(i).toString().startsWith(sItem)) {
                ShadowDialog.reset();
                menu.performItemClick(null, i, i);
                Fy.Settle();
                return;
            }
        fail("no item " + sItem);
    }

    private static String Text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The stored members of the book as "name<father" in order of the names. */
    private static String Stored(AFyBook bk) throws Exception {
        List<Smrds> all = new FyMen().FromJson(Fy.Call("Men/ReadLine", Fy.Js("BID", bk.GetLong(FyBook.BID))).getJSONArray("List"));
        List<String> set = new ArrayList<>();
        for (Smrds m : all) {
            int idx = FyMen.IndexOf(all, m.GetLong(FyMen.FID));
            set.add(m.GetString(FyMen.NAME) + "<" + (idx < 0 ? "" : all.get(idx).GetString(FyMen.NAME)));
        }
        Collections.sort(set);
        return String.join(" ", set);
    }

    private JSONObject Cur(long id) throws Exception {
        return Fy.Call("Men/ReadOne", Fy.Js("BID", book.GetLong(FyBook.BID), "ID", id)).getJSONObject("Cur");
    }

    /** Types the key into a search page and waits for the search, which starts half a second after the typing. */
    private static void Search(MenBrowse page, String sKey) throws Exception {
        Fy.Type(page, R.id.men_key, sKey);
        Thread.sleep(700);
        Fy.Settle();
    }

    /** Searches the key on the page and picks the member of that name. */
    private static void Pick(MenBrowse page, String sKey, String sName) throws Exception {
        Search(page, sKey);
        ListView list = page.findViewById(R.id.men_browse_list);
        list.performItemClick(null, Row(list, sName), 0);
        Fy.Settle();
    }

    /** Opens the member's page from its row. */
    private MenInfoActivity Info(String sName) {
        ListView list = List();
        list.performItemClick(null, Row(list, sName), 0);
        Fy.Settle();
        return Fy.Next(main, MenInfoActivity.class);
    }

    /** A red picture of the size as PNG bytes. */
    private static byte[] Png(int n) {
        Bitmap bmp = Bitmap.createBitmap(n, n, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.RED);
        for (int x = 0; x < n / 40; x++) for (int y = 0; y < n; y++) bmp.setPixel(x, y, Color.BLUE);   // a blue left edge
        return ABht.BitmapToBytes(bmp);
    }

    private byte[] Photo(long id) throws Exception {
        return ABht.GetHttpBytes(SysVar.HttpUrl() + "Men/Photo",
                Fy.Js("ntab", 2, "BookPath", book.BookPath(), "ID", id, "Index", 0).toString().getBytes());
    }

    private void SavePhoto(long id) throws Exception {
        ABht.GetHttpBytes(SysVar.HttpUrl() + "Men/SavePhoto", SmHttpData.GetBytes(
                Fy.Js("ntab", 2, "BookPath", book.BookPath(), "ID", id, "Index", 0), new byte[][]{Png(40)}));
    }

    /** The relation page of the two members, from the long-press menu and a search. */
    private MenRelationActivity Relation(ListView list, String sFrom, String sTo) throws Exception {
        LongPress(list, sFrom, "＃");
        MenBrowse browse = Fy.Next(main, MenBrowse.class);
        Pick(browse, sTo, sTo);
        Fy.Back(browse);
        return Fy.Next(main, MenRelationActivity.class);
    }

    /** The rows of a relation page: generation, then the two lines' names. */
    private static String Rows(MenRelationActivity rel) {
        ListView list = rel.findViewById(R.id.men_relation_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            FyMen m = (FyMen) list.getAdapter().getItem(i);
            rows.add((m.GetLong(FyMen.SEPARATE) + 1) + m.GetString(FyMen.NAME)
                    + (m.GetLong(FyMen.ID) == m.GetLong(FyMen.FID) ? "" : "/" + m.GetString(FyMen.ARCNAME)));
        }
        return String.join(" ", rows);
    }

    /** Job 15: the line by generations, siblings in the long-press menu, photos in the rows. */
    @Test
    public void memberListWithSiblings() throws Exception {
        SavePhoto(Id(b));
        ListView list = Open(chief, new Enpower());
        assertEquals("张大 张二 张四 ╋", Rows(list));
        assertEquals("2人", Count(list, "张二"));
        LongPress(list, "张二", "2代 张三");
        assertEquals("张大 张三 张五 ╋", Rows(list));
        assertTrue(((FyMen) list.getAdapter().getItem(1)).m_bf.length > 0);   // 张三's photo
        LongPress(list, "张三", "■");   // the branch's text
        Intent text = shadowOf(main).getNextStartedActivity();
        assertEquals(MenTextActivity.class.getName(), text.getComponent().getClassName());
        assertEquals(Id(b), text.getLongExtra("ID", -1));
        assertEquals("张三支系", text.getStringExtra("Chapter"));
    }

    /** Job 16: read, edit and save a member, add a son, make a member the default one. */
    @Test
    public void memberInfo() throws Exception {
        LongPress(Open(chief, new Enpower()), "张二", "2代 张三");
        MenInfoActivity info = Info("张五");
        assertEquals("修改成员信息", info.getTitle().toString());
        assertEquals("张五", Text(info, R.id.men_name));
        assertTrue(Text(info, R.id.men_near), Text(info, R.id.men_near).startsWith("父：张三"));
        assertEquals("张大→张三→张五", Text(info, R.id.men_tree));
        Fy.Type(info, R.id.men_born, "1950年");
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("1950年", Cur(Id(b1)).getString("8"));
        Fy.Click(info, R.id.men_defmen);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        info.onBackPressed();
        Fy.Back(info);

        Grade word = new Grade(r);   // the word of the new member's generation, the 4th, kept for the whole book, starts its name
        word.set(Grade.ROOT, -1L);
        word.set(Grade.GRADE, 4L);
        word.set(Grade.WORD, "德\n中");
        assertEquals(1, Fy.Call("Grade/Save", word.ToJson(null)).getInt("Ret"));
        MenInfoActivity add = Info("╋");
        assertEquals("增加新成员", add.getTitle().toString());
        assertEquals("张德", Text(add, R.id.men_name));
        Fy.Type(add, R.id.men_name, "张六");
        Fy.Menu(add, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        add.onBackPressed();
        Fy.Back(add);
        assertEquals("张大 张三 张五 张六 ╋", Rows(List()));
        assertEquals("张三<张大 张二<张大 张五<张三 张六<张五 张四<张二 张大<", Stored(book));

        // the default member opens the list on the next start
        book.FromJson(Fy.Call("Book/Read", new AFyBook().ToJson(null).put("0", book.GetLong(FyBook.BID))).getJSONObject("FyBook"));
        Fy.Restart();
        assertEquals("张大 张三 张五 张六 ╋", Rows(Open(chief, new Enpower())));
    }

    /** Job 17: a photo picked, cropped whole on a narrow screen and saved, shown on the member's page, then deleted. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void memberPhoto() throws Exception {
        Open(chief, new Enpower());
        MenInfoActivity info = Info("张四");
        Fy.Click(info, R.id.men_photo);
        MenPhotoActivity photo = Fy.Next(info, MenPhotoActivity.class);
        Fy.Menu(photo, R.drawable.photos);
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File f = File.createTempFile("pick", ".png");
        Files.write(f.toPath(), Png(600));
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        Fy.Shown(photo.findViewById(R.id.clipImageView));
        Fy.Menu(photo, R.drawable.checked);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(photo.isFinishing());
        Fy.Back(photo);
        assertEquals(1, Cur(Id(a1)).getLong("24"));
        byte[] bf = Photo(Id(a1));
        Bitmap saved = BitmapFactory.decodeByteArray(bf, 0, bf.length);
        assertEquals(400, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(2, 200));   // the window stayed square on the 320 px wide view
        ImageView shown = info.findViewById(R.id.men_photo);
        Drawable def = info.getDrawable(R.drawable.def_men);
        assertTrue(shown.getDrawable().getConstantState() != def.getConstantState());

        Fy.Click(info, R.id.men_photo);
        photo = Fy.Next(info, MenPhotoActivity.class);
        Fy.Shown(photo.findViewById(R.id.clipImageView));
        Fy.Menu(photo, R.drawable.delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(photo);
        assertNull(Photo(Id(a1)));
        assertEquals(def.getConstantState(), shown.getDrawable().getConstantState());
    }

    /** Job 18: a member's father changed to a member found by name. */
    @Test
    public void changeTheFather() throws Exception {
        ListView list = Open(chief, new Enpower());
        LongPress(list, "张四", "→");
        ChangeFidActivity page = Fy.Next(main, ChangeFidActivity.class);
        assertEquals("成员：张四", Text(page, R.id.pwr_opr));
        assertEquals("张二(父：张大)", Text(page, R.id.pwr_men));
        Pick(page, "张三", "张三");
        assertEquals("张三(父：张大)", Text(page, R.id.pwr_men));
        Fy.Menu(page, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        page.onBackPressed();
        Fy.Back(page);
        assertEquals("张三<张大 张二<张大 张五<张三 张四<张三 张大<", Stored(book));
        assertEquals("张大 张三 张四 ╋", Rows(List()));
    }

    /** Job 19: a branch copied and pasted as a sibling elsewhere, then exported as a new book. */
    @Test
    public void copyPasteAndExportABranch() throws Exception {
        SavePhoto(Id(a1));
        ListView list = Open(chief, new Enpower());
        LongPress(list, "张二", "↑");
        LongPress(list, "张二", "2代 张三");
        LongPress(list, "张五", "↓");
        assertEquals("将张二节点粘贴成张五的兄弟节点", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("张大 张三 张二 张四 ╋", Rows(list));
        assertEquals("张三<张大 张二<张三 张二<张大 张五<张三 张四<张二 张四<张二 张大<", Stored(book));
        long copy = ((FyMen) list.getAdapter().getItem(3)).GetLong(FyMen.ID);
        assertTrue(copy != Id(a1));
        assertEquals(1, Cur(copy).getLong("24"));   // the photo came along

        LongPress(list, "张三", "＞");
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("新的子谱已经生成！", Fy.DialogText());
        assertEquals("张三支系", SysVar.m_book.GetString(FyBook.NAME));
        assertEquals(chief.GetString(Usr.USR), SysVar.m_book.GetString(FyBook.USR));
        assertEquals("张三 张二 张四 ╋", Rows(list));
        assertEquals("张三< 张二<张三 张五<张三 张四<张二", Stored(SysVar.m_book));
        assertEquals(2, Fy.Call("Book/ReadAll", Fy.Js("Usr", chief.GetString(Usr.USR))).getInt("Count"));

        LongPress(list, "张二", "↓");   // what was copied in the first book
        assertEquals("将张氏家谱的张二节点粘贴成张氏家谱的张二的兄弟节点", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("张三< 张二<张三 张二<张三 张五<张三 张四<张二 张四<张二", Stored(SysVar.m_book));
    }

    /** Job 20: members searched by name; the one picked becomes the list's focus. */
    @Test
    public void searchMembers() throws Exception {
        Open(chief, new Enpower());
        Fy.Menu(main, R.drawable.search);
        MenBrowse browse = Fy.Next(main, MenBrowse.class);
        Search(browse, "五");
        ListView found = browse.findViewById(R.id.men_browse_list);
        assertEquals("张五", Rows(found));
        assertEquals("父：张三", ((TextView) found.getChildAt(0).findViewById(R.id.complex_name)).getText().toString());
        Pick(browse, "五", "张五");
        Fy.Back(browse);
        assertEquals("张大 张三 张五 ╋", Rows(List()));
    }

    /** Job 21: the relation of two members of different branches, down from their common ancestor. */
    @Test
    public void relationOfTwoMembers() throws Exception {
        MenRelationActivity rel = Relation(Open(chief, new Enpower()), "张四", "张五");
        assertEquals("1张大 2张二/张三 3张四/张五", Rows(rel));
    }

    /** Job 22: fathers and sons whose given names repeat, most repeats first, and their relation. */
    @Test
    public void fatherAndSonWithTheSameName() throws Exception {
        FyMen g = Fy.Men(book, Id(b1), "张国强");
        Fy.Men(book, Id(g), "张国华");
        Fy.Men(book, Id(g), "张国强");
        Open(chief, new Enpower());
        Fy.Menu(main, R.drawable.men_repeat);
        MenRepeatActivity page = Fy.Next(main, MenRepeatActivity.class);
        ListView list = page.findViewById(R.id.men_repeat_view);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("2重　", ((TextView) list.getChildAt(0).findViewById(R.id.men_repeat_count)).getText().toString());
        assertEquals("张国强", ((TextView) list.getChildAt(0).findViewById(R.id.men_parent)).getText().toString());
        assertEquals("张国强", ((TextView) list.getChildAt(0).findViewById(R.id.men_son)).getText().toString());
        assertEquals("1重　", ((TextView) list.getChildAt(1).findViewById(R.id.men_repeat_count)).getText().toString());
        assertEquals("张国华", ((TextView) list.getChildAt(1).findViewById(R.id.men_son)).getText().toString());
        list.performItemClick(null, 0, 0);
        assertEquals("4张国强 5张国强/", Rows(Fy.Next(page, MenRelationActivity.class)));
    }

    /**
     * The line goes down through the first son who has sons; a sibling picked from the menu
     * starts a line of its own, which stays while its members are opened.
     */
    @Test
    public void pagingByGenerations() throws Exception {
        FyMen a11 = Fy.Men(book, Id(a1), "张八");
        Fy.Men(book, Fy.Men(book, Id(a1), "张九").GetLong(FyMen.ID), "张十");
        ListView list = Open(chief, new Enpower());
        assertEquals("张大 张二 张四 张九 张十 ╋", Rows(list));
        assertEquals("", Count(list, "张十"));
        assertEquals("2人", Count(list, "张九"));
        LongPress(list, "张九", "4代 张八");
        assertEquals("张大 张二 张四 张八 ╋", Rows(list));
        MenInfoActivity info = Info("张四");
        info.onBackPressed();
        Fy.Back(info);
        assertEquals("张大 张二 张四 张八 ╋", Rows(list));
        MenInfoActivity add = Info("╋");   // a son of the last
        assertTrue(Text(add, R.id.men_near), Text(add, R.id.men_near).startsWith("父：张八"));
        Fy.Men(book, Id(a11), "张七");   // 张四's two sons have sons: 张二's text draws 张四's tree, with no width limit
        assertEquals(1, Fy.Call("Men/MakeText", Fy.Js("BID", book.GetLong(FyBook.BID), "ID", Id(a), "Words", -1)).getInt("Ret"));
    }

    /** An editor of 张二's branch adds a son to 张四, whom the chief has deleted meanwhile. */
    @Test
    public void aSonOfAMemberJustDeleted() throws Exception {
        Usr usr = Fy.User("张编", "123456");
        Enpower pwr = new Enpower(book.GetLong(FyBook.BID), usr.GetString(Usr.USR), 1);
        pwr.set(Enpower.ID, Id(a));
        Open(usr, pwr);
        assertEquals(1, Fy.Call("Men/DeleteSelf", a1.ToJson(null)).getInt("Ret"));
        Info("╋");
        assertEquals("你没有新增此位置成员的权限", Fy.DialogText());
    }

    /** Deleting a member alone hangs its children under its father; with the branch all goes. */
    @Test
    public void deleteAloneOrWithTheBranch() throws Exception {
        SavePhoto(Id(b1));
        assertEquals(1, Fy.Call("Men/SetDefMen", b1.ToJson(null)).getInt("Ret"));
        ListView list = Open(chief, new Enpower());
        MenInfoActivity info = Info("张二");
        Fy.Menu(info, R.drawable.delete);
        Fy.Answer(DialogInterface.BUTTON_NEGATIVE);   // 仅删自己
        assertTrue(info.isFinishing());
        Fy.Back(info);
        assertEquals("张三<张大 张五<张三 张四<张大 张大<", Stored(book));
        assertEquals("张大 张四 ╋", Rows(list));

        LongPress(list, "张四", "2代 张三");
        info = Info("张三");
        Fy.Menu(info, R.drawable.delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);   // 删已和后代
        Fy.Back(info);
        assertEquals("张四<张大 张大<", Stored(book));
        assertNull(Photo(Id(b1)));
        JSONObject bk = Fy.Call("Book/Read", new AFyBook().ToJson(null).put("0", book.GetLong(FyBook.BID)));
        assertEquals(-1, bk.getJSONObject("FyBook").getLong("5"));   // the default member went too
    }

    /** An inserted generation takes the father's children; above the root it takes the roots. */
    @Test
    public void insertAGeneration() throws Exception {
        ListView list = Open(chief, new Enpower());
        LongPress(list, "张二", "〓");
        MenInfoActivity ins = Fy.Next(main, MenInfoActivity.class);
        assertEquals("插入一代成员", ins.getTitle().toString());
        Fy.Type(ins, R.id.men_name, "张甲");
        Fy.Menu(ins, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(ins);
        assertEquals("张三<张甲 张二<张甲 张五<张三 张四<张二 张大< 张甲<张大", Stored(book));
        assertEquals("张大 张甲 张二 张四 ╋", Rows(list));

        LongPress(list, "张大", "〓");
        ins = Fy.Next(main, MenInfoActivity.class);
        Fy.Type(ins, R.id.men_name, "张祖");
        Fy.Menu(ins, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(ins);
        assertEquals("张三<张甲 张二<张甲 张五<张三 张四<张二 张大<张祖 张甲<张大 张祖<", Stored(book));
    }

    /** A father may not be the member or below it; with none the member becomes a root. */
    @Test
    public void aNewFather() throws Exception {
        LongPress(Open(chief, new Enpower()), "张二", "→");
        ChangeFidActivity page = Fy.Next(main, ChangeFidActivity.class);
        Pick(page, "张四", "张四");
        Fy.Menu(page, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("父成员不能是本人或其后代", Fy.DialogText());
        Fy.Click(page, R.id.pwr_men_del);
        assertEquals("", Text(page, R.id.pwr_men));
        Fy.Menu(page, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("张三<张大 张二< 张五<张三 张四<张二 张大<", Stored(book));
    }

    /** Lines of different lengths and a skipped generation; members with no common ancestor. */
    @Test
    public void relationAcrossBranches() throws Exception {
        FyMen far = new FyMen(-1, Id(a1), "张六", "");
        far.set(FyMen.BID, book.GetLong(FyBook.BID));
        far.set(FyMen.SEPARATE, 1);
        assertEquals(1, Fy.Call("Men/Save", far.ToJson(null)).getInt("Ret"));
        Fy.Men(book, -1, "张外");
        ListView list = Open(chief, new Enpower());
        MenRelationActivity rel = Relation(list, "张六", "张五");
        assertEquals("1张大 2张二/张三 3张四/张五 5张六/", Rows(rel));
        Fy.Back(rel);
        Relation(list, "张六", "张外");
        assertEquals("两位成员没有共同的祖先", Fy.DialogText());
    }

    /**
     * Only a user who may edit the whole book pastes, and only from a book the user may read, and
     * only what the user copied; only an editor of the member exports it.
     */
    @Test
    public void pasteAndExportRights() throws Exception {
        AFyBook other = Fy.Book(Fy.User("李主编", "654321"), "李氏家谱", "李", 0);
        Usr stranger = Fy.User("王路人", "111111"), editor = Fy.User("张编者", "222222");
        JSONObject req = Fy.Js("BookPath", book.BookPath(), "BID", book.GetLong(FyBook.BID), "USR", stranger.GetString(Usr.USR),
                "FID", Id(r), "CLIP_BID", book.GetLong(FyBook.BID), "CLIP_ID", Id(a1));
        assertEquals("您没有全局编辑授权", Fy.Call("FyData/Paste", req).getString("Msg"));
        req.put("USR", chief.GetString(Usr.USR)).put("CLIP_BID", other.GetLong(FyBook.BID)).put("CLIP_ID", Id(Fy.Men(other, -1, "李一")));
        assertEquals("你没有阅读家谱《李氏家谱》的权限", Fy.Call("FyData/Paste", req).getString("Msg"));
        req = Fy.Js("BID", book.GetLong(FyBook.BID), "USR", stranger.GetString(Usr.USR), "ID", Id(a1));
        assertEquals("你没有编辑此成员的权限", Fy.Call("FyData/Export", req).getString("Msg"));

        LongPress(Open(chief, new Enpower()), "张四", "↑");
        Enpower pwr = new Enpower(book.GetLong(FyBook.BID), editor.GetString(Usr.USR), 1);
        pwr.set(Enpower.ID, Id(a));   // an editor of 张二's branch
        LongPress(Open(editor, pwr), "张四", "↓");
        assertEquals("您没有全局编辑授权", Fy.DialogText());
        pwr.set(Enpower.ID, -1L);
        ShadowDialog.reset();
        LongPress(Open(editor, pwr), "张四", "↓");
        assertEquals("不是您复制的成员节点", Fy.DialogText());
        assertEquals("张三<张大 张二<张大 张五<张三 张四<张二 张大<", Stored(book));
    }

    /** A name of under two characters is refused by the page and by the server. */
    @Test
    public void aNameOfUnderTwoCharacters() throws Exception {
        Open(chief, new Enpower());
        MenInfoActivity info = Info("张四");
        Fy.Type(info, R.id.men_name, " 张 ");
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("姓名不能少于两个字！", Fy.DialogText());
        a1.set(FyMen.NAME, "四");
        JSONObject ret = Fy.Call("Men/Save", a1.ToJson(null));
        assertEquals("姓名不能少于两个字！", ret.getString("Msg"));
        assertEquals("张四", Cur(Id(a1)).getString("3"));
    }

    /** An editor of a branch reads but doesn't edit or add above it; a reader gets no add row. */
    @Test
    public void aMemberTheUserMayNotEdit() throws Exception {
        Usr editor = Fy.User("张编者", "222222"), reader = Fy.User("张读者", "333333");
        Enpower pwr = new Enpower(book.GetLong(FyBook.BID), editor.GetString(Usr.USR), 1);
        pwr.set(Enpower.ID, Id(a));
        ListView list = Open(editor, pwr);
        MenInfoActivity info = Info("张大");
        assertEquals("成员信息", info.getTitle().toString());
        assertFalse(info.findViewById(R.id.men_name).isFocusable());
        info.invalidateOptionsMenu();
        Fy.Settle();
        assertNull(shadowOf(info).getOptionsMenu().findItem(R.drawable.save));
        assertEquals("修改成员信息", Info("张四").getTitle().toString());
        LongPress(list, "张二", "╋");   // a brother of 张二, above the branch
        MenInfoActivity add = Fy.Next(main, MenInfoActivity.class);
        assertEquals("你没有新增此位置成员的权限", Fy.DialogText());
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(add.isFinishing());

        assertEquals("张大 张二 张四", Rows(Open(reader, new Enpower(book.GetLong(FyBook.BID), reader.GetString(Usr.USR), 0))));
    }
}
