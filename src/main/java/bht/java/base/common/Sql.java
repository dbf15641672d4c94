/*
 * Turns generic SQL text into each database's dialect and assembles clause fragments. replsql
 * first rewrites a complete case-when expression into iif for Access and Excel. It then uses
 * _replsql to replace markers made of char 7, a key and a backspace with each database's spelling,
 * and finally expands Numeric markers. linksql strips leading Where/And/Or/Having keywords from
 * two conditions, joins them, and adds the prefix chosen by the clause codes. AddWhere and
 * AddOrderBy add a single keyword, CreateTabSQL and CreateIndexSQL emit DDL, and instances only
 * hold four clause strings.
 */
package bht.java.base.common;

import java.util.Arrays;

public class Sql {
    /**
     * Database codes passed as nUse to replsql; the values are not contiguous (there is no 2, and
     * SYBASE is 5), so test against the names rather than ranges.
     */
    public static final short NODB = -1;
    public static final short ACCESS = 0;
    public static final short SQLSERVER = 1;
    public static final short EXCEL = 3;
    public static final short DBF = 4;
    public static final short ORACLE = 6;
    public static final short MYSQL = 7;
    public static final short SQLITE = 8;
    public static final short SYBASE = 5;

    /**
     * Clause codes for linksql: nAddFirst picks the prefix (NO for none, WHERE, AND or HAVING),
     * and any nLink other than AND joins with Or.
     */
    public static final short NO = 0;
    public static final short WHERE = 1;
    public static final short AND = 2;
    public static final short HAVING = 3;
    public static final short OR = 4;

    public String m_sWhere = "";
    public String m_sHaving = "";
    public String m_sGroupBy = "";
    public String m_sOrderBy = "";

    public Sql() {}
    public Sql(String sWhere) { m_sWhere = sWhere; }
    public Sql(String sWhere, String sOrderBy) { m_sWhere = sWhere; m_sOrderBy = sOrderBy; }

    /**
     * Parameters come in the order where, having, groupBy, orderBy, and no clause keyword is added
     * to any of them.
     */
    public Sql(String sWhere, String sHaving, String sGroupBy, String sOrderBy) {
        m_sWhere = sWhere; m_sGroupBy = sGroupBy; m_sHaving = sHaving; m_sOrderBy = sOrderBy;
    }

    /**
     * Tests the trimmed, upper-cased text for a leading WHERE. An empty or already prefixed clause
     * comes back untrimmed as given; otherwise "Where " is prepended, so "a=1" becomes "Where
     * a=1". A null argument throws NullPointerException at trim.
     */
    public static String AddWhere(String swhr) {
        String sW = swhr; sW = sW.trim();
        return sW.isEmpty() || (0 == sW.toUpperCase().indexOf("WHERE")) ? swhr : ("Where " + swhr);
    }

    /**
     * Unlike AddWhere, the result is trimmed: "  id desc" becomes "Order By id desc", while "order
     * by id" is returned as is.
     */
    public static String AddOrderBy(String sorder) {
        String s = sorder.trim();
        return s.isEmpty() || (0 == s.toUpperCase().indexOf("ORDER BY")) ? s : ("Order By " + s);
    }

    // 替换一个标记，返回是否还有未替换的标记
    public static boolean _replsql(String[] str, String sOld, String sNew) {
        // With sOld "Upper" and sNew "UCase", "\007Upper\b(x)" becomes "UCase(x)"; the one-element
        // array lets the caller see the new string.
        str[0] = str[0].replace(String.format("\007%s\b", sOld), sNew);
        // True while any char 7 remains, so the caller's && chain stops calling once every marker
        // is gone.
        return (str[0].indexOf((char)7) >= 0);
    }

