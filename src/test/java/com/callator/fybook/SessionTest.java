/*
 * Drives the app under Robolectric through whole sessions: the first start and its agreement,
 * registering, logging in by password or by text code, refused inputs, changing or deleting the
 * user, picking books on the shelf, renaming, handing over or deleting a book, reading without
 * edit rights, and quitting. Each test builds or opens a MainActivity, steps from page to page,
 * then checks SysVar's current user and book and, where stored data matters, the JSON that Fy.Call
 * returns. The shared main field holds the MainActivity that later steps and asserts work on.
 */
package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;

import bht.java.base.common.SmCode;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.FyBook.FyBookActivity;
import com.callator.fybook.ui.FyBook.FyBookInfo;
import com.callator.fybook.ui.login.LoginActivity;
import com.callator.fybook.ui.login.RegisteActivity;
import com.callator.fybook.ui.login.UpdateLogginActivity;
import com.callator.fybook.ui.setting.SettingFragment;
import com.callator.fybook.ui.setting.SettingItem;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 7: the start, login, register, the user, the bookshelf, book info and quit. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test; quitAsksForTheLoginAgain calls it a second time before building
        // a fresh MainActivity.
        Fy.Start();
    }

    /**
     * The MainActivity of the current test. BookInfo, the tab lookups and the closing isFinishing
     * checks all read it, so a test must set it through StartToLogin, Fy.Open or buildActivity
     * before using them.
     */
    private MainActivity main;

    /** The app's first start: the login page, its agreement accepted. */
    private LoginActivity StartToLogin() {
        // setup() takes the activity through create, start and resume, so the login page it starts
        // is already pending when Fy.Next looks for it.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Fy.Next(main, LoginActivity.class);
        // The positive answer is the one needed here; aRefusedAgreementIsAskedAgain shows that the
        // negative answer finishes the login page.
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        return login;
    }

    /** The book's info page, from the settings of the app that is open. */
    private FyBookInfo BookInfo() {
        // The row with the current-book icon is clicked on the settings tab, and the info page is
        // then expected as started from main rather than from the fragment.
        Fy.Row(Fy.Tab(main, R.id.navigation_setting, SettingFragment.class), R.drawable.setting_cur_book);
        return Fy.Next(main, FyBookInfo.class);
    }

    /**
     * Only the account comes from usr; the password is passed on its own, so a caller can give one
     * that differs from the one the user was made with.
     */
    private FyBookActivity LoginWithPassword(LoginActivity login, Usr usr, String sPswd) {
        Fy.Type(login, R.id.login_usr, usr.GetString(Usr.USR));
        Fy.Type(login, R.id.login_pswd, sPswd);
        Fy.Click(login, R.id.login_login);
        return Fy.Next(login, FyBookActivity.class);
    }

    /** Picks the book of that name on the shelf. */
    private static void Pick(FyBookActivity shelf, String sName) {
        ListView list = shelf.findViewById(R.id.book_list_view);
        // Walks the adapter rows in order and clicks the first one whose NAME equals sName,
        // passing i as both position and id, then settles before returning.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((AFyBook) list.getAdapter().getItem(i)).GetString(FyBook.NAME).equals(sName)) {
                list.performItemClick(null, i, i);
                Fy.Settle();
                return;
            }
        }
        // With no matching row the test fails here with the book's name, instead of going on with
        // no book picked.
        throw new AssertionError("no book " + sName);
    }

    @Test
    public void registerThenNewBookOpensTheTabs() throws Exception {
        LoginActivity login = StartToLogin();
        Fy.Click(login, R.id.login_rigste);
        RegisteActivity reg = Fy.Next(login, RegisteActivity.class);
        // A number no user has yet, so this registration is not refused as a duplicate the way
        // registerRefusals expects.
        String sPhone = Fy.Phone();
        Fy.Type(reg, R.id.login_usr, sPhone);
        Fy.Type(reg, R.id.login_name, "李四");
        Fy.Type(reg, R.id.login_pswd, "123456");
        Fy.Type(reg, R.id.login_re_pswd, "123456");
        Fy.Click(reg, R.id.login_send);
        // The code is read for this phone only after the send click, since no code exists for it
        // before that.
        Fy.Type(reg, R.id.login_msg, Fy.SmsCode(sPhone));
        Fy.Click(reg, R.id.login_rigste);
        FyBookActivity shelf = Fy.Next(reg, FyBookActivity.class);
        if (Fy.NothingStarted(shelf)) Pick(shelf, "╋");   // books open to all are on the shelf too
        // Either branch must end with FyBookInfo started from the shelf, where the new book's
        // fields are entered.
        FyBookInfo info = Fy.Next(shelf, FyBookInfo.class);
        Fy.Type(info, R.id.book_name, "李氏家谱");
        Fy.Type(info, R.id.book_suname, "李");
        ((RadioButton) info.findViewById(R.id.book_source0)).setChecked(true);
        // Saving asks for confirmation; the positive answer is what makes the new book current, as
        // the assert on SysVar.m_book checks.
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        // The pages are left in reverse order of opening, the info page first and the login last,
        // so main ends up showing its tabs, checked through men_photo.
        info.onBackPressed();
        Fy.Back(info);
        Fy.Back(shelf);
        Fy.Back(reg);
        Fy.Back(login);
        assertNotNull(main.findViewById(R.id.men_photo));
        assertEquals("李氏家谱", SysVar.m_book.GetString(FyBook.NAME));
        assertEquals(sPhone, SysVar.m_book.GetString(FyBook.USR));
        assertEquals("李四", SysVar.m_usr.GetString(Usr.NAME));
        assertTrue(SysVar.CanEdit());
        // The stored user JSON keeps the password under key "3" in the form SmCode.Encrypt gives,
        // not as typed.
        assertEquals(SmCode.Encrypt("123456"), Fy.Call("Login/Read", Fy.Js("0", sPhone)).getJSONObject("Usr").getString("3"));
    }

    @Test
    public void loginByPasswordPicksABookAndASavedLoginOpensIt() throws Exception {
        // The user and a book of type 0 exist before the app starts, so the shelf after login can
        // list the book.
        Usr usr = Fy.User("王五", "654321");
        Fy.Book(usr, "王氏宗谱", "王", 0);
        LoginActivity login = StartToLogin();
        FyBookActivity shelf = LoginWithPassword(login, usr, "654321");
        Pick(shelf, "王氏宗谱");
        Fy.Back(shelf);
        Fy.Back(login);
        assertEquals("王氏宗谱", SysVar.m_book.GetString(FyBook.NAME));
        assertEquals(1, SysVar.m_book.GetLong(FyBook.VISITS));  // the stand-in logged the visit

        Fy.Restart();   // the next start of the app reads the saved login
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No activity starts from the new MainActivity, yet the last picked book is current again,
        // read from the saved login.
        assertTrue(Fy.NothingStarted(again));
        assertEquals("王氏宗谱", SysVar.m_book.GetString(FyBook.NAME));
    }

    @Test
    public void loginByTextMessageCode() throws Exception {
        Usr usr = Fy.User("赵六", "111111");
        Fy.Book(usr, "赵氏家谱", "赵", 0);
        LoginActivity login = StartToLogin();
        Fy.Click(login, R.id.login_bt_msg);
        // The click must leave the checkbox checked, switching the page to login by code before
        // the code fields are used.
        assertTrue(((CheckBox) login.findViewById(R.id.login_bt_msg)).isChecked());
        Fy.Type(login, R.id.login_usr, usr.GetString(Usr.USR));
        Fy.Click(login, R.id.login_send);
        Fy.Type(login, R.id.login_msg, Fy.SmsCode(usr.GetString(Usr.USR)));
        Fy.Click(login, R.id.login_login);
        FyBookActivity shelf = Fy.Next(login, FyBookActivity.class);
        Pick(shelf, "赵氏家谱");
        Fy.Back(shelf);
        Fy.Back(login);
        assertEquals("赵氏家谱", SysVar.m_book.GetString(FyBook.NAME));
    }

    @Test
    public void loginRefusals() throws Exception {
        Usr usr = Fy.User("钱七", "222222");
        LoginActivity login = StartToLogin();
        // The refusals come in order: an empty phone, an unregistered phone, then a wrong
        // password.
        Fy.Click(login, R.id.login_login);
        assertEquals("没有录入手机号码", Fy.DialogText());
        // A number no user has, which leads to the not-registered refusal.
        Fy.Type(login, R.id.login_usr, Fy.Phone());
        Fy.Click(login, R.id.login_login);
        assertTrue(Fy.DialogText(), Fy.DialogText().contains("还没有注册"));
        Fy.Type(login, R.id.login_usr, usr.GetString(Usr.USR));
        // A password that differs from the one usr was made with.
        Fy.Type(login, R.id.login_pswd, "999999");
        Fy.Click(login, R.id.login_login);
        assertEquals("录入的密码不正确", Fy.DialogText());
        // by code: none sent yet, then a changed phone, then a wrong code
        Fy.Click(login, R.id.login_bt_msg);
        Fy.Click(login, R.id.login_login);
        assertEquals("还没有发送手机短信验证码", Fy.DialogText());
        Fy.Click(login, R.id.login_send);
        String sCode = Fy.SmsCode(usr.GetString(Usr.USR));
        // The account of a second user replaces the phone after the code was sent for the first,
        // so the login is refused as a changed phone.
        Fy.Type(login, R.id.login_usr, Fy.User("孙八", "333333").GetString(Usr.USR));
        Fy.Type(login, R.id.login_msg, sCode);
        Fy.Click(login, R.id.login_login);
        assertEquals("手机号码变了，请重新发送手机短信验证码", Fy.DialogText());
        Fy.Type(login, R.id.login_usr, usr.GetString(Usr.USR));
        // Any code but the one sent: if sCode happens to be 000000 the other value is typed, so
        // the typed code is wrong in both cases.
        Fy.Type(login, R.id.login_msg, sCode.equals("000000") ? "111111" : "000000");
        Fy.Click(login, R.id.login_login);
        assertEquals("录入的手机验证码不正确", Fy.DialogText());
        // None of these refusals leave the login page for another activity.
        assertTrue(Fy.NothingStarted(login));
    }

    /** The agreement refused, the app closes, and its next start asks again. */
    @Test
    public void aRefusedAgreementIsAskedAgain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LoginActivity login = Fy.Next(main, LoginActivity.class);
        // The negative answer must finish the login page; the StartToLogin call below then expects
        // the login page and its agreement again.
        Fy.Answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(login.isFinishing());
        StartToLogin();
    }

    @Test
    public void registerRefusals() throws Exception {
        LoginActivity login = StartToLogin();
        Fy.Click(login, R.id.login_rigste);
        RegisteActivity reg = Fy.Next(login, RegisteActivity.class);
        // With every field empty, the account is the first thing refused.
        Fy.Click(reg, R.id.login_rigste);
        assertEquals("“账号”不能为空", Fy.DialogText());
        // The account of a user who is already registered, so the final step meets the duplicate
        // refusal.
        String sPhone = Fy.User("周九", "444444").GetString(Usr.USR);
        Fy.Type(reg, R.id.login_usr, sPhone);
        Fy.Type(reg, R.id.login_name, "周九");
        // Four digits break the six-digit rule, which is checked before the repeated password.
        Fy.Type(reg, R.id.login_pswd, "1234");
        Fy.Click(reg, R.id.login_rigste);
        assertEquals("“密码”应该是6位数字", Fy.DialogText());
        Fy.Type(reg, R.id.login_pswd, "123456");
        // The two passwords differ only in the last digit.
        Fy.Type(reg, R.id.login_re_pswd, "123457");
        Fy.Click(reg, R.id.login_rigste);
        assertEquals("两次录入的密码不一致", Fy.DialogText());
        Fy.Type(reg, R.id.login_re_pswd, "123456");
        Fy.Click(reg, R.id.login_send);
        Fy.Type(reg, R.id.login_msg, Fy.SmsCode(sPhone));
        Fy.Click(reg, R.id.login_rigste);   // the phone is registered already
        assertTrue(Fy.DialogText(), Fy.DialogText().contains("已经注册过了"));
        assertTrue(Fy.NothingStarted(reg));
    }

    @Test
    public void changeTheUserThenDeleteIt() throws Exception {
        Usr usr = Fy.User("吴十", "555555");
        AFyBook book = Fy.Book(usr, "吴氏家谱", "吴", 0);
        // main comes from Fy.Open with this user, this book and a new Enpower, not through the
        // login page.
        main = Fy.Open(usr, book, new Enpower());
        SettingFragment page = Fy.Tab(main, R.id.navigation_setting, SettingFragment.class);
        Fy.Row(page, R.drawable.setting_cur_usr);
        UpdateLogginActivity upd = Fy.Next(main, UpdateLogginActivity.class);
        // The update page opens with the current password filled in as typed.
        assertEquals("555555", ((android.widget.EditText) upd.findViewById(R.id.login_pswd)).getText().toString());
        Fy.Type(upd, R.id.login_name, "吴十一");
        Fy.Type(upd, R.id.login_pswd, "565656");
        Fy.Type(upd, R.id.login_re_pswd, "565656");
        Fy.Click(upd, R.id.login_update);
        assertTrue(upd.isFinishing());
        Fy.Back(upd);
        assertEquals("吴十一", SysVar.m_usr.GetString(Usr.NAME));
        // In the stored Usr JSON, key "2" holds the name and key "3" the encrypted password.
        JSONObject stored = Fy.Call("Login/Read", Fy.Js("0", usr.GetString(Usr.USR))).getJSONObject("Usr");
        assertEquals("吴十一", stored.getString("2"));
        assertEquals(SmCode.Encrypt("565656"), stored.getString("3"));

        // once the book is gone the user can go, and the session ends with it
        assertEquals(1, Fy.Call("Book/Delete", Fy.Js("BID", book.GetLong(FyBook.BID))).getInt("Ret"));
        // The first update page has finished, so the current-user row is clicked again for a new
        // one.
        Fy.Row(page, R.drawable.setting_cur_usr);
        upd = Fy.Next(main, UpdateLogginActivity.class);
        Fy.Click(upd, R.id.login_delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(upd.isFinishing());
        Fy.Back(upd);
        // Deleting the user also finishes main.
        assertTrue(main.isFinishing());
        // Ret 0 from Login/Read means the user is gone; it was 1 while the user existed.
        assertEquals(0, Fy.Call("Login/Read", Fy.Js("0", usr.GetString(Usr.USR))).getInt("Ret"));
        Fy.Restart();
        // After the restart the app comes back to the login page, not to the deleted user's book.
        StartToLogin();
    }

    /** A chief editor can't go; once the book is gone, the user can, after the password check. */
    @Test
    public void deleteFromTheLoginOnceNoChiefEditor() throws Exception {
        Usr usr = Fy.User("郑一", "666666");
        AFyBook book = Fy.Book(usr, "郑氏家谱", "郑", 0);
        LoginActivity login = StartToLogin();
        Fy.Type(login, R.id.login_usr, usr.GetString(Usr.USR));
        Fy.Type(login, R.id.login_pswd, "666666");
        // While usr still owns the book, the confirmed delete is refused with a dialog and the
        // user stays, as Ret 1 shows.
        Fy.Click(login, R.id.login_delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Fy.DialogText(), Fy.DialogText().contains("请先删除或移交此家谱"));
        assertEquals(1, Fy.Call("Login/Read", Fy.Js("0", usr.GetString(Usr.USR))).getInt("Ret"));
        assertEquals(1, Fy.Call("Book/Delete", Fy.Js("BID", book.GetLong(FyBook.BID))).getInt("Ret"));
        // With the book deleted, the same account and password still in place now pass, and the
        // login page finishes.
        Fy.Click(login, R.id.login_delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(login.isFinishing());
        assertEquals(0, Fy.Call("Login/Read", Fy.Js("0", usr.GetString(Usr.USR))).getInt("Ret"));
    }

    /** Book info from the settings: rename, then hand over to another user. */
    @Test
    public void renameAndHandOverTheBook() throws Exception {
        Usr usr = Fy.User("冯二", "777777"), heir = Fy.User("冯三", "888888");
        AFyBook book = Fy.Book(usr, "冯氏家谱", "冯", 0);
        main = Fy.Open(usr, book, new Enpower());
        FyBookInfo info = BookInfo();
        Fy.Type(info, R.id.book_name, "冯氏族谱");
        // The first save only renames, and the current book's name follows at once.
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("冯氏族谱", SysVar.m_book.GetString(FyBook.NAME));
        // Putting another registered account in the handover field makes the next save give the
        // book to heir.
        Fy.Type(info, R.id.login_usr, heir.GetString(Usr.USR));
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        Fy.Back(info);
        assertTrue(main.isFinishing());   // the book is no longer the user's: the app closes
        Fy.Restart();
        StartToLogin();   // and the next start doesn't open it again
        // Reads the book by its BID under key "0" of an empty AFyBook's JSON; in the reply, key
        // "1" is the name and key "3" the owner's account.
        JSONObject ret = Fy.Call("Book/Read", new AFyBook().ToJson(null).put("0", book.GetLong(FyBook.BID)));
        assertEquals("冯氏族谱", ret.getJSONObject("FyBook").getString("1"));
        assertEquals(heir.GetString(Usr.USR), ret.getJSONObject("FyBook").getString("3"));
    }

    @Test
    public void deleteTheBook() throws Exception {
        Usr usr = Fy.User("陈四", "121212");
        AFyBook book = Fy.Book(usr, "陈氏家谱", "陈", 0);
        main = Fy.Open(usr, book, new Enpower());
        FyBookInfo info = BookInfo();
        Fy.Menu(info, R.drawable.delete);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(info.isFinishing());
        Fy.Back(info);
        assertTrue(main.isFinishing());
        // The text of the user's Book/ReadAll reply no longer contains the book's name anywhere.
        assertFalse(Fy.Call("Book/ReadAll", Fy.Js("Usr", usr.GetString(Usr.USR))).toString().contains("陈氏家谱"));
    }

    @Test
    public void bookInfoRefusals() throws Exception {
        Usr usr = Fy.User("褚五", "131313");
        AFyBook book = Fy.Book(usr, "褚氏家谱", "褚", 0);
        main = Fy.Open(usr, book, new Enpower());
        FyBookInfo info = BookInfo();
        // A single space counts as an empty name.
        Fy.Type(info, R.id.book_name, " ");
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("谱名不能为空！", Fy.DialogText());
        Fy.Type(info, R.id.book_name, "褚氏/家谱");   // no path character in the name
        // The slash is dropped as it is typed, so no dialog is needed for it.
        assertFalse(((android.widget.EditText) info.findViewById(R.id.book_name)).getText().toString().contains("/"));
        Fy.Type(info, R.id.book_name, "褚氏家谱");
        Fy.Type(info, R.id.book_suname, "");
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("姓氏不能为空！", Fy.DialogText());
        Fy.Type(info, R.id.book_suname, "褚褚褚褚褚褚褚");   // a surname holds six characters at most
        // Typing seven characters leaves six in the field.
        assertEquals(6, ((android.widget.EditText) info.findViewById(R.id.book_suname)).getText().length());
        Fy.Type(info, R.id.book_suname, "褚");
        Fy.Type(info, R.id.login_usr, Fy.Phone());   // no such user to hand over to
        Fy.Menu(info, R.drawable.save);
        Fy.Answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Fy.DialogText(), Fy.DialogText().contains("还没有注册"));
        // The refused handover leaves the owner unchanged.
        assertEquals(usr.GetString(Usr.USR), SysVar.m_book.GetString(FyBook.USR));
    }

    /** A reader of a book open to all: the info page shows without save or delete. */
    @Test
    public void aReaderMayNotEditTheBook() throws Exception {
        Usr chief = Fy.User("卫六", "141414"), reader = Fy.User("蒋七", "151515");
        // Type 2 gives a book that this reader may read but not edit, as the two SysVar checks
        // assert.
        AFyBook book = Fy.Book(chief, "卫氏家谱", "卫", 2);
        main = Fy.Open(reader, book, new Enpower());
        assertTrue(SysVar.CanRead());
        assertFalse(SysVar.CanEdit());
        FyBookInfo info = BookInfo();
        // The options menu is rebuilt and settled before it is read, so the check sees the menu
        // built for a reader.
        info.invalidateOptionsMenu();
        Fy.Settle();
        assertNull(shadowOf(info).getOptionsMenu().findItem(R.drawable.save));
        // The name field is not focusable either, so it can't be edited.
        assertFalse(info.findViewById(R.id.book_name).isFocusable());
    }

    /** The bookshelf of the settings opens another book in the tabs. */
    @Test
    public void theShelfOfTheSettingsOpensAnotherBook() throws Exception {
        Usr usr = Fy.User("韩九", "171717");
        AFyBook first = Fy.Book(usr, "韩氏家谱", "韩", 0);
        // A second book of the same user, so the shelf has another book to pick.
        Fy.Book(usr, "韩氏支谱", "韩", 0);
        main = Fy.Open(usr, first, new Enpower());
        SettingFragment page = Fy.Tab(main, R.id.navigation_setting, SettingFragment.class);
        Fy.Row(page, R.drawable.setting_books);
        FyBookActivity shelf = Fy.Next(main, FyBookActivity.class);
        Pick(shelf, "韩氏支谱");
        Fy.Back(shelf);
        assertEquals("韩氏支谱", SysVar.m_book.GetString(FyBook.NAME));
        ListView rows = page.getView().findViewById(R.id.setting_list_view);
        // Row 2 of the settings list shows the current book's name and must have been refreshed
        // after the pick.
        assertEquals("韩氏支谱", ((SettingItem) rows.getAdapter().getItem(2)).m_sValue);
    }

    @Test
    public void quitAsksForTheLoginAgain() throws Exception {
        Usr usr = Fy.User("沈八", "161616");
        main = Fy.Open(usr, Fy.Book(usr, "沈氏家谱", "沈", 0), new Enpower());
        // The quit row finishes main at once, with no dialog answered.
        Fy.Row(Fy.Tab(main, R.id.navigation_setting, SettingFragment.class), R.drawable.setting_quit);
        assertTrue(main.isFinishing());
        // Called again before the next MainActivity is built, as setUp did for the first one.
        Fy.Start();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fy.Next(main, LoginActivity.class);
        // After quitting, the current user's account is empty, so the login page has to be used
        // again.
        assertTrue(SysVar.m_usr.GetString(Usr.USR).isEmpty());
    }

    @Test
    public void aLoginLeftWithNoResultClosesTheApp() throws Exception {
        LoginActivity login = StartToLogin();
        // Finishing the login page with no result and then going back must also finish main.
        login.finish();
        Fy.Back(login);
        assertTrue(main.isFinishing());
    }
}
