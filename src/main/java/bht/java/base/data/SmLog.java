/*
 * Defines the SmLog record for log entries, with user, book BID, client serial, time, work
 * category and free-text work content. The constants index m_Fields in order, and flds, GetTab and
 * GetTabNa hand the schema and names to Smrds.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

public class SmLog extends Smrds {
    public static final short USR=0;    //系统使用注册的用户
    public static final short BID=1;    //家谱账号
    public static final short SID=2;    //客户端序列号
    public static final short T=3;
    public static final short LB=4;
    public static final short WORK=5;

    public SmLog(){
        super();
        InitData();
    }
    /**
     * Usr and BID are the two entries built with a trailing true, with defaults "" and -1. WORK is
     * the only TEXT column.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("Usr","账号",Dbc.CHAR,11,(short)0,(short)0,"",true),
                    new Dbc("BID","家谱账号",Dbc.LONG,0,(short)0,(short)0,-1,true),
                    new Dbc("SID","客户端序列号",Dbc.CHAR,50),
                    new Dbc("T","记录时间",Dbc.DATE,0),
                    new Dbc("LB","工作类别",Dbc.LONG,0),
                    new Dbc("WORK","工作内容",Dbc.TEXT,0)
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTabNa(int ntab) {
        return "日志";
    }

    @Override
    public String GetTab(int ntab) {
        return "SmLog";
    }
}
