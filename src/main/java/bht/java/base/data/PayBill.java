/*
 * Defines the PayBill table record, one payment per row, holding its time, daily serial number,
 * user account, book BID, summary and amount. The index constants follow the m_Fields order, and
 * flds, GetTab and GetTabNa pass the schema and table names to the Smrds base.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

public class PayBill extends Smrds {
    public static final short T = 0;
    public static final short RN = 1;
    public static final short USR = 2;
    public static final short BID = 3;
    public static final short MRY = 4;  //摘要
    public static final short MEY = 5;  //金额
    public PayBill() {
        super();
        InitData();
    }

    /**
     * MEY is a DOUBLE of width 18, with 2 in both short arguments and a 0.0 default. BID defaults
     * to -1 and is the only entry with a trailing true.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("T", "付费时间", Dbc.DATE, 0),
                    new Dbc("RN", "日流水号", Dbc.LONG, 0),
                    new Dbc("Usr", "用户账号", Dbc.CHAR, 11),
                    new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short) 0, (short) 0, -1, true),
                    new Dbc("Mry", "付费摘要", Dbc.CHAR, 100),
                    new Dbc("MEY", "付款金额", Dbc.DOUBLE, 18, (short) 2, (short) 2, 0.0)
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTab(int ntab) {
        return "PayBill";
    }

    @Override
    public String GetTabNa(int ntab) {
        return "业务付费明细";
    }

}
