/*
 * Adds both tab fragments to one container at start and switches between them by showing one and
 * hiding the other, so each keeps its state. Activity results and permission results that arrive
 * here are passed to both fragments, so each must ignore request codes that are not its own.
 */
package com.cy.privatespace;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.cy.privatespace.fragment.HomeFragment;
import com.cy.privatespace.fragment.MineFragment;

/**
 * Hosts the two tabs, Home and Mine, and hands results that its pages wait for on to them.
 */
public class MainActivity extends RootActivity {
    public HomeFragment homeFragment;
    public MineFragment mineFragment;
    public TextView tabHome;
    public TextView tabMine;

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        homeFragment = HomeFragment.newInstance();
        mineFragment = MineFragment.newInstance();
        // commitNow attaches the fragments before onCreate returns, and Mine starts hidden so Home
        // is the first tab shown.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_container, homeFragment)
                .add(R.id.main_container, mineFragment)
                .hide(mineFragment)
                .commitNow();
        tabHome = findViewById(R.id.tab_home);
        tabMine = findViewById(R.id.tab_mine);
        tabHome.setOnClickListener(v -> showTab(homeFragment, mineFragment));
        tabMine.setOnClickListener(v -> showTab(mineFragment, homeFragment));
        // Matches the first transaction, in which Home is the visible fragment.
        tabHome.setSelected(true);
    }

    /**
     * Swaps visibility with an ordinary commit and marks the selected tab label by comparing shown
     * with the two fields.
     */
    private void showTab(Fragment shown, Fragment hidden) {
        getSupportFragmentManager().beginTransaction().show(shown).hide(hidden).commit();
        tabHome.setSelected(shown == homeFragment);
        tabMine.setSelected(shown == mineFragment);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both fragments get every result, whether they are visible or not.
        homeFragment.onActivityResult(requestCode, resultCode, data);
        mineFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        homeFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mineFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
