package fyserver;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Men/ReadGrade and Grade/*: the generation words (字辈) of a book, one word a row as
 * Grade.FromWords makes them, either for the whole book (Root -1) or for each root (a member
 * without a father) of the book.
 */
public class GradeApi {
    private final Server m_s;

    public GradeApi(Server s) {
        m_s = s;
        s.Json("Men/ReadGrade", this::ReadGrade);
        s.Json("Grade/ReadAll", this::ReadAll);
        s.Json("Grade/Read", this::Read);
        s.Json("Grade/Save", this::Save);
        s.Json("Grade/Update", this::Update);
    }

    /** -1 the book's words are for the whole book, 1 they are per root, 0 it has none yet. */
    private int Using(long bid) throws Exception {
        String sTab = new Grade().GetTab(0);
        if (m_s.m_db.Long("Select Count(*) From " + sTab + " Where BID=? And Root<0", bid) > 0) return -1;
        return m_s.m_db.Long("Select Count(*) From " + sTab + " Where BID=?", bid) > 0 ? 1 : 0;
    }

    /** "GradeUsing" and the roots of the book. */
    private JSONObject ReadGrade(JSONObject req) throws Exception {
        long bid = m_s.m_books.Book(req.getLong("BID")).GetLong(FyBook.BID);
        List<FyMen> roots = m_s.m_db.Read(new FyMen(), 0, "BID=? And FID<0", bid);
        return Server.Rows(roots).put("GradeUsing", Using(bid));
    }

    /**
     * The root's words (FyMen's BID and ID; ID -1 the whole book's), one row a generation by
     * Grade.Group, and "GradCount": the generations of the root's line (of the whole book for -1),
     * the skipped ones (FyMen.SEPARATE) counted as FyMen.GetGradeIndex counts them.
     */
    private JSONObject ReadAll(JSONObject req) throws Exception {
        FyMen rq = new FyMen();
        rq.FromJson(req);
        Grade gd = new Grade(rq);
        m_s.m_books.Book(gd.GetLong(Grade.BID));
        List<Smrds> ard = Grade.Group(m_s.m_db.<Smrds>Read(new Grade(), 0, gd.Where()));
        List<Smrds> men = m_s.m_men.All(gd.GetLong(Grade.BID));
        long root = gd.GetLong(Grade.ROOT);
        List<Smrds> line = new ArrayList<>();
        if (root < 0) line = men;
        else if (FyMen.IndexOf(men, root) >= 0) {
            FyMen top = (FyMen) men.get(FyMen.IndexOf(men, root));
            line.add(top);
            line.addAll(top.Subs(men, false));
        }
        int nGrades = 0;
        for (Smrds m : line) nGrades = Math.max(nGrades, ((FyMen) m).GetGradeIndex(men));
        return Server.Rows(ard).put("GradCount", nGrades);
    }

    /** The generation that a request names (Grade's BID, Root, Grade), in a book that exists. */
    private Grade Generation(JSONObject req) throws Exception {
        Grade gd = new Grade();
        gd.FromJson(req);
        m_s.m_books.Book(gd.GetLong(Grade.BID));
        if (gd.GetLong(Grade.GRADE) < 1) throw new Server.Refusal("代次不对");
        return gd;
    }

    /** The generation's words and their positions, as Grade.EditWords gives them. */
    private JSONObject Read(JSONObject req) throws Exception {
        String[] ars = Grade.EditWords(m_s.m_db.<Smrds>Read(new Grade(), 0, Generation(req).Where()));
        return Server.Ok().put("Word", ars[0]).put("Pos", ars[1]);
    }

    /**
     * The generation's words anew from Word: the words, a new line, their positions (中 or 尾), read
     * by Grade.FromWords. A book keeps its words either for the whole book or per root.
     */
    private JSONObject Save(JSONObject req) throws Exception {
        Grade gd = Generation(req);
        long bid = gd.GetLong(Grade.BID), root = gd.GetLong(Grade.ROOT);
        int nUsing = Using(bid);
        if (nUsing < 0 && root >= 0) throw new Server.Refusal("本谱的辈份字不分父节点");
        if (nUsing > 0 && root < 0) throw new Server.Refusal("本谱的辈份字按父节点设置，请选择父节点");
        if (root >= 0 && m_s.m_db.ReadOne(new FyMen(), 0, "BID=? And ID=? And FID<0", bid, root) == null)
            throw new Server.Refusal("父节点不存在");
        List<Smrds> ard = gd.FromWords(gd.GetString(Grade.WORD).split("\n", 2));
        for (int i = 0; i < ard.size(); i++)
            for (int j = i + 1; j < ard.size(); j++)
                if (ard.get(i).GetString(Grade.WORD).equals(ard.get(j).GetString(Grade.WORD))
                        && ard.get(i).GetLong(Grade.POS) == ard.get(j).GetLong(Grade.POS))
                    throw new Server.Refusal(ard.get(i).GetString(Grade.WORD) + "字重复");
        m_s.m_db.Trans(() -> {
            m_s.m_db.Execute("Delete From " + gd.GetTab(0) + " Where " + gd.Where());
            for (Smrds rd : ard) m_s.m_db.Insert(rd, 0);
            return null;
        });
        return Server.Ok();
    }

    /**
     * The command of the list's menu in field RN: 1 an empty generation here (this one and the
     * later ones move one down), 2 this generation deleted (the later ones move up), 3 this one and
     * all later ones deleted.
     */
    private JSONObject Update(JSONObject req) throws Exception {
        Grade gd = Generation(req);
        String sTab = gd.GetTab(0), sRoot = " Where BID=? And Root=? And Grade";
        Object[] key = {gd.GetLong(Grade.BID), gd.GetLong(Grade.ROOT), gd.GetLong(Grade.GRADE)};
        switch ((int) gd.GetLong(Grade.RN)) {
            case 1:
                m_s.m_db.Execute("Update " + sTab + " Set Grade=Grade+1" + sRoot + ">=?", key);
                break;
            case 2:
                m_s.m_db.Trans(() -> {
                    m_s.m_db.Execute("Delete From " + sTab + sRoot + "=?", key);
                    return m_s.m_db.Execute("Update " + sTab + " Set Grade=Grade-1" + sRoot + ">?", key);
                });
                break;
            case 3:
                m_s.m_db.Execute("Delete From " + sTab + sRoot + ">=?", key);
                break;
            default:
                throw new Server.Refusal("没有此命令");
        }
        return Server.Ok();
    }
}
