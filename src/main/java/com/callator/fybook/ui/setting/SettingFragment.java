/*
 * Shows a settings list whose rows are rebuilt from the global SysVar state (user, fee note,
 * current book, generated PDF, editor) and sends row taps to other pages or to logout.
 * onCreateView inflates the layout, attaches the click handler and fills the list only when a user
 * is logged in. LoadPage builds the rows and reuses the list's adapter when one exists. Pages
 * started with RunPage come back through onActivityResult, which switches on each page's
 * m_nClassID, updates SysVar when a new book was chosen, and either reloads the rows or closes the
 * host activity.
 */
package com.callator.fybook.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.R;
import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.common_android.SmFragment;
import com.callator.fybook.main.SysVar;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.FyBook.FyBookActivity;
import com.callator.fybook.ui.FyBook.FyBookInfo;
import com.callator.fybook.ui.login.UpdateLogginActivity;
import com.callator.fybook.ui.login.UsrActivity;
import com.callator.fybook.ui.login.UsrFeeActivity;
import com.callator.fybook.ui.visitor.VisitorActivity;

import java.io.File;
import java.util.ArrayList;

public class SettingFragment extends SmFragment {
    /**
     * Request code for this page, in the same m_nClassID scheme that onActivityResult switches on
     * for the pages it launches.
     */
    public static final int m_nClassID = 40;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Inflate(inflater, R.layout.fragment_setting, container, false);

