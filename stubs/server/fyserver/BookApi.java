package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;
import bht.java.base.data.SmLog;
import bht.java.base.data.Usr;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Book/*: the books, and the user's rights on one, read as the app's AFyBook reads them.
 */
public class BookApi {
    private final Server m_s;

    public BookApi(Server s) {
        m_s = s;
        s.Json("Book/ReadAll", this::ReadAll);
        s.Json("Book/Read", this::Read);
        s.Json("Book/Save", this::Save);
        s.Json("Book/Delete", this::Delete);
    }

    /** The stored book, or a refusal. */
    public FyBook Book(long bid) throws Exception {
        FyBook book = m_s.m_db.ReadOne(new FyBook(), 0, "BID=?", bid);
        if (book == null) throw new Server.Refusal("家谱不存在");
        return book;
    }

    /** The user's grant on the book; an empty one when there is none. */
    public Enpower Grant(long bid, String sUsr) throws Exception {
        List<Enpower> ard = m_s.m_db.ReadOrder(new Enpower(), 0, "BID=? And Usr=?", "Edit Desc", bid, sUsr);
        return ard.isEmpty() ? new Enpower() : ard.get(0);
    }

    /** As AFyBook.Pwr: 0 chief, 1 editor, 2 reader, -1 none. */
    public static int Pwr(FyBook book, String sUsr, Enpower pwr) {
        if (book.GetString(FyBook.USR).equals(sUsr)) return 0;
        if (pwr.GetLong(Enpower.BID) == book.GetLong(FyBook.BID)) return pwr.GetLong(Enpower.EDIT) == 1 ? 1 : 2;
        if (book.GetLong(FyBook.SOURCE) == 2) return 2;
        return -1;
    }

    private JSONObject ReadAll(JSONObject req) throws Exception {
        String sUsr = req.optString("Usr");
        List<FyBook> ard = m_s.m_db.Read(new FyBook(), 0,
                "Usr=? Or Source=2 Or BID In (Select BID From Enpower Where Usr=?)", sUsr, sUsr);
        return Server.Rows(ard);
    }

    /**
     * The book, the grant of the user in its field Usr, its chief's user record and its member
     * count. With "LOG" in the surname field the request opens the book: the user needs a right
     * to read it, and the visit is logged with the device id that the name field carries.
     */
    private JSONObject Read(JSONObject req) throws Exception {
        FyBook rq = new FyBook();
        rq.FromJson(req);
        FyBook book = Book(rq.GetLong(FyBook.BID));
        String sUsr = rq.GetString(FyBook.USR);
        Enpower pwr = Grant(book.GetLong(FyBook.BID), sUsr);
        if ("LOG".equals(rq.GetString(FyBook.SUNAME))) {
            if (Pwr(book, sUsr, pwr) < 0) throw new Server.Refusal("你没有阅读家谱《" + book.GetString(FyBook.NAME) + "》的权限");
            SmLog log = new SmLog();
            log.set(SmLog.USR, sUsr);
            log.set(SmLog.BID, book.GetLong(FyBook.BID));
            log.set(SmLog.SID, rq.GetString(FyBook.NAME));
            log.set(SmLog.T, new Date());
            log.set(SmLog.LB, 1L);
            log.set(SmLog.WORK, "打开家谱");
            m_s.m_db.Insert(log, 0);
            book.set(FyBook.LASTT, new Date());
            book.set(FyBook.VISITS, book.GetLong(FyBook.VISITS) + 1);
            m_s.m_db.Update(book, 0, "BID=?", book.GetLong(FyBook.BID));
        }
        Usr chief = m_s.m_db.ReadOne(new Usr(), 0, "Usr=?", book.GetString(FyBook.USR));
        long nMen = m_s.m_db.Long("Select Count(*) From " + new FyMen().GetTab(0) + " Where BID=?", book.GetLong(FyBook.BID));
        return Server.Ok().put(book.GetTab(0), book.ToJson(null)).put(pwr.GetTab(0), pwr.ToJson(null))
                .put(new Usr().GetTab(0), (chief == null ? new Usr() : chief).ToJson(null)).put("MenCount", nMen);
    }

    /** A new book (BID below 0) gets its BID and path; a changed chief takes the book over. */
    private JSONObject Save(JSONObject req) throws Exception {
        FyBook rq = new FyBook();
        rq.FromJson(req);
        for (short i : new short[]{FyBook.NAME, FyBook.SUNAME, FyBook.USR}) rq.set(i, rq.GetString(i).trim());
        if (rq.GetString(FyBook.NAME).isEmpty()) throw new Server.Refusal("谱名不能为空！");
        if (rq.GetString(FyBook.SUNAME).isEmpty()) throw new Server.Refusal("姓氏不能为空！");
        if (rq.GetLong(FyBook.SOURCE) < 0 || rq.GetLong(FyBook.SOURCE) > 2) throw new Server.Refusal("没有选择阅读权限！");
        if (m_s.m_db.ReadOne(new Usr(), 0, "Usr=?", rq.GetString(FyBook.USR)) == null)
            throw new Server.Refusal("主编" + rq.GetString(FyBook.USR) + "还没有注册");
        FyBook book;
        if (rq.GetLong(FyBook.BID) < 0) {
            book = rq;
            book.set(FyBook.BID, m_s.m_db.Long("Select Max(BID) From " + book.GetTab(0)) + 1);
            book.set(FyBook.PATH, m_s.BookRoot());
            book.set(FyBook.T, new Date());
            book.set(FyBook.LASTT, new Date());
            book.set(FyBook.VISITS, 0L);
            m_s.m_db.Insert(book, 0);
            Bht.CreateDir(book.BookPath());
        } else {
            book = Book(rq.GetLong(FyBook.BID));
            for (short i : new short[]{FyBook.NAME, FyBook.SUNAME, FyBook.USR, FyBook.SOURCE}) book.set(i, rq.get(i));
            m_s.m_db.Update(book, 0, "BID=?", book.GetLong(FyBook.BID));
        }
        return Server.Ok().put("Cur", book.ToJson(null));
    }

    /** The book with all that it holds: members, words, chapters, grants, its log and files. */
    private JSONObject Delete(JSONObject req) throws Exception {
        FyBook book = Book(req.getLong("BID"));
        m_s.m_db.Trans(() -> {
            for (Smrds rd : new Smrds[]{new FyMen(), new Grade(), new Enpower(), new SmLog(), book})
                m_s.m_db.Execute("Delete From " + rd.GetTab(0) + " Where BID=?", book.GetLong(FyBook.BID));
            for (int ntab = 0; ntab < 2; ntab++)
                m_s.m_db.Execute("Delete From " + new BookDir().GetTab(ntab) + " Where BID=?", book.GetLong(FyBook.BID));
            return null;
        });
        Bht.DeletePath(book.BookPath());
        return Server.Ok();
    }
}
