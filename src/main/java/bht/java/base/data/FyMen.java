/*
 * Models one member of a family book as a field record and works on a flat list of such records,
 * linked by ID and by FID, the parent's ID, where a negative FID marks a root. Helpers walk that
 * list for sons, descendants, siblings, ancestors and generation counts. They draw name trees as
 * text rows: FyMenList draws a chain through FyLines, or a tree through FyTreeRows, which uses
 * SplitTree and _FyTreeRows. They also build the main text: the static MakeText calls MakeTree,
 * GetGradeIndex and MakeSub, MakeSub uses MakeSon, and Parent and the instance MakeText come
 * after. m_sParent and m_sSon are filled by Parent and MakeSon and read by the instance MakeText,
 * so those must run first. Several methods write BID, NAME or CHAPTER into the records of the list
 * they are given.
 */
package bht.java.base.data;

import bht.java.base.common.Bht;
import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

//----------------------------------------------------------
// A member in Fy-book 
//----------------------------------------------------------
public class FyMen extends Smrds {
	/**
	 * Field selectors passed to GetLong, GetString and set. SEPARATE is a count of skipped
	 * generations: GetGradeIndex adds it to the depth. In RELATION, 1 adds the 继 wording and 2
	 * selects the son-in-law wording. SEX 0 selects the male wording.
	 */
	public static final short BID = 0,
							  ID = 1,
							  FID = 2,
							  NAME = 3,
							  SEPARATE = 4,
							  RANK = 5,
							  SEX = 6,
							  RELATION = 7,
							  BORN = 8,
							  ADRESS = 9,
							  DEATH = 10,
							  YEARS = 11,
							  SPOUSE = 12,
							  ARCNAME = 13,
							  ARCBORN = 14,
							  ARCADRESS = 15,
							  ARCDEATH = 16,
							  ARCYEARS = 17,
							  TESTAMENT = 18,
							  CHAPTER = 19,
							  NODETEXT = 20,
							  LIFE = 21,
							  RN = 22,
							  FAMOUS = 23,
							  PHOTO = 24,
							  ARCPHOTO = 25;
	/**
	 * Entry order must follow the index constants above. FindByName searches the entries of type
	 * CHAR or TEXT.
	 */
	static protected Dbc[]m_Fields = {new Dbc("BID", "家谱账号", Dbc.LONG, 0, (short)0, (short)0, -1, true),
									  new Dbc("ID", "成员ID", Dbc.LONG, 0, (short)0, (short)0, -1, true),
									  new Dbc("FID", "父成员ID", Dbc.LONG, 0, (short)0, (short)0, -1),
									  new Dbc("Name", "姓名", Dbc.CHAR, 10),
									  new Dbc("Separate", "隔代", Dbc.LONG, 0),
									  new Dbc("Rank", "排行", Dbc.LONG, 0),
									  new Dbc("Sex", "性别", Dbc.LONG, 0),
									  new Dbc("Relation", "血缘", Dbc.LONG, 0),
									  new Dbc("Born", "出生时间地点", Dbc.CHAR, 50),
									  new Dbc("Adress", "常住地", Dbc.CHAR, 50),
									  new Dbc("Death", "去世时间地点墓地", Dbc.CHAR, 50),
									  new Dbc("Years", "寿命", Dbc.LONG, 0),
									  new Dbc("Spouse", "配偶", Dbc.LONG, 0),
									  new Dbc("ArcName", "配偶姓名", Dbc.CHAR, 10),
									  new Dbc("ArcBorn", "配偶出生时间地点", Dbc.CHAR, 50),
									  new Dbc("ArcAdress", "配偶常住地", Dbc.CHAR, 50),
									  new Dbc("ArcDeath", "配偶去世时间地点墓地", Dbc.CHAR, 50),
									  new Dbc("ArcYears", "配偶寿命", Dbc.LONG, 0),
									  new Dbc("Testament", "传世之言", Dbc.CHAR, 250),
									  new Dbc("Chapter", "在家谱中的章节名", Dbc.CHAR, 50),
									  new Dbc("NodeText", "章节所在支系综述", Dbc.TEXT, 0), // NODETEXT
									  new Dbc("Life", "生平简历", Dbc.TEXT, 0),
									  new Dbc("RN", "谱内名人序号", Dbc.LONG, 0, (short)0, (short)0, -1, false),
									  new Dbc("Famous", "名人传记", Dbc.TEXT, 0), // FAMOUS
									  new Dbc("Photo", "有头像吗", Dbc.LONG, 0, (short)0, (short)0, 0, false, true),
									  new Dbc("ArcPhoto", "配偶有头像吗", Dbc.LONG, 0, (short)0, (short)0, 0, false, true)
	                                  };
	// 数据
	public String m_sParent = null;
	/**
	 * Together with m_sParent, holds prose built for the text: MakeSon fills m_sSon and Parent
	 * fills m_sParent, the instance MakeText reads both, and Copy carries both over.
	 */
	public String m_sSon = null;
	public byte[] m_bf = null;
	
	//-----------
	public FyMen(){
		super();
		InitData();
	}
	
	/**
	 * A record with only ID set. AllMen uses it as a probe so it can call Sons for an ID that may
	 * not be in the list, including -1, which lists the roots.
	 */
	public FyMen(long nID){
		super();
		InitData();
		set(ID, nID);
	}
	
	/**
	 * Data uses this constructor; passing -1 as nParent makes a root.
	 */
	public FyMen(long nID, long nParent, String sName, String sChapter){
		InitData();
		set(ID, nID);
		set(FID, nParent);
		set(NAME, sName);
		set(CHAPTER, sChapter);
	}
	
	// 拷贝
	public void Copy(Smrds rd) {
		// rd must be a FyMen, or the cast throws ClassCastException after the base copy has
		// already run.
		if (rd == null)
			return;
		super.Copy(rd);
		m_sSon = ((FyMen)rd).m_sSon;
		m_sParent = ((FyMen)rd).m_sParent;
	}

