/*
 * Lists record prototypes, each paired with a table index ntab. BookDir is the only type listed
 * twice, with ntab 0 and 1, so code walking m_All meets that type under both indexes.
 */
package bht.java.base.data;

import bht.java.base.common.Smrds;

public class SmTable {
    /**
     * Every entry constructs its record when the class loads, and all callers share these
     * instances.
     */
    static final public SmTable[] m_All={
            new SmTable(new SmLog(),0),
            new SmTable(new Reg(),0),
            new SmTable(new Usr(),0),
            new SmTable(new FyBook(),0),
            new SmTable(new FyMen(),0),
            new SmTable(new Enpower(),0),
            new SmTable(new Grade(),0),
            new SmTable(new BookDir(),0),
            new SmTable(new BookDir(),1),
            new SmTable(new ZipBook(),0),
            new SmTable(new PayBill(),0),
            new SmTable(new Price(),0)
    };
    public Smrds m_rds=null;
    public int m_ntab=0;
    public SmTable(Smrds rds, int ntab){
        m_rds=rds;
        m_ntab=ntab;
    }
}
