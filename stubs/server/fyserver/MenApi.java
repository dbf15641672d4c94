package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.SmHttpData;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Men/*: the members of a book, read, changed and compared with the rules of FyMen.
 */
public class MenApi {
    private final Server m_s;

    public MenApi(Server s) {
        m_s = s;
        s.Json("Men/ReadLine", this::ReadLine);
        s.Json("Men/ReadSons", this::ReadSons);
        s.Json("Men/ReadOne", this::ReadOne);
        s.Json("Men/ReadTree", this::ReadTree);
        s.Json("Men/Save", this::Save);
        s.Json("Men/DeleteSelf", req -> Delete(req, false));
        s.Json("Men/DeleteAll", req -> Delete(req, true));
        s.Json("Men/SetDefMen", this::SetDefMen);
        s.Json("Men/ChangeFid", this::ChangeFid);
        s.Json("Men/Seach", this::Seach);
        s.Json("Men/Relation", this::Relation);
        s.Json("Men/Repeat", this::Repeat);
        s.Bytes("Men/Photo", this::Photo);
        s.Bytes("Men/SavePhoto", this::SavePhoto);
    }

    /** The book's members in FyMen's order. */
    public List<Smrds> All(long bid) throws Exception {
        return new ArrayList<Smrds>(m_s.m_db.Read(new FyMen(), 0, "BID=?", bid));
    }

    /** The member of the list, or a refusal. */
    public static FyMen Find(List<Smrds> all, long id) throws Server.Refusal {
        int idx = FyMen.IndexOf(all, id);
        if (idx < 0) throw new Server.Refusal("成员不存在");
        return (FyMen) all.get(idx);
    }

    /** The member and all its descendants, the member first. */
    public static List<Smrds> Branch(List<Smrds> all, long id) throws Server.Refusal {
        FyMen top = Find(all, id);
        List<Smrds> ard = new ArrayList<>(List.of(top));
        ard.addAll(top.Subs(all, false));
        return ard;
    }

    /** A father for the member id (below 0 for a new one): none (below 0) or a member not below it. */
    public static void CheckFather(List<Smrds> all, long id, long fid) throws Server.Refusal {
        if (fid < 0) return;
        if (FyMen.IndexOf(all, fid) < 0) throw new Server.Refusal("父成员不存在");
        if (id >= 0 && new FyMen(fid).IsLater(id, all)) throw new Server.Refusal("父成员不能是本人或其后代");
    }

    /** The member and its ancestors, the root first; none for an ID not in the list. */
    public static List<Smrds> Line(List<Smrds> all, long id) {
        List<Smrds> line = new ArrayList<>();
        for (int idx; id >= 0 && (idx = FyMen.IndexOf(all, id)) >= 0; id = line.get(0).GetLong(FyMen.FID))
            line.add(0, all.get(idx));
        return line;
    }

    /** The member's folder, which holds its photos and media. */
    public static String MenPath(String sBookPath, long id) {
        return FyMen.MenPath(FyBook.MenRoot(sBookPath), id);
    }

    /** The rows with their photo flags set from the photo files. */
    public List<Smrds> Photos(List<Smrds> ard, String sBookPath) {
        for (Smrds rd : ard) {
            FyMen men = (FyMen) rd;
            men.set(FyMen.PHOTO, new File(men.PhotoFileName(sBookPath, 0)).isFile() ? 1L : 0L);
            men.set(FyMen.ARCPHOTO, new File(men.PhotoFileName(sBookPath, 1)).isFile() ? 1L : 0L);
        }
        return ard;
    }

    private static FyMen Men(JSONObject req) {
        FyMen men = new FyMen();
        men.FromJson(req);
        return men;
    }

    /** The photo file that a request names: ntab 1 a chapter's or famous person's, 2 a member's. */
    private File PhotoFile(JSONObject req) throws Exception {
        String sFile = FyMen.PhotoFileName(req.getInt("ntab"), m_s.BookPath(req.getString("BookPath")),
                req.getLong("ID"), req.optInt("Index"));
        if (sFile.isEmpty()) throw new Server.Refusal("没有此类照片");
        return new File(sFile);
    }

    /** (bytes) The photo's bytes; null (a 404) when there is no photo. */
    private byte[] Photo(byte[] body) throws Exception {
        File f = PhotoFile(Bht.JsonObj(new String(body, StandardCharsets.UTF_8)));
        return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
    }

