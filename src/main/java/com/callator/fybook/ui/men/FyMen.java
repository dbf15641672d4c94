/*
 * Represents one person of a genealogy as a flat record whose m_fid holds the parent's m_id, so a
 * family is an ArrayList of these records linked only by ids. Navigation helpers such as Sons,
 * Subs, Sibling and AllMen walk that list. FyLines, FyTreeRows and FyMenList turn it into text
 * rows drawn with box characters, using gens as a width limit. Fromdb and Todb map the record to
 * the SQLite table named by Tabna, and the helpers without a db parameter open the local database
 * through Bookdb and close it before returning. Names and database calls read SysVar.m_book,
 * SysVar.m_context and SysVar.CanEdit, so these must be set up first.
 */
package com.callator.fybook.ui.men;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.callator.fybook.Bht;
import com.callator.fybook.Bookdb;
import com.callator.fybook.main.SysVar;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Callers read and write the public fields directly. Text fields start as empty strings, which
 * IsOtherEqual, SimpleName and the name helpers rely on, since they call methods on those fields
 * directly.
 */
public class FyMen {
    // 各文本字段的数据库宽度
    public static final int w_Adress = 50;
    public static final int w_ArcAdress = 50;
    public static final int w_ArcBorn = 50;
    public static final int w_ArcDeath = 50;
    public static final int w_ArcName = 50;
    public static final int w_Born = 50;
    public static final int w_Chapter = 50;
    public static final int w_Death = 50;
    public static final int w_Name = 10;
    public static final int w_Testament = 250;

    /**
     * Stored in the BID column and part of IsKeyEqual; ListViewRows copies it from the last path
     * entry onto the placeholder row.
     */
    public long m_bid = -1;

    /**
     * A negative id marks a record not yet stored: Save then picks a free id, and the value -2
     * also makes Save move the children of m_fid under the new record.
     */
    public int m_id = -1; // ID
    /**
     * -1 marks a person with no parent; the sample Data tree uses it for its root, and AllMen
     * starts from it when the requested id is missing.
     */
    public int m_fid = -1; // 父亲

    public String m_sName = ""; // 姓名
    public int m_nSex = 0; // 性别,0男,1女
    public int m_nRank = 0; // 排行
    /**
     * Near checks only for the value 2, which switches the sibling and child labels to in-law
     * terms.
     */
    public int m_nRelation = 0; // 关系，2为入赘
    public String m_sBorn = ""; // 生，出生地
    public String m_sAdress = ""; // 住地
    public String m_sDeath = ""; // 死，卒日，葬地
    public int m_nYears = 0; // 寿

    public String m_sArcName = ""; // 配偶名
    public int m_nSpouse = 0; // 配偶数
    public String m_sArcBorn = ""; // 生、娶地
    public String m_sArcAdress = ""; // 住地
    public String m_sArcDeath = ""; // 死、卒日、葬地
    public int m_nArcYears = 0; // 寿

    /**
     * A non-empty chapter makes Sons and FyTreeRows treat the person as childless, which ends
     * FyLines and the tree drawing at that person; Subs ignores this field.
     */
    public String m_sChapter = ""; // 卷目

    public String m_sTestament = ""; // 遗嘱
    /**
     * TabSQL declares this as a Text column, unlike the sized columns, and ReadForMenList leaves
     * it out of its column list.
     */
    public String m_sLife = ""; // 生平, Text

    public FyMen() {
    }

    public FyMen(int id) {
        m_id = id;
    }

    /**
     * Used by Data to build sample records; every other field keeps its default.
     */
    public FyMen(int id, int fid, String name, String chapter) {
        m_id = id;
        m_fid = fid;
        m_sName = name;
        m_sChapter = chapter;
    }

    /**
     * Identity test on the three key fields only; IsEqual adds the content fields.
     */
    public boolean IsKeyEqual(FyMen From) {
        return m_bid == From.m_bid && m_id == From.m_id && m_fid == From.m_fid;
    }

    /**
     * Compares the content fields in declaration order and returns false at the first difference;
     * strings match when compareTo gives 0.
     */
    public boolean IsOtherEqual(FyMen From) {
        if (m_sName.compareTo(From.m_sName) != 0)
            return false;
        if (m_nSex != From.m_nSex)
            return false;
        if (m_nRank != From.m_nRank)
            return false;
        if (m_nRelation != From.m_nRelation)
            return false;
        if (m_sBorn.compareTo(From.m_sBorn) != 0)
            return false;
        if (m_sAdress.compareTo(From.m_sAdress) != 0)
            return false;
        if (m_sDeath.compareTo(From.m_sDeath) != 0)
            return false;
        if (m_nYears != From.m_nYears)
            return false;

        if (m_sArcName.compareTo(From.m_sArcName) != 0)
            return false;
        if (m_nSpouse != From.m_nSpouse)
            return false;
        if (m_sArcBorn.compareTo(From.m_sArcBorn) != 0)
            return false;
        if (m_sArcAdress.compareTo(From.m_sArcAdress) != 0)
            return false;
        if (m_sArcDeath.compareTo(From.m_sArcDeath) != 0)
            return false;
        if (m_nArcYears != From.m_nArcYears)
            return false;

        if (m_sChapter.compareTo(From.m_sChapter) != 0)
            return false;
        if (m_sTestament.compareTo(From.m_sTestament) != 0)
            return false;
        if (m_sLife.compareTo(From.m_sLife) != 0)
            return false;
        return true;
    }

    public boolean IsEqual(FyMen From) {
        return IsKeyEqual(From) && IsOtherEqual(From);
    }

    /**
     * Copies every field, keys included. The string references are shared, but Java strings are
     * immutable, so a later assignment on one object cannot change the other.
     */
    public void Copy(FyMen From) {
        m_bid = From.m_bid;
        m_id = From.m_id;
        m_fid = From.m_fid;
        m_sName = From.m_sName;
        m_nSex = From.m_nSex;
        m_nRank = From.m_nRank;
        m_nRelation = From.m_nRelation;
        m_sBorn = From.m_sBorn;
        m_sAdress = From.m_sAdress;
        m_sDeath = From.m_sDeath;
        m_nYears = From.m_nYears;
        m_sArcName = From.m_sArcName;
        m_nSpouse = From.m_nSpouse;
        m_sArcBorn = From.m_sArcBorn;
        m_sArcAdress = From.m_sArcAdress;
        m_sArcDeath = From.m_sArcDeath;
        m_nArcYears = From.m_nArcYears;
        m_sChapter = From.m_sChapter;
        m_sTestament = From.m_sTestament;
        m_sLife = From.m_sLife;
    }

