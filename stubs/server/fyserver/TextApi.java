package fyserver;

import bht.java.base.common.Smrds;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Men/ReadMenDir, Men/MakeText, Men/GradeText: the texts that a book's chapters make of its
 * members and generation words, by FyMen.MakeMenDir, FyMen.MakeText and Grade.MakeText.
 */
public class TextApi {
    private final Server m_s;

    public TextApi(Server s) {
        m_s = s;
        s.Json("Men/ReadMenDir", this::ReadMenDir);
        s.Json("Men/MakeText", this::MakeText);
        s.Json("Men/GradeText", this::GradeText);
    }

    /** The members of the stored book, in FyMen's order. */
    private List<Smrds> Men(long bid) throws Exception {
        m_s.m_books.Book(bid);
        return m_s.m_men.All(bid);
    }

    /** The branches: the roots and the members that start a chapter, numbered as in the tree. */
    private JSONObject ReadMenDir(JSONObject req) throws Exception {
        return Server.Rows(FyMen.MakeMenDir(-1, "", Men(req.getLong(String.valueOf(FyMen.BID)))));
    }

    /**
     * The text of the branch from the member ID, "Words" characters a line in its tree; each
     * member's row tells whether the member has a photo (FyMen.PHOTO).
     */
    private JSONObject MakeText(JSONObject req) throws Exception {
        long bid = req.getLong("BID");
        String sBookPath = m_s.m_books.Book(bid).BookPath();
        List<Smrds> ard = FyMen.MakeText(req.getLong("ID"), req.getInt("Words"), req.optString("Suname"), Men(bid));
        if (ard == null) throw new Server.Refusal("成员不存在");
        return Server.Rows(m_s.m_men.Photos(ard, sBookPath));
    }

    /** The generation words of each root that has them, as its text (field 21). */
    private JSONObject GradeText(JSONObject req) throws Exception {
        long bid = req.getLong("BID");
        List<Smrds> men = Men(bid);
        List<Smrds> gds = new ArrayList<>(m_s.m_db.Read(new Grade(), 0, "BID=?", bid));
        return Server.Rows(Grade.MakeText(men, gds));
    }
}
