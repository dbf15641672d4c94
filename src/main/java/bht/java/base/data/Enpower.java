/*
 * Holds one authorization row in table Enpower: a book key, the member node granted, a user
 * account, an edit level and the granting operator, plus three name columns. Visitor turns an edit
 * level into a role label.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

public class Enpower extends Smrds {
    public static final short BID = 0;
    public static final short ID = 1;
    public static final short USR = 2; // 关联用户网络通信账号
    public static final short EDIT = 3; // 可编辑吗
    public static final short OPR = 4; // 授权操作人
    public static final short USRNAME = 5; // 关联用户昵称
    public static final short MENNAME = 6; // 授权节点名
    public static final short OPRNAME = 7; // 授权操作人名

    protected static Dbc[] m_Fields = {
        new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short) 0, (short) 0, -1, true),
        new Dbc("ID", "授权成员节点", Dbc.LONG, 0, (short) 0, (short) 0, -1),
        new Dbc("Usr", "授权用户账号", Dbc.CHAR, 11),
        new Dbc("Edit", "可编辑吗", Dbc.LONG, 0),
        new Dbc("Opr", "授权操作人", Dbc.CHAR, 11),
        new Dbc("UsrName", "授权用户名", Dbc.TEXT, 0, (short) 0, (short) 0, "", false, true),
        new Dbc("MenName", "授权节点成员名", Dbc.TEXT, 0, (short) 0, (short) 0, "", false, true),
        new Dbc("OprName", "授权操作人名", Dbc.TEXT, 0, (short) 0, (short) 0, "", false, true)
    };

    @Override
    public Dbc[] flds() { return m_Fields; }

    public Enpower() { InitData(); }
    /**
     * ID, OPR and the three name columns are not set here.
     */
    public Enpower(long bid, String sUsr, long edit) { InitData();
        set(Enpower.BID, bid); set(Enpower.USR, sUsr); set(Enpower.EDIT, edit);
    }

   @Override
    public String GetTab(int ntab) { return "Enpower"; }
    
    @Override
    public String GetTabNa(int ntab) { return "家谱授权"; }

    /**
     * -1 maps to chief editor, 0 to reader and 1 to editor; any other value, including levels
     * above 1, falls through to visitor.
     */
    public static String Visitor(int nEdit) {
        switch (nEdit) {
            case -1: return "主编";
            case 0: return "读者";
            case 1: return "编者";
        }

        return "访客";
    }
}
