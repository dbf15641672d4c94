/*
 * Manages the generation list of the current book. LoadPage posts the book id to Men/ReadGrade,
 * and FillRoot fills the root spinner from the reply. Choosing a root, or FillRoot itself, calls
 * FillList, which posts m_men to Grade/ReadAll and shows the rows, padded with numbered blanks and
 * a trailing "╋" row when editing is allowed. Tapping a row reads its words from Grade/Read and
 * opens a dialog that saves through Grade/Save, while the context menu sends commands to
 * Grade/Update; each success calls LoadPage. m_men is the shared root that these requests are tied
 * to.
 */
package com.callator.fybook.ui.grade;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Grade;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmFragment;
import com.callator.fybook.main.SysVar;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GradeFragment extends SmFragment
{
    /**
     * Set once in onCreateView; it gates the placeholder rows, the edit dialog and the context
     * menu.
     */
    private   boolean m_bCanEdit=false;//编辑权限

    ListView m_list=null;//代列表

    Spinner m_root=null;//父节点
    TextView m_title=null;//"父节点"字样

    /**
     * Current root: FillList copies the spinner selection into it and stamps the book id, and
     * padded rows and edited grades take its ID as ROOT.
     */
    FyMen m_men=new FyMen();//父节点

    public static final int m_nClassID=20;

    /**
     * 以下为实现方法
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    )
    {
        Inflate(inflater, R.layout.fragment_grade,  container, false);
        m_list =getView().findViewById(R.id.grade_list);
        m_root=getView().findViewById(R.id.grade_root);
        m_root.setGravity(Gravity.LEFT);
        m_title=getView().findViewById(R.id.grade_root_title);

        // Editing needs both SysVar.CanEdit() and a negative value at index 1 of SysVar.m_pwr; the
        // result is not re-evaluated later.
        m_bCanEdit=SysVar.CanEdit()&& SysVar.m_pwr.GetLong(1)<0;

        m_root.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                // Any selection change, including setSelection from FillRoot, reloads the list for
                // the newly selected root.
                FillList();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent){}
        });

        registerForContextMenu(m_list );
        m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The tapped row can be a padded or "╋" row built in FillList rather than a record
                // from the server.
                Grade m=(Grade)m_list.getAdapter().getItem(position);
                EditGrade(m);
            }
        });

        // Loading starts here; the list fills only after the two server replies arrive in turn.
        LoadPage();
        return getView();
    }

    /**
     * 装载页面
     */
    @Override
    public void LoadPage()
    {
        JSONObject js=new JSONObject();
        try
        {
            // If the book id cannot be put into the request, nothing is sent and the page is left
            // as it is.
            js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
        }
        catch(JSONException e)
        {
            return;
        }

        new HttpHandler("Men/ReadGrade",js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret= Bht.JsonObj((String)msg.obj);//返回信息
                if(!ABht.JsonRet(getActivity(), ret))return;//错误

                List<Smrds> roots=null;
                // roots stay null unless GradeUsing is zero or more and Count is positive; a
                // missing key throws and the reply is dropped with the spinner unchanged.
                int GradeUsing=-1;
                try {
                    GradeUsing=ret.getInt("GradeUsing");
                    if(GradeUsing>=0&&ret.getInt("Count")>0)
                    {
                        JSONArray jr=ret.getJSONArray("List");
                        roots=new FyMen().FromJson(jr);
                    }
                }catch(JSONException e){
                    return;
                }
                FillRoot(GradeUsing,roots);
            }
        };
    }

    /**
     * 选择Root填入Spinner
     * @param roots
     */
    public void FillRoot(int GradeUsing,List<Smrds> roots)
    {
        // With a negative GradeUsing the list becomes just the "不指定" entry (ID -1). With zero,
        // that entry goes in front of the server roots, so roots 5 and 8 give [-1, 5, 8]. With a
        // positive value only the server roots are shown.
        if(roots==null)roots=new ArrayList<Smrds>();
        if(GradeUsing<0)roots.clear();//不使用代
        if(GradeUsing<=0)roots.add(0,new FyMen(-1,-1,"不指定",""));

        // The adapter is created on the first call and refilled in place afterwards, so the
        // spinner keeps one adapter across reloads.
        GradeRootAdapter adapter=(GradeRootAdapter) m_root.getAdapter();
        if(adapter==null)
        {
            adapter=new GradeRootAdapter(getActivity(), android.R.layout.simple_spinner_item,roots);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            m_root.setAdapter(adapter);
        }
        else
        {
            adapter.clear();
            adapter.addAll(roots);
            adapter.notifyDataSetChanged();
        }

        // A negative ID, as left after the "不指定" entry was selected, is replaced by
        // SysVar.m_RootMenListID before matching.
        if(m_men.GetLong(FyMen.ID)<0)m_men.set(FyMen.ID, SysVar.m_RootMenListID);//初始值
        int i;
        // The previous root is found by ID, so ID 8 in [-1, 5, 8] selects index 2; no match falls
        // back to the first entry.
        for(i=0;i<roots.size();i++)
        {
            if(roots.get(i).GetLong(FyMen.ID)==m_men.GetLong(FyMen.ID))break;//选择
        }
        if(i>=roots.size())i=0;//没有找到
        m_root.setSelection(i);

        // A single entry leaves nothing to choose, so the title and spinner are hidden.
        m_title.setVisibility(roots.size()==1?View.GONE:View.VISIBLE);
        m_root.setVisibility(roots.size()==1?View.GONE:View.VISIBLE);
        // Called directly as well, so the list is loaded even if the selection did not change and
        // no selection event fires.
        FillList();
    }
    
    /**
     * 把数据填入列表
     */
    private void FillList()
    {
        FyMen men;
        men=(FyMen)m_root.getSelectedItem();//父节点
        // With no selection m_men is reset through InitData; otherwise it takes a copy of the
        // selected root.
        if(men==null)
        {
            m_men.InitData();
        }
        else
        {
            m_men.Copy(men);
        }
        // Set after the copy or reset so the request always names the current book.
        m_men.set(FyMen.BID,SysVar.m_book.GetLong(FyBook.BID));//链接BookID

        JSONObject js=m_men.ToJson(null);
        new HttpHandler("Grade/ReadAll",js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret= Bht.JsonObj((String)msg.obj);//返回信息
                if(!ABht.JsonRet(getActivity(), ret))return;//错误
                List<Smrds> ard;
                int GradCount;
                try {
                    // A Count of zero or less gives an empty list without reading List. GradCount
                    // must still be present, or the reply is dropped.
                    if(ret.getInt("Count")<=0)
                    {
                        ard=new ArrayList<Smrds>();
                    }
                    else
                    {
                        JSONArray jr=ret.getJSONArray("List");
                        ard=new Grade().FromJson(jr);
                    }
                    GradCount=ret.getInt("GradCount");
                }catch(JSONException e){
                    return;
                }

                FillList(ard,GradCount);
            }
        };
    }

    /**
     * 把数据填入列表2
     * @param ard 现有代码的列表
     * @param GradCount  总代数
     */
    private void FillList(List<Smrds> ard,int GradCount)
    {
        if(ard==null)ard=new ArrayList<Smrds>();
        if(m_bCanEdit)
        {//管理员可以增加新代码
            Grade rd=new Grade();
            rd.set(Grade.BID,SysVar.m_book.GetLong(FyBook.BID));//bid
            rd.set(Grade.ROOT,m_men.GetLong(FyMen.ID));//menlistid
            // Example: with 2 records and GradCount 4, rows numbered 3 and 4 are added, then the
            // "╋" row numbered 5.
            while(ard.size()<GradCount)
            {//把已有编号加上，这样用户可以方便地录入
                rd.set(Grade.GRADE,ard.size()+1);
                // A copy is added each pass because rd is changed again on the next one; the final
                // rd itself goes in last.
                ard.add(rd.Copy());
            }

            rd.set(Grade.GRADE,ard.size()+1);
            rd.set(Grade.WORD,"╋");
            ard.add(rd);//最后补上一行可以附加的空位
        }

        // As with the spinner, the adapter is made once and refilled afterwards.
        GradeAdapter adapter=(GradeAdapter)m_list.getAdapter();
        if(adapter==null)
        {
            adapter=new GradeAdapter(getActivity(),R.layout.grade_item,ard);
            m_list.setAdapter(adapter);
        }
        else
        {
            adapter.clear();
            adapter.addAll(ard);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 编辑一个代次
     * @param rd：一代代的信息
     */
    private void EditGrade(Grade rd)
    {
        if(!m_bCanEdit)return;//不可修改数据

        // BID and ROOT are set on the row object itself, so the list item is changed before the
        // request is sent.
        rd.set(Grade.BID,SysVar.m_book.GetLong(FyBook.BID));
        rd.set(Grade.ROOT,m_men.GetLong(FyMen.ID));//MenListID
        JSONObject js=rd.ToJson(null);
        new HttpHandler("Grade/Read",js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret= Bht.JsonObj((String)msg.obj);//返回信息
                if(!ABht.JsonRet(getActivity(), ret))return;//错误
                // Word and Pos are both required; if either is missing, no dialog is opened.
                String[] ars={"",""};//0：辈分字；1：位置
                try {
                    ars[0]=ret.getString("Word");//Word
                    ars[1]=ret.getString("Pos");//Pos
                }catch(JSONException e){
                    return;
                }
                EditGrade(rd,ars);
            }
        };
    }
    private void EditGrade(Grade rd,String[] ars)
    {
        if(ars==null)return;
        final AlertDialog.Builder dlg=new AlertDialog.Builder(getContext());
        View view= LayoutInflater.from(getContext()).inflate(R.layout.grade_edit,null);
        TextView tv=view.findViewById(R.id.grade_edit_note);
        String str="注：在“辈份字”处录入本代人名辈份用字，一代人可以设置多个辈份用字。";
        str+="“位置”是指辈份字在姓名中的位置，有居中和居尾两种情况，分别用“中”和“尾”表示。";
        str+="请在“位置”处指定各辈份字的位置，辈份字和它的位置字序数要一致。";
        tv.setText(str);

        // ed[0] holds the generation characters and ed[1] their positions, filled from ars in the
        // same order.
        EditText[] ed={view.findViewById(R.id.grade_edit_word),view.findViewById(R.id.grade_edit_pos)};
        for(int i=0;i<ed.length;i++)
        {
            ABht.SetText(ed[i],ars[i]);
        }
        ed[0].setFilters(new InputFilter[]
        {
            new InputFilter()
            {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    // The whole inserted text must lie in U+4E00 to U+9FA5, otherwise it is
                    // replaced by an empty string. A deletion has an empty source, which fails the
                    // match, but returning "" still leaves it a deletion.
                    String regex="^[\u4E00-\u9FA5]+$";//只录入汉字
                    if(!Pattern.matches(regex,source.toString()))return "";//不可以键入
                    return null;//汉字，可以键入
                }
            }
        }
        );
        ed[1].setFilters(new InputFilter[]
        {
            new InputFilter()
            {
                @Override
                public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
                {
                    // Only the first inserted character is tested against 中 and 尾; an empty
                    // source, as in a deletion, is let through.
                    if(source.length()>start&&source.charAt(start)!='中'&&source.charAt(start)!='尾'){
                        return "";
                    }
                    return null;//可以键入
                }
            }
        }
        );

        dlg.setView(view);
        dlg.setTitle("编辑辈份字");
        dlg.setPositiveButton("保存", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                String[] _ars={"",""};
                for(int i=0;i< ed.length;i++)
                {
                    _ars[i]=ed[i].getText().toString();
                }
                // Equal characters in the word text clash only if their positions are equal, and a
                // position past the end of the position text counts as 中. For example, word "文文"
                // with positions "中尾" passes, but with "中" both count as 中 and the save stops with
                // a message.
                for(int i=0;i<_ars[0].length();i++)
                {
                    for(int j=i+1;j<_ars[0].length();j++)
                    {
                        if(_ars[0].charAt(i)==_ars[0].charAt(j))
                        {
                            char c1 = _ars[1].length() > i ? _ars[1].charAt(i) : '中';
                            char c2 = _ars[1].length() > j ? _ars[1].charAt(j) : '中';
                            if (c1 == c2)
                            {
                                ABht.Msg(getContext(),Bht.mid(_ars[0],i,1)+"字重复");
                                return;
                            }
                        }
                    }
                }
                // The save request is sent only when the word or position text differs from what
                // Grade/Read returned.
                if(ars[0].compareTo(_ars[0])!=0||ars[1].compareTo(_ars[1])!=0)
                {
                    DoSave(rd,_ars);
                }
            }
        });
        dlg.setNeutralButton("关闭",null);
        dlg.show();
    }

    private void DoSave(Grade rd,String[] ars)
    {
        // Words and positions are stored together in WORD, separated by a newline.
        rd.set(Grade.WORD,ars[0]+"\n"+ars[1]);
        JSONObject js=rd.ToJson(null);
        new HttpHandler("Grade/Save",js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret= Bht.JsonObj((String)msg.obj);//返回信息
                if(!ABht.JsonRet(getActivity(), ret))return;//错误

                // LoadPage rebuilds the spinner and, through it, the list.
                LoadPage();
            }
        };
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
        // The last row gets no menu; when editing is allowed it is the "╋" row.
        if(!m_bCanEdit||position>=m_list.getAdapter().getCount()-1)return;//不可修改数据,对最后一行不作操作
        // Item ids 1, 2 and 3 are later sent as the command value.
        menu.add(0,1,0,"在此处增加一个代次");
        menu.add(0,2,0,"删除这个代次");
        menu.add(0,3,0,"删除这个代次及以后所有代次");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        if(!m_bCanEdit)return super.onContextItemSelected(item);

        int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        Grade rd=(Grade)m_list.getAdapter().getItem(position);
        // The command goes on a copy so the row shown in the list keeps its fields; field 3 of the
        // copy carries the menu item id.
        Grade gd=(Grade)rd.Copy();
        gd.set(3,item.getItemId());//cmd

        String str=item.getTitle().toString();
        str+="，执行吗？";
        // All three items have positive ids, so every choice asks for confirmation, using the item
        // title plus "，执行吗？" as the question.
        if(item.getItemId()>0)
        {
            AlertDialog.Builder dlg=new AlertDialog.Builder(getActivity());
            dlg.setTitle("询问");
            dlg.setMessage(str);
            dlg.setCancelable(false);
            dlg.setPositiveButton("执行", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    DoContextMenuCmd(gd);
                }
            });
            dlg.setNeutralButton("取消",null);
            dlg.show();
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 执行代维护命令
     * @param gd 已经设置好了的3个代参数
     */
    public void DoContextMenuCmd(Grade gd)
    {
        // gd is the row copy with the command in field 3; success reloads the page through
        // LoadPage.
        JSONObject js=gd.ToJson(null);
        new HttpHandler("Grade/Update",js.toString())
        {
            @Override
            public void handleMessage(Message msg)
            {
                JSONObject ret= Bht.JsonObj((String)msg.obj);//返回信息
                if(!ABht.JsonRet(getActivity(), ret))return;//错误

                LoadPage();
            }
        };
    }
}