    /**
     * Read relies on this to snapshot each cursor row, because Fromdb overwrites the same object
     * for every row.
     */
    public FyMen Copy() {
        FyMen rd = new FyMen();
        rd.Copy(this);
        return rd;
    }

    /**
     * Returns the book-wide surname stored under FyBook.SUNAME in SysVar.m_book, the same value
     * SimpleName strips from names.
     */
    static public String DefName(int grade) {
        return SysVar.m_book.GetString(bht.java.base.data.FyBook.SUNAME);
    }


    /**
     * SimpleName passes the surname through the same Bht.ToFull conversion, so the prefix test
     * compares like with like.
     */
    public String FullName() {
        return Bht.ToFull(m_sName);
    }

    /**
     * Drops the surname from the front of the full name only when at least two characters remain.
     * With a one-character surname, a three-character name loses its first character, while a
     * two-character name comes back whole. An empty surname returns the full name.
     */
    public String SimpleName() {
        String sx = Bht.ToFull(SysVar.m_book.GetString(bht.java.base.data.FyBook.SUNAME)), sxm = FullName();
        if (sx.isEmpty())
            return sxm;
        if (sxm.indexOf(sx) == 0 && sxm.length() - sx.length() > 1)
            return Bht.mid(sxm, sx.length());
        return sxm;
    }


    /**
     * Here gens is a zero-based generation index, so FyName(0) prefixes the number 1 to the full
     * name.
     */
    public String FyName(int gens) {
        return String.format("%d代 %s", gens + 1, FullName());
    }

    /**
     * Joins the father's name, found by id in men, and the spouse name with a separator. Either
     * part is left out when the father is not in men or the spouse name is empty, and when both
     * are missing the result is an empty string.
     */
    public String ComplexName(ArrayList<FyMen> men) {
        String rls = "";
        int idx = IndexOf(men, m_fid);

        if (idx >= 0)
            rls += "父：" + men.get(idx).m_sName;
        if (idx >= 0 && !m_sArcName.isEmpty())
            rls += "、";
        if (!m_sArcName.isEmpty())
            rls += "偶：" + m_sArcName;
        return rls;
    }

    /**
     * The label before the spouse name follows this person's m_nSex: 0 selects the wife label, and
     * any other value selects the husband label.
     */
    public String ArcName() {
        if (m_sArcName.isEmpty())
            return "";
        return (m_nSex == 0 ? "妻" : "夫") + "：" + m_sArcName;
    }
    /**
     * Appends the spouse part in brackets to FyName only when a spouse name is set.
     */
    public String FyArcName(int gens) {
        String rs = FyName(gens);
        if (!m_sArcName.isEmpty())
            rs += "（" + ArcName() + "）";
        return rs;
    }

    /**
     * Linear scan that returns the first position whose m_id matches, or -1; with duplicate ids
     * only the first is found.
     */
    public static int IndexOf(ArrayList<FyMen> men, int id) {
        for (int i = 0; i < men.size(); ++i) {
            if (men.get(i).m_id == id)
                return i;
        }
        return -1;
    }

    /**
     * Direct children in list order; returns an empty list for a person with a chapter even when
     * children exist in men.
     */
    public ArrayList<FyMen> Sons(ArrayList<FyMen> men) {
        ArrayList<FyMen> sons = new ArrayList<>();
        if (!m_sChapter.isEmpty())
            return sons;

        for (FyMen m : men) {
            if (m.m_fid == m_id)
                sons.add(m);
        }
        return sons;
    }

    /**
     * Depth-first collection of all descendants, with each child followed at once by its own
     * subtree: children 8 and 9 of 7, with 12 under 8, give 8, 12, 9. Unlike Sons it ignores
     * m_sChapter, so Delete also removes the descendants of people who have a chapter.
     */
    public ArrayList<FyMen> Subs(ArrayList<FyMen> men) {
        ArrayList<FyMen> sons = new ArrayList<>();
        for (FyMen m : men) {
            if (m.m_fid != m_id)
                continue;

            sons.add(m);
            sons.addAll(m.Subs(men));
        }
        return sons;
    }

    /**
     * Returns everyone sharing this person's m_fid, so all roots with fid -1 count as siblings of
     * each other. The self test compares m_id, so another entry with the same id is skipped as
     * well.
     */
    public ArrayList<FyMen> Sibling(ArrayList<FyMen> men, boolean bIncludeSelf) {
        ArrayList<FyMen> ard = new ArrayList<>();
        for (FyMen m : men) {
            if (m.m_fid != m_fid)
                continue;

            if (bIncludeSelf || m.m_id != m_id) {
                ard.add(m);
            }
        }
        return ard;
    }

    /**
     * Collects the entries with the same m_fid, this one included. For the entry that is this
     * person's parent it recurses into the parent's own generation, so the result holds this
     * generation plus the siblings of every ancestor found in men, each ancestor's generation
     * inserted where that ancestor sits in men.
     */
    public ArrayList<FyMen> UpSibling(ArrayList<FyMen> men) {
        ArrayList<FyMen> ard = new ArrayList<>();
        for (FyMen m : men) {
            if (m.m_fid == m_fid)
                ard.add(m);
            else if (m.m_id == m_fid)
                ard.addAll(m.UpSibling(men));
        }
        return ard;
    }


    /**
     * Follows the single line of descent while at most one child per generation has children of
     * its own, returning one list per generation. The first list is this person alone (when m_id
     * >= 0), and each later list holds all children of the previous head, with the child that
     * continues the line moved to the front. It stops when the head has no children or when two or
     * more children have children. In Data the children of 6 are 9 and 10; only 10 has children,
     * so that generation becomes [10, 9].
     */
    public ArrayList<ArrayList<FyMen>> FyLines(ArrayList<FyMen> men) {
        FyMen p;
        ArrayList<ArrayList<FyMen>> lines = new ArrayList<>();
        if (m_id >= 0)
            lines.add(new ArrayList<>(Arrays.asList(this)));

        for (p = this; ; ) {
            ArrayList<FyMen> sons = p.Sons(men);
            int idx = -1;

            // No children, so the previous generation was the last.
            if (sons.size() <= 0)
                return lines;

            int i = 0;
            // idx records the first child that has children; a second such child breaks early,
            // leaving i below sons.size().
            for (i = 0; i < sons.size(); ++i) {
                if (sons.get(i).Sons(men).size() > 0) {
                    if (idx >= 0)
                        break;
                    idx = i;
                }
            }

            // The line branches here, so it ends before this generation is added.
            if (i < sons.size())
                return lines;

            // An idx of 0 means the continuing child is already first, and -1 means no child
            // continues. Either way sons[0] becomes the head, and in the second case the next pass
            // ends on its empty Sons.
            if (idx <= 0)
                p = sons.get(0);
            else {
                p = sons.get(idx);
                sons.remove(idx);
                sons.add(0, p);
            }
            lines.add(sons);
        }
    }