    /** (bytes) SmHttpData: the request and the photo; with no photo the photo is deleted. */
    private byte[] SavePhoto(byte[] body) throws Exception {
        Object[] data = SmHttpData.FromBytes(body);
        if (data == null) throw new Server.Refusal("数据格式错误");
        File f = PhotoFile((JSONObject) data[0]);
        byte[][] bf = (byte[][]) data[1];
        if (bf == null || bf.length == 0 || bf[0].length == 0) Bht.DeletePath(f.getPath());
        else if (!Bht.WriteFile(f.getPath(), bf[0])) throw new Server.Refusal("照片保存失败");
        return Server.Reply(Server.Ok());
    }

    /** The book's members, which the app pages by generations (FyMen.AllMen). */
    private JSONObject ReadLine(JSONObject req) throws Exception {
        long bid = req.getLong("BID");
        return Server.Rows(Photos(All(bid), m_s.m_books.Book(bid).BookPath()));
    }

    /** The member's father's children: the member and its brothers and sisters. */
    private JSONObject ReadSons(JSONObject req) throws Exception {
        FyMen men = Men(req);
        return Server.Rows(men.Sibling(All(men.GetLong(FyMen.BID)), true));
    }

    /**
     * The member with its photo flags; for a new one (ID below 0) only the name: the first
     * generation word that stands in the middle of a name (Grade.POS 0), of the generation
     * Position+1 counted from the page's root RootID, in the root's words or the whole book's (Root -1).
     */
    private JSONObject ReadOne(JSONObject req) throws Exception {
        long bid = req.getLong("BID"), id = req.getLong("ID");
        FyBook book = m_s.m_books.Book(bid);
        FyMen men = new FyMen();
        if (id >= 0) {
            men = Find(All(bid), id);
            Photos(List.of(men), book.BookPath());
        } else {
            for (Grade word : m_s.m_db.Read(new Grade(), 0, "BID=? And (Root=? Or Root<0) And Grade=? And Pos=0",
                    bid, req.optLong("RootID", -1), req.optLong("Position", -1) + 1)) {
                men.set(FyMen.NAME, word.GetString(Grade.WORD));
                break;
            }
        }
        return Server.Ok().put("Cur", men.ToJson(null));
    }

    /**
     * What the member page draws its relatives and tree from: the ancestors of the member (of
     * its father for a new one), its brothers and sisters, and all its descendants.
     */
    private JSONObject ReadTree(JSONObject req) throws Exception {
        List<Smrds> all = All(req.getLong("BID"));
        FyMen men = new FyMen(req.getLong("ID"));
        men.set(FyMen.FID, req.optLong("FID", -1));
        int idx = FyMen.IndexOf(all, men.GetLong(FyMen.ID));
        if (idx >= 0) men = (FyMen) all.get(idx);
        Map<Long, Smrds> tree = new LinkedHashMap<>();
        long up = men.GetLong(men.GetLong(FyMen.ID) >= 0 ? FyMen.ID : FyMen.FID);
        for (Smrds rd : Line(all, up)) tree.put(rd.GetLong(FyMen.ID), rd);
        for (Smrds rd : men.Sibling(all, true)) tree.put(rd.GetLong(FyMen.ID), rd);
        if (men.GetLong(FyMen.ID) >= 0)
            for (Smrds rd : men.Subs(all, false)) tree.put(rd.GetLong(FyMen.ID), rd);
        List<Smrds> ard = new ArrayList<>();
        for (Smrds rd : all) if (tree.containsKey(rd.GetLong(FyMen.ID))) ard.add(rd);
        return Server.Rows(ard);
    }

