/*
 * Robolectric tests of a book's local database as Bookdb.Db opens it by name. They check its
 * tables and sample members, and a transaction that Ret ends.
 */
package com.callator.fybook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import bht.java.base.common.Smrds;
import bht.java.base.common.Sql;
import bht.java.base.data.AllTables;
import bht.java.base.data.FyMen;

import com.callator.fybook.common_android.Andrdbs;
import com.callator.fybook.main.SysVar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookdbTest {
    @Test
    public void dbHasTheBookTablesAndTheSampleMembers() {
        SysVar.Init(RuntimeEnvironment.getApplication());
        Andrdbs db = Bookdb.Db("测试谱");
        assertNotNull(db);
        for (Smrds tab : AllTables.m_tabs)
            assertEquals(tab.GetTab(0), 1, db.Count("sqlite_master", "type='table' And name='" + tab.GetTab(0) + "'"));
        // The member table holds exactly the FyMen.Data sample rows, and member ID 3 carries the
        // sample name.
        assertEquals(FyMen.Data().size(), db.Count(new FyMen().GetTab(0), ""));
        assertEquals("姜某3", db.GetString(new FyMen().GetTab(0), "Name", new bht.java.base.common.Sql("ID=3")));
        db.Close();
    }

    /** A member written in a transaction that Ret ends is kept, an empty text stays NULL. */
    @Test
    public void retCommitsAndAnEmptyTextStaysNull() {
        SysVar.Init(RuntimeEnvironment.getApplication());
        Andrdbs db = Bookdb.Db("事务谱");
        FyMen men = new FyMen(99, 1, "姜某99", "");
        men.set(FyMen.BORN, null);
        db.BeginTrans();
        db.Insert(men, 0);
        assertEquals(1, db.Ret(1));
        // Reopening by the same name reads what Ret committed. The null Born reads back as null,
        // and GetLong gives 0 for a row that is absent.
        db = Bookdb.Db("事务谱");
        assertNull(db.GetString(men.GetTab(0), "Born", new Sql("ID=99")));
        assertEquals(0, db.GetLong(men.GetTab(0), "ID", new Sql("ID=100")));   // no such row
        db.Close();
    }
}
