/*
 * Defines the Price table record of business parameters: an ID, a name, a unit, a lower quantity
 * bound, a parameter value and the time it was set. The constants index m_Fields in order, and the
 * overrides give the Smrds base the schema and table names.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

//表 Price  业务参数
public class Price extends Smrds {
    public static final short ID = 0;
    public static final short NAME = 1;
    public static final short UNIT = 2;
    public static final short NUM = 3;  //数量下限
    public static final short PRICE=4;
    public static final short T=5;

    public Price() {
        super();
        InitData();
    }

    /**
     * Price is a DOUBLE of width 18 with 4 in its second short argument, where PayBill's amount
     * uses 2. ID has no -1 default, unlike the BID columns.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("ID", "业务ID", Dbc.LONG, 0),
                    new Dbc("Name", "业务名", Dbc.CHAR, 50),
                    new Dbc("Unit", "单位", Dbc.CHAR, 50),
                    new Dbc("Num", "数量下限", Dbc.LONG, 0),
                    new Dbc("Price", "参数值", Dbc.DOUBLE, 18, (short) 0, (short) 4, 0.0),
                    new Dbc("T", "设置时间", Dbc.DATE, 0),
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTab(int ntab) {
        return "Price";
    }

    @Override
    public String GetTabNa(int ntab) {
        return "业务参数";
    }

}
