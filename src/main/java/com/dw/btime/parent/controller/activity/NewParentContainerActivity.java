/*
 * Hosts one parenting fragment chosen by the intent's router value: ParentMainFragment for
 * ROUTER_PARENT or PregPagerFragment for ROUTER_PREG, tagged with the fragment's class simple
 * name. The tag is saved with the instance state, so a recreated activity finds the existing
 * fragment instead of adding a second one. The activity closes itself when a type response reports
 * type 1 or 2, or when a baby-set broadcast leaves out its babyId. Key events, the page name and
 * back-log calls are forwarded to the hosted fragment.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentManager;

import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.dto.parenting.PtUnitTypeRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.controller.fragment.ParentMainFragment;
import com.dw.btime.parent.controller.fragment.PregPagerFragment;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.core.utils.BTMessageLooper;

public class NewParentContainerActivity extends BaseActivity {
    public static final String ROUTER_VALUE = "router_value";
    public static final String BABY_ID = "baby_id";
    public static final String EXTRA_NEED_PGNT_OVERLAY = "need_pgnt_overlay";
    public static final String EXTRA_ASSOCIATION_URL = "association_url";

    public static final int ROUTER_PARENT = 1;
    public static final int ROUTER_PREG = 2;
    /**
     * Defaults to 0 when the intent carries no baby id.
     */
    private long babyId;

    private String fragmentTag;
    FragmentManager fragmentManager;
    BaseFragment fragment;

    private String associationUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(Color.BLACK);
        setContentView(R.layout.new_parent_container);
        fragmentManager = getSupportFragmentManager();
        // Stays -1 when the extra is absent; any value other than 1 or 2 adds no fragment, and the
        // container stays empty.
        int routerValue = -1;
        boolean needOverlay = false;
        if (getIntent() != null) {
            routerValue = getIntent().getIntExtra(ROUTER_VALUE, -1);
            babyId = getIntent().getLongExtra(BABY_ID, 0);
            associationUrl = getIntent().getStringExtra(EXTRA_ASSOCIATION_URL);
            needOverlay = getIntent().getBooleanExtra(EXTRA_NEED_PGNT_OVERLAY, false);
        }
        if (savedInstanceState != null) {
            fragmentTag = savedInstanceState.getString("fragmentTag");
        }

        // A failed lookup or cast is caught and printed, leaving fragment null, so a fresh
        // fragment is created below.
        if(!TextUtils.isEmpty(fragmentTag)){
            try {
                fragment = (BaseFragment) fragmentManager.findFragmentByTag(fragmentTag);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        DWStatusBarUtils.setStatusBarFullScreenV1(this, true);
        if (fragment == null) {
            if (routerValue == ROUTER_PARENT) {
                fragment = ParentMainFragment.newInstance(babyId, 1);
                fragmentTag = ParentMainFragment.class.getSimpleName();
                fragmentManager.beginTransaction().replace(R.id.new_parent_container, fragment, fragmentTag).commit();
            } else if (routerValue == ROUTER_PREG) {
                fragment = PregPagerFragment.newInstance(babyId, 1, needOverlay);
                fragmentTag = PregPagerFragment.class.getSimpleName();
                fragmentManager.beginTransaction().replace(R.id.new_parent_container, fragment, fragmentTag).commit();
            }
        }
        // When resetBabyItem returns true, the mult action is posted on the shared handler after
        // 500 ms; onDestroy removes the post so it cannot run after the activity is gone.
        if (ParentAstMgr.getInstance().resetBabyItem(babyId)) {
            LifeApplication.mHandler.postDelayed(sendMultActionRunnable, 500);
        }
        // open the association link only on first creation, not again on restore
        if(!TextUtils.isEmpty(associationUrl)&&savedInstanceState==null){
            onQbb6Click(associationUrl);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("fragmentTag",fragmentTag);
    }

    /**
     * Carries the overlay flag but no association URL, and the overlay flag only reaches
     * PregPagerFragment.
     */
    public static void start(Context c, int type, long babyId, boolean needOverlay) {
        Intent intent = new Intent(c, NewParentContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, type);
        intent.putExtra(BABY_ID, babyId);
        intent.putExtra(EXTRA_NEED_PGNT_OVERLAY, needOverlay);
        c.startActivity(intent);
    }

    /**
     * Carries an association URL but no overlay flag, so needOverlay reads as false.
     */
    public static void start(Context c, int type, long babyId, String associationUrl) {
        Intent intent = new Intent(c, NewParentContainerActivity.class);
        intent.putExtra(ROUTER_VALUE, type);
        intent.putExtra(BABY_ID, babyId);
        intent.putExtra(EXTRA_ASSOCIATION_URL,associationUrl);
        c.startActivity(intent);
    }


    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/pt/homepage/type/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // The type comes from the manager's cached result, not from the message; a null
                // type maps to -1, which keeps the activity open.
                PtUnitTypeRes unitTypeRes = ParentAstMgr.getInstance().getNewParentTypeRes();
                if (BaseActivity.isMessageOK(msg) && unitTypeRes != null) {
                    int type = unitTypeRes.getType() == null ? -1 : unitTypeRes.getType();
                    if (type == 1 || type == 2) {
                        finish();
                    }
                }
            }
        });
        registerMessageReceiver("baby_set_update_array", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Messages without data leave the activity open.
                if (msg != null && msg.getData() != null) {
                    long[] ids = msg.getData().getLongArray("baby_id_array");
                    boolean isExist = false;
                    if (ids != null) {
                        // Scans every id with no early exit. For example, with babyId 7, ids [3,7]
                        // keep the activity open, while [3] or a null array closes it.
                        for (int i = 0; i < ids.length; i++) {
                            if (ids[i] == babyId) {
                                isExist = true;
                            }
                        }
                    }
                    if (!isExist) {
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        ParentUtils.checkNotification(this, getPageNameWithId(), 4);
        // With an association URL, the mult action is sent on every resume, in addition to any
        // delayed post from onCreate.
        if(!TextUtils.isEmpty(associationUrl)){
            ParentUtils.sendNewParentMultAction(babyId);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LifeApplication.mHandler.removeCallbacks(sendMultActionRunnable);
    }

    private Runnable sendMultActionRunnable = new Runnable() {
        @Override
        public void run() {
            ParentUtils.sendNewParentMultAction(babyId);
        }
    };

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment sees key events first; if it returns true, the event is consumed and the
        // activity's own handling is skipped.
        if (fragment != null) {
            if (fragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (fragment != null) {
            if (fragment.onKeyUp(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public String getPageName() {
        // Uses the hosted fragment's page name, and falls back to the base name when no fragment
        // was created.
        if (fragment != null) {
            return fragment.getPageName();
        } else {
            return super.getPageName();
        }
    }

    @Override
    public void resetBackTime() {
        // Both back-tracking hooks are passed to the fragment, and they do nothing when no
        // fragment exists.
        if (fragment != null) {
            fragment.resetFragmentCreateTime();
        }
    }

    @Override
    public void addBackLog() {
        if (fragment != null) {
            fragment.addBackLog();
        }
    }
}
