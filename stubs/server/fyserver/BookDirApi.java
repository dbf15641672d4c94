package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * BookDir/*: a book's lists in their order (RN): ntab 0 its chapters (table BookDir), 1 the
 * surname's famous people (table Famous), 2 the book's famous people, the members that have a
 * famous-person number (FyMen.RN) and their biography in FyMen.FAMOUS. A book with no chapters
 * stored has those of BookDir.Def, which its first change stores.
 */
public class BookDirApi {
    private final Server m_s;

    public BookDirApi(Server s) {
        m_s = s;
        s.Json("BookDir/ReadAll", this::ReadAll);
        s.Json("BookDir/Read", this::Read);
        s.Json("BookDir/Save", this::Save);
        s.Json("BookDir/Move", this::Move);
        s.Json("BookDir/Delete", this::Delete);
        s.Json("BookDir/UpdateTxt", this::UpdateTxt);
    }

    private static int Ntab(long ntab) throws Server.Refusal {
        if (ntab < 0 || ntab > 2) throw new Server.Refusal("没有此类目录：" + ntab);
        return (int) ntab;
    }

    /** The table of the list ntab. */
    private static String Tab(int ntab) {
        return ntab == 2 ? new FyMen().GetTab(0) : new BookDir().GetTab(ntab);
    }

    private static String What(int ntab) {
        return ntab == 0 ? "章节" : "名人";
    }

    /**
     * The list ntab of the book as stored, in its order; with bSimple each TXT only tells whether
     * there is a text ('有' or '', BookDir.FieldsSimpleTXT).
     */
    private List<BookDir> Stored(long bid, int ntab, boolean bSimple) throws Exception {
        if (ntab < 2) return m_s.m_db.ReadCols(new BookDir(), ntab, bSimple ? new BookDir().FieldsSimpleTXT() : "*", "BID=?", null, bid);
        List<BookDir> ard = new ArrayList<>();
        for (FyMen men : m_s.m_db.ReadOrder(new FyMen(), 0, "BID=? And RN>=0", "RN", bid)) {
            BookDir rd = new BookDir(men);
            if (bSimple) rd.set(BookDir.TXT, rd.GetString(BookDir.TXT).isEmpty() ? "" : "有");
            ard.add(rd);
        }
        return ard;
    }

    /** The list that a change works on: a book with no chapters gets BookDir.Def stored first. */
    private List<BookDir> ToChange(FyBook book, int ntab) throws Exception {
        List<BookDir> ard = Stored(book.GetLong(FyBook.BID), ntab, false);
        if (ntab == 0 && ard.isEmpty()) {
            for (Smrds rd : BookDir.Def(book.GetString(FyBook.SUNAME), book.GetLong(FyBook.BID))) {
                m_s.m_db.Insert(rd, 0);
                ard.add((BookDir) rd);
            }
        }
        return ard;
    }

    /** The book's chapters with their texts as stored; those of BookDir.Def while it has none stored. */
    public List<BookDir> Chapters(FyBook book) throws Exception {
        List<BookDir> ard = Stored(book.GetLong(FyBook.BID), 0, false);
        if (ard.isEmpty())
            for (Smrds rd : BookDir.Def(book.GetString(FyBook.SUNAME), book.GetLong(FyBook.BID))) ard.add((BookDir) rd);
        return ard;
    }

    private static int IndexOf(List<BookDir> ard, long id) {
        for (int i = 0; i < ard.size(); i++) if (ard.get(i).GetLong(BookDir.ID) == id) return i;
        return -1;
    }

    private static int Find(List<BookDir> ard, long id, int ntab) throws Server.Refusal {
        int i = IndexOf(ard, id);
        if (i < 0) throw new Server.Refusal(What(ntab) + "不存在");
        return i;
    }

    /** Stores each row's place in the list as its RN: 0, 1, 2, ... */
    private void Renumber(long bid, int ntab, List<BookDir> ard) throws Exception {
        for (int i = 0; i < ard.size(); i++)
            m_s.m_db.Execute("Update " + Tab(ntab) + " Set RN=? Where BID=? And ID=?", i, bid, ard.get(i).GetLong(BookDir.ID));
    }

    private static BookDir FromReq(JSONObject req) {
        BookDir rq = new BookDir();
        rq.FromJson(req);
        return rq;
    }

    private JSONObject ReadAll(JSONObject req) throws Exception {
        int ntab = Ntab(req.optLong("ntab"));
        List<BookDir> ard = Stored(m_s.m_books.Book(req.getLong("BID")).GetLong(FyBook.BID), ntab, true);
        return Server.Rows(ard);
    }

    /** One row with its text, as "Cur"; a default chapter while the book has none stored. */
    private JSONObject Read(JSONObject req) throws Exception {
        BookDir rq = FromReq(req);
        int ntab = Ntab(rq.GetLong(BookDir.TAB));
        FyBook book = m_s.m_books.Book(rq.GetLong(BookDir.BID));
        List<BookDir> ard = ntab == 0 ? Chapters(book) : Stored(book.GetLong(FyBook.BID), ntab, false);
        return Server.Ok().put("Cur", ard.get(Find(ard, rq.GetLong(BookDir.ID), ntab)).ToJson(null));
    }

