/*
 * Book records for the family-tree screens, adding rules about who may open, edit or change the
 * directory of a book. Pwr ranks a user against a book and its Enpower grant, and CanRead and
 * CanEdit both build on that rank. A book counts as new when its SUNAME is empty, as with the
 * placeholder entry the list screen adds.
 */
package com.callator.fybook.ui.FyBook;

import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.main.SysVar;

public class AFyBook extends FyBook {
    public AFyBook(){
        super();
    }
    public AFyBook(String sName, String sSuname) {
        super (sName, sSuname);
    }

    public boolean IsNew(){return GetString(SUNAME).isEmpty();}
    /**
     * A new book needs the user's add-book right; an existing one may only be changed by the user
     * whose USR matches the book's owner.
     */
    public boolean CanUpdateDir(Usr usr){
        if (IsNew()) return usr.CanAddBook();
        else return GetString(USR).compareTo(usr.GetString(Usr.USR)) == 0;
    }
    /**
     * Rank, lower is stronger: 0 owner, 1 grant on this BID with EDIT 1, 2 other grant on this BID
     * or SOURCE 2, -1 no access.
     */
    public int Pwr (Usr usr, Enpower pwr){
        if (GetString(USR).compareTo(usr.GetString(Usr.USR)) == 0) return 0;
        else if(pwr.GetLong(Enpower.BID) == GetLong(BID)) return pwr.GetLong(Enpower.EDIT) == 1 ? 1 : 2;
        else if(GetLong(SOURCE) == 2) return 2;

        return -1;
    }
    public boolean CanRead(Usr usr, Enpower pwr){
        if (Pwr (usr , pwr) < 0) return false;
        return true;
    }
    /**
     * Needs a read rank, the add-book right, and rank 0 or 1, so a rank-2 book stays read-only.
     */
    public boolean CanEdit (Usr usr, Enpower pwr){
        if (!CanRead (usr , pwr)) return false;
        if (!usr.CanAddBook()) return false;

        if ( Pwr (usr , pwr) <= 1) return true;
        else return false;
    }
    /**
     * Books without an owner USR are matched by NAME, owned books by BID.
     */
    public boolean IsSame(AFyBook rd){
        if(GetString(USR).isEmpty())  return GetString(NAME).compareTo(rd.GetString(NAME)) == 0;
        else return GetLong(BID) == rd.GetLong(BID);
    }
    public static String ImgPath(boolean bIsLocal){
        return ImgPath(bIsLocal ?
                SysVar.m_book.BookPath(SysVar.LocalRoot(), true)
                : SysVar.m_book.BookPath());
    }
}