	//-----------
	// 实现方法
	public Dbc[]flds(){  // 返回字段信息
		// Returns the shared static table, so a change made through it is seen by every instance.
		return m_Fields;
	}
	/**
	 * ntab is ignored. Sorting by parent, then Separate, then Rank keeps siblings together in rank
	 * order.
	 */
	public String OrderBy(int ntab){
		return "BID,FID,Separate,Rank,ID";
	}
	public String GetTab(int ntab){
		return "Member";
	}
	public String GetTabNa(int ntab){
		return "成员";
	}
	//------------------------
	static public List<Smrds> Data( ){
		// Built-in sample tree with root ID 1 and FID -1. IDs are not contiguous and some names
		// repeat. CHAPTER is empty everywhere, so every Sons call descends.
		List<Smrds> men = new ArrayList<Smrds>();
		men.add(new FyMen(1, -1, "姜某1", ""));
		men.add(new FyMen(2, 1, "姜某2", ""));
		men.add(new FyMen(3, 1, "姜某3", ""));
		men.add(new FyMen(4, 1, "姜某4", ""));
		men.add(new FyMen(5, 2, "姜某5", ""));
		men.add(new FyMen(6, 5, "姜某6", ""));
		men.add(new FyMen(7, 5, "姜某7", ""));
		men.add(new FyMen(8, 5, "姜某8", ""));
		men.add(new FyMen(9, 6, "姜某9", ""));
		men.add(new FyMen(10, 6, "姜某10", ""));
		men.add(new FyMen(11, 10, "姜某11", ""));
		men.add(new FyMen(12, 10, "姜某12", ""));
		men.add(new FyMen(13, 10, "姜某13", ""));
		men.add(new FyMen(14, 13, "姜某14", ""));
		men.add(new FyMen(15, 13, "姜某15", ""));
		men.add(new FyMen(16, 14, "姜某16", ""));
		men.add(new FyMen(17, 14, "姜某17", ""));
		men.add(new FyMen(19, 17, "姜某18", ""));
		men.add(new FyMen(20, 17, "姜某19", ""));
		men.add(new FyMen(21, 19, "姜某20", ""));
		men.add(new FyMen(22, 19, "姜某21", ""));
		men.add(new FyMen(101, 19, "姜某22", ""));
		men.add(new FyMen(102, 101, "姜某23", ""));
		men.add(new FyMen(103, 102, "姜某24", ""));
		men.add(new FyMen(104, 103, "姜某25", ""));
		men.add(new FyMen(105, 104, "姜某26", ""));
		men.add(new FyMen(106, 105, "姜某27", ""));
		men.add(new FyMen(107, 106, "姜某28", ""));
		men.add(new FyMen(108, 106, "姜某29", ""));
		men.add(new FyMen(109, 108, "姜某30", ""));
		men.add(new FyMen(110, 105, "姜某31", ""));
		men.add(new FyMen(111, 110, "姜某32", ""));
		men.add(new FyMen(112, 104, "姜某33", ""));
		men.add(new FyMen(113, 112, "姜某34", ""));
		men.add(new FyMen(114, 113, "姜某35", ""));
		men.add(new FyMen(115, 102, "姜某36", ""));
		men.add(new FyMen(116, 115, "姜某37", ""));
		men.add(new FyMen(117, 115, "姜某38", ""));
		men.add(new FyMen(118, 117, "姜某39", ""));
		men.add(new FyMen(119, 118, "姜某40", ""));
		men.add(new FyMen(120, 119, "姜某41", ""));
		men.add(new FyMen(121, 119, "姜某42", ""));
		men.add(new FyMen(122, 101, "姜某43", ""));
		men.add(new FyMen(123, 122, "姜?", ""));
		men.add(new FyMen(124, 123, "姜某44", ""));
		men.add(new FyMen(125, 124, "姜某45", ""));
		men.add(new FyMen(126, 125, "姜某46", ""));
		men.add(new FyMen(127, 126, "姜某47", ""));
		men.add(new FyMen(128, 126, "姜某48", ""));
		men.add(new FyMen(129, 128, "姜某49", ""));
		men.add(new FyMen(130, 101, "姜某50", ""));
		men.add(new FyMen(131, 130, "姜?", ""));
		men.add(new FyMen(132, 131, "姜某51", ""));
		men.add(new FyMen(133, 132, "姜某52", ""));
		men.add(new FyMen(134, 133, "姜某53", ""));
		men.add(new FyMen(135, 134, "姜某54", ""));
		men.add(new FyMen(136, 134, "姜某7", ""));
		men.add(new FyMen(137, 134, "姜某42", ""));
		men.add(new FyMen(138, 135, "姜某55", ""));
		men.add(new FyMen(139, 136, "姜某56", ""));
		men.add(new FyMen(140, 101, "姜某57", ""));
		men.add(new FyMen(141, 101, "姜某58", ""));
		// Lookups go by ID, so a child may sit anywhere in the list. List position only sets
		// sibling order.
		men.add(new FyMen(237, 141, "姜某59", ""));
		men.add(new FyMen(142, 237, "姜某60", ""));
		men.add(new FyMen(143, 142, "姜某61", ""));
		men.add(new FyMen(144, 142, "姜某62", ""));
		men.add(new FyMen(145, 142, "姜某63", ""));
		men.add(new FyMen(146, 144, "姜某64", ""));
		men.add(new FyMen(147, 146, "姜某65", ""));
		men.add(new FyMen(148, 146, "姜某66", ""));
		men.add(new FyMen(149, 141, "姜某67", ""));
		men.add(new FyMen(150, 149, "姜某68", ""));
		men.add(new FyMen(151, 149, "姜某69", ""));
		men.add(new FyMen(152, 149, "姜某70", ""));
		men.add(new FyMen(153, 149, "姜某71", ""));
		men.add(new FyMen(154, 149, "姜某72", ""));
		men.add(new FyMen(155, 150, "姜某73", ""));
		men.add(new FyMen(156, 150, "姜某74", ""));
		men.add(new FyMen(157, 155, "姜某75", ""));
		men.add(new FyMen(158, 155, "姜某76", ""));
		men.add(new FyMen(159, 158, "姜某7", ""));
		men.add(new FyMen(160, 159, "姜某77", ""));
		men.add(new FyMen(161, 159, "姜某78", ""));
		men.add(new FyMen(162, 157, "姜某79", ""));
		men.add(new FyMen(163, 157, "姜某80", ""));
		men.add(new FyMen(164, 163, "姜某81", ""));
		men.add(new FyMen(165, 152, "姜某82", ""));
		men.add(new FyMen(166, 153, "姜某83", ""));
		men.add(new FyMen(167, 153, "姜某84", ""));
		men.add(new FyMen(168, 166, "姜某85", ""));
		men.add(new FyMen(169, 166, "姜某86", ""));
		men.add(new FyMen(170, 166, "姜某87", ""));
		men.add(new FyMen(171, 168, "姜某88", ""));
		men.add(new FyMen(172, 168, "姜某89", ""));
		men.add(new FyMen(173, 170, "姜某90", ""));
		men.add(new FyMen(174, 170, "姜某91", ""));
		men.add(new FyMen(175, 167, "姜某92", ""));
		men.add(new FyMen(176, 175, "姜某93", ""));
		men.add(new FyMen(177, 154, "姜某94", ""));
		men.add(new FyMen(178, 177, "姜某95", ""));
		men.add(new FyMen(179, 178, "姜某96", ""));
		men.add(new FyMen(180, 141, "姜某97", ""));
		men.add(new FyMen(181, 180, "姜某98", ""));
		men.add(new FyMen(182, 180, "姜某99", ""));
		men.add(new FyMen(183, 180, "姜某100", ""));
		men.add(new FyMen(184, 180, "姜某101", ""));
		men.add(new FyMen(185, 181, "姜某102", ""));
		men.add(new FyMen(186, 181, "姜某103", ""));
		men.add(new FyMen(187, 181, "姜某104", ""));
		men.add(new FyMen(188, 182, "姜某105", ""));
		men.add(new FyMen(189, 182, "姜某106", ""));
		men.add(new FyMen(190, 182, "姜某107", ""));
		men.add(new FyMen(191, 182, "姜某108", ""));
		men.add(new FyMen(192, 184, "姜某109", ""));
		men.add(new FyMen(193, 184, "姜某110", ""));
		men.add(new FyMen(194, 184, "姜某111", ""));
		men.add(new FyMen(195, 184, "姜某112", ""));
		men.add(new FyMen(196, 184, "姜某113", ""));
		men.add(new FyMen(197, 184, "姜某114", ""));
		men.add(new FyMen(198, 184, "姜某115", ""));
		men.add(new FyMen(199, 185, "姜某116", ""));
		men.add(new FyMen(200, 186, "姜某117", ""));
		men.add(new FyMen(201, 188, "姜某118", ""));
		men.add(new FyMen(202, 189, "姜某119", ""));
		men.add(new FyMen(203, 190, "姜某120", ""));
		men.add(new FyMen(204, 190, "姜某121", ""));
		men.add(new FyMen(205, 191, "姜某122", ""));
		men.add(new FyMen(206, 191, "姜某123", ""));
		men.add(new FyMen(207, 192, "姜某124", ""));
		men.add(new FyMen(208, 193, "姜某125", ""));
		men.add(new FyMen(209, 193, "姜某126", ""));
		men.add(new FyMen(210, 193, "姜某127", ""));
		men.add(new FyMen(211, 194, "姜某128", ""));
		men.add(new FyMen(212, 199, "姜某129", ""));
		men.add(new FyMen(213, 200, "姜某130", ""));
		men.add(new FyMen(214, 200, "姜某131", ""));
		men.add(new FyMen(215, 200, "姜某7", ""));
		men.add(new FyMen(216, 201, "姜某132", ""));
		men.add(new FyMen(217, 201, "姜某133", ""));
		men.add(new FyMen(218, 202, "姜某134", ""));
		men.add(new FyMen(219, 202, "姜某135", ""));
		men.add(new FyMen(220, 202, "姜某136", ""));
		men.add(new FyMen(221, 203, "姜某137", ""));
		men.add(new FyMen(222, 204, "姜某138", ""));
		men.add(new FyMen(223, 205, "姜某139", ""));
		men.add(new FyMen(224, 206, "姜某140", ""));
		men.add(new FyMen(225, 207, "姜某141", ""));
		men.add(new FyMen(226, 208, "姜某142", ""));
		men.add(new FyMen(227, 208, "姜某143", ""));
		men.add(new FyMen(228, 209, "姜某144", ""));
		men.add(new FyMen(229, 211, "姜某145", ""));
		men.add(new FyMen(230, 225, "姜某146", ""));
		men.add(new FyMen(231, 226, "姜某147", ""));
		men.add(new FyMen(232, 218, "姜某148", ""));
		men.add(new FyMen(233, 219, "姜某149", ""));
		men.add(new FyMen(234, 216, "姜某150", ""));
		men.add(new FyMen(235, 216, "姜某151", ""));
		men.add(new FyMen(236, 221, "姜某152", ""));
		return men;
	}
	public String FullName( ){
		return Bht.ToFull(GetString(NAME));
	}
	// 去掉姓氏的简名
	static public String SimpleName(String sName, String sSuname){
		// Strips a leading surname only when at least two characters remain and the name has no
		// "■" marker. With surname 姜, "姜某1" gives "某1", but "姜?" stays whole because only one
		// character would remain. SplitTree labels carry ■, so they are not stripped.
		String sx = Bht.ToFull(sSuname);
		String sxm = Bht.ToFull(sName);
		if( sx.isEmpty() )
			return sxm;
		if( sxm.indexOf(sx)==0 && sxm.length()-sx.length()>1 && sxm.indexOf("■")<0 )
			return Bht.mid(sxm, sx.length());
		return sxm;
	}
	public String SimpleName(String sSuname){
		return SimpleName(GetString(NAME), sSuname);
	}
	// 成员名
	public String FyName(int position){
		// position is zero-based, so position 0 gives "1代 " followed by the full name.
		return String.format("%d代 %s", position+1, FullName());
	}
	// fSex 为 0 表示父亲，否则为母亲
	public String ComplexName(String fName, long fSex){
		// The parent part appears only for a non-root member, with GradeName of minus SEPARATE as
		// prefix. SEPARATE 0 gives "父：name", and SEPARATE 2 gives "曾祖父：name". "、" joins the parent
		// part and the spouse part only when both are present. The spouse label follows this
		// member's own SEX.
		String str = "";
		if( GetLong(FID)>=0 )
			str = GradeName(-(int)GetLong(SEPARATE))+(0==fSex?"父":"母")+"："+fName;
		if( GetLong(FID)>=0 && !GetString(ARCNAME).isEmpty() )
			str += "、";
		if( !GetString(ARCNAME).isEmpty() )
			str += (GetLong(SEX)==0? "妻":"夫")+"："+GetString(ARCNAME);
		return str;
	}
	public String ArcName(){
		if( GetString(ARCNAME).isEmpty() )
			return "";
		return (GetLong(SEX)==0? "妻":"夫")+"："+GetString(ARCNAME);
	}
	/**
	 * Adds the spouse label in full-width brackets after FyName when ARCNAME is set.
	 */
	public String FyArcName(int position){
		String str = FyName(position);
		if( !GetString(ARCNAME).isEmpty() )
			str += "（"+ArcName()+"）";
		return str;
	}
	//——————————————————————————————
	// 取下标
	static public int IndexOf(List<Smrds>men, long nID){
		// Linear scan that returns the first match, so with duplicate IDs later entries are never
		// found. Returns -1 when the ID is absent.
		for(int i=0; i<men.size(); i++)
			if( men.get(i).GetLong(ID)==nID )
				return i;
		return -1;
	}
	//——————————————————————————————
	// 取儿子
	public List<Smrds> Sons(List<Smrds> men, boolean bChapter){
		// With bChapter set, a member whose CHAPTER is non-empty is treated as having no sons,
		// because its line continues in another chapter. Sons are returned in list order.
		ArrayList<Smrds> sons = new ArrayList<Smrds>( );
		if( !bChapter || GetString(CHAPTER).isEmpty() )
			for(Smrds m : men)
				if( m.GetLong(FID)==this.GetLong(ID) )
					sons.add(m);
		return sons;
	}
	public List<Smrds> Sons(List<Smrds>men){
		return Sons(men, true);
	}
	// 取子孙
	public List<Smrds> Subs(List<Smrds> men, boolean bDropChapter){
		// Builds a depth-first preorder: each son is followed by all of his descendants. When
		// bDropChapter is set and this member has a CHAPTER, only the direct sons are listed.
		List<Smrds> sons = new ArrayList<Smrds>( );
		for(Smrds m : men){
			if( m.GetLong(FID)!=this.GetLong(ID) )
				continue;
			sons.add(m);
			if( bDropChapter && !GetString(CHAPTER).isEmpty() )
				continue;
			sons.addAll(((FyMen)m).Subs(men, bDropChapter));
		}
		return sons;
	}
	// 取兄弟姐妹
	public List<Smrds> Sibling(List<Smrds> men, boolean bIncludeSelf){
		// Roots all share FID -1, so they count as siblings of one another.
		List<Smrds> ard = new ArrayList<Smrds>();
		for(Smrds m : men){
			if( m.GetLong(FID)!=GetLong(FID) )
				continue;
			if( !bIncludeSelf && m.GetLong(ID)==GetLong(ID) )
				continue;
			ard.add(m);
		}
		return ard;
	}
	// 兄弟姐妹和本人
	public List<Smrds> UpSibling(List<Smrds> men){
		// Adds every member sharing this FID. For the member that is this one's parent it
		// recurses, so each ancestor generation's siblings are added too, up to the members whose
		// parent is not in the list.
		ArrayList<Smrds> ard = new ArrayList<Smrds> ();
		for(Smrds m : men){
			if( m.GetLong(FID)==GetLong(FID) ){
				ard.add(m);
				continue;
			}
			if( m.GetLong(ID)==GetLong(FID) )
				ard.addAll(((FyMen)m).UpSibling(men));
		}
		return ard;
	}
	//——————————————————————————————
	// 取单传树线条
	public List<List<Smrds>> FyLines(List<Smrds>men){
		// Follows the single line down while at most one son has sons of his own. Each step adds
		// the whole generation with the continuing son moved to the front. Walk from ID 1 in Data:
		// [1], then [2,3,4], where only 2 continues; [5]; [6,7,8]; [10,9], where 10 is moved
		// ahead. A record with a negative ID is left out of the first row.
		List<List<Smrds>> lines = new ArrayList<List<Smrds>>();
		if( GetLong(ID)>=0 )
			lines.add(new ArrayList<Smrds>(Arrays.asList(new FyMen[] {this})));
		FyMen p = this;
		while(true){
			List<Smrds> sons = p.Sons(men);
			if( sons.size()<=0 )
				break;
			// idx is the first son that has sons. The loop breaks early on a second such son, and
			// then i < sons.size() stops the walk.
			int idx = -1;
			int i = 0;
			for(i=0; i<sons.size(); i++){
				// 跳过无后代者
				if( ((FyMen)sons.get(i)).Sons(men).size()<=0 )
					continue;
				if( idx<0 ){
					idx = i;
					continue;
				}
				break;
			}
			// 有两个及以上有后代的不符合要求返回
			if( i<sons.size() )
				break;
			else if( idx<=0 )
				p = (FyMen)sons.get(0);
			else{
				// The continuing son goes to index 0 so that row 0 of every generation carries the
				// line.
				p = (FyMen)sons.get(idx);
				sons.remove(idx);
				sons.add(0, p);
			}
			lines.add(sons);
		}
		// 处理隔代成员
		for(int i = 0; i<lines.size(); i++){
			// Separated members are replaced by renamed records from Copy(). At position 0 the
			// original goes into an inserted one-item line right after, so the gap shows as its
			// own generation. ii skips that inserted line. At any other position the name becomes
			// "gap→name".
			int ii = i;
			for(int j=0; j<lines.get(i).size(); j++){
				long sep = lines.get(i).get(j).GetLong(SEPARATE);
				if( sep<=0 )
					continue;
				FyMen m = (FyMen)lines.get(i).get(j).Copy();
				m.set(NAME, m.SeparateNum());
				if( j==0 ){
					// Reads the line's original first record before it is overwritten below.
					lines.add(i+1, Arrays.asList(new Smrds[] {lines.get(i).get(0)}));
					ii++;
				}
				else
					m.set(NAME, m.GetString(NAME)+"→"+lines.get(i).get(j).GetString(NAME));
				lines.get(i).set(j, m);
			}
			i = ii;
		}
		return lines;
	}
	public String SeparateNum(){
		// Only called with a positive SEPARATE. 1 gives "？" and 3 gives "失传3代".
		return (GetLong(SEPARATE)==1? "？" : "失传"+GetLong(SEPARATE)+"代");
	}	

