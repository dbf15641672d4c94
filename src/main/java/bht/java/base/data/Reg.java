/*
 * Defines the Reg parameter record: an ID, a value of up to 250 characters and a name of up to 50,
 * exposed to Smrds through flds, GetTab and GetTabNa. The three-argument constructor fills all
 * three fields after InitData.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

public class Reg extends Smrds {
    public static final short ID = 0;   //参数ID
    public static final short VAL = 1;  //参数值
    public static final short NAME=2;   //参数名
    public Reg(){
        super();
        InitData();
    }
    public Reg(long id,String sVal, String sName){
        super();
        InitData();
        set(ID,id);
        set(VAL,sVal);
        set(NAME,sName);
    }
    /**
     * The entry order must stay ID, Val, Name to match the constants.
     */
    protected static Dbc[] m_Fields =
            {
                new Dbc("ID","参数ID",Dbc.LONG,0),
                new Dbc("Val","业务值",Dbc.CHAR,250),
                new Dbc("Name","业务名",Dbc.CHAR,50),
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTab(int ntab) {
        return "Reg";
    }

    @Override
    public String GetTabNa(int ntab) {
        return "参数表";
    }
}
