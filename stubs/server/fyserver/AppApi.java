package fyserver;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.json.JSONObject;

/**
 * Login/ApkVer, the newest version of the app among the apks in the data folder's apk/ (which
 * Server serves by their names, SysVar.GetApkName), and ToPDF/Change (bytes), a PDF of the book:
 * its name, then its chapters with their texts, the members' chapter with the members' text
 * (FyMen.MakeText). The PDF is made by PDFBox with a TrueType font for Chinese: the setting
 * fybook.font, else Debian's fonts-droid-fallback; what that font lacks (digits, Latin, the
 * tree's lines) is set in DejaVu Sans (fonts-dejavu-core), else in Helvetica.
 */
public class AppApi {
    public static final String FONT = "/usr/share/fonts/truetype/droid/DroidSansFallbackFull.ttf",
            SANS = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    private static final float MARGIN = 56, WIDTH = PDRectangle.A4.getWidth() - 2 * MARGIN;
    /** The apks' names, as SysVar.GetApkName makes them. */
    private static final Pattern APK = Pattern.compile("fybook_app_v(\\d+)\\.apk");
    private final Server m_s;

    public AppApi(Server s) {
        m_s = s;
        s.Json("Login/ApkVer", this::ApkVer);
        s.Bytes("ToPDF/Change", this::ToPdf);
    }

    /** The highest N of apk/fybook_app_vN.apk; -1 when there is none. */
    private JSONObject ApkVer(JSONObject req) throws Exception {
        long ver = -1;
        File[] files = new File(m_s.m_data, "apk").listFiles();
        for (File f : files == null ? new File[0] : files) {
            Matcher m = APK.matcher(f.getName());
            if (m.matches() && f.isFile()) ver = Math.max(ver, Long.parseLong(m.group(1)));
        }
        return Server.Ok().put("ApkVer", ver);
    }

    /** (bytes) The book's JSON in, the PDF out. */
    private byte[] ToPdf(byte[] body) throws Exception {
        FyBook rq = new FyBook();
        if (!rq.FromJson(Bht.JsonObj(new String(body, StandardCharsets.UTF_8)))) throw new Server.Refusal("数据格式错误");
        FyBook book = m_s.m_books.Book(rq.GetLong(FyBook.BID));
        File font = new File(System.getProperty("fybook.font", FONT));
        if (!font.isFile()) throw new Server.Refusal("服务器没有中文字体：" + font);
        List<BookDir> dirs = m_s.m_bookDir.Chapters(book);
        try (PDDocument doc = new PDDocument()) {
            List<PDFont> fonts = new ArrayList<>();
            fonts.add(PDType0Font.load(doc, font));
            fonts.add(new File(SANS).isFile() ? PDType0Font.load(doc, new File(SANS)) : new PDType1Font(Standard14Fonts.FontName.HELVETICA));
            Writer w = new Writer(doc, fonts);
            w.Text(book.GetString(FyBook.NAME), 26);
            for (BookDir dir : dirs) {
                w.Text(dir.GetString(BookDir.NAME), 18);
                if (dir.Lb() == BookDir.MEN) MenText(w, book);
                if (!dir.GetString(BookDir.TXT).isEmpty())
                    for (String s : dir.GetString(BookDir.TXT).split("\n")) w.Text(s, 12);
            }
            w.End();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    /** Each root member's branch as FyMen.MakeText words it: titles and generations, then members. */
    private void MenText(Writer w, FyBook book) throws Exception {
        String sSuname = book.GetString(FyBook.SUNAME);
        List<Smrds> men = m_s.m_men.All(book.GetLong(FyBook.BID));
        for (Smrds root : men) {
            if (root.GetLong(FyMen.FID) >= 0) continue;
            List<Smrds> ard = FyMen.MakeText(root.GetLong(FyMen.ID), 30, sSuname, men);
            for (Smrds rd : ard == null ? new ArrayList<Smrds>() : ard) {
                if (rd.GetLong(FyMen.ID) < 0) for (String s : rd.GetString(FyMen.NAME).split("\n")) w.Text(s, 14);
                else w.Text(rd.GetString(FyMen.NAME) + "：" + rd.GetString(FyMen.CHAPTER), 12);
            }
        }
    }

    /** Lines of text on A4 pages, wrapped at the margins, each character in a font that has it. */
    private static class Writer {
        private final PDDocument m_doc;
        private final List<PDFont> m_fonts;
        private PDPageContentStream m_cs = null;
        private float m_y = 0;

        Writer(PDDocument doc, List<PDFont> fonts) {
            m_doc = doc;
            m_fonts = fonts;
        }

        private PDFont FontOf(String ch) {
            for (PDFont f : m_fonts) {
                try {
                    f.encode(ch);
                    return f;
                } catch (Exception e) {
                }
            }
            return null;
        }

        void Text(String sLine, float size) throws Exception {
            List<String> chars = new ArrayList<>();
            List<PDFont> fonts = new ArrayList<>();
            sLine.codePoints().forEach(c -> {
                String ch = new String(Character.toChars(c));
                PDFont f = FontOf(ch);
                chars.add(f == null ? "?" : ch);
                fonts.add(f == null ? m_fonts.get(m_fonts.size() - 1) : f);
            });
            int i = 0;
            do {
                float x = 0;
                int j = i;
                for (; j < chars.size(); j++) {
                    float cw = fonts.get(j).getStringWidth(chars.get(j)) / 1000 * size;
                    if (x + cw > WIDTH && j > i) break;
                    x += cw;
                }
                Line(chars.subList(i, j), fonts.subList(i, j), size);
                i = j;
            } while (i < chars.size());
        }

        private void Line(List<String> chars, List<PDFont> fonts, float size) throws Exception {
            if (m_cs == null || m_y - size * 1.5f < MARGIN) {
                End();
                PDPage page = new PDPage(PDRectangle.A4);
                m_doc.addPage(page);
                m_cs = new PDPageContentStream(m_doc, page);
                m_y = PDRectangle.A4.getHeight() - MARGIN;
            }
            m_y -= size * 1.5f;
            m_cs.beginText();
            m_cs.newLineAtOffset(MARGIN, m_y);
            for (int i = 0; i < chars.size(); ) {
                int j = i;
                StringBuilder run = new StringBuilder();
                for (; j < chars.size() && fonts.get(j) == fonts.get(i); j++) run.append(chars.get(j));
                m_cs.setFont(fonts.get(i), size);
                m_cs.showText(run.toString());
                i = j;
            }
            m_cs.endText();
        }

        void End() throws Exception {
            if (m_cs != null) m_cs.close();
            m_cs = null;
        }
    }
}