    /**
     * A new member (ID below 0) gets the next ID of its book; with ID -2 it is a generation
     * inserted under its father: the father's children become its children. Replies "ID".
     */
    private JSONObject Save(JSONObject req) throws Exception {
        FyMen men = Men(req);
        men.set(FyMen.NAME, men.GetString(FyMen.NAME).trim());
        if (men.GetString(FyMen.NAME).length() < 2) throw new Server.Refusal("姓名不能少于两个字！");
        long bid = men.GetLong(FyMen.BID), id = men.GetLong(FyMen.ID);
        m_s.m_books.Book(bid);
        return m_s.m_db.Trans(() -> {
            List<Smrds> all = All(bid);
            CheckFather(all, id, men.GetLong(FyMen.FID));
            if (id < 0) {
                men.set(FyMen.ID, NextID(bid));
                if (id == -2)
                    m_s.m_db.Execute("Update " + men.GetTab(0) + " Set FID=? Where BID=? And FID=?",
                            men.GetLong(FyMen.ID), bid, men.GetLong(FyMen.FID));
                m_s.m_db.Insert(men, 0);
            } else if (m_s.m_db.Update(men, 0, "BID=? And ID=?", bid, id) <= 0)
                throw new Server.Refusal("成员不存在");
            return Server.Ok().put("ID", men.GetLong(FyMen.ID));
        });
    }

    /** The ID that the book's next new member takes. */
    public long NextID(long bid) throws Exception {
        return m_s.m_db.Long("Select Max(ID) From " + new FyMen().GetTab(0) + " Where BID=?", bid) + 1;
    }

    /**
     * The member alone, its children then hanging under its father, or the member with all its
     * descendants; their folders go with them, and a default member that went is unset.
     */
    private JSONObject Delete(JSONObject req, boolean bBranch) throws Exception {
        FyMen rq = Men(req);
        long bid = rq.GetLong(FyMen.BID);
        FyBook book = m_s.m_books.Book(bid);
        List<Smrds> gone = m_s.m_db.Trans(() -> {
            List<Smrds> all = All(bid);
            FyMen men = Find(all, rq.GetLong(FyMen.ID));
            List<Smrds> ard = bBranch ? Branch(all, men.GetLong(FyMen.ID)) : List.of(men);
            if (!bBranch) m_s.m_db.Execute("Update " + men.GetTab(0) + " Set FID=? Where BID=? And FID=?",
                    men.GetLong(FyMen.FID), bid, men.GetLong(FyMen.ID));
            for (Smrds rd : ard) {
                m_s.m_db.Execute("Delete From " + men.GetTab(0) + " Where BID=? And ID=?", bid, rd.GetLong(FyMen.ID));
                if (rd.GetLong(FyMen.ID) == book.GetLong(FyBook.DEFMENID)) {
                    book.set(FyBook.DEFMENID, -1L);
                    m_s.m_db.Update(book, 0, "BID=?", bid);
                }
            }
            return ard;
        });
        for (Smrds rd : gone) Bht.DeletePath(MenPath(book.BookPath(), rd.GetLong(FyMen.ID)));
        return Server.Ok();
    }

    /** The member that the book opens at (FyBook.DEFMENID). */
    private JSONObject SetDefMen(JSONObject req) throws Exception {
        FyMen rq = Men(req);
        FyBook book = m_s.m_books.Book(rq.GetLong(FyMen.BID));
        Find(All(rq.GetLong(FyMen.BID)), rq.GetLong(FyMen.ID));
        book.set(FyBook.DEFMENID, rq.GetLong(FyMen.ID));
        m_s.m_db.Update(book, 0, "BID=?", book.GetLong(FyBook.BID));
        return Server.Ok();
    }

    /** The member's new father, which must not be the member or below it; below 0 makes it a root. */
    private JSONObject ChangeFid(JSONObject req) throws Exception {
        FyMen rq = Men(req);
        long bid = rq.GetLong(FyMen.BID);
        return m_s.m_db.Trans(() -> {
            List<Smrds> all = All(bid);
            FyMen men = Find(all, rq.GetLong(FyMen.ID));
            CheckFather(all, men.GetLong(FyMen.ID), rq.GetLong(FyMen.FID));
            m_s.m_db.Execute("Update " + men.GetTab(0) + " Set FID=? Where BID=? And ID=?",
                    Math.max(rq.GetLong(FyMen.FID), -1L), bid, men.GetLong(FyMen.ID));
            return Server.Ok();
        });
    }

