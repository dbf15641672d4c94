package fyserver;

import bht.java.base.common.DbIndex;
import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;
import bht.java.base.common.Sql;
import bht.java.base.data.SmTable;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server stand-in's database: SQLite through JDBC, its tables made from SmTable.m_All with
 * Sql.CreateTabSQL. Rows go in and out as the project's Smrds records; dates are stored as epoch
 * milliseconds, as the app's own Andrdbs stores them. Values always go in as parameters.
 */
public class Db {
    private final Connection m_con;

    public Db(String sFile) throws SQLException {
        m_con = DriverManager.getConnection("jdbc:sqlite:" + sFile);
        try (Statement st = m_con.createStatement()) {
            for (SmTable t : SmTable.m_All) {
                String sTab = t.m_rds.GetTab(t.m_ntab);
                try (ResultSet rs = m_con.getMetaData().getTables(null, null, sTab, null)) {
                    if (rs.next()) continue;
                }
                st.execute(Sql.replsql(Sql.SQLITE, Sql.CreateTabSQL(sTab, t.m_rds.flds())));
                for (DbIndex index : t.m_rds.GetIndexs(t.m_ntab)) {
                    // key columns that are not stored (m_btemp) stay out of the index
                    List<String> cols = new ArrayList<>();
                    for (String sCol : index.m_sFields)
                        if (!t.m_rds.flds()[Dbc.Index(sCol, t.m_rds.flds())].m_btemp) cols.add(sCol);
                    st.execute(Sql.CreateIndexSQL(sTab, new DbIndex(index.m_sName, cols.toArray(new String[0]))));
                }
            }
        }
    }

    private PreparedStatement Prepare(String sql, Object... args) throws SQLException {
        PreparedStatement ps = m_con.prepareStatement(sql);
        for (int i = 0; i < args.length; i++) {
            Object v = args[i];
            ps.setObject(i + 1, v instanceof Date ? ((Date) v).getTime() : v);
        }
        return ps;
    }

    /** Rows of rds's table ntab that match swhr ("" for all), in rds's order or sOrder. */
    public <T extends Smrds> List<T> ReadOrder(T rds, int ntab, String swhr, String sOrder, Object... args) throws SQLException {
        return ReadCols(rds, ntab, "*", swhr, sOrder, args);
    }

    /** As ReadOrder, with the columns that sCols selects (each under its column's name). */
    public synchronized <T extends Smrds> List<T> ReadCols(T rds, int ntab, String sCols, String swhr, String sOrder, Object... args) throws SQLException {
        String sql = "Select " + sCols + " From " + rds.GetTab(ntab) + (swhr.isEmpty() ? "" : " Where " + swhr)
                + " Order By " + (sOrder == null || sOrder.isEmpty() ? rds.OrderBy(ntab) : sOrder);
        List<T> ard = new ArrayList<>();
        Dbc[] f = rds.flds();
        try (PreparedStatement ps = Prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                @SuppressWarnings("unchecked")
                T rd = (T) rds.Copy();
                rd.InitData();
                for (int j = 0; j < f.length; j++) {
                    if (f[j].m_btemp) continue;
                    switch (f[j].m_nType) {
                        case Dbc.LONG: rd.set(j, rs.getLong(f[j].m_sName)); break;
                        case Dbc.DOUBLE: rd.set(j, rs.getDouble(f[j].m_sName)); break;
                        case Dbc.CHAR:
                        case Dbc.TEXT: {
                            String s = rs.getString(f[j].m_sName);
                            rd.set(j, s == null ? "" : s);
                        }
                        break;
                        case Dbc.DATE: rd.set(j, new Date(rs.getLong(f[j].m_sName))); break;
                        default: break;
                    }
                }
                ard.add(rd);
            }
        }
        return ard;
    }

    public <T extends Smrds> List<T> Read(T rds, int ntab, String swhr, Object... args) throws SQLException {
        return ReadOrder(rds, ntab, swhr, null, args);
    }

    /** The first matching row, or null. */
    public <T extends Smrds> T ReadOne(T rds, int ntab, String swhr, Object... args) throws SQLException {
        List<T> ard = ReadOrder(rds, ntab, swhr, null, args);
        return ard.isEmpty() ? null : ard.get(0);
    }

    private static List<Integer> Cols(Smrds rd) {
        List<Integer> cols = new ArrayList<>();
        for (int j = 0; j < rd.flds().length; j++) if (!rd.flds()[j].m_btemp) cols.add(j);
        return cols;
    }

    public synchronized int Insert(Smrds rd, int ntab) throws SQLException {
        List<Integer> cols = Cols(rd);
        StringBuilder sn = new StringBuilder(), sv = new StringBuilder();
        Object[] args = new Object[cols.size()];
        for (int i = 0; i < cols.size(); i++) {
            if (i > 0) { sn.append(','); sv.append(','); }
            sn.append(rd.flds()[cols.get(i)].m_sName);
            sv.append('?');
            args[i] = rd.get(cols.get(i));
        }
        try (PreparedStatement ps = Prepare("Insert Into " + rd.GetTab(ntab) + "(" + sn + ") Values(" + sv + ")", args)) {
            return ps.executeUpdate();
        }
    }

    /** Writes every stored column of rd into the rows that match swhr. */
    public synchronized int Update(Smrds rd, int ntab, String swhr, Object... where) throws SQLException {
        List<Integer> cols = Cols(rd);
        StringBuilder sn = new StringBuilder();
        Object[] args = new Object[cols.size() + where.length];
        for (int i = 0; i < cols.size(); i++) {
            if (i > 0) sn.append(',');
            sn.append(rd.flds()[cols.get(i)].m_sName).append("=?");
            args[i] = rd.get(cols.get(i));
        }
        System.arraycopy(where, 0, args, cols.size(), where.length);
        try (PreparedStatement ps = Prepare("Update " + rd.GetTab(ntab) + " Set " + sn + " Where " + swhr, args)) {
            return ps.executeUpdate();
        }
    }

    /** Runs a statement that changes rows; answers how many. */
    public synchronized int Execute(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = Prepare(sql, args)) {
            return ps.executeUpdate();
        }
    }

    /** The first column of the first row as a number; 0 when there is none. */
    public synchronized long Long(String sql, Object... args) throws SQLException {
        try (PreparedStatement ps = Prepare(sql, args); ResultSet rs = ps.executeQuery()) {
            return rs.next() ? rs.getLong(1) : 0;
        }
    }

    /** Runs work as one transaction. */
    public synchronized <T> T Trans(Work<T> work) throws Exception {
        m_con.setAutoCommit(false);
        try {
            T ret = work.Run();
            m_con.commit();
            return ret;
        } catch (Exception e) {
            m_con.rollback();
            throw e;
        } finally {
            m_con.setAutoCommit(true);
        }
    }

    public interface Work<T> {
        T Run() throws Exception;
    }
}
