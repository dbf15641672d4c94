/*
 * A book record, one row of the FyBook table in the SQLite file named after the book, plus the
 * file operations that create, rename and delete a book on local storage. Todb and Fromdb map
 * fields to columns by name and store dates as epoch milliseconds. Read reuses this object as the
 * cursor buffer and keeps a Copy of each row. LocalBooks and Books build the shelf list from files
 * under SysVar.LocalRoot, while Save and Delete keep the book's database file and directory in
 * step.
 */
package com.callator.fybook;

import com.callator.fybook.main.SysVar;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class FyBook {
    public long m_bid=-1;
    public String m_sName="";
    public String m_sSuname="";
    public String FullSuname(){return Bht.ToFull(m_sSuname);}
    public String m_sUsr="";
    public String m_sPath="";
    public Date m_T=new Date();
    public Date m_LastT=new Date();
    public long m_lVisits=0;
    public int m_nSource=0;
    public int m_nEdit=0;
    public long m_lNodes=0;
    public long m_lSpace=0;
    public Date m_UseT=new Date();
    public String m_sSeller="";

    /**
     * Char(n) widths for the text columns in TabSQL.
     */
    public static final int w_Name=50;
    public static final int w_Suname=6;
    public static final int w_Usr=11;
    public static final int w_Path=250;
    public static final int w_Seller=11;

    /**
     * Two books match when name and surname are equal ignoring case; other fields are not
     * compared.
     */
    public boolean IsEqual(FyBook From){
        return(m_sName.compareToIgnoreCase(From.m_sName)==0&&
                m_sSuname.compareToIgnoreCase(From.m_sSuname)==0);
    }
    /**
     * Dates are cloned so the two objects never share a mutable Date.
     */
    public void Copy(FyBook From){
        m_bid=From.m_bid;
        m_sName=From.m_sName;
        m_sSuname=From.m_sSuname;
        m_sSuname=From.m_sSuname;
        m_sUsr=From.m_sUsr;
        m_sPath=From.m_sPath;
        m_T=(Date)From.m_T.clone();
        m_LastT=(Date)From.m_LastT.clone();
        m_lVisits=From.m_lVisits;
        m_nSource=From.m_nSource;
        m_nEdit=From.m_nEdit;
        m_lNodes=From.m_lNodes;
        m_lSpace=From.m_lSpace;
        m_UseT=(Date)From.m_UseT.clone();
        m_sSeller=From.m_sSeller;
    }
    public FyBook Copy(){
        FyBook m = new FyBook();
        m.Copy(this);
        return m;
    }
    public FyBook(){}
    public FyBook(String sName, String sSuname){
        m_sName=sName;
        m_sSuname=sSuname;
    }

    public static String Tabna(){return "FyBook";}
    public static String TabSQL(){
        return "Create Table "+ Tabna()+"("+
                "BID Integer,"+
                "Name "+ Bht.DbChar(w_Name)+","+
                "Suname "+ Bht.DbChar(w_Suname)+","+
                "Usr "+ Bht.DbChar(w_Usr)+","+
                "Path "+ Bht.DbChar(w_Path)+","+
                "T DateTime,"+
                "LastT DateTime,"+
                "Visits Integer,"+
                "Source Integer,"+
                "Edit Integer,"+
                "Nodes Integer,"+
                "Space Integer,"+
                "UseT DateTime,"+
                "Seller "+ Bht.DbChar(w_Seller)+
                ")";
    }

    /**
     * Fills only the fields whose column appears in the cursor. A query with a column subset
     * leaves the other fields at their previous values, which inside Read are those of the prior
     * row.
     */
    public void Fromdb(Cursor cur) {
        for (int j = 0; j < cur.getColumnCount(); j++)
            switch (cur.getColumnName(j)) {
                case "BID": m_bid = cur.getLong(j);break;
                case "Name": m_sName = cur.getString(j);break;
                case "Suname": m_sSuname = cur.getString(j);break;
                case "Usr": m_sUsr = cur.getString(j);break;
                case "Path": m_sPath = cur.getString(j);break;
                case "T": m_T=new Date(cur.getLong(j));break;
                case "LastT": m_LastT=new Date(cur.getLong(j));break;
                case "Visits": m_lVisits=cur.getLong(j);break;
                case "Source": m_nSource=(int)cur.getLong(j);break;
                case "Edit": m_nEdit=(int)cur.getLong(j);break;
                case "Nodes": m_lNodes=cur.getLong(j);break;
                case "Space": m_lSpace=cur.getLong(j);break;
                case "UseT": m_UseT=new Date(cur.getLong(j));break;
                case "Seller": m_sSeller = cur.getString(j);break;
                default: break;
            }
    }
    public ContentValues Todb() {
        ContentValues rd = new ContentValues();
        rd.put("BID", m_bid);
        rd.put("Name", m_sName);
        rd.put("Suname", m_sSuname);
        rd.put("Usr", m_sUsr);
        rd.put("Path", m_sPath);
        rd.put("T", m_T.getTime());
        rd.put("LastT", m_LastT.getTime());
        rd.put("Visits", m_lVisits);
        rd.put("Source", m_nSource);
        rd.put("Edit", m_nEdit);
        rd.put("Nodes", m_lNodes);
        rd.put("Space", m_lSpace);
        rd.put("UseT", m_UseT.getTime());
        rd.put("Seller", m_sSeller);
        return rd;
    }
    public long Insert(SQLiteDatabase db) {
        return db.insert(Tabna(), null, Todb());
    }
    /**
     * With no where clause, every row in the table receives these values.
     */
    public int Update(SQLiteDatabase db) {
        return db.update(Tabna(), Todb(), null, null);
    }
    /**
     * An empty orderBy defaults to bid, and an empty where selects all rows. Returns null only
     * when the cursor is null, and an empty list when there are no rows. Each row is read into
     * this and a copy is stored, so this ends up holding the last row.
     */
    public ArrayList<FyBook> Read(SQLiteDatabase db,String[] columns, String where, String orderBy){
        if(orderBy == null || orderBy.isEmpty())
            orderBy = "bid";
        Cursor cur = db.query(Tabna(),columns,where,null,null,null,orderBy,null);
        if(cur==null)return null;
        ArrayList<FyBook> ard = new ArrayList<>();
        if(!cur.moveToFirst()){cur.close(); return ard;}
        for(boolean b=cur.moveToFirst();b;b=cur.moveToNext()){
            this.Fromdb(cur);
            ard.add(Copy());
        }
        cur.close();
        return ard;
    }
    /**
     * Row count of the whole table, or -1 when the query gave no cursor.
     */
    public int Read(SQLiteDatabase db){
        ArrayList<FyBook> ard=this.Read(db, null, "", "");
        if(ard==null)return -1;
        else return ard.size();
    }

    /**
     * Each file directly under the local root whose extension matches SysVar.Ext, ignoring case,
     * becomes a book named by its title; e.g. "Home.fy" gives "Home" if Ext is "fy". The surname
     * "?" marks it as an existing book.
     */
    public static ArrayList<FyBook> LocalBooks(){
        ArrayList<FyBook> ard = new ArrayList<>();
        File root=new File(SysVar.LocalRoot());
        if(root.exists() && root.isDirectory()) {
            File[] files=root.listFiles();
            for(File f : files) {
                if(!f.isFile()) continue;
                if(Bht.FileExt(f.getName()).compareToIgnoreCase(SysVar.Ext())==0)
                    ard.add(new FyBook(Bht.FileTitle(f.getName()),"?"));
            }
        } return ard;
    }
    /**
     * Appends a placeholder entry with an empty surname when SysVar.CanAddBook allows it. The
     * placeholder goes last, after the real books.
     */
    public static ArrayList<FyBook> Books(){
        ArrayList<FyBook> ard=LocalBooks();
        if(SysVar.CanAddBook())
            ard.add(new FyBook("\u254b", ""));
        return ard;
    }

    /**
     * Opens the database named by m_sName and reads its table into this, returning the row count
     * or -1.
     */
    public int Book(long bid){
        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(this.m_sName), null, 1);
        SQLiteDatabase db=dbh.getWritableDatabase();
        int ret=this.Read(db);
        db.close();
        dbh.close();
        return ret;
    }

    // An empty surname on old means a new book; otherwise the book may be renamed
    public boolean Save(FyBook old){
        // New book: refuse if the database file or the directory already exists, then create the
        // directory. Renamed book: move the database file, then the directory; a failed move
        // returns false before any row is written.
        boolean empty=old.m_sSuname.isEmpty();
        boolean ret=false;
        if(empty){
            if(new File(SysVar.LocalDbPath(m_sName)).exists())return false;
            if(new File(SysVar.LocalPath(m_sName)).exists())return false;
            if(!Bht.CreateDir(SysVar.LocalPath(m_sName)))return false;
        }else if(m_sName.compareTo(old.m_sName)!=0){
            if(!Bht.MoveFile(SysVar.LocalDbPath(old.m_sName), SysVar.LocalDbPath(m_sName)))return false;
            if(!Bht.MoveFile(SysVar.LocalPath(old.m_sName), SysVar.LocalPath(m_sName)))return false;
        }
        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(this.m_sName), null, 1);
        SQLiteDatabase db=dbh.getWritableDatabase();
        // A new book succeeds when Insert returns a positive row id, and an edited one when Update
        // changed at least one row.
        if(old.m_sSuname.isEmpty()){
            if(this.Insert(db)>0)ret=true;
        }else if(this.Update(db)>0)ret=true;
        db.close();
        dbh.close();
        return ret;
    }

    /**
     * Returns 1 only when both the database file and the directory are gone. The && skips the
     * directory when deleting the file fails.
     */
    public int Delete(){
        int ret=0;
        if(Bht.DeletePath(SysVar.LocalDbPath(m_sName))&&Bht.DeletePath(SysVar.LocalPath(m_sName)))
            ret=1;
        return ret;
    }

}