    /**
     * A new row (ID below 0) goes to the place RN, the rows from there on move down one place: a
     * chapter of the kind in LB (a kind of BookDir.Lbs, each but the free text at most once, which
     * is its ID; free texts take IDs from 100 on), a famous person of the surname with the next ID,
     * or, in ntab 2, the member of that ID. A row with its ID is renamed and keeps its place.
     */
    private JSONObject Save(JSONObject req) throws Exception {
        BookDir rq = FromReq(req);
        int ntab = Ntab(rq.GetLong(BookDir.TAB));
        FyBook book = m_s.m_books.Book(rq.GetLong(BookDir.BID));
        long bid = book.GetLong(FyBook.BID);
        String sName = rq.GetString(BookDir.NAME).trim();
        if (ntab < 2 && sName.isEmpty()) throw new Server.Refusal(ntab == 0 ? "章节名不能为空" : "姓名不能为空");
        return m_s.m_db.Trans(() -> {
            long id = rq.GetLong(BookDir.ID);
            List<BookDir> ard = ToChange(book, ntab);
            int place = (int) Math.max(0, Math.min(ard.size(), rq.GetLong(BookDir.RN)));
            BookDir rd;
            if (ntab == 2) {
                FyMen men = m_s.m_db.ReadOne(new FyMen(), 0, "BID=? And ID=?", bid, id);
                if (men == null) throw new Server.Refusal("成员不存在");
                if (IndexOf(ard, id) >= 0) throw new Server.Refusal(men.GetString(FyMen.NAME) + "已经是谱内名人了");
                rd = new BookDir(men);
            } else if (id >= 0) {
                Find(ard, id, ntab);
                m_s.m_db.Execute("Update " + Tab(ntab) + " Set Name=? Where BID=? And ID=?", sName, bid, id);
                return Server.Ok().put("ID", id);
            } else {
                long lb = rq.GetLong(BookDir.LB);
                if (ntab == 1) id = 1;
                else if (lb == BookDir.OTHER) id = BookDir.OTHER;
                else {
                    String sKind = null;
                    for (Smrds k : BookDir.Lbs()) if (k.GetLong(BookDir.ID) == lb) sKind = k.GetString(BookDir.NAME);
                    if (lb < 0 || sKind == null) throw new Server.Refusal("没有此类章节：" + lb);
                    for (BookDir d : ard)
                        if (d.Lb() == lb) throw new Server.Refusal("已经有" + sKind + "章节了：" + d.GetString(BookDir.NAME));
                    id = lb;
                }
                if (ntab == 1 || lb == BookDir.OTHER)
                    for (BookDir d : ard) id = Math.max(id, d.GetLong(BookDir.ID) + 1);
                rd = new BookDir(id, sName);
                rd.set(BookDir.BID, bid);
                m_s.m_db.Insert(rd, ntab);
            }
            ard.add(place, rd);
            Renumber(bid, ntab, ard);
            return Server.Ok().put("ID", rd.GetLong(BookDir.ID));
        });
    }

    /** The row moves one place up (LB -1) or down (LB 1). */
    private JSONObject Move(JSONObject req) throws Exception {
        BookDir rq = FromReq(req);
        int ntab = Ntab(rq.GetLong(BookDir.TAB));
        long nStep = rq.GetLong(BookDir.LB);
        if (nStep != -1 && nStep != 1) throw new Server.Refusal("只能前移或后移一个");
        FyBook book = m_s.m_books.Book(rq.GetLong(BookDir.BID));
        return m_s.m_db.Trans(() -> {
            List<BookDir> ard = ToChange(book, ntab);
            int i = Find(ard, rq.GetLong(BookDir.ID), ntab), j = i + (int) nStep;
            if (j < 0) throw new Server.Refusal("已经是第一个了");
            if (j >= ard.size()) throw new Server.Refusal("已经是最后一个了");
            Collections.swap(ard, i, j);
            Renumber(book.GetLong(FyBook.BID), ntab, ard);
            return Server.Ok();
        });
    }

    /**
     * A chapter or a famous person of the surname is deleted with the picture; a famous person of
     * the book leaves the list and stays a member.
     */
    private JSONObject Delete(JSONObject req) throws Exception {
        BookDir rq = FromReq(req);
        int ntab = Ntab(rq.GetLong(BookDir.TAB));
        FyBook book = m_s.m_books.Book(rq.GetLong(BookDir.BID));
        long bid = book.GetLong(FyBook.BID), id = rq.GetLong(BookDir.ID);
        m_s.m_db.Trans(() -> {
            List<BookDir> ard = ToChange(book, ntab);
            ard.remove(Find(ard, id, ntab));
            if (ntab == 2) m_s.m_db.Execute("Update " + Tab(ntab) + " Set RN=-1 Where BID=? And ID=?", bid, id);
            else m_s.m_db.Execute("Delete From " + Tab(ntab) + " Where BID=? And ID=?", bid, id);
            Renumber(bid, ntab, ard);
            return null;
        });
        if (ntab == 1) Bht.DeletePath(BookDir.PhotoFileName(book.BookPath(), id));
        return Server.Ok();
    }

    /** The row's text: a chapter's, a famous person's biography. */
    private JSONObject UpdateTxt(JSONObject req) throws Exception {
        BookDir rq = FromReq(req);
        int ntab = Ntab(rq.GetLong(BookDir.TAB));
        FyBook book = m_s.m_books.Book(rq.GetLong(BookDir.BID));
        m_s.m_db.Trans(() -> {
            Find(ToChange(book, ntab), rq.GetLong(BookDir.ID), ntab);
            m_s.m_db.Execute("Update " + Tab(ntab) + " Set " + (ntab == 2 ? new FyMen().flds()[FyMen.FAMOUS].m_sName : "TXT")
                    + "=? Where BID=? And ID=?", rq.GetString(BookDir.TXT), book.GetLong(FyBook.BID), rq.GetLong(BookDir.ID));
            return null;
        });
        return Server.Ok();
    }
}
