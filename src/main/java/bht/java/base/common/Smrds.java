/*
 * A table row held as a list of field values, one per column that a subclass defines by overriding
 * flds(). InitData sizes the row with each column's default. Copying, comparing, JSON conversion
 * and the table description all index flds() in step with the list, so positions must match the
 * column array. FromJson fills this row in place, and the array form reuses the row as a buffer
 * and collects copies.
 */
package bht.java.base.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Smrds extends ArrayList<Object>{
	/**
	 * The base returns null, so the methods that read flds() need a subclass override.
	 */
	public Dbc[] flds() {return null;}//数据字段的定义
	public String  GetTab(int ntab) {return Bht.FileExt(getClass().getName());}//表名称
	public String   GetTabNa(int ntab) {return "";}//表别名
	/**
	 * Clears the row and appends one converted default per column, so afterwards the size equals
	 * the column count.
	 */
	public void InitData(){
		Dbc[] f=this.flds();
		this.clear();
		for (int i=0;i<f.length;i++)  this.add(Dbc.CloneData(f[i].m_DefValue,f[i].m_nType));
	}
	public void Copy(Smrds rd){
		if (rd==null) return;
		Dbc[] f=this.flds();
		// Only positions present in both rows are converted, using this row's column types; extra
		// values in either row are left alone.
		for (int i=0;i<this.size()&&i<rd.size();i++)  this.set(i,Dbc.CloneData(rd.get(i),f[i].m_nType));
	}
	public Smrds Copy(){
		Smrds obj = null;
		try {
			// Needs an accessible no-arg constructor, otherwise returns null. A constructor that
			// leaves the list empty gets it sized by InitData.
			obj = this.getClass().newInstance();
		} catch (InstantiationException | IllegalAccessException e) {}
		if (obj != null && obj.isEmpty()) obj.InitData();
		if (obj != null) obj.Copy(this);
		return obj;
	}
	/**
	 * Rows of different sizes differ; otherwise each value is compared under its column's type.
	 */
	public boolean  IsEqual(Smrds rd){
		if (rd==null) return false;
		if (this.size()!= rd.size()) return false;
		Dbc[] f=this.flds();
		for (int i=0;i<this.size()&&i<rd.size();i++){
			if (!Dbc.IsEqual(this.get(i),rd.get(i),f[i].m_nType)) return false;
		}
		return true;
	}
	public String OrderBy(int ntab){
		final Dbc[] cols=this.flds();
		String str="";
		for (int i=0;i<cols.length;i++){
			// Each key name gets a leading comma, so keys A and B build ",A,B" before
			// Bht.mid(str,1) is applied.
			if (cols[i].m_bKey) str=str+","+cols[i].m_sName;
		}
		if (str.isEmpty()) return "";
		return Bht.mid(str,1);
	}
	public ArrayList<DbIndex> GetIndexs(int ntab) {
		final Dbc[] keys=this.flds();
		ArrayList<String> ars=new ArrayList<String>();
		for (int i=0;i<keys.length;i++) if (keys[i].m_bKey)  ars.add(keys[i].m_sName);
		ArrayList<DbIndex> indexes=new ArrayList<DbIndex>();
		// At most one index, named Index_ plus the table name, covering all key columns in column
		// order.
		if (ars.size()>0) indexes.add(new DbIndex("Index_"+GetTab(ntab),ars.toArray(new String[] {})));
		return indexes;
	}
	public DbTab GetSmDbTab(int ntab) {
		DbTab tab=new DbTab();
		tab.m_sName=GetTab(ntab);
		tab.m_Fields=flds();
		tab.m_Indexs=GetIndexs(ntab).toArray(new DbIndex[] {});
		return tab;
	}
	public long GetLong(int index){
		Object o=get(index);
		return Long.valueOf(String.valueOf(o));
	}
	public double GetDouble(int index){
		Object o=get(index);
		return Double.valueOf(String.valueOf(o));
	}
	public String GetString(int index){
		return String.valueOf(get(index));
	}

	public Date GetDate(int index){
		return (Date)get(index);
	}
	public byte[] GetByts(int index){
		return (byte[])get(index);
	}
	/**
	 * Keys are column positions as text, a null f means all columns, and dates are stored as epoch
	 * milliseconds; f {0,2} gives keys "0" and "2".
	 */
	public JSONObject ToJson(int[] f) {
		Dbc[] fs=flds();
		if (f==null) {
			f=new int[fs.length];
			for (int j=0;j<fs.length;j++) f[j]=j;
		}
		JSONObject js=null;	
		try {
			js=new JSONObject();
			for (int j=0;j<f.length;j++) {
				if (fs[f[j]].m_nType!=Dbc.DATE)	js.put(String.valueOf(f[j]), get(f[j]));
				else js.put(String.valueOf(f[j]),((Date)(get(f[j]))).getTime());
			}
		} catch (JSONException e) {}
		return js;
	}
	public static JSONArray ToJson(List<Smrds> ard,int[] f) {
		JSONArray js=new JSONArray();	
		for (int i=0;i<ard.size();i++){
			js.put(ard.get(i).ToJson(f));
		}
		return js;
	}
	/**
	 * The row is reset to defaults first, so columns absent from js keep their defaults;
	 * out-of-range keys are skipped, and types without a case stay at their default.
	 */
	@SuppressWarnings("unchecked")
	public boolean FromJson(JSONObject js) {
		if (js==null) return false;
		int j;
		try{
			InitData();
			Iterator<String> keys = js.keys();
			while(keys.hasNext()){
				String skey = keys.next();
				j=Integer.valueOf(skey);
				if (j<0||j>=flds().length) continue;
				switch(flds()[j].m_nType) {
				case Dbc.LONG:set( j,js.getLong(skey));break;
				case Dbc.DOUBLE:set( j,js.getDouble(skey));break;
				case Dbc.NA:
				case Dbc.FNO:
					set( j,js.getString(skey));break;	
				case Dbc.DATE:set( j,new Date(js.getLong(skey)));break;
				default:break;
				}
			}
		} catch (JSONException e) {
			return false;
		}
		return true;
	}
	/**
	 * Each JSON object is parsed into this row and a copy is collected, so this row ends up
	 * holding the last element that parsed; non-object and failing elements are skipped.
	 */
	@SuppressWarnings("unchecked")
	public List<Smrds> FromJson(JSONArray jr) {
		Object v;
		List<Smrds> ard=new ArrayList<Smrds>();
		try{
			for (int i=0;i<jr.length();i++) {
				v=jr.get(i);
				if(v instanceof JSONObject&&FromJson((JSONObject) v)) ard.add(Copy());
			}
		} catch (JSONException e) {}
		return ard;
	}
}
