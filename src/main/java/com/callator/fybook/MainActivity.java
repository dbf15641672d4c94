package com.callator.fybook;

import com.callator.fybook.main.SysVar;

import android.os.Bundle;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;
import androidx.navigation.ui.AppBarConfiguration;
import androidx.navigation.ui.NavigationUI;

import com.callator.fybook.common_android.SmActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

public class MainActivity extends SmActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SysVar is initialized before the layout, with its navigation host, is inflated, and
        // before its variables are saved.
        SysVar.Init(this);
        setContentView(R.layout.activity_main);
        SysVar.SaveVars();

        BottomNavigationView navView = findViewById(R.id.men_photo);
        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        AppBarConfiguration appBarConfiguration = new AppBarConfiguration.Builder(
                R.id.men_rank, R.id.men_position, R.id.men_relation0)
                .build();
        NavController navController = Navigation.findNavController(this, R.id.men_other);
        NavigationUI.setupActionBarWithNavController(this, navController, appBarConfiguration);
        NavigationUI.setupWithNavController(navView, navController);
    }
}