        ListView listView = getView().findViewById(R.id.setting_list_view);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are told apart only by their icon resource id, so every row built in
                // LoadPage needs a distinct icon for RunItem to pick the right action.
                SettingItem item = (SettingItem) listView.getAdapter().getItem(position);
                RunItem(item.m_nIcon);
            }
        });

        // Without a login the list gets no adapter here and stays empty until LoadPage is called.
        if (SysVar.IsLoggin()) {
            LoadPage();
        }

        return getView();
    }

    @Override
    public void LoadPage() {
        // Rows are rebuilt from scratch on each call in a fixed order; the visitor-care row is
        // added only when SysVar.CanEdit() is true, so the list has nine or ten rows.
        ArrayList<SettingItem> alItem = new ArrayList<>();
        alItem.add(new SettingItem(R.drawable.setting_cur_usr, "当前用户", SysVar.m_usr.GetString(Usr.USR) + "，" + SysVar.m_usr.GetString(Usr.NAME)));

        alItem.add(new SettingItem(R.drawable.setting_usrfee, "会员管理", SysVar.m_usr.FeeNote()));

        alItem.add(new SettingItem(R.drawable.setting_cur_book, "当前家谱", SysVar.m_book.GetString(FyBook.NAME)));

        File doc = MakeDocActivity.GetDoc(getActivity(), "pdf");
        // The PDF row's value stays empty unless MakeDocActivity.GetDoc returns a file that exists
        // on disk, in which case it shows that file's name.
        String sPdfName = "";
        if (doc != null && doc.exists()) {
            sPdfName = doc.getName();
        }
        alItem.add(new SettingItem(R.drawable.setting_topdf, "生成纸质家谱", sPdfName));
        alItem.add(new SettingItem(R.drawable.setting_visitor, "编者读者", "主编：" + SysVar.m_book.GetString(FyBook.USR)));
        if (SysVar.CanEdit()) {
            alItem.add(new SettingItem(R.drawable.setting_care, "访客", "查看当前家谱读者登录次数、末次登录时间"));
        }
        alItem.add(new SettingItem(R.drawable.setting_myusr, "我的客户", "查看第一次经我授权的用户"));
        alItem.add(new SettingItem(R.drawable.setting_quit, "退出登录", "退出登录后，下次使用时需要重新登录"));
        alItem.add(new SettingItem(R.drawable.setting_books, "家谱书柜", "查看可阅读家谱目录，打开另一本家谱"));
        alItem.add(new SettingItem(R.drawable.setting_ver, "看看我是谁", "查看软件信息、更新软件、联系软件公司、服务和数据的物理安全性"));

        ListView listView = getView().findViewById(R.id.setting_list_view);
        SettingAdapter adt = (SettingAdapter) listView.getAdapter();
        // The first call creates the adapter; later calls refill the existing one in place, so the
        // ListView keeps its adapter and click listener.
        if (adt == null) {
            adt = new SettingAdapter(getActivity(), R.layout.setting_item, alItem);
            listView.setAdapter(adt);
        }
        else {
            adt.clear();
            adt.addAll(alItem);
            adt.notifyDataSetChanged();
        }
        SysVar.SaveVars();
    }

    public void RunItem(int nIco) {
        Intent intent;
        // Each case is keyed by the icon id stored in the tapped SettingItem; an icon with no case
        // does nothing.
        switch (nIco) {
            case R.drawable.setting_cur_usr:
                SmActivity.RunPage(this, UpdateLogginActivity.class, null, UpdateLogginActivity.m_nClassID);
                break;
            case R.drawable.setting_cur_book:
                // FyBookInfo receives the current user and book as JSON strings, each stored under
                // the key returned by that object's GetTab(0).
                Bundle bl = new Bundle();
                bl.putString(SysVar.m_usr.GetTab(0), SysVar.m_usr.ToJson(null).toString());
                bl.putString(SysVar.m_book.GetTab(0), SysVar.m_book.ToJson(null).toString());
                SmActivity.RunPage(this, FyBookInfo.class, bl, FyBookInfo.m_nClassID);
                break;
            case R.drawable.setting_usrfee:
                SmActivity.RunPage(this, UsrFeeActivity.class, null, UsrFeeActivity.m_nClassID);
                break;
            case R.drawable.setting_topdf:
                SmActivity.RunPage(this, MakeDocActivity.class, null, MakeDocActivity.m_nClassID);
                break;
            case R.drawable.setting_visitor:
                // These three pages are started with a plain startActivity, so no result for them
                // reaches onActivityResult.
                intent = new Intent(getActivity(), VisitorActivity.class);
                startActivity(intent);
                break;
            case R.drawable.setting_care:
                intent = new Intent(getActivity(), CareActivity.class);
                startActivity(intent);
                break;
            case R.drawable.setting_myusr:
                intent = new Intent(getActivity(), MyUsrActivity.class);
                startActivity(intent);
                break;
            case R.drawable.setting_ver:
                SmActivity.RunPage(this, VerActivity.class, null, VerActivity.m_nClassID);
                break;
            case R.drawable.setting_quit:
                // Logout clears SysVar, saves the emptied state and finishes the host activity.
                SysVar.Empty();
                SysVar.SaveVars();
                getActivity().finish();
                break;
            case R.drawable.setting_books:
                UsrActivity.OpenBooks(this, SysVar.m_usr);
                break;
        }
    }

    @Override
    public void onActivityResult(int nRequestCode, int nResultCode, Intent data) {
        super.onActivityResult(nRequestCode, nResultCode, data);
        switch (nRequestCode) {
            case FyBookActivity.m_nClassID:
                // ReceiveFromFyBook gives the chosen book at index 0 and its Enpower at index 1;
                // on null the globals and rows are left unchanged.
                Smrds rds[] = UsrActivity.ReceiveFromFyBook(data);
                if (rds != null) {
                    SysVar.m_book = (AFyBook) rds[0];
                    SysVar.m_pwr = (Enpower) rds[1];
                    // The last member list id is reset to the new book's DEFMENID so it refers to
                    // the newly opened book.
                    SysVar.m_LastMenListID = SysVar.m_book.GetLong(FyBook.DEFMENID);

                    LoadPage();
                }
                break;
            case FyBookInfo.m_nClassID:
                // If the current book is still new when FyBookInfo returns, the state is saved and
                // the host activity closes instead of reloading; otherwise rows are refreshed only
                // when result data came back.
                if (SysVar.m_book.IsNew()) {
                    SysVar.SaveVars();
                    getActivity().finish();
                }
                else if (data != null) {
                    LoadPage();
                }
                break;
            case MakeDocActivity.m_nClassID:
                // Always reloaded, so the PDF row picks up a newly generated file name.
                LoadPage();
                break;
            case UsrFeeActivity.m_nClassID:
                if (data != null) {
                    LoadPage();
                }
                break;
            case UpdateLogginActivity.m_nClassID:
                // A deleted user ends the session as the quit row does.
                if (SysVar.m_usr.GetString(Usr.USR).isEmpty()) {
                    RunItem(R.drawable.setting_quit);
                }
                else if (data != null) {
                    LoadPage();
                }
                break;
        }

    }
}
