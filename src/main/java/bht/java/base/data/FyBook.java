/*
 * Describes one row of the FyBook table as a Smrds record, where the short constants are positions
 * in m_Fields, and flds, GetTab and GetTabNa give the Smrds base the schema and the table names.
 * It also builds storage paths for a book. BookPath joins the record's PATH root with either the
 * book name or its numeric BID. MenRoot, FamousRoot and ImgPath each append a fixed subfolder name
 * to such a book path.
 */
package bht.java.base.data;

import bht.java.base.common.Bht;
import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

public class FyBook extends Smrds {
    /**
     * The constants are used as field indices and follow the order of the entries in m_Fields, so
     * adding or moving a column means changing both together.
     */
    public static final short BID = 0;  //bookID
    public static final short NAME = 1; //bookname
    public static final short SUNAME = 2;   //Suname,snam
    public static final short USR = 3;  //主编 Usr
    public static final short PATH = 4; //数据放置的所在
    public static final short DEFMENID = 5; //默认成员
    public static final short T = 6;    //创建日期
    public static final short LASTT = 7;    //最后登陆时间
    public static final short VISITS = 8;   //登陆次数
    public static final short SOURCE = 9;   //来源
    public static final short EDIT = 10;    //是否可编辑
    public static final short NODES = 11;   //最大节点数
    public static final short SPACE = 12;   //最大存储空间
    public static final short USET = 13;    //可使用时间
    public static final short SELLER = 14;  //推荐人

    public FyBook() {
        super();
        InitData();
    }

    /**
     * InitData runs before the set calls, so the name and surname are written into an already
     * initialised record.
     */
    public FyBook(String sName, String Suname) {
        super();
        InitData();
        set(NAME, sName);
        set(SUNAME, Suname);
    }

    /**
     * These are the column descriptors in index order, shared by every instance because the array
     * is static; BID and DefMenID default to -1, and BID is the only entry built with a trailing
     * true.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short) 0, (short) 0, -1, true),
                    new Dbc("Name", "谱名", Dbc.CHAR, 50),
                    new Dbc("Suname", "姓氏", Dbc.CHAR, 6),
                    new Dbc("Usr", "主编", Dbc.CHAR, 11),
                    new Dbc("Path", "数据位置", Dbc.CHAR, 250),
                    new Dbc("DefMenID", "默认成员", Dbc.LONG, 0, (short) 0, (short) 0, -1),
                    new Dbc("T", "建谱时间", Dbc.DATE, 0),
                    new Dbc("LastT", "最后登录时间", Dbc.DATE, 0),
                    new Dbc("Visits", "登录次数", Dbc.LONG, 0),
                    new Dbc("Source", "来源", Dbc.LONG, 0),
                    new Dbc("Edit", "可编辑吗", Dbc.LONG, 0),
                    new Dbc("Nodes", "最大节点数", Dbc.LONG, 0),
                    new Dbc("Space", "超容储存空间", Dbc.LONG, 0),
                    new Dbc("UseT", "可用终止时间", Dbc.DATE, 0),
                    new Dbc("Seller", "推荐人账号", Dbc.CHAR, 11),
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTab(int ntab) {
        return "FyBook";
    }

    @Override
    public String GetTabNa(int ntab) {
        return "家谱账号";
    }

    public String BookRoot() {
        return GetString(PATH);
    }

    /**
     * An empty root gives an empty result. Otherwise a local path uses the book name as its folder
     * and a non-local one uses the BID, so root r with BID 12 gives LinkPath(r, "12"). A null root
     * throws, because isEmpty is called on it.
     */
    public String BookPath(String sBookRoot, boolean bIsLocal) {
        if (sBookRoot.isEmpty()) return "";
        return Bht.LinkPath(sBookRoot, bIsLocal ? GetString(NAME) : String.valueOf(GetLong(BID)));
    }

    /**
     * This always uses the BID form under the stored PATH.
     */
    public String BookPath() {
        return BookPath(BookRoot(), false);
    }

    /**
     * An empty book path yields an empty string rather than a bare subfolder name.
     */
    public static String MenRoot(String sBookPath) {
        if (Bht.IsEmpty(sBookPath)) return "";
        return Bht.LinkPath(sBookPath, "成员");
    }

    public String MenRoot() {
        return MenRoot(BookPath());
    }

    public static String FamousRoot(String sBookPath) {
        if (Bht.IsEmpty(sBookPath)) return "";
        return Bht.LinkPath(sBookPath, "名人");
    }

    public String FamousRoot() {
        return FamousRoot(BookPath());
    }

    /**
     * Unlike MenRoot and FamousRoot there is no empty check here, so an empty book path goes
     * straight to LinkPath.
     */
    public static String ImgPath(String sBookPath) {
        return Bht.LinkPath(sBookPath, "相册");
    }
}
