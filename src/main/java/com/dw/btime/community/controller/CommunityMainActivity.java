/*
 * Shows the community main screen: a title bar above one CommunityMainFragment, with page naming,
 * back-navigation logging and scroll-to-top handed to that fragment. The community id arrives in
 * the launching intent under "cid" and is passed to the fragment when it is created. onCreate runs
 * the title bar setup, then reads the intent, then finds or creates the fragment, then attaches
 * it. Reading the intent has to come before creating the fragment because newInstance uses
 * communityId. The fragment is tagged with its class name, so a recreated activity finds the
 * fragment the FragmentManager restored and does not add a second one.
 */
package com.dw.btime.community.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.fragment.CommunityMainFragment;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;

import java.util.HashMap;

public class CommunityMainActivity extends BaseActivity {
    /**
     * The one hosted fragment, either restored by the FragmentManager or newly created; every
     * forwarding method checks it for null first.
     */
    private CommunityMainFragment communityFragment;

    /**
     * -1 means no community id was given; both the one-argument buildIntent and a missing extra
     * produce -1.
     */
    private long communityId = -1;

    public static Intent buildIntent(Context context) {
        return buildIntent(context, -1);
    }

    public static Intent buildIntent(Context context, long id) {
        Intent intent = new Intent(context, CommunityMainActivity.class);
        // The "cid" key is also read by initData and used again by the saved-state methods, so all
        // of them must use the same key.
        intent.putExtra("cid", id);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_community_main);
        initTitleBar();
        initData();
        initFragment();
        attachFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        // Uses the fragment's page name when one exists, otherwise the fixed "Community_Main".
        if (communityFragment != null) {
            return communityFragment.getPageName();
        }
        return "Community_Main";
    }

    @Override
    public String getPageNameWithId() {
        if (communityFragment != null) {
            return communityFragment.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("cid", communityId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this after onStart, so onCreate has already built the fragment by now; a
        // restored fragment is found again by its tag rather than rebuilt from this id.
        communityId = savedInstanceState.getLong("cid", -1);
    }

    private void initTitleBar() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_community_title);

        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View v) {
                Intent intent = CommunitySearchNewActivity.buildIntent(CommunityMainActivity.this);
                startActivity(intent);
                String pageName = "Community_Main";
                if (communityFragment != null) {
                    // With a fragment, the logged page becomes "Community_Main##" followed by the
                    // fragment's page id; without one, it stays the plain name.
                    pageName = "Community_Main" + "##" + communityFragment.getPageId();
                }
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Page_Level", "1");
                AliAnalytics.logCommunityV3(pageName, "Open_Search", null, properties);
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (communityFragment != null) {
                    // Double-tapping the title scrolls the fragment's content back to the top.
                    communityFragment.smoothMoveToTop();
                }
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            communityId = intent.getLongExtra("cid", -1);
        }
    }

    private void initFragment() {
        // A fragment restored under the class-name tag is reused; anything else, including null,
        // leads to a new instance.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(CommunityMainFragment.class.getName());
        if (fragment instanceof CommunityMainFragment) {
            communityFragment = (CommunityMainFragment) fragment;
        }else {
            communityFragment = CommunityMainFragment.newInstance(communityId);
        }
    }

    private void attachFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        if (communityFragment != null) {
            // An already-added fragment only needs to be shown; a new one is added under the same
            // tag that initFragment looks up. commitAllowingStateLoss avoids the exception a plain
            // commit throws once state has been saved.
            if (communityFragment.isAdded()) {
                fragmentManager.beginTransaction().show(communityFragment)
                        .commitAllowingStateLoss();
            }else{
                fragmentManager.beginTransaction()
                        .add(R.id.content, communityFragment, CommunityMainFragment.class.getName())
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    @Override
    public void resetBackTime() {
        // The back-timing reset goes to the fragment's own creation time.
        if (communityFragment != null) {
            communityFragment.resetFragmentCreateTime();
        }
    }

    @Override
    public void addBackLog() {
        if (communityFragment != null) {
            communityFragment.addBackLog();
        }
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }
}