    /** Members whose texts hold the key (FyMen.FindByName), each with its parents (ComplexName) as LIFE. */
    private JSONObject Seach(JSONObject req) throws Exception {
        long bid = req.getLong("BID");
        List<Smrds> all = All(bid);
        List<Smrds> ard = new ArrayList<>();
        for (Smrds rd : FyMen.FindByName(all, req.optString("Key").trim())) {
            FyMen men = (FyMen) rd.Copy();
            int idx = FyMen.IndexOf(all, men.GetLong(FyMen.FID));
            FyMen f = idx < 0 ? new FyMen() : (FyMen) all.get(idx);
            men.set(FyMen.LIFE, men.ComplexName(f.GetString(FyMen.NAME), f.GetLong(FyMen.SEX)));
            ard.add(men);
        }
        return Server.Rows(Photos(ard, m_s.m_books.Book(bid).BookPath()));
    }

    /**
     * The two members' lines down from their nearest common ancestor, one row a generation: the
     * ancestor's row has ID equal to FID; below it NAME is ID0's line and ARCNAME ID1's, and
     * SEPARATE the generation counted from 0.
     */
    private JSONObject Relation(JSONObject req) throws Exception {
        List<Smrds> all = All(req.getLong("BID"));
        List<List<Smrds>> lines = List.of(Line(all, Find(all, req.getLong("ID0")).GetLong(FyMen.ID)),
                Line(all, Find(all, req.getLong("ID1")).GetLong(FyMen.ID)));
        int n = 0;
        while (n < lines.get(0).size() && n < lines.get(1).size() && lines.get(0).get(n) == lines.get(1).get(n)) n++;
        if (n == 0) throw new Server.Refusal("两位成员没有共同的祖先");
        FyMen top = (FyMen) lines.get(0).get(n - 1).Copy();
        int nTop = top.GetGradeIndex(all);
        top.set(FyMen.FID, top.GetLong(FyMen.ID));
        top.set(FyMen.SEPARATE, nTop - 1);
        List<Smrds> ard = new ArrayList<>(List.of(top));
        Map<Integer, FyMen> rows = new TreeMap<>();
        for (int side = 0; side < 2; side++)
            for (Smrds rd : lines.get(side).subList(n, lines.get(side).size())) {
                int nGrade = ((FyMen) rd).GetGradeIndex(all);
                FyMen row = rows.get(nGrade);
                if (row == null) {
                    rows.put(nGrade, row = (FyMen) rd.Copy());
                    row.set(FyMen.SEPARATE, nGrade - 1);
                    row.set(FyMen.NAME, "");
                    row.set(FyMen.ARCNAME, "");
                }
                row.set(side == 0 ? FyMen.NAME : FyMen.ARCNAME, rd.GetString(FyMen.NAME));
            }
        ard.addAll(rows.values());
        return Server.Rows(ard);
    }

    /** The given name: the name without the book's surname in front. */
    private static String Given(String sName, String sSuname) {
        return !sSuname.isEmpty() && sName.startsWith(sSuname) ? sName.substring(sSuname.length()) : sName;
    }

    /**
     * Sons and daughters whose given names repeat characters of their father's: each with the
     * number of repeated characters as SEPARATE and the father's name, birth, home, death and
     * years in the spouse's fields (ARCNAME to ARCYEARS); most repeats first.
     */
    private JSONObject Repeat(JSONObject req) throws Exception {
        long bid = req.getLong("BID");
        String sSuname = m_s.m_books.Book(bid).GetString(FyBook.SUNAME).trim();
        List<Smrds> all = All(bid), ard = new ArrayList<>();
        for (Smrds rd : all) {
            int idx = FyMen.IndexOf(all, rd.GetLong(FyMen.FID));
            if (idx < 0) continue;
            Smrds f = all.get(idx);
            String sFather = Given(f.GetString(FyMen.NAME), sSuname);
            long n = Given(rd.GetString(FyMen.NAME), sSuname).chars().filter(c -> sFather.indexOf(c) >= 0).count();
            if (n <= 0) continue;
            FyMen row = (FyMen) rd.Copy();
            row.set(FyMen.SEPARATE, n);
            short[] from = {FyMen.NAME, FyMen.BORN, FyMen.ADRESS, FyMen.DEATH, FyMen.YEARS};
            for (int i = 0; i < from.length; i++) row.set(FyMen.ARCNAME + i, f.get(from[i]));
            ard.add(row);
        }
        ard.sort((a, b) -> Long.compare(b.GetLong(FyMen.SEPARATE), a.GetLong(FyMen.SEPARATE)));
        return Server.Rows(ard);
    }
}