    /**
     * Draws the subtree under this person as text rows. Each child's block is indented one
     * full-width space past sLeft and joined to the parent by box characters at column
     * sLeft.length(). gens acts as a width limit: when it is non-negative and the name plus the
     * widest child row exceed it, the name gets its own row and the children hang below; otherwise
     * the first child continues on the name's row. Later child blocks are packed upward into blank
     * space to the left of existing rows where they fit.
     */
    public ArrayList<String> FyTreeRows(int gens, ArrayList<FyMen> men, String sLeft) {
        ArrayList<FyMen> sons = new ArrayList<>();
        // Uses the same child test as Sons, so a person with a chapter is drawn as a leaf.
        if (m_sChapter.isEmpty()) {
            for (FyMen m : men) {
                if (m.m_fid == m_id)
                    sons.add(m);
            }
        }

        String fname = SimpleName();
        // A leaf is a single row: the indent plus the name.
        if (sons.size() <= 0)
            return new ArrayList<>(Arrays.asList(sLeft + fname));

        ArrayList<ArrayList<String>> sonrws = new ArrayList<>();
        int maxrc = 0, maxrn = 0;
        // Each child is drawn recursively; maxrc tracks the widest row of any child block and
        // maxrn the tallest block.
        for (int i = 0; i < sons.size(); ++i) {
            ArrayList<String> sonrw = sons.get(i).FyTreeRows(gens, men, sLeft + "　");
            int j = 0;

            for (j = 0; j < sonrw.size(); ++j)
                maxrc = Math.max(maxrc, sonrw.get(j).length());

            // Blocks stay ordered by first-row length, shortest first. A new block goes after
            // existing blocks of equal length, so ties keep child order.
            for (j = 0; j < sonrws.size(); ++j) {
                if (sonrws.get(j).get(0).length() > sonrw.get(0).length())
                    break;
            }
            sonrws.add(j, sonrw);
            maxrn = Math.max(maxrn, sonrw.size());
        }

        // The first block with the most rows is moved to the front, so the tallest branch is laid
        // out first and the later blocks are tried against its rows.
        int i = 0;
        for (i = 0; i < sons.size(); ++i) {
            if (sonrws.get(i).size() == maxrn)
                break;
        }
        if (i != 0) {
            ArrayList<String> tmp = sonrws.get(i);
            sonrws.remove(i);
            sonrws.add(0, tmp);
        }

        for (i = 0; i < sons.size(); ++i) {
            for (int j = 0; j < sonrws.get(i).size(); ++j) {
                char lnk;
                // The first row of the first block gets a branch-down or an arrow when it
                // continues the parent's row, and a side branch or corner when the parent stands
                // on its own row. Later first rows get a side branch, or a corner for the last
                // block. Continuation rows get a vertical bar, except in the last block, which
                // needs none below its corner.
                if (j == 0) {
                    if (i == 0) {
                        if (gens >= 0 && fname.length() + maxrc > gens)
                            lnk = sons.size() == 1 ? '└' : '├';
                        else
                            lnk = sons.size() == 1 ? '→' : '┬';
                    } else if (i == sons.size() - 1) {
                        lnk = '└';
                    } else {
                        lnk = '├';
                    }

                } else {
                    if (i == sons.size() - 1)
                        lnk = '\u3000';
                    else
                        lnk = '│';
                }
                // Bht.set receives column sLeft.length(), the indent slot each child row was given
                // by the recursive call.
                sonrws.get(i).set(j, Bht.set(sonrws.get(i).get(j), sLeft.length(), lnk));
            }
        }

        ArrayList<String> rws = new ArrayList<>();
        String root = sLeft + fname;
        // Uses the same width test as the first connector, so the layout and the connectors agree.
        if (gens >= 0 && fname.length() + maxrc > gens)
            rws.add(root);
        else {
            // The first child's first row, minus the indent, is appended to the parent's name.
            // Every remaining child row is shifted right by one full-width space per name
            // character, so its connector column lines up just past the end of the name.
            rws.add(root + Bht.mid(sonrws.get(0).get(0), sLeft.length()));
            sonrws.get(0).remove(0);

            String space = "";
            for (int j = 0; j < fname.length(); ++j)
                space += '\u3000';
            for (i = 0; i < sons.size(); ++i) {
                for (int j = 0; j < sonrws.get(i).size(); ++j)
                    sonrws.get(i).set(j, space + sonrws.get(i).get(j));
            }
        }
        rws.addAll(sonrws.get(0));

        // Each later block is tried against the bottom of the rows built so far. x grows while the
        // last x rows can take the block's first x rows: each such existing row must be longer
        // than the block row and hold only vertical bars and full-width spaces in the columns the
        // block row covers. Existing rows paired with no block row are not checked. After the
        // loop, x is the largest fitting count, possibly 0.
        for (i = 1; i < sonrws.size(); ++i) {
            int x = 1;

            for (x = 1; x <= rws.size(); ++x) {
                int j;
                for (j = 0; j < x; ++j) {
                    if (j >= sonrws.get(i).size())
                        continue;
                    String rw = rws.get(rws.size() - x + j);

                    if (rw.length() <= sonrws.get(i).get(j).length())
                        break;

                    if (!Bht.left(rw, sonrws.get(i).get(j).length()).replace("│", "").replace("　", "").isEmpty())
                        break;
                }

                if (j < x)
                    break;
            }
            --x;

            // last keeps the block's final row before the overlay consumes it, for the corner scan
            // below.
            String last = "";
            if (sonrws.get(i).size() > 0)
                last = sonrws.get(i).get(sonrws.get(i).size() - 1);

            int j;
            // Each overlaid row becomes the block row followed by Bht.mid of the existing row from
            // the block row's length. The placed rows are removed from the block.
            for (j = 0; j < x && sonrws.get(i).size() > 0; ++j) {
                int k = rws.size() - x + j;
                rws.set(k, sonrws.get(i).get(0) + Bht.mid(rws.get(k), sonrws.get(i).get(0).length()));
                sonrws.get(i).remove(0);
            }
            // j becomes the index of the first existing row below the overlaid block: with 10
            // rows, x = 4 and a 2-row block, 2 rows are placed and j = 2 + 6 = 8.
            j += (rws.size() - x);

            // When the whole block fit above the bottom, the vertical bars under each corner of
            // its last row are blanked downward until a character other than a bar, so that corner
            // does not appear to continue.
            if (x > 0 && sonrws.get(i).size() <= 0 && j < rws.size()) {
                for (int c = 0; c < last.length(); ++c) {
                    if (last.charAt(c) != '└')
                        continue;

                    for (int h = j; h < rws.size(); ++h) {
                        if (rws.get(h).charAt(c) != '│')
                            break;
                        rws.set(h, Bht.set(rws.get(h), c, '\u3000'));
                    }
                }
            }

            // Rows that did not fit are appended below.
            rws.addAll(sonrws.get(i));
        }

        return rws;
    }

