/*
 * Opens a named local book database through SQLiteOpenHelper. When the file is first created, it
 * builds every table listed in AllTables.m_tabs and then inserts the FyMen.Data rows, so the rows
 * go into tables that already exist. Db wraps the writable handle and its helper in an Andrdbs for
 * callers.
 */
package com.callator.fybook;

import com.callator.fybook.main.SysVar;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import bht.java.base.common.Smrds;
import bht.java.base.data.AllTables;
import bht.java.base.data.FyMen;

import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.Andrdbs;

public class Bookdb extends SQLiteOpenHelper {
    public Bookdb(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }
    /**
     * The path comes from SysVar.LocalDbPath, with the version fixed at 1. An SQLException from
     * the helper's constructor is stored in ABht.m_sMsg, and null is returned.
     */
    public static Andrdbs Db(String name){
        Bookdb dbh;
        try{dbh=new Bookdb(SysVar.m_context, SysVar.LocalDbPath(name), null, 1);}
        catch (SQLException e){ABht.m_sMsg=e.getMessage();return null;}
        Andrdbs adb=new Andrdbs();
        adb.m_db=dbh.getWritableDatabase();
        adb.m_dbh=dbh;
        return adb;
    }
    public static Andrdbs Db(){
        return Db("");
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        Smrds[] tabs= AllTables.m_tabs;
        for(int i=0;i< tabs.length;i++)
            Andrdbs.CreateTab(db, tabs[i],0);
        Andrdbs adb=new Andrdbs();
        adb.m_db=db;
        for(Smrds men : FyMen.Data())
            adb.Insert(men,0);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
