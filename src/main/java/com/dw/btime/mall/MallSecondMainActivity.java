/*
 * Shows a titled mall screen whose body is a single mall homepage fragment, and passes key
 * handling and page tracking to that fragment. initViewsV1 stores the intent's "page_from" extra
 * and wires the title bar's back and search buttons. initDataV1 creates the fragment, gives it
 * whatever pageFrom holds at that point, and adds it to the container. Until homeFragment is
 * assigned, the overridden methods fall back to a fixed page name or to the base class.
 */
package com.dw.btime.mall;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.mall.controller.MallHomepageFragmentV3;
import com.dw.btime.mall.controller.activity.MallCrazyBuySearchActivity;

public class MallSecondMainActivity extends BTListBaseActivity {

    private TitleBarV1 titleBar;

    private BaseFragment homeFragment;

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        Intent intent = getIntent();
        // With no intent, pageFrom keeps its inherited value.
        if(intent != null){
            String pageFrom = intent.getStringExtra("page_from");
            setPageFrom(pageFrom);
        }
        titleBar = findViewById(com.dw.btime.R.id.title_bar);
        titleBar.setTitleText(com.dw.btime.R.string.str_mall_second_main);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        titleBar.addRightImage(com.dw.btime.R.drawable.ic_titlebarv1_search);
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                MallCrazyBuySearchActivity.startActivity(MallSecondMainActivity.this, null, 0);
            }
        });
    }


    @Override
    public void initDataV1() {
        super.initDataV1();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // commit() below only schedules the add, but homeFragment is assigned here at once, so the
        // delegating methods can reach it before its view exists.
        homeFragment = MallHomepageFragmentV3.newInstance(true);
        homeFragment.setPageFrom(pageFrom);
        transaction.add(R.id.fragment_container, homeFragment);
        transaction.commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment handles the key first; the activity's default handling runs only when the
        // fragment returns false.
        if(homeFragment != null){
            boolean ret = homeFragment.onKeyDown(keyCode, event);
            if (ret) {
                return ret;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public String getPageName() {
        if(homeFragment != null){
            return homeFragment.getPageName();
        }
        return "Mall_Home_v0814";
    }

    @Override
    public String getPageNameWithId() {
        if(homeFragment != null){
            return homeFragment.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public void resetBackTime() {
        // Back-time reset and back logging do nothing when no fragment has been created.
        if(homeFragment != null) {
            homeFragment.resetFragmentCreateTime();
        }
    }

    @Override
    public void addBackLog() {
        if(homeFragment != null) {
            homeFragment.addBackLog();
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_mall_secod_main;
    }

    @Override
    public boolean needMonitorBack() {
        // Both flags are false, so the base class does not monitor back or log page reads for this
        // activity itself.
        return false;
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }
}