    /**
     * Lays out the single line of descent from FyLines as columns joined left to right, one column
     * per generation with its members stacked in rows, then draws the subtree of the last head
     * with FyTreeRows. With a non-negative gens the chain wraps. Once the first row reaches gens
     * characters, the rows built so far move to all, separated by an empty string. The next
     * segment starts with the previous head's name and an arrow.
     */
    public ArrayList<String> FyMenList(int gens, ArrayList<FyMen> men) {
        ArrayList<ArrayList<FyMen>> lines = FyLines(men);
        // With only this person on the line there is nothing to chain, so the plain tree is
        // returned.
        if (lines.size() <= 1)
            return FyTreeRows(gens, men, "");

        ArrayList<String> all = new ArrayList<>();
        ArrayList<String> rws = new ArrayList<>();
        int i0 = 0;
        for (int i = 0; i < lines.size(); ++i) {
            if (gens >= 0) {
                // The width is checked before the next column is added, so a segment can run past
                // gens by its last column; i0 remembers the column where the current segment
                // starts.
                if (lines.size() > 0 && rws.size() > 0 && rws.get(0).length() >= gens) {
                    if (all.size() > 0)
                        all.add("");
                    all.addAll(rws);
                    rws.clear();

                    if (i > 0)
                        rws.add(lines.get(i - 1).get(0).SimpleName() + "→");
                    i0 = i;
                }
            }

            // rws grows to the height of the current generation; rows left from taller earlier
            // generations stay.
            while (rws.size() < lines.get(i).size())
                rws.add("");

            int maxchars = 0;

            int j = 0;
            // Only the rows this generation uses are aligned. The first row is padded with
            // horizontal lines so the chain stays connected, and the others with full-width
            // spaces.
            for (j = 0; j < lines.get(i).size(); ++j) {
                maxchars = Math.max(maxchars, rws.get(j).length());
            }

            for (j = 0; j < lines.get(i).size(); ++j) {
                while (rws.get(j).length() < maxchars)
                    rws.set(j, rws.get(j) + (j == 0 ? '─' : '\u3000'));
            }

            // Connectors for each generation after the first: an arrow for a single member;
            // otherwise a branch-down on the first row, a corner on the last and side branches
            // between.
            for (j = 0; j < lines.get(i).size(); ++j) {
                if (i > 0) {
                    if (lines.get(i).size() == 1)
                        rws.set(j, rws.get(j) + '→');
                    else if (j == 0)
                        rws.set(j, rws.get(j) + '┬');
                    else if (j == lines.get(i).size() - 1)
                        rws.set(j, rws.get(j) + '└');
                    else
                        rws.set(j, rws.get(j) + '├');
                }
                rws.set(j, rws.get(j) + lines.get(i).get(j).SimpleName());
            }
            // Rows below this generation are padded to the first row's width, which keeps later
            // columns aligned.
            for (; j < rws.size(); ++j) {
                while (rws.get(j).length() < rws.get(0).length())
                    rws.set(j, rws.get(j) + '\u3000');
            }
        }

        // When the last head has no children the chain already shows everything, so the final
        // segment is added and returned.
        if (lines.get(lines.size() - 1).get(0).Sons(men).size() <= 0) {
            if (all.size() > 0)
                all.add("");
            all.addAll(rws);
            return all;
        }

        else {
            if (all.size() > 0)
                all.add("");
            if (lines.get(lines.size() - 1).get(0).Sons(men).size() <= 0)
                all.addAll(rws);

            else {
                // maxline is the widest chain row and maxtree the widest row of the last head's
                // subtree.
                int maxline = 0;
                for (int j = 0; j < rws.size(); ++j)
                    maxline = Math.max(maxline, rws.get(j).length());

                ArrayList<String> trees = lines.get(lines.size() - 1).get(0).FyTreeRows(gens, men, "");

                int maxtree = 0;
                for (int j = 0; j < trees.size(); ++j)
                    maxtree = Math.max(maxtree, trees.get(j).length());

                // If chain and tree together exceed gens, the segment is kept and the tree follows
                // on its own. Otherwise the segment is dropped and replaced by the full tree drawn
                // from the person the segment started from: the head whose name begins it, or this
                // person when no wrap happened.
                if (gens >= 0 && maxline + maxtree > gens) {
                    all.addAll(rws);
                } else {
                    FyMen m = (i0 > 0 ? lines.get(i0 - 1).get(0) : this);
                    trees = m.FyTreeRows(gens, men, "");
                }
                all.add("");
                all.addAll(trees);

            }

            return all;
        }
    }

    /**
     * Returns the AllMen path for id. When SysVar.CanEdit allows editing it also adds a
     * placeholder entry named ╋, whose m_fid and m_bid come from the last path entry. Its m_id
     * stays -1, which Save treats as a new record.
     */
    public static ArrayList<FyMen> ListViewRows(ArrayList<FyMen> men, int id) {
        ArrayList<FyMen> list = AllMen(men, id);
        if (SysVar.CanEdit()) {
            FyMen m = new FyMen();
            m.m_sName = "╋";
            if (list.size() > 0) {
                m.m_fid = list.get(list.size() - 1).m_id;
                m.m_bid = list.get(list.size() - 1).m_bid;
            }

            list.add(m);
        }
        return list;
    }

    /**
     * Builds one path through the tree: the ancestors of id from the root down, then id itself,
     * then a chain of descendants that always takes the first child found in men. An id not in men
     * becomes -1, which yields the first root and its first-child chain. With Data and id 5 the
     * result is 1, 2, 5, 6, 9.
     */
    public static ArrayList<FyMen> AllMen(ArrayList<FyMen> men, int id) {
        ArrayList<FyMen> rws = new ArrayList<>();
        int fid = -1;

        if (IndexOf(men, id) < 0)
            id = -1;

        for (fid = id; fid >= 0; ) {
            int i = 0;
            for (i = 0; i < men.size(); ++i) {
                if (men.get(i).m_id == fid) {
                    rws.add(0, men.get(i));
                    fid = men.get(i).m_fid;
                    break;
                }
            }

            // A parent id with no entry ends the upward walk there.
            if (i >= men.size())
                break;
        }

        for (fid = id; ; ) {
            int i;
            for (i = 0; i < men.size(); ++i) {
                if (men.get(i).m_fid == fid) {
                    rws.add(men.get(i));
                    fid = men.get(i).m_id;
                    break;
                }
            }

            if (i >= men.size())
                break;
        }

        return rws;
    }

