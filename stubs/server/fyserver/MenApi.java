package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.SmHttpData;
import bht.java.base.data.FyMen;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;

/**
 * Men/*: the members of a book.
 */
public class MenApi {
    private final Server m_s;

    public MenApi(Server s) {
        m_s = s;
        s.Json("Men/ReadLine", this::ReadLine);
        s.Json("Men/Save", this::Save);
        s.Bytes("Men/Photo", this::Photo);
        s.Bytes("Men/SavePhoto", this::SavePhoto);
    }

    /** The photo file that a request names: ntab 1 a chapter's or famous person's, 2 a member's. */
    private File PhotoFile(JSONObject req) throws Exception {
        String sFile = FyMen.PhotoFileName(req.getInt("ntab"), m_s.BookPath(req.getString("BookPath")),
                req.getLong("ID"), req.optInt("Index"));
        if (sFile.isEmpty()) throw new Server.Refusal("没有此类照片");
        return new File(sFile);
    }

    /** (bytes) The photo's bytes; none when there is no photo. */
    private byte[] Photo(byte[] body) throws Exception {
        File f = PhotoFile(Bht.JsonObj(new String(body, StandardCharsets.UTF_8)));
        return f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0];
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
        List<FyMen> ard = m_s.m_db.Read(new FyMen(), 0, "BID=?", req.getLong("BID"));
        String sBookPath = m_s.m_books.Book(req.getLong("BID")).BookPath();
        for (FyMen men : ard) {
            men.set(FyMen.PHOTO, new File(men.PhotoFileName(sBookPath, 0)).isFile() ? 1L : 0L);
            men.set(FyMen.ARCPHOTO, new File(men.PhotoFileName(sBookPath, 1)).isFile() ? 1L : 0L);
        }
        return Server.Ok().put("Count", ard.size()).put("List", Server.List(ard));
    }

    /** A new member (ID below 0) gets the next ID of its book; replies "ID". */
    private JSONObject Save(JSONObject req) throws Exception {
        FyMen men = new FyMen();
        men.FromJson(req);
        men.set(FyMen.NAME, men.GetString(FyMen.NAME).trim());
        if (men.GetString(FyMen.NAME).length() < 2) throw new Server.Refusal("姓名不能少于两个字！");
        long bid = men.GetLong(FyMen.BID);
        m_s.m_books.Book(bid);
        if (men.GetLong(FyMen.ID) < 0) {
            men.set(FyMen.ID, m_s.m_db.Long("Select Max(ID) From " + men.GetTab(0) + " Where BID=?", bid) + 1);
            m_s.m_db.Insert(men, 0);
        } else if (m_s.m_db.Update(men, 0, "BID=? And ID=?", bid, men.GetLong(FyMen.ID)) <= 0)
            throw new Server.Refusal("成员不存在");
        return Server.Ok().put("ID", men.GetLong(FyMen.ID));
    }
}
