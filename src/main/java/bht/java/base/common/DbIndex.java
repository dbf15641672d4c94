/*
 * Holds an index name and its field names, copied on construction.
 */
package bht.java.base.common;

public class DbIndex {
	public String m_sName="";
	public String[] m_sFields;
	public DbIndex(){}
	public DbIndex(String sName,String[] sFields) {
		m_sName=sName;
		m_sFields=sFields.clone();
	}
}