	//——————————————————————————————
	// 取名字树形结构
	// 参数列表均不接受 null 值
	// @rc, 列宽
	// @men, 成员集合
	// @sLeft, 左移文本
	// @sSuname, 姓
	public List<String>FyTreeRows(int rc, List<Smrds>men, String sLeft, String sSuname){
		// maxid starts at the largest existing ID, so made-up placeholder IDs cannot collide with
		// real ones. With an empty list it stays -1.
		long maxid = -1;
		List<Smrds> all = new ArrayList<Smrds>();
		for(Smrds m : men)
			maxid = Math.max(maxid, m.GetLong(ID));
		// 隔代成员拆成过渡节点和本人
		for(Smrds m : men){
			if( m.GetLong(SEPARATE)<=0 ){
				all.add(m);
				continue;
			}
			// 失传子女、代
			// 生造成员
			++maxid;
			// Example: member 50 under 40 with SEPARATE 2, when the largest ID is 236. A
			// placeholder 237 named "失传2代" is added under 40, and a copy of 50 is added under 237.
			// Children of 50 still point to ID 50 and hang under that copy. CHAPTER is cleared on
			// the placeholder so its child is drawn.
			Smrds rd = m.Copy();
			rd.set(ID, maxid);
			rd.set(SEPARATE, 0);
			rd.set(NAME, ((FyMen)m).SeparateNum());
			rd.set(CHAPTER, "");
			all.add(rd);
			// 生造中间过渡支系
			Smrds subRd = m.Copy();
			subRd.set(FID, maxid);
			subRd.set(SEPARATE, 0);
			all.add(subRd);
		}
		List<Smrds> ard = new ArrayList<Smrds>();
		ard.addAll(all);
		// SplitTree takes oversized subtrees out of ard. ard is drawn first, and each removed
		// subtree follows after a blank row. The stub left in ard and the head of its subtree are
		// the same record, renamed "name■n", so both drawings carry the same label. A negative rc,
		// no width limit, splits nothing.
		List<List<Smrds>> subs = SplitTree(ard, sSuname, 1, rc<0? Integer.MAX_VALUE : rc/2);
		List<String> rws = _FyTreeRows(rc, ard, sLeft, sSuname);
		for(List<Smrds> sub : subs){
			if( sub.size()<=0 )
				continue;
			rws.add("");
			rws.addAll(((FyMen)sub.get(0))._FyTreeRows(rc, sub, sLeft, sSuname));
		}
		return rws;
	}
	/**
	 * Takes this member and its descendants out of ard and returns them, this member first. Each
	 * son's block is inserted at the front, so later sons' blocks come before earlier ones.
	 * Descent follows the chapter rule of Sons.
	 */
	public List<Smrds> RemoveSub(List<Smrds>ard){
		List<Smrds> subs = new ArrayList<Smrds>();
		List<Smrds> sons = Sons(ard);
		for(Smrds rd : sons)
			subs.addAll(0, ((FyMen)rd).RemoveSub(ard));
		int idx = IndexOf(ard, GetLong(ID));
		if( idx>=0 ){
			subs.add(0, ard.get(idx));
			ard.remove(idx);
		}
		return subs;
	}
	// 拆树
	// @ard, 成员集合
	// @sSuname, 姓
	// @level, 当前层
	// @maxclass, 拆树限制
	public List<List<Smrds>> SplitTree(List<Smrds> ard, String sSuname, int level, int maxclass){
		// Drops empty subtrees, with i1-- keeping the index in step, and labels each head with a
		// 1-based number. With surname 姜, heads 姜某5 and 姜某13 become "某5■1" and "某13■2".
		List<List<Smrds>> subs = new ArrayList<List<Smrds>>();
		SplitTree(ard, subs, level, maxclass);
		for(int i1=0; i1<subs.size(); i1++){
			if( subs.get(i1).size()<=0 ){
				subs.remove(i1--);
				continue;
			}
			String sName = ((FyMen)subs.get(i1).get(0)).SimpleName(sSuname);
			sName += "■"+(i1+1);
			subs.get(i1).get(0).set(NAME, sName);
		}
		return subs;
	}
	// @return 子树深度
	public int SplitTree(List<Smrds>ard, List<List<Smrds>>subs, int level, int maxclass){
		if( GetLong(ID)<0 )
			return 0;
		List<Smrds> sons = Sons(ard, level>1);
		int bottom = 0;
		for(Smrds rd : sons)
			bottom = Math.max(bottom, ((FyMen)rd).SplitTree(ard, subs, level+1, maxclass)+1);
		if( level+bottom<=maxclass )
			return bottom;
		// n is the number of bands of maxclass generations needed. With maxclass 5, level 3 and
		// bottom 4: n = 6/5+1 = 2 and (3+4)/2 = 3, so 4 > 3 cuts here. Level 4 with bottom 3 gives
		// 3 <= 3, which keeps it.
		int n = (level+bottom-1)/maxclass+1;
		if( bottom<=(level+bottom)/n )
			return bottom;
		// 脱离部分子
		List<Smrds> sub = RemoveSub(ard);
		int idx = IndexOf(sub, GetLong(ID));
		if( idx>=0 ){
			// The original record is replaced by one copy that serves both as the leaf stub
			// appended to ard and as the head of the cut subtree.
			Smrds top = sub.get(idx).Copy();
			ard.add(top);
			sub.remove(idx);
			sub.add(0, top);
			subs.add(0, sub);
		}
		return 0;
	}
	// 取名字树形结构
	public List<String>_FyTreeRows(int rc, List<Smrds>men, String sLeft, String sSuname){
		// A member with a CHAPTER is drawn as a leaf marked with "◆". Sons are found by scanning
		// men directly, in list order.
		List<Smrds> sons = new ArrayList<Smrds>();
		if( GetString(CHAPTER).isEmpty() ){
			for(Smrds m : men)
				if( m.GetLong(FID)==GetLong(ID) )
					sons.add(m);
		}
		String fname = SimpleName(sSuname);
		if( !GetString(CHAPTER).isEmpty() )
			fname += "◆";
		// 无后代
		if( sons.size()<=0 )
			return new ArrayList<String>(Arrays.asList(new String[] {sLeft+fname}));
		// 各个后代树
		List<List<String>> sonrws = new ArrayList<List<String>>();
		// maxrc is the widest son row and maxrn is the longest son block. Each son is drawn with
		// one more full-width space in sLeft, so its connector column is sLeft.length().
		int maxrc = 0;
		int maxrn = 0;
		for(int i=0; i<sons.size(); i++){
			List<String> sonrw = ((FyMen)sons.get(i))._FyTreeRows(rc, men, sLeft+"　", sSuname);
			int j = 0;
			for(; j<sonrw.size(); j++)
				maxrc = Math.max(maxrc, sonrw.get(j).length());
			// Keeps blocks sorted by first-row length, shortest first. Equal lengths keep arrival
			// order, so sonrws order can differ from sons order.
			for(j=0; j<sonrws.size(); j++)
				if( sonrws.get(j).get(0).length()>sonrw.get(0).length() )
					break;
			sonrws.add(j, sonrw);
			maxrn = Math.max(maxrn, sonrw.size());
		}
		// 主支排序
		for(int i = 0; i<sons.size(); i++){
			// The first block with the most rows moves to the front. It is drawn on the parent's
			// own row, so the tallest branch extends straight out.
			if( sonrws.get(i).size()!=maxrn )
				continue;
			// i作长子
			if( i!=0 ){
				List<String> tmp = sonrws.get(i);
				sonrws.remove(i);
				sonrws.add(0, tmp);
			}
			break;
		}
		// 各行加连接符
		for(int i1=0; i1<sons.size(); i1++)
			for(int j = 0; j<sonrws.get(i1).size(); j++){
				// Picks the character that goes into each son row at the connector column. A root
				// with one son gets 0 instead of a drawing character. The first son's top row gets
				// '→' or '┬' when the parent fits inline within rc, otherwise '└' or '├'. The last
				// son gets '└' and the others '├'. Lower rows get '│', or a blank under the last
				// son.
				char lnk;
				if( sons.size()==1 && GetLong(FID)<0 )
					lnk = 0;
				else if( j==0 ){
					if( i1==0 ){
						if( rc<0 || fname.length()+maxrc<=rc )
							lnk = (sons.size()==1? '→' : '┬');
						else
							lnk = (sons.size()==1? '└' : '├');
					}
					else if( i1==sons.size()-1 )
						lnk = '└';
					else
						lnk = '├';
				}
				else
					lnk = (i1==sons.size()-1? '　' : '│');
				sonrws.get(i1).set(j, Bht.set(sonrws.get(i1).get(j), sLeft.length(), lnk));
			}
		// 生成自己行
		List<String> rws = new ArrayList<String>();
		String root = sLeft+fname;
		int nlnk = root.length();
		if( rc>=0 && fname.length()+maxrc>rc ){
			rws.add(root);
			nlnk = sLeft.length();
		}
		else{
			rws.add(root+Bht.mid(sonrws.get(0).get(0),sLeft.length()));
			sonrws.get(0).remove(0);
			String space = "";
			for(int j = 0; j<fname.length(); j++)
				space += "　";
			for(int i1=0; i1<sons.size(); i1++)
				for(int j=0; j<sonrws.get(i1).size(); j++)
					sonrws.get(i1).set(j, space+sonrws.get(i1).get(j));
		}
		// 第一支
		rws.addAll(sonrws.get(0));
		// 各支规线
		for(int i1=1; i1<sonrws.size(); i1++){
			// 取规线行数
			int x = 1;
			// Finds how many of rws's last rows the next son block can overlay. Each overlaid row
			// must be longer than the son row, and its prefix of that length may hold only '│' and
			// full-width blanks. A son row beyond the block's end counts as fitting. x stops at
			// the first failure and is then stepped back.
			for(; x<=rws.size(); x++){
				int j = 0;
				for(; j<x; j++){
					if( j>=sonrws.get(i1).size() )
						continue;
					String rw = rws.get(rws.size()-x+j);
					if( rw.length()>sonrws.get(i1).get(j).length() && Bht.left(rw, sonrws.get(i1).get(j).length()).replace("│", "").replace("　", "").isEmpty() )
						continue;
					break;
				}
				if( j<x )
					break;
			}
			x--;
			String last = sonrws.get(i1).size()>0 ? sonrws.get(i1).get(sonrws.get(i1).size()-1) : "";
			int j = 0;
			for(; j<x && sonrws.get(i1).size()>0; j++){
				int k = rws.size()-x+j;
				// The son row replaces the blank prefix and the rest of the existing row is kept.
				rws.set(k, sonrws.get(i1).get(0)+Bht.mid(rws.get(k), sonrws.get(i1).get(0).length()));
				sonrws.get(i1).remove(0);
			}
			// 原x行后头部对齐
			j += rws.size()-x;
			// When the last block has been fully absorbed, ends with '└', and rows remain below
			// it, the parent's line column is blanked there so the vertical line stops at '└'.
			if( x>0 && sonrws.get(i1).size()<=0 && j<rws.size() && last.indexOf('└')>=0 && i1==sonrws.size()-1 )
				for(int h=j; h<rws.size(); h++)
					rws.set(h, Bht.set(rws.get(h), nlnk, '　'));
			// 余下各行
			rws.addAll(sonrws.get(i1));
		}
		// 回到顶端且一单传，去掉首字符
		if( sLeft.isEmpty() && sons.size()==1 )
			for(int i=0; i<rws.size(); i++)
				if( rws.get(i).indexOf(fname)>0 )
					rws.set(i, Bht.mid(rws.get(i), 1));
		return rws;
	}
	//---------------------
	// 成员名列表
	public List<String>FyMenList(int rc, List<Smrds> men, String sSuname){
		// A chain of one line falls back to the plain tree. Otherwise generations become columns.
		// Row 0 carries the line through padding with '─' and '→' or '┬', and siblings go below
		// with '├' and '└'.
		List<List<Smrds>> lines = FyLines(men);
		if( lines.size()<=1 )
			return FyTreeRows(rc, men, "", sSuname);
		ArrayList<String> all = new ArrayList<String> ();
		ArrayList<String> rws = new ArrayList<String> ();
		int i0 = 0;
		for(int i = 0; i<lines.size(); i++){
			int j;
			// 是否过长
			if( rc>=0 && lines.size()>0 && rws.size()>0 ){
				int nmax1 = 0, nmax2 = 0;// 单行长度
				for(j=0; j<rws.size(); j++)
					nmax1 = Math.max(nmax1, rws.get(j).length());
				for(j=0; j<lines.get(i).size(); j++)
					nmax2 = Math.max(nmax2, ((FyMen)lines.get(i).get(j)).SimpleName(sSuname).length());
				if( nmax1>=rc || nmax1+1+nmax2>rc ){
					if( all.size()>0 )
						all.add("");
					all.addAll(rws);
					rws.clear();
					if( i>0 )
						rws.add(((FyMen)lines.get(i-1).get(0)).SimpleName(sSuname));
					i0 = i;
				}
			}
			// 横向排列
			while(rws.size()<lines.get(i).size())
				rws.add("");
			int maxchars = 0;
			for(j=0; j<lines.get(i).size(); j++)
				maxchars = Math.max(maxchars, rws.get(j).length());
			// 补齐到一样长
			for(j=0; j<lines.get(i).size(); j++){
				while(rws.get(j).length()<maxchars)
					rws.set(j, rws.get(j)+(j==0? '─' : '　'));
			}
			for(j=0; j<lines.get(i).size(); j++){
				if( i>0 ){
					if( lines.get(i).size()==1 )
						rws.set(j, rws.get(j)+"→");
					else if( j==0 )
						rws.set(j, rws.get(j)+"┬");
					else if( j==lines.get(i).size()-1 )
						rws.set(j, rws.get(j)+"└");
					else
						rws.set(j, rws.get(j)+"├");
				}
				rws.set(j, rws.get(j)+((FyMen)lines.get(i).get(j)).SimpleName(sSuname));
			}
			// Rows below this generation's members are padded with blanks to row 0's width, so
			// later columns line up.
			for(;j<rws.size();j++)
				while(rws.get(j).length()<rws.get(0).length())
					rws.set(j, rws.get(j)+"　");
		}
		// 单传子孙
		if( ((FyMen)lines.get(lines.size()-1).get(0)).Sons(men).size()<=0 ){
			if( all.size()>0 )
				all.add("");
			all.addAll(rws);
			return all;
		}
		// 多叉树最后一代
		// 还有字数绰绰有余，整体显示
		if( all.size()>0 )
			all.add("");
		if( ((FyMen)lines.get(lines.size()-1).get(0)).Sons(men).size()<=0 )
			all.addAll(rws);
		else{
			// The chain stopped at a branching member. His tree goes after the block when both do
			// not fit in rc. Otherwise, and also when rc is negative, the block is dropped and a
			// tree drawn from the block's first member covers it.
			int maxline = 0;
			for(int j=0; j<rws.size(); j++)
				maxline = Math.max(maxline, rws.get(j).length());
			List<String> trees = ((FyMen)lines.get(lines.size()-1).get(0)).FyTreeRows(rc, men, "", sSuname);
			int maxtree = 0;
			for(int j=0; j<trees.size(); j++)
				maxtree = Math.max(maxtree, trees.get(j).length());
			if( rc>=0 && maxline+maxtree>rc )
				all.addAll(rws);
			else
				trees = (i0>0?((FyMen)lines.get(i0-1).get(0)):this).FyTreeRows(rc, men, "", sSuname);
			all.add("");
			all.addAll(trees);
		}
		return all;
	}
	//——————————————————————————————
	// 取 从家庭始祖到某子女 之线段，含父、子、女
	static public List<Smrds> AllMen(List<Smrds> men, long nID){
		// Returns the ancestors, root first, down to nID. It then keeps descending: it takes the
		// first son that has sons, or the first son when none has sons, until a member has none.
		// For an unknown nID the ancestor part is skipped and the descent starts from the roots.
		// Sons ignores chapters here.
		List<Smrds> rws = new ArrayList<Smrds> ();
		if( IndexOf(men, nID)<0 )
			nID = -1;
		long nFID = nID;
		int i = 0;
		// 上溯到始祖
		while(nFID>=0){
			for(i = 0; i<men.size(); i++){
				if( men.get(i).GetLong(ID)==nFID ){
					rws.add(0, men.get(i));
					nFID = men.get(i).GetLong(FID);
					break;
				}
			}
			// The FID was not found in the list, so the upward walk ends there.
			if( i>=men.size() )
				break;
		}
		nFID = nID;
		while(true){
			List<Smrds> sons = new FyMen(nFID).Sons(men, false);
			if( sons.size()<=0 )// 无子女
				break;
			// 经过单传
			for(i=0; i<sons.size(); i++){
			// 跳过无后代者
				if( ((FyMen)sons.get(i)).Sons(men, false).size()<=0 )
					continue;
				break;
			}
			if( i>=sons.size() )// 都无后代取第一个
				i = 0;
			rws.add(sons.get(i));
			nFID = sons.get(i).GetLong(ID);
		}
		return rws;
	}
	//--------
	// 亲属关系说明
	public String Near(List<Smrds> men){
		// Builds up to three parts joined by newlines: parents, siblings and children. The parent
		// prefix comes from GradeName of minus SEPARATE. SEPARATE 0 gives "父：", and SEPARATE 1
		// gives "祖父：". The parent's spouse gets the opposite word.
		String str = "", sn = "";
		String gd = GradeName(-(int)GetLong(SEPARATE));
		// 家庭关系
		if( GetLong(FID)>=0 ){
			int idx = IndexOf(men, GetLong(FID));
			if( idx>=0 ){
				FyMen m = (FyMen)men.get(idx);
				str = gd+(m.GetLong(SEX)==0? "父":"母")+"："+m.GetString(NAME);
				if( !m.GetString(ARCNAME).isEmpty() )
					str += "，"+gd+(m.GetLong(SEX)==0? "母":"父")+"："+m.GetString(ARCNAME)+"。";
			}
		}
		// 兄弟姐妹
		if( GetLong(SEPARATE)==0 ){
			// Only unseparated members list siblings, and separated siblings are skipped. If every
			// sibling is skipped, sn ends with "：" and is cleared.
			List<Smrds> sibl = Sibling(men, false);
			if( !sn.isEmpty() && sibl.size()>0 )
				sn += "\n";
			if( sibl.size()>0 )
				sn += "兄弟姐妹：";
			for(int i=0; i<sibl.size(); i++){
				FyMen m = ((FyMen)sibl.get(i));
				if( m.GetLong(SEPARATE)!=0 )
					continue;
				if( !sn.endsWith("：") )
					sn += "，";
				if( m.GetLong(RANK)>0 )
					sn += String.format("%d、", m.GetLong(RANK));
				sn += m.GetString(NAME);
				// 注婚关系
				sn += "（";
				// 双方都有排行，按长幼称呼
				if( GetLong(RANK)>0 && m.GetLong(RANK)>0 ){
					// A larger rank number means younger, so it gives 弟 or 妹. An equal or smaller
					// one gives 兄 or 姐. RELATION 2 switches to the in-law terms. When either rank
					// is missing, the combined 兄弟 or 姐妹 wording is used.
					if( m.GetLong(RANK)>GetLong(RANK) )
						sn += (m.GetLong(RELATION)==2? "妹夫" : m.GetLong(SEX)==0? "弟" : "妹");
					else
						sn += (m.GetLong(RELATION)==2? "姐夫" : m.GetLong(SEX)==0? "兄" : "姐");
					if( !m.GetString(ARCNAME).isEmpty() ){
						sn += "，";
						// 兄弟姐妹配偶
						if( m.GetLong(RANK)>GetLong(RANK) )
							sn += (m.GetLong(RELATION)==2? "妹" : m.GetLong(SEX)==0? "弟媳" : "妹夫");
						else
							sn += (m.GetLong(RELATION)==2? "姐" : m.GetLong(SEX)==0? "嫂" : "姐夫");
						sn += m.GetString(ARCNAME);
					}
				}
				else{
					sn += (m.GetLong(RELATION)==2? "姐妹夫" : m.GetLong(SEX)==0? "兄弟" : "姐妹");
					if( !m.GetString(ARCNAME).isEmpty() )
						sn += "，"+(m.GetLong(RELATION)==2? "姐妹" : m.GetLong(SEX)==0? "兄弟媳" : "姐妹夫")+m.GetString(ARCNAME);
				}
				sn += "）";
			}
			if( sn.endsWith("：") )
				sn = "";
			else if( sibl.size()>0 )
				sn += "。";
		}
		if( !str.isEmpty() && !sn.isEmpty() )
			str += "\n";
		if( !sn.isEmpty() )
			str += sn;
		// 子女
		FyMen cur = (FyMen)Copy();
		cur.set(CHAPTER, "");// 含单传
		List<Smrds> sons = cur.GetLong(ID)>=0 ? cur.Sons(men) : new ArrayList<Smrds> ();
		// 去掉隔代子女
		for(int i = 0;i<sons.size();i++)
			if( sons.get(i).GetLong(SEPARATE)!=0 )
				sons.remove(i--);
		if( !str.isEmpty() && sons.size()>0 )
			str += "\n";
		if( sons.size()>0 )
			str += "子女：";
		for(int i=0; i<sons.size(); i++){
			FyMen m = (FyMen)sons.get(i);
			if( i>0 )
				str += "，";
			if( m.GetLong(RANK)>0 )
				str += String.format("%d、", m.GetLong(RANK));
			str += m.GetString(NAME);
			// 注婚关系
			str += "（";
			str += (m.GetLong(RELATION)==2? "婿" : m.GetLong(SEX)==0? "子" : "女");
			if( !m.GetString(ARCNAME).isEmpty() ){
				str += "，";
				str += (m.GetLong(RELATION)==2? "女" : m.GetLong(SEX)==0? "媳" : "婿");
				str += m.GetString(ARCNAME);
			}
			str += "）";
		}
		if( sons.size()>0 )
			str += "。";
		return str;
	}
	//————————
	static public List<Smrds> FindByName(List<Smrds>men, String sName){
		// An empty name would match every member through indexOf, so it returns none. Only fields
		// of type CHAR or TEXT are searched, and each member is added once however many fields match.
		if( sName.isEmpty() )
			return new ArrayList<Smrds>();
		FyMen m = new FyMen();
		List<Integer> c = new ArrayList<Integer>();
		Dbc[] flds = m.flds();
		for (int i = 0; i<flds.length; i++)
			if( flds[i].m_nType==Dbc.CHAR || flds[i].m_nType==Dbc.TEXT )
				c.add(i);
		List<Smrds> sub = new ArrayList<Smrds>();
		for(int i = 0; i<men.size(); i++)
			for(Integer j : c){
				if( men.get(i).GetString(j).indexOf(sName)>=0 ){
					sub.add(men.get(i));
					break;
				}
			}
		return sub;
	}
	//————————
	// 成员文件夹
	// @sMenRoot, 成员文件夹根
	// @nID, 成员ID
	static public String MenPath(String sMenRoot, long nID){
		// An empty root gives "". Otherwise the root is joined with the ID as folder name through
		// Bht.LinkPath.
		if( sMenRoot.isEmpty() )
			return "";
		return Bht.LinkPath(sMenRoot, String.valueOf(nID));
	}
	public String MenPath(String sMenRoot){
		return MenPath(sMenRoot, GetLong(ID));
	}
	// 成员照片
	// @sBookPath, 家谱路径
	// @nID, 成员ID
	// @nFno, 照片序号
	static public String PhotoFileName(String sBookPath, long nID, int nFno){
		// The file is named after nFno, so photo 0 is "0.jpg" in the member's folder under the
		// book's member root.
		String sMenRoot = FyBook.MenRoot(sBookPath);
		return Bht.LinkPath(MenPath(sMenRoot, nID), String.valueOf(nFno)+".jpg");
	}
	public String PhotoFileName(String sBookPath, int nFno){
		return PhotoFileName(sBookPath, GetLong(ID), nFno);
	}
	static public String PhotoFileName(int ntab, String sBookPath, long nID, int nFno){
		// For table 1 the name comes from BookDir and ignores nFno. For table 2 it is a member
		// photo. Other tables give "".
		if( ntab==1 )
			return BookDir.PhotoFileName(sBookPath, nID);
		if( ntab==2 )
			return PhotoFileName(sBookPath, nID, nFno);
		return "";
	}
	