    /**
     * 符号转换
     * @param nUse:数据库Access = 0;SqlServer = 1;Excel = 3;Oracle = 6;MySql = 7;SqLite = 8
     * @param str：通用字句
     * @return 转换后，同in/out
     */
    public static String replsql(int nUse, String str) {
        if ((nUse == ACCESS) || (nUse == EXCEL)) {
            String[] skey = {"case when ", " then ", " else ", " end"};
            String[] sv = {"iif(", ",", ",", ")"};
            // The text is rewritten only when all four keywords occur, so "case when a>0 then 1
            // else 0 end" becomes "iif(a>0,1,0)". If any keyword is missing, the loop exits with i
            // below 4 and nothing changes.
            int i; for (i = 0; (i < 4) && (str.indexOf(skey[i]) >= 0); i++);
            if (i >= 4) for (i = 0; i < 4; i++) { str = str.replace(skey[i], sv[i]); } // 变换为IIF函数
        }
        String[] ar = {str}; // Access = 0;SqlServer = 1;Excel = 3;Dbf = 4;SYBASE = 5;Oracle = 6;MySql = 7;SqLite = 8
        // Each branch replaces keys in a fixed order, and && stops at the first call that leaves
        // no marker. The Mod keys give the infix form here: "\007Mod(\ba\007Mod,\bb\007Mod)\b"
        // becomes "a Mod b", while SQL Server and MySQL turn it into "a%b".
        if (nUse == ACCESS) {
            if (!(_replsql(ar, "N", "") &&
                _replsql(ar, "*", "%") &&
                _replsql(ar, "?", "_") &&
                _replsql(ar, "Mid", "Mid") &&
                _replsql(ar, "Long", "Long") &&
                _replsql(ar, "Char", "Char") &&
                _replsql(ar, "Upper", "UCase") &&
                _replsql(ar, "Lower", "LCase") &&
                _replsql(ar, "Len", "Len") &&
                _replsql(ar, "Image", "LongBinary") &&
                _replsql(ar, "Chr", "Chr") &&
                _replsql(ar, "Asc", "Asc") &&
                _replsql(ar, "As", "") &&
                _replsql(ar, "1", "") &&
                _replsql(ar, "UID", "UID") &&
                _replsql(ar, "+(", "") &&
                _replsql(ar, "+", "+") &&
                _replsql(ar, "+)", "") &&
                _replsql(ar, "Mod(", "") &&
                _replsql(ar, "Mod,", " Mod ") &&
                _replsql(ar, "Mod)", "")));
        }
        else if (nUse == ORACLE) {
            if (!(_replsql(ar, "N", "N") &&
                _replsql(ar, "*", "%") &&
                _replsql(ar, "?", "_") &&
                _replsql(ar, "Mid", "Substr") &&
                _replsql(ar, "Long", "Number(19,0)") &&
                _replsql(ar, "Char", "nChar") &&
                _replsql(ar, "Upper", "Upper") &&
                _replsql(ar, "Lower", "Lower") &&
                _replsql(ar, "Len", "Length") &&
                _replsql(ar, "Image", "BLOB") &&
                _replsql(ar, "Chr", "Char") &&
                _replsql(ar, "Asc", "Ascii") &&
                _replsql(ar, "As", "") &&
                _replsql(ar, "1", "'1'||") &&
                _replsql(ar, "UID", "UserID") &&
                _replsql(ar, "+(", "") &&
                _replsql(ar, "+", "||") &&
                _replsql(ar, "+)", "") &&
                _replsql(ar, "Mod(", "Mod(") &&
                _replsql(ar, "Mod,", ",") &&
                _replsql(ar, "Mod)", "")));
        }
        else if (nUse == SQLSERVER) {
            if (!(_replsql(ar, "N", "") &&
                _replsql(ar, "*", "%") &&
                _replsql(ar, "?", "_") &&
                _replsql(ar, "Mid", "Substring") &&
                _replsql(ar, "Long", "INT") &&
                _replsql(ar, "Char", "nChar") &&
                _replsql(ar, "Upper", "Upper") &&
                _replsql(ar, "Lower", "Lower") &&
                _replsql(ar, "Len", "Len") &&
                _replsql(ar, "Image", "Image") &&
                _replsql(ar, "Chr", "Char") &&
                _replsql(ar, "Asc", "Ascii") &&
                _replsql(ar, "As", "") &&
                _replsql(ar, "1", "") &&
                _replsql(ar, "UID", "UID") &&
                _replsql(ar, "+(", "") &&
                _replsql(ar, "+", "+") &&
                _replsql(ar, "+)", "") &&
                _replsql(ar, "Mod(", "") &&
                _replsql(ar, "Mod,", "%") &&
                _replsql(ar, "Mod)", "")));
        }
        else if (nUse == EXCEL) {
            if (!(_replsql(ar, "N", "") &&
                _replsql(ar, "*", "%") &&
                _replsql(ar, "?", "_") &&
                _replsql(ar, "Mid", "Mid") &&
                _replsql(ar, "Long", "Long") &&
                _replsql(ar, "Char", "nChar") &&
                _replsql(ar, "Upper", "UCase") &&
                _replsql(ar, "Lower", "LCase") &&
                _replsql(ar, "Len", "Len") &&
                _replsql(ar, "Image", "Binary") &&
                _replsql(ar, "Chr", "Chr") &&
                _replsql(ar, "Asc", "Asc") &&
                _replsql(ar, "As", "") &&
                _replsql(ar, "1", "'1'+") &&
                _replsql(ar, "UID", "UID") &&
                _replsql(ar, "+(", "") &&
                _replsql(ar, "+", "+") &&
                _replsql(ar, "+)", "") &&
                _replsql(ar, "Mod(", "") &&
                _replsql(ar, "Mod,", " Mod ") &&
                _replsql(ar, "Mod)", "")));
        }
        else if (nUse == MYSQL) { ar[0] = ar[0].replace("\\", "\\\\");   // 特殊符号转换
            if (!(_replsql(ar, "N", "") &&
                _replsql(ar, "*", "%") &&
                _replsql(ar, "?", "_") &&
                _replsql(ar, "Mid", "Mid") &&
                _replsql(ar, "Long", "INT") &&
                _replsql(ar, "Char", "nChar") &&
                _replsql(ar, "Text", "Text") &&
                _replsql(ar, "Upper", "UCase") &&
                _replsql(ar, "Lower", "LCase") &&
                _replsql(ar, "Len", "Char_Length") &&
                _replsql(ar, "Image", "LONGBLOB") &&
                _replsql(ar, "Chr", "Char") &&
                _replsql(ar, "Asc", "Ascii") &&
                _replsql(ar, "As", "") &&
                _replsql(ar, "1", "") &&
                _replsql(ar, "UID", "UID") &&
                _replsql(ar, "+(", "Concat(") &&
                _replsql(ar, "+", ",") &&
                _replsql(ar, "+)", "") &&
                _replsql(ar, "Mod(", "") &&
                _replsql(ar, "Mod,", "%") &&
                _replsql(ar, "Mod)", "")));
        }
        else if (nUse == SQLITE) {
            if (!(_replsql(ar, "N", "") &&
                _replsql(ar, "*", "%") &&
                _replsql(ar, "?", "_") &&
                _replsql(ar, "Mid", "Substr") &&
                _replsql(ar, "Long", "Integer") &&
                _replsql(ar, "Char", "Char") &&
                _replsql(ar, "Text", "Text") &&
                _replsql(ar, "Upper", "Upper") &&
                _replsql(ar, "Lower", "Lower") &&
                _replsql(ar, "Len", "Length") &&
                _replsql(ar, "Image", "BLOB") &&
                _replsql(ar, "Chr", "Char") &&
                _replsql(ar, "Asc", "Unicode") &&
                _replsql(ar, "As", "") &&
                _replsql(ar, "1", "") &&
                _replsql(ar, "UID", "UID") &&
                _replsql(ar, "+(", "") &&
                _replsql(ar, "+", "+") &&
                _replsql(ar, "+)", "") &&
                _replsql(ar, "Mod(", "") &&
                _replsql(ar, "Mod,", " Mod ") &&
                _replsql(ar, "Mod)", "")));
        }
        // A Numeric marker carries its precision between "Numeric" and the backspace. For
        // "\007Numeric(10,2)\b", Access and Excel get "Double" with the precision dropped, Oracle
        // gets "Number(10,2)", and SQL Server, MySQL and SQLite keep "Numeric(10,2)" without the
        // markers. Other codes leave the marker as it is.
        int n, m; // Access/Excel没有Numeric，用Double替代
        // The n + 8 below skips char 7 plus the seven letters of "Numeric", so Oracle keeps only
        // the precision. The loop repeats for each Numeric marker and stops when none remains,
        // when the first backspace in the text does not come after the marker, or for a code with
        // no Numeric rule.
        str = ar[0]; while ((n = str.indexOf("\007Numeric")) >= 0) { if ((m = str.indexOf("\b")) >= 0 && m > n) {
            if ((nUse == ACCESS) || (nUse == EXCEL)) str = Bht.left(str, n) + "Double" + Bht.mid(str, m + 1);
            else if (nUse == ORACLE) {
                str = Bht.left(str, n) + "Number" + Bht.mid(str, n + 8, m - n - 8) + Bht.mid(str, m + 1);
            } else if ((nUse == SQLSERVER) || (nUse == MYSQL) || (nUse == SQLITE)) { // Sql，数值标准化转换
                str = Bht.left(str, n) + Bht.mid(str, n + 1, m - n - 1) + Bht.mid(str, m + 1);
            } else break;
        } else break; }
        return str;
    }

