/*
 * Lists the current book's chapters from the server and lets users with edit rights insert,
 * rename, reorder and delete them. LoadPage fetches the list. FillList substitutes defaults when
 * the list is empty, adds a trailing plus row for editors, and then creates or refreshes the
 * BooksAdapter. A tap opens the page for the row's chapter type, or the edit dialog when its ID is
 * negative. Context-menu actions work on a copy of the pressed row, and every successful server
 * change calls LoadPage again to redraw. lbIndex carries the chapter-type choice from the dialog's
 * list to its OK button.
 */
package com.callator.fybook.ui.books;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.BookDir;
import bht.java.base.data.FyBook;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.common_android.SmFragment;
import com.callator.fybook.main.SysVar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BooksFragment extends SmFragment {
    /**
     * Request code other pages use when starting this one through RunPage.
     */
    public static final int m_nClassID=30;

    /**
     * Set once in onCreateView. It controls the plus row, the context menu and the actions taken
     * on its items.
     */
    private boolean m_bCanEdit=false;//可编辑

    ListView m_list=null;
    /**
     * Index into the filtered type list shown by Edit. It is reset each time the add dialog opens.
     */
    private int lbIndex=0;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Must run first, because the ListView is then looked up through getView().
        Inflate(inflater,R.layout.fragment_books,container,false);

        m_list=getView().findViewById(R.id.books_list);

        m_bCanEdit= SysVar.CanEdit() && SysVar.m_pwr.GetLong(1)<0; //谁能编辑有谱文就看自己

        registerForContextMenu(m_list);  ////注册上下文菜单，这个一定要有
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override  //点按返回
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) { //long l是行ID，和i值一样
                // Works on a copy so that edits in the dialog never change the adapter's item.
                BookDir rd= (BookDir) m_list.getAdapter().getItem(i);
                rd= (BookDir) rd.Copy();
                if (rd.GetLong(BookDir.ID)>=0) Open(rd);
                else Edit(rd);
            }
        });

        // The request is asynchronous, so the view is returned empty and filled later by FillList.
        LoadPage();
        return getView();
    }


    @Override
    public void LoadPage() {
        JSONObject js=new JSONObject();
        try {
            // ntab 0 selects the book's chapter list.
            js.put("ntab",0);
            js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
        } catch (JSONException ignored) { return;}
        //取卷本列表，家师，名人列表在别的程序里
        new HttpHandler("BookDir/ReadAll",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jr=Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(getActivity(),jr)) return;

                List<Smrds> ard=null;
                try {
                    // A Count of zero or below yields an empty list, and FillList then supplies
                    // the default chapters.
                    int n=jr.getInt("Count");
                    if (n<=0) {//一个卷本都没有，FillList会补默认的
                        ard= new ArrayList<Smrds>();
                    } else {
                        JSONArray b=jr.getJSONArray("List");
                        ard=new BookDir().FromJson(b);
                    }
                } catch (JSONException ignored) {
                    return;
                }
                FillList(ard); //填充列表
            }

        };
    }

    private void FillList(List<Smrds> ard) {
        // A null list is treated like an empty one.
        if(ard==null) ard=new ArrayList<Smrds>();
        if (ard.size()<=0) {
            ard=BookDir.Def(SysVar.m_book.GetString(FyBook.SUNAME),SysVar.m_book.GetLong(FyBook.BID));//我用默认的章节填充
        }
        // The plus row is added only for editors. RN equals the chapter count, so with 5 chapters
        // it gets RN 5 and sits sixth. onCreateContextMenu relies on this row being last.
        if (m_bCanEdit) {
            BookDir rd=new BookDir();
            rd.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));
            rd.set(BookDir.RN,ard.size());
            rd.set(BookDir.NAME,"\u254b");//加号
            ard.add(rd);
        }
        // The first load creates the adapter, and later loads replace its contents in place.
        BooksAdapter adapter= (BooksAdapter) m_list.getAdapter();
        if (adapter==null) {
            adapter=new BooksAdapter(getActivity(),R.layout.books_item,ard);
            m_list.setAdapter(adapter);
        } else {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        int pos= ((AdapterView.AdapterContextMenuInfo)menuInfo).position;
        // Only editors get the menu, and only on a real chapter row.
        if (m_bCanEdit && pos<m_list.getAdapter().getCount()-1) { //最后一个是＋，不能动
            menu.add(0,0,0,"在此处插入一个新章节");
            menu.add(0,1,0,"修改章节名");
            // Moving up requires a row above it.
            if (pos>0) menu.add(0,2,0,"前移一个章节");
            // count-2 is the last real chapter. With 4 chapters plus the plus row, count is 5, so
            // position 3 gets no move-down item.
            if (pos<m_list.getAdapter().getCount()-2)  menu.add(0,3,0,"后移一个章节");
            menu.add(0,4,0,"删除此章节");
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (!m_bCanEdit) return super.onContextItemSelected(item);

        // Item IDs 0 to 4 from onCreateContextMenu select insert, rename, move up, move down and
        // delete.
        int pos=((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position;
        BookDir rd= (BookDir) m_list.getAdapter().getItem(pos);
        rd= (BookDir) rd.Copy();
        switch (item.getItemId()) {
            case 0:
                // Insert keeps the pressed row's other fields and marks it new with ID -1, so Edit
                // treats it as an addition.
                rd.set(BookDir.ID,-1);
                Edit(rd);
                break;
            case 1:
                Edit(rd);
                break;
            case 2:
                Move(rd, -1);
                break;
            case 3:
                Move(rd, 1);
                break;
            case 4:
                Delete(rd);
                break;
        }
        return super.onContextItemSelected(item);
    }

    private void Edit(BookDir rd) {
        // A negative ID means a new chapter, so the name starts blank and a type must be chosen.
        boolean bNew=rd.GetLong(BookDir.ID)<0;
        if (bNew) rd.set(BookDir.NAME,"");
        String str =bNew ? "新增章节":"修改章节名";
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle(str);
        final List<Smrds> lbs=BookDir.Lbs();
        if (bNew) { //去掉列表中已有的章节类型
            BooksAdapter adpt= (BooksAdapter) m_list.getAdapter();
            for (int i=0;i<lbs.size();i++) { //菜单在lbs中
                for (int j=0;j<adpt.getCount();j++) {
                    BookDir itm=(BookDir) adpt.getItem(j);
                    // Rows of type OTHER never match, so that type is always kept in the choices.
                    // Any other type already present in the list is removed.
                    if (itm.Lb()==BookDir.OTHER) continue; //100类章节可以有多个
                    if (itm.Lb()==((BookDir) lbs.get(i)).Lb()) {
                        // Decrementing i re-checks the element that shifted into this index. For
                        // example, types [A, B, OTHER] with an A row in the list leave [B, OTHER].
                        lbs.remove(i);
                        i--;
                        break;
                    }
                }
            }
            // The last remaining type is preselected.
            lbIndex=lbs.size()-1;//默认选最后一个
            String [] items=new String[lbs.size()];
            for (int i=0;i<lbs.size();i++) items[i]=lbs.get(i).GetString(BookDir.NAME);
            dlg.setSingleChoiceItems(items, lbIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    lbIndex=which;
                }
            });
        }
        EditText ed=new EditText(getActivity());
        ABht.SetText(ed,rd.GetString(BookDir.NAME));
        ed.setHint("在此录入章节名，在上面选择章节类型");
        // Limits input to the storage size of the NAME field.
        ABht.SetEditMaxLength(ed, rd.flds()[BookDir.NAME].m_nSize);
        dlg.setView(ed);
        dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String sNa=ed.getText().toString();
                sNa=sNa.trim();
                // A blank or all-space name shows a message and saves nothing. The dialog still
                // closes, so the user must open it again.
                if (sNa.isEmpty()) {
                    ABht.Msg(getActivity(),"章节名不能为空");
                    return;
                }
                rd.set(BookDir.NAME,sNa);
                // Only new chapters get a type, taken from the ID of the chosen entry in the type
                // list.
                if (bNew) rd.set(BookDir.LB,lbs.get(lbIndex).GetLong(BookDir.ID));
                Save(rd);
            }
        });
        dlg.setNeutralButton("取消", null);
        dlg.show();
    }

    /**
     * Sets BID to the current book and reloads the list once the server accepts.
     */
    private void Save(BookDir rd) {
        rd.set(BookDir.BID, SysVar.m_book.GetLong(FyBook.BID));
        JSONObject js=rd.ToJson(null);
        new HttpHandler("BookDir/Save",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jr=Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(getActivity(),jr)) return;
                LoadPage();
            }
        };
    }

    private void Move(BookDir rd, int nStep) {
        rd.set(BookDir.BID,SysVar.m_book.GetLong(FyBook.BID));
        // The step, -1 to move up and 1 to move down, is written into field index 5 of the record
        // sent to BookDir/Move.
        rd.set(5,nStep);
        JSONObject js=rd.ToJson(null);
        new HttpHandler("BookDir/Move",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jr=Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(getActivity(),jr)) return;
                LoadPage();
            }
        };
    }

    private void Delete(BookDir rd) {
        String str="";
        // When the chapter already has text, the prompt warns about that first.
        if (!rd.GetString(BookDir.TXT).isEmpty()) str+="已经有编写的内容了，";
        str+= "真的要删除此章节吗？";
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setTitle("删除章节");
        dlg.setMessage(str);
        dlg.setPositiveButton("删除", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                DoDelete(rd);
            }
        });
        // The neutral button only closes the dialog, and nothing is deleted.
        dlg.setNeutralButton("关闭", null);
        dlg.show();
    }

    /**
     * Sends the record with the book's BID and reloads on success.
     */
    private void DoDelete(BookDir rd) {
        rd.set(BookDir.BID, SysVar.m_book.GetLong(FyBook.BID));
        JSONObject js=rd.ToJson(null);
        new HttpHandler("BookDir/Delete",js.toString()) {
            @Override
            public void handleMessage(Message msg) {
                JSONObject jr=Bht.JsonObj((String)msg.obj);
                if (!ABht.JsonRet(getActivity(),jr)) return;
                LoadPage();
            }
        };

    }



    /**按章节类型打开对应的页面
     *
     */
    private void Open(BookDir rd ) {
        // Picks the target page from the chapter type, and types not listed here do nothing. OFMU
        // is sent as ntab 1 and IFMU as ntab 2.
        Bundle b=new Bundle();
        switch ((int) rd.Lb()) {
            case BookDir.MEN:
                b.putString("Chapter",rd.GetString(BookDir.NAME));
                SmActivity.RunPage(this, MenDirActivity.class,b,MenDirActivity.m_nClassID);
                break;
            case BookDir.GRADE:
                b.putString("Chapter",rd.GetString(BookDir.NAME));
                SmActivity.RunPage(this, GradeTextActivity.class,b,GradeTextActivity.m_nClassID);
                break;
            case BookDir.IFMU:
            case BookDir.OFMU:
                b.putInt("ntab",rd.Lb() ==BookDir.OFMU ? 1:2);
                SmActivity.RunPage(this, FamousActivity.class,b,FamousActivity.m_nClassID);
                break;
            // The image page is started with a plain intent, with no extras and no request code.
            case BookDir.IMAGE:
                Intent intent=new Intent(getActivity(),FyImgActivity.class);
                startActivity(intent);
                break;
            case BookDir.OTHER: //100是谱文
                // Sends the ntab and ID extras that BookTextActivity.onCreate reads.
                b.putInt("ntab",0);//0是谱文
                b.putLong("ID",rd.GetLong(BookDir.ID));
                SmActivity.RunPage(this, BookTextActivity.class,b,BookTextActivity.m_nClassID);
                break;
        }

    }

}
