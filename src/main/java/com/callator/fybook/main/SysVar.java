/*
 * Holds the app's session state in static fields: the signed-in user, the current book, the user's
 * rights on that book and the last member-list ID. Init keeps the application context and restores
 * this state from a JSON config file in the app's files directory. SaveVars writes back the same
 * keys that ReadVars reads, so the two must stay in step. Path helpers build a book's local
 * folder, its "fyb" database file and per-member folders, using the current book's name when none
 * is given. Permission checks hand the user and rights to the current book.
 */
package com.callator.fybook.main;

import bht.java.base.common.Bht;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.common_android.ABht;
import com.callator.fybook.ui.FyBook.AFyBook;

import android.content.Context;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SysVar 
{

	/**
	 * Service terms and privacy policy text, built as one constant from lines joined with newline
	 * separators.
	 */
	public static final String m_Ruler="服务协议和隐私政策\n"+
			"一、服务协议\n" +
			"1、本软件提供家谱编修、阅读，生成纸质家谱电子文档功能。\n"+
			"2、使用本软件的人需要以真实身份注册成为本软件的用户。\n"+
			"3、本软件用户需要按年度交纳会费。\n" +
			"4、用户在使用本软件的某些特殊功能时，可能需要另行付费。\n" +
			"5、用户可以创建和编修自己的家谱，并且邀请和管理家谱的编者和读者。\n" +
			"6、家谱的版权属于家谱主编，家谱的编者和读者必须自觉服从主编的管理。\n" +
			"7、家谱内容（含成员个信息）的合法性由主编负完全责任。\n" +
			"8、本软件平台保证用户家谱数据的物理安全性。\n" +
			"二、隐私政策\n" +
			"示例科技公司（以下简称“我们”）非常重视用户的隐私和个人信息保护。您在使用我们的产品与/或服务时，我们可能会收集和使用您的相关信息。我们希望通过隐私政策向您说明我们在您使用我们的产品与/或服务时如何收集、使用这些信息。\n" +
			"1、当您注册时，您需要至少向我们提供您准备使用的我们账户名、密码、您本人的手机号码，我们将通过发送短信验证码来验证您的身份是否有效。您的用户名称默认为空，当您首次注册设置后即不可修改，这些信息均属于您的账户信息。\n" +
			"2、为了让您快速地找到您所需要的服务，我们可能会收集您使用我们服务的设备信息（包括设备名称、设备型号、设备识别码、操作系统和应用程序版本、语言设置、分辨率、服务提供商网络ID（PLMN））、浏览器类型来为您提供商品或服务信息展示的最优方式。\n" +
			"3、您可以选择我们关联方或与我们合作的第三方支付机构所提供的支付服务。支付功能本身并不收集您的个人信息，但我们需要将您的我们订单号与交易金额信息与这些支付机构共享以实现其确认您的支付指令并完成支付。“关联方”指一方现在或将来控制、受控制或与其处于共同控制下的任何公司、机构以及上述公司或机构的法定代表人。\n" +
			"4、基于摄像头（相机）的附加功能：您可以使用这个附加功能完成视频拍摄、拍照、扫码等功能。\n" +
			"5、基于图片上传的附加功能：您可以在我们上传您的照片来实现拍照购物功能和晒单及评价功能。\n" +
			"6、您充分知晓，以下情形中，我们搜集、使用个人信息无需征得您的授权同意：\n" +
			"（1）与国家安全、国防安全有关的；\n" +
			"（2）与公共安全、公共卫生、重大公共利益有关的；\n" +
			"（3）与犯罪侦查、起诉、审判和判决执行等有关的；\n" +
			"（4）出于维护个人信息主体或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n" +
			"（5）所收集的个人信息是个人信息主体自行向社会公众公开的；\n" +
			"（6）从合法公开披露的信息中收集的您的个人信息的，如合法的新闻报道、政府信息公开等渠道；\n" +
			"（7）根据您的要求签订合同所必需的；\n" +
			"（8）用于维护所提供的产品与/或服务的安全稳定运行所必需的，例如发现、处置产品与/或服务的故障；\n" +
			"（9）为合法的新闻报道所必需的；\n" +
			"（10）学术研究机构基于公共利益开展统计或学术研究所必要，且对外提供学术研究或描述的结果时，对结果中所包含的个人信息进行去标识化处理的；";

	public static String m_sSOftName="书香门第";
	// The setting fybook.server points the app at another server, e.g. a stand-in on this machine.
	public static String HttpUrl()
	{
		return System.getProperty("fybook.server", "http://app.example:8083/");
	}
	public static Usr m_usr=new Usr();
	public static AFyBook m_book=new AFyBook();
	public static Enpower m_pwr=new Enpower();
	public static Context m_context=null;

	/**
	 * Keeps the application's context and reads the saved login; an unreadable one is dropped.
	 */
	public static void Init(Context context)
	{
		// Only the application context is stored, so this static field does not keep an Activity
		// alive.
		m_context=context.getApplicationContext();
		// ReadVars can fail after filling some objects, so Empty resets all three and no
		// half-loaded login remains.
		if(!ReadVars()) Empty();
	}
	public static boolean CanAddBook()
	{
		return m_usr.CanAddBook();
	}


	public static boolean CanEdit()
	{
		return m_book.CanEdit(m_usr, m_pwr);
	}
	public static boolean CanRead()
	{
		return m_book.CanRead(m_usr, m_pwr);
	}

	public static String LocalRoot()
	{
      return ABht.App().getFilesDir().getPath();
	}
	public static String Ext()
	{
		return "fyb";
	}
	// Without a name the current book's name is used.
	public static String LocalPath(String sName)
	{
		// If the current book has a name, a fresh FyBook with that name computes the path;
		// otherwise the current book object does. For example, LocalPath("") with current book
		// "Li" becomes new FyBook("Li","").BookPath(root, true).
		if(Bht.IsEmpty(sName))sName=m_book.GetString(FyBook.NAME);
		FyBook bk=m_book;
		if(!Bht.IsEmpty(sName))bk=new FyBook(sName, "");
		return bk.BookPath(LocalRoot(), true);
	}
	public static String LocalMenPath(String sBKName,long menID)
	{
		// The member ID is turned into decimal text and linked under the book folder, so ID 42
		// gives a folder named "42".
		return Bht.LinkPath(LocalPath(sBKName),String.valueOf(menID));
	}
	public static String LocalMenPath(long menID)
	{
		return LocalMenPath(null,menID);
	}
	public static String LocalPath()
	{
		return LocalPath("");
	}
	public static String LocalDbPath(String sBKName)
	{
		if(Bht.IsEmpty(sBKName))sBKName=m_book.GetString(FyBook.NAME);
		// With no name from either the argument or the current book, callers get "" rather than a
		// path.
		if(Bht.IsEmpty(sBKName))return "";
		// For a book "Li", this gives LocalPath("Li") followed by ".fyb".
		return LocalPath(sBKName)+"."+Ext();
	}
	public static String LocalDbPath()
	{
		return LocalDbPath(null);
	}
	public static boolean IsLoggin()
	{
	  // Login is judged by whether the current book is new, not by the user object.
	  return  !m_book.IsNew();
	}
	public static boolean IsChief()
    {
		// The user is chief only when their USR string exactly equals the book's USR field.
		return (m_usr.GetString(Usr.USR).compareTo(m_book.GetString(FyBook.USR))==0);
    }
       public static String ConfigName()
       {
    	   return Bht.LinkPath(LocalRoot(),"SmConfig.ini");
       }
       public static void Empty()
       {
    	   m_usr.InitData();
    	   m_book.InitData();
    	   m_pwr.InitData();
       }
       public static long m_LastMenListID = -1;
       public static long m_RootMenListID = -1;
       
       // A missing config file is not an error.
       public static boolean ReadVars()
       {
    	File fp=new File(ConfigName());
    	// Returns true and leaves the defaults untouched.
    	if (!fp.exists())return true;
 		JSONObject js = Bht.ReadJson(ConfigName());
 		// The file exists but could not be parsed.
 		if (js == null) return false;
 		try 
 		{
 			if (!m_usr.FromJson(js.getJSONObject(m_usr
 					.GetTab(0))))
 				return false;
 			if (!m_book.FromJson(js.getJSONObject(m_book
					.GetTab(0))))
				return false;
 			// the user's rights on the book, so that an editor or reader keeps them
 			if (js.has(m_pwr.GetTab(0)) && !m_pwr.FromJson(js.getJSONObject(m_pwr.GetTab(0))))
 				return false;
 			
 			// getLong throws when the key is absent, and that makes the whole read return false.
 			m_LastMenListID=js.getLong("LastMenListID");
 			return true;
 		} catch (JSONException e) 
 		{
 			return false;
 		}
       }
       public static boolean SaveVars()
       {
    	   JSONObject js=new JSONObject();
    	   try {
			js.put(m_usr.GetTab(0), m_usr
					.ToJson(null));
			js.put(m_book.GetTab(0), m_book
					.ToJson(null));
			// The rights are always written, while ReadVars also accepts files that lack them.
			js.put(m_pwr.GetTab(0), m_pwr.ToJson(null));
			js.put("LastMenListID", m_LastMenListID);
		} catch (JSONException e) {
			return false;
		}
    	   // The result depends on whether the file write succeeds.
    	   return Bht.SaveJson(ConfigName(), js);
       }
       public static String GetApkName(long ver)
       {
    	   // A negative ver drops the number and gives "fybook_app_v.apk"; ver 12 gives
    	   // "fybook_app_v12.apk".
    	   return "fybook_app_v"+(ver<0?"":String.valueOf(ver))+".apk";
       }
}
