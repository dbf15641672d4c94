package com.callator.fybook;

import com.callator.fybook.main.SysVar;

import android.content.Intent;
import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import bht.java.base.common.Bht;
import bht.java.base.common.Smrds;
import bht.java.base.data.Enpower;
import bht.java.base.data.FyBook;
import bht.java.base.data.Usr;

import com.callator.fybook.common_android.SmActivity;
import com.callator.fybook.ui.FyBook.AFyBook;
import com.callator.fybook.ui.login.LoginActivity;
import com.callator.fybook.ui.login.UsrActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends SmActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SysVar is initialized before the layout, with its navigation host, is inflated, and
        // before its variables are saved.
        SysVar.Init(this);
        // With no book open, the login comes first; its result opens the tabs.
        if (!SysVar.IsLoggin()) {
            RunPage(this, LoginActivity.class, null, LoginActivity.m_nClassID);
            return;
        }
        ShowTabs();
    }

    private void ShowTabs() {
        setContentView(R.layout.activity_main);
        SysVar.SaveVars();

        BottomNavigationView navView = findViewById(R.id.men_photo);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.men_rank, R.id.men_position, R.id.men_relation0, R.id.navigation_setting)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.men_other);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }

    /**
     * The login hands back the user, the book and the user's rights on it under their table
     * names; a login left with no result closes the app.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != LoginActivity.m_nClassID) return;
        Smrds[] ard = UsrActivity.ReceiveFromFyBook(data);
        Usr usr = new Usr();
        if (ard == null || !usr.FromJson(Bht.JsonObj(data.getExtras().getString(usr.GetTab(0))))) {
            finish();
            return;
        }
        SysVar.m_usr = usr;
        SysVar.m_book = (AFyBook) ard[0];
        SysVar.m_pwr = (Enpower) ard[1];
        SysVar.m_LastMenListID = SysVar.m_book.GetLong(FyBook.DEFMENID);
        ShowTabs();
    }
}