    /**
     * Substring match on m_sName in list order; an empty query returns no matches rather than all.
     */
    public static ArrayList<FyMen> FindByName(ArrayList<FyMen> men, String sName) {
        if (sName.isEmpty())
            return new ArrayList<FyMen>();

        ArrayList<FyMen> sub = new ArrayList<>();
        for (int i = 0; i < men.size(); ++i) {
            if (men.get(i).m_sName.indexOf(sName) >= 0)
                sub.add(men.get(i));
        }
        return sub;
    }

    /**
     * Table name used by every query, insert, update and delete in this class.
     */
    public static String Tabna() {
        return "Number";
    }

    /**
     * The column names here must match the keys used by Fromdb and Todb; the text widths come from
     * the w_ constants through Bht.DbChar.
     */
    static public String TabSQL() {
        String sql = "Create Table " + Tabna() + "(BID Integer,ID Integer,FID Integer," +
                "Name " + Bht.DbChar(FyMen.w_Name) + "," +
                "Rank Integer,Sex Integer,Relation Integer," +
                "Born " + Bht.DbChar(FyMen.w_Born) + "," +
                "Adress " + Bht.DbChar(FyMen.w_Adress) + "," +
                "Death " + Bht.DbChar(FyMen.w_Death) + "," +
                "Years Integer," +
                "ArcName " + Bht.DbChar(FyMen.w_ArcName) + "," +
                "Spouse Integer," +
                "ArcBorn " + Bht.DbChar(FyMen.w_ArcBorn) + "," +
                "ArcAdress " + Bht.DbChar(FyMen.w_ArcAdress) + "," +
                "ArcDeath " + Bht.DbChar(FyMen.w_ArcDeath) + "," +
                "ArcYears Integer," +
                "Testament " + Bht.DbChar(FyMen.w_Testament) + "," +
                "Chapter " + Bht.DbChar(FyMen.w_Chapter) + "," +
                "Life Text)";
        return sql;
    }

    /**
     * Sets only the fields whose column is in the cursor, matched by exact name, from the current
     * row. Fields for absent columns keep this object's values, so a partial column list leaves
     * them untouched. Integer columns are read with getLong and narrowed to int.
     */
    public void Fromdb(Cursor cur) {
        for (int j = 0; j < cur.getColumnCount(); ++j) {
            String field = cur.getColumnName(j);

            switch (field) {
                case "BID":
                    m_bid = cur.getLong(j);
                    break;
                case "ID":
                    m_id = (int) cur.getLong(j);
                    break;
                case "FID":
                    m_fid = (int) cur.getLong(j);
                    break;
                case "Name":
                    m_sName = cur.getString(j);
                    break;
                case "Rank":
                    m_nRank = (int) cur.getLong(j);
                    break;
                case "Sex":
                    m_nSex = (int) cur.getLong(j);
                    break;
                case "Relation":
                    m_nRelation = (int) cur.getLong(j);
                    break;

                case "Born":
                    m_sBorn = cur.getString(j);
                    break;
                case "Adress":
                    m_sAdress = cur.getString(j);
                    break;
                case "Death":
                    m_sDeath = cur.getString(j);
                    break;
                case "Years":
                    m_nYears = (int) cur.getLong(j);
                    break;


                case "ArcName":
                    m_sArcName = cur.getString(j);
                    break;
                case "Spouse":
                    m_nSpouse = (int) cur.getLong(j);
                    break;
                case "ArcBorn":
                    m_sArcBorn = cur.getString(j);
                    break;
                case "ArcAdress":
                    m_sArcAdress = cur.getString(j);
                    break;
                case "ArcDeath":
                    m_sArcDeath = cur.getString(j);
                    break;
                case "ArcYears":
                    m_nArcYears = (int) cur.getLong(j);
                    break;

                case "Testament":
                    m_sTestament = cur.getString(j);
                    break;
                case "Chapter":
                    m_sChapter = cur.getString(j);
                    break;
                case "Life":
                    m_sLife = cur.getString(j);
                    break;
            }
        }
    }

    /**
     * Puts every field under its column name, BID and ID included, so the same values serve both
     * insert and update.
     */
    public ContentValues Todb() {
        ContentValues rd = new ContentValues();
        rd.put("BID", m_bid);
        rd.put("ID", m_id);
        rd.put("FID", m_fid);
        rd.put("Name", m_sName);
        rd.put("Rank", m_nRank);
        rd.put("Sex", m_nSex);
        rd.put("Relation", m_nRelation);

        rd.put("Born", m_sBorn);
        rd.put("Adress", m_sAdress);
        rd.put("Death", m_sDeath);
        rd.put("Years", m_nYears);


        rd.put("ArcName", m_sArcName);
        rd.put("Spouse", m_nSpouse);
        rd.put("ArcBorn", m_sArcBorn);
        rd.put("ArcAdress", m_sArcAdress);
        rd.put("ArcDeath", m_sArcDeath);
        rd.put("ArcYears", m_nArcYears);

        rd.put("Testament", m_sTestament);
        rd.put("Chapter", m_sChapter);
        rd.put("Life", m_sLife);

        return rd;
    }

    /**
     * Returns the SQLiteDatabase.insert result, the new row id or -1 on failure; Save treats any
     * value above 0 as success.
     */
    public long Insert(SQLiteDatabase db) {
        return db.insert(Tabna(), null, Todb());
    }

    /**
     * Writes all fields of this object, ID included, into every row whose ID equals id, and
     * returns the number of rows changed.
     */
    public int Update(SQLiteDatabase db, int id) {
        String whereClause = String.format("ID=%d", id);
        return db.update(Tabna(), Todb(), whereClause, null);
    }

    /**
     * Loads each matching row into this object and appends a Copy of it, so after the call this
     * object holds the last row read. An empty or null orderby sorts by fid, Rank and id. Returns
     * null when the query gives no cursor, and an empty list when no row matches.
     */
    public ArrayList<FyMen> Read(SQLiteDatabase db, String[] columns, String wherestr, String orderby) {
        String sOrder = orderby == null || orderby.isEmpty() ? ("fid,Rank,id") : orderby;
        Cursor cur = null;

        cur = db.query(Tabna(), columns, wherestr, null, null, null, sOrder, null);
        if (cur == null)
            return null;
        ArrayList<FyMen> ard = new ArrayList<>();

        if (!cur.moveToFirst()) {
            cur.close();
            return ard;
        }

        for (boolean hasRow = cur.moveToFirst(); hasRow; hasRow = cur.moveToNext()) {
            Fromdb(cur);
            ard.add(Copy());
        }
        cur.close();
        return ard;
    }

