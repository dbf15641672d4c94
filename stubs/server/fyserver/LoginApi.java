package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import org.json.JSONObject;

/**
 * Login/*: the users. Login/Msg stands in for the text-message service: it sends nothing, it
 * records the phone and the code in sms.txt under the data folder and answers success.
 */
public class LoginApi {
    private final Server m_s;

    public LoginApi(Server s) {
        m_s = s;
        s.Json("Login/Read", this::Read);
        s.Json("Login/Insert", this::Insert);
        s.Json("Login/Update", this::Update);
        s.Json("Login/Delete", this::Delete);
        s.Json("Login/Msg", this::Msg);
    }

    /** The stored user of this phone, or a refusal. */
    public Usr User(String sPhone) throws Exception {
        Usr usr = m_s.m_db.ReadOne(new Usr(), 0, "Usr=?", sPhone);
        if (usr == null) throw new Server.Refusal("手机号码" + sPhone + "还没有注册");
        return usr;
    }

    private static Usr FromReq(JSONObject req) throws Server.Refusal {
        Usr usr = new Usr();
        if (!usr.FromJson(req) || usr.GetString(Usr.USR).isEmpty()) throw new Server.Refusal("没有手机号码");
        return usr;
    }

    private static void Check(Usr usr) throws Server.Refusal {
        if (usr.GetString(Usr.NAME).trim().isEmpty()) throw new Server.Refusal("姓名不能为空");
        if (usr.GetString(Usr.PSWD).isEmpty()) throw new Server.Refusal("密码不能为空");
    }

    private JSONObject Read(JSONObject req) throws Exception {
        return Server.Ok().put("Usr", User(FromReq(req).GetString(Usr.USR)).ToJson(null));
    }

    private JSONObject Insert(JSONObject req) throws Exception {
        Usr usr = FromReq(req);
        Check(usr);
        if (m_s.m_db.ReadOne(new Usr(), 0, "Usr=?", usr.GetString(Usr.USR)) != null)
            throw new Server.Refusal("手机号码" + usr.GetString(Usr.USR) + "已经注册过了");
        usr.set(Usr.T, new Date());
        usr.set(Usr.VISITS, 0L);
        usr.set(Usr.STATE, 0L);
        m_s.m_db.Insert(usr, 0);
        return Server.Ok().put("Usr", usr.ToJson(null));
    }

    /** The user may change the device, the name, the password and the fee date. */
    private JSONObject Update(JSONObject req) throws Exception {
        Usr usr = FromReq(req);
        Check(usr);
        Usr old = User(usr.GetString(Usr.USR));
        for (short i : new short[]{Usr.SID, Usr.NAME, Usr.PSWD, Usr.LASTT}) old.set(i, usr.get(i));
        m_s.m_db.Update(old, 0, "Usr=?", old.GetString(Usr.USR));
        return Server.Ok().put("Usr", old.ToJson(null));
    }

    /** A chief editor must first delete or hand over their books. */
    private JSONObject Delete(JSONObject req) throws Exception {
        Usr usr = User(FromReq(req).GetString(Usr.USR));
        FyBook book = m_s.m_db.ReadOne(new FyBook(), 0, "Usr=?", usr.GetString(Usr.USR));
        if (book != null) throw new Server.Refusal("你是家谱《" + book.GetString(FyBook.NAME) + "》的主编，请先删除或移交此家谱");
        m_s.m_db.Execute("Delete From " + new Enpower().GetTab(0) + " Where Usr=?", usr.GetString(Usr.USR));
        m_s.m_db.Execute("Delete From " + usr.GetTab(0) + " Where Usr=?", usr.GetString(Usr.USR));
        return Server.Ok();
    }

    private JSONObject Msg(JSONObject req) throws Exception {
        String sPhone = req.optString("Phone"), sCode = req.optString("Code");
        if (Bht.IsEmpty(sPhone) || Bht.IsEmpty(sCode)) throw new Server.Refusal("没有手机号码或验证码");
        synchronized (this) {
            try (Writer w = new FileWriter(new File(m_s.m_data, "sms.txt"), StandardCharsets.UTF_8, true)) {
                w.write(sPhone + "\t" + sCode + "\t" + new Date().getTime() + "\n");
            } catch (IOException e) {
                throw new Server.Refusal("短信发送失败");
            }
        }
        return Server.Ok();
    }
}
