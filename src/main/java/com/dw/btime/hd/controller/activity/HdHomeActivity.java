/*
 * Runs the home screen for one bound device, chosen by the "deviceId" intent extra. It shows
 * cached binding, device status and home page data first, then requests fresh copies and rebuilds
 * a collapsing header from the returned cards: a navigation grid, two function cards, a festival
 * banner and theme tabs. Replies and device pushes reach message-looper receivers, which match
 * stored request ids and the device uid before updating the title, play icons and cached status.
 * Playback goes through the shared music controller, whose observer repaints the play icons and
 * tab fragments. initDataV1 uses views found in initViewsV1, and it runs again on new intents and
 * device changes.
 */
package com.dw.btime.hd.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.DarkCompat;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TabLayout;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.item.UpdateVersionItem;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.commons.AppVersionRes;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.bind.HDBindInfo;
import com.dw.btime.dto.hardware.home.HDHomeCard;
import com.dw.btime.dto.hardware.home.HDHomeDailyListenItem;
import com.dw.btime.dto.hardware.home.HDHomeFestivalCard;
import com.dw.btime.dto.hardware.home.HDHomeFunctionCard;
import com.dw.btime.dto.hardware.home.HDHomeNavigationCard;
import com.dw.btime.dto.hardware.home.HDHomeNavigationItem;
import com.dw.btime.dto.hardware.home.HDHomePageRes;
import com.dw.btime.dto.hardware.home.HDHomeThemeItem;
import com.dw.btime.dto.hardware.home.HDHomeThemeTypeCard;
import com.dw.btime.dto.hardware.home.HomeFunctionItem;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.hardware.im.AISDeviceStatusRespData;
import com.dw.btime.dto.hardware.im.AISPlayModePushData;
import com.dw.btime.hd.R;
import com.dw.btime.hd.adapter.HdHomeFragmentAdapter;
import com.dw.btime.hd.adapter.HdHomeGridNavAdapter;
import com.dw.btime.hd.controller.fragment.HdHomeTypeFragment;
import com.dw.btime.hd.dialog.BTDialogHd;
import com.dw.btime.hd.dialog.HdUpgradeHelper;
import com.dw.btime.hd.helper.HdMusicController;
import com.dw.btime.hd.item.HdHomeNavItem;
import com.dw.btime.hd.item.ai.HdAisDeviceStatusItem;
import com.dw.btime.hd.mgr.HDMusicItemFactory;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.hd.utils.HDCommonUtils;
import com.dw.btime.hd.utils.HDUtils;
import com.dw.btime.hd.utils.StringUtils;
import com.dw.btime.hd.view.HdHomeFunctionWaveView;
import com.dw.btime.hd.view.HdMusicBar;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NetWorkUtils;
import com.dw.core.utils.V;
import com.dw.core.utils.ViewUtils;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.AppBarLayoutSpringBehavior;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * mProgress, mEmpty and setEmptyVisible are inherited from BTListBaseActivity. This class only
 * assigns the two views in initViewsV1 and calls the helper from showEmptyState.
 */
public class HdHomeActivity extends BTListBaseActivity {

    /**
     * Width-to-height ratio of one navigation grid cell; initUIParams divides the cell width by it
     * to get the height of the grid row.
     */
    public static final float NAV_CARD_WH_RATIO = 0.8666667f;

    /**
     * Opens the home page for the given device id. FLAG_ACTIVITY_CLEAR_TOP finishes any activities
     * stacked above an existing instance in the task.
     */
    public static void actionStart(Context context, String deviceId) {
        Intent intent = new Intent(context, HdHomeActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Same extra as actionStart, but without the clear-top flag, so a new instance is stacked on
     * top of the caller.
     */
    public static void actionStartFromBtMore(Context context, String deviceId) {
        Intent intent = new Intent(context, HdHomeActivity.class);
        intent.putExtra("deviceId", deviceId);
        context.startActivity(intent);
    }

    /**
     * Besides the device id, it sets "extra_from_net", which makes initDataV1 skip the minimum app
     * version check.
     */
    public static void actionStartFromNetSetting(Context context, String deviceId) {
        Intent intent = new Intent(context, HdHomeActivity.class);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("extra_from_net", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
    }

    @Override
    public void initSavedBundle(Bundle savedInstanceState) {
        super.initSavedBundle(savedInstanceState);
        // On restore, the title alpha saved by onSaveInstanceState is read back. statusFontPending
        // forces the next applyTitleAlpha call to reapply the status bar font colour even if its
        // cached value has not changed.
        if (savedInstanceState != null) {
            savedUpdateAlpha = savedInstanceState.getInt("save_update_alpha", 0);
            statusFontPending = true;
        }
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_hd_home;
    }

    /**
     * Covers the page until applyHomePage hides it. The empty state and failure handling only act
     * while it is still visible, so a page that has already been shown is not replaced by the
     * empty view.
     */
    private View stateView;
    private CoordinatorLayout coordinatorLayout;
    private AppBarLayout appBarLayout;
    private Space divHelpSpace;
    private GridView navGridView;
    private ConstraintLayout functionCardLayout;
    private RelativeLayout card1Layout;
    private ImageView card1PlayButton;
    private ProgressBar card1Progress;
    private MonitorTextView card1Title;
    private MonitorTextView card1Desc;
    private MonitorTextView card1Nick;
    private RelativeLayout card2Layout;
    private ImageView card2PlayButton;
    private ProgressBar card2Progress;

    private HdHomeFunctionWaveView card1WaveView;
    private MonitorTextView card2Title;
    private MonitorTextView card2Desc;
    private MonitorTextView card2Nick;
    private HdHomeFunctionWaveView card2WaveView;
    /**
     * Set by onPause when the card's wave animation was running, so that onResume restarts it. It
     * is cleared in updatePlayIconForType when the wave is stopped because playback ended.
     */
    private boolean wave1Paused;
    private boolean wave2Paused;
    private RelativeLayout festivalLayout;
    private ImageView festivalBackground;
    private ImageView festivalPlayButton;
    private FrameLayout titleLayout;
    private TextView titleText;
    private View titleBackView;
    private ImageView backButton;
    private ImageView searchButton;
    private ImageView settingButton;
    private TabLayout tabLayout;
    private HdMusicBar musicBar;
    private ViewPager viewPager;
    private ImageView titleBarLine;
    /**
     * Spring behavior of the app bar, taken from its CoordinatorLayout params. It carries the
     * pull-to-refresh and scroll callbacks and is told the header height after each page is
     * applied.
     */
    private AppBarLayoutSpringBehavior springBehavior;
    /**
     * Resting translationY of the refresh indicator, in pixels. Pull offsets below it reset the
     * indicator, and offsets above it move the indicator along with the pull.
     */
    private int refreshDefaultOffset = 10;
    private View refreshLayout;
    private ImageView refreshIcon;


    /**
     * The pixel sizes below are computed once in initUIParams from the screen width and the status
     * bar height, and they are reused for layout params and header height sums.
     */
    private int statusBarHeight;
    private int screenWidth;
    private int cardTextWidth;
    private int topSpaceHeight;
    private int functionCardHeight;
    private int festivalCardHeight;
    private int navGridHeight;
    private int refreshTriggerHeight;
    /**
     * Last total header height built by applyHomePage. updateCardVisibility derives the collapse
     * point from it.
     */
    private int contentHeight;

    /**
     * Last value passed to setStatusFontColor, so applyTitleAlpha calls it only when the value
     * changes.
     */
    private boolean statusFontDark;
    private boolean statusFontPending;
    /**
     * Set by the card parsers when the last page showed the festival or function card.
     * updateCardVisibility only toggles the cards whose flag is set.
     */
    private boolean festivalCardVisible;
    private boolean functionCardVisible;
    private RotateAnimation refreshAnimation;
    /**
     * Read from the bind info. A value of 2 selects the alternative title strings in updateTitle,
     * and it is passed on to the settings page.
     */
    private int deviceType = 1;
    /**
     * Static, so the value is shared by all instances and outlives a single one. It holds the raw
     * alpha, before applyTitleAlpha subtracts 25.
     */
    private static int savedUpdateAlpha;

    private HdMgr hdMgr;
    private long babyBid;
    private long hdUid;
    /**
     * Id of the outstanding home page request. The reply receiver resets it to 0, and
     * reloadHomeData starts a new pull refresh only while it is 0.
     */
    private int homePageRequestId = 0;
    private int aisStatusRequestId;
    private int aisPlayModeRequestId = 0;
    private int sleepLightRequestId = 0;
    private int appVersionRequestId = 0;
    private int dailyListenRequestId = 0;
    private int bindDevicesRequestId = 0;
    /**
     * Wraps the cached device status. Receivers and the observer update it in place, and play
     * toggles read its play mode, sub mode and play status.
     */
    private HdAisDeviceStatusItem aisStatusItem;
    private HdUpgradeHelper upgradeHelper;
    /**
     * Set by reloadHomeData, so that the next matching home page reply is applied after a 500 ms
     * delay together with the shared-baby check.
     */
    private boolean pendingRefresh;
    private int selectedTabIndex = 0;
    /**
     * Type of the selected theme tab, -1 until a tab is selected. It is passed to home page
     * requests, and type 99 triggers initData on that tab's fragment.
     */
    private int currentTabType = -1;
    /**
     * Created on the first setupThemeTabs call. It is set to null when the device or the related
     * baby changes, so the next theme card rebuilds the tabs instead of updating one fragment.
     */
    private HdHomeFragmentAdapter fragmentAdapter;

    @Override
    public void initUIParams() {
        super.initUIParams();
        statusBarHeight = BTScreenUtils.getStatusBarHeight(this);
        int titleHeight = BTScreenUtils.dp2px(this, 64);
        // Before Lollipop the reserved top space is only the 64dp title, which matches the zero
        // top padding set on the title there. From Lollipop on, the status bar height is added:
        // with 3px per dp and a 72px status bar, that is 72 + 192 = 264px.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            topSpaceHeight = titleHeight;
        } else {
            topSpaceHeight = statusBarHeight + titleHeight;
        }
        screenWidth = BTScreenUtils.getScreenWidth(HdHomeActivity.this);
        // The 62dp of padding and gaps is removed from the screen width, the rest is split into
        // four cells with integer division, and that width is divided by the ratio. With a 1080px
        // screen and 3px per dp: (1080 - 186) / 4 = 223, and 223 / 0.8666667 ≈ 257px.
        navGridHeight = (int) ((screenWidth - BTScreenUtils.dp2px(this, 62)) / 4 / NAV_CARD_WH_RATIO);
        // Width of one of the two side-by-side function cards after 45dp of margins: (1080 - 135)
        // / 2 = 472px in the same example. fitBabyNickName measures text against this width.
        cardTextWidth = (screenWidth - BTScreenUtils.dp2px(this, 45)) / 2;
        // The function card keeps a fixed width-to-height ratio: 472 / 1.9186 ≈ 246px in the
        // example.
        functionCardHeight = (int) (cardTextWidth / 1.9186046511627908f);
        // The festival banner spans the full screen width: 1080 / 4.1666 ≈ 259px.
        festivalCardHeight = (int) (screenWidth / 4.166666667f);
        // A pull must go past this height before recover() reloads: 72 + 150 = 222px in the
        // example. The same value becomes the spring behavior's refresh view height.
        refreshTriggerHeight = statusBarHeight + BTScreenUtils.dp2px(this, 50);
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        setStatusBarFlag(255);
        stateView = findViewById(R.id.layout_state_view);
        titleBackView = findViewById(R.id.iv_hd_home_title_back2);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.root);
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        divHelpSpace = (Space) findViewById(R.id.space_hd_home_div_help);
        navGridView = (GridView) findViewById(R.id.gv_hd_nav);
        functionCardLayout = (ConstraintLayout) findViewById(R.id.cl_card_content);
        card1Layout = (RelativeLayout) findViewById(R.id.rl_card1);
        card1PlayButton = (ImageView) findViewById(R.id.iv_card1_play);
        card1Progress = (ProgressBar) findViewById(R.id.progress_card1_play);
        card1WaveView = (HdHomeFunctionWaveView) findViewById(R.id.waveview_card1);
        card1Title = (MonitorTextView) findViewById(R.id.tv_card1_title);
        card1Desc = (MonitorTextView) findViewById(R.id.tv_card1_des);
        card1Nick = (MonitorTextView) findViewById(R.id.tv_card1_nick);
        card2Layout = (RelativeLayout) findViewById(R.id.rl_card2);
        card2PlayButton = (ImageView) findViewById(R.id.iv_card2_play);
        card2Progress = (ProgressBar) findViewById(R.id.progress_card2_play);
        card2WaveView = (HdHomeFunctionWaveView) findViewById(R.id.waveview_card2);
        card2Title = (MonitorTextView) findViewById(R.id.tv_card2_title);
        card2Desc = (MonitorTextView) findViewById(R.id.tv_card2_des);
        card2Nick = (MonitorTextView) findViewById(R.id.tv_card2_nick);
        festivalLayout = (RelativeLayout) findViewById(R.id.rl_hd_home_festival);
        festivalBackground = (ImageView) findViewById(R.id.iv_hd_home_festival_bg);
        festivalPlayButton = (ImageView) findViewById(R.id.iv_hd_home_festival_play);
        titleLayout = (FrameLayout) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.tv_hd_home_title);
        backButton = (ImageView) findViewById(R.id.iv_hd_home_back);
        searchButton = (ImageView) findViewById(R.id.iv_hd_home_search);
        settingButton = (ImageView) findViewById(R.id.iv_hd_home_setting);
        tabLayout = findViewById(R.id.tabs_hd_home);
        viewPager = findViewById(R.id.vp_hd_home);
        titleBarLine = findViewById(R.id.ic_hd_home_title_bar_line);
        refreshLayout = findViewById(R.id.ll_refresh);
        refreshIcon = (ImageView) findViewById(R.id.iv_refresh);

        // From Lollipop on, the title bar grows by the status bar height and is padded by the same
        // amount, so its 48dp content starts below the status bar area.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            titleLayout.setPadding(0, 0, 0, 0);
        } else {
            ViewGroup.LayoutParams layoutParams = titleLayout.getLayoutParams();
            layoutParams.height = BTScreenUtils.dp2px(this, 48) + statusBarHeight;
            titleLayout.setLayoutParams(layoutParams);
            titleLayout.setPadding(0, statusBarHeight, 0, 0);
        }