	// 成员图像文件夹
	static public String MenImgPath(String sMenRoot, long nID){
		// The "Image" folder inside the member's folder, or "" for an empty root.
		if( sMenRoot.isEmpty() )
			return "";
		return Bht.LinkPath(MenPath(sMenRoot, nID), "Image");
	}
	public String MenImgPath(String sMenRoot){
		return MenImgPath(sMenRoot, GetLong(ID));
	}
	//——————————————————————————————
	// 是否为某成员的后代
	public boolean IsLater(long nID, List<Smrds>ard){
		// A negative nID counts every member as its descendant. A member with a negative ID starts
		// from its parent. The walk ends at nID, a negative FID or an ID that is not in ard.
		if( nID<0 )
			return true;
		long id = GetLong(ID);
		if( id<0 )
			id = GetLong(FID);
		while(id>=0){
			if( id==nID )
				return true;
			long fid = -1;
			for(Smrds rd : ard){
				if( rd.GetLong(ID)!=id )
					continue;
				fid = rd.GetLong(FID);
				break;
			}
			id = fid;
		}
		return false;
	}
	// 树的代数
	static public int GradCount(List<Smrds>ard, long nFID){
		// Counts generations below nFID, where a member with no children gives 0. For a chain
		// A→B→C with A's FID -1, C gives 0, B gives 1, A gives 2, and -1 gives 3.
		int count = -1;
		for(Smrds rd : ard){
			if( rd.GetLong(FID)!=nFID )
				continue;
			count = Math.max(count, GradCount(ard, rd.GetLong(ID)));
		}
		return count+1;
	}
	//——————————
	// 章节根
	static public List<Smrds> GetChapters(List<Smrds>men){
		// Keeps copies of roots and chapter members. Each copy's FID is moved up to the nearest
		// ancestor with a chapter. Without one it ends at the top ancestor's negative FID, or at
		// the first parent ID not in the list.
		List<Smrds> ard = new ArrayList<Smrds>();
		for(Smrds rd : men){
			if( rd.GetLong(FID)<0 || !rd.GetString(CHAPTER).isEmpty() ){
				Smrds m = rd.Copy();
				long fid = rd.GetLong(FID);
				int i;
				while(fid>=0){
					i = IndexOf(men, fid);
					if( i<0 )
						break;
					if( !men.get(i).GetString(CHAPTER).isEmpty() )
						break;
					fid = men.get(i).GetLong(FID);
				}
				m.set(FID, fid);
				ard.add(m);
			}
		}
		return ard;
	}
	
