/*
 * Describes one table column (name, alias, value type, size, decimals, default, key and temporary
 * flags, category and display settings) and supplies static helpers that work on column values by
 * type. Every constructor but the no-argument one delegates to SetData, which stores the arguments
 * and then lets the category m_nLb override type, size, alias, key and visibility. CloneData turns
 * a value into the Java form its type uses, and IsEqual compares two values under the same type
 * rules; Smrds relies on both for its rows. Static lookups find a column by any of its names and
 * turn a column array into a list of names.
 */
package bht.java.base.common;

import java.util.ArrayList;
import java.util.Date;

public class Dbc {
	//数据库常量
	public final static short MRY_LEN=100,ZJM_LEN=25,TEL_LEN=40,BANK_LEN=40,OPR_LEN=3,DH_LEN=22;
	public final static int ADR_LEN=255, NT_LEN=255;
	/**
	 * Category codes that ToArray compares with m_nLb, plus length limits; HDO_LEN, OPR_LEN and
	 * LPO_LEN are the sizes SetData forces for categories 1, 5 and 7.
	 */
	public final static short NA=4,HDO=1,FNO=3,OPR=5,PSWD=6, OPRS=9,TAB=16,NT=17, KNO=2, HDO_LEN=14,LPO_LEN=30,KNO_LEN=30, NAME_LEN=12;
	public final static short COM=0, LPO=7, ZJM=8;
	public final static short tY=10, tM=11, tYM=12, tYMD=13, tHMS=14, tYMDHMS=15;

	/**
	 * TEXT shares 4 with NA and CHAR shares 3 with FNO, so the switches that test NA or FNO also
	 * handle TEXT and CHAR columns.
	 */
	public final static short EMPTY = 0, TEXT = 4,
        DATE = 5,
        DOUBLE = 2,
        CHAR = 3,
        LONG = 1,
        BITS = 6;
         //对齐方式
	public final static short LEFT = 0,
        RIGHT = 1,
        MID = 2;

