package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.MediaFile;
import bht.java.base.common.SmHttpData;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * IAV/*: the images, audio and video of a book's album (LB other than 0: FyBook.ImgPath) or of a
 * member (LB 0, ID the member: FyMen.MenImgPath), kept as files in those folders.
 */
public class IavApi {
    /** The longest side of the small form of an image that the grid asks for (Format 0). */
    public static final int SMALL = 360;
    private final Server m_s;

    public IavApi(Server s) {
        m_s = s;
        s.Json("IAV/Dir", this::Dir);
        s.Bytes("IAV/ReadItem", this::ReadItem);
        s.Json("IAV/Update", this::Update);
        s.Bytes("IAV/SaveFile", this::SaveFile);
    }

    /** The folder that a request names by LB, BookPath and ID, of a stored book and member. */
    private File Folder(JSONObject req) throws Exception {
        String sBookPath = m_s.BookPath(req.getString("BookPath"));
        long bid;
        try {
            bid = Long.parseLong(new File(sBookPath).getName());
        } catch (NumberFormatException e) {
            throw new Server.Refusal("家谱不存在");
        }
        FyBook book = m_s.m_books.Book(bid);
        if (!new File(book.BookPath()).getCanonicalPath().equals(sBookPath)) throw new Server.Refusal("家谱不存在");
        if (req.getInt("LB") != 0) return new File(FyBook.ImgPath(sBookPath));
        long id = req.getLong("ID");
        if (m_s.m_db.ReadOne(new FyMen(), 0, "BID=? And ID=?", bid, id) == null) throw new Server.Refusal("成员不存在");
        return new File(FyMen.MenImgPath(FyBook.MenRoot(sBookPath), id));
    }

    /** A file of the folder by its name, which must be a plain file name with a title. */
    private static File Item(File folder, String sFna) throws Server.Refusal {
        if (sFna.isEmpty() || !Bht.FileName(sFna).equals(sFna) || sFna.equals("..")) throw new Server.Refusal("文件名不对：" + sFna);
        if (Bht.FileTitle(sFna).trim().isEmpty()) throw new Server.Refusal("资料标题不能为空");
        return new File(folder, sFna);
    }

    /** The names of the folder's files, oldest first, as "Count" and "Files". */
    private JSONObject Dir(JSONObject req) throws Exception {
        File[] fs = Folder(req).listFiles(File::isFile);
        List<File> files = new ArrayList<>();
        if (fs != null) for (File f : fs) files.add(f);
        files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
        JSONArray jr = new JSONArray();
        for (File f : files) jr.put(f.getName());
        return Server.Ok().put("Count", files.size()).put("Files", jr);
    }

    /** (bytes) The file (Format 1), or for an image its small form (Format 0); none when missing. */
    private byte[] ReadItem(byte[] body) throws Exception {
        JSONObject req = Bht.JsonObj(new String(body, StandardCharsets.UTF_8));
        if (req == null) throw new Server.Refusal("数据格式错误");
        File f = Item(Folder(req), req.getString("Fna"));
        if (!f.isFile()) return new byte[0];
        byte[] bf = Files.readAllBytes(f.toPath());
        return req.optInt("Format", 1) == 0 && MediaFile.GetType(f.getName()) == MediaFile.IMAGE ? Small(bf) : bf;
    }

    /** The image scaled to SMALL pixels on its longest side, as JPEG; as it is if smaller or unread. */
    private static byte[] Small(byte[] bf) {
        BufferedImage img;
        try {
            img = ImageIO.read(new ByteArrayInputStream(bf));
        } catch (IOException e) {
            return bf;
        }
        if (img == null || Math.max(img.getWidth(), img.getHeight()) <= SMALL) return bf;
        double s = (double) SMALL / Math.max(img.getWidth(), img.getHeight());
        int w = Math.max(1, (int) Math.round(img.getWidth() * s)), h = Math.max(1, (int) Math.round(img.getHeight() * s));
        BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = small.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(img, 0, 0, w, h, Color.WHITE, null);
        g.dispose();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        try {
            ImageIO.write(small, "jpg", os);
        } catch (IOException e) {
            return bf;
        }
        return os.toByteArray();
    }

    /** Renames the file Fna to NewFna, or deletes it when NewFna is empty. */
    private JSONObject Update(JSONObject req) throws Exception {
        File folder = Folder(req), f = Item(folder, req.getString("Fna"));
        if (!f.isFile()) throw new Server.Refusal("资料不存在：" + f.getName());
        String sNew = req.optString("NewFna");
        if (sNew.isEmpty()) {
            if (!f.delete()) throw new Server.Refusal("资料删除失败");
            return Server.Ok();
        }
        File to = Item(folder, sNew);
        if (to.getName().equals(f.getName())) return Server.Ok();
        if (to.exists()) throw new Server.Refusal("已有同名资料：" + sNew);
        if (!f.renameTo(to)) throw new Server.Refusal("资料改名失败");
        return Server.Ok();
    }

    /** (bytes) SmHttpData: the request (LB, BookPath, ID, Fna) and the file, a new one of a known type. */
    private byte[] SaveFile(byte[] body) throws Exception {
        Object[] data = SmHttpData.FromBytes(body);
        if (data == null) throw new Server.Refusal("数据格式错误");
        JSONObject req = (JSONObject) data[0];
        byte[][] bf = (byte[][]) data[1];
        if (bf == null || bf.length == 0 || bf[0].length == 0) throw new Server.Refusal("没有资料内容");
        File folder = Folder(req), f = Item(folder, req.getString("Fna"));
        if (MediaFile.GetType(f.getName()) == MediaFile.OTHER) throw new Server.Refusal("不能保存此类文件：" + f.getName());
        if (f.exists()) throw new Server.Refusal("已有同名资料：" + f.getName() + "，请换一个标题");
        // Dir lists in the order of saving, as the grid adds a saved file last: a time after the others'
        long t = System.currentTimeMillis();
        File[] fs = folder.listFiles(File::isFile);
        if (fs != null) for (File o : fs) t = Math.max(t, o.lastModified() + 1);
        if (!Bht.WriteFile(f.getPath(), bf[0]) || !f.setLastModified(t)) throw new Server.Refusal("资料保存失败");
        return Server.Reply(Server.Ok());
    }
}
