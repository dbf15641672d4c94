/*
 * Defines the Usr account record and its fee rules. STATE sets the role: StateName maps 0, 1 and 2
 * to labels, and any nonzero state counts as paid in FeePaid and FeeNote. For state 0, LASTT holds
 * the paid-until date. SetFreeperiod sets it ten days ahead, GetUsrNextT computes one year past
 * the later of LASTT and now, and FeePaid compares LASTT with the current time.
 */
package bht.java.base.data;

import bht.java.base.common.Dbc;
import bht.java.base.common.Smrds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Usr extends Smrds {
    public static final short USR=0;    //系统使用注册的用户
    public static final short SID=1;    //客户端序列号
    public static final short NAME=2;   //注册名
    public static final short PSWD=3;   //密码
    public static final short T=4;  //注册时间
    public static final short FUSR=5;   //首次授权人
    public static final short FBID=6;   //首次授权家谱号
    public static final short LASTT=7;
    public static final short VISITS=8;
    public static final short STATE=9;  //用户状态
    /**
     * PSWD_LEN is a length value, not an m_Fields index, even though it sits among the indices.
     */
    public static final short PSWD_LEN=6;
    public Usr(){
        super();
        InitData();
    }
    public Usr(String sUsr, String sName) {
        super();
        InitData();
        set(USR, sUsr);
        set(NAME, sName);
    }
    public boolean CanAddBook(){
        return true;
    }
    /**
     * Column types here are passed as plain short codes. Usr is the only entry with a trailing
     * true and a "" default.
     */
    protected static Dbc[] m_Fields =
            {
                    new Dbc("Usr","账号",(short)3,11,(short)0,(short)0,"",true),
                    new Dbc("SID","客户端序列号",(short)3,50),
                    new Dbc("Name","姓名",(short)3,10),
                    new Dbc("Pswd","密码",(short)3,20),
                    new Dbc("T","注册时间",(short)5,0),
                    new Dbc("FUsr","首次授权人",(short)3,11),
                    new Dbc("FBID","首次授权谱号",(short)1,0,(short)0,(short)0,-1),
                    new Dbc("LastT","最后登录时间",(short)5,0),
                    new Dbc("Visits","登录次数",(short)1,0),
                    new Dbc("State","用户状态",(short)1,0),
            };

    @Override
    public Dbc[] flds() {
        return m_Fields;
    }
    @Override
    public String GetTabNa(int ntab) {
        return "用户账号";
    }

    @Override
    public String GetTab(int ntab) {
        return "Usr";
    }

    /**
     * Any state other than 0, 1 or 2 returns an empty string.
     */
    public String StateName(){
        switch ((int)GetLong(STATE)){
            case 0: return "普通用户";
            case 1: return "管理员";
            case 2: return "免费用户";
        }
        return "";
    }

    /**
     * Overwrites LASTT with now plus ten days, so a call on day 1 stores day 11 and FeePaid stays
     * true until then.
     */
    public void SetFreeperiod() {
        //设置试用期
        Date tCurT = new Date();
        Calendar ca = Calendar.getInstance();
        ca.setTime(tCurT);
        ca.add(Calendar.DAY_OF_YEAR, 10);
        tCurT = ca.getTime();
        set(LASTT, tCurT);
    }
	public double GetUsrFee()
	{
		return 30.0;
	}
    /**
     * Extends from LASTT while it is still in the future and from now otherwise, so early renewal
     * keeps the remaining time. For example, LASTT one month ahead gives a date one year and one
     * month away.
     */
    public Date GetUsrNextT(){
        Date tLastT = GetDate(LASTT);
        Date tCurT = new Date();
        Date tStartT = (tLastT.compareTo(tCurT)>0)?tLastT:tCurT;
        Calendar ca = Calendar.getInstance();
        ca.setTime(tStartT);
        ca.add(Calendar.YEAR, 1);
        return ca.getTime();
    }
    /**
     * A nonzero state skips the date check, and state 0 counts as paid while LASTT is at or after
     * the current time.
     */
    public boolean FeePaid(){
        //检查年费是否交过
        if(GetLong(STATE)!=(long)0) return true;
        Date tLastT  = GetDate(LASTT);
        Date tCurT = new Date();
        return (tLastT.compareTo(tCurT)>=0);
    }
    public String FeeNote(){
        if(GetLong(STATE)!=(long)0) return "您是" + StateName();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
        // The date is formatted as yyyy-MM-dd in the default time zone.
        return "会费到期日："+fmt.format(GetDate(LASTT));
    }
}
