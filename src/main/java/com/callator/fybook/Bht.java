/*
 * Static helpers for the book screens: full-width and half-width text conversion, substring cuts
 * that clamp bad indexes instead of throwing, path splitting, recursive directory create and
 * delete, file copy and rename, and locking of a view tree. The path helpers first turn
 * backslashes into forward slashes and are built on left and mid. CreateDir recurses through
 * FatherPath.
 */
package com.callator.fybook;

import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class Bht {
    /**
     * Adds 65248 to each char below 127 to reach its full-width form, e.g. 'A' 65 becomes 65313.
     * Space is mapped to U+3000 first, since 32+65248 falls outside the full-width block.
     */
    public static String ToFull(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == ' ') {
                c[i] = (char) 12288;
                continue;
            }
            if (c[i] < 127)
                c[i] += 65248;
        }
        return new String(c);
    }
    /**
     * Inverse of ToFull: U+3000 becomes a space, and 65281..65374 drop by 65248 to 33..126. Other
     * chars, such as CJK text, pass through unchanged.
     */
    public static String ToHalf(String input){
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] -= 65248;
        }
        return new String(c);
    }
    public static String left(String str,int len){
        if(len<=0)return "";
        if(len>=str.length())return str;
        else return str.substring(0,len);
    }
    /**
     * A negative idx becomes 0, and a negative or over-long len means "to the end".
     * mid("abcdef",2,3) is "cde". mid("abc",5) clamps len to -2, so the check below returns ""
     * instead of throwing.
     */
    public static String mid(String str,int idx,int len){
        if(idx<0)idx=0;
        if(len==0)return "";
        if(len<0||len>str.length()-idx)len=str.length()-idx;
        if(idx>=idx+len)return "";
        else return str.substring(idx,idx+len);
    }
    public static String mid(String str,int idx){
        return mid(str,idx,-1);
    }
    /**
     * right("abcdef",2) is mid from 4, giving "ef". A len longer than the string gives a negative
     * start that mid clamps to 0, returning the whole string.
     */
    public static String right(String str,int len){
        return mid(str,str.length()-len);
    }
    /**
     * set("abc",1,'x') is "a"+'x'+"c" = "axc". An idx at or past the end appends c, since left
     * gives the whole string and mid gives "".
     */
    public static String set(String str,int idx,char c){
        return left(str,idx)+c+mid(str,idx+1);
    }
    /**
     * Pre-order list of every descendant, with each child placed before its own subtree; v itself
     * is not included.
     */
    public static ArrayList<View> GetAllChildren(View v) {
        ArrayList<View> all = new ArrayList<View>();
        if (!(v instanceof ViewGroup)) {
            return all;
        }
        ViewGroup vp = (ViewGroup) v;
        for (int i = 0; i < vp.getChildCount(); i++) {
            View ctrl = vp.getChildAt(i);
            all.add(ctrl);
            all.addAll(GetAllChildren(ctrl));
        }
        return all;
    }
    /**
     * Every EditText loses its background either way. With bCanEdit false, key listeners are also
     * removed and check boxes and radio buttons are disabled; passing true restores nothing.
     */
    public static void SetEditableForAllChildren(View root, boolean bCanEdit){
        ArrayList<View> ctrls= GetAllChildren(root);
        for(View ctrl:ctrls){
            if (ctrl instanceof EditText) {
                ((EditText)ctrl).setBackground(null);
                if (!bCanEdit)
                    ((EditText)ctrl).setKeyListener(null);
                continue;}
            if (ctrl instanceof CheckBox
                    || ctrl instanceof RadioButton) {
                if (!bCanEdit)
                    ctrl.setEnabled(false);
            }
        }
    }
    /**
     * Replaces all existing filters; an n of zero or less changes nothing.
     */
    public static void SetEditMaxLength(EditText ed,int n){
        if(n<=0)return;
        ed.setFilters(new InputFilter[]{new InputFilter.LengthFilter(n)});
    }
    public static String DbChar(int n){
        return String.format("Char(%d)",n);
    }
    public static String FileExt(String f){
        int i = f.lastIndexOf('.');
        if (i < 0) return "";
        return mid(f, i + 1);
    }

    /**
     * "d\\b\\c.fy" gives "d/b". No separator, or one only at index 0, gives "".
     */
    public static String FatherPath(String f){
        String str = f.replace("\\", "/");
        int j = str.lastIndexOf('/');
        if (j >= 0) return left(str, j);
        return "";
    }

    public static String FileName(String f){
        String str = f.replace("\\", "/");
        int j = str.lastIndexOf('/');
        if (j >= 0) str = mid(str, j + 1);
        return str;
    }

    /**
     * "a/b.fy" gives "b". A dot is cut only if it follows the last slash, so "d.v/book" gives
     * "book".
     */
    public static String FileTitle(String f){
        String str = f.replace("\\", "/");
        int i = str.lastIndexOf('.');
        int j = str.lastIndexOf('/');
        if (i >= 0 && (j < 0 || i > j)) str = left(str, i);
        if (j >= 0) str = mid(str, j + 1);
        return str;
    }
    /**
     * Recurses upward until an existing directory is found, then creates each level with mkdir on
     * the way back. An empty path, a file in the way, or a failing ancestor gives false.
     */
    public static boolean CreateDir(String sDir) {
        if (sDir.isEmpty())
            return false;
        File f = new File(sDir);
        if (f.exists()) {
            if (!f.isDirectory()) {
                return false;
            }
        } else {
            if (!(CreateDir(FatherPath(sDir))))
                return false;
            if (!f.mkdir()) {
                return false;
            }
        }
        return true;
    }
    /**
     * Children are removed first because File.delete fails on a non-empty directory. A missing
     * path counts as deleted, and the first failure stops the walk.
     */
    public static boolean DeletePath(String sPath) {
        if (sPath.isEmpty())
            return false;
        File f = new File(sPath);
        if (!f.exists()) {
            return true;
        }
        if (f.isDirectory()) {
            File[] fs = f.listFiles();
            for (int i = 0; i < fs.length; i++) {
                if (!DeletePath(fs[i].getAbsolutePath())) {
                    return false;
                }
            }
        }
        if (!f.delete()) {
            return false;
        }
        return true;
    }
    /**
     * An existing file at dest is truncated and overwritten, while a directory there gives false.
     * Every I/O error prints its trace and returns false.
     */
    public static boolean CopyFile(String src,String dest){
        FileInputStream in;
        try {
            in = new FileInputStream(src);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        File file = new File(dest);
        if(file.exists()) {
            if(!file.isFile())return false;
        }else{
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        FileOutputStream out;
        try {
            out = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        byte[] buffer = new byte[1024];
        int c=0;
        // read gives -1 at end of stream; the for loop then writes nothing and the while ends.
        while (c>=0) {
            try {
                c = in.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
            for(int i=0;i<c;i++) {
                try {
                    out.write(buffer[i]);
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Won't overwrite: an existing dest gives false.
     */
    public static boolean MoveFile(String src,String dest){
        File srcf = new File(src);
        File destf = new File(dest);
        if (destf.exists()) return false;
        return srcf.renameTo(destf);
    }
    public static void EnableHomeButton(ActionBar actionBar){
        if(actionBar == null) return;
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
}
