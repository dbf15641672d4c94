package bht.java.base.common;

/**
 * Holds a table name with its Dbc fields and DbIndex indexes.
 */
public class DbTab {
	public String m_sName="";
	public Dbc[] m_Fields;
	public DbIndex[] m_Indexs;
}