	// 生成目录
	static public List<Smrds> MakeMenDir(long nID, String sIdx, List<Smrds>men){
		// Numbers the children of nID 1, 2, … in list order, as dotted paths such as "1.2.1". Only
		// top-level members and chapter members become entries. Every other child still uses a
		// number, so its descendants' paths include it.
		int idx = 1;
		List<Smrds> ard = new ArrayList<Smrds>();
		for(Smrds m : men){
			if( m.GetLong(FID)!=nID )
				continue;
			String str = sIdx+(sIdx.isEmpty()? "" : ".")+ String.valueOf(idx);
			// 生造成员
			if( nID<0 || !m.GetString(CHAPTER).isEmpty() ){
				// On these copies ARCNAME holds the number, and an unchaptered top-level member
				// gets "name支系" as its chapter.
				Smrds rd = m.Copy();
				if( m.GetString(CHAPTER).isEmpty() )
					rd.set(CHAPTER, rd.GetString(NAME)+"支系");
				rd.set(ARCNAME, str);
				ard.add(rd);
			}
			// 子孙集
			ard.addAll(MakeMenDir(m.GetLong(ID), str, men));
			idx ++;
		}
		return ard;
	}
	//——————————
	// 计算成员所在代数
	public int GetGradeIndex(List<Smrds>men){
		// Adds one per found ancestor, plus one more when the search fails, plus every SEPARATE on
		// the way. A root gives 1 and its child gives 2. A root's child with SEPARATE 2 gives 4.
		int index = (int)GetLong(SEPARATE);
		long fid = GetLong(FID);
		int i = 0;
		while(i<men.size()){
			for(i=0; i<men.size(); i++){
				if( men.get(i).GetLong(ID)==fid ){
					fid = men.get(i).GetLong(FID);
					index += men.get(i).GetLong(SEPARATE);
					break;
				}
			}
			index++;
		}
		return index;
	}
	// 代差称谓，正数为孙辈，负数为祖辈
	// @sep, 代差
	static public String GradeName(int sep){
		// Examples: sep 1 gives "孙", 3 gives "玄孙", and 4 gives "6世孙", since sep+2 is added before
		// the string. Sep -1 gives "祖", -3 gives "高祖", and -4 gives "前6世祖". Sep 0 gives "".
		String gd = "";
		if( sep>0 ){
			if( sep==1 )
				gd = "";
			else if( sep==2 )
				gd = "曾";
			else if( sep==3 )
				gd = "玄";
			else
				gd = sep+2+"世";
			gd += "孙";
		}
		else if( sep<0 ){
			int i = sep*-1;
			if( i==1 )
				gd = "";
			else if( i==2 )
				gd = "曾";
			else if( i==3 )
				gd = "高";
			else
				gd = "前"+(i+2)+"世";
			gd += "祖";
		}
		return gd;
	}
	
