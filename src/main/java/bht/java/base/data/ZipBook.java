/*
 * Defines the ZipBook record for a book's packaged download. It holds the BID, the name, a
 * six-character download password, the creation and last-download times, the download count and
 * the last allowed download date. The constants index m_Fields in order, and the overrides supply
 * the schema and table names to Smrds.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

public class ZipBook extends Smrds {
    public static final short BID = 0;
    public static final short NAME = 1; //家谱名
    public static final short PSWD = 2; //下载密码
    public static final short T = 3;    //创建时间
    public static final short LASTT = 4;
    public static final short DOWN = 5; //下载次数
    public static final short USET = 6; //可下载末日

    public ZipBook() {
        super();
        InitData();
    }

    /**
     * BID defaults to -1 and is the only entry with a trailing true. Pswd has width 6, matching
     * the six-character password.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short) 0, (short) 0, -1, true),
                    new Dbc("Name", "谱名", Dbc.CHAR, 50),
                    new Dbc("Pswd", "下载密码", Dbc.CHAR, 6),
                    new Dbc("T", "创建时间", Dbc.DATE, 0),
                    new Dbc("LastT", "最后下载时间", Dbc.DATE, 0),
                    new Dbc("Down", "下载次数", Dbc.LONG, 0),
                    new Dbc("UseT", "可下载末日", Dbc.DATE, 0),
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTab(int ntab) {
        return "ZipBook";
    }

    @Override
    public String GetTabNa(int ntab) {
        return "待下载家谱压缩包";
    }
}
