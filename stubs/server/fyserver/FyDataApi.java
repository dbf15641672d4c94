package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * FyData/*: a member's branch copied with its folders: pasted into a book as a sibling, or made
 * into a new book of the user.
 */
public class FyDataApi {
    private final Server m_s;

    public FyDataApi(Server s) {
        m_s = s;
        s.Json("FyData/Paste", this::Paste);
        s.Json("FyData/Export", this::Export);
    }

    /**
     * Stores the branch in the book under the new IDs (an old ID to its new one), its top under
     * fid, and copies the members' folders.
     */
    private void Store(List<Smrds> branch, Map<Long, Long> ids, long fid, FyBook from, FyBook to) throws Exception {
        m_s.m_db.Trans(() -> {
            for (Smrds rd : branch) {
                FyMen men = (FyMen) rd.Copy();
                men.set(FyMen.BID, to.GetLong(FyBook.BID));
                men.set(FyMen.ID, ids.get(rd.GetLong(FyMen.ID)));
                men.set(FyMen.FID, rd == branch.get(0) ? fid : ids.get(rd.GetLong(FyMen.FID)));
                m_s.m_db.Insert(men, 0);
            }
            return null;
        });
        for (Smrds rd : branch) {
            String sFrom = MenApi.MenPath(from.BookPath(), rd.GetLong(FyMen.ID));
            if (new File(sFrom).isDirectory())
                Bht.CopyDir(sFrom, MenApi.MenPath(to.BookPath(), ids.get(rd.GetLong(FyMen.ID))));
        }
    }

    /**
     * The branch CLIP_ID of the book CLIP_BID, which the user USR may read, as a new sibling under
     * FID in the book BID, which the user may edit whole (chief, or an editor not limited to a
     * branch). Replies the new "ID" of its top.
     */
    private JSONObject Paste(JSONObject req) throws Exception {
        String sUsr = req.optString("USR");
        FyBook book = m_s.m_books.Book(req.getLong("BID")), from = m_s.m_books.Book(req.getLong("CLIP_BID"));
        Enpower grant = m_s.m_books.Grant(book.GetLong(FyBook.BID), sUsr);
        int nPwr = BookApi.Pwr(book, sUsr, grant);
        if (nPwr < 0 || nPwr > 1 || nPwr == 1 && grant.GetLong(Enpower.ID) >= 0) throw new Server.Refusal("您没有全局编辑授权");
        if (BookApi.Pwr(from, sUsr, m_s.m_books.Grant(from.GetLong(FyBook.BID), sUsr)) < 0)
            throw new Server.Refusal("你没有阅读家谱《" + from.GetString(FyBook.NAME) + "》的权限");
        long fid = req.getLong("FID");
        List<Smrds> branch = MenApi.Branch(m_s.m_men.All(from.GetLong(FyBook.BID)), req.getLong("CLIP_ID"));
        Map<Long, Long> ids = new HashMap<>();
        synchronized (m_s.m_db) {
            MenApi.CheckFather(m_s.m_men.All(book.GetLong(FyBook.BID)), -1, fid);
            long id = m_s.m_men.NextID(book.GetLong(FyBook.BID));
            for (Smrds rd : branch) ids.put(rd.GetLong(FyMen.ID), id++);
            Store(branch, ids, fid, from, book);
        }
        return Server.Ok().put("ID", ids.get(branch.get(0).GetLong(FyMen.ID)));
    }

    /**
     * A new private book of the user USR, who may edit the member ID, named after the member's
     * chapter (else its name and 支系), with the member's branch under the same IDs, the member as
     * its root. Replies the "Book".
     */
    private JSONObject Export(JSONObject req) throws Exception {
        String sUsr = req.optString("USR");
        FyBook book = m_s.m_books.Book(req.getLong("BID"));
        List<Smrds> all = m_s.m_men.All(book.GetLong(FyBook.BID));
        List<Smrds> branch = MenApi.Branch(all, req.getLong("ID"));
        Enpower grant = m_s.m_books.Grant(book.GetLong(FyBook.BID), sUsr);
        int nPwr = BookApi.Pwr(book, sUsr, grant);
        if (nPwr < 0 || nPwr > 1 || nPwr == 1 && !((FyMen) branch.get(0)).IsLater(grant.GetLong(Enpower.ID), all))
            throw new Server.Refusal("你没有编辑此成员的权限");
        String sName = branch.get(0).GetString(FyMen.CHAPTER).trim();
        if (sName.isEmpty()) sName = branch.get(0).GetString(FyMen.NAME) + "支系";
        FyBook nb = new FyBook(sName, book.GetString(FyBook.SUNAME));
        nb.set(FyBook.USR, sUsr);
        nb.set(FyBook.SOURCE, 0L);
        JSONObject ret = Bht.JsonObj(new String(m_s.Answer("Book/Save", Server.Reply(nb.ToJson(null))), StandardCharsets.UTF_8));
        if (ret.getInt("Ret") != 1) throw new Server.Refusal(ret.getString("Msg"));
        nb.FromJson(ret.getJSONObject("Cur"));
        Map<Long, Long> ids = new HashMap<>();
        for (Smrds rd : branch) ids.put(rd.GetLong(FyMen.ID), rd.GetLong(FyMen.ID));
        Store(branch, ids, -1, book, nb);
        return Server.Ok().put("Book", nb.ToJson(null));
    }
}