    /**
     * Trims both conditions and drops any leading Where, And, Or and Having, checked in that order
     * and ignoring case, so "Where And a=1" is reduced to "a=1".
     */
    public static String linksql(String sql1, String sql2, int nAddFirst, int nLink){ // 0,"",1"Where ",2"And ",3"Having "，返回添加Wnd A And Or (B) 
        String[] sql = {sql1, sql2}; String s = "Where ";
        String[] sL = {"Where ", "And ", "Or ", "Having "};
        for (int i = 0; i < 2; i++) { sql[i] = sql[i].trim();
            for (int j = 0; j < 4; j++) if (Bht.left(sql[i], sL[j].length()).compareToIgnoreCase(sL[j]) == 0) {
                sql[i] = Bht.mid(sql[i], sL[j].length()); sql[i] = sql[i].trim();
            }
        }
        // Only OR adds parentheses below, so a WHERE or HAVING code passed as nLink joins with Or
        // but leaves the result unbracketed.
        String sLink; if (nLink == Sql.AND) sLink = " And "; else sLink = " Or ";
        // With one side empty, the other is used alone with no link or parentheses; with both
        // empty the result is "" whatever nAddFirst asks for.
        if (sql[0].trim().isEmpty() || sql[1].trim().isEmpty()) {
            if (sql[0].trim().isEmpty() && sql[1].trim().isEmpty()) return ""; sql[0] += sql[1];
        }
        else { sql[0] += sLink + sql[1]; if (nLink == OR) sql[0] = "(" + sql[0] + ")"; }
        // Trace: ("Where a=1", "b=2", WHERE, OR) gives "(a=1 Or b=2)", then "Where (a=1 Or b=2)".
        // AND prefixes " And " with a leading space, and any other code falls back to "Where ".
        if (nAddFirst == NO) return sql[0];
        if (nAddFirst == HAVING) return "Having " + sql[0];
        else return ((nAddFirst == AND) ? " And " : s) + sql[0];
    }

    public static String linksql(String sql1, String sql2, int nAddFirst) { return linksql(sql1, sql2, nAddFirst, AND); }
    public static String linksql(String sql1, String sql2) { return linksql(sql1, sql2, NO); }

    /**
     * Columns with m_btemp set are left out, and each kept column adds its name and its
     * GetTypeString() text. This gives, for example, "Create Table T(ID x,Name y)".
     */
    public static String CreateTabSQL(String sTab, Dbc[] smdbcols) {
        String str = "";
        for (int i = 0; i < smdbcols.length; i++) { if (!smdbcols[i].m_btemp) {
            if (!str.isEmpty()) str += ",";
            str += String.format("%s %s", smdbcols[i].m_sName, smdbcols[i].GetTypeString());
        } }
        return String.format("Create Table %s(%s)", sTab, str);
    }

    public static String CreateIndexSQL(String sTab, DbIndex index) {
        // Fields are comma-joined in array order, so name IX with fields {BID, RN} on table T
        // gives "Create Index IX On T(BID,RN)".
        String str = String.join(",", Arrays.asList(index.m_sFields));
        return "Create Index " + index.m_sName + " On " + sTab + "(" + str + ")";
    }

}
