/*
 * These tests drive the settings tab of MainActivity under Robolectric and the pages that its rows
 * open. Each test sets up a chief user and a book, shows the tab as a SettingFragment, and finds
 * rows by their icon resource rather than by position. Results are checked in two places: in the
 * UI (adapter items, row values, dialog text, started intents) and in the server's replies through
 * Fy.Call, whose JSON carries Ret, Msg, Count or records. The fields main, page, chief and book
 * are filled by Chief and read by Row and RowValue, so Chief, or a test's own assignment of main
 * and page, has to come first.
 */
package com.callator.fybook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.SmLog;
import bht.java.base.data.Usr;

import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.login.UsrFeeActivity;
import com.callator.fybook.ui.setting.CareActivity;
import com.callator.fybook.ui.setting.MakeDocActivity;
import com.callator.fybook.ui.setting.MyUsrActivity;
import com.callator.fybook.ui.setting.SettingFragment;
import com.callator.fybook.ui.setting.SettingItem;
import com.callator.fybook.ui.setting.VerActivity;
import com.callator.fybook.ui.visitor.PwrActivity;
import com.callator.fybook.ui.visitor.VisitorActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 25 to 31: the settings tab and the pages that its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * JUnit runs this before every test method, so each test starts from Fy.Start again.
     */
    @Before
    public void setUp() throws Exception {
        Fy.Start();
    }

    /**
     * These hold the state of the current test only; Row and RowValue use main and page without
     * checking them for null.
     */
    private MainActivity main;
    private SettingFragment page;
    private Usr chief;
    private AFyBook book;

    /** The chief editor of a new book, on the settings tab. */
    private void Chief(String sName, String sBook, String sSuname) throws Exception {
        // The order matters: the book needs its chief, the activity needs both plus an empty
        // Enpower, and the tab needs the activity.
        chief = Fy.User(sName, "123456");
        book = Fy.Book(chief, sBook, sSuname, 0);
        main = Fy.Open(chief, book, new Enpower());
        page = Fy.Tab(main, R.id.navigation_setting, SettingFragment.class);
    }

    /**
     * The row is found by its icon, so reordering the settings list doesn't break callers; the
     * result is what Fy.Next returns for main and cls.
     */
    private <T extends Activity> T Row(int nIcon, Class<T> cls) {
        Fy.Row(page, nIcon);
        return Fy.Next(main, cls);
    }

    /**
     * This walks setting_list_view and returns m_sValue of the first SettingItem whose m_nIcon
     * matches. It returns null when no row has that icon, which aReaderGetsNoVisitorsRow relies on
     * to show that a row is absent.
     */
    private String RowValue(int nIcon) {
        ListView list = page.getView().findViewById(R.id.setting_list_view);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (((SettingItem) list.getAdapter().getItem(i)).m_nIcon == nIcon) return ((SettingItem) list.getAdapter().getItem(i)).m_sValue;
        return null;
    }

    /**
     * The cast to T is unchecked, so a wrong T fails only when an element is used as T, not here.
     */
    private static <T extends Smrds> List<T> Items(Activity a, int nList) {
        ListView list = a.findViewById(nList);
        List<T> ard = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) ard.add((T) list.getAdapter().getItem(i));
        return ard;
    }

    /**
     * The position i is also passed as the row id, and the view is null.
     */
    private static void Pick(Activity a, int nList, int i) {
        ((ListView) a.findViewById(nList)).performItemClick(null, i, i);
        Fy.Settle();
    }

    /**
     * Dates are compared by day, so two times on the same day count as equal; the formatter uses
     * the default time zone.
     */
    private static String Day(Object t) {
        return new SimpleDateFormat("yyyy-MM-dd").format(t);
    }

    /** A grant on the book, saved as PwrActivity saves it; the stand-in's reply. */
    private static JSONObject Grant(AFyBook book, Usr usr, Usr opr, long edit) throws Exception {
        // The grant holds the book's BID, the grantee and the edit level, and OPR names who grants
        // it. The tests read Ret 1 as success and Msg as the refusal text.
        Enpower grant = new Enpower(book.GetLong(FyBook.BID), usr.GetString(Usr.USR), edit);
        grant.set(Enpower.OPR, opr.GetString(Usr.USR));
        return Fy.Call("Pwr/Save", grant.ToJson(null));
    }

    private Usr Stored(Usr usr) throws Exception {
        // The user is read back from the server with key "0" holding the account, so assertions
        // see what was stored, not the in-memory chief.
        Usr rd = new Usr();
        rd.FromJson(Fy.Call("Login/Read", Fy.Js("0", usr.GetString(Usr.USR))).getJSONObject("Usr"));
        return rd;
    }

    @Test
    public void eachRowOpensItsPage() throws Exception {
        Chief("韩一", "韩氏家谱", "韩");
        // Each pair is a row's icon and the activity class that the row must open.
        Object[][] rows = {{R.drawable.setting_usrfee, UsrFeeActivity.class}, {R.drawable.setting_topdf, MakeDocActivity.class},
                {R.drawable.setting_visitor, VisitorActivity.class}, {R.drawable.setting_care, CareActivity.class},
                {R.drawable.setting_myusr, MyUsrActivity.class}, {R.drawable.setting_ver, VerActivity.class}};
        for (Object[] row : rows) Row((Integer) row[0], (Class<Activity>) row[1]);
    }

    /** The stand-in's billing answers paid here only: the fee date moves a year on, stored and shown. */
    @Test
    public void payTheFee() throws Exception {
        Chief("杨二", "杨氏家谱", "杨");
        UsrFeeActivity fee = Row(R.drawable.setting_usrfee, UsrFeeActivity.class);
        // This captures the next fee date as it stands before paying; after a paid result it must
        // become the stored LASTT.
        String sNext = Day(SysVar.m_usr.GetUsrNextT());
        // s_sStatus is private and static, so it is set by reflection; "9000" makes PayService
        // answer paid, with an empty memo.
        Field status = billing.PayService.class.getDeclaredField("s_sStatus");
        status.setAccessible(true);
        status.set(null, "9000");
        try {
            Fy.Click(fee, R.id.usrfee_pay);
        } finally {
            // The finally block puts back "6001", so later tests in the same JVM see unpaid
            // answers again.
            status.set(null, "6001");
        }
        // Stored reads the server's copy, so this checks that the new date was saved, not only
        // shown.
        assertEquals(sNext, Day(Stored(chief).GetDate(Usr.LASTT)));
        Fy.Back(fee);
        assertEquals("会费到期日：" + sNext, RowValue(R.drawable.setting_usrfee));
    }

    @Test
    public void unpaidFeeLeavesTheDate() throws Exception {
        Chief("朱三", "朱氏家谱", "朱");
        // The row's text is captured before the attempt, so it can be compared once the test comes
        // back.
        String sNote = RowValue(R.drawable.setting_usrfee);
        UsrFeeActivity fee = Row(R.drawable.setting_usrfee, UsrFeeActivity.class);
        Fy.Click(fee, R.id.usrfee_pay);
        // With the default status, the dialog text ends with PayService's memo.
        assertEquals("没有交费：用户中途取消", Fy.DialogText());
        // chief still holds LASTT from before the attempt, so equal days mean the server did not
        // move the date.
        assertEquals(Day(chief.GetDate(Usr.LASTT)), Day(Stored(chief).GetDate(Usr.LASTT)));
        Fy.Back(fee);
        assertEquals(sNote, RowValue(R.drawable.setting_usrfee));
    }

    /** The PDF holds the book's name, its chapters and its members' text; it is shared through the FileProvider. */
    @Test
    public void makeThePdfAndShareIt() throws Exception {
        Chief("秦四", "秦氏家谱", "秦");
        Fy.Men(book, -1, "秦始祖");
        MakeDocActivity doc = Row(R.drawable.setting_topdf, MakeDocActivity.class);
        Fy.Click(doc, R.id.make_pdf);
        Fy.Click(doc, R.id.share_pdf);
        // The started intent wraps the send intent in EXTRA_INTENT, so the send intent is
        // unwrapped first.
        Intent send = shadowOf(doc).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The authority has to be the app's FileProvider; the content resolver below opens the
        // file through it.
        assertEquals("com.callator.fybook.fileprovider", uri.getAuthority());
        byte[] bf;
        try (InputStream in = doc.getContentResolver().openInputStream(uri)) {
            bf = Bht.InputStreamToBytes(in);
        }
        try (PDDocument pdf = Loader.loadPDF(bf)) {
            String sText = new PDFTextStripper().getText(pdf);
            // AppApi.MenText writes each member as name, a full-width colon and then the text,
            // which is why the member is searched with the colon.
            for (String s : new String[]{"秦氏家谱", "第六章　支系和成员", "秦始祖："}) assertTrue(sText, sText.contains(s));
        }
        Fy.Back(doc);
        // After the test comes back, the row shows the PDF's file name, which is the book's name
        // plus .pdf.
        assertEquals("秦氏家谱.pdf", RowValue(R.drawable.setting_topdf));
    }

    /** A reader invited, then made an editor of a member's branch, then removed. */
    @Test
    public void grantChangeAndRemoveARight() throws Exception {
        Chief("尤五", "尤氏家谱", "尤");
        Usr usr = Fy.User("许六", "123456");
        FyMen men = Fy.Men(book, -1, "尤始祖");
        VisitorActivity list = Row(R.drawable.setting_visitor, VisitorActivity.class);
        List<Enpower> rows = Items(list, R.id.visitor_list_view);
        assertEquals(2, rows.size());   // the chief, and the row that invites
        // The chief's row comes first with EDIT -1; saved grants carry 0 for a reader and 1 for an
        // editor.
        assertEquals(-1, rows.get(0).GetLong(Enpower.EDIT));
        assertEquals("尤五", rows.get(0).GetString(Enpower.USRNAME));
        // Row 1 is the invite row, so picking it opens PwrActivity for a new grant.
        Pick(list, R.id.visitor_list_view, 1);
        PwrActivity pwr = Fy.Next(list, PwrActivity.class);
        Fy.Type(pwr, R.id.pwr_usr, usr.GetString(Usr.USR));
        Fy.Menu(pwr, R.drawable.save);
        // Saving asks for confirmation, and only the positive answer goes on.
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(pwr);
        // Once the test comes back, index 1 holds the new grant, filled in with the grantee's and
        // the operator's names.
        Enpower grant = SettingsTest.<Enpower>Items(list, R.id.visitor_list_view).get(1);
        assertEquals(usr.GetString(Usr.USR), grant.GetString(Enpower.USR));
        assertEquals(0, grant.GetLong(Enpower.EDIT));
        assertEquals("许六", grant.GetString(Enpower.USRNAME));
        assertEquals("尤五", grant.GetString(Enpower.OPRNAME));

        Pick(list, R.id.visitor_list_view, 1);
        pwr = Fy.Next(list, PwrActivity.class);
        // For an existing grant the account field is disabled, so only the member and the level
        // can change.
        assertFalse(pwr.findViewById(R.id.pwr_usr).isEnabled());
        Fy.Type(pwr, R.id.men_key, "始祖");   // the member is searched, half a second after the typing
        // 700 ms is longer than the half-second delay, so the search has run before Settle.
        Thread.sleep(700);
        Fy.Settle();
        Pick(pwr, R.id.men_browse_list, 0);
        assertEquals("尤始祖", ((TextView) pwr.findViewById(R.id.pwr_men)).getText().toString());
        ((RadioButton) pwr.findViewById(R.id.pwr_edit1)).setChecked(true);
        Fy.Menu(pwr, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        Fy.Back(pwr);
        grant = SettingsTest.<Enpower>Items(list, R.id.visitor_list_view).get(1);
        assertEquals(1, grant.GetLong(Enpower.EDIT));
        // The grant's ID is the member's ID, meaning the branch that the grant covers.
        assertEquals(men.GetLong(FyMen.ID), grant.GetLong(Enpower.ID));
        assertEquals("尤始祖", grant.GetString(Enpower.MENNAME));

        Pick(list, R.id.visitor_list_view, 1);
        pwr = Fy.Next(list, PwrActivity.class);
        Fy.Menu(pwr, R.drawable.delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        // After the confirmed delete, PwrActivity finishes on its own.
        assertTrue(pwr.isFinishing());
        Fy.Back(pwr);
        assertEquals(2, Items(list, R.id.visitor_list_view).size());
        // Count is 1 here, the same as in grantRefusals where no grant is ever saved, so the
        // delete left the server's rows as they were before the invite.
        assertEquals(1, Fy.Call("Pwr/ReadAll", Fy.Js("0", book.GetLong(FyBook.BID))).getInt("Count"));
    }

    @Test
    public void grantRefusals() throws Exception {
        Chief("何七", "何氏家谱", "何");
        VisitorActivity list = Row(R.drawable.setting_visitor, VisitorActivity.class);
        Pick(list, R.id.visitor_list_view, 1);
        PwrActivity pwr = Fy.Next(list, PwrActivity.class);
        // Each case pairs an account with a part of its refusal text: an empty account, the
        // chief's own account, and the value of Fy.Phone().
        String[][] cases = {{"", "授权用户账号不能为空！"}, {chief.GetString(Usr.USR), "自己不能给自己授权！"}, {Fy.Phone(), "还没有注册"}};
        for (String[] c : cases) {
            Fy.Type(pwr, R.id.pwr_usr, c[0]);
            Fy.Menu(pwr, R.drawable.save);
            Fy.Answer(DialogInterface.BUTTON_POSITIVE);
            // The check uses contains, because the dialog can wrap the message; the full text is
            // shown if it fails.
            assertTrue(Fy.DialogText(), Fy.DialogText().contains(c[1]));
        }
        // None of the refusals stored a grant.
        assertEquals(1, Fy.Call("Pwr/ReadAll", Fy.Js("0", book.GetLong(FyBook.BID))).getInt("Count"));
        // a reader may invite readers, not editors
        Usr reader = Fy.User("吕八", "123456"), other = Fy.User("施九", "123456");
        // The chief grants read access (0); the reader then tries to grant edit access (1) and
        // gets Msg back.
        assertEquals(1, Grant(book, reader, chief, 0).getInt("Ret"));
        assertEquals("读者不能授予编辑权限", Grant(book, other, reader, 1).getString("Msg"));
    }

    /** Two openings of the book by a reader: one visitor, opened twice, last today. */
    @Test
    public void visitorsOfTheBook() throws Exception {
        Chief("张十", "张氏家谱", "张");
        Usr reader = Fy.User("孔一", "123456");
        assertEquals(1, Grant(book, reader, chief, 0).getInt("Ret"));
        for (int i = 0; i < 2; i++) {
            // This reuses AFyBook's JSON with keys "0" to "3" overwritten: the BID, a device id,
            // "LOG" so that BookApi.Read logs the opening, and the reader's account.
            JSONObject open = new AFyBook().ToJson(null).put("0", book.GetLong(FyBook.BID)).put("1", "device").put("2", "LOG").put("3", reader.GetString(Usr.USR));
            assertEquals(1, Fy.Call("Book/Read", open).getInt("Ret"));
        }
        CareActivity care = Row(R.drawable.setting_care, CareActivity.class);
        List<SmLog> rows = Items(care, R.id.care_list);
        assertEquals(3, rows.size());   // the sum, the day, the visitor
        // The first row sums one distinct visitor and two openings.
        assertEquals("访客总数：1人，累计登录：2次", rows.get(0).GetString(SmLog.WORK));
        assertEquals(Day(new java.util.Date()), Day(rows.get(1).GetDate(SmLog.T)));
        assertEquals(reader.GetString(Usr.USR), rows.get(2).GetString(SmLog.USR));
        assertEquals("孔一", rows.get(2).GetString(SmLog.WORK));
        // For the visitor's row, LB holds that visitor's number of openings.
        assertEquals(2, rows.get(2).GetLong(SmLog.LB));
    }

    @Test
    public void aReaderGetsNoVisitorsRow() throws Exception {
        Usr owner = Fy.User("曹二", "123456"), reader = Fy.User("严三", "123456");
        AFyBook own = Fy.Book(owner, "曹氏家谱", "曹", 0);
        assertEquals(1, Grant(own, reader, owner, 0).getInt("Ret"));
        // Here main is opened as the reader with a level-0 grant instead of through Chief, and
        // page is set directly below.
        main = Fy.Open(reader, own, new Enpower(own.GetLong(FyBook.BID), reader.GetString(Usr.USR), 0));
        assertTrue(SysVar.CanRead());
        page = Fy.Tab(main, R.id.navigation_setting, SettingFragment.class);
        // A reader still gets the visitors row but no care row.
        assertNotNull(RowValue(R.drawable.setting_visitor));
        assertEquals(null, RowValue(R.drawable.setting_care));
    }

    /** A user first authorized by me, with the book they were first granted. */
    @Test
    public void myClients() throws Exception {
        Chief("华四", "华氏家谱", "华");
        Usr usr = Fy.User("金五", "654321");
        assertEquals(1, Grant(book, usr, chief, 0).getInt("Ret"));
        Usr later = Fy.User("鲁六", "123456");   // a later grant leaves the first authorizer
        // This second grant is made by another user on another book; the list below still counts
        // the user once, under the chief.
        assertEquals(1, Grant(Fy.Book(later, "鲁氏家谱", "鲁", 0), usr, later, 0).getInt("Ret"));
        MyUsrActivity my = Row(R.drawable.setting_myusr, MyUsrActivity.class);
        List<Usr> rows = Items(my, R.id.myusr_list);
        assertEquals(2, rows.size());
        assertEquals("合计：1人", rows.get(0).GetString(Usr.NAME));
        assertEquals(usr.GetString(Usr.USR), rows.get(1).GetString(Usr.USR));
        assertEquals("金五", rows.get(1).GetString(Usr.NAME));
        // The client row carries the book of the first grant in its PSWD field.
        assertEquals("华氏家谱", rows.get(1).GetString(Usr.PSWD));
    }

    private File Apk(long ver) {
        // The folder comes from the system property fybook.server.data, and the name from
        // SysVar.GetApkName. AppApi.ApkVer reads the version from that name.
        return new File(new File(System.getProperty("fybook.server.data"), "apk"), SysVar.GetApkName(ver));
    }

    /** A newer version on the stand-in is downloaded and handed to the installer. */
    @Test
    public void aNewerVersionIsInstalled() throws Exception {
        Chief("魏六", "魏氏家谱", "魏");
        VerActivity ver = Row(R.drawable.setting_ver, VerActivity.class);
        // One above the app's own version, so the server reports a newer apk.
        File apk = Apk(com.callator.fybook.common_android.ABht.GetApkVer() + 1);
        byte[] bf = "a newer app".getBytes();
        assertTrue(Bht.WriteFile(apk.getPath(), bf));
        try {
            Fy.Click(ver, R.id.ver_download);
        } finally {
            // The apk is deleted in finally, so later tests don't see a newer version.
            apk.delete();
        }
        Intent install = shadowOf(ver).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data URI has to give back exactly the bytes that were written.
        try (InputStream in = ver.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(bf, Bht.InputStreamToBytes(in));
        }
    }

    @Test
    public void noNewerVersion() throws Exception {
        Chief("陶七", "陶氏家谱", "陶");
        VerActivity ver = Row(R.drawable.setting_ver, VerActivity.class);
        // The same version as the app, so the app must not offer a download.
        File apk = Apk(com.callator.fybook.common_android.ABht.GetApkVer());
        assertTrue(Bht.WriteFile(apk.getPath(), "this app".getBytes()));
        Fy.Click(ver, R.id.ver_download);
        assertEquals("当前软件已经是最新版本了!", Fy.DialogText());
        // No installer or other activity may be started.
        assertTrue(Fy.NothingStarted(ver));
    }
}
