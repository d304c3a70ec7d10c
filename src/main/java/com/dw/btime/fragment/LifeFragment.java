/*
 * Tab fragment that hosts the mall homepage as a child fragment and forwards tab-level calls to
 * it. When its activity is created, it sets a MallEventHelper icon listener that refreshes the tab
 * activity's life count and resets the tab activity's qbburl type to -1. On first creation only,
 * it places a MallHomepageFragmentV3 in the container. Back-key handling, page names, back logs
 * and create-time resets go to that child, with fallbacks while it is absent. Message receivers
 * refresh the count on unread-count replies and clear MallEventHelper.needSendMessage after a
 * successful new-user retrieve.
 */
package com.dw.btime.fragment;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MallEventHelper;
import com.dw.btime.R;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.MainTabBaseFragment;
import com.dw.btime.mall.controller.MallHomepageFragmentImp;
import com.dw.btime.mall.controller.MallHomepageFragmentV3;

public class LifeFragment extends MainTabBaseFragment {
    private MallEventHelper mallEventHelper;
    /**
     * baseFragment and mallHomepageFragment hold the same child object. One is typed for
     * BaseFragment calls, the other for the mall homepage calls.
     */
    private BaseFragment baseFragment;
    private MallHomepageFragmentImp mallHomepageFragment;

    public LifeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept across view recreation. On reuse it is detached from its
        // previous parent, since Android refuses to add a view that already has a parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.life_fragment, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mallEventHelper = new MallEventHelper(getContext());
        mallEventHelper.setOnMallEventIconLoadListener(() -> {
            onMallIconLoaded();
        });
        MainHomeTabActivity tabActivity = MainTabHelper.getTabActivity(getContext());
        if (null != tabActivity) {
            tabActivity.setQbburlType(-1);
        }
        // The null check stops repeated onActivityCreated calls from replacing the child with a
        // new instance.
        if (baseFragment == null) {
            baseFragment = MallHomepageFragmentV3.newInstance(false);
            // The cast holds because baseFragment was just created as a MallHomepageFragmentV3.
            mallHomepageFragment = (MallHomepageFragmentV3) baseFragment;
            getChildFragmentManager().beginTransaction().replace(R.id.life_fragment_container, baseFragment).show(baseFragment).commit();
        }
    }
    private void onMallIconLoaded() {
        updateLifeCount();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing the listener stops the helper from calling onMallIconLoaded on a destroyed
        // fragment.
        if (null != mallEventHelper) {
            mallEventHelper.setOnMallEventIconLoadListener(null);
        }
    }

    @Override
    public void onVisible() {
        super.onVisible();
        MallEventHelper.updateMallStayDuration();
    }

    /**
     * Does nothing when the context has no tab activity, for example while detached.
     */
    private void updateLifeCount() {
        if (null != MainTabHelper.getTabActivity(getContext())) {
            MainTabHelper.getTabActivity(getContext()).setLifeCount();
        }
    }

    private void refreshLifeCount() {
        updateLifeCount();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key reaches the child. Other keys, or a missing child, return false,
        // meaning not handled.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (null != baseFragment) {
                return baseFragment.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Replies to these two request paths are routed to the handlers below.
        registerMessageReceiver("/remind/unread_count/get", (msg) -> {
            onUnreadCountReceived(msg);
        });
        registerMessageReceiver("/mall/support/youpin/newuser/retrieve/v6", (msg) -> {
            onNewUserRetrieved(msg);
        });
    }

    private void onUnreadCountReceived(Message msg) {
        refreshLifeCount();
    }
    private static void onNewUserRetrieved(Message msg) {
        // The flag is cleared only when the reply reports success; failed replies leave it
        // unchanged.
        if (isMessageOK(msg)) {
            MallEventHelper.needSendMessage = false;
        }
    }

    public void refreshOnTabClickIfNeed() {
        if (mallHomepageFragment != null) {
            mallHomepageFragment.refreshOnTabClickIfNeed();
        }
    }

    @Override
    public String getPageName() {
        if (baseFragment != null) {
            return baseFragment.getPageName();
        }
        // Fallback page name used before the child fragment exists.
        return "Mall_Main";
    }

    @Override
    public String getPageNameWithId() {
        if (baseFragment != null) {
            return baseFragment.getPageNameWithId();
        }
        return super.getPageNameWithId();
    }

    @Override
    public void addBackLog() {
        if (baseFragment != null) {
            baseFragment.addBackLog();
        }
    }

    @Override
    public void resetFragmentCreateTime() {
        if (baseFragment != null) {
            baseFragment.resetFragmentCreateTime();
        }
    }

    /**
     * Scrolls the mall homepage to its top; nothing happens if the child was never created.
     */
    public void moveToTopAndRefresh() {
        if (mallHomepageFragment != null) {
            mallHomepageFragment.smoothMoveToTop();
        }
    }
}