    /**
     * Fills this object from the row with ID id and returns the row count, or -1 when the query
     * gave no cursor. If several rows share the id, this object ends with the last one.
     */
    public int Read(SQLiteDatabase db, int id) {
        ArrayList<FyMen> ard = Read(db, null, String.format("ID=%d", id), "");
        if (ard == null)
            return -1;
        return ard.size();
    }

    /**
     * Returns what Read(db, id) returns; 0 means no stored person has that id.
     */
    public int Read(int id) {
        int nRet = -1;

        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(), null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        nRet = Read(db, id);

        db.close();
        dbh.close();
        return nRet;
    }

    /**
     * The static form runs the query through a temporary FyMen, so the caller sees only the
     * returned copies.
     */
    static public ArrayList<FyMen> Read(String[] columns, String wherestr, String orderby) {
        ArrayList<FyMen> ard = null;
        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(), null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();

        ard = new FyMen().Read(db, columns, wherestr, orderby);

        db.close();
        dbh.close();

        return ard;
    }

    /**
     * Reads only the key, name, rank, sex, relation, spouse and chapter columns, so the other
     * fields keep their defaults; m_sLife, for one, stays empty. The empty order string gives the
     * fid, Rank, id sort.
     */
    static public ArrayList<FyMen> ReadForMenList() {
        return Read(new String[]{
                "BID", "ID", "FID",
                "Name", "Rank", "Sex",
                "Relation",
                "Spouse", "ArcName",
                "Chapter"}, "", "");
    }

    /**
     * Expects men sorted by ascending id and returns the first position whose id differs from its
     * index, which is the lowest free id when ids start at 0. Ids 0, 1, 2, 4 give 3; ids 0, 1, 2
     * give 3; an empty list gives 0. If the smallest id is above 0 the result is 0.
     */
    public static int UsableID(ArrayList<FyMen> men) {
        int i = 0;

        for (i = 0; i < men.size(); ++i) {
            if (men.get(i).m_id != i)
                break;
        }

        return i;
    }

    /**
     * For a record with a negative m_id, picks the lowest free id from all stored ids, read in id
     * order, and inserts the record. For an existing record, updates the row with its id. Returns
     * true on success.
     */
    public boolean Save() {
        boolean ret = true;
        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(), null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();
        int id = m_id;
        if (m_id < 0) {
            ArrayList<FyMen> men = new FyMen().Read(db, new String[]{"ID"}, "", "id");
            if (men != null) {
                m_id = UsableID(men);

                // With -2, every row whose fid is this record's m_fid is moved under the new id
                // before the insert, placing the new person between that parent and its former
                // children.
                if (id == -2) {

                    try {
                        String str = String.format("Update %s Set fid=%d Where fid=%d", Tabna(), m_id, m_fid);
                        db.execSQL(str);
                    } catch (SQLException e) {
                        ret = false;
                    }
                }

                if (ret) {
                    ret = Insert(db) > 0L;
                }
            }

            // On failure m_id goes back to its incoming value, so the object still reads as
            // unsaved.
            if (!ret)
                m_id = id;
        } else {
            ret = Update(db, m_id) > 0;
        }

        db.close();
        dbh.close();
        return ret;
    }

    /**
     * Returns the deleted row count, 0 when no row had this id, or -1 when the fid update throws;
     * the update runs only after a row was removed.
     */
    public int DeleteSelf() {
        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(), null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();

        String str = String.format("id=%d", m_id);
        int ret = db.delete(Tabna(), str, null);

        str = String.format("Update %s Set fid=%d Where fid=%d", Tabna(), m_fid, m_id);
        if (ret > 0) {// 子女改挂到父亲名下
            try {
                db.execSQL(str);
            } catch (SQLException e) {
                ret = -1;
            }
        }

        db.close();
        dbh.close();
        return ret;
    }

    /**
     * Deletes the person id together with every descendant, found with Subs over all ID and FID
     * pairs. Those pairs come from the static Read, which opens its own connection to the local
     * database rather than using db. A negative id is not itself deleted, but everyone whose fid
     * equals it is, along with their descendants. Returns the delete count, or 0 when nothing
     * matched.
     */
    static public int Delete(SQLiteDatabase db, int id) {
        ArrayList<FyMen> all = Read(new String[]{"ID", "FID"}, "", "");
        FyMen m = new FyMen(id);
        ArrayList<FyMen> men = m.Subs(all);
        int i = 0, ret = 0;
        String str = "";

        if (id >= 0)
            men.add(0, m);

        if (men.size() <= 0)
            return 0;

        // Builds one IN list: id 7 with descendants 8, 12 and 9 gives id In (7,8,12,9).
        for (i = 0; i < men.size(); ++i) {
            if (i > 0)
                str += ",";
            str += String.format("%d", men.get(i).m_id);
        }
        str = String.format("id In (%s)", str);

        ret = db.delete(Tabna(), str, null);

        return ret;
    }

    /**
     * Wraps Delete in its own database open and close.
     */
    static public int DeleteAll(int id) {
        Bookdb dbh = new Bookdb(SysVar.m_context, SysVar.LocalDbPath(), null, 1);
        SQLiteDatabase db = dbh.getWritableDatabase();

        int ret = Delete(db, id);

        db.close();
        dbh.close();
        return ret;
    }

