/*
 * Shows one device's daily-listen content as one ViewPager page per theme type, with a tab strip
 * kept in step with the pager and a music bar bound to the same device id. Startup draws cached
 * lists from HdMgr first and asks the server only when that cache is empty or expired. The answer
 * comes back as a message on the request path and is used only when its requestId matches the last
 * one issued. bindListenItems rebuilds the tabs and adapter from the current list, and a
 * home-refresh message starts a new request.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenListItem;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdHomeListenFragmentAdapter;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.view.HdMusicBar;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NullUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HdDailyListenActivity extends HdBaseActivity{
    private TitleBarV1 titleBar;
    private View bottomLineView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private HdMusicBar musicBar;
    /**
     * Device id read from the intent extra "hd_uid"; it is 0 when the extra is absent and is
     * passed unchanged to HdMgr and the music bar.
     */
    private long hdUid;
    private HdHomeListenFragmentAdapter fragmentAdapter;
    /**
     * Id of the latest outstanding data request; 0 means none, and responses carrying 0 are
     * ignored.
     */
    private int requestId = 0;
    /**
     * -1 until a tab is chosen by the user or matched to the playing album; once set, later
     * rebinds reopen this tab instead of the first.
     */
    private int selectedTabIndex = -1;

    /**
     * Callers must supply the device id here, since initIntent reads it back under the same
     * "hd_uid" key.
     */
    public static void start(Context context, long hdUid) {
        Intent intent = new Intent(context, HdDailyListenActivity.class);
        intent.putExtra("hd_uid", hdUid);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        hdUid = intent.getLongExtra("hd_uid", 0L);
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_hd_daily_listen;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_hd_daily_listen_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        bottomLineView = findViewById(R.id.bottom_line_view);
        BtBottomLineHelper.initTitleBarBottomLineGone(bottomLineView);

        mEmpty = findViewById(R.id.empty_activity);
        mProgress = findViewById(R.id.progress_activity);

        titleBar = findViewById(R.id.title_bar);
        tabLayout = findViewById(R.id.tab_layout_hd_daily);
        viewPager = findViewById(R.id.vp_hd_daily_listen);
        musicBar = findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageNameWithId());
        musicBar.bindHdUid(hdUid);

        // Keeps two pages on each side of the current one alive, so nearby theme fragments are not
        // recreated on swipe.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swiping the pager moves the tab highlight, while tab taps below move the pager,
                // so both stay on the same index.
                if (tabLayout != null) {
                    tabLayout.selectTab(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // Remembered so a later bindListenItems call, after a refresh, restores this tab
                // rather than resetting to index 0.
                selectedTabIndex = position;
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }

                // Falls back to 0 when no adapter is built yet; the theme type is logged as "Cid"
                // on each switch.
                int themeType = 0;
                if(fragmentAdapter != null){
                    themeType = fragmentAdapter.getTypeByIndex(position);
                }
                HashMap<String, String> prop = new HashMap<>();
                prop.put("Cid", String.valueOf(themeType));
                AliAnalytics.logAiV3(getPageNameWithId(), "Switch", null, prop);
            }

            @Override
            public void onTabReselected(int position) {

            }
        });

    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // State 1 is set before any data is known and is switched to 0 once cached data or the
        // response is handled.
        setState(1, false, false, false);

        List<HDHomeDailyListenListItem> cache = HdMgr.getInstance().
                getHdDailyListenItemList(hdUid);
        if(cache != null && !cache.isEmpty()){
            setState(0, false, false, false);
            bindListenItems(cache);
            // Cached items are shown at once; the network is hit only if the cache entry for this
            // path and device is expired.
            if(DWApiCacheConfig.isCacheExpired("/hd/home/daily/listen/list/get", hdUid, 2)){
                requestId = HdMgr.getInstance().requestHdDailyListenData(hdUid);
            }
        }else {
            requestId = HdMgr.getInstance().requestHdDailyListenData(hdUid);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/hd/home/daily/listen/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle args = msg.getData();
                if (args != null) {
                    requestId = args.getInt("requestId", 0);
                }
                // A missing id (0) or an id from an older request is dropped, so a stale response
                // cannot overwrite newer pages.
                if (requestId != 0 && requestId == HdDailyListenActivity.this.requestId) {
                    setState(0, false, false, false);
                    if(BaseActivity.isMessageOK(msg)){
                        // The list is re-read from HdMgr instead of the message, so the manager's
                        // stored copy is the single source for both cache and response.
                        List<HDHomeDailyListenListItem> items = HdMgr.getInstance()
                                .getHdDailyListenItemList(hdUid);
                        bindListenItems(items);
                    }else {
                        // On failure the empty view appears only if nothing was bound yet; pages
                        // already shown from cache stay visible.
                        if(fragmentAdapter == null) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("s_message_home_refresh", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if(BaseActivity.isMessageOK(msg)){
                    // Issuing a new id makes any response still pending from an earlier request be
                    // ignored.
                    requestId = HdMgr.getInstance().requestHdDailyListenData(hdUid);
                }
            }
        });
    }

    private void bindListenItems(List<HDHomeDailyListenListItem> items){
        // An empty result keeps a previously bound adapter untouched; only a screen with no pages
        // shows the empty view.
        if(ArrayUtils.isEmpty(items)){
            if(fragmentAdapter == null) {
                setEmptyVisible(true, false, null);
            }
            return;
        }
        List<Integer> listenTypes = new ArrayList<>();
        ArrayList<String> title = new ArrayList<>();

        long playAlbumId = HdMusicController.getInstance().getCurAlbumId();
        int playMode = HdMusicController.getInstance().getCurPlayMode();
        int subMode = HdMusicController.getInstance().getCurSubMode();
        // The playing album is used to preselect a tab only when the player is in the daily-listen
        // mode reported by HdMgr.
        boolean checkDailyListenPlayMode = HdMgr.getInstance().checkDailyListenPlayMode(playMode, subMode);

        for (int i = 0; i < items.size(); i++) {
            HDHomeDailyListenListItem item = items.get(i);
            // Items without a type or title get no tab, so tab indices count only kept items.
            // Example: for [A without title, B, C] with the album in C, selectedTabIndex becomes
            // 1.
            if(item != null && item.getThemeType() != null
                    && !TextUtils.isEmpty(item.getThemeTypeStr())){
                listenTypes.add(item.getThemeType());
                title.add(item.getThemeTypeStr());

                // Preselect the tab that contains the album currently playing
                if(checkDailyListenPlayMode && selectedTabIndex < 0
                        && ArrayUtils.isNotEmpty(item.getHdHomeDailyListenItem())){
                    List<HDHomeDailyListenItem> listenItems = item.getHdHomeDailyListenItem();
                    for (int j = 0; j < listenItems.size(); j++) {
                        HDHomeDailyListenItem listenItem = listenItems.get(j);
                        if(listenItem != null && listenItem.getThemeId() != null
                                && playAlbumId == listenItem.getThemeId()){
                            selectedTabIndex = listenTypes.size() - 1;
                        }
                    }
                }
            }
        }

        if (NullUtils.allNotEmpty(listenTypes, title)) {
            // A new adapter replaces any earlier one on every successful bind.
            fragmentAdapter = new HdHomeListenFragmentAdapter(getSupportFragmentManager(),
                    listenTypes);
            viewPager.setAdapter(fragmentAdapter);
            // With a single theme the tab strip is hidden and the pager alone shows it.
            if (listenTypes.size() == 1) {
                DWViewUtils.setViewGone(tabLayout);
            } else {
                DWViewUtils.setViewVisible(tabLayout);
            }
            // Turns the unset value -1 into 0, so the first tab is used when nothing was chosen or
            // matched.
            int selectIdx = Math.max(selectedTabIndex, 0);
            tabLayout.setTabsWithInit(title, selectIdx);
            // Jumps without a smooth scroll, so the initial page appears directly on the chosen
            // tab.
            viewPager.setCurrentItem(selectIdx, false);
        } else {
            if(fragmentAdapter == null) {
                setEmptyVisible(true, false, null);
            }
        }
    }

    /**
     * Shows or hides the title-bar bottom line from a vertical scroll offset, delegating the
     * threshold rule to BtBottomLineHelper.
     */
    public void displayTabLayoutBottomLine(int scrollY) {
        BtBottomLineHelper.displayTitleBarBottomLine(scrollY, bottomLineView);
    }

    @Override
    public String getPageName() {
        // Fixed page name for this screen, used where the page is identified for analytics.
        return "AI_TingTingList";
    }
}