        // The spacer reserves the title area at the top of the scrolling header, which is why
        // applyHomePage starts its height sum at topSpaceHeight.
        LinearLayout.LayoutParams divHelpSpaceParams = (LinearLayout.LayoutParams) divHelpSpace.getLayoutParams();
        divHelpSpaceParams.height = topSpaceHeight;
        divHelpSpace.setLayoutParams(divHelpSpaceParams);

        // The grid and banner get the heights computed in initUIParams; applyHomePage adds the
        // same values when it sizes the app bar.
        LinearLayout.LayoutParams navLayoutParams = (LinearLayout.LayoutParams) navGridView.getLayoutParams();
        navLayoutParams.height = navGridHeight;
        navGridView.setLayoutParams(navLayoutParams);

        LinearLayout.LayoutParams festivalLayoutParams = (LinearLayout.LayoutParams) festivalLayout.getLayoutParams();
        festivalLayoutParams.height = festivalCardHeight;
        festivalLayout.setLayoutParams(festivalLayoutParams);

        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        // The behavior can be absent, in which case no pull-to-refresh or scroll-driven title fade
        // is set up.
        springBehavior = (AppBarLayoutSpringBehavior) layoutParams.getBehavior();
        if (springBehavior != null) {
            springBehavior.setSpringOffsetCallback(new AppBarLayoutSpringBehavior.SpringOffsetCallback() {
                int offset;

                @Override
                public void springCallback(int offset) {
                    this.offset = offset;
                    // An offset equal to refreshDefaultOffset changes nothing. A larger one moves
                    // the indicator with the pull and turns the icon by offset / 150 * 365
                    // degrees: an offset of 75 gives 182.5 degrees.
                    if (offset > refreshDefaultOffset) {
                        refreshLayout.setTranslationY(offset);
                        refreshIcon.setRotation(offset / 150f * 365);
                    } else if (offset < refreshDefaultOffset) {
                        // While the refresh rotation is still running, small offsets do not snap
                        // the indicator back, so the spinner stays visible until
                        // finishRefreshRecover stops it.
                        if (refreshAnimation == null || refreshAnimation.hasEnded()) {
                            refreshLayout.setTranslationY(refreshDefaultOffset);
                            refreshIcon.setRotation(0);
                        }
                    }
                }

                @Override
                public void onScroll() {
                    // Posted so that the app bar's top and height are read after the current
                    // layout pass has moved it.
                    appBarLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            // Alpha grows with the collapse distance and reaches 255 after 40% of
                            // the bar height: with a height of 1000 and top = -200, 200 / 400 *
                            // 255 ≈ 127. applyTitleAlpha clamps larger values.
                            int top = appBarLayout.getTop();
                            float alphaSlide = appBarLayout.getHeight() / 2.5f;
                            applyTitleAlpha((int) (Math.abs(top) / alphaSlide * 255));
                            updateCardVisibility(top);
                        }
                    });
                }