    /**
     * Builds a description of close relatives in three sentences, for the parent, the siblings and
     * the children. Each appears only when it has content, and newlines separate them.
     */
    public String Near(ArrayList<FyMen> men) {
        String str = "";

        if (m_fid >= 0) {//parent
            int idx = IndexOf(men, m_fid);
            if (idx >= 0) {

                FyMen m = men.get(idx);
                // The label follows the parent's m_nSex, and the parent's spouse is named as the
                // other parent.
                str = (m.m_nSex == 0 ? "父" : "母") + "亲：" + m.m_sName;
                if (!m.m_sArcName.isEmpty())
                    str += "，" + (m.m_nSex == 0 ? "母" : "父") + "亲：" + m.m_sArcName + "。";
            }
        }

        //其他兄弟姐妹
        ArrayList<FyMen> sibl = Sibling(men, false);
        if (!str.isEmpty() && sibl.size() > 0)
            str += "\n";
        if (sibl.size() > 0)
            str += "兄弟姐妹：";

        for (int i = 0; i < sibl.size(); ++i) {
            FyMen m = sibl.get(i);
            if (i > 0)
                str += "，";
            if (m.m_nRank > 0)
                str += String.format("%d、", m.m_nRank);
            str += m.m_sName;

            str += "（";

            // With both ranks set, a larger sibling rank selects the younger labels and any other
            // value the elder ones; if either rank is 0 the neutral labels are used. Relation 2
            // switches to in-law labels, and the spouse label is chosen the same way.
            if (m_nRank > 0 && m.m_nRank > 0) {
                if (m.m_nRank > m_nRank)
                    str += (m.m_nRelation == 2 ? "妹夫" : (m.m_nSex == 0 ? "弟" : "妹"));
                else
                    str += (m.m_nRelation == 2 ? "姐夫" : (m.m_nSex == 0 ? "兄" : "姐"));

                if (!m.m_sArcName.isEmpty()) {
                    str += "，";
                    if (m.m_nRank > m_nRank) {
                        str += (m.m_nRelation == 2 ? "妹" : (m.m_nSex == 0 ? "弟媳" : "妹夫"));
                    } else {
                        str += (m.m_nRelation == 2 ? "姐" : (m.m_nSex == 0 ? "嫂" : "姐夫"));
                    }
                    str += m.m_sArcName;
                }

            } else {
                str += (m.m_nRelation == 2 ? "姐妹夫" : (m.m_nSex == 0 ? "兄弟" : "姐妹"));

                if (!m.m_sArcName.isEmpty()) {
                    str += "，" + (m.m_nRelation == 2 ? "姐妹" : (m.m_nSex == 0 ? "兄弟媳" : "姐妹夫"));
                    str += m.m_sArcName;
                }
            }
            str += "）";
        }
        if (sibl.size() > 0)
            str += "。";

        //子女
        ArrayList<FyMen> sons = Sons(men);
        if (!str.isEmpty() && sons.size() > 0)
            str += "\n";
        if (sons.size() > 0)
            str += "子女：";

        // Children come from Sons, so a person with a chapter lists none. Each label checks
        // Relation 2 first and then sex, and the spouse label is the counterpart.
        for (int i = 0; i < sons.size(); ++i) {
            FyMen m = sons.get(i);
            if (i > 0)
                str += "，";
            if (m.m_nRank > 0)
                str += String.format("%d、", m.m_nRank);
            str += m.m_sName;
            str += "（";
            str += (m.m_nRelation == 2 ? "婿" : (m.m_nSex == 0 ? "子" : "女"));
            if (!m.m_sArcName.isEmpty()) {
                str += "，" + (m.m_nRelation == 2 ? "女" : (m.m_nSex == 0 ? "媳" : "婿"));
                str += m.m_sArcName;
            }

            str += "）";
        }
        if (sons.size() > 0)
            str += "。";

        return str;
    }

