/*
 * Wraps an Android SQLiteDatabase for one unit of work. Callers set m_db (and m_dbh when a helper
 * opened it), optionally call BeginTrans, run reads and writes, then finish with Ret. Ret commits
 * or rolls back any open transaction by the sign of the result, then closes the connection.
 * Failures come back as -1, false or null, with the SQLException text left in ABht.m_sMsg. Record
 * reads and writes go through Smrds and its Dbc field descriptors, which pick the Cursor getter or
 * ContentValues type for each field.
 */
package com.callator.fybook.common_android;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bht.java.base.common.Bht;
import bht.java.base.common.DbIndex;
import bht.java.base.common.DbTab;
import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;
import bht.java.base.common.Sql;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Andrdbs {
    /**
     * Helper that opened m_db; Close closes it after the database. It can stay null when only m_db
     * is supplied, as in the static CreateTab.
     */
    public SQLiteOpenHelper m_dbh=null;
    public SQLiteDatabase m_db=null;

    /**
     * Fields are not reset, so after this IsOpen asks the closed handle and returns false.
     */
    public boolean Close()
    {
        try {
            if(m_db!=null) m_db.close();
            if(m_dbh!=null)m_dbh.close();
            return true;
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return false;
        }
    }
    public boolean IsOpen()
    {
        try {
            if(m_db!=null) return m_db.isOpen();
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
        }
        return false;
    }
    /**
     * Returns its argument unchanged. A value of 0 or more commits an open transaction, a negative
     * one rolls it back, and the database is then closed. So return db.Ret(db.Insert(rd, n))
     * commits on a new row id and rolls back on -1.
     */
    public long Ret(long RetValues)
    {
        if(HasTrans()){
            if(RetValues>=0) {
                CommitTrans();
            }
            else {
                Rollback();
            }
        }
        if(IsOpen()) Close();
        return RetValues;
    }

    /**
     * SQLite transactions on Android nest. Only the outermost endTransaction commits, and only if
     * every level was marked successful.
     */
    public boolean BeginTrans()
    {
        try{
            m_db.beginTransaction();
            return true;
        }
        catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return false;
        }
    }
    public boolean HasTrans()
    {
        try{
            return m_db.inTransaction();
        }
        catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return false;
        }
    }
    /**
     * Marking success first is what makes endTransaction commit rather than roll back.
     */
    public boolean CommitTrans()
    {
        try {
            m_db.setTransactionSuccessful();
            m_db.endTransaction();
            return true;
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return false;
        }
    }
    /**
     * Ending without marking success rolls back this level.
     */
    public boolean Rollback()
    {
        try{
            m_db.endTransaction();
            return true;
        }
        catch (SQLException e){
            ABht.m_sMsg=e.getMessage();
            return false;
        }
    }

    /**
     * Rewrites the SQL into the SQLite dialect before running it. Success gives 1, never a row
     * count; failure gives -1.
     */
    public int Execute(String sSQL)
    {
        String s= Sql.replsql(Sql.SQLITE,sSQL);
        try {
            m_db.execSQL(s);
            return 1;
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return -1;
        }
    }

    /**
     * Passes no selection args, so the where text must already contain its values. Each row comes
     * back as strings in column order. null means the query call failed; an empty list means no
     * rows matched.
     */
    public List<String[]> Read(String table, String[] columns, Sql sql)
    {
        List<String[]> ard=null;
        Cursor cur=null;
        try{
            cur=m_db.query(table, columns, sql.m_sWhere, null, sql.m_sGroupBy, sql.m_sHaving, sql.m_sOrderBy);
            if(cur==null) return null;
            ard=new ArrayList<>();
            boolean b=cur.moveToFirst();
            while(b){
                String[] rd=new String[cur.getColumnCount()];
                for(int j=0;j<rd.length;j++){
                    rd[j]=cur.getString(j);
                }
                ard.add(rd);
                b=cur.moveToNext();
            }
            cur.close();
        }
        catch (SQLException e){
            ABht.m_sMsg=e.getMessage();
            if(cur!=null) cur.close();
        }
        return ard;
    }

    /**
     * First row only: null on failure, and an empty array when no row matched.
     */
    public String[] ReadRow(String table, String[] columns, Sql sql)
    {
        List<String[]> ard=Read(table,columns,sql);
        if(ard==null) return null;
        if(ard.size()<=0) return new String[0];
        return ard.get(0);
    }
    /**
     * First column of every row. For rows ("a",1) and ("b",2) it returns ["a","b"].
     */
    public String[] ReadCol(String table, String[] columns, Sql sql)
    {
        List<String[]> ard=Read(table,columns,sql);
        if(ard==null) return null;
        if(ard.size()<=0 || ard.get(0).length<=0) return new String[0];
        String[] ar=new String[ard.size()];
        for(int i=0;i<ard.size();i++){
            ar[i]=ard.get(i)[0];
        }
        return ar;
    }

    /**
     * Value of one column in the first row: null on failure, and an empty string when nothing
     * matched. Otherwise the stored value, which is itself null for SQL NULL.
     */
    public String GetString(String table, String column, Sql sql)
    {
        String[] rw=ReadRow(table,new String[]{column},sql);
        if(rw==null) return null;
        if(rw.length<=0) return "";
        return rw[0];
    }

    /**
     * Failure, no match, NULL and empty text all give 0. Non-numeric text throws
     * NumberFormatException.
     */
    public long GetLong(String table, String column, Sql sql)
    {
        String str=GetString(table,column,sql);
        if(Bht.IsEmpty(str)) return 0;
        return Long.valueOf(str);
    }

    public long Count(String sTab, String swhr)
    {
        // Count(*) as the only column makes the single returned row hold the number of matching
        // rows.
        return GetLong(sTab,"Count(*)",new Sql(swhr));
    }

    public boolean CreateTab(String sTab, Dbc[] smdbcols)
    {
        return (Execute(Sql.CreateTabSQL(sTab,smdbcols))>=0?true:false);
    }

    public boolean CreateIndex(String sTab,DbIndex index)
    {
        return (Execute(Sql.CreateIndexSQL(sTab,index))>=0?true:false);
    }

    /**
     * Creates the table, then each index in order, stopping at the first failure. Anything already
     * created stays.
     */
    public boolean CreateTab(DbTab tab)
    {
        if(!CreateTab(tab.m_sName,tab.m_Fields)) return false;
        for(int i=0;i<tab.m_Indexs.length;i++) {
            if(!CreateIndex(tab.m_sName,tab.m_Indexs[i])) return false;
        }
        return true;
    }

    public boolean CreateTab(Smrds rd,int ntab)
    {
        DbTab tab=rd.GetSmDbTab(ntab);
        return CreateTab(tab);
    }

    /**
     * Wraps a bare database handle for one call. The wrapper is not closed, so db stays open.
     */
    public static boolean CreateTab(SQLiteDatabase db,Smrds rd,int ntab)
    {
        Andrdbs adb=new Andrdbs();
        adb.m_db=db;
        return adb.CreateTab(rd,ntab);
    }

    /**
     * Queries table ntab of rds. sflds is a comma-separated column list, or all columns when
     * empty, and rds's default order is used when sorder is blank. Each row becomes a copy of rds
     * with matched fields set by their Dbc type. The first row is then copied back into rds as
     * well.
     */
    public List<Smrds> Read(Smrds rds, int ntab, String sflds, String swhr, String sorder)
    {
        if(sorder==null || sorder.trim().isEmpty()) sorder=rds.OrderBy(ntab);
        List<Smrds> ard=null;
        Cursor cur=null;
        try{
            cur=m_db.query(rds.GetTab(ntab), (Bht.IsEmpty(sflds)?null:sflds.split(",")), swhr, null, null, null, sorder);
            if(cur==null) return null;
            int colnum=cur.getColumnCount();
            Dbc[] f=rds.flds();
            // Each result column is matched to a field index once, before the rows are walked. A
            // negative index marks a column with no field, which is skipped.
            int[] idx=new int[colnum];
            for(int j=0;j<colnum;j++){
                idx[j]=Dbc.Index(cur.getColumnName(j),f);
            }
            ard=new ArrayList<>();
            rds.InitData();
            boolean b=cur.moveToFirst();
            while(b){
                Smrds rd=rds.Copy();
                for(int j=0;j<colnum;j++){
                    if(idx[j]<0) continue;
                    switch (f[idx[j]].m_nType){
                        case Dbc.LONG:
                            rd.set(idx[j],cur.getLong(j));
                            break;
                        case Dbc.DOUBLE:
                            rd.set(idx[j],cur.getDouble(j));
                            break;
                        case Dbc.CHAR:
                        case Dbc.TEXT:
                            rd.set(idx[j],cur.getString(j));
                            break;
                        case Dbc.DATE:
                            // Dates are stored as epoch milliseconds, the same form Todb writes.
                            rd.set(idx[j],new Date(cur.getLong(j)));
                            break;
                        case Dbc.BITS:
                            rd.set(idx[j],cur.getBlob(j));
                            break;
                        default:
                            break;
                    }
                }
                ard.add(rd);
                b=cur.moveToNext();
            }
            cur.close();
            if(ard.size()>0) rds.Copy(ard.get(0));
        }
        catch (SQLException e){
            ABht.m_sMsg=e.getMessage();
            if(cur!=null) cur.close();
        }
        return ard;
    }

    /**
     * Counts rows whose insert did not return a negative id. A failed row does not stop the loop,
     * and outside a transaction each row commits on its own.
     */
    public long Insert(int ntab,List<Smrds> ard)
    {
        long rownum=0;
        for(Smrds rd:ard)
        {
            if(Insert(rd,ntab)>=0) rownum++;
        }
        return rownum;
    }

    public long Insert(Smrds rd,int ntab)
    {
        try {
            // SQLiteDatabase.insert returns the new row id, or -1 when the row could not be
            // inserted.
            return m_db.insert(rd.GetTab(ntab), null, Todb(rd));
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return -1;
        }
    }

    /**
     * Every field is written except those flagged m_btemp. LONG and DOUBLE values pass through
     * their string form, so a null or non-numeric value throws NumberFormatException. Text keeps
     * null as SQL NULL, DATE must be non-null and becomes epoch milliseconds, and BITS is stored
     * as a blob.
     */
    public static ContentValues Todb(Smrds rd)
    {
        ContentValues cv = new ContentValues();
        Dbc[] f=rd.flds();
        for(int j=0;j<f.length;j++){
            if(f[j].m_btemp) continue;
            switch (f[j].m_nType){
                case Dbc.LONG:
                    cv.put(f[j].m_sName,Long.valueOf(String.valueOf(rd.get(j))));
                    break;
                case Dbc.DOUBLE:
                    cv.put(f[j].m_sName,Double.valueOf(String.valueOf(rd.get(j))));
                    break;
                case Dbc.CHAR:
                case Dbc.TEXT:
                    cv.put(f[j].m_sName,rd.get(j)==null?null:String.valueOf(rd.get(j)));
                    break;
                case Dbc.DATE:{
                    Date dt=(Date) rd.get(j);
                    cv.put(f[j].m_sName,dt.getTime());
                    }
                    break;
                case Dbc.BITS:
                    cv.put(f[j].m_sName,(byte[]) rd.get(j));
                    break;
                default:
                    break;
            }

        }
        return cv;
    }

    public long Update(Smrds rd,int ntab,String swhr)
    {
        try {
            // Writes every non-temporary field into each row matching swhr and returns the
            // affected count. A null or empty swhr updates the whole table.
            return m_db.update(rd.GetTab(ntab), Todb(rd), swhr, null);
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return -1;
        }
    }

    public long Delete(Smrds rd,int ntab,String swhr)
    {
        try {
            // rd only supplies the table name. A null or empty swhr deletes every row.
            return m_db.delete(rd.GetTab(ntab), swhr, null);
        }catch (SQLException e) {
            ABht.m_sMsg=e.getMessage();
            return -1;
        }
    }

}