	//——————————
	// 生成父母说明
	public void Parent(Smrds f, String sSuname){
		// Roots get no parent text. For father 姜某5 with a spouse, surname 姜, RELATION 0 and
		// SEPARATE 0, the result is "父某5，母" followed by the spouse's name. RELATION 1 prefixes 继
		// to both.
		if( GetLong(FID)<0 )
			return;
		String gd = GradeName(-(int)GetLong(SEPARATE));
		m_sParent = (GetLong(RELATION)==1? "继":"");
		m_sParent += gd+((f.GetLong(SEX)==0)?"父":"母");
		m_sParent += ((FyMen)f).SimpleName(sSuname);
		if( !f.GetString(ARCNAME).isEmpty() ){
			m_sParent += "，"+(GetLong(RELATION)==1? "继" : "");
			m_sParent += gd+((f.GetLong(SEX)==0)?"母":"父")+f.GetString(ARCNAME);
		}
	}
	//——————————
	// 生成子嗣一段，代数暂存于 BID 字段
	public List<Smrds> MakeSub(String sSuname, List<Smrds>men){
		// Requires BID to already hold this member's generation. MakeSon sets each child's BID to
		// the parent's plus 1 plus SEPARATE, so separated members land in later buckets. With base
		// 3, a son with SEPARATE 1 gets BID 5 and goes under the heading "第 5 代", a copy with ID
		// -4.
		int baseGrade = (int)GetLong(BID);
		List<List<Smrds>> gds = new ArrayList<List<Smrds>>();
		List<Smrds> sons = Arrays.asList(new Smrds[] {this});
		// 分代
		while(sons.size()>0){
			for(Smrds son : sons){
				int igd = (int)son.GetLong(BID)-baseGrade;
				while(igd>=gds.size())
					gds.add(new ArrayList<Smrds>());
				gds.get(igd).add(son);
			}
			List<Smrds> ard = new ArrayList<Smrds>();
			for(Smrds son : sons)
				ard.addAll(((FyMen)son).MakeSon(sSuname, men));
			sons = ard;
		}
		List<Smrds> all = new ArrayList<Smrds>();
		for(List<Smrds> ard:gds){
		// 第几代
			if( ard.size()<=0 )
				continue;
			Smrds gd = ard.get(0).Copy();
			gd.set(ID, -4);
			gd.set(NAME, String.format("第 %d 代", gd.GetLong(BID)));
			all.add(gd);
			all.addAll(ard);
		}
		return all;
	}
	//——————————
	// 生成一代子孙
	public List<Smrds> MakeSon(String sSuname, List<Smrds>men){
		List<Smrds> ard = new ArrayList<Smrds>();
		// A member with a chapter only points to that chapter and returns no sons. Otherwise the
		// children are grouped by SEPARATE in order of first appearance. Each group is split into
		// four slots by RELATION*2+SEX: born son, born daughter, adopted son, adopted daughter.
		m_sSon = "";
	// 续谱
		if( !GetString(CHAPTER).isEmpty() ){
			m_sSon = String.format("后世子孙请参阅《%s》", GetString(CHAPTER));
			return ard;
		}
		long id = GetLong(ID);
		long grade = GetLong(BID);
		for(Smrds m : men)
			if( m.GetLong(FID)==id ){
				m.set(BID, grade+1+m.GetLong(SEPARATE));
				((FyMen)m).Parent(this, sSuname);
				ard.add(m);
			}
		List<Smrds> arr = new ArrayList<Smrds>();
		arr.addAll(ard);
		while(arr.size()>0){
			List<Smrds> arp = new ArrayList<Smrds>();
			long sep0 = arr.get(0).GetLong(SEPARATE);// 同隔代的一组
			for(int i=0; i<arr.size(); i++)
				if( arr.get(i).GetLong(SEPARATE)==sep0 ){
					arp.add(arr.get(i));
					arr.remove(i--);
				}
			List<List<String>> son = new ArrayList<List<String>>();
			for(int i=0; i<4; i++)
				son.add(new ArrayList<String>());
			for(Smrds m : arp){
				// A RELATION 2 member is a son-in-law record. It fills the daughter slot with
				// ARCNAME, or with NAME marked 婿 when ARCNAME is empty.
				if( m.GetLong(RELATION)==2 )
					if( m.GetString(ARCNAME).isEmpty() )
						son.get(1).add(m.GetString(NAME)+"（婿）");
					else
						son.get(1).add(SimpleName(m.GetString(ARCNAME), sSuname));
				else 
					son.get((int)(m.GetLong(RELATION)*2+m.GetLong(SEX))).add(((FyMen)m).SimpleName(sSuname));
			}
			int sep = (int)arp.get(0).GetLong(SEPARATE);
			String gd = GradeName(sep);
			// Unseparated groups read like "生子某6、某7". Separated ones use GradeName, so SEPARATE 1
			// reads "有孙某9".
			for(int i=0; i<4; i++){
				if( son.get(i).size()>0 ){
					if( !m_sSon.isEmpty() )
						m_sSon += "，";
					if( sep<=0 ){// 非隔代
						m_sSon += (i/2==0? "生" : "有继");
						m_sSon += (i%2==0? "子" : "女");
					}
					else{
						m_sSon += "有";
						m_sSon += (i/2==0? "" : "继");
						m_sSon += gd;
						m_sSon += (i%2==0? "" : "女");
					}
					m_sSon += String.join("、", son.get(i));
				}
			}
		}
		return ard;
	}
	// 主谱内容
	// @rootid 成员编号
	// @nWord 每行字数
	// @men 成员集合
	static public List<Smrds> MakeText(long rootid, int nWord, String sSuname, List<Smrds>men){
		// Returns null when rootid or its parent is missing. tpc is copied before MakeTree clears
		// chapters, so the title keeps the original CHAPTER and NODETEXT. Output order is: title
		// (ID -1), intro (ID -2), tree (ID -3), then generation headings and members.
		int idx = IndexOf(men, rootid);
		if( idx<0 )
			return null;
		FyMen root = (FyMen)men.get(idx);
		FyMen parent;
		if( root.GetLong(FID)<0 )
			parent = new FyMen();
		else{
			idx = IndexOf(men, root.GetLong(FID));
			if( idx<0 )
				return null;
			parent = (FyMen)men.get(idx);
		}
		// 标题、导言
		Smrds tpc = root.Copy();

		// 树形结构导图
		Smrds tree = root.Copy();
		String stree = root.MakeTree(men, nWord, sSuname);
		tree.set(ID, -3);
		tree.set(NAME, stree);
		//---------
		// 计算代数，生成子孙
		//---------
		root.set(BID, root.GetGradeIndex(men));
		// Cleared so MakeSon descends from the root instead of pointing to its chapter.
		root.set(CHAPTER, "");
		List<Smrds> ard = root.MakeSub(sSuname, men);
		//---------
		// 先做儿子才有父亲信息
		//---------
		root.Parent(parent, sSuname);
		// 各儿子内容
		for(Smrds rd:ard)
			if( (rd.GetLong(ID)) >=0 )
				((FyMen)rd).MakeText();
		// Headings are inserted at the front in reverse order, so the final order is title, intro,
		// tree.
		if( !Bht.IsEmpty(stree) )
			ard.add(0, tree);
		// 导言
		if( !Bht.IsEmpty(tpc.GetString(NODETEXT)) ){
			tpc.set(ID, -2);
			tpc.set(NAME, tpc.GetString(NODETEXT));
			ard.add(0, tpc);
		}
		// 标题
		tpc = tpc.Copy();
		tpc.set(ID, -1);
		tpc.set(NAME, tpc.GetString(CHAPTER));
		ard.add(0, tpc);
		return ard;
	}
	// 生成一个成员的文本
	public void MakeText(){
		// Must run after Parent and MakeSon, which fill m_sParent and m_sSon. The finished prose
		// overwrites CHAPTER.
		if( GetLong(SEX)!=0 )
			set(NAME, GetString(NAME)+"（女）");
		String	stxt = Bht.Link(m_sParent, Rank());
		stxt = Bht.Link(stxt, Born(BORN));
		stxt = Bht.Link(stxt, Adress(ADRESS));
		stxt = Bht.Link(stxt, Death(DEATH));
		stxt = Bht.Link(stxt, Years(YEARS));
		if( !GetString(ARCNAME).isEmpty() ){
			stxt = Bht.Link(stxt, Spouse());
			stxt = Bht.Link(stxt, Born(ARCBORN));
			stxt = Bht.Link(stxt, Adress(ARCADRESS));
			stxt = Bht.Link(stxt, Death(ARCDEATH));
			stxt = Bht.Link(stxt, Years(ARCYEARS));
		}
		stxt = Bht.AddLastPunc(Bht.Link(stxt, m_sSon));
		set(CHAPTER, stxt);
	}
	// 排行
	public String Rank(){
		if( this.GetLong(RANK) <= 0 )
			return "";
		return "行" + String.valueOf(this.GetLong(RANK));
	}
	// 出生
	public String Born(int idx){
		// The prefix is added only when the text lacks "生", so "1900年" becomes "生于1900年".
		String str = GetString(idx);
		if( str.isEmpty() )
			return "";
		if( str.indexOf("生")<0 )
			str = "生于"+str;
		return str;
	}
	// 去世
	public String Death(int idx){
		String str = GetString(idx);
		if( str.isEmpty() )
			return "";
		// 没有去世关键字，且以数字开头或含日期时，加“逝于”
		if( str.indexOf("死")<0 && str.indexOf("卒")<0 && str.indexOf("去")<0
		 && str.indexOf("殁")<0 && str.indexOf("逝")<0 && str.indexOf("崩")<0
		 && str.indexOf("亡")<0 && str.indexOf("牺牲")<0 && str.indexOf("故")<0
		 && str.indexOf("终")<0 && str.indexOf("薨")<0 && str.indexOf("殂")<0
		 && str.indexOf("丧")<0 && str.indexOf("就义")<0 && str.indexOf("杀")<0
		 && str.indexOf("诛")<0 && str.indexOf("刺")<0 && str.indexOf("自缢")<0 ){
			// When no death word is present, the prefix is added if the text starts with one of
			// the listed digits. A text with a digit later gets it only when it also has 日, 月 or
			// 年.
			int iDigit = Bht.IndexOneOf(str, "1234567890一二三四五六七八九");
			if( iDigit==0 || iDigit>0 && Bht.IndexOneOf(str, "日月年")>=0 )
				str = "逝于"+str;
		}
		return str;
	}
	// 居住
	public String Adress(int idx){
		String str = GetString(idx);
		if( str.isEmpty() )
			return "";
		// Gets the "常住" prefix unless it already has one of the listed residence, move or work
		// words.
		if( Bht.IndexOneOf(str, "住居迁搬徙赘出入移适嫁任在继祖")<0 // 住在，居住
			&& str.indexOf("就亲")<0 && str.indexOf("上门")<0 // 落户上门
			&& str.indexOf("落业")<0 && str.indexOf("工作")<0 )
			str = "常住"+str;
		return str;
	}
	// 寿命
	public String Years(int idx){
		// Zero or negative gives "". 80 gives "享年80岁".
		long y = GetLong(idx);
		if( y<=0 )
			return "";
		return String.format("享年%d岁", y);
	}
	// 配偶
	public String Spouse(){
		String str = GetString(ARCNAME);
		if( str.isEmpty() )
			return "";
		// 结婚关系
		if( GetLong(RELATION)<2 ){
			if( GetLong(SPOUSE)==2 )
				return "侧室"+str;
			else if( GetLong(SPOUSE)==1 )
				return "续配"+str;
		}
		else{
			if( GetLong(SPOUSE)==2 )
				return str+"侧配";
			else if( GetLong(SPOUSE)==1 )
				return str+"续配";
		}
		return (GetLong(SEX)==0? "妻" : "夫")+str;
	}
	//————————————————————
	// 范围内人物树
	// @all 所有人
	// @nWord 列宽
	// @sSuname 姓，用于简化名字
	// @return 树文本
	public String MakeTree(List<Smrds>all, int nWord, String sSuname){
		List<Smrds>tree = new ArrayList<Smrds> ();
		Smrds rd = this;
		// Collects this member and each ancestor up to a root or an unknown parent. Clearing their
		// CHAPTER, and this one's, lets Subs and FyMenList descend through them. These are the
		// records of the caller's list.
		for(int idx;rd.GetLong(ID)>=0;rd=all.get(idx)){
			tree.add(rd);
			if( rd.GetLong(FID)<0 )
				break;
			idx = FyMen.IndexOf(all, rd.GetLong(FID));
			if( idx<0 )
				break;
		}
		for(Smrds tre : tree )
			tre.set(CHAPTER, "");
		set(CHAPTER, "");// 子孙全取
		if( GetLong(ID)>=0 )
			tree.addAll(Subs(all, true));
		// The list holds the ancestors followed by the descendants. The drawing starts from a new
		// record, and its rows are joined with newlines.
		List<String> rws = (new FyMen()).FyMenList(nWord, tree, sSuname);
		return String.join("\n", rws);
	}
    public String LinkFieldText() {
    	// CHAPTER holds the prose from MakeText. The testament goes on its own line and is joined
    	// with "。". A newline comes before the life text when a testament exists or the life text
    	// is over 20 characters.
    	String str = GetString(CHAPTER);
    	if( !GetString(TESTAMENT).trim().isEmpty() )
    		str = Bht.Link(str, "\n"+GetString(TESTAMENT), "。");
    	if( !GetString(TESTAMENT).isEmpty() || GetString(LIFE).length()>20 )
    		str += "\n";
    	str = Bht.AddLastPunc(str+GetString(LIFE).trim());
    	return str;
    }
	
};
