/*
 * Describes one chapter row of a book's directory, stored in table BookDir for ntab 0 and in
 * Famous otherwise. Its columns are listed in m_Fields, whose positions match the short index
 * constants. Constructors call InitData and then fill values through set. Lbs returns the six
 * chapter categories, and Def returns a default ten-chapter table of contents numbered by RN.
 * FieldsSimpleTXT builds a column list that reports only whether TXT has content.
 */
package bht.java.base.data;

import bht.java.base.common.Bht;
import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

import java.util.ArrayList;
import java.util.List;

public class BookDir extends Smrds {
    /**
     * Category ids: values below OTHER are fixed categories, and any id from OTHER up counts as
     * category OTHER.
     */
    public static final int MEN = 0;
    public static final int GRADE = 1;
    public static final int IFMU = 2;
    public static final int OFMU = 3;
    public static final int IMAGE = 4;

    public static final int OTHER = 100;

    public static final short BID = 0;
    public static final short ID = 1;
    public static final short RN = 2;
    public static final short NAME = 3;
    public static final short TXT = 4;
    public static final short LB = 5;
    public static final short TAB = 6;

    protected static Dbc[] m_Fields = {
        new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short) 0, (short) 0, -1, true),
        new Dbc("ID", "章节ID", Dbc.LONG, 0, (short) 0, (short) 0, -1),
        new Dbc("RN", "章节序号", Dbc.LONG, 0),
        new Dbc("Name", "章节名", Dbc.CHAR, 50),
        new Dbc("TXT", "内容", Dbc.TEXT, 0),
        new Dbc("LB", "章节类型", Dbc.LONG, 0, (short) 0, (short) 0, -1, true, true),
        new Dbc("TAB", "表参数", Dbc.LONG, 0, (short) 0, (short) 0, 0, true, true)
    };

    @Override
    public Dbc[] flds() { return m_Fields; }
    public byte[] m_bf = null;

    public BookDir() { InitData(); }
    /**
     * LB records the category: ids below 100 are kept and anything else becomes OTHER, so 101 gets
     * LB 100.
     */
    public BookDir(long id, String sName) {
        InitData(); set(BookDir.ID, id); set(BookDir.NAME, sName);
        set(BookDir.LB, id < OTHER ? id : OTHER);
    }

    /**
     * Copies a member's BID, ID, name and RN, and puts its FAMOUS text into this chapter's TXT.
     */
    public BookDir(FyMen men) {
        InitData(); set(BookDir.BID, men.GetLong(FyMen.BID)); set(BookDir.ID, men.GetLong(FyMen.ID));
        set(BookDir.NAME, men.GetString(FyMen.NAME)); set(BookDir.RN, men.GetLong(FyMen.RN));
        set(BookDir.TXT, men.GetString(FyMen.FAMOUS));
    }
    
    @Override
    public String GetTab(int ntab) { return ntab == 0 ? "BookDir" : "Famous"; }

    @Override
    public String GetTabNa(int ntab) { return ntab == 0 ? "家谱章节目录" : "姓氏名人"; }

    @Override
    public String OrderBy(int ntabl) { return "BID,RN"; }

    /**
     * Derives the category from ID by the same rule the (id, name) constructor uses for LB,
     * without reading LB.
     */
    public long Lb() { return GetLong(BookDir.ID) < OTHER ? GetLong(BookDir.ID) : OTHER; }

    public static List<Smrds> Lbs() {
        List<Smrds> ard = new ArrayList<>();
        ard.add(new BookDir(MEN, "支系和成员"));
        ard.add(new BookDir(GRADE, "辈份用字"));
        ard.add(new BookDir(IFMU, "谱内名人"));
        ard.add(new BookDir(OFMU, "本姓名人"));
        ard.add(new BookDir(IMAGE, "图像资料"));
        ard.add(new BookDir(OTHER, "自编素材"));

        return ard;
    }

    public static List<Smrds> Def(String sunaame, long bid) {
        List<Smrds> ard = new ArrayList<>();
        ard.add(new BookDir(100, "序言"));
        ard.add(new BookDir(101, "第一章　" + sunaame + "姓起源"));
        ard.add(new BookDir(OFMU, "第二章　" + sunaame + "姓名人"));
        ard.add(new BookDir(102, "第三章　族谱编修历程"));
        ard.add(new BookDir(103, "第四章　家族历史"));
        ard.add(new BookDir(GRADE, "第五章　辈份用字"));
        ard.add(new BookDir(MEN, "第六章　支系和成员"));
        ard.add(new BookDir(IFMU, "第七章　谱内名人"));
        ard.add(new BookDir(IMAGE, "第八章　图片"));
        ard.add(new BookDir(104, "后记"));
        // RN is the list position, so "序言" gets 0 and "后记" gets 9, and every entry receives the
        // same BID; ids 100 to 104 all fall into category OTHER.
        for (int i = 0; i < ard.size(); i++) { ard.get(i).set(BookDir.BID, bid); ard.get(i).set(RN, i); }

        return ard;
    }

    public String FieldsSimpleTXT() { String str = "";
        for (int i = 0; i < flds().length; i++) { if (!flds()[i].m_btemp) {
            if (!str.isEmpty()) str += ",";
            // TXT becomes a case expression that yields '' for empty or null text and '有'
            // otherwise, aliased TXT so the column name stays the same. Comparing i with TXT works
            // because the constants match field positions.
            if (i == BookDir.TXT) { str += "case when TXT='' Or TXT is null then '' else '有' end As TXT"; }
            else str += (flds()[i].m_sName);
        } }
        return str;
    }

    /**
     * The photo is a file named by the id plus ".jpg", placed through LinkPath under FamousRoot of
     * the book path.
     */
    public static String PhotoFileName(String sBookPath, long id) {
        return Bht.LinkPath(FyBook.FamousRoot(sBookPath), String.valueOf(id)) + ".jpg";
    }

    public String PhotoFileName(String sBookPath) { return PhotoFileName(sBookPath, GetLong(BookDir.ID)); }
}