	//列信息
	public String m_sName = "", m_sCName = "";    //列名，列别名
	public short m_nType = HDO; //变量类型
	public int  m_nSize = 0;   //列的长度
	public short m_nDot = 0;     //小数位数
    public short  m_nDot2 = 0;   //数值型的小数位数
	public Object m_DefValue = null; //清除时的缺省数值
	public boolean  m_bKey=false, //是否为关键字
			        m_btemp=false;//是否为临时字段
	public short    m_nLb = 0; //列别（0:普通列，1：内部核算单位，5：操作员，7：打印机名称，9：授权操作员）
	public int      m_nEchoWidth=-1; //字段显示宽度
	public short    m_nAlign=LEFT; //字段内容对齐方式
    public boolean  m_bDynHide=true; //动态隐藏的列
    public boolean  m_bCanEmpty=true; //是否允许为空
	public String  m_sOtherName="", //列别名
		     m_sNote="";//列备注
    public int m_n=0;//表格中对应的列
	/**
	 * The default column is the internal accounting unit key: FNO type, HDO_LEN wide, category 1;
	 * all other fields keep their initialisers.
	 */
	public Dbc(){m_sName="HDO";m_sCName="内部核算单位";m_nType=FNO;m_nSize=HDO_LEN;m_bKey=true; m_nLb=1;}
	/**
	 * The shorter constructors pass category EMPTY (plain column), echo width -1, LEFT alignment
	 * and dynamic hiding on.
	 */
	public Dbc(String sName, String sCName,short nType,int nSize){ //列命名,列别名，列数据类型，数据长度
		this.SetData(sName,sCName,nType,nSize,EMPTY,EMPTY,null,false,false,EMPTY,-1,EMPTY,true);
	}
	public Dbc(String sName, String sCName,short nType,int nSize, short nDot, short nDot2,Object DefValue){ //列命名,列别名，列数据类型，数据长度
		this.SetData(sName,sCName,nType,nSize,nDot, nDot2,DefValue,false,false,EMPTY,-1,EMPTY,true);
    }
	public Dbc(String sName, String sCName,short nType,int nSize,short nDot, short nDot2,Object DefValue, boolean bKey){
		this.SetData(sName,sCName,nType,nSize,nDot,nDot2,DefValue,bKey,false,EMPTY,-1,EMPTY,true);
    }
    public Dbc(String sName, String sCName,short nType,int nSize,short nDot, short nDot2, Object DefValue,boolean bKey,boolean btemp){
		this.SetData(sName,sCName,nType,nSize,nDot,nDot2,DefValue,bKey,btemp,EMPTY,-1,EMPTY,true);
    }
    public Dbc(String sName, String sCName,short nType,int nSize,short nDot,short nDot2, Object DefValue,boolean bKey,boolean btemp,short nLb){
		this.SetData(sName,sCName,nType,nSize,nDot,nDot2, DefValue, bKey, btemp,nLb,-1,EMPTY,true);
    }
	/**
	 * Every argument is assigned first and the category switch then overrides some of them, so a
	 * caller cannot, for instance, make a category 1 column non-key. m_bCanEmpty is changed only
	 * by categories 2 and 4.
	 */
	public void SetData(String sName, String sCName,short nType,int nSize,short nDot, short nDot2,Object DefValue, boolean bKey,boolean btemp,short nLb,int nEchoWidth,short nAlign,boolean bDynHide){
		m_sName    = sName;
		m_sCName   = sCName;
		m_nType    = nType;
		m_nSize    = nSize;
	    m_nDot     = nDot;
	    m_nDot2    = nDot2;
        // The default is stored converted to nType, e.g. "5" for a LONG column becomes 5L.
        m_DefValue = Dbc.CloneData(DefValue,nType);
	    m_bKey     = bKey;
        m_btemp    = btemp;
        m_nLb      = nLb;
	    m_nEchoWidth   = nEchoWidth;
	    m_nAlign   = nAlign;
        m_bDynHide = bDynHide;
		// Categories 0, 8 and any unlisted value keep the assigned arguments unchanged.
		switch(nLb){
		case 1:
			m_sCName   = "内部核算单位";
			m_nType    = FNO;
			m_nSize    = HDO_LEN;
			m_bKey     = true;
            m_btemp    = false;
            m_nEchoWidth =-1;
            m_bDynHide = false;
			break;
		case 2:
			m_nType    = FNO;
			m_bKey      = true;
            m_btemp    = false;
            m_bDynHide = false;
            m_bCanEmpty = false;
			break;
		case 3:
			m_nType    = FNO;
			m_bKey      = false;
            m_btemp    = false;
            m_nEchoWidth =-1;
            m_bDynHide = false;
			break;
		case 4:
			 m_nType    = FNO;
             m_btemp    = false;
             m_bDynHide = false;
             m_bCanEmpty = false;
			 break;
		case 5:
			// Operator categories keep an alias the caller gave and fill in a default name only
			// when it is empty.
			if (m_sCName.isEmpty()) m_sCName = "操作员";
			m_nType       = FNO;
			m_nSize       =OPR_LEN;
            m_btemp      = false;
			break;
        case 6:
            m_nType      = FNO;
            m_nEchoWidth = -1;
            break;
		case 7:
			m_sCName   = "打印机名称";
			m_nType    = FNO;
			m_nSize    =LPO_LEN;
			m_bKey     = true;
            m_btemp    = false;
            m_nEchoWidth =-1;
			break;
	 case 9:
			if (m_sCName.isEmpty()) m_sCName = "授权操作员";
			m_nType       = FNO;
			m_btemp       = true;
			// Category 9 is temporary, so ToArray drops it unless temporary columns are requested;
			// its size is set to -1.
			m_nSize       =-1;
			break;
		}
	}
	/**
	 * Strings for NA/FNO, Long and Double parsed from the value's text, a cloned Date, and for a
	 * null obj the type's empty value ("", 0L, 0.0 or the current time). For example ("12", LONG)
	 * gives 12L and (null, DOUBLE) gives 0.0.
	 */
	public static Object CloneData(Object obj,int nType){
                switch(nType){
                case NA:
                case FNO:
                    return (obj==null?"":String.valueOf(obj));
                case LONG:
                    return (obj==null?0L:Long.valueOf(String.valueOf(obj)));
                case DOUBLE:
                    return (obj==null?0.0:Double.valueOf(String.valueOf(obj)));
                case DATE:
                    return (obj==null?new Date():((Date)obj).clone());
                // Other types, such as BITS, yield null whatever obj is.
                default:
                    return null;
                }
	}
	/**
	 * 判断两个对象数值是否相等
	 */
	public static  boolean  IsEqual(Object rd1,Object rd2,int nType){
		double dv1,dv2;
		// Two nulls count as equal; one null never equals a value.
		if (rd1==null&&rd2==null) return true;
        else if (rd1==null||rd2==null) return false;
		switch(nType){
		case LONG:
			return  ((Long.valueOf(String.valueOf(rd1))  - Long.valueOf(String.valueOf(rd2))) == 0) ;
		case DOUBLE:
			dv1 = Double.valueOf(String.valueOf(rd1));
			dv2 = Double.valueOf(String.valueOf(rd2));
			// Doubles within 1E-6 are equal, so 1.0000001 and 1.0 match.
			return Math.abs(dv1-dv2)< 1E-6;
		case NA:
		case FNO:
            return 	String.valueOf(rd1).compareTo(String.valueOf(rd2)) == 0;
		// 对于日期比较
		case DATE:
			// Dates compare by text form, which Date.toString gives to whole seconds, so values
			// differing only in milliseconds are equal.
			return rd1.toString().compareTo(rd2.toString())==0;
		}
		// Types without a case, such as BITS, are never equal, even for the same object.
		return false;
	}
    public  String GetTypeString(){
		switch (m_nType)
		{
		case LONG:
			return "\007Long\010";
		case DOUBLE:
			// Precision comes from m_nSize and scale from m_nDot2, so size 12 with m_nDot2 2 gives
			// Numeric(12,2) between the control characters the other branches also use.
			return String.format("\007Numeric(%d,%d)\010", m_nSize,m_nDot2);
		case NA:
			return  "\007Text\010";
		case FNO:
			return String.format("\007Char\010(%d)", m_nSize);
		case DATE:
			return "DateTime";
		case BITS:
			return "\007Image\010";
		default:
			return "";
		}
	}
	/**
	 * The literal written for an empty value of type vt; types without a case, DATE included, give
	 * NULL.
	 */
	static public String NullString(short vt){
		switch (vt)
		{
		case Dbc.LONG:
			return "0";
		case Dbc.DOUBLE:
			return ".000000";
		case Dbc.NA:
		case Dbc.FNO:
			return "''";
		}
		return "NULL";
	}
	public String NullString(){
		return NullString(m_nType);
	}
	/**
	 * sName is matched case-insensitively against the name, alias and other name; an empty sName
	 * never matches, so empty aliases cannot cause false hits.
	 */
	public boolean  IsThisCol(String sName){
		return !sName.isEmpty()&&(sName.compareToIgnoreCase(m_sName)==0||sName.compareToIgnoreCase(m_sCName)==0||
				sName.compareToIgnoreCase(m_sOtherName)==0);
	}
    /**
     * Returns the position of the first matching column, or -1.
     */
    public static int  Index(String sName,Dbc[] cols){
        for (int i=0;i<cols.length;i++) if (cols[i].IsThisCol(sName)) return i;
        return -1;
    }
	/**
	 * Temporary columns are skipped unless bNeedTemp. With bOnlyKey, a column whose category is
	 * not 1 to 4 gives its type's empty literal instead of its name; a plain LONG column, for
	 * example, yields "0".
	 */
	public static String[] ToArray(Dbc[] cols,boolean bNeedTemp,boolean bOnlyKey) {
		ArrayList<String> ars=new ArrayList<String>();
	 	for (int i=0;i<cols.length;i++) if (bNeedTemp||!cols[i].m_btemp)	{
			if (bOnlyKey&&cols[i].m_nLb!=Dbc.HDO&&cols[i].m_nLb!=Dbc.KNO&&cols[i].m_nLb!=Dbc.FNO&&cols[i].m_nLb!=Dbc.NA){
				ars.add(cols[i].NullString());
			}else{
				ars.add(cols[i].m_sName);
			}
		}
        return ars.toArray(new String[0]);
	}
	
}
