package fyserver;

import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.SmLog;
import bht.java.base.data.Usr;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Pwr/* and Log/Care: the editors and readers that a book grants (Enpower: a user, the member
 * whose branch the grant is on, edit or read, and the user who granted it), the users whom a user
 * authorized first (Usr.FUSR), and the book's visitors from its log (SmLog rows of LB 1).
 */
public class PwrApi {
    private final Server m_s;

    public PwrApi(Server s) {
        m_s = s;
        s.Json("Pwr/ReadAll", this::ReadAll);
        s.Json("Pwr/Save", this::Save);
        s.Json("Pwr/Delete", this::Delete);
        s.Json("Pwr/MyUsr", this::MyUsr);
        s.Json("Log/Care", this::Care);
    }

    private String UsrName(String sUsr) throws Exception {
        Usr usr = m_s.m_db.ReadOne(new Usr(), 0, "Usr=?", sUsr);
        return usr == null ? "" : usr.GetString(Usr.NAME);
    }

    /** The right (BookApi.Pwr) of the user who grants, who must be registered. */
    private int OprPwr(FyBook book, String sOpr) throws Exception {
        if (m_s.m_db.ReadOne(new Usr(), 0, "Usr=?", sOpr) == null) throw new Server.Refusal("授权人" + sOpr + "还没有注册");
        return BookApi.Pwr(book, sOpr, m_s.m_books.Grant(book.GetLong(FyBook.BID), sOpr));
    }

    /** The chief first (Edit -1), then the grants, editors before readers, with their names. */
    private JSONObject ReadAll(JSONObject req) throws Exception {
        FyBook book = m_s.m_books.Book(req.getLong(String.valueOf(FyBook.BID)));
        long bid = book.GetLong(FyBook.BID);
        List<Enpower> ard = new ArrayList<>();
        Enpower chief = new Enpower(bid, book.GetString(FyBook.USR), -1);
        chief.set(Enpower.USRNAME, UsrName(book.GetString(FyBook.USR)));
        ard.add(chief);
        for (Enpower pwr : m_s.m_db.ReadOrder(new Enpower(), 0, "BID=?", "Edit Desc,Usr", bid)) {
            pwr.set(Enpower.USRNAME, UsrName(pwr.GetString(Enpower.USR)));
            pwr.set(Enpower.OPRNAME, UsrName(pwr.GetString(Enpower.OPR)));
            FyMen men = m_s.m_db.ReadOne(new FyMen(), 0, "BID=? And ID=?", bid, pwr.GetLong(Enpower.ID));
            if (men != null) pwr.set(Enpower.MENNAME, men.GetString(FyMen.NAME));
            ard.add(pwr);
        }
        return Server.Rows(ard);
    }

    /**
     * One grant a user and book: a new one or a change of the member and the right. A reader of
     * the book may invite readers; edit rights come from the chief or an editor. The granted user
     * gets the granting user as the first authorizer when they have none.
     */
    private JSONObject Save(JSONObject req) throws Exception {
        Enpower pwr = new Enpower();
        pwr.FromJson(req);
        String sUsr = pwr.GetString(Enpower.USR).trim(), sOpr = pwr.GetString(Enpower.OPR);
        pwr.set(Enpower.USR, sUsr);
        if (sUsr.isEmpty()) throw new Server.Refusal("授权用户账号不能为空！");
        if (sUsr.equals(sOpr)) throw new Server.Refusal("自己不能给自己授权！");
        FyBook book = m_s.m_books.Book(pwr.GetLong(Enpower.BID));
        long bid = book.GetLong(FyBook.BID);
        int nOpr = OprPwr(book, sOpr);
        if (nOpr < 0) throw new Server.Refusal("你没有家谱《" + book.GetString(FyBook.NAME) + "》的授权权限");
        if (pwr.GetLong(Enpower.EDIT) == 1 && nOpr > 1) throw new Server.Refusal("读者不能授予编辑权限");
        if (pwr.GetLong(Enpower.EDIT) != 1) pwr.set(Enpower.EDIT, 0L);
        Usr usr = m_s.m_login.User(sUsr);
        if (sUsr.equals(book.GetString(FyBook.USR))) throw new Server.Refusal(sUsr + "是本家谱的主编");
        if (pwr.GetLong(Enpower.ID) >= 0 && m_s.m_db.ReadOne(new FyMen(), 0, "BID=? And ID=?", bid, pwr.GetLong(Enpower.ID)) == null)
            throw new Server.Refusal("授权的成员不存在");
        if (pwr.GetLong(Enpower.ID) < 0) pwr.set(Enpower.ID, -1L);
        m_s.m_db.Trans(() -> {
            m_s.m_db.Execute("Delete From " + pwr.GetTab(0) + " Where BID=? And Usr=?", bid, sUsr);
            m_s.m_db.Insert(pwr, 0);
            if (usr.GetString(Usr.FUSR).isEmpty()) {
                usr.set(Usr.FUSR, sOpr);
                usr.set(Usr.FBID, bid);
                m_s.m_db.Update(usr, 0, "Usr=?", sUsr);
            }
            return null;
        });
        return Server.Ok();
    }

