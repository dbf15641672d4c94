/*
 * Shows one generation line of a family book's members in a list and lets the user navigate, edit
 * and link them through a long-press menu. LoadPage posts the book and the focus member in m_men
 * to the server, and WriteList turns the reply into the visible list, appends an add row when
 * editing is allowed, scrolls to the focus and starts a chained photo download. The long-press
 * menu is filled asynchronously with the pressed member's siblings plus action rows that carry
 * negative IDs, and onContextItemSelected dispatches on those IDs. Results from started pages come
 * back through onActivityResult, which updates m_men and reloads.
 */
package com.callator.fybook.ui.men;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.FyBook;
import bht.java.base.data.FyMen;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.ABht;
import com.callator.fybook.common_android.HttpHandler;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.common_android.SmFragment;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.MenBrowse.MenBrowse;
import com.callator.fybook.ui.MenBrowse.MenRelationActivity;
import com.callator.fybook.ui.MenBrowse.MenRepeatActivity;
import com.callator.fybook.ui.books.MenTextActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenFragment extends SmFragment {
	public static final int m_nClassID=10;
	/**
	 * Prefix marking clipboard text as a member copied by Copy; ClipboardMen accepts only text
	 * starting with it.
	 */
	public static final String ClipKey="BhtFamlyBookMenNode";
	ListView m_list=null;
	/**
	 * Focus member shared by LoadPage, the context menu and result handling; its ID decides which
	 * line the server returns and where the list scrolls.
	 */
	FyMen m_men=new FyMen();
	/**
	 * Running photo download chain; WriteList stops it before starting a new one so an old chain
	 * cannot write into a rebuilt list.
	 */
	private UpDownLoadPhoto m_dn=null;

	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		Inflate(inflater, R.layout.fragment_men, container, false);
		setHasOptionsMenu(true);
		// The list is registered for the long-press context menu, and the same reference is kept
		// in m_list for later lookups.
		registerForContextMenu(m_list=(ListView) getView().findViewById(R.id.list_view));
		m_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				FyMen m=(FyMen) m_list.getAdapter().getItem(position);
				OpenMenInfo(m, position);
			}
		});
		// Nothing is requested until a login exists, so the list stays empty on a fresh start.
		if(SysVar.IsLoggin()) LoadPage();
		return getView();
	}

	@Override
	public void LoadPage() {
		// The request carries the last listed member ID as well as the focus ID, so the server can
		// return a line around the current page.
		JSONObject js=new JSONObject();
		try {
			js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
			js.put("LastID",SysVar.m_LastMenListID);
			js.put("ID",m_men.GetLong(FyMen.ID));
			js.put("BookPath",SysVar.m_book.BookPath());
		} catch (JSONException e) {
			return;
		}
		new HttpHandler("Men/ReadLine",js.toString()){
			@Override
			public void handleMessage(Message msg) {
				JSONObject ret=Bht.JsonObj((String) msg.obj);
				// ABht.JsonRet decides whether the reply is a success; on failure nothing in the
				// list changes.
				if(!ABht.JsonRet(MenFragment.this.getActivity(),ret)) return;
				List<Smrds> all=null;
				try {
					// A non-positive Count yields an empty list instead of reading "List", so
					// WriteList still runs and clears the page.
					if(ret.getInt("Count")<=0) all=new ArrayList<Smrds>();
					else {
						JSONArray jr=ret.getJSONArray("List");
						all=(new FyMen()).FromJson(jr);
					}
				} catch (JSONException e) {return;}
				WriteList(all,m_men.GetLong(FyMen.ID));
			}
		};
	}

	/**
	 * Picks which members to show, stores the first and last shown IDs in SysVar, fills each
	 * member's sibling count, and refreshes the adapter. The focus id is checked against the
	 * previous page first, so navigating inside the same line keeps the page; otherwise the line
	 * through id is taken. For example, with last ID 7 and id 12 absent from the members of 7, the
	 * page is cleared and rebuilt from 12.
	 */
	private void WriteList(List<Smrds> all,long id) {
		List<Smrds> men=null;
		if(SysVar.m_LastMenListID>=0) {
			men=FyMen.AllMen(all,SysVar.m_LastMenListID);
			if(id>=0&&FyMen.IndexOf(men,id)<0) men.clear();//本页不包括ID成员节点时重新取
		}
		if(men==null||men.size()<=0) men=FyMen.AllMen(all,id);//显示某一代或全部所有
		// Both IDs become -1 when nothing is shown, which makes the next request start without a
		// previous page.
		SysVar.m_RootMenListID=men.size()<=0? -1:men.get(0).GetLong(FyMen.ID);
		SysVar.m_LastMenListID=men.size()>0? men.get(men.size()-1).GetLong(FyMen.ID):-1;
		// The count includes the member itself, because every member has the same FID as itself; a
		// member with two brothers gets "3".
		for(final Smrds m:men) {
			int sblcount=0;
			for(final Smrds sbl:all)
				if(sbl.GetLong(FyMen.FID)==m.GetLong(FyMen.FID)) sblcount++;
			((FyMen)m).m_sSon=String.valueOf(sblcount);
		}
		// The add row gets the last shown member as its father, so adding from it creates the next
		// generation below that member.
		if(SysVar.CanEdit()) {
			FyMen m=new FyMen();
			m.set(FyMen.BID, SysVar.m_book.GetString(FyBook.BID));
			m.set(FyMen.NAME,"╋");
			if(men.size()>0) {
				m.set(FyMen.FID, men.get(men.size()-1).GetLong(FyMen.ID));
				m.set(FyMen.BID, men.get(men.size()-1).GetLong(FyMen.BID));//BID
			}
			men.add(m);
		}
		FyMenAdapter adapter=(FyMenAdapter) m_list.getAdapter();
		if(adapter==null) {
			adapter=new FyMenAdapter(getActivity(),R.layout.men_item, men);
			m_list.setAdapter(adapter);
		} else {
			adapter.clear();
			adapter.addAll(men);
			adapter.notifyDataSetChanged();
		}
		// Without an explicit focus the list scrolls to the last shown member.
		if(id<0) id=SysVar.m_LastMenListID;
		final int position=id<0? -1:FyMen.IndexOf(men,id);
		// Scrolling is posted so it runs after the adapter change has been laid out.
		if(position>=0) m_list.post(new Runnable() {
			@Override
			public void run() {
				m_list.smoothScrollToPosition(position);
			}
		});
		if(m_dn!=null) m_dn.m_bStop=true;
		SysVar.SaveVars();
		// Each rebuild starts a fresh chain at index 0, covering the appended add row as well.
		m_dn=new UpDownLoadPhoto(2, -1, 0, null);
		SetPhoto(m_dn,m_list,0);
	}

	/**
	 * Walks the adapter from idx, downloading one photo at a time and moving to the next item from
	 * the download callback, so downloads never overlap. Items with no photo or an already loaded
	 * buffer are skipped by calling itself straight away. The chain ends at the adapter's end or
	 * as soon as m_bStop is set.
	 */
	public static void SetPhoto(final UpDownLoadPhoto dn, final ListView list, int idx) {
		if(dn.m_bStop) return;
		final FyMenAdapter adpt=(FyMenAdapter) list.getAdapter();
		if(idx<0||idx>=adpt.getCount()) return;
		final FyMen m=(FyMen) adpt.getItem(idx);
		dn.m_rd=m;
		if(m.GetLong(FyMen.PHOTO)>0&&m.m_bf==null) {
			// The empty buffer marks the member as tried before the request finishes, so a failed
			// or later chain will not request it again.
			m.m_bf=new byte[0];//第一次失败不再尝试
			dn.m_ID=m.GetLong(FyMen.ID);
			dn.setDownEnd(new UpDownLoadPhoto.DownEnd() {
				public void onDownEnd(final int idx, UpDownLoadPhoto dh) {
					m.m_bf=dh.m_bf;
					adpt.notifyDataSetChanged();
					SetPhoto(dn, list,idx+1);
				}
			});
			// The download is started for index idx; its callback then resumes the chain at the
			// following item.
			dn.Down(idx);
		} else {
			SetPhoto(dn, list, idx+1);
		}
	}

	/**
	 * Opens the member detail page; its result returns in onActivityResult, where an "ID" extra
	 * becomes the new focus.
	 */
	public void OpenMenInfo(final FyMen m, final int position) {
		Bundle bundle=new Bundle();
		bundle.putLong("ID", m.GetLong(FyMen.ID));
		bundle.putLong("FID", m.GetLong(FyMen.FID));
		bundle.putLong("BID", m.GetLong(FyMen.BID));
		bundle.putInt("Position", position);
		SmActivity.RunPage(this, MenInfoActivity.class, bundle, MenInfoActivity.m_nClassID);
	}

	public void OpenChangeFid(final int position) {
		if(position<0||position>=m_list.getAdapter().getCount()) return;
		FyMen m=(FyMen) m_list.getAdapter().getItem(position);
		Bundle bundle=new Bundle();
		bundle.putLong("ID", m.GetLong(FyMen.ID));
		SmActivity.RunPage(this, ChangeFidActivity.class, bundle, ChangeFidActivity.m_nClassID);
	}

	/**
	 * Puts the current user, the current book and the chosen member on the clipboard as one JSON
	 * object behind ClipKey, so Paste can check who copied it and from which book.
	 */
	public void Copy(int position) {
		if(position<0||position>=m_list.getAdapter().getCount()) return;
		FyMen m=(FyMen) m_list.getAdapter().getItem(position);
		JSONObject js=new JSONObject();
		try {
			js.put("Usr", SysVar.m_usr.ToJson(null));
			js.put("Book", SysVar.m_book.ToJson(null));
			js.put("Men", m.ToJson(null));
		} catch (JSONException e) {
			return;
		}
		String str=ClipKey+js.toString();
		ClipboardManager cm=(ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		// The clip label is not read anywhere shown; ClipboardMen checks only the text.
		ClipData clip=ClipData.newPlainText("AAAAAAA", str);
		cm.setPrimaryClip(clip);
	}

	/**
	 * Returns the JSON after ClipKey, or null when there is no clip, it has other than one item,
	 * its text is null, or the text does not start with ClipKey.
	 */
	public String ClipboardMen() {
		ClipboardManager cm=(ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
		if(cm==null) return null;
		if(!cm.hasPrimaryClip()) return null;
		ClipData clip=cm.getPrimaryClip();
		if(clip==null) return null;
		if(clip.getItemCount()!=1) return null;
		CharSequence text=clip.getItemAt(0).getText();
		if(text==null) return null;
		String str=text.toString();
		if(str.indexOf(ClipKey)!=0) return null;
		return Bht.mid(str, ClipKey.length());
	}

	/**
	 * Pastes the copied member as a sibling of the member at position, after the user confirms in
	 * a dialog.
	 */
	public void Paste(int position) {
		// A non-negative value in field 1 of m_pwr is treated as lacking global edit rights, and
		// pasting stops with a message.
		if(SysVar.m_pwr.GetLong(1)>=0) {
			ABht.Msg(getActivity(),"您没有全局编辑授权");
			return;
		}
		String str=ClipboardMen();
		if(str==null) return;
		JSONObject ret=Bht.JsonObj(str);
		if(ret==null) return;
		Usr usr=new Usr();
		FyBook book=new FyBook();
		FyMen men=new FyMen();
		// All three parts must be present and non-empty; any missing or unparsable part aborts
		// silently.
		Smrds[] rd={usr,book,men};
		String[] key={"Usr","Book","Men"};
		for(int i=0;i<key.length;i++) {
			try {
				str=ret.getString(key[i]);
				if(Bht.IsEmpty(str)) return;
				JSONObject js=new JSONObject(str);
				rd[i].FromJson(js);
			} catch (JSONException e) {return;}
		}
		if(position<0||position>=m_list.getAdapter().getCount()) return;
		final FyMen m=(FyMen) m_list.getAdapter().getItem(position);
		// Only a copy made under the same user name is accepted.
		if(usr.GetString(Usr.USR).compareTo(SysVar.m_usr.GetString(Usr.USR))!=0) {
			ABht.Msg(getActivity(),"不是您复制的成员节点");
			return;
		}
		str="";
		// The book name is added to the message only when the copy came from another book.
		if(book.GetLong(FyBook.BID)!=SysVar.m_book.GetLong(FyBook.BID)) str=book.GetString(FyBook.NAME)+"的";
		str="将"+str+men.GetString(FyMen.NAME)+"节点粘贴成"+str+m.GetString(FyMen.NAME)+"的兄弟节点";
		AlertDialog.Builder dlg=new AlertDialog.Builder(getActivity());
		dlg.setTitle("粘贴");
		dlg.setMessage(str);
		dlg.setCancelable(false);
		dlg.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.setPositiveButton("粘贴",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JSONObject js=new JSONObject();
				try {
					js.put("BookPath", SysVar.m_book.BookPath());
					js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
					js.put("USR", SysVar.m_usr.GetString(Usr.USR));
					// Sending the target's FID rather than its ID makes the pasted member a
					// sibling of the target.
					js.put("FID", m.GetLong(FyMen.FID));//兄弟节点
					js.put("CLIP_BID", book.GetLong(FyBook.BID));
					js.put("CLIP_ID", men.GetLong(FyMen.ID));
				} catch (JSONException e) {
					return;
				}
				new HttpHandler("FyData/Paste",js.toString()){
					@Override
					public void handleMessage(Message msg) {
						JSONObject ret=Bht.JsonObj((String) msg.obj);
						if(!ABht.JsonRet(MenFragment.this.getActivity(),ret)) return;
						try {
							// The server's new ID becomes the focus, so the reload shows and
							// scrolls to the pasted member.
							m_men.set(FyMen.ID, ret.getLong("ID"));
						} catch (JSONException e) {return;}
						LoadPage();
					}
				};
			}
		});
		dlg.show();
	}

	/**
	 * After confirmation, asks the server to create a new book from the member at position and its
	 * branch.
	 */
	public void Export(int position) {
		if(position<0||position>=m_list.getAdapter().getCount()) return;
		final FyMen m=(FyMen) m_list.getAdapter().getItem(position);
		String str="真的要创建生成当前成员的子谱吗？";
		AlertDialog.Builder dlg=new AlertDialog.Builder(getActivity());
		dlg.setTitle("创建新子谱");
		dlg.setMessage(str);
		dlg.setCancelable(false);
		dlg.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		dlg.setPositiveButton("粘贴",new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				JSONObject js=new JSONObject();
				try {
					js.put("BookPath", SysVar.m_book.BookPath());
					js.put("BID",SysVar.m_book.GetLong(FyBook.BID));
					js.put("USR", SysVar.m_usr.GetString(Usr.USR));
					js.put("ID", m.GetLong(FyMen.ID));
				} catch (JSONException e) {
					return;
				}
				new HttpHandler("FyData/Export",js.toString()){
					@Override
					public void handleMessage(Message msg) {
						JSONObject ret=Bht.JsonObj((String) msg.obj);
						if(!ABht.JsonRet(MenFragment.this.getActivity(),ret)) return;
						try {
							// The reply's book replaces SysVar.m_book before reloading, so the
							// list then shows the new sub-book.
							SysVar.m_book.FromJson(new JSONObject(ret.getString("Book")));
						} catch (JSONException e) {return;}
						LoadPage();
						ABht.Msg(MenFragment.this.getActivity(), "新的子谱已经生成！");
					}
				};
			}
		});
		dlg.show();
	}

	/**
	 * Context info saved when the menu opens; used when a selected item carries none and later by
	 * Relation.
	 */
	AdapterView.AdapterContextMenuInfo m_info=null;
	/**
	 * Copies the pressed member into m_men and shows a placeholder item while the member's
	 * siblings are fetched; the reply fills the menu through CreateContextMenu. Rows with a
	 * negative ID, such as the add row, get no menu.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		m_info=(AdapterView.AdapterContextMenuInfo) menuInfo;
		super.onCreateContextMenu(menu, v, menuInfo);
		int position=((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		m_men=(FyMen) ((FyMen) ((ListView) v).getAdapter().getItem(position)).Copy();
		if(m_men.GetLong(FyMen.ID)<0) return;
		// Item 0 is only a placeholder and is removed by CreateContextMenu once the reply arrives.
		menu.add(0,0,0, "即将弹出兄弟姐妹用其他操作事项");
		{
			final ContextMenu menuCopy=menu;
			final View viewCopy=v;
			final ContextMenuInfo menuInfoCopy=menuInfo;
			JSONObject js=m_men.ToJson(null);
			new HttpHandler("Men/ReadSons",js.toString()){
				@Override
				public void handleMessage(Message msg) {
					JSONObject ret=Bht.JsonObj((String) msg.obj);
					if(!ABht.JsonRet(MenFragment.this.getActivity(),ret)) return;
					List<Smrds> all=null;
					try {
						if(ret.getInt("Count")<=0) all=new ArrayList<Smrds>();
						else {
							JSONArray jr=ret.getJSONArray("List");
							all=(new FyMen()).FromJson(jr);
						}
					} catch (JSONException e) {return;}
					CreateContextMenu(menuCopy,viewCopy,menuInfoCopy,all);
				}
			};
		}
	}

	/**
	 * Adds action rows with negative IDs to the fetched member list, then turns that list into
	 * menu items whose IDs are the member IDs, so onContextItemSelected can tell navigation from
	 * actions.
	 */
	public void CreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo, List<Smrds> men) {
		int position=((AdapterView.AdapterContextMenuInfo) menuInfo).position;
		FyMen sbl = new FyMen();
		//负ID的项为操作菜单项
		if(SysVar.CanEdit()&&m_men.GetLong(FyMen.ID)>=0) {
			// Editing actions are added only when editing is allowed; the relation and text
			// actions are always present.
			sbl.set(FyMen.NAME,"╋　增加兄弟姐妹");
			if(men.size()>0) {
				sbl.set(FyMen.FID, men.get(men.size()-1).GetLong(FyMen.FID));
				sbl.set(FyMen.BID, men.get(men.size()-1).GetLong(FyMen.BID));//BID
			}
			men.add(sbl);
			sbl=(FyMen) sbl.Copy();
			sbl.set(FyMen.ID, -2);sbl.set(FyMen.NAME,"〓　插入一代成员");
			men.add(sbl);
			sbl=(FyMen) sbl.Copy();
			sbl.set(FyMen.ID, -3);sbl.set(FyMen.NAME,"→　变更父成员节点");
			men.add(sbl);
			sbl=(FyMen) sbl.Copy();
			sbl.set(FyMen.ID, -4);sbl.set(FyMen.NAME,"↑　复制");
			men.add(sbl);
			// Paste is offered only while the clipboard holds a copied member.
			if(ClipboardMen()!=null) {
				sbl=(FyMen) sbl.Copy();
				sbl.set(FyMen.ID, -5);sbl.set(FyMen.NAME,"↓　粘贴");
				men.add(sbl);
			}
			sbl=(FyMen) sbl.Copy();
			sbl.set(FyMen.ID, -6);sbl.set(FyMen.NAME,"＞　导出为子谱");
			men.add(sbl);
		}
		// Each action row is a copy of the previous one with a new ID and name, so they share its
		// FID and BID.
		sbl=(FyMen) sbl.Copy();
		sbl.set(FyMen.ID, -7);sbl.set(FyMen.NAME,"＃　成员关系");
		men.add(sbl);
		sbl=(FyMen) sbl.Copy();
		sbl.set(FyMen.ID, -8);sbl.set(FyMen.NAME,"■　谱文");
		men.add(sbl);
		{
			// Sums SEPARATE over the rows above the pressed one only; including the pressed row
			// would count it twice. For example, at position 2 with SEPARATE values 1 and 0 above
			// it, grades is 1.
			int grades=0;
			for(int i=0;i<position;i++) {//这里不能=
				final FyMen gm=(FyMen) m_list.getAdapter().getItem(i);
				grades+=gm.GetLong(FyMen.SEPARATE);
			}
			menu.removeItem(0);//remove最一开始的大标题
			for(int i=0;i<men.size();i++) {
				// The pressed member itself is skipped, so the menu lists only the others and the
				// actions.
				if(men.get(i).GetLong(FyMen.ID)==m_men.GetLong(FyMen.ID)) continue;
				// The generation passed to FyArcName is position plus grades plus the row's own
				// SEPARATE; a row with SEPARATE 0 at position 2 with grades 1 gets 3.
				final int grd=position+grades+(int)men.get(i).GetLong(FyMen.SEPARATE);
				menu.add(0,(int)men.get(i).GetLong(FyMen.ID),0,
						men.get(i).GetLong(FyMen.ID)>=0? ((FyMen)men.get(i)).FyArcName(grd):men.get(i).GetString(FyMen.NAME));
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Falls back to the saved m_info when the selected item carries no context info.
		AdapterView.AdapterContextMenuInfo info=(AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		if(info==null) info=m_info;
		final int position=info.position;
		if(m_men==null) return super.onContextItemSelected(item);
		// The chosen item ID is stored in m_men, so a non-negative ID is also sent as the focus by
		// the next LoadPage.
		m_men.set(FyMen.ID, item.getItemId());
		// A non-negative ID is a sibling, so selecting it reloads the list with that sibling as
		// focus.
		if(m_men.GetLong(FyMen.ID)>=0) {
			LoadPage();
		} else if(m_men.GetLong(FyMen.ID)==-3){
			OpenChangeFid(position);
		} else if(m_men.GetLong(FyMen.ID)==-4){
			Copy(position);
		} else if(m_men.GetLong(FyMen.ID)==-5){
			Paste(position);
		} else if(m_men.GetLong(FyMen.ID)==-6){
			Export(position);
		} else if(m_men.GetLong(FyMen.ID)==-7){
			SmActivity.RunPage(this, MenBrowse.class, null, MenBrowse.m_nClassID_Relation);
		} else if(m_men.GetLong(FyMen.ID)==-8){
			// Without a valid row the text page cannot be opened.
			if(position<0||position>=m_list.getAdapter().getCount()) return super.onContextItemSelected(item);
			FyMen rd=(FyMen) m_list.getAdapter().getItem(position);
			Bundle bundle=new Bundle();
			bundle.putLong("ID", rd.GetLong(FyMen.ID));
			String sChapter=rd.GetString(FyMen.CHAPTER);
			// An empty chapter falls back to the member's name followed by "支系".
			if(sChapter.isEmpty()) sChapter=rd.GetString(FyMen.NAME)+"支系";
			bundle.putString("Chapter", sChapter);
			SmActivity.RunPage(this, MenTextActivity.class, bundle, MenTextActivity.m_nClassID);
		} else {
			OpenMenInfo(m_men,position);
		}
		// Negative IDs not handled above, such as the add and insert rows, open the detail page
		// with that ID and the pressed member's FID and BID.
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,MenuInflater inflater) {
		int[] id={R.drawable.men_repeat,R.drawable.search};
		for(int i=0;i<id.length;i++) {
			// Each item's ID is its drawable resource ID, which the listener switches on.
			MenuItem item=menu.add(0,id[i],i,"");
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			item.setIcon(id[i]);
			item.setOnMenuItemClickListener(listener);
		}
	}
	MenuItem.OnMenuItemClickListener listener=new MenuItem.OnMenuItemClickListener() {
		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case R.drawable.men_repeat:
				SmActivity.RunPage(MenFragment.this, MenRepeatActivity.class, null, MenRepeatActivity.m_nClassID);
				break;
			case R.drawable.search:
				SmActivity.RunPage(MenFragment.this, MenBrowse.class, null, MenBrowse.m_nClassID);
				break;
			}
			// Returning false leaves the click unconsumed, so normal options-menu handling still
			// runs.
			return false;
		}
	};

	/**
	 * Opens the relation page between the member pressed last time the context menu opened and the
	 * member chosen in the browse page.
	 */
	public void Relation(long lID1) {
		if(m_info==null) return;
		int position=m_info.position;
		if(position<0||position>=m_list.getAdapter().getCount()) return;
		FyMen m=(FyMen) m_list.getAdapter().getItem(position);
		Bundle bundle=new Bundle();
		bundle.putLong("ID0",m.GetLong(FyMen.ID));
		bundle.putLong("ID1", lID1);
		SmActivity.RunPage(this, MenRelationActivity.class, bundle, MenRelationActivity.m_nClassID);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Pages that return no Intent change nothing.
		if(data==null) return;
		Bundle bundle;
		switch(requestCode){
		case MenInfoActivity.m_nClassID:
		case MenBrowse.m_nClassID:
		case ChangeFidActivity.m_nClassID:
			bundle = data.getExtras();
			if(bundle==null) return;
			// An "ID" extra becomes the new focus; without it the reload keeps the previous focus.
			if(bundle.containsKey("ID")) m_men.set(FyMen.ID,bundle.getLong("ID"));
			LoadPage();
			break;
		case MenBrowse.m_nClassID_Relation:
			bundle = data.getExtras();
			if(bundle==null) return;
			// The browse page started for relations returns the second member's ID here.
			Relation(bundle.getLong("ID"));
			break;
		}
	}
}