                @Override
                public void recover() {
                    // On release, only a pull that went past refreshTriggerHeight starts a reload;
                    // shorter pulls just return the indicator to rest.
                    if (offset > refreshTriggerHeight) {
                        reloadHomeData();
                    } else {
                        refreshLayout.setTranslationY(refreshDefaultOffset);
                    }
                    // Clears the remembered offset, so a second recover() without a new spring
                    // offset cannot trigger another reload.
                    offset = Integer.MIN_VALUE;
                }
            });

            springBehavior.setRecoverOffsetCallback(new AppBarLayoutSpringBehavior.RecoverOffsetCallback() {
                @Override
                public void recoverOffset(int offset) {
                    // While the bar springs back, the indicator follows positive offsets and rests
                    // at refreshDefaultOffset once the offset reaches zero or below.
                    if (offset <= 0) {
                        refreshLayout.setTranslationY(refreshDefaultOffset);
                    } else {
                        refreshLayout.setTranslationY(offset);
                    }
                }
            });
            springBehavior.setNeedRefreshView(true);
            springBehavior.setRefreshViewHeight(refreshTriggerHeight);
        }
        // Restores the title colours for the alpha kept in the static field, for example after a
        // configuration change.
        applyTitleAlpha(savedUpdateAlpha);

        initListeners();

        // Found after the other views, but before initDataV1 binds it to the device uid.
        musicBar = findViewById(R.id.hd_music_bar);
        musicBar.setPageName(getPageNameWithId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The static alpha is also written into the bundle, so it survives process death as well.
        outState.putInt("save_update_alpha", savedUpdateAlpha);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        savedUpdateAlpha = savedInstanceState.getInt("save_update_alpha", 0);
    }

    private void initMusicController() {
        // Resets the shared controller for this device: new request ids, no leftover send-status
        // observers, the cached playlist and current audio id for hdUid, and this activity's state
        // observer.
        HdMusicController.getInstance().initRequestId();
        HdMusicController.getInstance().clearSendStatusObservers();
        HdMusicController.getInstance().setHdUid(hdUid);
        List<BBMusicItem> cachePlayList = hdMgr.getPlayList(hdUid);
        HdMusicController.getInstance().setCurMusicItems(cachePlayList);
        HdMusicController.getInstance().setCurMusicId(hdMgr.getCurAid(hdUid));
        HdMusicController.getInstance().registerObserver(musicStateObserver);
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        ConfigUtils.disallowNetPrompt = false;
        Intent intent = getIntent();
        String deviceId = intent.getStringExtra("deviceId");
        hdMgr = HdMgr.getInstance();
        // The home "request list" flag is cleared here and set to true only while playDailyListen
        // waits for the daily-listen list.
        hdMgr.setHdHomeRequestList(false);
        HDBindInfo curInfo = HdMgr.getInstance().getBindDeviceCache(deviceId);
        boolean fromNet = intent.getBooleanExtra("extra_from_net", false);
        // Without cached bind info for the device id, nothing below runs, and the page keeps
        // whatever it showed before.
        if (curInfo == null) {
            return;
        }
        // Null ids become -1 and a null device type becomes 1. The manager's baby id and uid are
        // set before any request goes out.
        babyBid = curInfo.getBid() == null ? -1 : curInfo.getBid();
        hdUid = curInfo.getHdUid() == null ? -1 : curInfo.getHdUid();
        // hdUid must be set before initMusicController and the requests below, since they
        // all use it.
        hdMgr.putLocalDeviceMap(hdUid);
        deviceType = curInfo.getDeviceType() == null ? 1 : curInfo.getDeviceType();

        hdMgr.mBid = babyBid;
        hdMgr.setHdUid(hdUid);
        musicBar.bindHdUid(hdUid);

        initMusicController();

        AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
        aisStatusItem = new HdAisDeviceStatusItem(aisDeviceStatusRespData);
        updateTitle(aisStatusItem.isOnLine(), aisStatusItem.getBattery());

        // A cached page with cards is drawn at once, and the fresh request below replaces it when
        // its reply arrives.
        HDHomePageRes cached = hdMgr.getHomePageData(hdUid);
        if (cached != null && CollectionUtils.notEmpty(cached.getCards())) {
            applyHomePage(cached);
        }

        // The first request passes -1 as the tab type, unlike pull refreshes, which pass
        // currentTabType.
        homePageRequestId = HdMgr.getInstance().requestHdHomeData(hdUid, -1);
        aisStatusRequestId = hdMgr.sendGetAisStatus(hdUid);
        if (!fromNet) {
            appVersionRequestId = hdMgr.checkHdMinAppVersion();
        }
        // When initDataV1 runs again (new intent or device change) while the type 99 tab is
        // selected, that tab's fragment reloads too.
        if (currentTabType == 99) {
            if (fragmentAdapter != null) {
                Fragment fragment = fragmentAdapter.findFragmentBgTag(selectedTabIndex);
                if (fragment instanceof HdHomeTypeFragment) {
                    ((HdHomeTypeFragment) fragment).initData();
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent is stored first, because initDataV1 reads the device id and the
        // "extra_from_net" flag from getIntent().
        super.onNewIntent(intent);
        setIntent(intent);
        initDataV1();
    }

    private void initListeners() {
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitPage();
            }
        });

        // Opens settings with -1 and the device type read in initDataV1.
        View.OnClickListener internalOnClickListener = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalytics("Click_Set", null, null);
                HdSettingActivity.startSettingActivity(HdHomeActivity.this, -1, deviceType);
            }
        });
        settingButton.setOnClickListener(internalOnClickListener);

        // The title back view and the back button both lead to exitPage; only this one logs
        // "Close".
        View.OnClickListener backListener = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalytics("Close", null, null);
                exitPage();
            }
        });
        backButton.setOnClickListener(backListener);

        View.OnClickListener searchListener = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalytics("Open_Search", null, null);
                Intent intent = new Intent(HdHomeActivity.this, HdSearchContainerActivity.class);
                startActivity(intent);
            }
        });
        searchButton.setOnClickListener(searchListener);
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    private void exitPage() {
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Device messages count only when they carry a non-zero request id and come from this
        // device's uid; message type 5 refreshes the status from the cache.
        registerMessageReceiver("im_ais_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int msgType = aisBaseMsg.getMsgType() == null ? -1 : aisBaseMsg.getMsgType();
                long sendUid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (requestId != 0 && sendUid == hdUid) {
                    if (msgType == 5) {
                        refreshAisStatus();
                    }
                }
            }
        });
        // Any status push from this device redraws the title and the play icons from the cached
        // status.
        registerMessageReceiver("im_ais_status", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                long sendUid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (requestId != 0 && sendUid == hdUid) {
                    refreshAisStatus();
                }
            }
        });
        // msg.arg1 tells locally sent requests apart from the others. Each branch acts only when
        // the timed-out request id is one this page stored.
        registerMessageReceiver("im_ais_time_out_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISBaseMsg aisBaseMsg = (AISBaseMsg) msg.obj;
                int requestId = msg.what;
                int isLocal = msg.arg1;
                long sendUid = aisBaseMsg.getSendUid() == null ? -1 : aisBaseMsg.getSendUid();
                if (requestId != 0 && hdUid == sendUid) {
                    // A timed-out night-light close request shows a failure tip, and the stored id
                    // is cleared so a later timeout with the same id is ignored.
                    if (isLocal == 1) {
                        if (sleepLightRequestId == requestId) {
                            HDCommonUtils.showTipInfo(HdHomeActivity.this, R.string.str_hd_setting_failure);
                            sleepLightRequestId = 0;
                        }
                    } else {
                        // Without a network, a status timeout is ignored. Otherwise the cached
                        // status is written back and reloaded into aisStatusItem.
                        if (!NetWorkUtils.networkIsAvailable(HdHomeActivity.this)) {
                            return;
                        }
                        if (aisStatusRequestId == requestId) {
                            AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
                            hdMgr.putAisDeviceStatusCache(hdUid, aisDeviceStatusRespData);
                            aisStatusItem.update(aisDeviceStatusRespData);
                        }
                    }
                }
            }
        });
        // Unlike the other device receivers, this one does not check the sender uid. It marks the
        // device offline in the music bar and title and resets every play icon.
        registerMessageReceiver("im_ais_off_line_msg", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
                aisStatusItem.update(aisDeviceStatusRespData);
                musicBar.onAiOutline();
                updateTitle(false, aisStatusItem.getBattery());
                resetPlayStates();
            }
        });

        // Re-requests the home page for the current tab type. The reply is applied through the
        // "/hd/home/page/get/v2" receiver.
        registerMessageReceiver("s_message_home_refresh", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                requestHomeData(currentTabType);
            }
        });

        registerMessageReceiver("/hd/home/page/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = bd.getInt("requestId", 0);
                }
                // Only the reply to the stored request is handled. The refresh spinner is wound
                // down and the id cleared for any reply, successful or not, so reloadHomeData can
                // start again.
                if (requestId != 0 && requestId == homePageRequestId) {
                    finishRefreshRecover();
                    homePageRequestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        final HDHomePageRes pageRes = (HDHomePageRes) msg.obj;
                        // After a pull refresh, the page is applied 500 ms later, the same delay
                        // finishRefreshRecover uses before the bar recovers. Only this path runs
                        // the shared-baby check.
                        if (pendingRefresh) {
                            pendingRefresh = false;
                            LifeApplication.mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    applyHomePage(pageRes);
                                    checkShareBabyChange(pageRes);
                                }
                            }, 500);
                        } else {
                            applyHomePage(pageRes);
                        }
                    } else {
                        // A failed request shows the empty state with its button only while no
                        // page has been shown yet.
                        if (stateView != null && stateView.getVisibility() == View.VISIBLE) {
                            DWViewUtils.setViewGone(mProgress);
                            showEmptyState(true);
                        }
                    }
                }
            }
        });

        //IM连接成功消息
        registerMessageReceiver("im_connected_action", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // After the messaging connection is restored, the device status is requested again
                // on the main handler, and the new id replaces the stored one so its timeout is
                // matched.
                if (LifeApplication.mHandler != null) {
                    LifeApplication.mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            BTLog.d("BluetoothDevice", "IM 重连 成功");
                            aisStatusRequestId = hdMgr.sendGetAisStatus(hdUid);
                        }
                    });
                }
            }
        });

        // Handles the reply to the version check started in initDataV1, which is skipped when the
        // page was opened from network settings.
        registerMessageReceiver("/commons/check/app/hd/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = msg.getData().getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == appVersionRequestId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        AppVersionRes versionRes = (AppVersionRes) msg.obj;
                        UpdateVersionItem item = HDUtils.generateVersionItem(versionRes);
                        showUpgradeDialog(item);
                    }
                }
            }
        });

        // Switching to another bound device builds a fresh intent with only its device id, so
        // "extra_from_net" is false and the version check runs again. Dropping the adapter makes
        // the next theme card rebuild the tabs.
        registerMessageReceiver("s_message_change_device", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                HDBindInfo bindInfo = (HDBindInfo) msg.obj;
                if (bindInfo != null) {
                    Intent intent = new Intent();
                    intent.putExtra("deviceId", bindInfo.getDeviceId());
                    setIntent(intent);
                    fragmentAdapter = null;
                    initDataV1();
                }
                // The message is passed on on the result channel even when it carried no bind
                // info.
                DWMessageLoopMgr.getMessageLooper().sendMessage("s_message_change_device_result", msg);
            }
        });

        // A null or wrongly typed bind info ends in an exception that is caught and dropped,
        // leaving the page unchanged.
        registerMessageReceiver("S_MESSAGE_RELATE_BABY", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    HDBindInfo bindInfo = (HDBindInfo) msg.obj;
                    onBindInfoChanged(bindInfo);
                } catch (Exception ignore) {
                }
            }
        });

        // Reply to the bound-device request sent by checkShareBabyChange. The refreshed cache
        // entry for the current device id is then applied through onBindInfoChanged.
        registerMessageReceiver("/hd/bind/devices/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = bd.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == bindDevicesRequestId) {
                    if (BaseActivity.isMessageOK(msg)) {
                        if (getIntent() != null) {
                            String deviceId = getIntent().getStringExtra("deviceId");
                            HDBindInfo curInfo = HdMgr.getInstance().getBindDeviceCache(deviceId);
                            onBindInfoChanged(curInfo);
                        }
                    }
                }
            }
        });

        // Reply to the list request started by playDailyListen. The spinner is hidden for any
        // reply, and playback starts only when the cached item has a theme id and at least one
        // audio, so playDailyListen takes its play branch and does not request again.
        registerMessageReceiver("/hd/home/daily/listen/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bd = msg.getData();
                if (bd != null) {
                    requestId = bd.getInt("requestId", 0);
                }
                if (requestId != 0 && requestId == dailyListenRequestId) {
                    updateProgressVisibility(false);
                    HdMgr.getInstance().setHdHomeRequestList(false);
                    if (BaseActivity.isMessageOK(msg)) {
                        HDHomeDailyListenItem dailyListenItem = hdMgr.getHdDailyListenItem(hdUid);
                        if (dailyListenItem != null &&
                                dailyListenItem.getThemeId() != null &&
                                dailyListenItem.getAudios() != null &&
                                !dailyListenItem.getAudios().isEmpty()) {
                            playDailyListen();
                        }
                    }
                }
            }
        });
    }

    /**
     * Takes the new baby id, clears the daily-listen and tab caches that belonged to the old baby,
     * and reloads the whole page with tab type -1, rebuilding the tabs because the adapter is
     * dropped.
     */
    private void onBindInfoChanged(HDBindInfo bindInfo) {
        babyBid = bindInfo.getBid() == null ? -1 : bindInfo.getBid();
        hdMgr.mBid = babyBid;
        hdMgr.clearHdDailyListenItemList(hdUid);
        hdMgr.clearHdHomeTabDataCache();
        fragmentAdapter = null;
        requestHomeData(-1);
    }

    /**
     * Runs after a pull refresh. When the page's shared baby id differs from the bound one, the
     * bound devices are reloaded, and their reply updates the baby through onBindInfoChanged.
     */
    private void checkShareBabyChange(HDHomePageRes pageRes) {
        if (pageRes == null || pageRes.getShareInfo() == null) {
            return;
        }
        if (pageRes.getShareInfo().getBabyData() == null) {
            return;
        }
        BabyData babyData = pageRes.getShareInfo().getBabyData();
        if (babyData.getBID() != null) {
            long bid = babyData.getBID();
            if (bid != babyBid) {
                // the shared baby differs from the bound one, reload the bound devices
                bindDevicesRequestId = HdMgr.getInstance().getBindDevices();
            }
        }
    }

    /**
     * Play mode 14 with play status 1 marks the card tagged 3 as playing, and play mode 4 with
     * status 1 marks the card tagged 2. When either is playing, the card tagged 1 is reset.
     */
    private void refreshAisStatus() {
        AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
        aisStatusItem.update(aisDeviceStatusRespData);
        updateTitle(aisStatusItem.isOnLine(), aisStatusItem.getBattery());
        boolean style3Playing = aisStatusItem.getPlayMode() == 14 &&
                aisStatusItem.getPlaystatus() == 1;
        updatePlayIconForType(style3Playing, 3);
        boolean style2Playing = aisStatusItem.getPlayMode() == 4 &&
                aisStatusItem.getPlaystatus() == 1;
        updatePlayIconForType(style2Playing, 2);
        if (style2Playing || style3Playing) {
            updateCard1PlayIcon(false);
        }
    }

    /**
     * Stores the new id, so only the reply to the latest request is applied.
     */
    private void requestHomeData(int type) {
        homePageRequestId = hdMgr.requestHdHomeData(hdUid, type);
    }

    /**
     * A null page or one with no cards shows the empty state without its button, and only while
     * the state view is still visible.
     */
    private void applyHomePage(HDHomePageRes pageRes) {
        if (pageRes == null || ArrayUtils.isEmpty(pageRes.getCards())) {
            showEmptyState(false);
            return;
        }
        // All three sections are hidden first and re-shown only by a card that parses. Their flags
        // are cleared too, so updateCardVisibility leaves absent cards hidden.
        DWViewUtils.setViewGone(navGridView);
        DWViewUtils.setViewGone(functionCardLayout);
        DWViewUtils.setViewGone(festivalLayout);
        functionCardVisible = false;
        festivalCardVisible = false;
        List<HDHomeCard> cards = pageRes.getCards();
        // The header height is the top space plus each shown section. In the running example, 264
        // + nav 257 + function 96 + 246 + festival 259 + tabs 132 = 1254px, whatever the order of
        // the cards.
        int calHeight = topSpaceHeight;
        for (int i = 0; i < cards.size(); i++) {
            HDHomeCard card = cards.get(i);
            if (card == null || card.getType() == null || TextUtils.isEmpty(card.getData())) {
                continue;
            }
            int type = card.getType();
            String data = card.getData();
            // Card type 8 fills the navigation grid, 9 the function cards, 1 the festival banner
            // and 10 the theme tabs; other types and cards without data are skipped. Only the
            // first three add height.
            switch (type) {
                case 8:
                    calHeight = parseNavigationCard(calHeight, data);
                    break;
                case 9:
                    calHeight = parseFunctionCard(calHeight, data);
                    break;
                case 1:
                    calHeight = parseFestivalCard(calHeight, data);
                    break;
                case 10:
                    updateThemeTypeCard(data);
                    break;

                default:
                    break;
            }
        }
        // Tab visibility is checked after the loop, so a type 10 card anywhere in the list counts.
        // Without one, the visibility set by an earlier page is kept.
        if (DWViewUtils.isViewVisible(tabLayout)) {
            calHeight += BTScreenUtils.dp2px(this, 44);
        }
        // Only a positive sum replaces the previous header height.
        if (calHeight > 0) {
            contentHeight = calHeight;
        }
        ViewGroup.LayoutParams lp = appBarLayout.getLayoutParams();
        lp.height = contentHeight;
        appBarLayout.setLayoutParams(lp);
        // The spring behavior gets the same height, so its pull and recover offsets match the
        // resized bar.
        springBehavior.manualSetHeaderHeight(contentHeight);
        DWViewUtils.setViewGone(stateView);
    }

    /**
     * A missing or empty list of theme types hides both the tabs and the pager. Otherwise they are
     * shown and filled by setupThemeTabs.
     */
    private void updateThemeTypeCard(String data) {
        HDHomeThemeTypeCard typeCard = GsonUtil.convertJsonToObj(data, HDHomeThemeTypeCard.class);
        if (typeCard == null || !CollectionUtils.notEmpty(typeCard.getThemeTypeItems())) {
            DWViewUtils.setViewGone(tabLayout);
            DWViewUtils.setViewGone(viewPager);
            return;
        }
        DWViewUtils.setViewVisible(tabLayout);
        DWViewUtils.setViewVisible(viewPager);
        setupThemeTabs(typeCard);
    }

    /**
     * A festival card without a background image is treated as absent. A valid one is cached per
     * device, drawn, and adds festivalCardHeight.
     */
    private int parseFestivalCard(int calHeight, String data) {
        HDHomeFestivalCard festivalCard = GsonUtil.convertJsonToObj(data, HDHomeFestivalCard.class);
        if (festivalCard == null || TextUtils.isEmpty(festivalCard.getBackground())) {
            festivalCardVisible = false;
            DWViewUtils.setViewGone(festivalLayout);
        } else {
            hdMgr.putHdFestivalList(hdUid, festivalCard);
            showFestivalCard(festivalCard);
            festivalCardVisible = true;
            calHeight += festivalCardHeight;
        }
        return calHeight;
    }

    /**
     * Adds 32dp of spacing plus one card height, because the two cards sit side by side in one
     * row.
     */
    private int parseFunctionCard(int calHeight, String data) {
        HDHomeFunctionCard functionCard = GsonUtil.convertJsonToObj(data, HDHomeFunctionCard.class);
        if (functionCard == null || !CollectionUtils.notEmpty(functionCard.getHomeFunctionItems())) {
            functionCardVisible = false;
            DWViewUtils.setViewGone(functionCardLayout);
        } else {
            setupFunctionCards(functionCard.getHomeFunctionItems());
            functionCardVisible = true;
            calHeight += BTScreenUtils.dp2px(this, 32);
            calHeight += functionCardHeight;
        }
        return calHeight;
    }

    /**
     * The grid is shown and adds its height only when at least one navigation item exists.
     */
    private int parseNavigationCard(int calHeight, String data) {
        HDHomeNavigationCard navCard = GsonUtil.convertJsonToObj(data, HDHomeNavigationCard.class);
        if (navCard == null || !CollectionUtils.notEmpty(navCard.getNavigationItems())) {
            DWViewUtils.setViewGone(navGridView);
        } else {
            setupNavGrid(navCard.getNavigationItems());
            calHeight += navGridHeight;
        }
        return calHeight;
    }

    /**
     * Does nothing once a page has hidden the state view. showBtn controls the button on the empty
     * view.
     */
    private void showEmptyState(boolean showBtn) {
        if (stateView != null && stateView.getVisibility() == View.VISIBLE) {
            DWViewUtils.setViewGone(mProgress);
            setEmptyVisible(true, showBtn, null);
        }
    }

    /**
     * At most four items are used, matching the four columns assumed by navGridHeight. Null items
     * are dropped, so a click position maps straight into the filtered list.
     */
    private void setupNavGrid(List<HDHomeNavigationItem> navItems) {
        DWViewUtils.setViewVisible(navGridView);
        if (navItems.size() > 4) {
            navItems = navItems.subList(0, 4);
        }
        List<HdHomeNavItem> navigationItems = new ArrayList<>();
        for (int i = 0; i < navItems.size(); i++) {
            HDHomeNavigationItem item = navItems.get(i);
            if (item != null) {
                HdHomeNavItem navItem = new HdHomeNavItem(0, item);
                navigationItems.add(navItem);
            }
        }
        HdHomeGridNavAdapter gridNavAdapter = new HdHomeGridNavAdapter(navigationItems, this, getPageNameWithId());
        navGridView.setAdapter(gridNavAdapter);
        // The position is checked against the filtered list. Items without a URL are only logged.
        navGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CollectionUtils.notEmpty(navigationItems)
                        && position >= 0
                        && position < navigationItems.size()) {
                    HdHomeNavItem navItem = navigationItems.get(position);
                    if (navItem != null) {
                        logAnalytics("Click", navItem.logTrackInfoV2, null);
                        if (!TextUtils.isEmpty(navItem.getUrl())) {
                            onQbb6Click(navItem.getUrl());
                        }
                    }
                }
            }
        });
    }

    /**
     * Callers pass a non-empty list. The first item always goes to card 1; a null first item makes
     * card 1 invisible, so it keeps its space in the row and card 2 stays in place.
     */
    private void setupFunctionCards(List<HomeFunctionItem> functionItems) {
        DWViewUtils.setViewVisible(functionCardLayout);
        HomeFunctionItem card1Item = functionItems.get(0);
        if (card1Item != null) {
            String title = StringUtils.getNoNullString(card1Item.getTitle());
            card1Title.setText(title);
            String des = StringUtils.getNoNullString(card1Item.getDes());
            card1Desc.setText(des);
            // Card 1 shows the baby nickname only for type 1, and card 2 only for type 2. The
            // nickname is shortened to fit beside the description.
            if (card1Item.getType() != null && card1Item.getType() == 1) {
                DWViewUtils.setViewVisible(card1Nick);
                String babyNickName = fitBabyNickName(card1Item.getBabyNickName(), des);
                card1Nick.setText(StringUtils.getNoNullString(babyNickName));
            } else {
                DWViewUtils.setViewGone(card1Nick);
            }
            bindCardClick(card1Layout, card1Item, false);
            bindCardClick(card1PlayButton, card1Item, true);
            // The card's type is kept as the play button's tag, so updatePlayIconForType and
            // updateProgressVisibility can find the card that shows a given type.
            card1PlayButton.setTag(card1Item.getType());
            DWViewUtils.setViewVisible(card1PlayButton);
            DWViewUtils.setViewGone(card1Progress);
            AliAnalytics.instance.monitorHDView(card1Layout, getPageNameWithId(), card1Item.getLogTrackInfo());
        } else {
            DWViewUtils.setViewInVisible(card1Layout);
        }

        // Card 2 is hidden, not made invisible, when there is no second item or it is null.
        if (functionItems.size() > 1) {
            HomeFunctionItem card2Item = functionItems.get(1);
            if (card2Item != null) {
                DWViewUtils.setViewVisible(card2Layout);
                String title = StringUtils.getNoNullString(card2Item.getTitle());
                card2Title.setText(title);
                String des = StringUtils.getNoNullString(card2Item.getDes());
                card2Desc.setText(des);
                if (card2Item.getType() != null && card2Item.getType() == 2) {
                    DWViewUtils.setViewVisible(card2Nick);
                    String babyNickName = fitBabyNickName(card2Item.getBabyNickName(), des);
                    card2Nick.setText(StringUtils.getNoNullString(babyNickName));
                } else {
                    DWViewUtils.setViewGone(card2Nick);
                }
                bindCardClick(card2Layout, card2Item, false);
                bindCardClick(card2PlayButton, card2Item, true);
                card2PlayButton.setTag(card2Item.getType());
                DWViewUtils.setViewVisible(card2PlayButton);
                DWViewUtils.setViewGone(card2Progress);
                AliAnalytics.instance.monitorHDView(card2Layout, getPageNameWithId(), card2Item.getLogTrackInfo());
            } else {
                DWViewUtils.setViewGone(card2Layout);
            }
        } else {
            DWViewUtils.setViewGone(card2Layout);
        }
    }

    // Shortens the nickname with "..." until nickname and description fit in the card
    private String fitBabyNickName(String babyNickName, String des) {
        if (TextUtils.isEmpty(babyNickName)) {
            return getString(R.string.str_pgnt_baby);
        }
        if (TextUtils.isEmpty(des)) {
            des = "";
        }
        String fullText = babyNickName + des;
        String result = babyNickName;
        try {
            // The free width is the card text width minus 58dp, e.g. 472 - 174 = 298px. Text is
            // measured at a font size of 13.
            int leftSpace = cardTextWidth - BTScreenUtils.dp2px(this, 58);
            int fontSize = 13;
            int needSpace = ViewUtils.measureTextViewWidth(this, fullText, fontSize);
            if (leftSpace >= needSpace) {
                return babyNickName;
            }
            // Each pass drops one more trailing character and appends "...", e.g. "Lucky" becomes
            // "Luck...", then "Luc...". If nothing fits, the loop ends at "..." alone. A measuring
            // exception returns the last candidate tried.
            for (int i = babyNickName.length() - 1; i >= 0; i--) {
                result = babyNickName.substring(0, i) + "...";
                needSpace = ViewUtils.measureTextViewWidth(this, result + des, fontSize);
                if (leftSpace >= needSpace) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The same item is bound twice: the whole card opens the feature's page, and the play button
     * (isManualClick) toggles playback on the device.
     */
    private void bindCardClick(View view, final HomeFunctionItem functionItem, final boolean isManualClick) {
        if (view == null || functionItem == null) {
            return;
        }
        View.OnClickListener onClickListener = DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The card type picks the action; types other than 1, 2 and 3 do nothing.
                int type = V.ti(functionItem.getType(), -1);
                switch (type) {
                    case 1:
                        // A play click is logged before the online check, so an offline device
                        // still logs the click and only shows a tip.
                        if (isManualClick) {
                            logAnalytics("Manual_Play_Audio", functionItem.getLogTrackInfo(), null);
                            if (!hdMgr.checkHdOnline()) {
                                HDCommonUtils.showTipInfo(HdHomeActivity.this, R.string.str_hd_offline_play_tip);
                                return;
                            }
                            toggleDailyListenPlay();
                        } else {
                            logAnalytics("Click", functionItem.getLogTrackInfo(), null);
                            HdDailyListenActivity.start(HdHomeActivity.this, hdUid);
                        }
                        break;
                    case 2:
                        if (isManualClick) {
                            logAnalytics("Manual_Play_Audio", functionItem.getLogTrackInfo(), null);
                            if (!hdMgr.checkHdOnline()) {
                                HDCommonUtils.showTipInfo(HdHomeActivity.this, R.string.str_hd_offline_play_tip);
                                return;
                            }
                            toggleSleepPlay();
                        } else {
                            logAnalytics("Click", functionItem.getLogTrackInfo(), null);
                            HdSleepActivity.startActivity(HdHomeActivity.this);
                        }
                        break;
                    case 3:
                        if (isManualClick) {
                            logAnalytics("Manual_Play_Audio", functionItem.getLogTrackInfo(), null);
                            if (!hdMgr.checkHdOnline()) {
                                HDCommonUtils.showTipInfo(HdHomeActivity.this, R.string.str_hd_offline_play_tip);
                                return;
                            }
                            toggleStoryPlay();
                        } else {
                            logAnalytics("Click", functionItem.getLogTrackInfo(), null);
                            HdSleepStoryActivity.actionStart(HdHomeActivity.this);
                        }
                        break;

                    default:
                        break;
                }
            }
        });
        view.setOnClickListener(onClickListener);

    }

    /**
     * The banner image is loaded at screen width and festival card height. The result goes to
     * imageTarget, which also handles failure.
     */
    private void showFestivalCard(final HDHomeFestivalCard card) {
        DWViewUtils.setViewVisible(festivalLayout);
        // A new nanoTime string is passed each time the banner is shown.
        FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
        fileItem.setData(card.getBackground());
        fileItem.displayWidth = screenWidth;
        fileItem.displayHeight = festivalCardHeight;
        ImageLoaderUtil.loadImage(this, fileItem, imageTarget);
        festivalPlayButton.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalytics("Manual_Play_Audio", card.getLogTrackInfo(), null);
                if (!hdMgr.checkHdOnline()) {
                    HDCommonUtils.showTipInfo(HdHomeActivity.this, R.string.str_hd_offline_play_tip);
                    return;
                }
                playFestival(card);
            }
        }));

        festivalLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logAnalytics("Click", card.getLogTrackInfo(), null);
                // A banner without a theme id is only logged when tapped.
                if (card.getThemeId() != null) {
                    HdThemeDetailActivity.start(HdHomeActivity.this, card.getThemeId(), 4);
                }
            }
        }));

        AliAnalytics.instance.monitorHDView(festivalLayout, getPageNameWithId(), card.getLogTrackInfo());
    }

    /**
     * The first call builds the adapter, pager and tab listener. Later calls keep the tabs and
     * only pass the card's theme item to the fragment of the matching type.
     */
    private void setupThemeTabs(HDHomeThemeTypeCard typeCard) {
        if (fragmentAdapter == null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            fragmentAdapter = new HdHomeFragmentAdapter(fragmentManager, hdUid, babyBid);
            fragmentAdapter.setTabList(typeCard.getThemeTypeItems());
            viewPager.setAdapter(fragmentAdapter);
            // Keeps up to five pages on each side of the current one alive, so the fragments
            // notified by the play-status helpers stay attached.
            viewPager.setOffscreenPageLimit(5);
            tabLayout.setupWithViewPager(viewPager);
            tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    selectedTabIndex = position;
                    if (fragmentAdapter != null) {
                        currentTabType = fragmentAdapter.getTypeByIndex(selectedTabIndex);
                        // Selecting the type 99 tab reloads its fragment's data each time. Every
                        // switch is logged with the new type as "Cid".
                        if (currentTabType == 99) {
                            Fragment fragment = fragmentAdapter.findFragmentBgTag(selectedTabIndex);
                            if (fragment instanceof HdHomeTypeFragment) {
                                HdHomeTypeFragment typeFragment = (HdHomeTypeFragment) fragment;
                                typeFragment.initData();
                            }
                        }
                    }
                    viewPager.setCurrentItem(selectedTabIndex, false);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("Cid", String.valueOf(currentTabType));
                    logAnalytics("Switch", typeCard.getLogTrackInfo(), map);
                }

                @Override
                public void onTabReselected(int i) {

                }

            });
        } else {
            // A theme card without a theme item changes nothing once the tabs exist.
            HDHomeThemeItem themeItem = typeCard.getThemeItem();
            if (themeItem == null) {
                return;
            }
            int position = selectedTabIndex;
            int changeType = themeItem.getThemeType() == null ? -1 : themeItem.getThemeType();
            // The selected tab is used when the item's type matches it; otherwise the adapter is
            // asked for the index of the item's type.
            if (changeType != currentTabType) {
                position = fragmentAdapter.getIndexByType(changeType);
            }
            Fragment fragment = fragmentAdapter.findFragmentBgTag(position);
            if (fragment instanceof HdHomeTypeFragment) {
                HdHomeTypeFragment typeFragment = (HdHomeTypeFragment) fragment;
                typeFragment.updateList(themeItem);
            }
        }
    }

    /**
     * A pull refresh is ignored while a home request is outstanding. It also asks the device for
     * its status, without storing that request's id.
     */
    private void reloadHomeData() {
        if (homePageRequestId == 0) {
            pendingRefresh = true;
            startRefreshAnimation();
            homePageRequestId = hdMgr.requestHdHomeData(hdUid, currentTabType);
            hdMgr.sendGetAisStatus(hdUid);
        }
    }

    /**
     * After 500 ms the spinner stops, the indicator returns to rest and the bar animates back. The
     * null checks cover a delayed run after views have gone.
     */
    private void finishRefreshRecover() {
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (springBehavior != null
                        && coordinatorLayout != null
                        && appBarLayout != null) {
                    if (refreshLayout != null) {
                        stopRefreshAnimation();
                        refreshLayout.setTranslationY(refreshDefaultOffset);
                    }
                    springBehavior.animateRecoverByFinishRecover(coordinatorLayout, appBarLayout);
                }
            }
        }, 500);
    }

    /**
     * Maps a collapse alpha (0 to 255) onto the title bar background, the title text, the status
     * bar font and the icons. The raw value is saved before the adjustment below.
     */
    private void applyTitleAlpha(int alpha) {
        savedUpdateAlpha = alpha;
        // The 25 offset keeps the title fully transparent over the first part of the scroll: an
        // input of 10 becomes 0, and 280 clamps to 255.
        alpha -= 25;
        if (alpha > 255) {
            alpha = 255;
        } else if (alpha < 0) {
            alpha = 0;
        }
        boolean fontWhite = true;
        if (titleLayout != null) {
            float weight = ((float) alpha) / 255;
            // In light mode the background blends from (103, 165, 255) toward white. With alpha
            // 127, weight ≈ 0.498, red = 178 and green = 209, giving #b2d1ff.
            int red = (int) (103 + 152 * weight);
            int green = (int) (165 + 90 * weight);
            int blue = 255;
            // In dark mode all three channels fade toward black as the weight grows.
            if (DarkCompat.getDarkModeStatus(this)) {
                red = (int) (103 - 103 * weight);
                green = (int) (165 - 165 * weight);
                blue = (int) (255 - 255 * weight);
            }

            String redHex = Integer.toHexString(red);
            String greenHex = Integer.toHexString(green);
            String blueHex = Integer.toHexString(blue);
            // Single-digit hex values are padded to two digits, because Color.parseColor accepts
            // only full six-digit colours: red 5 must become "05".
            if (redHex.length() == 1) {
                redHex = "0" + redHex;
            }
            if (greenHex.length() == 1) {
                greenHex = "0" + greenHex;
            }
            if (blueHex.length() == 1) {
                blueHex = "0" + blueHex;
            }

            int color = Color.parseColor("#" + redHex + greenHex + blueHex);
            titleLayout.setBackgroundColor(color);
            if (titleText != null) {
                // Below 127 the title is white and fades out as alpha rises (255 at 0, about 2 at
                // 126), and the divider is hidden. From 127 the title takes the normal text colour
                // at the current alpha, and the divider is shown.
                if (alpha < 127) {
                    fontWhite = false;
                    int color1 = (int) ((1 - alpha / 127f) * 255);
                    titleText.setTextColor(Color.argb(color1, 0xFF, 0xFF, 0xFF));
                    DWViewUtils.setViewGone(titleBarLine);
                } else {
                    int defaultColor = getResources().getColor(R.color.text_normal);
                    titleText.setTextColor(Color.argb(alpha, Color.red(defaultColor), Color.green(defaultColor),
                            Color.blue(defaultColor)));
                    DWViewUtils.setViewVisible(titleBarLine);
                }
            }
            // The status bar font colour is set on a change, or once after a restore while
            // statusFontPending is set. The boolean passed is false below 127 and true otherwise.
            if (statusFontDark != fontWhite) {
                DWStatusBarUtils.setStatusFontColor(this, fontWhite);
            } else if (statusFontPending) {
                statusFontPending = false;
                DWStatusBarUtils.setStatusFontColor(this, fontWhite);
            }
            statusFontDark = fontWhite;
            // The icons switch between white and black versions at the same 127 threshold as the
            // title text.
            if (settingButton != null) {
                if (alpha < 127) {
                    settingButton.setImageResource(R.drawable.ic_hd_home_title_setting_white);
                } else {
                    settingButton.setImageResource(R.drawable.ic_hd_home_title_setting_black);
                }
            }
            if (searchButton != null) {
                if (alpha < 127) {
                    searchButton.setImageResource(R.drawable.ic_hd_home_title_search_white);
                } else {
                    searchButton.setImageResource(R.drawable.ic_hd_home_title_search_black);
                }
            }
            if (backButton != null) {
                if (alpha < 127) {
                    backButton.setImageResource(R.drawable.ic_titlebarv1_back_w_small);
                } else {
                    backButton.setImageResource(R.drawable.ic_titlebarv1_back_b_small);
                }
            }
        }

    }

    /**
     * The collapse point is the header height minus 92dp and, from Lollipop on, the status bar
     * height. With 1254px, 276px and 72px, that is 906px.
     */
    private void updateCardVisibility(int top) {
        int visibleHeight = contentHeight - BTScreenUtils.dp2px(this, 92);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            visibleHeight -= statusBarHeight;
        }
        // Only when the bar is fully collapsed (top = -906 in the example) are the cards made
        // invisible. Invisible rather than gone keeps the header height unchanged.
        if (top == -visibleHeight) {
            if (functionCardVisible) {
                DWViewUtils.setViewInVisible(functionCardLayout);
            }
            if (festivalCardVisible) {
                DWViewUtils.setViewInVisible(festivalLayout);
            }
        } else {
            if (functionCardVisible) {
                DWViewUtils.setViewVisible(functionCardLayout);
            }
            if (festivalCardVisible) {
                DWViewUtils.setViewVisible(festivalLayout);
            }
        }
    }

    /**
     * One animation object is reused. Each start sets a 500 ms linear full turn, repeated without
     * end until stopRefreshAnimation cancels it.
     */
    private void startRefreshAnimation() {
        if (refreshIcon != null) {
            if (refreshAnimation == null) {
                refreshAnimation = new RotateAnimation(0f, 360f,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
            }
            refreshAnimation.setDuration(500);
            refreshAnimation.setInterpolator(new LinearInterpolator());
            refreshAnimation.setRepeatCount(Animation.INFINITE);
            refreshAnimation.setRepeatMode(Animation.RESTART);
            refreshIcon.startAnimation(refreshAnimation);
        }
    }

    /**
     * Cancelling and clearing the animation, and setting the rotation back to 0, leaves the icon
     * ready for the rotation set during the next pull.
     */
    public void stopRefreshAnimation() {
        if (refreshAnimation != null) {
            refreshAnimation.cancel();
        }
        if (refreshIcon != null) {
            refreshIcon.clearAnimation();
            refreshIcon.setClickable(true);
            refreshIcon.setRotation(0);
        }
    }

    /**
     * The online or offline string depends on the device type. A battery value of 3 adds a battery
     * status suffix, but only while the device is online.
     */
    private void updateTitle(boolean aiOnline, int battery) {
        if (titleText != null) {
            String titleTextV1;
            if (deviceType == 2) {
                titleTextV1 = getString(aiOnline ? R.string.str_hd_mini_home_title_online
                        : R.string.str_hd_mini_home_title_offline);
            } else {
                titleTextV1 = getString(aiOnline ? R.string.str_hd_home_title_online
                        : R.string.str_hd_home_title_offline);
            }
            if (aiOnline && battery == 3) {
                titleTextV1 += getString(R.string.str_hd_main_battery_low_status);
            }
            titleText.setText(titleTextV1);
        }
    }

    /**
     * Does nothing while the device is offline. When the device is already in daily-listen mode,
     * play status 1 pauses and anything else resumes; otherwise daily listen is started fresh.
     */
    private void toggleDailyListenPlay() {
        if (aisStatusItem.isOnLine()) {
            if (hdMgr.checkDailyListenPlayMode(aisStatusItem.getPlayMode(), aisStatusItem.getSubMode())) {
                if (aisStatusItem.getPlaystatus() == 1) {
                    HdMusicController.getInstance().pause();
                } else {
                    HdMusicController.getInstance().play(-1);
                }
            } else {
                playDailyListen();
            }
        }
    }

    /**
     * Devices that support only mode-based play get a request with zero ids. Others play the first
     * audio of the cached daily-listen theme, or fetch the list first and finish in the
     * daily-listen receiver.
     */
    private void playDailyListen() {
        if (HdMgr.getInstance().checkSupportOnlyModePlay(hdUid)) {
            HdMusicController.getInstance().sendBBMusicByAlbumId(hdUid, 0, 0,
                    null, 1, 0, null);
        } else {
            HDHomeDailyListenItem dailyListenItem = hdMgr.getHdDailyListenItem(hdUid);
            if (dailyListenItem != null &&
                    dailyListenItem.getThemeId() != null &&
                    dailyListenItem.getAudios() != null &&
                    !dailyListenItem.getAudios().isEmpty()) {
                Integer aid = dailyListenItem.getAudios().get(0).getAid();
                long realAid = aid == null ? 0 : aid;
                HdMusicController.getInstance().sendBBMusicByAlbumId(hdUid, dailyListenItem.getThemeId(), realAid,
                        null, 1, 0, dailyListenItem.getTitle());
            } else {
                // The card tagged 1 shows a spinner instead of its play button until the list
                // reply arrives.
                updateProgressVisibility(true);
                HdMgr.getInstance().setHdHomeRequestList(true);
                dailyListenRequestId = hdMgr.requestHdDailyListenData(hdUid);
            }
        }
    }

    /**
     * When the device is already in play mode 14, the story button stops it through play mode 8;
     * otherwise it asks to switch into mode 14.
     */
    private void toggleStoryPlay() {
        if (aisStatusItem != null) {
            boolean isStop = aisStatusItem.getPlayMode() == 14;
            switchPlayMode(isStop, 14);
        }
    }

    /**
     * The device must be online in the cached status. When it is already in festival mode, the
     * button toggles pause and play; otherwise the banner's first audio is played.
     */
    private void playFestival(HDHomeFestivalCard festivalCard) {
        if (aisStatusItem == null) {
            return;
        }
        AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
        if (aisDeviceStatusRespData == null ||
                aisDeviceStatusRespData.getOnLine() == null ||
                !aisDeviceStatusRespData.getOnLine()) {
            return;
        }
        if (hdMgr.checkFestivalPlayMode(aisStatusItem.getPlayMode(), aisStatusItem.getSubMode())) {
            if (aisDeviceStatusRespData.getPlaystatus() != null &&
                    aisDeviceStatusRespData.getPlaystatus() == 1) {
                HdMusicController.getInstance().pause();
            } else {
                HdMusicController.getInstance().play(-1);
            }
        } else {
            playFestivalAudio(festivalCard);
        }
    }

    /**
     * A festival card needs a theme id and at least one audio. The first audio supplies the
     * picture and the starting audio id, and all the card's audios become the playlist sent to the
     * device.
     */
    private void playFestivalAudio(HDHomeFestivalCard festivalCard) {
        if (festivalCard == null ||
                festivalCard.getThemeId() == null ||
                festivalCard.getAudios() == null ||
                festivalCard.getAudios().isEmpty()) {
            return;
        }
        HDAudioFull audioFull = festivalCard.getAudios().get(0);
        String picUrl = audioFull.getPicture();
        long aid = audioFull.getAid() == null ? 0 : audioFull.getAid();
        List<BBMusicItem> bbMusicItemList = HDMusicItemFactory.
                generateBBMusicItemListWithHdAudioFull(festivalCard.getThemeId(),
                        festivalCard.getAudios(), picUrl, "", 13);
        HdMusicController.getInstance().
                sendBBMusicByAlbumId(hdUid, festivalCard.getThemeId(), aid, bbMusicItemList,
                        4, 0, "");
    }

    /**
     * Same toggle as toggleStoryPlay, for play mode 4.
     */
    private void toggleSleepPlay() {
        if (aisStatusItem != null) {
            boolean isStop = aisStatusItem.getPlayMode() == 4;
            switchPlayMode(isStop, 4);
        }
    }

    /**
     * isStop sends play mode 8. Moving to mode 4 from mode 5, or to mode 14 from mode 4 or 5,
     * first asks to close the old mode. In that case the requested mode itself is not sent from
     * the dialog.
     */
    private void switchPlayMode(boolean isStop, int mode) {
        if (isStop) {
            sendPlayMode(8);
        } else {
            if (aisStatusItem != null) {
                int oldPlayMode = aisStatusItem.getPlayMode();
                boolean showNightLight = false;
                if (mode == 4 && oldPlayMode == 5) {
                    showNightLight = true;
                }
                boolean showEnableSleepMode = false;
                if (mode == 14
                        && (oldPlayMode == 5
                        || oldPlayMode == 4)) {
                    showEnableSleepMode = true;
                }
                if (showNightLight || showEnableSleepMode) {
                    showPlayModeConfirm(oldPlayMode);
                } else {
                    sendPlayMode(mode);
                }
            } else {
                sendPlayMode(mode);
            }
        }

    }

    /**
     * Mode 5 names one mode in the dialog text and any other value names the second; the confirm
     * and cancel choices are logged separately.
     */
    private void showPlayModeConfirm(int modeType) {
        String title = getString(R.string.str_prompt);
        String modeTitle = getString(modeType == 5
                ? R.string.str_hd_night_light_title : R.string.str_hd_play_mode_coax_sleep);
        String content = getString(R.string.str_hd_play_close_play_mode, modeTitle);
        String confirmString = getString(R.string.str_hd_play_close_play_mode_confirm, modeTitle);
        String cancelString = getString(R.string.str_hd_common_cancel);
        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "View", null, null);
        BTDialogHd.showCommonDialog(this, title, content,
                R.layout.bt_custom_hdialog, true,
                confirmString, cancelString, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Close", null, null);
                        // The id is stored so the time-out receiver can show a failure tip for
                        // this request.
                        sleepLightRequestId = hdMgr.sendCloseSleepLightMode(hdUid);
                    }

                    @Override
                    public void onNegativeClick() {
                        AliAnalytics.logAiV3("SleepNight_Confirm_Dialog", "Cancel", null, null);
                    }
                });


    }

    /**
     * The play mode is sent to the device as compact JSON. The id returned is kept in
     * aisPlayModeRequestId.
     */
    private void sendPlayMode(int playMode) {
        AISPlayModePushData aisPlayModePushData = new AISPlayModePushData();
        aisPlayModePushData.setPlayMode(playMode);
        String contentJson = GsonUtil.createGsonWithoutFormat().toJson(aisPlayModePushData);
        aisPlayModeRequestId = hdMgr.sendSetAisPlayMode(hdUid, contentJson);
    }


    private void showUpgradeDialog(UpdateVersionItem item) {
    }

    /**
     * isPause true shows the pause icon, meaning the festival audio is playing.
     */
    private void updateFestivalPlayIcon(boolean isPause) {
        if (festivalPlayButton != null) {
            festivalPlayButton.setImageResource(isPause ? R.drawable.ic_hd_home_festival_pause : R.drawable.ic_hd_home_festival_play);
        }
    }

    /**
     * Updates the card tagged 1, the card that opens daily listen.
     */
    private void updateCard1PlayIcon(boolean isPause) {
        updatePlayIconForType(isPause, 1);
    }

    /**
     * Finds the function card whose play button tag equals modeType and updates it. If both cards
     * carry the same tag, only card 1 is changed. isPause true shows the pause icon and starts the
     * wave; false shows the play icon and stops it.
     */
    private void updatePlayIconForType(boolean isPause, int modeType) {
        if (card1PlayButton != null && card2PlayButton != null) {
            boolean isMatchCard1 = false;
            boolean isMatchCard2 = false;
            Object card1Tag = card1PlayButton.getTag();
            Object card2Tag = card2PlayButton.getTag();
            try {
                // Tags are set from the item type, so they are boxed Integers; any other object
                // fails the cast and is caught below.
                if (card1Tag != null && ((int) card1Tag == modeType)) {
                    isMatchCard1 = true;
                }
                if (card2Tag != null && ((int) card2Tag == modeType)) {
                    isMatchCard2 = true;
                }
                if (isMatchCard1) {
                    card1PlayButton.setImageResource(isPause ? R.drawable.ic_hd_home_function_pause
                            : R.drawable.ic_hd_home_function_play);
                    if (card1WaveView != null) {
                        if (isPause) {
                            card1WaveView.start();
                        } else {
                            if (wave1Paused) {
                                wave1Paused = false;
                            }
                            card1WaveView.stop();
                        }
                    }
                } else if (isMatchCard2) {
                    card2PlayButton.setImageResource(isPause ? R.drawable.ic_hd_home_function_pause
                            : R.drawable.ic_hd_home_function_play);
                    if (card1WaveView != null) {
                        if (isPause) {
                            card2WaveView.start();
                        } else {
                            if (wave2Paused) {
                                wave2Paused = false;
                            }
                            card2WaveView.stop();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Swaps the play button and spinner on the card tagged 1, checking card 1 first, in the same
     * way as updatePlayIconForType.
     */
    private void updateProgressVisibility(boolean isVisible) {
        if (card1PlayButton != null && card2PlayButton != null) {
            boolean isMatchCard1 = false;
            boolean isMatchCard2 = false;
            Object card1Tag = card1PlayButton.getTag();
            Object card2Tag = card2PlayButton.getTag();
            try {
                if (card1Tag != null && ((int) card1Tag == 1)) {
                    isMatchCard1 = true;
                }
                if (card2Tag != null && ((int) card2Tag == 1)) {
                    isMatchCard2 = true;
                }
                if (isMatchCard1) {
                    if (card1Progress != null) {
                        if (isVisible) {
                            DWViewUtils.setViewVisible(card1Progress);
                            DWViewUtils.setViewGone(card1PlayButton);
                        } else {
                            DWViewUtils.setViewVisible(card1PlayButton);
                            DWViewUtils.setViewGone(card1Progress);
                        }
                    }
                } else if (isMatchCard2) {
                    if (card2Progress != null) {
                        if (isVisible) {
                            DWViewUtils.setViewVisible(card2Progress);
                            DWViewUtils.setViewGone(card2PlayButton);
                        } else {
                            DWViewUtils.setViewVisible(card2PlayButton);
                            DWViewUtils.setViewGone(card2Progress);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Load callbacks for the festival banner. A failed load shows a solid colour instead of
     * leaving the previous image; placeholders are ignored.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable background, int reqId) {
            setCover(background, reqId);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int reqId) {
        }

        @Override
        public void loadError(Drawable error, int reqId) {
            setCover(null, reqId);
        }

        public void setCover(Drawable result, int reqId) {
            if (festivalBackground != null) {
                if (result != null) {
                    festivalBackground.setImageDrawable(result);
                } else {
                    festivalBackground.setImageResource(R.color.thumb_color);
                }
            }
        }
    };

    private void resetPlayIconType2() {
        updatePlayIconForType(false, 2);
    }

    private void resetPlayIconType3() {
        updatePlayIconForType(false, 3);
    }

    /**
     * Tells every tab fragment the adapter can find whether a theme is playing and its set id; -1
     * goes with false to clear them.
     */
    private void notifyThemePlayStatus(boolean isPlaying, long playId) {
        if (fragmentAdapter == null || fragmentAdapter.getCount() <= 0) {
            return;
        }
        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            Fragment fragment = fragmentAdapter.findFragmentBgTag(i);
            if (fragment instanceof HdHomeTypeFragment) {
                HdHomeTypeFragment typeFragment = (HdHomeTypeFragment) fragment;
                typeFragment.updateThemePlayStatus(isPlaying, playId);
            }
        }
    }

    /**
     * Walks the tabs from the last one and stops at the first fragment of type 99. Only that
     * fragment is told about collection playback.
     */
    private void notifyCollectAudios(boolean isPlaying) {
        if (fragmentAdapter == null || fragmentAdapter.getCount() <= 0) {
            return;
        }
        for (int i = fragmentAdapter.getCount() - 1; i >= 0; i--) {
            Fragment fragment = fragmentAdapter.findFragmentBgTag(i);
            if (fragment instanceof HdHomeTypeFragment) {
                HdHomeTypeFragment typeFragment = (HdHomeTypeFragment) fragment;
                if (typeFragment.getType() == 99) {
                    typeFragment.updateCollectAudios(isPlaying);
                    break;
                }
            }
        }
    }

    /**
     * Registered with the shared controller in initMusicController and removed in onDestroy. It
     * keeps the cards, the banner and the tab fragments in step with what the device plays.
     */
    private HdMusicController.OnStateChangeObserver musicStateObserver =
            new HdMusicController.OnStateChangeObserver() {
                @Override
                public void onAiPlay(BBMusicItem item) {
                    int curPlayMode = HdMusicController.getInstance().getCurPlayMode();
                    int curSubMode = HdMusicController.getInstance().getCurSubMode();
                    // The current mode decides which view shows playing: festival, daily listen,
                    // collection or any other theme. Each branch resets the rest, so at most one
                    // of these shows as playing.
                    if (hdMgr.checkFestivalPlayMode(curPlayMode, curSubMode)) {
                        updateCard1PlayIcon(false);
                        resetPlayIconType3();
                        resetPlayIconType2();
                        updateFestivalPlayIcon(true);
                        notifyThemePlayStatus(false, -1);
                        notifyCollectAudios(false);
                    } else if (hdMgr.checkDailyListenPlayMode(curPlayMode, curSubMode)) {
                        updateCard1PlayIcon(true);
                        resetPlayIconType3();
                        resetPlayIconType2();
                        updateFestivalPlayIcon(false);
                        notifyThemePlayStatus(false, -1);
                        notifyCollectAudios(false);
                    } else if (hdMgr.checkCollectPlayMode(curPlayMode, curSubMode)) {
                        updateCard1PlayIcon(false);
                        resetPlayIconType3();
                        resetPlayIconType2();
                        updateFestivalPlayIcon(false);
                        notifyThemePlayStatus(false, -1);
                        notifyCollectAudios(true);
                    } else {
                        updateCard1PlayIcon(false);
                        resetPlayIconType3();
                        resetPlayIconType2();
                        updateFestivalPlayIcon(false);
                        // A theme is only marked playing when the callback carries an item,
                        // because its set id identifies the theme.
                        if (item != null) {
                            notifyThemePlayStatus(true, item.setId);
                        }
                        notifyCollectAudios(false);
                    }
                }

                @Override
                public void onAiPause() {
                    // Pause and stop both clear every playing indicator through resetPlayStates.
                    resetPlayStates();
                }

                @Override
                public void onAiStop() {
                    resetPlayStates();
                }

                @Override
                public void onAiStatus(boolean isOnline) {
                    // The cached entry for hdUid, or a new one if none is cached yet, is changed
                    // in place and then written back.
                    AISDeviceStatusRespData aisDeviceStatusRespData = hdMgr.getAisDeviceStatusCache(hdUid);
                    aisDeviceStatusRespData.setOnLine(isOnline);
                    if (isOnline) {
                        musicBar.onAiOnline();
                    } else {
                        musicBar.onAiOutline();
                    }
                    hdMgr.putAisDeviceStatusCache(hdUid, aisDeviceStatusRespData);
                    aisStatusItem.update(aisDeviceStatusRespData);
                    updateTitle(isOnline, aisStatusItem.getBattery());
                }
            };

    /**
     * Puts every function card and the festival banner back to their play icons and clears theme
     * play status in the tabs. The collection tab is not notified here.
     */
    private void resetPlayStates() {
        updateCard1PlayIcon(false);
        resetPlayIconType2();
        resetPlayIconType3();
        updateFestivalPlayIcon(false);
        notifyThemePlayStatus(false, -1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts only the waves that onPause stopped while they were animating.
        if (card1WaveView != null && wave1Paused) {
            wave1Paused = false;
            card1WaveView.resume();
        }
        if (card2WaveView != null && wave2Paused) {
            wave2Paused = false;
            card2WaveView.resume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Running waves are stopped while the page is hidden, and remembered, so onResume can
        // bring them back.
        if (card1WaveView != null) {
            if (card1WaveView.isAnimStart()) {
                wave1Paused = true;
                card1WaveView.stop();
            }
        }
        if (card2WaveView != null) {
            if (card2WaveView.isAnimStart()) {
                wave2Paused = true;
                card2WaveView.stop();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (upgradeHelper != null) {
            upgradeHelper.releaseUI();
        }
        // The controller is shared, so the observer is removed here; it would otherwise keep
        // receiving play callbacks that touch this activity's views.
        HdMusicController.getInstance().unRegisterObserver(musicStateObserver);
        // The spring callbacks hold references to this activity's views and are cleared along with
        // it.
        if (springBehavior != null) {
            springBehavior.setSpringOffsetCallback(null);
            springBehavior.setRecoverOffsetCallback(null);
            springBehavior.setScrollCallback(null);
        }
        if (card1WaveView != null) {
            card1WaveView.release();
        }
        if (card2WaveView != null) {
            card2WaveView.release();
        }
    }

    /**
     * Every event is logged under this page's name with id, plus the optional track info and extra
     * properties.
     */
    private void logAnalytics(String action, String logTrackInfo, HashMap<String, String> properties) {
        AliAnalytics.logAiV3(getPageNameWithId(), action, logTrackInfo, properties);
    }

    @Override
    public String getPageName() {
        // Page name used when building getPageNameWithId for analytics and the music bar.
        return "AI_MAIN";
    }
}
