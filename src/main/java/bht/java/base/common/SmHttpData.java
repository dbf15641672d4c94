/*
 * Packs a JSON object and a set of byte blobs into one byte array and unpacks it again: a length
 * prefix, the UTF-8 JSON text, then the blobs back to back. GetBytes records each blob's length in
 * the JSON under "BityeArray" so that FromBytes can split the tail. FromBytes checks each length
 * against the bytes left before copying.
 */
package bht.java.base.common;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmHttpData {
	
	public SmHttpData(){}
	
	public static byte[] GetBytes(JSONObject js,byte[][] bf) {
		int len_js=0,len_bf=0;
		if (bf!=null&&bf.length>0) {
			JSONArray jr=new JSONArray();
			for (int i=0;i<bf.length;i++) {
				if (bf[i]==null) continue;
				jr.put(bf[i].length);
				len_bf+=bf[i].length;
			}
			// The caller's js gets the length array added. Null blobs are skipped both here and
			// when copying, so lengths and bytes stay in step; blobs of 3 and 5 bytes store [3,5]
			// and add 8 bytes.
			if (js==null) js=new JSONObject();
			try {
				js.put("BityeArray", jr);
			} catch (JSONException e) {
				return null;
			}
		}
		byte[] byt_js=null;
		if (js!=null) {
			byt_js=js.toString().getBytes(StandardCharsets.UTF_8);
			len_js=byt_js.length;
		}
		byte[] data=new byte[4+len_js+len_bf];
		byte[] len_js_byt=Bht.IntToBytes(len_js);
		int pos=0;
		for (int i=0;i<len_js_byt.length;i++) data[pos++]=len_js_byt[i];
		for (int i=0;i<len_js;i++) data[pos++]=byt_js[i];
		if (len_bf>0) {
			for (int i=0;i<bf.length;i++) {
				if (bf[i]==null) continue;
				for (int j=0;j<bf[i].length;j++) data[pos++]=bf[i][j];
			}
		}
		return data;
	}
	public static Object[] FromBytes(byte[] data) {
		if (data.length<4) return null;
		int len_js=Bht.ByteToInt(data,0);
		// A zero JSON length is refused, so a frame built from a null js and no blobs reads back
		// as null.
		if (len_js<=0||len_js>data.length-4) return null;
		byte[] byt_js=new byte[len_js];
		int pos=4;
		for (int i=0;i<len_js;i++)  byt_js[i]=data[pos++];
		String sjs=new String(byt_js,StandardCharsets.UTF_8);
		if (Bht.IsEmpty(sjs)) return null;
		JSONObject js=Bht.JsonObj(sjs);
		if (js==null) return null;
		if (!js.has("BityeArray"))return new Object[] {js,null}; 
		JSONArray jr=null;
		try {
			jr=js.getJSONArray("BityeArray");
		} catch (JSONException e1) {}
		if (jr==null)return new Object[] {js,null};
		byte[][] bf=new byte[jr.length()][];
		int remain=data.length-pos;
		try {
			for (int i=0;i<bf.length;i++) {
				int len=jr.getInt(i);
				// A length that is negative or exceeds the bytes left keeps the JSON but drops all
				// blobs.
				if (len<0||len>remain) return new Object[] {js,null};
				remain-=len;
				bf[i]=new byte[len];
			}
		} catch (JSONException e) {	return new Object[] {js,null};}
		for (int i=0;i<bf.length;i++) {
			for (int j=0;j<bf[i].length;j++) bf[i][j]=data[pos++];
		}
		return new Object[] {js,bf};
	}
}
