/*
 * Models rows of the Grade table, the generation characters recorded under a root member of a
 * book, and converts them between records, edit strings and display text. Where builds the filter
 * from BID, Root and Grade. FromWords and EditWords translate between record lists and a pair of
 * strings holding the characters and their positions. Group folds the records into one record per
 * generation, and MakeText and MakeFileText attach those grouped lists to members or roots. Group,
 * MakeText and MakeFileText remove entries from the lists passed in, so callers lose what they
 * hand over.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;
import bht.java.base.common.Sql;

import java.util.ArrayList;
import java.util.List;

//表：Grade 辈份用字
public class Grade extends Smrds {
    public static final short BID = 0;  //家谱账号
    public static final short ROOT = 1; //根成员ID
    public static final short GRADE = 2;    // 代次
    public static final short RN = 3;   //同辈字次序
    public static final short WORD = 4; //辈份用字
    public static final short POS = 5;  //位置

    public Grade() {
        super();
        InitData();
    }

    /**
     * Copies the member's BID and ID into BID and ROOT.
     */
    public Grade(FyMen men) {
        super();
        InitData();
        set(BID, men.GetLong(FyMen.BID));
        set(ROOT, men.GetLong(FyMen.ID));
    }

    /**
     * BID, Root and Grade default to -1, and the entry order matches the index constants.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short) 0, (short) 0, -1, true),
                    new Dbc("Root", "根成员ID", Dbc.LONG, 0, (short) 0, (short) 0, -1),
                    new Dbc("Grade", "代次", Dbc.LONG, 0, (short) 0, (short) 0,-1),
                    new Dbc("RN", "同辈字次序", Dbc.LONG, 0),
                    new Dbc("Word", "辈份用字", Dbc.CHAR, 1),
                    new Dbc("Pos", "位置", Dbc.LONG, 0),
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }

    @Override
    public String GetTab(int ntab) {
        return "Grade";
    }

    @Override
    public String GetTabNa(int ntab) {
        return "辈份用字";
    }

    @Override
    public String OrderBy(int ntab) {
        return "BID,Root,Grade,RN";
    }

    /**
     * A negative BID or grade leaves that condition out, but the Root condition is always added.
     * For example, (5, 7, -1) gives "BID=5" joined by Sql.linksql with "Root=7".
     */
    public static String Where(long BID, long Root, long grade) {
        //计算 where 条件
        String str = "";
        if (BID >= 0)
            str = "BID=" + String.valueOf(BID);
        str = Sql.linksql(str, "Root=" + String.valueOf(Root));
        if (grade >= 0)
            str = Sql.linksql(str, "Grade=" + String.valueOf(grade));
        return str;
    }

    public String Where() {
        return Where(GetLong(BID), GetLong(ROOT), GetLong(GRADE));
    }

    /**
     * Joins each record's WORD with 、 and marks its position with ×. POS 0 puts × after the
     * character and any other POS puts it before, so records 德/0 and 仁/1 give 德×、×仁.
     */
    public static String Words(List<Smrds> ard) {
        String str = "";
        for (Smrds rd : ard) {
            if (!str.isEmpty()) str += "、";
            String sWord = rd.GetString(WORD);
            if (rd.GetLong(POS) == 0)
                sWord += "×";
            else
                sWord = "×" + sWord;
            str += sWord;
        }
        return str;
    }

    /**
     * Expects input sorted by BID, Root, Grade, RN. A copy of the first record is the template;
     * each pass sets its GRADE to i and gathers the records whose GRADE equals i. It drops every
     * record at or below i from ard and keeps higher ones for later passes, then stores a copy
     * with WORD set to Words(ar). Numbering starts at 1, so records with GRADE below 1 are
     * discarded without output.
     */
    public static List<Smrds> Group(List<Smrds> ard) {
        //假定有序 BID,ROOT,Grade,RN
        List<Smrds> arr = new ArrayList<Smrds>();
        if (ard != null && ard.size() > 0) {
            Grade rd = (Grade) ard.get(0).Copy();
            int i = 1;
            // The loop runs until every record is consumed, and a gap still produces output:
            // grades 1 and 3 give three records, with grade 2 holding an empty WORD.
            while (ard.size() > 0) {
                rd.set(GRADE, i);
                List<Smrds> ar = new ArrayList<Smrds>();
                for (int j = 0; j < ard.size(); j++) {
                    if (ard.get(j).GetLong(GRADE) > i) continue;
                    if (ard.get(j).GetLong(GRADE) == i) {
                        ar.add(ard.get(j));
                    }
                    // Removal shifts the later items left, so j is decremented to recheck the same
                    // index.
                    ard.remove(j);
                    j--;
                }
                rd.set(WORD, Words(ar));
                arr.add(rd.Copy());
                i++;
            }
            return arr;
        } else {
            return arr;
        }
    }

    /**
     * Returns [characters, positions] with one position character per record, 中 for POS 0 and 尾
     * otherwise; null input gives two empty strings.
     */
    public static String[] EditWords(List<Smrds> ard) {
        //从sdrd中抽取字、位置信息
        String[] ars = {"", ""};
        if (ard == null) return ars;
        for (Smrds rd : ard) {
            ars[0] += rd.GetString(Grade.WORD);
            ars[1] += rd.GetLong(Grade.POS) == 0 ? "中" : "尾";
        }
        return ars;
    }

    /**
     * Builds one copy of this record per character of ars[0], with RN set to the character index.
     * POS is 1 only where ars[1] has 尾 at the same index, and 0 if it has anything else or is too
     * short. For example, {"德仁", "中尾"} gives 德 with RN 0 and POS 0, then 仁 with RN 1 and POS 1.
     */
    public List<Smrds> FromWords(String[] ars) {
        List<Smrds> ard = new ArrayList<Smrds>();
        if (ars == null || ars.length <= 0 || ars[0] == null) return ard;
        if (ars.length == 1)
            ars = new String[]{ars[0], ""};
        for (int i = 0; i < ars[0].length(); i++) {
            Smrds rd = Copy();
            rd.set(WORD, String.valueOf(ars[0].charAt(i)));
            rd.set(POS, (ars[1].length() > i && ars[1].charAt(i) == '尾') ? 1 : 0);
            rd.set(RN, i);
            ard.add(rd);
        }
        return ard;
    }

    /**
     * When the first Grade's ROOT is negative, a single new FyMen is processed instead of men.
     * Members with no matching Grade rows are removed from the result.
     */
    public static List<Smrds> MakeText(List<Smrds> men, List<Smrds> gds){
        //把成员对应的辈份用字整理成成员的text信息
        //Grade.word 整理到 FyMen.text 中
        List<Smrds> ard = new ArrayList<Smrds>();
        if(gds.size()<=0) return ard;
        if(gds.get(0).GetLong(Grade.ROOT)<0){
            ard.add(new FyMen());
        }else{
            ard.addAll(men);
        }
        for(int i=0;i<ard.size();i++){
            //整理成员对应的字
            List<Smrds> gdsi = new ArrayList<Smrds>();
            for(int j=0;j<gds.size();j++){
                // Matching rows are moved out of gds, so each Grade row goes only to the first
                // member whose ID equals its ROOT.
                if(gds.get(j).GetLong(Grade.ROOT)!= ard.get(i).GetLong(FyMen.ID)) continue;
                //记录
                gdsi.add(gds.get(j));
                gds.remove(j);
                j--;
            }
            if(gdsi.size()<=0){
                ard.remove(i);
                i--;
                continue;
            }
            //按代排序
            gdsi = Grade.Group(gdsi);
            //整理text
            String Word="";
            for(Smrds gd : gdsi){
                if(gd.GetString(Grade.WORD).isEmpty()) continue;
                if(!Word.isEmpty())
                    Word += "，";
                // The text lists the non-empty generations as "grade word" separated by ，. For
                // example, grade 1 with 德×、×仁 and an empty grade 2 give "1 德×、×仁".
                Word += String.format("%d %s",gd.GetLong(Grade.GRADE),gd.GetString(Grade.WORD));
            }
            //更新辈份文本
            ard.get(i).set(21, Word);
        }
        return ard;
    }

    /**
     * Works like MakeText, but returns the grouped Grade lists per root instead of writing text.
     * Roots with no Grade rows are removed from the caller's roots list itself.
     */
    public static List<List<Smrds>> MakeFileText(List<Smrds> roots, List<Smrds> gds){
        //辈份信息转存"文本"，元素为辈份信息 Grade，先按 ROOTID， 再按 GRADE
        List<List<Smrds>> ard = new ArrayList<List<Smrds>>();
        if(gds.size()<=0) return ard;
        for(int i=0;i<roots.size();i++){
            List<Smrds> gdsi = new ArrayList<Smrds>();
            for(int j=0;j<gds.size();j++){
                if(gds.get(j).GetLong(Grade.ROOT)!= roots.get(i).GetLong(FyMen.ID)) continue;
                //记录
                gdsi.add(gds.get(j));
                gds.remove(j);
                j--;
            }
            if(gdsi.size()<=0){
                roots.remove(i);
                i--;
                continue;
            }
            //按代排序
            gdsi = Grade.Group(gdsi);
            ard.add(gdsi);
        }
        return ard;
    }
}