    /** The chief and editors remove any grant; a reader only the grants they made. */
    private JSONObject Delete(JSONObject req) throws Exception {
        Enpower pwr = new Enpower();
        pwr.FromJson(req);
        FyBook book = m_s.m_books.Book(pwr.GetLong(Enpower.BID));
        Enpower old = m_s.m_books.Grant(book.GetLong(FyBook.BID), pwr.GetString(Enpower.USR));
        if (old.GetLong(Enpower.BID) != book.GetLong(FyBook.BID)) throw new Server.Refusal("此授权不存在");
        String sOpr = pwr.GetString(Enpower.OPR);
        int nOpr = OprPwr(book, sOpr);
        if (nOpr < 0 || nOpr > 1 && !old.GetString(Enpower.OPR).equals(sOpr)) throw new Server.Refusal("你不能删除别人的授权");
        m_s.m_db.Execute("Delete From " + pwr.GetTab(0) + " Where BID=? And Usr=?", book.GetLong(FyBook.BID), pwr.GetString(Enpower.USR));
        return Server.Ok();
    }

    /** The users whose first authorizer is this user; field PSWD carries the name of their first book. */
    private JSONObject MyUsr(JSONObject req) throws Exception {
        Usr rq = new Usr();
        rq.FromJson(req);
        List<Usr> ard = m_s.m_db.Read(new Usr(), 0, "FUsr=?", rq.GetString(Usr.USR));
        for (Usr usr : ard) {
            FyBook book = m_s.m_db.ReadOne(new FyBook(), 0, "BID=?", usr.GetLong(Usr.FBID));
            usr.set(Usr.PSWD, book == null ? "" : book.GetString(FyBook.NAME));
            usr.set(Usr.SID, "");
        }
        return Server.Rows(ard);
    }

    /**
     * The book's visitors, the latest first: a row a user with the account, the time of the last
     * opening (T), how often they opened the book (in LB) and their name (in WORK).
     */
    private JSONObject Care(JSONObject req) throws Exception {
        long bid = m_s.m_books.Book(req.getLong(String.valueOf(FyBook.BID))).GetLong(FyBook.BID);
        Map<String, SmLog> visitors = new LinkedHashMap<>();
        for (SmLog log : m_s.m_db.ReadOrder(new SmLog(), 0, "BID=? And LB=1", "T Desc", bid)) {
            SmLog v = visitors.get(log.GetString(SmLog.USR));
            if (v == null) {
                v = log;
                v.set(SmLog.LB, 0L);
                v.set(SmLog.WORK, UsrName(log.GetString(SmLog.USR)));
                visitors.put(log.GetString(SmLog.USR), v);
            }
            v.set(SmLog.LB, v.GetLong(SmLog.LB) + 1);
        }
        List<SmLog> ard = new ArrayList<>(visitors.values());
        return Server.Rows(ard);
    }
}
