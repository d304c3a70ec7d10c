/*
 * Drives the main screen: a tab host of seven fragment tabs under a bottom bar of five buttons,
 * one button covering the baby-list, timeline and class-zone tabs. onCreate and onNewIntent read
 * intent extras or saved state to settle the current baby id, class id and tab, then go through
 * switchTab, which moves curTab, sets the status bar and may show an ad overlay. Bus messages and
 * a local broadcast refresh badges, labels and pending url jumps. Tab indices 0 to 6 must match
 * both addTabs order and getTabIdByIndex. A pending baby merge blocks tab switching.
 */
package com.dw.btime;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dw.ad.utils.AdHelper;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.autoplay.VideoUtil;
import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.alianalytics.IALiAnalyticsV1;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.IConfig;
import com.dw.btime.config.dao.WebViewScrollCacheDao;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.helper.MainTabDelegate;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.data.ConfigProvider;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.commons.MainTabInfo;
import com.dw.btime.dto.commons.SelfButtonGroupDTO;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.parenting.PtUnitTypeRes;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.AuthTask;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.CommonMgr;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.ConfigHandler;
import com.dw.btime.engine.TempVar;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.fragment.BTMoreFragment;
import com.dw.btime.fragment.BabyListFragment;
import com.dw.btime.fragment.FragmentTabHostEx;
import com.dw.btime.fragment.LifeFragment;
import com.dw.btime.fragment.MsgGroupFragment;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.btime.helper.BadgeManager;
import com.dw.btime.helper.CreateOrAddBabyHelper;
import com.dw.btime.helper.MainTabLazyLoadHelper;
import com.dw.btime.litclass.LitClassUtils;
import com.dw.btime.litclass.LitClassZoneFragment;
import com.dw.btime.litclass.LitClassZoneHelper;
import com.dw.btime.mall.controller.activity.MallSecKillNoticeActivity;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mediapicker.MediaPickerHelper;
import com.dw.btime.parent.controller.fragment.ParentPregMainFragment;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentRouterHelper;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.qrcode.activity.QRCodeScanActivity;
import com.dw.btime.reddot.MallRedDotMgr;
import com.dw.btime.treasury.controller.activity.LitNewsActivity;
import com.dw.btime.usermsg.MsgUtils;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiLitClassActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.BTAdOverlay;
import com.dw.btime.view.BabyUtils;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.btime.view.dialog.BTPrivatePolicyDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.StorageUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainHomeTabActivity extends BTListBaseActivity implements TabHost.OnTabChangeListener,
        IFloatingWindowPathListener, MainTabDelegate,
        CreateOrAddBabyHelper.OnCreateBabyCallback, BTAdOverlay.OnOverlayClickListener {
    /**
     * Support fragment manager, set once in onCreate; every tab fragment is looked up in it by
     * tag, so most helpers return early or do nothing while it is null.
     */
    private FragmentManager fragmentManager;
    /**
     * Baby whose timeline the timeline tab shows; -1 from the intent default or 0 from restored
     * state both mean none, and onSelectedLitClass sets it to 0.
     */
    private long curBid;
    /**
     * Class shown by the class-zone tab (index 5); onSelected clears it to 0 so only one of curBid
     * and curCid is the active target.
     */
    private long curCid;
    /**
     * Class id recorded only when a class is just created in OnBabyOrLitClassCreated, kept apart
     * from curCid so fragments can tell the new one.
     */
    private long newCid;
    /**
     * Baby id recorded when a baby is just created or joined, from onNewIntent, onActivityResult
     * or OnBabyOrLitClassCreated.
     */
    private long newBid;
    /**
     * True right after a baby is created; switchTab clears it when leaving tab 1, and
     * canShowRealOverlay refuses overlays while it is set.
     */
    private boolean fromNewBaby;

    /**
     * Lets fragments clear or set the new-baby flag; it is also saved under "is_from_new_baby" in
     * onSaveInstanceState.
     */
    @Override
    public void setFromNewBaby(boolean fromNewBaby) {
        this.fromNewBaby = fromNewBaby;
    }

    /**
     * Class counterpart of fromNewBaby: cleared by switchTab when leaving tab 5 and by backToBaby.
     */
    private boolean fromNewClass;
    /**
     * True when the screen was opened to follow a stored url; handleFromUrlQbb6 acts only when it
     * is set, and onBackPressed then finishes instead of going home.
     */
    private boolean fromUrl;

    private FragmentTabHostEx tabHost;
    private View qbb6TabView;
    private TextView qbb6Count;
    private TextView qbb6CountSmall;

    private View parentTabView;
    private TextView parentCount;
    private TextView parentCountSmall;

    private View mallTabView;
    private ImageView mallRedDot;
    private View msgTabView;
    private TextView msgCount;
    private TextView msgCountSmall;

    private View moreTabView;
    private TextView moreCount;
    private TextView moreCountSmall;
    private ImageView bottomPromoterIv;

    private TextView qbb6TabText;
    private TextView msgTabText;
    private TextView moreTabText;
    private TextView mallCount;

    /**
     * Receiver for the local "action_push_new_unread_count" broadcast; registered in onCreate,
     * unregistered and nulled in onDestroy.
     */
    private GetCountReceiver getCountReceiver;

    /**
     * Request id returned by requestMergeBaby, exposed through getMergeRequestId so a reply
     * handler can match its own request.
     */
    private int mergeRequestId = 0;
    /**
     * Id of the latest merge-status poll, replaced on each pass of the loop started by
     * startCheckMergeBaby.
     */
    private int mergeCheckId = 0;

    /**
     * Pair of duplicate baby ids read from config in onCreate; index 0 and 1 are used by the merge
     * guide, doMergeBaby and setMergedBabyIds.
     */
    private long[] repeatedBabyIds;
    /**
     * While true, switchTab only updates the status bar and never changes tab; cleared by
     * setMergedBabyIds or setCanMerge.
     */
    private boolean canMerge = false;
    private boolean haveNoBaby = false;
    /**
     * Set in onPause, cleared in onResume and restored from "isPaused"; blocks overlays and makes
     * an invalid-token message restart this activity.
     */
    private boolean paused = false;
    /**
     * Request id of the baby refresh started by handleFromUrlQbb6; the "/baby/info/get" listener
     * ignores replies while it is 0 or when ids differ.
     */
    private int pendingRequestId = 0;

    /**
     * Index of the shown tab, -1 until one is chosen; getCurTabId maps it to a fragment tag, so it
     * must stay in step with tabHost.
     */
    private int curTab = -1;

    /**
     * Merge inputs filled by doMergeBaby and reused by every status poll in requestCheckMergeBaby.
     */
    private long mergeUid;
    private long mergeFirstBid;
    private long mergeSecondBid;

    private PopupWindow popupMenu;
    private View menuView;
    private ImageView popupBgView;

    private View uploadPromptView;
    private ViewStub uploadPromptStub;

    /**
     * Set from "im_share" or by notification action 4; openMsgTabIfHasBaby consumes it and resets
     * it to false.
     */
    private boolean imShare = false;
    /**
     * Chooses where the combined first bottom button leads: timeline or class zone when true, the
     * baby list when false.
     */
    private boolean timelineFirst =false;
    /**
     * Mall page index from the intent, -1 for none; any value of 0 or more forces the life tab (6)
     * and resets lifeTabType to 0.
     */
    private int mallPageIndex = -1;
    /**
     * Tab index requested by the intent, -1 for none; onCreate applies it when 0 or more,
     * onNewIntent only when above 0.
     */
    private int mainTabIndex = -1;
    /**
     * Life-tab type and category passed in by the intent, read and written by fragments through
     * the getQbburl and setQbburl accessors.
     */
    private int lifeTabType = -1;
    private long lifeCategoryId = -1;

    /**
     * Helper given this activity; onCreate and onResume hand it lazy-load work, and onDestroy
     * calls unInit on it.
     */
    private MainTabLazyLoadHelper lazyLoadHelper;

    public int getQbburlType() {
        return lifeTabType;
    }

    public long getQbburlCid() {
        return lifeCategoryId;
    }

    public void setQbburlType(int type) {
        this.lifeTabType = type;
    }

    public void setQbburlCid(long cid) {
        this.lifeCategoryId = cid;
    }

    public boolean canMergeBaby() {
        return canMerge;
    }

    public void setCanMerge(boolean canMerge) {
        this.canMerge = canMerge;
    }

    public boolean isFromNewBaby() {
        return fromNewBaby;
    }

    public boolean isFromNewClass() {
        return this.fromNewClass;
    }

    public boolean isFromURL() {
        return fromUrl;
    }

    public long getCurBid() {
        return curBid;
    }

    public long getCurCid() {
        return curCid;
    }

    public long getNewBid() {
        return newBid;
    }

    public void setNewBid(long newBid) {
        this.newBid = newBid;
    }

    public long getNewCid() {
        return newCid;
    }

    /**
     * Settles ids and the starting tab from saved state or the intent, builds the tab host and
     * bottom bar, then replays notification, url, share and no-baby actions, which may switch tab
     * again.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These calls run before super.onCreate; the list-default load is repeated in onNewIntent.
        ConfigSp.loadDefaultListWhenConfigListEmpty(getApplicationContext());
        setStatusBarFlag(Color.RED);
        BTEngine.singleton().getPushMgr().setActivity(this);
        VideoUtil.setVideoListener();
        BTStatusBarUtil.setWindowNoLimit(this);
        super.onCreate(savedInstanceState);
        // Clears MainTabConfig's shared state, such as isAcceptInvite, so values from an earlier
        // instance of this screen do not carry over.
        MainTabConfig.resetAll();

        lazyLoadHelper = new MainTabLazyLoadHelper(this);
        APPInitHelper.getInstance().setLoginUserLog();
        AuthTask.uploadErrorLog();

        // Notification and push details exist only on a fresh launch; on recreation they keep
        // these defaults, so the notification branch below is skipped.
        int msgGroupType = 0;
        long msgGroupId = 0;
        boolean fromNotification = false;
        String pushChannel = null;
        String pushLogTrackInfo = null;
        int actionType = 0;
        int type = 0;
        Config config = BTEngine.singleton().getConfig();
        fragmentManager = getSupportFragmentManager();
        // Restored state takes priority over the intent: the intent is not re-read here, so a
        // recreated screen does not replay url, notification or share actions.
        if (savedInstanceState != null) {
            if (Build.VERSION.SDK_INT >= 21){
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            // Keys read here must match those written in onSaveInstanceState; the default for
            // babyid is 0, not -1, which changes the default-baby check below.
            canMerge = savedInstanceState.getBoolean("canMerge", false);
            curCid = savedInstanceState.getLong("classId", 0);
            curBid = savedInstanceState.getLong("babyid", 0);
            addBidLog("savedInstanceState_not_null");
            curTab = savedInstanceState.getInt("curtab", -1);
            fromNewBaby = savedInstanceState.getBoolean("is_from_new_baby", false);
            fromNewClass = savedInstanceState.getBoolean("is_from_new_class", false);
            timelineFirst = savedInstanceState.getBoolean("is_timeline_first", false);
        } else {
            // Fresh launch: read every routing extra; ids default to -1 so that "not given"
            // differs from a real id.
            lifeTabType = getIntent().getIntExtra("life_tab_type", -1);
            lifeCategoryId = getIntent().getLongExtra("life_category_id", -1);
            curCid = getIntent().getLongExtra("lit_class_id", -1);
            imShare = getIntent().getBooleanExtra("im_share", false);
            curBid = getIntent().getLongExtra("bid", -1);
            addBidLog("savedInstanceState_null");
            fromUrl = getIntent().getBooleanExtra("from_url", false);
            fromNotification = getIntent().getBooleanExtra("fromnotification", false);
            msgGroupId = getIntent().getLongExtra("msg_group_id", 0);
            msgGroupType = getIntent().getIntExtra("msg_group_type", 0);
            mainTabIndex = getIntent().getIntExtra("main_tab_index", -1);
            actionType = getIntent().getIntExtra("action_type", 0);
            mallPageIndex = getIntent().getIntExtra("mall_page_index", -1);
            haveNoBaby = getIntent().getBooleanExtra("have_no_baby", false);
            pushChannel = getIntent().getStringExtra("push_channel");
            pushLogTrackInfo = getIntent().getStringExtra("push_logtrackinfo");
            type = getIntent().getIntExtra("type", 0);
            // A merge is offered only when both duplicate ids parse to positive values; for
            // example ids 12 and 34 set canMerge, which then freezes tab switching.
            String repeatedBabys = config.getRepeatedBabysNeed2Merge();
            repeatedBabyIds = BTEngine.singleton().getBabyMgr().makeBids(repeatedBabys);
            if (repeatedBabyIds != null) {
                if (repeatedBabyIds[0] > 0 && repeatedBabyIds[1] > 0) {
                    canMerge = true;
                }
            }
        }
        // The "mine" button groups are static on BTMoreFragment; fill them from stored config
        // first and fall back to CommonMgr's list if that is also null.
        if (BTMoreFragment.groupDTOS == null) {
            BTMoreFragment.groupDTOS = ConfigSp.getInstance().getMineButtonGroupList();
        }
        if (BTMoreFragment.groupDTOS == null) {
            BTMoreFragment.groupDTOS = CommonMgr.configGroupDTOS;
        }
        setContentView(R.layout.main_tab);

        uploadPromptStub = findViewById(R.id.vs_upload_prompt);

        tabHost = findViewById(android.R.id.tabhost);
        // The tab host must be set up with the fragment manager and content id before initTabs and
        // addTabs, because tabs added later rely on it.
        tabHost.setup(this, fragmentManager, R.id.realtabcontent);
        tabHost.setOnTabChangedListener(this);

        // initTabs binds the bottom-bar buttons and labels; addTabs registers the fragments in the
        // index order that getTabIdByIndex assumes.
        initTabs();
        addTabs();

        bottomPromoterIv = findViewById(R.id.buy_tab_iv);
        bottomBar = findViewById(R.id.main_radio);

        // Registered before the tab choice so unread-count pushes received during start-up still
        // reach setMsgCount.
        registerGetCountReceiver();
        // No class from saved state or intent: fall back to the last viewed class, which
        // getDefaultLitClassId turns into -1 when absent or not joinable.
        if (curCid <= 0) {
            curCid = getDefaultLitClassId();
        }
        // Only when there is neither a class nor a baby (curBid below 0, so a restored 0 is
        // skipped) does the stored url decide the baby: a timeline url naming a loaded baby wins,
        // otherwise getDefaultBid.
        if(curCid <= 0 && curBid < 0) {
            String qbb6url = ConfigSp.getInstance().getQbb6Url();
            BTUrl btUrl = null;
            boolean timeLine = false;
            if (!TextUtils.isEmpty(qbb6url)) {
                btUrl = BTUrl.parser(qbb6url);
                if (btUrl != null && btUrl.is2Timeline()) {
                    timeLine = true;
                }
            }
            // For a timeline url, a bid that is missing, not positive or not in BabyDataMgr drops
            // back to getDefaultBid; a bad parameter is caught and leaves urlBid at 0.
            if (timeLine) {
                try {
                    long urlBid = 0;
                    if (btUrl.mParams != null) {
                        try {
                            urlBid = V.tl(btUrl.mParams.get("bid"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (urlBid <= 0 || BabyDataMgr.getInstance().getBaby(urlBid) == null) {
                        curBid = getDefaultBid();
                    } else {
                        curBid = urlBid;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                curBid = getDefaultBid();
            }
            addBidLog("init_bid");
            BTLog.d("MainTabActivity", "onCreate: bid : " + curBid);
        }
        qbb6Count = findViewById(R.id.tv_qbb6_count);
        qbb6CountSmall = findViewById(R.id.tv_qbb6_count_small);

        parentCount = findViewById(R.id.tv_parent_count);
        parentCountSmall = findViewById(R.id.tv_parent_count_small);

        msgCount = findViewById(R.id.tv_msg_count);
        msgCountSmall = findViewById(R.id.tv_msg_count_small);

        moreCount = findViewById(R.id.tv_more_count);
        moreCountSmall = findViewById(R.id.tv_more_count_small);

        mallCount = findViewById(R.id.tv_buy_count_small);

        mallRedDot = findViewById(R.id.buy_red_dot_img);
        popupBgView = findViewById(R.id.bg_popup);

        //商城红点的布局大小，限制位置
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mallRedDot.getLayoutParams();
        //宽是屏幕宽的比例
        lp.width = (int) (BTScreenUtils.getScreenWidth(this) * (float) 0.128);
        //高是宽的一半
        lp.height = lp.width / 2;
        //marginStart是中间的一半加上5dp
        lp.setMarginStart(BTScreenUtils.getScreenWidth(this) / 2 + BTScreenUtils.dp2px(this, 5));
        // Sizes the mall red dot from screen width: on a 1080 px screen width is (int)(1080 ×
        // 0.128) = 138, height 69, start margin 540 plus 5dp in pixels.
        mallRedDot.setLayoutParams(lp);


        // Draws the parent-tab badge from stored counts before any tab is chosen; passing false
        // shows the small dot only when new parent items exist.
        setParentCount(false);
        // A mall page request forces the life tab (index 6); an explicit main_tab_index set next
        // overrides it.
        if (mallPageIndex >= 0) {
            curTab = 6;
            lifeTabType = 0;
        }

        if (mainTabIndex >= 0) {
            curTab = mainTabIndex;
        }

        // A known tab is applied straight to tabHost, skipping switchTab: no leave log, no overlay
        // and no canMerge check; showing the parent tab (2) hides its badge.
        if (curTab >= 0) {
            if (curTab == 0) {
                tabHost.setCurrentTab(0);
            } else if (curTab == 4) {
                tabHost.setCurrentTab(4);
            } else if (curTab == 3) {
                tabHost.setCurrentTab(3);
            } else if (curTab == 2) {
                tabHost.setCurrentTab(2);
                BTViewUtils.setViewGone(parentCountSmall);
                BTViewUtils.setViewGone(parentCount);
            } else if (curTab == 1) {
                tabHost.setCurrentTab(1);
            } else if (curTab == 6) {
                tabHost.setCurrentTab(6);
            } else if (curTab == 5) {
                tabHost.setCurrentTab(5);
            }
            // Only a recreated screen restores the status bar style here; a fresh launch with a
            // tab index leaves it to setCurrentTab and later switches.
            if (savedInstanceState != null) {
                updateStatusBarStyle(curTab);
            }
        } else {
            // No tab given: pick by baby state in priority order: an unfinished relationship
            // forces the baby list, all-pregnant babies open the parent tab and refresh lists,
            // then timeline, then class zone, else baby list.
            if (BabyMgr.hasRelationshipUnfinishedBaby()) {
                timelineFirst = false;
                switchTab(0, false);
            } else if (BabyMgr.isAllBabyPregnant()) {
                timelineFirst = true;
                switchTab(2, false);
                BTViewUtils.setViewGone(parentCountSmall);
                BTViewUtils.setViewGone(parentCount);
                BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
            } else if (curBid > 0 && (!fromUrl || TextUtils.isEmpty(config.getInvisIds())) &&
                    !canMerge){
                // Timeline is chosen only with a baby, no pending merge, and either no url launch
                // or no invisible-id list in config.
                timelineFirst = true;
                switchTab(1, false);
            } else if (curCid > 0){
                timelineFirst = true;
                switchTab(5, false);
            } else {
                timelineFirst = false;
                switchTab(0, false);
            }
        }

        // Notification handling runs after the default tab choice, so its switchTab calls override
        // the one above.
        if (fromNotification) {
            handleNotificationClick(pushChannel, actionType, type,
                    true, pushLogTrackInfo, msgGroupId, msgGroupType);
        }
        // Passing true lets the url jump wait for baby data when the url names a baby not yet
        // loaded.
        handleFromUrlQbb6(true);

        // Share and no-baby requests run last, so they override both the notification and url
        // routing above.
        if (imShare) {
            openMsgTabIfHasBaby();
        }
        if (haveNoBaby) {
            backToBaby();
        }
        // The mall helper is bound to the life tab icon, label, red dot and count; its icon-load
        // callback re-runs setLifeCount so the plain count yields to event artwork.
        mallEventHelper = new MallEventHelper(this);
        mallEventHelper.bindView(bottomPromoterIv, mobileTv, mallRedDot, mallCount);
        mallEventHelper.setOnMallEventIconLoadListener(new MallEventHelper.OnMallEventIconLoadListener() {
            @Override
            public void onIconLoad() {
                setLifeCount();
            }
        });
        // Tells the helper whether the life tab (6) starts selected, since onTabChanged may have
        // fired before the helper existed.
        mallEventHelper.onSelected(curTab == 6);
        if(lazyLoadHelper!=null){
            lazyLoadHelper.lazyLoadOnCreate();
        }

        // Device-status logging and cache setup; any exception here is swallowed so start-up
        // continues.
        try {
            HashMap<String, String> map = new HashMap<>();
            // The store value is divided by 1024 twice, so 3,221,225,472 becomes 3072; negative
            // results are left out of the map.
            long storage = StorageUtils.getSDAvailableStore() / 1024 / 1024;
            if(storage >= 0){
                map.put("Available_Storage", storage + "");
            }
            map.put("Support_Oaid", ConfigProvider.getInstance().getLaunchSp().canOaidInit() ? "1" : "0");
            map.put("component_upload", "1");
            map.put("video_crash_count", String.valueOf(MediaPickerHelper.getInstance().getFfmpegCrashCount()));
            AliAnalytics.logDev("Page_AppMonitor", "PhoneStatus", map);
            // FileConfig.initCache is sent to BTInitExecutor so it runs off the start-up path.
            BTInitExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    FileConfig.initCache();
                }
            });
        } catch (Exception e){

        }
    }

    /**
     * Routes a notification tap: a "notification_qbb6url" extra wins; otherwise actionType picks
     * messages, news, mall notice or share, and any other value falls back to timeline, class or
     * baby list. Returns false for action 2 or 3, true otherwise.
     */
    private boolean handleNotificationClick(String pushChannel, int actionType, int type, boolean fromNotification,
                                            String pushLogTrackInfo, long msgGroupId, int msgGroupType) {
        boolean isLoadBTUrl = true;
        String notifyUrl = getIntent().getStringExtra("notification_qbb6url");
        if (!TextUtils.isEmpty(notifyUrl)) {
            onQbb6Click(notifyUrl);
        } else {
            // Action 2 opens the messages tab when a baby exists and then the news screen for a
            // result.
            if (actionType == 2) {
                openMsgTabIfHasBaby();
                openLitNews();
                isLoadBTUrl = false;
            } else if (actionType == 3) {
                isLoadBTUrl = false;
            } else if (actionType == 1) {
                openMsgTabIfHasBaby();
            }else if(actionType == -1000){
                openMallSecKillNotice();
            }else if(actionType == 4){
                imShare = true;
                openMsgTabIfHasBaby();
            } else {
                if (curBid > 0) {
                    timelineFirst = true;
                    switchTab(1, false);
                } else if (curCid > 0){
                    if (fromNotification) {
                        timelineFirst = true;
                    }
                    switchTab(5, false);
                } else {
                    if (fromNotification) {
                        timelineFirst = false;
                    }
                    switchTab(0, false);
                }
            }
        }
        // Push clicks are logged only with a channel; "type_baodou_check_in" uses the pregnant
        // "bean" info, others the channel, type and action.
        if (!TextUtils.isEmpty(pushChannel)) {
            AliAnalytics.logPushV3("System_Message", "Click",
                    pushLogTrackInfo, pushChannel.equals("type_baodou_check_in") ?
                            AliAnalytics.getPregnantLogExtInfo("bean")
                            : AliAnalytics.getPushLogExtInfo(pushChannel, String.valueOf(type),
                            String.valueOf(actionType)));
        }
        // Tapping a message-group notification zeroes that group's unread count and records it as
        // the TCP unread key.
        if (msgGroupId > 0) {
            BTEngine.singleton().getMsgMgr().setUnReadCount(msgGroupType, msgGroupId, 0);
            BTEngine.singleton().getSpMgr().setTcpUnreadKey(msgGroupId, msgGroupType);
        }
        return isLoadBTUrl;
    }

    /**
     * Follows a url stored in ConfigSp when fromUrl is set. A timeline url may pause to load the
     * named baby; any other url goes to loadBTUrl. The stored url is cleared unless the method
     * returns early to wait.
     */
    private void handleFromUrlQbb6(boolean needCheckBaby) {
        if (fromUrl) {
            String qbb6url = ConfigSp.getInstance().getQbb6Url();
            if (!TextUtils.isEmpty(qbb6url)) {
                BTUrl btUrl = BTUrl.parser(qbb6url);
                if (btUrl != null) {
                    boolean timeLine = btUrl.is2Timeline();
                    if (timeLine) {
                        try {
                            String bidParam = btUrl.mParams.get("bid");
                            String bottomBar = btUrl.mParams.get("bottomBar");
                            // With needCheckBaby true and the baby missing, a refresh is requested
                            // and the method returns before setQbb6Url(null), so the
                            // "/baby/info/get" reply can re-run it with false.
                            if (needCheckBaby && V.tl(bidParam) > 0 && BabyDataMgr.getInstance().getBaby(V.tl(bidParam)) == null) {
                                // wait for the baby data; the url is handled again when it arrives
                                pendingRequestId = BTEngine.singleton().getBabyMgr().refreshBabyData(V.tl(bidParam));
                                showBTWaittingView(false);
                                return;
                            }
                            handleTimelineJump(bidParam, bottomBar);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        loadBTUrl(btUrl, null, 0, getPageNameWithId());
                    }
                }
                // Clearing after handling stops onNewIntent or a later call from replaying the
                // same jump.
                ConfigSp.getInstance().setQbb6Url(null);
            }
        }
    }

    /**
     * Handles a timeline url. bottomBar "1" stays inside this screen: select the given baby, or
     * reuse the timeline tab if it already exists, else show the baby list. Otherwise it opens the
     * timeline container activity for the bid.
     */
    private void handleTimelineJump(String bidParam, String bottomBar) {
        if("1".equals(bottomBar)) {
            if (!TextUtils.isEmpty(bidParam)) {
                onSelected(Long.parseLong(bidParam));
                addBidLog("jump2Timeline_bid");
            } else {
                // Without a bid, the timeline tab is reused only if its fragment was already
                // created; an active class is dropped and the last viewed baby taken instead.
                Fragment timeline = fragmentManager != null ? fragmentManager.findFragmentByTag("tab_timeline")
                        : null;
                if (timeline != null) {
                    if (curCid > 0) {
                        curCid = 0;
                        curBid = BTEngine.singleton().getBabyMgr().getLastViewBaby();
                        addBidLog("jump2Timeline_last_bid");
                    }
                    switchTab(1, false);
                } else {
                    switchTab(0, false);
                }
            }
        } else {
            // Long.parseLong throws on a non-numeric bid; the exception is caught and no screen
            // opens.
            if (!TextUtils.isEmpty(bidParam)) {
                try {
                    toTimeLine(Long.parseLong(bidParam), true, BabyDataUtils.isPregnancy(Long.parseLong(bidParam)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                switchTab(1, false);
            }
        }
    }

    /**
     * Picks a baby: the last viewed one if it exists and has a positive relationship, -1 if it
     * exists without one; only when it is missing, the first listed baby whose right value is 1.
     * Example: last viewed 101 with relationship 2 gives 101.
     */
    private long getDefaultBid() {
        BabyDataMgr mgr = BabyDataMgr.getInstance();
        long defaultBid = mgr.getLastViewBaby();
        BabyData babyData = mgr.getBaby(defaultBid);
        // An existing last-viewed baby decides alone; relationship null or 0 gives -1 without
        // scanning the list.
        if (babyData != null) {
            if (babyData.getRelationship() != null && babyData.getRelationship() > 0) {
                return defaultBid;
            }
            return -1;
        }
        List<BabyData> list = mgr.getBabyList();
        boolean valid = false;
        if (list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                babyData = list.get(i);
                if (babyData != null) {
                    if (BabyDataUtils.getBabyRight(babyData)  == 1) {
                        valid = true;
                        break;
                    }
                }
            }
        }
        // After a break, babyData still holds the matching entry, so its BID is returned; with no
        // match the result is -1.
        if (valid) {
            return V.toLong(babyData.getBID());
        } else {
            return -1;
        }
    }

    /**
     * Returns the last viewed class id, or -1 if the class is unknown or has right 3 with no
     * student or a student relationship of 0 or less.
     */
    private long getDefaultLitClassId() {
        long cid = BTEngine.singleton().getConfig().getLastViewLitClass();
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
        if (litClass == null) {
            return -1;
        }
        if (LitClassUtils.getLitClassRight(litClass) == 3
            && (!LitClassUtils.hasLitClassStu(litClass) || LitClassUtils.getLitClassStuShip(litClass) <= 0)) {
            return -1;
        }
        return cid;
    }

    /**
     * Registers bus listeners for theme, mall, tab-info, unread-count, login, baby-info, remind,
     * privacy and overlay messages; each reacts only while this activity is registered.
     */
    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // A dark-mode switch recreates the activity, so state goes through onSaveInstanceState and
        // the restore branch of onCreate.
        registerMessageReceiver("DARK_MODE_SWITCH", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                recreate();
            }
        });
        registerMessageReceiver("refresh_goods_count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                MallMgr.getInstance().requestGoodsCount();
            }
        });
        // The stored mine groups are replaced only when the more tab has not been created yet, so
        // a live BTMoreFragment keeps the list it built from.
        registerMessageReceiver("/commons/self/button/group/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    List<SelfButtonGroupDTO> groupDTOS = ConfigSp.getInstance().getMineButtonGroupList();
                    if(ArrayUtils.isEmpty(groupDTOS)){
                        return;
                    }
                    if (fragmentManager.findFragmentByTag("tab_more") == null) {
                        BTMoreFragment.groupDTOS = groupDTOS;
                        //设置Hd开关
                        HdMgr.getInstance().checkHdSwitch(BTMoreFragment.groupDTOS);
                        setMoreCount();
                    }
                }
            }
        });
        // After a parent-type reply the tab label updates; a type 2 reply supplies a baby id used
        // only if none is set.
        registerMessageReceiver("/parenting/pt/homepage/type/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                updateParentTabText();
                PtUnitTypeRes ptUnitTypeRes = ParentAstMgr.getInstance().getNewParentTypeRes();
                if(ptUnitTypeRes != null){
                    int type = ptUnitTypeRes.getType() == null ? -1 : ptUnitTypeRes.getType();
                    long bid = ptUnitTypeRes.getBid() == null ? 0 : ptUnitTypeRes.getBid();
                    if (type == 2)
                        checkCurBid(bid);
                }
            }
        });
        // New tab info reloads the mall event icon, the life badge and all server tab labels.
        registerMessageReceiver("/commons/main/tab/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    if(mallEventHelper!=null){
                        mallEventHelper.loadTabInfo();
                    }
                   setLifeCount();
                    updateTabLabels();
                }
            }
        });
        // Unread counts refresh the message, more and life badges; on the parent tab (2) the
        // update goes through ParentUtils instead of the badge.
        registerMessageReceiver("/remind/unread_count/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                if (isMessageOK(message)) {
                    setMsgCount(MsgUtils.getMsgCount());
                    setMoreCount();
                    setLifeCount();
                    if (curTab == 2) {
                        // parentTab
                        ParentUtils.sendBabyUpdateParentUnRead();
                    } else {
                        setParentCount(false);
                    }
                }
            }
        });
        // An invalid token with arg1 1008 triggers the login dialog once; logoutDialogShown blocks
        // repeats until the "/user/logout" reply resets it.
        registerMessageReceiver("cmd_invalid_token", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // When paused, the activity is restarted with CLEAR_TOP so it returns to the front
                // before the dialog is queued.
                if (msg.arg1 == 1008 && !logoutDialogShown) {
                    if (paused) {
                        restartMainActivity();
                    }
                    // Message 34 is queued only when mStaticHandler holds none, so repeated token
                    // errors give one dialog; handleMsg turns it into showLoginInvalidDialog.
                    if (mStaticHandler != null
                            && !mStaticHandler.hasMessages(34)) {
                        sendMessageOnBase(34, 500);
                    }
                }
            }
        });
        // Logout completion: drop the waiting view, mark mall events to be sent, open the Launcher
        // with "is_logout" and finish.
        registerMessageReceiver("/user/logout", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingView();
                logoutDialogShown = false;
                MallEventHelper.needSendMessage = true;
                Intent reLogin = new Intent(MainHomeTabActivity.this, Launcher.class);
                reLogin.putExtra("is_logout", true);
                startActivity(reLogin);
                finish();
            }
        });
        registerMessageReceiver("im_red_count_update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // The count update is posted to the UI thread because it changes views.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setMsgCount(MsgUtils.getMsgCount());
                    }
                });
            }
        });
        // Reply to the refresh from handleFromUrlQbb6: replies with no pending request or another
        // id are ignored; success retries the url without the check, failure goes back to the baby
        // list.
        registerMessageReceiver("/baby/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (pendingRequestId == 0) {
                    return;
                }
                if (pendingRequestId != requestId) {
                    return;
                }
                hideBTWaittingView();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isMessageOK(msg)) {
                            handleFromUrlQbb6(false);
                        } else {
                            backToBaby();
                        }
                    }
                });
            }
        });


        // A remind change refreshes badges and tells every created tab fragment through
        // onUserRemindChanged.
        registerMessageReceiver("action_user_remind_change", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                refreshUserRemind();
            }
        });
        // When the current baby is deleted, timelineFirst goes false so the first bottom button
        // leads to the baby list; msg.obj must hold the deleted bid as a long.
        registerMessageReceiver("baby_delete_back_to_baby", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (msg != null) {
                    long bid = (long)msg.obj;
                    if (bid == getCurBid()) {
                        timelineFirst = false;
                    }
                }
            }
        });
        // A successful privacy-policy check shows the policy dialog through showPrivacyPolicy,
        // which has its own guards.
        registerMessageReceiver("/commons/privacypolicy/check", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    showPrivacyPolicy();
                }
            }
        });
        // A downloaded real-time overlay is shown only when resumed and when its type equals the
        // current tab's type from getOverlayType, for example 1003 on the timeline tab.
        registerMessageReceiver("real_time_overlay_downloaded", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int type = msg.arg1;

                if (paused) {
                    BTLog.d("RealOverlay", "收到消息，但主界面不可见");
                    return;
                }

                int overlayType = getOverlayType();
                BTLog.d("RealOverlay", "当前Tab对应的OverlayType: " + overlayType + " 实时Overlay的Type: " + type);
                if (type == overlayType) {
                    loadAdOverlay(true);
                }
            }
        });
    }

    /**
     * Updates message and parent badges, then passes the change to each created tab fragment that
     * is a BaseFragment.
     */
    private void refreshUserRemind() {
        setMsgCount(MsgUtils.getMsgCount());
        setParentCount(false);

        List<Fragment> fragments = getTabFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onUserRemindChanged();
                }
            }
        }
    }

    /**
     * Collects created tab fragments in a fixed tag order, skipping uncreated ones; returns null
     * without a fragment manager, else a list that may be empty.
     */
    private List<Fragment> getTabFragments() {
        if (fragmentManager == null) {
            return null;
        }
        List<Fragment> fragments = new ArrayList<>();

        Fragment fragment = fragmentManager.findFragmentByTag("tab_baby");
        if (fragment != null) {
            fragments.add(fragment);
        }

        fragment = fragmentManager.findFragmentByTag("tab_life");
        if (fragment != null) {
            fragments.add(fragment);
        }

        fragment = fragmentManager.findFragmentByTag("tab_lit_class");
        if (fragment != null) {
            fragments.add(fragment);
        }

        fragment = fragmentManager.findFragmentByTag("tab_timeline");
        if (fragment != null) {
            fragments.add(fragment);
        }

        fragment = fragmentManager.findFragmentByTag("tab_parent");
        if (fragment != null) {
            fragments.add(fragment);
        }

        fragment = fragmentManager.findFragmentByTag("tab_msg");
        if (fragment != null) {
            fragments.add(fragment);
        }

        fragment = fragmentManager.findFragmentByTag("tab_more");
        if (fragment != null) {
            fragments.add(fragment);
        }

        return fragments;
    }

    /**
     * Re-routes an already running screen: reads the new intent's extras, updates ids and flags,
     * then runs switches in a fixed order where the last switchTab call wins, ending with a
     * delayed re-show of the current tab and the parent-router jump.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ConfigSp.loadDefaultListWhenConfigListEmpty(getApplicationContext());
        setIntent(intent);
        // setIntent runs first so these reads, and later ones in handleNotificationClick, see the
        // new extras.
        boolean jumpMallAccoutTab = getIntent().getBooleanExtra("jump_main_tab_qbb", false);
        fromUrl = getIntent().getBooleanExtra("from_url", false);
        boolean fromNotification = getIntent().getBooleanExtra("fromnotification", false);
        boolean buyImmediately = getIntent().getBooleanExtra("mall_buy_immediately", false);
        int actionType = getIntent().getIntExtra("action_type", 0);
        String pushChannel = getIntent().getStringExtra("push_channel");
        String pushLogTrackInfo = getIntent().getStringExtra("push_logtrackinfo");
        int type = getIntent().getIntExtra("type", 0);
        imShare = getIntent().getBooleanExtra("im_share", false);
        long bid = getIntent().getLongExtra("bid", -1);
        long cid = getIntent().getLongExtra("lit_class_id", -1);
        mallPageIndex = getIntent().getIntExtra("mall_page_index", -1);
        mainTabIndex = getIntent().getIntExtra("main_tab_index", -1);
        boolean changeToBabyList = getIntent().getBooleanExtra("changetobabylist", false);
        haveNoBaby = getIntent().getBooleanExtra("have_no_baby", false);
        lifeTabType = getIntent().getIntExtra("life_tab_type", -1);
        lifeCategoryId = getIntent().getLongExtra("life_category_id", -1);
        boolean jumpAddBaby = getIntent().getBooleanExtra("jump_add_baby", false);
        boolean scanAddBaby = getIntent().getBooleanExtra("extra_add_baby_from_qrcode", false);
        boolean scanAddRelativeship = getIntent().getBooleanExtra("extra_add_relativeship_from_qrcode", false);
        long notificationMsgId = getIntent().getLongExtra("msg_group_id", 0);
        int notificationMsgType = getIntent().getIntExtra("msg_group_type", 0);
        // A newly created baby becomes both the current and new baby and sets the import flag for
        // pregnant pages.
        boolean newBaby = intent.getBooleanExtra("from_create_baby", false);
        if (newBaby) {
            fromNewBaby = true;
            PregnantConfig.needShowImprt = true;
            curBid = getIntent().getLongExtra("bid", -1);
            newBid = getIntent().getLongExtra("bid", -1);
        }
        // Positive ids replace the current ones; -1 defaults keep the old baby or class.
        if (bid > 0) {
            curBid = bid;
        }
        addBidLog("onNewIntent");
        if(cid>0){
            curCid = cid;
        }
        // A buy-now request switches to index 4 (tab_more); later steps may still switch again.
        if (buyImmediately) {
            switchTab(4, false);
        }
        //handle invisible babyidList
        if (fromUrl && !TextUtils.isEmpty(BTEngine.singleton().getConfig().getInvisIds())) {
            // With a url launch and invisible ids, the current user is added to the baby list
            // fragment, if created, and the baby list is shown.
            Fragment fragment = fragmentManager != null ? fragmentManager.findFragmentByTag("tab_baby")
                    : null;
            if (fragment != null && fragment instanceof BabyListFragment) {
                BabyListFragment babyListFragment = (BabyListFragment) fragment;
                babyListFragment.addCurUser();
            }
            timelineFirst = false;
            switchTab(0, false);
        }
        // A mall page index of 0 or more moves to the life tab and loads its overlay.
        handlePendingMallTab();

        // Saved before the tab switches so a later jumpToParentPgntByType can read the card type.
        ParentRouterHelper.getInstance().saveCardTypeFromIntent(intent);
        // Only positive indices are applied here, so index 0 is ignored; the old tab gets its
        // leave log first because switchTab would log only on a real change.
        if(mainTabIndex > 0){
            if(curTab != -1 && curTab != mainTabIndex){
                BaseFragment baseFragment = getBaseFragment(getCurTabId());
                if(baseFragment != null){
                    baseFragment.addBackLog();
                }
            }
            curTab = mainTabIndex;
            switchTab(curTab, false);
            if (curTab == 2) {
                BTViewUtils.setViewGone(parentCountSmall);
                BTViewUtils.setViewGone(parentCount);
            }
        }
        // A request for the baby list clears timelineFirst and refreshes baby and class lists.
        if(changeToBabyList){
            timelineFirst = false;
            switchTab(0, false);
            BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList();
        }
        // Add-baby results, from the add flow or a QR scan, go to CreateOrAddBabyHelper, which
        // calls back into OnBabyOrLitClassCreated.
        if(jumpAddBaby || scanAddBaby){
            CreateOrAddBabyHelper.handleAddBabyResult(intent,this);
        }
        if(scanAddRelativeship){
            enterTimelineAfterBabyAdded();
        }
        // Returning from the mall account keeps the user's first-tab choice: timeline, class zone
        // or the baby list.
        if (jumpMallAccoutTab) {
            if (timelineFirst) {
                if (curBid > 0) {
                    switchTab(1, false);
                } else if (curCid > 0){
                    switchTab(5, false);
                } else {
                    backToBaby();
                }
            } else {
                switchTab(0, false);
            }
        }
        // Passes false so the fallback routing leaves timelineFirst as it is.
        if (fromNotification) {
            handleNotificationClick(pushChannel, actionType, type, false, pushLogTrackInfo, notificationMsgId, notificationMsgType);
        }
        // Url jumps run after the flags above so they can override the tab; they may pause to load
        // a baby.
        handleFromUrlQbb6(true);
        if (imShare) {
            openMsgTabIfHasBaby();
        }
        if (haveNoBaby) {
            backToBaby();
        }
        // Re-shows the current fragment after 300 ms, once the switches above have been committed.
        if (MyApplication.mHandler != null) {
            MyApplication.mHandler.postDelayed(showCurrentTabTask, 300);
        }
        // Parent routing jumps last; its callback selects the parent fragment's first sub-tab when
        // the parent tab is shown, or opens a url.
        ParentRouterHelper.getInstance().jumpToParentPgntByType(this, intent,
                new ParentRouterHelper.AssociationJumpCallback() {
                    @Override
                    public void onJump() {
                        if (curTab == 2 && fragmentManager != null) {
                            Fragment fragment = fragmentManager.findFragmentByTag("tab_parent");
                            if (fragment instanceof ParentPregMainFragment) {
                                ((ParentPregMainFragment) fragment).selectTab(0, false);
                            }
                        }
                    }

                    @Override
                    public void onQbb6(String assUrl) {
                        onQbb6Click(assUrl);
                    }
                });
    }

    /**
     * Posted from onNewIntent and removed in onDestroy so it never runs after teardown.
     */
    private Runnable showCurrentTabTask = new Runnable() {
        @Override
        public void run() {
            showCurrentTab();
        }
    };

    /**
     * Makes the current tab's fragment visible if the tab host left it detached or hidden; missing
     * fragments are skipped.
     */
    private void showCurrentTab() {
        String curTabId = getCurTabId();
        if (fragmentManager == null) {
            return;
        }
        Fragment curFragment = fragmentManager.findFragmentByTag(curTabId);
        if (curFragment == null) {
            return;
        }
        // Transactions use commitAllowingStateLoss so they do not throw after state is saved;
        // executePendingTransactions applies them at once.
        if (curFragment.isDetached()) {
            fragmentManager.beginTransaction().attach(curFragment).show(curFragment)
                    .commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }else if (curFragment.isAdded() && curFragment.isHidden()) {
            fragmentManager.beginTransaction().show(curFragment).commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * Switches to messages (3) with an overlay only when a baby exists; imShare is cleared in both
     * cases so the share is not replayed.
     */
    private void openMsgTabIfHasBaby() {
        if (BabyUtils.hasBaby()) {
            switchTab(3, true);
        }
        imShare = false;
    }

    private void openMallSecKillNotice() {
        startActivity(new Intent(this, MallSecKillNoticeActivity.class));
    }

    /**
     * Any mall page index of 0 or more selects the life tab (6) with lifeTabType reset to 0.
     */
    private void handlePendingMallTab() {
        if (mallPageIndex >= 0) {
            lifeTabType = 0;
            switchTab(6, true);
        }
    }

    /**
     * Opened for a result with REQUEST_CODE_TO_NEWS; onActivityResult has no branch for that code.
     */
    private void openLitNews() {
        Intent intent = LitNewsActivity.buildIntent(this, 0, 0L, true);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_NEWS);
    }

    /**
     * Bottom bar container, found in onCreate after the tabs are built.
     */
    private View bottomBar;
    /**
     * Shows the bar when useful is true; hiding changes it to GONE, with the slide-out animation
     * only when anim is true and the bar was visible.
     */
    public void setBottomBarVisible(boolean useful, boolean anim) {
        if (bottomBar != null) {
            if (useful) {
                if (bottomBar.getVisibility() == View.INVISIBLE || bottomBar.getVisibility() == View.GONE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                if(bottomBar.getVisibility() == View.VISIBLE) {
                    if(anim) {
                        Animation animation = AnimationUtils.loadAnimation(this, R.anim.mantab_bottom_window_out);
                        bottomBar.setAnimation(animation);
                        bottomBar.startAnimation(animation);
                    }
                    bottomBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows the single camera guide on the timeline fragment only on tab 1 and when
     * ConfigUtils.closeRelative holds for the current baby.
     */
    public void setupSingleCameraGuide() {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(curBid);
        if (ConfigUtils.closeRelative(babyData) && isTimeTab()) {
            if(fragmentManager!=null) {
                Fragment fragment = fragmentManager.findFragmentByTag("tab_timeline");
                if (fragment instanceof TimelineFragment) {
                    ((TimelineFragment) fragment).setupSingleCameraGuide();
                }
            }
        }
    }

    /**
     * Toggles the dimmed backdrop behind the menu popup; the popup's dismiss listener also hides
     * it.
     */
    public void setPopipBgVisible(boolean useful) {
        if (popupBgView != null) {
            if (useful) {
                if (popupBgView.getVisibility() == View.INVISIBLE || popupBgView.getVisibility() == View.GONE) {
                    popupBgView.setVisibility(View.VISIBLE);
                }
            } else {
                if (popupBgView.getVisibility() == View.VISIBLE) {
                    popupBgView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows only the small dot on the first bottom button, never the number; updateTabColors calls
     * it with false on every tab change.
     */
    public void setQbb6RedPoint(boolean show) {
        if(qbb6CountSmall != null) {
            if(show) {
                BTViewUtils.setViewVisible(qbb6CountSmall);
            } else {
                BTViewUtils.setViewGone(qbb6CountSmall);
            }
        }
        if(qbb6Count != null) {
            BTViewUtils.setViewGone(qbb6Count);
        }
    }

    /**
     * Single-argument form skips the event-group check.
     */
    public void setMsgCount(int count) {
        setMsgCount(count, false);
    }

    /**
     * Message badge: count 120 shows the max-size text, 0 with an update shows the small dot, 5
     * shows "5". Closed notify type "6" hides the dot, and the app badge updates in every case.
     */
    public void setMsgCount(int count, boolean chechEventGroup) {
        if (msgCount != null && msgCountSmall != null) {
            boolean showRedPoint;
            if (ConfigUtils.isNotifyClosed("6")) {
                showRedPoint = false;
            } else {
                showRedPoint = Utils.isEventUpdated();
            }
            // With the event-group check, the dot also needs hasEventGroup to be true.
            if (chechEventGroup) {
                showRedPoint &= BTEngine.singleton().getMsgMgr().hasEventGroup();
            }
            if (count > 0 || showRedPoint) {
                if(count > 99){
                    msgCount.setVisibility(View.VISIBLE);
                    msgCountSmall.setVisibility(View.GONE);
                    BTViewUtils.setMainTabLittleRedCountBg(msgCount, count);
                    msgCount.setText(getText(R.string.str_red_count_max_size));
                } else if (showRedPoint && count <= 0) {
                    msgCount.setVisibility(View.GONE);
                    msgCountSmall.setVisibility(View.VISIBLE);
                } else {
                    BTViewUtils.setMainTabLittleRedCountBg(msgCount, count);
                    msgCount.setText(String.valueOf(count));
                    msgCount.setVisibility(View.VISIBLE);
                    msgCountSmall.setVisibility(View.GONE);
                }
            } else {
                msgCountSmall.setVisibility(View.GONE);
                msgCount.setVisibility(View.GONE);
            }
        }
        //更新消息 badge
        BadgeManager.updateMsgGroupBadgeCount();
    }

    /**
     * Shows the small dot on the more tab when any shop, gift, shop item, device or other button
     * has news, a new version exists, a phone-bind tip is due or allowance is positive; the number
     * badge is always hidden.
     */
    public void setMoreCount() {
        // The more fragment syncs its own counts first so both stay in step.
        syncMoreTabCount();
        if (moreCount != null && moreCountSmall != null) {
            boolean combined = false;
            int showTips = 0;
            Config config = BTEngine.singleton().getConfig();
            int mallAllowance = 0;
            MallSp mallSp = MallSp.getInstance();
            boolean hasBindPhone = Utils.isPhoneBinded();
            // The bind tip applies to users without a bound phone, with the bind prompt not yet
            // shown and at least 7 visits; for example 7 visits gives showTips = 1.
            if (!hasBindPhone && !config.isConfigPhoneBindShow() && (config.getComeTimes() >= 7)) {
                showTips = 1;
            }
            int shopOrderCount = MallSp.getInstance().getUnreadMallCount();
            int shopCouponCount = MallSp.getInstance().getUnreadMallCouponCount();
            mallAllowance = MallSp.getInstance().getAllowance();
            int goodCarState = mallSp.getGoodsCartCountState();
            boolean shopNeedShow = false;
            boolean hasOtherButtonUpdated = false;
            boolean hasMineRecomGiftUpdated = false;
            boolean hasYouPinUpdated = false;
            boolean hasHDBindShareUpdated = false;
            // With server button groups, each update counts only if its button type is present;
            // without them, every source counts.
            if(BTMoreFragment.hasGroupButton()){
                hasOtherButtonUpdated = BTMoreFragment.hasOtherButtonUpdated();
                if((shopOrderCount > 0 && BTMoreFragment.hasButtonType(1004))
                        || (shopCouponCount > 0 && BTMoreFragment.hasButtonType(1005))
                        || (goodCarState == 1 && BTMoreFragment.hasButtonType(1010))
                        || (BTMoreFragment.hasButtonType(1011) && !HdMgr.getInstance().isHasBindDevice()
                        && HdMgr.getInstance().isNeedShowRedCount())){
                    shopNeedShow = true;
                }
                if(BTMoreFragment.hasButtonType(1008) && Utils.isMineRecommGiftUpdated()){
                    hasMineRecomGiftUpdated = true;
                }
                if(BTMoreFragment.hasButtonType(1009) && Utils.isYouPinUpdated()){
                    hasYouPinUpdated = true;
                }
                if(BTMoreFragment.hasButtonType(1011) && Utils.isHDBindShareUpdated()){
                    hasHDBindShareUpdated = true;
                }
            } else {
                shopNeedShow = shopOrderCount > 0 || shopCouponCount > 0;
                hasMineRecomGiftUpdated = Utils.isMineRecommGiftUpdated();
                hasYouPinUpdated = Utils.isYouPinUpdated();
                hasHDBindShareUpdated = Utils.isHDBindShareUpdated();
            }
            combined = shopNeedShow || hasMineRecomGiftUpdated || hasYouPinUpdated || hasHDBindShareUpdated
                    || hasOtherButtonUpdated;

            if (combined || Utils.hasNewVersion(this) || showTips != 0 || mallAllowance > 0) {
                moreCountSmall.setVisibility(View.VISIBLE);
            } else {
                moreCountSmall.setVisibility(View.GONE);
            }
            moreCount.setVisibility(View.GONE);
            moreCount.setText("");
        }
    }

    private void syncMoreTabCount() {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab_more");
            if (fragment instanceof BTMoreFragment) {
                ((BTMoreFragment) fragment).syncMoreCount();
            }
        }
    }

    /**
     * Central tab switch. A pending merge stops it after the status bar update. Otherwise it
     * clears new-baby or new-class flags when leaving tabs 1 or 5, logs the leave of the old
     * fragment, moves curTab and tabHost, and records the overlay type.
     */
    private void switchTab(int id, boolean showOverlay) {
        if (canMerge) {
            updateStatusBarStyle(id);
            return;
        }
        // Page start time for view logging is reset even when the tab stays the same.
        mPageStartTime = SystemClock.elapsedRealtime();
        if (tabHost != null) {
            boolean switchFoucs = false;
            if (curTab == 1) {
                if (id != 1) {
                    if (fromNewBaby) {
                        fromNewBaby = false;
                    }
                }
            }
            if (curTab == 5){
                if (id != 5){
                    if(fromNewClass){
                        fromNewClass = false;
                    }
                }
            }
            // Leave logs and mall stay-time reset run only on a real change, and getCurTabId is
            // read before curTab moves so it still names the old fragment.
            if (curTab != id) {
                if(id != 6){
                    //切换到非商城tab，检查未上传的商城事件
                    MallEventHelper.checkNeedSendMallMessage();
                    //重新计算商城切走后的滞留时间。
                    MallEventHelper.clearMallStayDuration();
                }
                BaseFragment oldFragment = getBaseFragment(getCurTabId());
                if (oldFragment != null) {
                    oldFragment.addBackLog();
                }
                switchFoucs = true;
            }
            curTab = id;
            tabHost.setCurrentTab(id);
            // The new fragment's create time is reset only after a real change, so tapping the
            // current tab keeps its timing.
            BaseFragment baseFragment = getBaseFragment(getCurTabId());
            if(switchFoucs && baseFragment != null){
                baseFragment.resetFragmentCreateTime();
            }
        }
        updateStatusBarStyle(id);

        // Stored even without showOverlay, so TempVar always names the current tab's overlay type,
        // or -1 for tabs without one.
        TempVar.currentOverlayType = getOverlayType();
        if (showOverlay) {
            loadAdOverlay();
        }
    }

    /**
     * A pending launch intent for this type consumes both flags and returns false, so that overlay
     * is skipped once; otherwise the manager's flag decides.
     */
    private boolean checkAdScreenCanLaunch(int overlayType) {
        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();
        AdHelper adHelper = AdHelper.getInstance();
        if (adHelper.adScreenLaunchIntent(overlayType)) {
            //如果之前在显示开屏界面，则取消其标记
            adHelper.setAdScreenLaunchIntent(overlayType, false);
            adScreenMgr.setAdScreenCanLaunch(overlayType, false);
            return false;
        } else {
            return adScreenMgr.adScreenCanLaunch(overlayType);
        }
    }

    /**
     * Same rule as getDefaultLitClassId for curCid: right 3 with no student or a student
     * relationship of 0 or less counts as waiting.
     */
    private boolean isLitClassWaiting() {
        boolean waitting = false;
        LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(curCid);
        if (LitClassUtils.getLitClassRight(litClass) == 3
                && (!LitClassUtils.hasLitClassStu(litClass) || LitClassUtils.getLitClassStuShip(litClass) <= 0)) {
            waitting = true;
        }
        return waitting;
    }

    @Override
    public void loadAdOverlay() {
        loadAdOverlay(false);
    }

    /**
     * Timeline becomes the first-button target, the timeline tab opens with an overlay, and the
     * baby-list bubble check is flagged on TimelineFragment.
     */
    @Override
    public void setFirstTimeline() {
        timelineFirst = true;
        switchTab(1, true);
        TimelineFragment.checkBabyListBubble = true;
    }

    /**
     * After switchTab, curTab is 2 only if no merge blocked it, so the sub-tab reset runs only on
     * a real switch.
     */
    public void setParentTab() {
        switchTab(2, true);
        if (curTab == 2 && fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab_parent");
            if (fragment instanceof ParentPregMainFragment) {
                ((ParentPregMainFragment) fragment).selectTab(0, false);
            }
        }
    }

    /**
     * Overlay view created on first use and reused; onDestroy destroys and nulls it.
     */
    private BTAdOverlay btAdOverlay;
    /**
     * Loads the stored overlay for the current tab's type. It stops on the real start page, while
     * paused, when canShowRealOverlay fails, or for type 1004 while the community overlay flag is
     * set. After showing, the type's launch flag is cleared.
     */
    public void loadAdOverlay(boolean isReal) {
        AdScreenMgr adScreenMgr = BTEngine.singleton().getAdScreenMgr();

        if (adScreenMgr.inRealStartPage() || paused) {
            return;
        }
        if (!canShowRealOverlay()) {
            BTLog.d("RealOverlay", "当前无法显示Overlay");
            return;
        }

        int type = getOverlayType();
        if (type == 1004 && IConfig.shouldShowCommunityOverlay) {
            return;
        }
        if (canShowOverlay(type)) {
            if (btAdOverlay == null) {
                btAdOverlay = new BTAdOverlay(this, null);
            }
            btAdOverlay.setOnOverlayClickListener(this);
            btAdOverlay.clearAnimation();
            int useableWidth = 0, useableHeight = 0;
            ViewGroup content = null;
            try {
                content = findViewById(android.R.id.content);
                // The view is removed and added again so it is the last child of content, drawn
                // above the tabs, and it stays GONE until the floating-window helper shows it.
                if (content.indexOfChild(btAdOverlay) != -1) {
                    content.removeView(btAdOverlay);
                }
                if (btAdOverlay != null) {
                    content.addView(btAdOverlay, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                    BTViewUtils.setViewGone(btAdOverlay);
                    btAdOverlay.bringToFront();
                }

                // Width and height are read from content at this moment; before layout they are 0.
                useableWidth = content.getWidth();
                useableHeight = content.getHeight();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
            // With no overlay data the method returns with the hidden view still attached.
            AdOverlay overlay = adScreenMgr.getAdScreenOverlay(type);
            if (overlay == null) {
                return;
            }
            btAdOverlay.setOverlay(overlay);
            btAdOverlay.setPageName(getPageNameWithId());
            btAdOverlay.setUseableWidth(useableWidth);
            btAdOverlay.setUseableHeight(useableHeight);
            btAdOverlay.setIsReal(isReal);
            BTFloatingWindowHelper.singleton().showFloatingWindow(this, btAdOverlay);
            adScreenMgr.setAdScreenCanLaunch(type, false);
        } else {
            BTLog.d("RealOverlay", "没有需要显示的Overlay");
        }
    }

    /**
     * Refuses an overlay if a floating window is up (also hiding this overlay), on a new baby or
     * class, while the ad screen or gesture lock is up, for a waiting class or a baby without
     * relationship, or before the show interval.
     */
    private boolean canShowRealOverlay() {
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(this)) {
            hideOverlayWindow();
            return false;
        }

        if(fromNewBaby || fromNewClass || AdScreenActivity.adScreenLaunched() || GesturePWDUnlockActivity.gesturePWDLaunched() ||
                (curCid > 0 && isLitClassWaiting())
                || (curBid > 0 && BabyDataUtils.getRelativeship(BabyDataMgr.getInstance().getBaby(curBid)) <= 0)) {
            hideOverlayWindow();
            BTLog.d("RealOverlay", "其他原因，无法显示Overlay");
            return false;
        }
        ConfigSp confSp = ConfigSp.getInstance();
        if (!confSp.isOverlayInShowTime()) {
            BTLog.d("RealOverlay", "Overlay显示间隔时间未到");
            return false;
        }

        return true;
    }

    /**
     * Overlay taps: a url that parses is closed or loaded as a BTUrl, any other url opens in the
     * Help web view; type 1002, the life-tab overlay, uses screen type 1.
     */
    @Override
    public void onOverlayClick(int overlayType, String url) {
        if (!TextUtils.isEmpty(url)) {
            // 首先判断是否是btUrl格式
            BTUrl btUrl = BTUrl.parser(url);
            int screenType = 0;
            if (overlayType == 1002) {
                screenType = 1;
            }
            if (btUrl != null) {
                if (btUrl.isCloseOverlay()) {
                    hideOverlayWindow();
                } else {
                    loadBTUrl(btUrl, null, screenType, getPageNameWithId());
                }
            } else {
                Intent intent = new Intent(this, Help.class);
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", screenType);
                startActivity(intent);
            }
        }
    }

    /**
     * Hides without any animation flags; the view stays attached for reuse.
     */
    private void hideOverlayWindow() {
        if (btAdOverlay != null) {
            btAdOverlay.setOverlayVisible(false, false);
        }
    }

    /*****************************
     * main tab functions
     *****************************/
    private MallEventHelper mallEventHelper;
    /**
     * Binds the five bottom-bar buttons to one click listener wrapped by
     * BTViewUtils.createInternalClickListener with 300, then sets the parent and server labels.
     */
    public void initTabs() {
        View.OnClickListener listener2 = BTViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                switch (id) {
                    // The first button covers tabs 0, 1 and 5: if one of those fragments is shown
                    // it scrolls to top and refreshes, else it opens timeline or class by
                    // timelineFirst and curBid, or the baby list.
                    case R.id.qbb6_tab:
                        String msg = qbb6Count.getVisibility() == View.VISIBLE
                                || qbb6CountSmall.getVisibility() == View.VISIBLE
                                ? "1" : "0";
                        logMainTabClick("Qbb", msg, null);
                        if (fragmentManager != null) {
                            String curId = getCurTabId();
                            if (!TextUtils.isEmpty(curId)) {
                                Fragment fragment = fragmentManager.findFragmentByTag(curId);
                                if (fragment instanceof BabyListFragment) {
                                    ((BabyListFragment) fragment).scrollToTopAndRefresh();
                                } else if (fragment instanceof TimelineFragment) {
                                    ((TimelineFragment) fragment).scrollToTopAndRefresh();
                                } else if (fragment instanceof LitClassZoneFragment) {
                                    ((LitClassZoneFragment) fragment).scrollToTopAndRefresh();
                                } else {
                                    if (timelineFirst) {
                                        if (curBid > 0) {
                                            switchTab(1, true);
                                        } else {
                                            switchTab(5, true);
                                        }
                                    } else {
                                        switchTab(0, true);
                                    }
                                }
                            }
                        } else {
                            if (timelineFirst) {
                                if (curBid > 0) {
                                    switchTab(1, true);
                                } else {
                                    switchTab(5, true);
                                }
                            } else {
                                switchTab(0, true);
                            }
                        }
                        break;
                    // Re-tapping parent refreshes and scrolls it before switchTab; ads for recipes
                    // and music are then requested.
                    case R.id.parent_tab:
                        String currentId = getCurTabId();
                        if(!TextUtils.isEmpty(currentId)){
                            Fragment fragment = fragmentManager.findFragmentByTag(currentId);
                            if(fragment instanceof ParentPregMainFragment){
                                ((ParentPregMainFragment)fragment).refreshAndScrollToTop();
                            }
                        }
                        switchTab(2, true);
                        BTEngine.singleton().getAdBannerMgr().requestRecipeAds();
                        BTEngine.singleton().getAdBannerMgr().requestMusicTopAds();
                        logParentTabClick();
                        break;
                    // The badge state is read before refreshMallBadge hides it, so the log records
                    // whether a badge was shown.
                    case R.id.buy_tab:
                        String buySmallStatus = mallCount.getVisibility() == View.VISIBLE ? "1" : "0";
                        if(fragmentManager != null && !TextUtils.isEmpty(getCurTabId())){
                            Fragment fragment = fragmentManager.findFragmentByTag(getCurTabId());
                            if(fragment instanceof LifeFragment){
                                ((LifeFragment)fragment).moveToTopAndRefresh();
                            }
                        }
                        switchTab(6, true);

                        // refreshMallBadge runs only once the life fragment exists.
                        if(fragmentManager!=null) {
                            Fragment fragment = fragmentManager.findFragmentByTag("tab_life");
                            if (fragment instanceof LifeFragment) {
                                ((LifeFragment) fragment).refreshOnTabClickIfNeed();
                                refreshMallBadge();
                            }
                        }
                        logMainTabClick("Mall", buySmallStatus, String.valueOf(0));
                        break;
                    // The message click log carries the unread count.
                    case R.id.msg_tab:
                        String posValue = msgCountSmall.getVisibility() == View.VISIBLE
                                || msgCount.getVisibility() == View.VISIBLE
                                ? "1" : "0";
                        logMainTabClickWithCount("Msg", posValue, null, MsgUtils.getMsgCount());
                        switchTab(3, true);
                        break;
                    case R.id.more_tab:
                        String action = moreCountSmall.getVisibility() == View.VISIBLE
                                || moreCount.getVisibility() == View.VISIBLE
                                ? "1" : "0";
                        logMainTabClick("Mine", action, null);
                        switchTab(4, true);
                        break;
                    default:
                        break;
                }
            }
        }, 300);

        qbb6TabView = findViewById(R.id.qbb6_tab);
        parentTabView = findViewById(R.id.parent_tab);
        mallTabView = findViewById(R.id.buy_tab);
        msgTabView = findViewById(R.id.msg_tab);
        moreTabView = findViewById(R.id.more_tab);

        qbb6TabText = findViewById(R.id.tv_qbb6);
        qbb6TabView.setOnClickListener(listener2);

        parentTabText = findViewById(R.id.tv_parent);
        parentTabView.setOnClickListener(listener2);

        msgTabText = findViewById(R.id.tv_msg);
        msgTabView.setOnClickListener(listener2);

        moreTabText = findViewById(R.id.tv_more);
        moreTabView.setOnClickListener(listener2);

        mobileTv = findViewById(R.id.tv_buy);
        mallTabView.setOnClickListener(listener2);

        // Labels are set after the views are found because both methods write to them.
        updateParentTabText();
        updateTabLabels();
    }

    public View getParentView() {
        return parentTabView;
    }

    /**
     * True when the parent label equals the overlay-for-work string.
     */
    public boolean isParentPregTv(){
        String parentLabel = getResources().getString(R.string.str_main_tab_parent_for_work_overlay);
        return parentTabText != null && TextUtils.equals(parentTabText.getText(), parentLabel);
    }

    /**
     * Sets server labels or defaults; the number is the key used for getMainTabInfo, not the tab
     * index, so the mall label reads type 2.
     */
    private void updateTabLabels() {
        setTabLabel(qbb6TabText, 0, R.string.str_main_tab_qbb6);
        setTabLabel(mobileTv, 2, R.string.str_main_tab_youpin);
        setTabLabel(msgTabText, 3, R.string.str_main_tab_msg);
        setTabLabel(moreTabText, 4, R.string.mine);

        // Debug builds replace the first label with a small text naming the server and version.
        if (Utils.DEBUG) {
            qbb6TabText.setTextSize(8);
            ConfigHandler configHandler = BTEngine.singleton().getConfigHandler();

            String serverType;
            if (configHandler.isOfficialServer()) {
                serverType = this.getString(R.string.str_offical_server);
            } else if (configHandler.isPrerServer()) {
                serverType = this.getString(R.string.str_pre_server);
            } else if (configHandler.isDevServer()) {
                serverType = this.getString(R.string.str_dev_server);
            } else if (configHandler.isTestServer()) {
                serverType = this.getString(R.string.str_test_server);
            } else {
                serverType = "";
            }

            String version = this.getString(R.string.str_server_version_param, serverType,
                    configHandler.getVersionName(), configHandler.getVersionCode());
            qbb6TabText.setText(version);
        }
    }

    /**
     * Uses the server tab name for this type when present and non-empty, else the default string;
     * a null view is skipped.
     */
    private void setTabLabel(TextView tv, int type, int defLabelResource) {
        if (tv == null) {
            return;
        }
        MainTabInfo info = BTEngine.singleton().getCommonMgr().getMainTabInfo(type);
        if (info != null && !TextUtils.isEmpty(info.getTabName())) {
            tv.setText(info.getTabName());
        } else {
            tv.setText(defLabelResource);
        }
    }

    /**
     * Parent label order: server title first, then the pregnant-parent label for type 2 or 3, else
     * the plain parent label.
     */
    private void updateParentTabText(){
        if(parentTabText == null){
            return;
        }
        PtUnitTypeRes ptUnitTypeRes = ParentAstMgr.getInstance().getNewParentTypeRes();
        if(ptUnitTypeRes != null){
            if(!TextUtils.isEmpty(ptUnitTypeRes.getTitle())){
                parentTabText.setText(ptUnitTypeRes.getTitle());
                return;
            }else if(ptUnitTypeRes.getType() != null && (ptUnitTypeRes.getType() == 2
                    || ptUnitTypeRes.getType() == 3)){
                if(parentTabText != null){
                    parentTabText.setText(getResources().getString(R.string.str_main_tab_pgnt_parent));
                }
                return;
            }
        }
        if(parentTabText != null){
            parentTabText.setText(getResources().getString(R.string.str_main_tab_parent));
        }
    }

    /**
     * Found in initTabs; mobileTv is the life-tab label, also bound to the mall helper.
     */
    private TextView parentTabText;
    private TextView mobileTv;


    /*****************************
     * tab functions
     *****************************/
    private TabHost.TabSpec createTabSpec(String tag, int title) {
        // The indicator text is only used by the tab host; the custom bottom bar shows its own
        // labels.
        return tabHost.newTabSpec(tag).setIndicator(getString(title));
    }

    /**
     * Order sets tab indices 0 to 6: baby, timeline, parent, msg, more, class, life;
     * getTabIdByIndex and updateTabColors must match it.
     */
    private void addTabs() {
        tabHost.addTab(createTabSpec("tab_baby", R.string.str_main_tab_baby), BabyListFragment.class, null);
        tabHost.addTab(createTabSpec("tab_timeline", R.string.str_main_tab_qbb6), TimelineFragment.class, null);
        tabHost.addTab(createTabSpec("tab_parent", R.string.str_main_tab_parent), ParentPregMainFragment.class, null);
        tabHost.addTab(createTabSpec("tab_msg", R.string.str_main_tab_msg), MsgGroupFragment.class, null);
        tabHost.addTab(createTabSpec("tab_more", R.string.mine), BTMoreFragment.class, null);
        tabHost.addTab(createTabSpec("tab_lit_class", R.string.str_main_tab_lit_class), LitClassZoneFragment.class, null);
        tabHost.addTab(createTabSpec("tab_life", R.string.str_main_tab_life), LifeFragment.class, null);
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    @Override
    public boolean needMonitorBack() {
        return false;
    }

    /**
     * True when any of the three add-action views in the content view is found and reports isShow.
     */
    public boolean isMainActionViewShow() {

        View rootView = findViewById(android.R.id.content);
        if(rootView == null){
            return false;
        }
        AddactiTimelineActionView declareView = rootView.findViewById(R.id.add_act_timeline_action_view);
        AddActiPgntActionView pregnantView = rootView.findViewById(R.id.add_act_pgnt_action_view);
        AddactiLitClassActionView litClassView = rootView.findViewById(R.id.add_act_class_action_view);
        boolean declareViewShow = declareView != null && declareView.isShow();
        boolean pregnantViewShow = pregnantView != null && pregnantView.isShow();
        boolean litClassViewShow = litClassView != null && litClassView.isShow();
        if(declareViewShow || pregnantViewShow || litClassViewShow){
            return true;
        }
        return false;
    }

    public FragmentManager getCurFragmentManager(){
        return fragmentManager;
    }


    /**
     * Only colours the bottom bar; curTab is already set by switchTab or onCreate.
     */
    @Override
    public void onTabChanged(String tabId) {
        updateTabColors(tabId);
    }

    /**
     * Message 34 is the login-invalid request queued by the "cmd_invalid_token" listener.
     */
    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {
            case 34:
                showLoginInvalidDialog();
                break;
            default:
                break;
        }
    }

    /**************************************
     * baby mgr functions
     **************************************/
    public void toScanCode() {
        Intent intent = new Intent(MainHomeTabActivity.this, QRCodeScanActivity.class);
        startActivity(intent);
    }

    private boolean exitingApp = false;
    /**
     * Back goes first to the current fragment, then any overlay; only then does the app leave and
     * clean caches in the background.
     */
    @Override
    public void onBackPressed() {
        BaseFragment fragment = getBaseFragment(getCurTabId());
        if (fragment != null) {
            if(fragment.onBackPressed()){
                return;
            }
        }
        // An overlay still showing swallows back and is not hidden here.
        if (BTFloatingWindowHelper.singleton().hasOverlayShow(this)) {
            return;
        }
        GesturePWDUtils.setGesturePWDUnlockShow(false);
        try {
            exitingApp = true;
            // A url launch finishes this screen; a normal launch goes to the home screen via
            // Utils.backHome and keeps it.
            if (fromUrl) {
                finish();
            } else {
                Utils.backHome(this);
            }
            // Web view cache cleanup and title bar type run on BTExecutorService, off the UI
            // thread.
            BTExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    clearWebViewCache();
                    updateTitlebarType();
                }
            });
        } catch (Exception e) {
            exitingApp = false;
            e.printStackTrace();
        }
        // Runs even when leaving failed.
        generateCoverageFile();
    }

    private void clearWebViewCache() {
        WebViewScrollCacheDao.Instance().deleteByTime();
    }

    private void updateTitlebarType() {
        UIFrameMgr.getInstance().setTitlebarType(DWUtils.getTitlebarTypeByModel(this, Build.MODEL));
    }

    /**
     * The visible life fragment gets key events first. Back runs onBackPressed and is consumed;
     * menu opens the custom popup but returns false, as do other keys.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab_life");
            if (fragment instanceof LifeFragment && !fragment.isHidden()) {
                if (((LifeFragment) fragment).onKeyDown(keyCode, event)) {
                    return true;
                }
            }
        }
        boolean consumed = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu view and popup are built once and reused; every button checks that the
            // popup is showing before it acts.
            if(menuView == null) {
                menuView = LayoutInflater.from(this).inflate(R.layout.custom_main_dialog, null);
                menuView.findViewById(R.id.tv_feedback).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                            setPopipBgVisible(false);
                            Intent intent = new Intent(MainHomeTabActivity.this, Feedback.class);
                            startActivity(intent);
                        }
                    }
                });

                menuView.findViewById(R.id.tv_quit).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                            setPopipBgVisible(false);
                            GesturePWDUtils.setGesturePWDUnlockShow(false);
                            finish();
                        }
                    }
                });

                menuView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                            setPopipBgVisible(false);
                        }
                    }
                });
            }
            if (popupMenu == null) {
                popupMenu = createMenuPopup(menuView);
            }

            if (!popupMenu.isShowing()) {
                setPopipBgVisible(true);
                try {
                    popupMenu.showAtLocation(menuView, Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            consumed = false;
        } else {
            consumed = false;
        }

        return consumed;
    }

    /**
     * Registration errors are swallowed, leaving the message badge without push updates.
     */
    private void registerGetCountReceiver() {
        getCountReceiver = new GetCountReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_push_new_unread_count");
        try {
            BTEngine.singleton().getBroadcastMgr().registerLocalReceiver(getCountReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    private void unregisterGetCountReceiver() {
        BTEngine.singleton().getBroadcastMgr().unregisterLocalReceiver(getCountReceiver);
        getCountReceiver = null;
    }

    /**
     * Inner class so onReceive can call setMsgCount on this activity.
     */
    public class GetCountReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_push_new_unread_count".equals(action)) {
                setMsgCount(MsgUtils.getMsgCount());
            }
        }
    }

    @Override
    public String getPageWithIdPath() {
        return getPageNameWithId();
    }

    /**
     * Set when the login-invalid dialog appears; blocks more dialogs and is reset on logout.
     */
    private boolean logoutDialogShown = false;

    /**
     * Clears the pause flag, then may reset to the default baby on the timeline, checks overlays,
     * posts a refresh of the current fragment, updates badges and may re-show a relationship
     * prompt.
     */
    @Override
    public void onResume() {
        super.onResume();
        BTEngine.singleton().getActivityMgr().protectCancelUploadStatusService();
        paused = false;
        notifyKeyboardHidden();
        showPrivacyPolicy();
        // After an activity change the baby is reset from getDefaultBid, and the timeline is
        // opened unless already shown.
        if (BTEngine.singleton().getConfig().isActivityChanged()) {
            curBid = getDefaultBid();
            addBidLog("onResume");
            if (curTab != 1) {
                switchTab(1, true);
            }
        }

        checkOverlayOnResume();
        if(lazyLoadHelper!=null){
            // The lazy loader learns whether the life tab is hidden.
            lazyLoadHelper.lazyLoadOnResume(!getCurTabId().equals("tab_life"));
        }

        BBMusicHelper.setUpBBStopForeground();
        // Removing before posting keeps a single pending refresh when onResume repeats within 500
        // ms.
        MyApplication.mHandler.removeCallbacks(refreshTabTask);
        MyApplication.mHandler.postDelayed(refreshTabTask, 500);
        setMsgCount(MsgUtils.getMsgCount());
        setMoreCount();
        setLifeCount();
        // The relationship prompt re-shows only with no floating window and a loaded current baby;
        // otherwise its flag is cleared.
        if (DWNotificationDialog.getFrom() == DWNotificationDialog.FROM_COMPLETE_RELATION) {
            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(this)) {
                if (curBid > 0) {
                    if (BabyDataMgr.getInstance().getBaby(curBid) != null) {
                        BTNotificationDialog.checkNotification(this, getPageName(), 10);
                    }
                }
            } else {
                BTNotificationDialog.clearFlag();
            }
        }
        reportLaunchPerformance();
    }

    /**
     * Decides whether a stored overlay may load on resume. A one-time skip flag wins. Back from
     * another screen, it waits for the real-time overlay process, else loads except on the
     * timeline unless returning from the ad screen. As top screen, it loads only outside the
     * request time.
     */
    private void checkOverlayOnResume() {
        if (TempVar.skipCheckOverlayOnTimelineResume) {
            TempVar.skipCheckOverlayOnTimelineResume = false;
            return;
        }
        Activity topActivity = ActivityStack.getTopActivity();
        if (topActivity != this) {
            BTLog.d("RealOverlay", "二级页回到一级");
            boolean inRealOverlayProcess = BTEngine.singleton().getAdScreenMgr().isInRealOverlayProcess();
            if (inRealOverlayProcess) {
                BTLog.d("RealOverlay", "等待实时Overlay流程结束");
            } else {
                if (curTab != 1) {
                    BTLog.d("RealOverlay", "当前Tab不是空间，进行Overlay显示");
                    loadAdOverlay();
                } else {
                    if (!(topActivity instanceof AdScreenActivity)) {
                        BTLog.d("RealOverlay", "当前Tab是空间，且不是从开屏退回来的，不进行Overlay显示");
                    } else {
                        BTLog.d("RealOverlay", "当前Tab是空间，且是从开屏退回来的，进行Overlay显示");
                        loadAdOverlay();
                    }
                }
            }
        } else {
            boolean isTime = ConfigSp.getInstance().isAdOverlayRequestTime();
            if (!isTime) {
                BTLog.d("RealOverlay", "不会进入实时Overlay流程，检查本地Overlay显示");
                loadAdOverlay();
            }
        }
    }

    /**
     * Marks that the launch report was deferred because the ad screen ran first.
     */
    private boolean perfReported;
    /**
     * Reports launch time once: without an ad screen on the first resume; with one, the first
     * resume defers and the next reports. Example: now 5000 ms, start 3800 ms, no ad screen gives
     * 1200 + 350 = 1550.
     */
    private void reportLaunchPerformance() {
        if (PerformanceVariable.to_main_tab_direct && (MyApplication.isFirstStart || perfReported)) {
            MyApplication.isFirstStart = false;
            if (PerformanceVariable.launch_to_maintab_resume_time == 0) {
                PerformanceVariable.launch_to_maintab_resume_time = SystemClock.elapsedRealtime() - PerformanceVariable.launch_resume_start_time + (AdScreenActivity.AD_SCREEN_LAUNCHED ? 0 : 350);
            }

            // First pass after an ad screen only sets perfReported, which keeps the entry
            // condition true for the next resume.
            if (AdScreenActivity.AD_SCREEN_LAUNCHED && !perfReported) {
                perfReported = true;
            } else {
                HashMap<String, String> map = new HashMap<>();
                // Total is app creation cost plus launch-to-resume plus ad screen resume; the ad
                // time is then set to -1 so it is not counted twice.
                long time = PerformanceVariable.application_onCreate_cost_time + PerformanceVariable.launch_to_maintab_resume_time + PerformanceVariable.adscreen_resume_time;
                map.put("Duration", String.valueOf(time));
                AliAnalytics.logEventV3("Origin", "application_to_interaction_timer", null, map);

                PerformanceVariable.adscreen_resume_time = -1;
                perfReported = false;
            }
        }
    }

    /**
     * Shows the privacy dialog for logged-in users unless finishing, destroyed or covered by
     * another floating window; its button finishes and kills the process.
     */
    private void showPrivacyPolicy() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(this)) {
            return;
        }
        if (BTEngine.singleton().getUserMgr().isLogin()) {
            DWBaseDialog dialog = BTPrivatePolicyDialog.createPrivatePolicyDialog(this, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                     finish();
                     Process.killProcess(Process.myPid());
                }
            });
            BTFloatingWindowHelper.singleton().showFloatingWindow(this, dialog, this, getPageWithIdPath());
        }
    }

    /**
     * Hides both life badges first, then shows the count only with a sale update and no event icon
     * or image dot.
     */
    public void setLifeCount(){
        BTViewUtils.setViewGone(mallCount);
        BTViewUtils.setViewGone(mallRedDot);
        boolean needHideMallTip = mallEventHelper != null && (mallEventHelper.hasMallEventIcon() || mallEventHelper.showImgRedDot());
        if (Utils.isSaleUpdated() && !needHideMallTip) {
            BTViewUtils.setViewVisible(mallCount);
        }
    }

    /**
     * Posted from onResume 500 ms later; removed there before each post.
     */
    private Runnable refreshTabTask = new Runnable() {
        @Override
        public void run() {
            showCurrentTabFragment();
        }
    };

    /**
     * Adds the current fragment under its tag if not yet added and shows it; detached fragments
     * are skipped and errors caught.
     */
    private void showCurrentTabFragment() {
        String curTabId = getCurTabId();
       if(fragmentManager!=null) {
           Fragment fragment = fragmentManager.findFragmentByTag(curTabId);
           if (fragment == null) {
               return;
           }
           try{

               if(!fragment.isDetached()) {
                   FragmentTransaction transaction = fragmentManager.beginTransaction();
                   if (!fragment.isAdded()) {
                       transaction.add(R.id.realtabcontent, fragment, curTabId);
                   }
                   transaction.show(fragment).commitAllowingStateLoss();
                   fragmentManager.executePendingTransactions();
               }
           }catch (Exception e){
               e.printStackTrace();
           }
       }
    }

    /**
     * Overlay type per tab: timeline 1003, parent sub-tab 0 gives 1004 and sub-tab 1 gives 1005,
     * life 1002; others -1.
     */
    private int getOverlayType() {
        int type = -1;
        if (curTab == 1) {
            type = 1003;
        } else if (curTab == 2) {
            if (fragmentManager != null) {
                Fragment parentFragment = fragmentManager.findFragmentByTag("tab_parent");
                if (parentFragment instanceof ParentPregMainFragment) {
                    ParentPregMainFragment parentPregMainFragment = (ParentPregMainFragment)parentFragment;
                    int subTab = parentPregMainFragment.getCurrentTab();
                    if (subTab == 0) {
                        type = 1004;
                    } else if (subTab == 1) {
                        type = 1005;
                    }
                }
            }
        } else if(curTab == 6){
            type = 1002;
        }
        return type;
    }

    /**
     * Needs stored overlay data for the type and a passing launch check, which may consume a
     * pending flag.
     */
    private boolean canShowOverlay(int type) {
        BTEngine engine = BTEngine.singleton();
        if (!engine.getAdScreenMgr().hasLocalOverlay(type)) {
            return false;
        }
        return checkAdScreenCanLaunch(type);
    }

    @Override
    public void onPause(){
        super.onPause();
        paused = true;
    }

    /**
     * Keys must match those read in onCreate and onRestoreInstanceState.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("babyid", curBid);
        outState.putLong("classId", curCid);
        outState.putInt("curtab", curTab);
        outState.putBoolean("is_from_new_baby", fromNewBaby);
        outState.putBoolean("is_from_new_class", fromNewClass);
        outState.putBoolean("is_timeline_first", timelineFirst);
        outState.putBoolean("canMerge", canMerge);
        outState.putBoolean("isPaused", paused);
    }

    @Override
    public void onRestoreInstanceState(Bundle outState) {
        super.onRestoreInstanceState(outState);
        paused = outState.getBoolean("isPaused");
    }

    /**
     * Back in the foreground: unread counts requested, the tab's timing reset and the real-time
     * overlay check flagged.
     */
    @Override
    public void onForeground() {
        super.onForeground();
        BTEngine.singleton().getMsgMgr().getUnreadCount("all", false);
        BaseFragment fragment = getBaseFragment(getCurTabId());
        if(fragment!=null){
            fragment.resetFragmentCreateTime();
        }
        TempVar.currentOverlayType = getOverlayType();
        TempVar.needCheckRealOverlay = true;
    }

    /**
     * Leaving: hide the overlay, reset mall stay time and log the tab's leave; the timeline
     * updates its invite overlay only if this is the top screen.
     */
    @Override
    public void onBackground() {
        super.onBackground();
        hideOverlayWindow();
        MallEventHelper.clearMallStayDuration();
        BaseFragment fragment = getBaseFragment(getCurTabId());
        if(fragment != null){
            fragment.addBackLog();
        }
        if(fragment != null && fragment instanceof TimelineFragment && ActivityStack.getTopActivity() == this){
            ((TimelineFragment)fragment).changeInviteOverlayState();
        }
    }

    /**
     * Stops the merge poll and music, unregisters the receiver, clears tabs and overlay, hides
     * waiting and removes posted tasks.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setMergeCheckStopped(true);
        if(lazyLoadHelper!=null){
            lazyLoadHelper.unInit();
        }
        BBMusicHelper.bbQuit();
        unregisterGetCountReceiver();
        if (tabHost != null) {
            tabHost.clearAllTabs();
            tabHost = null;
        }
        if (btAdOverlay != null) {
            btAdOverlay.onDestroy();
            btAdOverlay = null;
        }

        hideBTWaittingView();
        if (showCurrentTabTask != null && MyApplication.mHandler != null) {
            MyApplication.mHandler.removeCallbacks(showCurrentTabTask);
        }
        if(mallEventHelper!=null){
            mallEventHelper.setOnMallEventIconLoadListener(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results go on; cancelled ones change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // After finishing a class relationship, the next class-zone guide step runs and the class
        // tab opens.
        if (requestCode == CommonUI.REQUEST_CODE_TO_LIT_CLASS_COMPLETE_SHIP) {
            LitClassZoneHelper.getInstance().callNext();
            timelineFirst = true;
            switchTab(5, true);
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_MERGE_BABY_TO_TIMELINE) {
            //来自合并宝宝返回
            if (data != null && data.getBooleanExtra("merge_baby_back", false)) {
                setMergeBabyZoneViewVisible(false);
            }
        } else if (requestCode == ParentExInfo.REQUEST_CODE_TO_CREATE_BABY) {
            // A created baby becomes current; the result goes to the current fragment only when
            // data is present.
            fromNewBaby = true;
            if (data != null) {
                long bid = data.getLongExtra("bid", 0);
                if(bid > 0) {
                    curBid = bid;
                    newBid = bid;
                }
                dispatchFragmentResult(requestCode, resultCode, data);
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_TO_SHARE_BABYLIST) {
            long bid = 0;
            if(data!=null){
                bid = data.getLongExtra("bid", 0);
            }
            // A shared baby is passed to the timeline or class fragment's share handler, when that
            // fragment is current.
            if (bid != 0) {
                String tabId = getCurTabId();
                if (fragmentManager == null || TextUtils.isEmpty(tabId)) {
                    return;
                }
                Fragment fragment = fragmentManager.findFragmentByTag(tabId);
                if (fragment instanceof TimelineFragment) {
                    TimelineFragment timelineFragment = (TimelineFragment)fragment;
                    timelineFragment.onClickShare2Timeline(bid);
                } else if (fragment instanceof LitClassZoneFragment) {
                    LitClassZoneFragment litClassZoneFragment = (LitClassZoneFragment) fragment;
                    litClassZoneFragment.onClickShare2Timeline(bid);
                }
            }
        } else if (requestCode == CommonUI.REQUEST_CODE_SHARE_TO_TIMELNE) {
        } else if (requestCode == ParentExInfo.REQUEST_CODE_TO_CREATE_BABY_IN_PARENT) {
            setBottomBarVisible(true, false);
            long bid = data.getLongExtra("bid", 0);
            if (bid > 0) {
                curBid = bid;
                newBid = bid;
            }
        }
    }

    /**
     * After a QR relationship add, the timeline opens, the camera guide continues or starts, and
     * the baby list is flagged to reload.
     */
    private void enterTimelineAfterBabyAdded() {
        timelineFirst = true;
        switchTab(1, false);
        if (TimelineOverlayHelper.getInstance().isCameraGuideShow()) {
            BabyData babyData = BabyDataMgr.getInstance().getBaby(curBid);
            if (!ConfigUtils.closeRelative(babyData)) {
                TimelineOverlayHelper.getInstance().removeCamera();
            }
            TimelineOverlayHelper.getInstance().callNext();
        } else {
            setupSingleCameraGuide();
        }
        onBabyRelationshipFinished();
    }

    /**
     * Returns an empty string when curTab is -1 or unknown.
     */
    public String getCurTabId() {
        return getTabIdByIndex(curTab);
    }

    @Override
    public String getPageName() {
        if (fragmentManager != null) {
            return getPageNameOfTag(getCurTabId());
        }
        return null;
    }

    /**
     * Looks up a tab fragment and casts it to BaseFragment; an empty tag or no manager gives null.
     */
    private BaseFragment getBaseFragment(String tabId) {
        if (fragmentManager != null && !TextUtils.isEmpty(tabId)) {
            return (BaseFragment) fragmentManager.findFragmentByTag(tabId);
        }
        return null;
    }

    private String getPageNameOfTag(String tabId) {
        BaseFragment fragment = getBaseFragment(tabId);
        if (fragment != null) {
            return fragment.getPageName();
        }
        return "";
    }

    /**
     * Status bar style per tab: 0, 2, 3, 4 one style; timeline and class another; life left
     * unchanged; others the default.
     */
    private void updateStatusBarStyle(int tabIndex) {
        switch (tabIndex) {
            case 0:
            case 3:
            case 4:
            case 2:
                BTStatusBarUtil.setStatusBarFullScreenV1(this, true);
                break;
            case 1:
            case 5:
                BTStatusBarUtil.setStatusBarFullScreenV1(this, false,true);
                break;
            case 6:
                break;
            default:
                BTStatusBarUtil.setStatusBarFullScreenV1(this, false);
        }
    }

    /**
     * Maps the tag to an index and recolours the five buttons; the first button is selected for
     * baby, timeline and class. The mall helper, when present, draws the life button itself.
     */
    private void updateTabColors(String tag) {
        int index = -1;
        if ("tab_baby".equals(tag)) {
            index = 0;
        } else if ("tab_timeline".equals(tag)) {
            index = 1;
        } else if ("tab_parent".equals(tag)) {
            index = 2;
        } else if ("tab_msg".equals(tag)) {
            index = 3;
        } else if ("tab_more".equals(tag)) {
            index = 4;
        } else if ("tab_life".equals(tag)) {
            index = 6;
        } else if ("tab_lit_class".equals(tag)) {
            index = 5;
        }
        int colorSelected = this.getResources().getColor(R.color.text_Y1);
        int colorUnSelect = this.getResources().getColor(R.color.text_primary);

        if (1 == index || 0 == index || 5 == index) {
            if (qbb6TabText != null) {
                qbb6TabText.setTextColor(colorSelected);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_qbb6_sel);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                qbb6TabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (parentTabText != null) {
                parentTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_parent_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                parentTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (msgTabText != null) {
                msgTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_msg_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                msgTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (moreTabText != null) {
                moreTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_more_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                moreTabText.setCompoundDrawables(null, imageView, null, null);
            }

            if (mallEventHelper == null) {
                if (mobileTv != null) {
                    mobileTv.setTextColor(colorUnSelect);
                    Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_buy_nor);
                    imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                    mobileTv.setCompoundDrawables(null, imageView, null, null);
                }
            } else {
                mallEventHelper.onSelected(false);
            }
        } else if (2 == index) {
            if (qbb6TabText != null) {
                qbb6TabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_qbb6_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                qbb6TabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (parentTabText != null) {
                parentTabText.setTextColor(colorSelected);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_parent_sel);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                parentTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (msgTabText != null) {
                msgTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_msg_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                msgTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (moreTabText != null) {
                moreTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_more_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                moreTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (mallEventHelper == null) {
                if (mobileTv != null) {
                    mobileTv.setTextColor(colorUnSelect);
                    Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_buy_nor);
                    imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                    mobileTv.setCompoundDrawables(null, imageView, null, null);
                }
            } else {
                mallEventHelper.onSelected(false);
            }
        } else if (3 == index) {
            if (qbb6TabText != null) {
                qbb6TabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_qbb6_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                qbb6TabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (parentTabText != null) {
                parentTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_parent_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                parentTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (msgTabText != null) {
                msgTabText.setTextColor(colorSelected);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_msg_sel);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                msgTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (moreTabText != null) {
                moreTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_more_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                moreTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (mallEventHelper == null) {
                if (mobileTv != null) {
                    mobileTv.setTextColor(colorUnSelect);
                    Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_buy_nor);
                    imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                    mobileTv.setCompoundDrawables(null, imageView, null, null);
                }
            } else {
                mallEventHelper.onSelected(false);
            }
        } else if (4 == index) {
            if (qbb6TabText != null) {
                qbb6TabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_qbb6_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                qbb6TabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (parentTabText != null) {
                parentTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_parent_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                parentTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (msgTabText != null) {
                msgTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_msg_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                msgTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (moreTabText != null) {
                moreTabText.setTextColor(colorSelected);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_more_sel);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                moreTabText.setCompoundDrawables(null, imageView, null, null);
            }

            if (mallEventHelper == null) {
                if (mobileTv != null) {
                    mobileTv.setTextColor(colorUnSelect);
                    Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_buy_nor);
                    imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                    mobileTv.setCompoundDrawables(null, imageView, null, null);
                }
            } else {
                mallEventHelper.onSelected(false);
            }
        } else if (6 == index) {
            if (qbb6TabText != null) {
                qbb6TabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_qbb6_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                qbb6TabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (parentTabText != null) {
                parentTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_parent_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                parentTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (msgTabText != null) {
                msgTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_msg_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                msgTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (moreTabText != null) {
                moreTabText.setTextColor(colorUnSelect);
                Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_more_nor);
                imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                moreTabText.setCompoundDrawables(null, imageView, null, null);
            }
            if (mallEventHelper == null) {
                if (mobileTv != null) {
                    mobileTv.setTextColor(colorSelected);
                    Drawable imageView = getResources().getDrawable(R.drawable.ic_tab_buy_sel);
                    imageView.setBounds(0, 0, imageView.getMinimumWidth(), imageView.getMinimumHeight());
                    mobileTv.setCompoundDrawables(null, imageView, null, null);
                }
            } else {
                mallEventHelper.onSelected(true);
            }
        }
        // Each tab change hides the first button's small dot.
        setQbb6RedPoint(false);
    }

    /**
     * Selecting a baby clears the class, makes timeline the first target and opens tab 1 with an
     * overlay.
     */
    public void onSelected(long id) {
        curBid = id;
        curCid = 0;
        timelineFirst = true;
        switchTab(1, true);
    }

    /**
     * Selecting a class clears the baby and opens the class tab without an overlay.
     */
    public void onSelectedLitClass(long cid) {
        curCid = cid;
        curBid = 0;
        timelineFirst = true;
        switchTab(5, false);
    }

    /**
     * Acts only if timeline or class is the first target; it then resets new flags and shows the
     * baby list with an overlay.
     */
    @Override
    public void backToBaby() {
        if(timelineFirst){
            timelineFirst = false;
            fromNewBaby = false;
            fromNewClass = false;
            switchTab(0, true);
        }
    }

    public boolean isTimeTab(){
        return curTab == 1;
    }

    public boolean isLitClassTab() { return curTab == 5; }

    public boolean isLifeTab() { return curTab == 6; }

    public boolean isMsgTab(){
        return curTab == 3;
    }

    public boolean isBabyTab(){
        return curTab == 0;
    }

    public boolean isParentTab() {
        return curTab == 2;
    }

    public boolean isMoreTab() {
        return curTab == 4;
    }

    /**
     * The background drawable is set so outside touches can dismiss the focusable popup;
     * dismissing also hides the backdrop.
     */
    private PopupWindow createMenuPopup(View v) {
        PopupWindow menuPop = new PopupWindow(this);
        menuPop.setBackgroundDrawable(new BitmapDrawable());
        menuPop.setContentView(v);
        menuPop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        menuPop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        menuPop.setAnimationStyle(R.style.menu_bar_anim);
        menuPop.setOutsideTouchable(true);
        menuPop.setFocusable(true);
        menuPop.setOnDismissListener(new PopupWindow.OnDismissListener(){

            @Override
            public void onDismiss() {
                setPopipBgVisible(false);
            }
        });
        return menuPop;
    }

    /**
     * Shows a non-cancelable dialog whose positive button logs out and shows waiting; the
     * "/user/logout" message then opens the Launcher.
     */
    private void showLoginInvalidDialog() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        final DWBaseDialog dialog = BTDialog.showCommonDialog(this, R.string.str_prompt,
                R.string.str_settings_need_login_msg,
                R.layout.bt_custom_hdialog, false, R.string.str_relogin, 0, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        BTEngine.singleton().getUserMgr().logout(true);
                        showBTWaittingView(false);
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                });
        if (dialog != null) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Flag set when the dialog appears, not when created, so a dialog that never
                    // shows does not block later ones.
                    logoutDialogShown = true;
                    AliAnalytics.logDev(getPageNameWithId(), "Timeline_Account_Invalidate_Dialog", null);
                }
            });
            dialog.show();
        }
    }


    /**
     * CLEAR_TOP brings this screen back to the front when the token fails while paused.
     */
    private void restartMainActivity() {
        Intent intent = new Intent(this, MainHomeTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /***********************************
     * merege baby functions
     ***********************************/

    public void setMergeBabyZoneViewVisible(boolean isShow) {
        // Shows the merge guide: merge or decline asks for confirmation, and each baby image opens
        // that baby's timeline while a merge is pending.
        if (isShow) {
            BabyListOverlayHelper.getInstance().setupMergeBabyGuide(this, new BabyListOverlayHelper.MergeBabyCallback() {
                @Override
                public void onMergeBabyBtnClick(View view) {
                    switch (view.getId()) {
                        case R.id.btn_merge:
                            showMergeBabyDialog(R.string.str_merge_baby_alert);
                            break;
                        case R.id.btn_not_merge:
                            showMergeBabyDialog(R.string.str_not_merge_baby_alert);
                            break;
                        case R.id.iv_mid1:
                            if (canMerge && repeatedBabyIds != null && repeatedBabyIds.length > 0) {
                                toTimeLine(repeatedBabyIds[0], true, false);
                            }
                            break;
                        case R.id.iv_mid2:
                            if (canMerge && repeatedBabyIds != null && repeatedBabyIds.length > 1) {
                                toTimeLine(repeatedBabyIds[1], true, false);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }, this);
        } else {
            // Hiding moves the overlay helper on to its next guide.
            BabyListOverlayHelper.getInstance().callNext();
        }
    }

    /**
     * One confirmation dialog serves merge and decline; resId picks the action on confirm.
     */
    private void showMergeBabyDialog(final int resId) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        BTDialog.createCommonDialog(this, R.string.str_prompt, resId,
                R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (resId == R.string.str_merge_baby_alert) {
                            doMergeBaby();
                        } else if (resId == R.string.str_not_merge_baby_alert) {
                            setMergedBabyIds();
                            setMergeBabyZoneViewVisible(false);
                        }
                    }

                    @Override
                    public void onNegativeClick() {

                    }
                }).show();
    }

    /**
     * Declining saves the pair as "first-second", for example "12-34", clears the pair to merge
     * and unblocks switchTab.
     */
    public void setMergedBabyIds() {
        Config config = BTEngine.singleton().getConfig();
        List<String> bids = config.getRepeatedBabysNot2Merge();
        if (bids == null) {
            bids = new ArrayList<>();
        }
        if (repeatedBabyIds != null) {
            bids.add(repeatedBabyIds[0] + "-" + repeatedBabyIds[1]);
        }
        config.setRepeatedBabysNot2Merge(bids);
        config.setRepeatedBabysNeed2Merge(null);
        canMerge = false;
    }

    /**
     * Opens a baby timeline in the container activity; its result code also drives the merge
     * guide's hiding in onActivityResult.
     */
    public void toTimeLine(long bid, boolean msg, boolean pregnancy) {
        Intent intent = ActiListContainerActivity.buildActiIntent(MainHomeTabActivity.this, 1);
        intent.putExtra("bid", bid);
        intent.putExtra("frommsg", msg);
        intent.putExtra("from_pregnant", pregnancy);
        startActivityForResult(intent, CommonUI.REQUEST_CODE_TO_MERGE_BABY_TO_TIMELINE);
    }

    /**
     * The baby created by the user is put first; if the user created neither, the fields keep
     * their earlier values, 0 at first.
     */
    private void doMergeBaby() {
        mergeUid = BTEngine.singleton().getUserMgr().getUID();
        if (repeatedBabyIds != null) {
            if (Utils.isBabyCreator(repeatedBabyIds[0])) {
                mergeFirstBid = repeatedBabyIds[0];
                mergeSecondBid = repeatedBabyIds[1];
            } else {
                if (Utils.isBabyCreator(repeatedBabyIds[1])) {
                    mergeFirstBid = repeatedBabyIds[1];
                    mergeSecondBid = repeatedBabyIds[0];
                }
            }
        }
        // Request id is kept so the reply can be matched through getMergeRequestId.
        mergeRequestId = BTEngine.singleton().getBabyMgr().requestMergeBaby(mergeUid, mergeFirstBid, mergeSecondBid);
        showBTWaittingView(false);
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingView();
    }

    public int getMergeRequestId() {
        return mergeRequestId;
    }

    public int getMergeCheckId() {
        return mergeCheckId;
    }

    private void requestCheckMergeBaby() {
        mergeCheckId = BTEngine.singleton().getBabyMgr().requestCheckMergeBaby(mergeUid, mergeFirstBid, mergeSecondBid);
    }

    /**
     * Volatile because the UI thread writes it and the poll thread reads it.
     */
    private volatile boolean stopMergeCheck = false;

    private void setMergeCheckStopped(boolean value) {
        stopMergeCheck = value;
    }

    public void stopCheckMergeBaby() {
        setMergeCheckStopped(true);
        hideBTWaittingView(false);
    }

    /**
     * Starts a background loop that requests merge status every 10 seconds until
     * stopCheckMergeBaby or onDestroy sets the stop flag.
     */
    public void startCheckMergeBaby() {
        setMergeCheckStopped(false);
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                while (!stopMergeCheck) {
                    requestCheckMergeBaby();
                    SystemClock.sleep(10000);
                }
            }
        });
    }

    /**
     * When the whole app goes to the background, the media store is scanned and playing music
     * moves to the notification player unless leaving through back.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!AppUtils.isAppResume(this)) {
            FDMgr.instance().scanMediaStore(); //扫描媒体库
        }
        if (BBMusicHelper.getBBState() == BBState.Playing
                && !exitingApp && !AppUtils.isAppResume(this)) {  // 切换到后台，显示通知栏音频播放按钮
            BBMusicHelper.setUpBBAsForeground();
        }
        generateCoverageFile();
    }

    /**
     * Forwards a result to the current tab's fragment only.
     */
    private void dispatchFragmentResult(int requestCode, int resultCode, Intent data) {
        if (fragmentManager == null) {
            return;
        }
        String tabId = getCurTabId();
        Fragment fragment = fragmentManager.findFragmentByTag(tabId);
        if (fragment == null) {
            return;
        }
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parent badge: closed notify type "23" hides all and zeroes the app badge. Above 99 the small
     * dot shows; 1 to 99 the number; 0 the dot only on a new item or needMini.
     */
    @Override
    public void setParentCount(boolean needMini) {
        if (ConfigUtils.isNotifyClosed("23")) {
            BTViewUtils.setViewGone(parentCount);
            BTViewUtils.setViewGone(parentCountSmall);
            //更新育儿 badge
            BadgeManager.updateParentBabyBadgeCount(0);
        } else {
            ParentSp parentSp = ParentSp.getInstance();
            int count = parentSp.getParentBabyUnreadCount();
            if (count > 0) {
                if (count > 99) {
                    parentCount.setVisibility(View.GONE);
                    parentCountSmall.setVisibility(View.VISIBLE);
                } else {
                    BTViewUtils.setMainTabLittleRedCountBg(parentCount, count);
                    parentCount.setText(String.valueOf(count));
                    parentCount.setVisibility(View.VISIBLE);
                    parentCountSmall.setVisibility(View.GONE);
                }
            } else {
                BTViewUtils.setViewGone(parentCount);
                if (!ParentUtils.isNewParentBabyItemUpdated() && !needMini) {
                    BTViewUtils.setViewGone(parentCountSmall);
                } else {
                    BTViewUtils.setViewVisible(parentCountSmall);
                }
            }
            //更新育儿 badge
            BadgeManager.updateParentBabyBadgeCount(count);
        }
    }

    /**
     * False while the baby list fragment is not created.
     */
    public boolean hasNewBaby() {
        boolean result = false;
        if (fragmentManager != null) {
            Fragment fragment = fragmentManager.findFragmentByTag("tab_baby");
            if (fragment instanceof BabyListFragment) {
                result = ((BabyListFragment) fragment).hasNewBaby();
            }
        }
        return result;
    }

    /**
     * Marks the baby list to reload its data when next shown.
     */
    public void onBabyRelationshipFinished() {
        if (fragmentManager == null) {
            return;
        }
        Fragment fragment = fragmentManager.findFragmentByTag("tab_baby");
        if(!(fragment instanceof BabyListFragment)) {
            return ;
        }

        ((BabyListFragment)fragment).setUpdateData(true);
    }

    /**
     * Passes visibility to timeline and class fragments, whichever exist.
     */
    public void setBabyTipVisible(boolean visible) {
        if(fragmentManager != null){
            Fragment fragment = fragmentManager.findFragmentByTag("tab_timeline");
            if(fragment instanceof TimelineFragment){
                ((TimelineFragment)fragment).setBabyTipVisible(visible);
            }
            fragment = fragmentManager.findFragmentByTag("tab_lit_class");
            if (fragment instanceof LitClassZoneFragment) {
                ((LitClassZoneFragment)fragment).setBabyTipVisible(visible);
            }
        }
    }

    /**
     * Only an ActiListFragment on the current tab is told that the keyboard closed.
     */
    private void notifyKeyboardHidden() {
        Fragment fragment;
        if (fragmentManager == null) {
            return;
        }
        String tabId = getCurTabId();
        fragment = fragmentManager.findFragmentByTag(tabId);
        if (fragment instanceof ActiListFragment) {
            ((ActiListFragment) fragment).onKeyboardHidden();
        }
    }

    /**
     * The stub is inflated once and then nulled, since a ViewStub can be inflated only once; later
     * calls fade the prompt in or out.
     */
    public void setUploadPromptVisible(boolean visible) {
        if (uploadPromptStub != null && uploadPromptView == null) {
            uploadPromptView = uploadPromptStub.inflate();
            TextView textView = uploadPromptView.findViewById(R.id.tv_favorite_state);
            textView.setText(R.string.uploading);
            uploadPromptStub = null;
        }
        if (uploadPromptView != null) {
            if (visible) {
                if (!BTViewUtils.isViewVisible(uploadPromptView)) {
                    uploadPromptView.setVisibility(View.VISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_in));
                }
            } else {
                if (BTViewUtils.isViewVisible(uploadPromptView)) {
                    uploadPromptView.setVisibility(View.INVISIBLE);
                    uploadPromptView.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
                }
            }
        }
    }

    /**
     * Logs a tab click with a count of 0.
     */
    private void logMainTabClick(String propertyValue, String action, String objectValue) {
        logMainTabClickWithCount(propertyValue, action, objectValue, 0);
    }

    private void logMainTabClickWithCount(String propertyValue, String action, String objectValue,
                                          int count) {
        AliAnalytics.logMainTabV3("Main_Tab##" + mPageId,
                "Click_Tab", null,
                AliAnalytics.getTabExtInfo(propertyValue, action, objectValue, count));
    }

    /**
     * Logs a view of the tab that is shown, each time the main page resumes.
     */
    public void logTab() {
        AliAnalytics.logMainTabV3("Main_Tab##" + mPageId, IALiAnalyticsV1.ALI_BHV_TYPE_VIEW, null,
                AliAnalytics.getTabExtInfo(getCurTabId(), null, null, 0));
    }

    /**
     * State is "1" when either parent badge shows, null if views are missing. Type is 4 for the
     * second sub-tab, else the parent card type or -1.
     */
    private void logParentTabClick() {
        String action = parentCount != null && parentCountSmall != null
                ? parentCount.getVisibility() == View.VISIBLE
                || parentCountSmall.getVisibility() == View.VISIBLE
                ? "1" : "0" : null;
        String curId = getCurTabId();
        int type = -1;
        if (fragmentManager != null && !TextUtils.isEmpty(curId)) {
            Fragment fragment = fragmentManager.findFragmentByTag(curId);
            if (fragment instanceof ParentPregMainFragment) {
                int tab = ((ParentPregMainFragment) fragment).getCurrentTab();
                if (tab == 1) {
                    type = 4;
                }
            }
        }
        if (type == -1) {
            PtUnitTypeRes cardResponse = ParentAstMgr.getInstance().getNewParentTypeRes();
            if (cardResponse != null) {
                type = cardResponse.getType() == null ? -1 : cardResponse.getType();
            }
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", String.valueOf(type));
        map.put("State", action);
        AliAnalytics.logMainTabV3("Main_Tab##" + mPageId,
                "Click_Tab", null, map);
    }

    public void addLog(String event, String value, HashMap<String, String> props) {
        AliAnalytics.logLoginV3(getPageNameWithId(), event, value, props);
    }

    /**
     * Fills the current baby only when none is set.
     */
    public void checkCurBid(long bid) {
        if (curBid <= 0) {
            curBid = bid;
            addBidLog("checkCurBid");
        }
    }

    @Override
    public boolean needPageBackLog() {
        return false;
    }

    /**
     * The pay bar shows only on the parent tab.
     */
    @Override
    public boolean canShowPayBar() {
        return super.canShowPayBar() && isParentTab();
    }

    @Override
    public void onBabySelected(long bid) {
        onSelected(bid);
        addBidLog("onBabySelected");
    }

    @Override
    public int getCurrentTabType() {
        return curTab;
    }

    /**
     * Creation callback. A class opens the class tab. A baby becomes current; for an accepted
     * invite the new flag follows firstJoin and clears if a relationship exists. do4front shows
     * the baby list; pregnant non-invite babies open parent, bubbles open parent only when
     * pregnant, else timeline.
     */
    @Override
    public void OnBabyOrLitClassCreated(boolean isBaby, long id, boolean firstJoin, boolean hasImport,
                                        boolean isAcceptInvite, boolean needCheckBubbles, boolean do4front) {
        if (hasImport) {
            PregnantConfig.needShowImprt = hasImport;
        }
        if (!isBaby) {
            fromNewClass = true;
            if (id > 0) {
                curCid = id;
                newCid = id;
            }
            timelineFirst = true;
            switchTab(5, true);
            return;
        } else {
            fromNewBaby = true;
            if (id > 0) {
                curBid = id;
                newBid = id;
            }
            MainTabConfig.isAcceptInvite = isAcceptInvite;
            if(MainTabConfig.isAcceptInvite){
                fromNewBaby = firstJoin;
                if(BabyDataUtils.hasRelationShip(newBid)){
                    fromNewBaby = false;
                }
            }
            // The bubble case with a non-pregnant baby switches nothing, leaving the current tab.
            if (do4front) {
                timelineFirst = false;
                switchTab(0, true);
            } else {
                timelineFirst = true;
                if (!isBaby) {
                    switchTab(5, true);
                } else {
                    if(BabyDataUtils.isPregnancy(newBid) && !MainTabConfig.isAcceptInvite) {
                        switchTab(2, true);
                        BTViewUtils.setViewGone(parentCountSmall);
                        BTViewUtils.setViewGone(parentCount);
                    } else if (needCheckBubbles){
                        if(BabyDataUtils.isPregnancy(newBid)) {
                            PregnantConfig.mIsNewPgntBaby = true;
                            switchTab(2, true);
                            BTViewUtils.setViewGone(parentCountSmall);
                            BTViewUtils.setViewGone(parentCount);
                        }
                    }else{
                        switchTab(1, true);
                    }
                }
            }
        }
        // The baby list fragment refreshes after every baby creation; class creation returns
        // early.
        if(fragmentManager != null){
            Fragment fragment = fragmentManager.findFragmentByTag("tab_baby");
            if(fragment instanceof BabyListFragment){
                ((BabyListFragment) fragment).updateList();
            }
        }
    }
    /**
     * Logs only unset baby ids (0 or less) with the place that set them.
     */
    public void addBidLog(String status) {
        if(curBid <= 0) {
            Map<String, String> map = new HashMap<>();
            map.put("bid", String.valueOf(curBid));
            map.put("bid_set_status", status);
            AliAnalytics.logDev(getPageName(), "BabyIdSet", map);
        }
    }

    /**
     * Marks the sale seen, unless its red dot image is still loading, then hides both badges.
     */
    private void refreshMallBadge() {
        if (Utils.isSaleUpdated()) {
            if (mallEventHelper != null && !mallEventHelper.isRedDotImgLoading()) {
                Config config = BTEngine.singleton().getConfig();
                config.setSaleLocalTime(config.getSaleCloudTime());
                MallRedDotMgr.getInstance().setInvalidRedDot();
            }
        }
        BTViewUtils.setViewGone(mallCount);
        BTViewUtils.setViewGone(mallRedDot);
    }

    /**
     * Index to tag, matching addTabs order; other values give an empty string.
     */
    private String getTabIdByIndex(int tabIndex){
        String tabId = "";
        if(tabIndex == 0){
            tabId = "tab_baby";
        }else if(tabIndex == 1){
            tabId = "tab_timeline";
        }else if(tabIndex == 4){
            tabId = "tab_more";
        }else if(tabIndex == 3){
            tabId = "tab_msg";
        }else if(tabIndex == 2){
            tabId = "tab_parent";
        }else if(tabIndex == 6){
            tabId = "tab_life";
        }else if(tabIndex == 5){
            tabId = "tab_lit_class";
        }
        return tabId;
    }
}