    /**
     * Builds an in-memory sample family rooted at id 1 with fid -1, filling only names, ids and
     * parent links, with every chapter empty. Running FyLines from id 1 gives a line that ends at
     * 101, because its children 102, 122, 130 and 141 all have children of their own.
     */
    static public ArrayList<FyMen> Data() {
        ArrayList<FyMen> men = new ArrayList<>();

        men.add(new FyMen(1, -1, "甄某1", ""));


        men.add(new FyMen(2, 1, "甄某2", ""));
        men.add(new FyMen(3, 1, "甄某3", ""));
        men.add(new FyMen(4, 1, "甄某4", ""));

        men.add(new FyMen(5, 2, "甄某5", ""));
        men.add(new FyMen(6, 5, "甄某6", ""));
        men.add(new FyMen(7, 5, "甄某7", ""));
        men.add(new FyMen(8, 5, "甄某8", ""));

        men.add(new FyMen(9, 6, "甄某9", ""));
        men.add(new FyMen(10, 6, "甄某10", ""));

        men.add(new FyMen(11, 10, "甄某11", ""));
        men.add(new FyMen(12, 10, "甄某12", ""));
        men.add(new FyMen(13, 10, "甄某13", ""));

        men.add(new FyMen(14, 13, "甄某14", ""));
        men.add(new FyMen(15, 13, "甄某15", ""));

        men.add(new FyMen(16, 14, "甄某16", ""));
        men.add(new FyMen(17, 14, "甄某17", ""));

        men.add(new FyMen(19, 17, "甄某19", ""));
        men.add(new FyMen(20, 17, "甄某20", ""));

        men.add(new FyMen(21, 19, "甄某21", ""));
        men.add(new FyMen(22, 19, "甄某22", ""));
        men.add(new FyMen(101, 19, "甄某101", ""));

        men.add(new FyMen(102, 101, "甄某102", ""));
        men.add(new FyMen(103, 102, "甄某103", ""));
        men.add(new FyMen(104, 103, "甄某104", ""));
        men.add(new FyMen(105, 104, "甄某105", ""));
        men.add(new FyMen(106, 105, "甄某106", ""));

        men.add(new FyMen(107, 106, "甄某107", ""));
        men.add(new FyMen(108, 106, "甄某108", ""));
        men.add(new FyMen(109, 108, "乔某109", ""));
        men.add(new FyMen(110, 105, "蒋某110", ""));
        men.add(new FyMen(111, 110, "甄某111", ""));

        men.add(new FyMen(112, 104, "甄某112", ""));
        men.add(new FyMen(113, 112, "甄某113", ""));
        men.add(new FyMen(114, 113, "甄某114", ""));

        men.add(new FyMen(115, 102, "甄某115", ""));
        men.add(new FyMen(116, 115, "甄某116", ""));
        men.add(new FyMen(117, 115, "甄某117", ""));

        men.add(new FyMen(118, 117, "甄某118", ""));
        men.add(new FyMen(119, 118, "甄某119", ""));
        men.add(new FyMen(120, 119, "甄某120", ""));
        men.add(new FyMen(121, 119, "甄某121", ""));

        men.add(new FyMen(122, 101, "甄某122", ""));
        men.add(new FyMen(123, 122, "甄?", ""));

        men.add(new FyMen(124, 123, "甄某124", ""));
        men.add(new FyMen(125, 124, "甄某125", ""));
        men.add(new FyMen(126, 125, "甄某126", ""));
        men.add(new FyMen(127, 126, "甄某127", ""));
        men.add(new FyMen(128, 126, "甄某128", ""));

        men.add(new FyMen(129, 128, "甄某129", ""));

        men.add(new FyMen(130, 101, "甄某130", ""));
        men.add(new FyMen(131, 130, "甄?", ""));

        men.add(new FyMen(132, 131, "甄某132", ""));
        men.add(new FyMen(133, 132, "甄某133", ""));
        men.add(new FyMen(134, 133, "甄某134", ""));

        men.add(new FyMen(135, 134, "甄某135", ""));
        men.add(new FyMen(136, 134, "甄某7", ""));
        men.add(new FyMen(137, 134, "甄某121", ""));

        men.add(new FyMen(138, 135, "甄某138", ""));
        men.add(new FyMen(139, 136, "甄某139", ""));

        men.add(new FyMen(140, 101, "甄某140", ""));
        men.add(new FyMen(141, 101, "甄某141", ""));

        men.add(new FyMen(237, 141, "甄某237", ""));

        men.add(new FyMen(142, 237, "甄某142", ""));

        men.add(new FyMen(143, 142, "甄某143", ""));

        men.add(new FyMen(144, 142, "甄某144", ""));
        men.add(new FyMen(145, 142, "甄某145", ""));

        men.add(new FyMen(146, 144, "甄某146", ""));
        men.add(new FyMen(147, 146, "甄某147", ""));
        men.add(new FyMen(148, 146, "甄某148", ""));

        men.add(new FyMen(149, 141, "甄某149", ""));

        men.add(new FyMen(150, 149, "甄某150", ""));
        men.add(new FyMen(151, 149, "甄某151", ""));
        men.add(new FyMen(152, 149, "甄某152", ""));
        men.add(new FyMen(153, 149, "甄某153", ""));
        men.add(new FyMen(154, 149, "甄某154", ""));

        men.add(new FyMen(155, 150, "甄某155", ""));
        men.add(new FyMen(156, 150, "甄某156", ""));

        men.add(new FyMen(157, 155, "甄某157", ""));
        men.add(new FyMen(158, 155, "甄某158", ""));

        men.add(new FyMen(159, 158, "甄某7", ""));
        men.add(new FyMen(160, 159, "甄某160", ""));
        men.add(new FyMen(161, 159, "甄某161", ""));

        men.add(new FyMen(162, 157, "甄某162", ""));
        men.add(new FyMen(163, 157, "甄某163", ""));
        men.add(new FyMen(164, 163, "甄某164", ""));

        men.add(new FyMen(165, 152, "甄某165", ""));

        men.add(new FyMen(166, 153, "甄某166", ""));
        men.add(new FyMen(167, 153, "甄某167", ""));
        men.add(new FyMen(168, 166, "甄某168", ""));
        men.add(new FyMen(169, 166, "甄某169", ""));
        men.add(new FyMen(170, 166, "甄某170", ""));
        men.add(new FyMen(171, 168, "甄某171", ""));
        men.add(new FyMen(172, 168, "甄某172", ""));
        men.add(new FyMen(173, 170, "甄某173", ""));
        men.add(new FyMen(174, 170, "甄某174", ""));

        men.add(new FyMen(175, 167, "甄某175", ""));
        men.add(new FyMen(175, 167, "甄某175", ""));
        men.add(new FyMen(176, 175, "甄某176", ""));

        men.add(new FyMen(177, 154, "甄某177", ""));
        men.add(new FyMen(178, 177, "甄某178", ""));
        men.add(new FyMen(179, 178, "甄某179", ""));

        men.add(new FyMen(180, 141, "甄某180", ""));

        men.add(new FyMen(181, 180, "甄某181", ""));
        men.add(new FyMen(182, 180, "甄某182", ""));
        men.add(new FyMen(183, 180, "甄某183", ""));
        men.add(new FyMen(184, 180, "甄某184", ""));

        men.add(new FyMen(185, 181, "甄某185", ""));
        men.add(new FyMen(186, 181, "甄某186", ""));
        men.add(new FyMen(187, 181, "甄某187", ""));

        men.add(new FyMen(188, 182, "甄某188", ""));
        men.add(new FyMen(189, 182, "甄某189", ""));
        men.add(new FyMen(190, 182, "甄某190", ""));
        men.add(new FyMen(191, 182, "甄某191", ""));

        men.add(new FyMen(192, 184, "甄某192", ""));
        men.add(new FyMen(193, 184, "甄某193", ""));
        men.add(new FyMen(194, 184, "甄某194", ""));
        men.add(new FyMen(195, 184, "甄某195", ""));
        men.add(new FyMen(196, 184, "甄某196", ""));
        men.add(new FyMen(197, 184, "甄某197", ""));
        men.add(new FyMen(198, 184, "甄某198", ""));

        men.add(new FyMen(199, 185, "甄某199", ""));

        men.add(new FyMen(200, 186, "甄某200", ""));

        men.add(new FyMen(201, 188, "甄某201", ""));

        men.add(new FyMen(202, 189, "甄某202", ""));

        men.add(new FyMen(203, 190, "甄某203", ""));
        men.add(new FyMen(204, 190, "甄某204", ""));

        men.add(new FyMen(205, 191, "甄某205", ""));
        men.add(new FyMen(206, 191, "甄某206", ""));

        men.add(new FyMen(207, 192, "甄某207", ""));
        men.add(new FyMen(208, 193, "甄某208", ""));
        men.add(new FyMen(209, 193, "甄某209", ""));
        men.add(new FyMen(210, 193, "甄某210", ""));
        men.add(new FyMen(211, 194, "甄某211", ""));

        men.add(new FyMen(212, 199, "甄某212", ""));

        men.add(new FyMen(213, 200, "甄某213", ""));
        men.add(new FyMen(214, 200, "甄某214", ""));
        men.add(new FyMen(215, 200, "甄某7", ""));

        men.add(new FyMen(216, 201, "甄某216", ""));
        men.add(new FyMen(217, 201, "甄某217", ""));

        men.add(new FyMen(218, 202, "甄某218", ""));
        men.add(new FyMen(219, 202, "甄某219", ""));
        men.add(new FyMen(220, 202, "甄某220", ""));

        men.add(new FyMen(221, 203, "甄某221", ""));
        men.add(new FyMen(222, 204, "甄某222", ""));
        men.add(new FyMen(223, 205, "甄某223", ""));
        men.add(new FyMen(224, 206, "甄某224", ""));
        men.add(new FyMen(225, 207, "甄某225", ""));
        men.add(new FyMen(226, 208, "甄某226", ""));
        men.add(new FyMen(227, 208, "甄某227", ""));
        men.add(new FyMen(228, 209, "甄某228", ""));
        men.add(new FyMen(229, 211, "甄某229", ""));

        men.add(new FyMen(230, 225, "甄某230", ""));
        men.add(new FyMen(231, 226, "甄某231", ""));
        men.add(new FyMen(232, 218, "甄某232", ""));
        men.add(new FyMen(233, 219, "甄某233", ""));
        men.add(new FyMen(234, 216, "甄某234", ""));
        men.add(new FyMen(235, 216, "甄某235", ""));
        men.add(new FyMen(236, 221, "甄某236", ""));

        return men;
    }

    public int imageId() {
        return -1;
    }
}
