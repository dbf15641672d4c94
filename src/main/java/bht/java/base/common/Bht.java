/*
 * Static helpers for CJK-oriented text and file handling: substring slicing with clamping instead
 * of exceptions, path strings normalised to forward slashes, recursive directory creation,
 * deletion and copying, JSON files, stream and byte conversion, and punctuation and width
 * handling. The class holds no state. Path helpers such as FatherPath and CreateDir feed the
 * writers SaveJson and WriteFile, and left and mid underpin most string edits. Many methods report
 * failure by returning false, null or an empty object rather than throwing, while CopyFile passes
 * its exceptions to the caller.
 */
package bht.java.base.common;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Bht {
	
	/**
	 * 重复查找字符数组内每个字符
	 * @param str 主字符串
	 * @param sub 判断字符串
	 * @return 第一个字符的下标或-1
	 */
	public static int IndexOneOf(String str,String sub) {
		// The index returned is a position in sub, not in str: IndexOneOf("hello","xyl") returns 2
		// because 'l' is the first char of sub that str contains.
		for(int i = 0;i < sub.length();i++) {
			if (str.indexOf(sub.charAt(i)) >=0) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * 去除尾部的连续的字符串
	 * @param str 主字符串
	 * @param sChars 要去除的字符集合
	 * @return 去除过的字符串
	 */
	public static String DropLastChar(String str,String sChars) {
		// Trims one char at a time from the end while it is in sChars, so
		// DropLastChar("a//\\","/\\") gives "a".
		for(int i = str.length() - 1;i >=0;i--) {
			if (sChars.indexOf(str.charAt(i)) < 0) { break; }
			str=left(str,str.length() - 1);
		}
		return str;
	}
	
	/**
	 * 连接路径(自动在path尾部增加path分隔符)
	 * @param path 需要连接的路径
	 * @param name 添加到路径尾部的路径
	 * @return 连接处理后的路径
	 */
	public static String LinkPath(String path,String name) {
		// Trailing separators are dropped first so exactly one slash joins the parts:
		// LinkPath("C:\\x\\","y") gives "C:/x/y".
		String sRet=DropLastChar(path, "/\\") + "/" + name;
		return sRet.replace("\\","/");
	}

	/**
	 * 保存json数据到文件
	 * @param sPath 保存的文件路径
	 * @param js 要保存的json数据
	 * @return 成功返回true,否则返回false
	 */
	public static boolean SaveJson(String sPath,JSONObject js) {
		// The result of CreateDir is ignored; if the folder cannot be made, the FileWriter throws
		// and false is returned.
		CreateDir(FatherPath(sPath));
		try (FileWriter fw = new FileWriter(sPath, false)) {
			fw.write(js.toString());
			fw.flush();
			return true;
		}catch(IOException e) {
			return false;
		}
	}
	
	/**
	 * 读取json文件数据
	 * @param sPath 要读取的文件路径
	 * @return 成功返回数据，否则返回空的json对象
	 */
	public static JSONObject ReadJson(String sPath){
		String str = "";
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(sPath));
			String line;
			while ((line = br.readLine()) != null){
				// Lines are joined without newlines, which JSON parsing tolerates; a missing file
				// leaves str empty, and parsing that falls through to the empty object.
				str += line;
			}
		}catch(IOException e) {
		}finally{
			try {
				if(br != null) {
					br.close();
				}
			}catch(IOException e) {
			}
		}
		try {
			return new JSONObject(str);
		}catch(JSONException e) {
			return new JSONObject();
		}
	}

    //输入半角，输出全角
    public static String ToFull(String input) {  
    	char[] c = input.toCharArray();  
        for (int i = 0; i < c.length; i++) {  
            if (c[i] == 32) {//半角空格  
                c[i] = (char) 12288;//全角空格  
                continue;  
            }  
            // Every char below 127 other than space is shifted into the fullwidth block, for
            // example 'A' (65) becomes 65313.
            if (c[i] < 127)//其他半角字符
                c[i] = (char) (c[i] + 65248);  
        }  
        return new String(c);  
    }  

    //输入全角，输出半角
    public static String ToHalf(String input) {  
        char[] c = input.toCharArray();  
        for (int i = 0; i < c.length; i++) {  
            if (c[i] == 12288) {//全角空格  
                c[i] = (char) 32;//半角空格  
                continue;  
            }  
            // The open range 65281..65374 maps back to 33..126, the inverse of ToFull's shift.
            if (c[i] > 65280 && c[i] < 65375)//全角字符
               c[i] = (char) (c[i] - 65248);  
        }  
        return new String(c);  
    } 
    
	public static String left(String str,int len) {
		if (len <= 0) { return ""; }
		if (len >= str.length()) { return str; }
		return str.substring(0, len);
	}
	public static String mid(String str,int idx,int len){
		if (idx < 0) { idx = 0; }
		if (len == 0) { return ""; }
		// A negative len means "to the end"; a start past the end makes len negative, so the next
		// check returns "".
		if (len < 0 || len > (str.length() - idx)) { len = str.length() - idx; }
		if(idx >= (idx + len)) { return ""; }
		return str.substring(idx, idx + len);
	}
	public static String mid(String str,int idx) {
		return mid(str,idx,-1);
	}
	public static String right(String str,int len) {
		// A len larger than the string gives a negative start, which mid clamps to 0, so the whole
		// string is returned.
		return mid(str,str.length() - len);
	}
	public static String set(String str,int idx,char c) {
		// Replaces the char at idx, for example set("abc",1,'x') gives "axc"; an idx at or past
		// the end appends c instead.
		return left(str,idx) + c + mid(str,idx + 1);
	}

	public static String DbChar(int n) {
		return String.format("Char(%d)",n);
	}
	
	public static String FileExt(String f) {
		// The last dot anywhere is used, so a dot in a folder name counts: "a.b/c" gives "b/c".
		int i=f.lastIndexOf('.');
		if(i<0) return "";
		return mid(f,i+1);
	}
	
	public static String FatherPath(String f) {
		f=f.replace("\\","/");
		int j=f.lastIndexOf('/');
		if(j>=0) return left(f,j);
		return "";
	}
	public static String FileName(String f) {
		f=f.replace("\\","/");
		int j=f.lastIndexOf('/');
		if(j>=0) f=mid(f,j+1);
		return f;
	}
	
	public static String FileTitle(String f) {
		f=f.replace("\\","/");
		int i=f.lastIndexOf('.');
		int j=f.lastIndexOf('/');
		// The extension is cut only when the dot comes after the last slash, so "a.b/c" keeps "c"
		// whole.
		if(i>=0 && (j<0 || i>j)) f=left(f,i);
		if(j>=0) f=mid(f,j+1);
		return f;
	}
	
	/**
	 * 递归创建目录
	 * @param sDir 路径
	 * @return 成功返回true,失败返回false
	 */
	public static boolean CreateDir(String sDir){
		// Recursion ends at the first ancestor that exists; reaching an empty parent string makes
		// the whole call return false.
		if(sDir.isEmpty()){
			return false;
		}
		File f=new File(sDir);
		if(f.exists()){
			// An existing plain file at this path counts as failure.
			return f.isDirectory();
		}else{
			String sFa=FatherPath(sDir);
			if (!CreateDir(sFa)) { return false; }
			return f.mkdir();
		}
	}
	/**
	 * 删除文件(如果是目录则递归删除)
	 * @param sPath 要删除的文件或目录
	 * @return 成功返回true,否则返回false
	 */
	public static boolean DeletePath(String sPath){
		if(sPath.isEmpty()){
			return false;
		}
		File f=new File(sPath);
		if(!f.exists()){
			return true;
		}
		if(f.isDirectory()){
			File[] fs=f.listFiles();
			// Children go first because File.delete only removes empty folders; the first failed
			// child stops the walk and returns false.
			for(int i=0;i<fs.length;i++){
				if(!DeletePath(fs[i].getAbsolutePath())){
					return false;
				}
			}
		}
		return f.delete();
	}
	
	/**
	 * 复制文件
	 * @param resource
	 * @param target
	 * @throws Exception
	 */
	public static void CopyFile(String resource, String target) throws Exception {
		// 输入流

		FileInputStream inputStream = new FileInputStream(resource);
		// The bytes are read from inputStream directly and written through the buffered output,
		// which flush pushes out before closing.
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

		// 输出流
		FileOutputStream outputStream = new FileOutputStream(target);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
		// 缓冲数组
		byte[] bytes = new byte[2048];
		int len;
		while ((len = inputStream.read(bytes)) != -1) {
				bufferedOutputStream.write(bytes, 0, len);
		}
		// 刷新此缓冲的输出流
		bufferedOutputStream.flush();

		// 关闭流
		bufferedInputStream.close();
		bufferedOutputStream.close();
		inputStream.close();
		outputStream.close();
	}
	
	/**
	 * 复制目录
	 * @param src
	 * @param dest
	 * @return
	 */
	public static boolean CopyDir(String src,String dest){
		// A plain file is copied straight to dest; a folder is rebuilt under dest child by child.
		if(IsEmpty(src) || IsEmpty(dest)) return false;
		File f=new File(src);
		if(!f.exists()) return false;
		String absolutePath=f.getAbsolutePath();  
		if (!f.isDirectory()) {
			try {
				CopyFile(absolutePath,dest);
			}catch(Exception e) {
				return false;
			}
			return true;
		}
		if(!CreateDir(dest)) return false;

		File fd=new File(dest);
		if(!fd.exists()) return false;
		String absolutePath1=fd.getAbsolutePath();
		boolean bret=true;
		
		File[] fs=f.listFiles();  
		for(int i=0;i<fs.length;i++){  
			  
			String _src=fs[i].getAbsolutePath();  
			// Strips the source prefix from the child path: src "/a" and child "/a/b.txt" leave
			// "/b.txt", appended to dest's absolute path.
			String _dest=absolutePath1+right(_src,_src.length()-absolutePath.length());
	
			// A failed child does not stop the loop; the remaining entries are still copied and
			// false is returned at the end.
			if(!CopyDir(_src,_dest)) bret=false;
	    }
		return bret;
	}
	
	public static boolean MoveFile(String src,String dest){
		File srcf=new File(src);
		File destf=new File(dest);
		// Refuses to overwrite; otherwise relies on File.renameTo, whose boolean is the result.
		if(destf.exists()) return false;
		return srcf.renameTo(destf);
	}
	
	/**
	 * 输入流转换为字节
	 * @param in 要处理的输入流
	 * @return 数据字节
	 */
	public static byte[] InputStreamToBytes(InputStream in){
        byte[] bf = null;
        ByteArrayOutputStream out;
		try {
	        out = new ByteArrayOutputStream();
	        byte[] b = new byte[4096];
	        // Reads until end of stream; the caller's stream is left open, and any IOException
	        // yields null.
	        for (int n; (n = in.read(b)) != -1;) {
	            out.write(b, 0, n);
	        }
	        bf=out.toByteArray();
	        out.close();
		} catch (IOException e) {
		}        
        return bf;		
	}
	/**
	 * 数据流转字符串
	 * @param in
	 */
	
	public static String InputStreamToString(InputStream in){
		byte[] buff= InputStreamToBytes(in);
		if (buff==null) return null;
		return new String(buff,StandardCharsets.UTF_8);
		
	}
	
	public static InputStream byteTOInputStream(byte[] in) throws Exception{
        return new ByteArrayInputStream(in);
	}	
	public static InputStream StringTOInputStream(String in) throws Exception{
	    // ISO-8859-1 maps only chars up to 255; getBytes replaces others with '?', and
	    // InputStreamToString decodes UTF-8, so the two are not inverses for such text.
	    return new ByteArrayInputStream(in.getBytes(StandardCharsets.ISO_8859_1));
	}

	/**
	 * 判断是否为null或""
	 * @param str 要判断的字符串
	 * @return 为null或""返回true
	 */
	public static boolean IsEmpty(String str) {
		return (str==null || str.isEmpty());
	}

	/**
	 * 获取一个len位的验证码
	 * @param len
	 * @return
	 */
	public static String MsgCode(int len) {
		// A non-positive length falls back to 6 digits; each digit is 0-9, so the code may start
		// with 0.
		if(len<=0) len=6;
		StringBuilder code=new StringBuilder();
		SecureRandom ran = new SecureRandom();
		for(int i=0;i<len;i++){
			code.append(ran.nextInt(10));
		}
		return code.toString();
	}
	
	/**
	 * 字符串转json
	 * @param sjson 要转换的字符串
	 * @return 转换成功返回json对象,否则返回null
	 */
	public static JSONObject JsonObj(String sjson) {
		if (sjson==null) {return null;}
		try {
			JSONTokener jt=new JSONTokener(sjson);
			Object v=jt.nextValue();
			// Only the first value is parsed: "[1]" returns null, and text after a complete object
			// is not checked.
			if(v instanceof JSONObject) {return (JSONObject)v;}
		} catch(JSONException e){ }
		return null;
	}
	
	/**
	 * 字节组转整数
	 * @param bytes 字节数组
	 * @param StartPos 起始字节
	 * @return 整数数值
	 */
	public static int ByteToInt(byte[] bytes,int StartPos) {
		int value=0;
		for(int i=0;i<4;i++) {
			int shift=(4-1-i) * 8;
			// Big-endian: bytes 00 00 01 02 give 258; the mask keeps negative bytes from
			// sign-extending.
			value +=(bytes[StartPos+i] & 0x000000FF) << shift;
		}
		return value;
	}
	
	public static byte[] IntToBytes(int value){
		byte[] result = new byte[4];
		// Writes the most significant byte first, the layout ByteToInt reads back.
		result[0] = (byte) ((value >> 3*8) & 0xFF);
		result[1] = (byte) ((value >> 2*8) & 0xFF);
		result[2] = (byte) ((value >> 1*8) & 0xFF);
		result[3] = (byte) ((value >> 0*8) & 0xFF);
		return result;
	}
	
	/**
	 * 获取文件长度最大2147483647字节
	 * @param filename 文件路径
	 * @return 文件数据
	 */
	public static byte[] FiletoBytes(String filename) {
	    File file = new File(filename); 
	  
	    long fileSize = file.length(); 
	    // A missing file reports length 0, but opening the stream then throws and null is
	    // returned.
	    if (fileSize > Integer.MAX_VALUE) { return null; }
	  
	    byte[] buffer = new byte[(int) fileSize]; 
	    FileInputStream fi = null;
	    int offset = 0; 
	    int numRead =0;
	    try { 
	    	fi = new FileInputStream(file);
		    // read may return fewer bytes than asked, so the loop continues until the buffer is
		    // full or end of file.
		    while (offset < buffer.length 
		           && (numRead=fi.read(buffer, offset, buffer.length -offset)) >= 0) { 
		         offset += numRead; 
		    }
	    } catch(IOException e) { return null;
	   }finally {
		   if(fi!=null) try{fi.close();}catch(IOException e) {}
	   }
		return buffer;
	}
	
	/**
	 * 比较两个字节数组，返回不同的下标+1
	 * @param b1
	 * @param b2
	 * @return 如果完全一样返回0 b1==null || b2==null返回 -1.如果长度不一样返回最小长度+1。如果内容不一样返回第一个不一样的下标+1。
	 */
	public static int Compare(byte[] b1,byte[] b2) {
		if(b1==null && b2==null) { return 0; }
		if(b1==null || b2==null) { return -1; }
		// For example, lengths 3 and 5 give 4, and {1,2} against {1,3} gives 2.
		if(b1.length!=b2.length) { return Math.min(b1.length,b2.length)+1; }
		for(int i=0;i<b1.length;i++) {
			if(Byte.compare(b1[i], b2[i])!=0) { return i+1; }
		}
		return 0;
	}
	
	/**
	 * 把数据写入到文件
	 * @param path 要写入的文件路径
	 * @param bytes 要写入的数据
	 * @return 成功返回true,否则返回false
	 */
	public static boolean WriteFile(String path,byte[] bytes) {
		String sFather=FatherPath(path);
		if(!sFather.isEmpty()) {CreateDir(sFather);}
		try (FileOutputStream out = new FileOutputStream(path)) {
			FileChannel fileChannel = out.getChannel();
			fileChannel.write(ByteBuffer.wrap(bytes));
			// force(true) pushes data and metadata to the device before true is returned.
			fileChannel.force(true);
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}
		return true;
	}

	/**
	 * 从json数组转换成字符串数组
	 * @param jr
	 * @return
	 */
	public static List<String> JsonToStringArray(JSONArray jr){
		try {
			List<String> ars=new ArrayList<String>();
			for(int i=0;i<jr.length();i++){
				ars.add(jr.getString(i));
			}
			return ars;
		}catch(JSONException e){}
		return null;
	}
	
	/**
	 * 从文件中读取数据保存到数据流
	 * @param sFnaa 文件路径
	 * @param os 要写入的数据流
	 * @return
	 */
	public static boolean FileToOutputStream(String sFnaa,OutputStream os) {
		InputStream is=null;
		try {
			is = new FileInputStream(sFnaa);
			byte[] bf=new byte[1024];
	        int len;
			while((len=is.read(bf))!=-1) {
	            os.write(bf, 0, len);
	        }
			return true;
		} catch (FileNotFoundException e) {
			return false;
		} catch (IOException e) {
			return false;
		}finally {
			// os is never closed here; a close failure on the file returns false, overriding an
			// earlier true.
			if(is!=null) {try {is.close();} catch (IOException e) {return false;}}
		}
	}
	
    public static boolean IsChinesePunc(char c) {
    	Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
        // Tests Unicode block membership, so fullwidth letters and digits from the
        // halfwidth-and-fullwidth block also count.
        if (ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
        || ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
        || ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
        || ub == Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS 
        || ub == Character.UnicodeBlock.VERTICAL_FORMS) {
            return true;
        }
        return false;
    }
    public static boolean IsEngPunc(char ch) {  
        if (ch >= 33 && ch <= 34) { return true; }   //!"
        if (ch == 39 || ch==44) { return true; }     //',
        if (ch == 46 || ch==58) { return true; }     //.:
        if (ch == 59 || ch==63) { return true; }   //;?
        return false;
    }  
    public static boolean IsPunc(char c) {
    	return IsEngPunc(c) || IsChinesePunc(c);
    }
    public static String DropLastPunc(String str) {
    	if(IsEmpty(str)) return str;
    	// Drops at most one trailing mark.
    	if(IsPunc(str.charAt(str.length()-1))) return left(str,str.length()-1);
    	return str;
    }
    public static String AddLastPunc(String str,char c) {
    	if(IsEmpty(str)) return str;
    	if(IsPunc(str.charAt(str.length()-1))) return str;
    	return str + c;
    }
    public static String AddLastPunc(String str) {
    	return AddLastPunc(str,(char)12290);//'。'
    }
    public static String Link(String s1,String s2,String lnk) {
    	if(s1==null) s1="";
    	if(s2==null) s2="";
    	if(!s1.isEmpty()) {
    		String sPunc="。，、；";
    		// ToHalf turns only the comma and semicolon into ASCII, so the set is 。 ， 、 ； , ; and
    		// '.'.
    		sPunc=sPunc+ToHalf(sPunc)+".";
			// A trailing mark from this set on s1 is removed so the joiner does not double it:
			// Link("好。","走") gives "好，走".
			int i=sPunc.indexOf(s1.charAt(s1.length()-1));
    		if(i>=0) {
    			s1=Bht.left(s1, s1.length()-1);
    		}
    	}
    	// The joiner is added only when both parts are non-empty, so Link("","b") returns "b".
    	if(!IsEmpty(s1) && !IsEmpty(s2)) s1=s1+lnk;
    	return s1+s2;
    }
    public static String Link(String s1,String s2) {
    	return Link(s1,s2,"，");
    }
    
    public static String AddSpacee(String str,boolean bAdd) {
    	if(str.isEmpty()) {return "";}
    	// split drops trailing empty strings, so blank lines at the end do not survive the join.
    	String[] ars=str.split("\n");
    	for(int i=0;i<ars.length;i++) {
    		while(ars[i].length()>0 && Character.isSpaceChar(ars[i].charAt(0))) {
    			ars[i]=mid(ars[i],1);
    		}
    		// Two ideographic spaces (U+3000) indent each line after its leading space chars are
    		// stripped.
    		if(bAdd) {ars[i]="　"+"　"+ars[i];}
    	}
    	return String.join("\n",ars);
    }
}
