/*
 * Shows a pregnancy-day feed in a ViewPager of PregnantMainFragment pages, with a title bar, an
 * add-post button, a week date picker, a calendar popup and a music bar. With the picker hidden
 * the pager has one page, the shared mainFragment. Tapping the title shows the picker, which grows
 * the adapter to one page per pregnancy day. Tapping it again jumps to today and collapses the
 * pager back to one page. Baby data arrives through the homepage message and refreshData, which
 * sets edcTime, babyId and pregDates. The pager, picker and popup all read those fields, and
 * scrollToDate does nothing until edcTime is set.
 */
package com.dw.btime.parent.controller.fragment;

import android.animation.LayoutTransition;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.DWStatusBarUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.music.TreasuryController;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.OnScrollOperator;
import com.dw.btime.config.helper.DWMainTabHelper;
import com.dw.btime.config.helper.MainTabDelegate;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.OnPageReadListener;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBMusicItem;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.music.OnBBMusicPlayStateListener;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.pregnant.ParentingPregHomePageRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.helper.ParentFloatingWindowHelper;
import com.dw.btime.parent.helper.PgntGuideParam;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentDateUtils;
import com.dw.btime.parent.utils.ParentingUtils;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.pregnant.PregnantSp;
import com.dw.btime.pregnant.adapter.PgntFragmentPagerAdapter;
import com.dw.btime.pregnant.view.BTDatePickerNewView;
import com.dw.btime.pregnant.view.PgntCalendarPop;
import com.dw.btime.pregnant.view.PgntDatePicker;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;

import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Also listens for scroll-to-top, page-read and music playback events; the music callbacks are
 * passed on to mainFragment.
 */
public class PregPagerFragment extends BaseFragment
        implements OnScrollOperator, OnPageReadListener , OnBBMusicPlayStateListener {

    /**
     * Values of pageLevel. The home level hides the title bar and routes the date tip and calendar
     * popup through a ParentPregMainFragment parent. The secondary level keeps its own title bar
     * and exits on back or left-item click.
     */
    public static final int PAGE_LEVEL_HOME = 0;
    public static final int PAGE_LEVEL_SECONDARY = 1;
    /**
     * Tip count stored once the date-picker tip has been shown its second time; any count at or
     * above this only hides the tip.
     */
    public static final int DATE_PICK_SHOW_MAX_COUNT = 2;

    private ViewPager viewPager;
    private PgntDatePicker datePicker;
    private View anchorView;

    private TitleBarV1 titleBar;
    private View addPostView;
    private TextView titleView;
    private LinearLayout datePickerTip;
    /**
     * Page most recently made primary by the adapter; scroll-to-top and the page-change logic act
     * on it.
     */
    private PregnantMainFragment curFragment;
    private PregPagerAdapter pagerAdapter;
    /**
     * Page used for today. It is the only page while the picker is hidden, and sits at
     * getCurrentPregIndex while the picker is shown.
     */
    private PregnantMainFragment mainFragment;
    /**
     * Whether the date shown in the title is today; it picks the analytics event name when the
     * title is tapped while picking.
     */
    private boolean isToday;
    private int pageLevel;
    private BBMusicBar musicPlayBar;

    private BabyData babyData;
    /**
     * edcTime stays 0 until refreshData runs, and scrollToDate checks for that.
     */
    private long edcTime, babyId;
    /**
     * Millisecond timestamps, one per pager position; a pager position indexes straight into this
     * list.
     */
    private List<Long> pregDates;
    /**
     * Pages destroyed by the adapter, other than mainFragment, kept for getItem to reuse.
     */
    private LinkedList<PregnantMainFragment> recycledFragments;
    private boolean needPgntOverlay;
    /**
     * Set when the invite button of the guide is clicked, so the next onVisible advances the
     * floating-window chain.
     */
    private boolean needNextFloatingWindow;
    /**
     * Set on back key down so onKeyUp only acts on a back press that began here.
     */
    private boolean backKeyPressed;

    public PregPagerFragment() {
        backKeyPressed = false;
    }

    /**
     * Scroll queued by the week picker while its pages swipe; it runs when the picker reports idle
     * and is dropped when a page is selected.
     */
    private DelayLoadRunnable delayLoadRunnable;

    /**
     * Arguments are read back in onCreate under the same keys; a missing bundle leaves the fields
     * at 0 and false.
     */
    public static PregPagerFragment newInstance(long bid, int pageLevel, boolean needPgntOverlay) {
        Bundle args = new Bundle();
        args.putLong("baby_id", bid);
        args.putInt("pageLevel", pageLevel);
        args.putBoolean("need_pgnt_overlay", needPgntOverlay);
        PregPagerFragment fragment = new PregPagerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            babyId = args.getLong("baby_id", 0);
            pageLevel = args.getInt("pageLevel", 0);
            needPgntOverlay = args.getBoolean("need_pgnt_overlay", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept across view recreation; a reused view is first detached from
        // its old parent so it can be attached again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_preg_pager, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addPostView = findViewById(R.id.img_add_post);
        addPostView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a user name, so an empty one shows the fix-name dialog instead of
                // opening the topic editor.
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(getBTActivity(), 0, 0L);
                } else {
                    try {
                        // Any failure in building or starting the router intent is caught and only
                        // printed, so the click does nothing.
                        Intent intent = QbbRouter.with(getActivity()).build("qbb6url://community/add/topic").forIntent();
                        intent.putExtra("to_own_after_add_post", true);
                        intent.putExtra("community_from_pgnt", true);
                        startActivity(intent);
                        trackEvent("Add_Post", null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        titleBar = rootView.findViewById(R.id.title_bar);
        DWStatusBarUtils.layoutTitleBarRelativeParams(titleBar);
        titleBar.setTitleBarBackgroundColor(ContextCompat.getColor(titleBar.getContext(), R.color.bg_card_item));
        titleView = titleBar.getTitleView();
        titleBar.setBtLineVisible(false);
        datePickerTip = rootView.findViewById(R.id.ll_date_picker_tip);
        anchorView = rootView.findViewById(R.id.view_anchor);
        // The title bar is wired only at the secondary level; at the home level it is hidden.
        if (pageLevel == PAGE_LEVEL_SECONDARY) {
            titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                @Override
                public void onLeftItemClick(View v) {
                    exitPage();
                }
            });
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    // The Page_Level put here is replaced inside trackEvent, which always writes
                    // the numeric pageLevel.
                    HashMap<String, String> properties = buildTypeParams(null);
                    properties.put("Page_Level",
                            pageLevel == PAGE_LEVEL_HOME ? "0" : "1");
                    trackEvent("Open_Search", null, properties);
                    Intent search = SearchContainerActivity.buildIntentToHotKey(getContext(), babyId);
                    startActivity(search);
                }
            });
        } else {
            DWViewUtils.setViewGone(titleBar);
        }
        // onDown returns true so the touch listener consumes the first touch and the detector sees
        // the rest of the gesture; only a double tap does anything.
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                scrollToTop();
                return true;
            }
        });
        titleBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_down, 0);
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tap on the title dismisses the first-time date tip.
                showDatePickTip(false);
                HashMap<String, String> properties = new HashMap<>();
                properties.put("Page_Level", "1");
                // The title toggles the picker: when hidden it opens and the arrow points up; when
                // shown it jumps to today, collapses and the arrow points down.
                if (!isPickingDate()) {
                    showDatePicker();
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_up, 0);
                    trackEvent("Click_Cale", null, properties);
                } else {
                    // 今日按照不同按钮的埋点
                    if (!isToday) {
                        trackEvent("Click_Today", null, properties);
                    } else {
                        trackEvent("Click_Cale", null, properties);
                    }
                    scrollToDate(new Date());
                    hideDatePick();
                    titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_down, 0);
                }
            }
        });

        viewPager = rootView.findViewById(R.id.vp_pgnt_pager);
        datePicker = rootView.findViewById(R.id.pgnt_date_picker);
        // Swiping the week strip selects the new date right away but queues the page scroll until
        // the strip is idle, so the pager does not rebuild pages mid-swipe.
        datePicker.setOnWeekPageChangListener(new PgntDatePicker.OnWeekPageChangListener() {
            @Override
            public void onWeekPageChange(Date date) {
                if (date != null) {
                    if (datePicker != null) {
                        datePicker.selectDate(date);
                    }
                    delayLoadRunnable = new DelayLoadRunnable(date);
                }
            }

            @Override
            public void scrollIde() {
                if (delayLoadRunnable != null) {
                    // Runs the queued scroll on the calling thread, then clears it so one idle
                    // event scrolls only once.
                    delayLoadRunnable.run();
                    delayLoadRunnable = null;
                }
            }

            @Override
            public void onPageSelected(int page) {
                delayLoadRunnable = null;
            }

            @Override
            public void onExpandCalendar() {
                // The popup's range is the first and last entries of pregDates, so refreshData
                // must have filled the list before the calendar opens.
                Date startKmDate = new Date(pregDates.get(0));
                Date endKmDate = new Date(pregDates.get(pregDates.size() - 1));
                Date curDate = null == datePicker || null == datePicker.getSelectedDate() ? new Date() :
                        datePicker.getSelectedDate();

                final PgntCalendarPop popupWindow = new PgntCalendarPop(getContext(), startKmDate, endKmDate, curDate);
                popupWindow.setOnDayTagCustom(new BTDatePickerNewView.OnDayViewCustom() {
                    @Override
                    public String onDayViewTagCustom(Date date) {
                        // Gives each calendar day the same week label as the strip; when no label
                        // applies and the day is today, it shows the today string.
                        String week = calculatePregWeek2(edcTime, date);

                        if (TextUtils.isEmpty(week) && TimeUtils.isTheSameDay(date.getTime(), System.currentTimeMillis())) {
                            week = getString(R.string.str_today);
                        }
                        return week;
                    }

                    @Override
                    public boolean isSpecialDay(Date date) {
                        return isSpecialDay2(edcTime, date);
                    }
                });
                popupWindow.setOnDaySelectListener(new BTDatePickerNewView.OnDateSelectListener() {
                    @Override
                    public void onDateSelected(Date date) {
                        // A popup pick goes through the same listener as a strip pick, so it
                        // scrolls the pager and logs Click_Cale.
                        if (null != dateSelectedListener) {
                            dateSelectedListener.onDateSelected(date);
                        }

                        // Dismissal is posted to the main handler so the popup closes after its
                        // own selection callback returns.
                        LifeApplication.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                popupWindow.dismiss();
                            }
                        });
                    }
                });
                // At the home level the popup covers the parent fragment's root view when that
                // parent is a ParentPregMainFragment; otherwise it is shown over this fragment's
                // view at anchorView.
                if (pageLevel == PAGE_LEVEL_HOME) {
                    Fragment fragment = getParentFragment();
                    if (fragment instanceof ParentPregMainFragment) {
                        ParentPregMainFragment pgntFragment = (ParentPregMainFragment) fragment;
                        View rootView = pgntFragment.getRootView();
                        popupWindow.show(rootView, rootView);
                    } else {
                        popupWindow.show(PregPagerFragment.this.rootView, anchorView);
                    }
                } else {
                    popupWindow.show(PregPagerFragment.this.rootView, anchorView);
                }
            }
        });
        datePicker.setViewCustom(new PgntDatePicker.OnDayViewCustom() {
            @Override
            public String onDayViewTagCustom(Date date) {
                return calculatePregWeek2(edcTime, date);
            }
        });
        pagerAdapter = new PregPagerAdapter(getChildFragmentManager());
        // mainFragment is created before the adapter is attached so the first getItem returns it.
        mainFragment = PregnantMainFragment.newInstance(babyId);
        viewPager.setAdapter(pagerAdapter);
        // getCount checks picker visibility, so this refresh makes the pager match the picker's
        // state at start-up.
        pagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(pageChangeListener);

        updateTitleDate(new Date());
        initMusicPlayBar();
        bindMusicHelper();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // pageExtInfo is filled here rather than in onCreate; it is probably read when the page
        // reports a view, though only the put is shown.
        pageExtInfo.put("pageitemId", String.valueOf(babyId));
        QbbRouter.with().build("qbb6url://app/provider/bt")
                .forProvider().callMethod(null, "updateVisitNum", Void.class, babyId);
        // Right after creation edcTime is normally still 0, so the scroll is a no-op, but the
        // picker is still collapsed and the pager refreshed.
        scrollToDate(new Date());
        hideDatePick();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Resumes the guide's floating-window chain after the user returns from the invite screen.
        if (needNextFloatingWindow) {
            ParentFloatingWindowHelper.getInstance().callNext();
        }
        if (null != musicPlayBar) {
            // The bar follows the player state each time the page becomes visible: shown for
            // playing or paused, hidden otherwise.
            boolean isShow = isMusicActive();
            if (isShow) {
                showMusicPlayBar();
            } else {
                hideMusicPlayBar();
            }
        }
        if (pageLevel == PAGE_LEVEL_HOME) {
            clearParentUnreadCount();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BBMusicHelper.unBindHelper(this);
        if (viewPager != null) {
            // Detaching the adapter lets the pager drop its child fragments before this fragment
            // goes away.
            viewPager.setAdapter(null);
        }
        if (null != musicPlayBar) {
            musicPlayBar.onDestroy();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go only to mainFragment; pages created for other dates do not receive them.
        if (null != mainFragment) {
            mainFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void showAddPostView() {
        // Only acts when the button is invisible, so repeated calls do not restart the animation.
        if (addPostView != null && addPostView.getVisibility() == View.INVISIBLE) {
            IdeaViewUtils.setViewVisible(addPostView);
            // Slides the button up from two of its own heights below into place over 100 ms, and
            // enables it again.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    2.0f, Animation.RELATIVE_TO_SELF, 0.0f);
            translateAnimation.setDuration(100);
            addPostView.startAnimation(translateAnimation);
            addPostView.setEnabled(true);
        }
    }

    public void hideAddPostView() {
        if (addPostView != null && addPostView.getVisibility() == View.VISIBLE) {
            IdeaViewUtils.setViewInVisible(addPostView);
            // Reverse of showAddPostView: slides down by two heights and disables the button so it
            // ignores taps while hidden.
            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                    0.0f, Animation.RELATIVE_TO_SELF, 2.0f);
            translateAnimation.setDuration(100);
            addPostView.startAnimation(translateAnimation);
            addPostView.setEnabled(false);
        }
    }

    private void initMusicPlayBar() {
        musicPlayBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        // The bar shows and hides without animation; it is redrawn at start only when a track is
        // playing or paused.
        musicPlayBar.setShowOrHideWithAnimation(false);
        if (BBMusicHelper.getBBState() == BBState.Paused || BBMusicHelper.getBBState() == BBState.Playing) {
            if (null != musicPlayBar) {
                musicPlayBar.updateMusicPlayBar();
            }
        }
    }

    private void bindMusicHelper() {
        // Registers this fragment for playback callbacks; onDestroy unregisters it.
        BBMusicHelper.bindHelper(this, ParentAstMgr.getInstance(), TreasuryController.getInstance());
    }

    private boolean isMusicActive() {
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    public void hideMusicPlayBar() {
        if (null != musicPlayBar) {
            musicPlayBar.hideMusicPlayBarWithNoAnimation();
        }
    }

    public void showMusicPlayBar() {
        if (null != musicPlayBar) {
            musicPlayBar.showMusicPlayBarWithNoAnimation();
        }
    }

    private void clearParentUnreadCount() {
        // Only runs when a tab delegate exists. It copies the cloud timestamp into the local one,
        // zeroes the stored unread count and clears the tab badge.
        if (getTabDelegate() != null) {
            ParentSp.getInstance().setNewParentBabyItemLocalTime(ParentSp.getInstance().getNewParentBabyItemCloudTime());
            ParentSp.getInstance().setParentBabyUnreadCount(0);
            getTabDelegate().setParentCount(false);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/remind/unread_count/get",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // Unread-count replies clear the badge only while the parent tab is the
                        // current tab.
                        if (isMessageOK(msg) && isParentTab()) {
                            clearParentUnreadCount();
                        }
                    }
                });
        registerMessageReceiver("/parenting/pt/preg/homepage/get/v2",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        // A null reply or missing baby data leaves the old dates in place, but the
                        // tip check below still runs.
                        ParentingPregHomePageRes res = (ParentingPregHomePageRes) msg.obj;
                        if (res != null) {
                            BabyData data = res.getBabyData();
                            if (data != null) {
                                refreshData(data);
                            }
                        }
                        // The date tip is not considered while the picker is open.
                        if (!isPickingDate()) {
                            maybeShowDatePickTip();
                        }
                    }
                });
        registerMessageReceiver("/baby/info/update",
                new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        Bundle data = msg.getData();
                        long bid = data.getLong("bid", 0);
                        // A message without a baby id is ignored; a matching id collapses an open
                        // picker back to today without animation and reloads mainFragment.
                        if (bid == 0) {
                            return;
                        }
                        if (bid == babyId) {
                            if (isPickingDate()) {
                                scrollToDate(new Date());
                                hideDatePick(false);
                                titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.pgnt_title_arrow_down, 0);
                            }
                            if (null != mainFragment) {
                                mainFragment.refreshAll(true, false);
                            }
                        }
                    }
                });
    }


    public void refreshData(BabyData data) {
        if (null == data) {
            return;
        }
        this.babyData = data;
        // A missing due date falls back to now. pregDates is rebuilt from edcTime, so every
        // date-based method uses the new baby from here on.
        edcTime = null == babyData.getEdcTime() ? new Date().getTime() : babyData.getEdcTime().getTime();
        babyId = babyData.getBID();
        pregDates = ParentDateUtils.calculatePregDates(edcTime, getDateOffset());
    }


    private void updateTitleDate(Date date) {
        if (null != titleBar) {
            titleBar.setTitleText(ConfigDateUtils.getDataFormat2(date, getContext()));
        }
        // A null date prints whatever the formatter gives for null and counts as not today.
        isToday = null != date && TimeUtils.isTheSameDay(System.currentTimeMillis(), date.getTime());
    }

    private void maybeShowDatePickTip() {
        // The tip is allowed only when no floating window has been shown and no mode-change dialog
        // is open. The home level also needs mIsNewPgntBaby false; the secondary level needs no
        // pending overlay.
        boolean show = pageLevel == PAGE_LEVEL_HOME ?
                !BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity()) && (mainFragment == null || !mainFragment.isChangeModeDialogShowing()) && !PregnantConfig.mIsNewPgntBaby
                : !BTFloatingWindowHelper.singleton().hasFloatingWindowShown(getActivity()) && (mainFragment == null || !mainFragment.isChangeModeDialogShowing()) && !isNeedPgntOverlay();
        if (show) {
            // The tip shows at most twice: first when the count is 0, then once at least three
            // days (259,200,000 ms) after the stored time, which moves the count to
            // DATE_PICK_SHOW_MAX_COUNT.
            int tipCount = PregnantSp.getInstance().getShowPgntDatePickTipCount();
            if (tipCount < 1) {
                PregnantSp.getInstance().setShowPgntDatePickTipCount(1);
                PregnantSp.getInstance().setShowPgntDatePickShowTime(new Date());
                showDatePickTip(true);
            } else if (tipCount == 1) {
                long time = PregnantSp.getInstance().getShowPgntDatePickShowTime();
                if (time > 0 && System.currentTimeMillis() - time >= 3 * 24 * 60 * 60 * 1000) {
                    showDatePickTip(true);
                    PregnantSp.getInstance().setShowPgntDatePickTipCount(DATE_PICK_SHOW_MAX_COUNT);
                }
                // While the count is 1, the timestamp is only recorded when it is missing, so the
                // three days are measured from the first tip.
                if (time <= 0) {
                    PregnantSp.getInstance().setShowPgntDatePickShowTime(new Date());
                }
            } else {
                // From the third check on, an open tip is hidden.
                showDatePickTip(false);
            }
        }
    }

    public boolean isNeedPgntOverlay() {
        return needPgntOverlay;
    }

    public void setNeedPgntOverlay(boolean needPgntOverlay) {
        this.needPgntOverlay = needPgntOverlay;
    }

    private void showDatePickTip(boolean show) {
        // At the home level the tip belongs to the parent fragment; at the secondary level the
        // local tip shows only while the title bar is visible.
        if (pageLevel == PAGE_LEVEL_HOME) {
            Fragment fragment = getParentFragment();
            if (fragment instanceof ParentPregMainFragment) {
                ParentPregMainFragment pgntFragment = (ParentPregMainFragment) fragment;
                pgntFragment.setDatePickerTipVisible(show);
            }
        } else {
            if (datePickerTip == null) {
                return;
            }
            if (DWViewUtils.isViewVisible(titleBar)) {
                if (show) {
                    IdeaViewUtils.setViewVisible(datePickerTip);
                } else {
                    IdeaViewUtils.setViewGone(datePickerTip);
                }
            } else {
                IdeaViewUtils.setViewGone(datePickerTip);
            }
        }
    }

    public void back2Today() {
        scrollToDate(new Date());
    }

    /**
     * Position of today in the day pages, which is where mainFragment sits while the picker is
     * shown.
     */
    private int getCurrentPregIndex() {
        return ParentDateUtils.calculatePregIndex(edcTime, new Date(), getBeforeDays());
    }

    protected int getDateOffset() {
        return ConfigDateUtils.getDateOffset(edcTime);
    }

    protected int getBeforeDays() {
        return ConfigDateUtils.getBeforeDays(edcTime);
    }

    /**
     * 获取Header的高度
     */
    public int getHeadHeight() {
        // Header height, next method's bid and getPgntPositionY all read mainFragment; with no
        // mainFragment they return 0, 0 and -1.
        if (null != mainFragment) {
            return mainFragment.getHeadHeight();
        }
        return 0;
    }

    public long getCurBid() {
        if (null != mainFragment) {
            return mainFragment.getCurBid();
        }
        return 0;
    }

    /**
     * Picker visibility is the single state that decides the page count, page positions and
     * whether page changes are handled.
     */
    public boolean isPickingDate() {
        return DWViewUtils.isViewVisible(datePicker);
    }

    private void scrollToDate(Date date) {
        if (date == null) {
            return;
        }
        if (edcTime > 0) {
            // The date becomes a position counted back from 279; for example a result of 10 gives
            // position 269. A negative position or one at or past getCount is skipped, so while
            // only one page exists only position 0 can be reached.
            int result = ParentDateUtils.calculatePregDate(edcTime, date);
            int position = 280 - result - 1;
            if (position >= 0) {
                if (pagerAdapter != null && pagerAdapter.getCount() > position) {
                    if (viewPager != null && pagerAdapter.getCount() > position) {
                        // Jumps without smooth scrolling so the pager does not create every page
                        // in between.
                        viewPager.setCurrentItem(position, false);
                    }
                }
            }
        }
    }

    public void showDatePicker() {
        List<Long> dates = pregDates;
        // With no dates yet, the tap does nothing and the picker stays hidden.
        if (null != dates && !dates.isEmpty()) {
            // The strip covers the first to last pregnancy day and starts on today.
            datePicker.setDates(new Date(dates.get(0)), new Date(dates.get(dates.size() - 1)), new Date());
            // The picker is made visible before the adapter refresh so getCount and
            // getItemPosition already see picking mode and lay out every day page.
            showDatePickView();
            datePicker.setOnDateSelectedListener(dateSelectedListener);
            if (null != pagerAdapter) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    public void hideDatePick() {
        // Collapses with the pager slide animation.
        hideDatePick(true);
    }

    public void hideDatePick(boolean needAni) {
        if (null != datePicker) {
            if (datePicker.getVisibility() == View.VISIBLE) {
                hideDatePickView(needAni);
            }
            // Refreshed even when the picker was already hidden, so getItemPosition drops every
            // page except mainFragment and the count returns to 1.
            if (null != pagerAdapter) {
                pagerAdapter.notifyDataSetChanged();
            }
        }
    }

    private void hideDatePickView(boolean needAni) {
        if (null == datePicker) {
            return;
        }
        ViewGroup rootView = (ViewGroup) PregPagerFragment.this.rootView;
        // The layout transition set by showDatePickView is removed so the picker disappears at
        // once and the pager's own slide is the only animation.
        rootView.setLayoutTransition(null);
        datePicker.setVisibility(View.GONE);
        if (viewPager != null && !datePicker.needRelayout() && needAni) {
            // The pager starts shifted down by the picker's height and slides up into place over
            // 250 ms; this is skipped when the picker reports it needs a relayout.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, datePicker.getHeight(), 0);
            translateAnimation.setDuration(250);
            translateAnimation.setInterpolator(new LinearInterpolator());
            viewPager.startAnimation(translateAnimation);
        }
    }

    private void showDatePickView() {
        if (null == datePicker) {
            return;
        }
        ViewGroup rootView = (ViewGroup) PregPagerFragment.this.rootView;
        // A fresh LayoutTransition animates the picker appearing.
        rootView.setLayoutTransition(new LayoutTransition());
        datePicker.setVisibility(View.VISIBLE);
        // Posted so the relayout check runs after the picker has been laid out at its visible
        // size.
        datePicker.post(new Runnable() {
            @Override
            public void run() {
                datePicker.checkNeedReLayout();
            }
        });
    }

    private HashMap<String, String> buildTypeParams(String type) {
        HashMap<String, String> properties = new HashMap<>();
        // Type is added only when non-empty; bid is always added.
        if (!TextUtils.isEmpty(type)) {
            properties.put("Type", type);
        }
        properties.put("bid", String.valueOf(babyId));
        return properties;
    }

    private void trackEvent(String event, String object, HashMap<String, String> map) {
        HashMap<String, String> properties = map;
        if (properties == null) {
            properties = new HashMap<>();
        }
        // Page_Level is written last, replacing any value the caller put.
        properties.put("Page_Level", String.valueOf(pageLevel));
        AliAnalytics.logParentingV3(getPageNameWithId(), event, object, properties);
    }

    @Override
    public void scrollToTop() {
        if (null != curFragment) {
            curFragment.scrollToTop();
        }
    }

    public void scrollToTopAndRefresh() {
        // Returns to today, collapses the picker and scrolls mainFragment to the top, which is the
        // page left after the collapse.
        back2Today();
        hideDatePick();
        if (null != mainFragment) {
            mainFragment.scrollToTop();
        }
    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onPosition(int i) {

    }

    @Override
    public void onRemain(int i, long l) {

    }

    @Override
    public void onSeekToLast(int i) {

    }

    class PregPagerAdapter extends PgntFragmentPagerAdapter {

        PregPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment;
            if (isPickingDate()) {
                if (position == getCurrentPregIndex()) {
                    if (null == mainFragment) {
                        mainFragment = PregnantMainFragment.newInstance(babyId);
                        fragment = mainFragment;
                    } else {
                        fragment = mainFragment;
                    }
                } else {
                    if (recycledFragments == null) {
                        recycledFragments = new LinkedList<>();
                    }
                    PregnantMainFragment pregnantMainFragment = null;
                    // A recycled page is taken only when more than one is queued, otherwise a new
                    // one is built.
                    if (recycledFragments.size() > 1) {
                        pregnantMainFragment = recycledFragments.poll();
                    }
                    if (pregnantMainFragment == null) {
                        pregnantMainFragment = PregnantMainFragment.newInstance(babyId);
                    }
                    // A reused page is cleared before its date is set so it does not show the day
                    // it last held.
                    pregnantMainFragment.clearAll();
                    // pregDates must hold this position, which getCount allows up to 293.
                    pregnantMainFragment.setSelectedDate(new Date(pregDates.get(position)));
                    fragment = pregnantMainFragment;
                }
            } else {
                if (null == mainFragment) {
                    mainFragment = PregnantMainFragment.newInstance(babyId);
                    fragment = mainFragment;
                } else {
                    fragment = mainFragment;
                }
            }
            return fragment;
        }

        @Override
        public Fragment newItem(int position) {
            // Always builds a fresh page, cleared and set to this position's date.
            PregnantMainFragment fragment = PregnantMainFragment.newInstance(babyId);
            fragment.clearAll();
            fragment.setSelectedDate(new Date(pregDates.get(position)));
            return fragment;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            if (object instanceof PregnantMainFragment) {
                // Keeps curFragment pointing at the page the pager shows as primary.
                curFragment = (PregnantMainFragment) object;
            }
        }

        @Override
        public int getCount() {
            // 294 day pages while picking, otherwise only mainFragment.
            return isPickingDate() ? 294 : 1;
        }

        @Override
        public int getItemPosition(Object object) {
            if (null == object) {
                return POSITION_NONE;
            }
            // Hidden mode keeps mainFragment at 0 and removes every other page. Picking mode moves
            // mainFragment to today's index and leaves the other pages where they are.
            if (!isPickingDate()) {
                if (object.equals(mainFragment)) {
                    return 0;
                } else {
                    return POSITION_NONE;
                }
            } else {
                if (object.equals(mainFragment)) {
                    return getCurrentPregIndex();
                } else {
                    return POSITION_UNCHANGED;
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            if (object instanceof PregnantMainFragment) {
                if (recycledFragments == null) {
                    recycledFragments = new LinkedList<>();
                }
                // mainFragment is never queued, so it cannot be cleared and reused for another
                // date.
                if (!object.equals(mainFragment)) {
                    recycledFragments.offer((PregnantMainFragment) object);
                }
            }
        }
    }

    public class DelayLoadRunnable implements Runnable {
        private Date date;

        DelayLoadRunnable(Date date) {
            this.date = date;
        }

        @Override
        public void run() {
            // The queued scroll may run after the fragment has left its activity, so it is dropped
            // in that case.
            if (PregPagerFragment.this.getContext() == null || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            scrollToDate(date);
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // In hidden mode the one page cannot change, so selections are ignored.
            if (!isPickingDate()) {
                return;
            }
            // For a valid position it syncs the strip and title to that day, scrolls the page to
            // the top and hides the add-post button.
            if (pregDates != null && position >= 0 && pregDates.size() > position) {
                if (datePicker != null) {
                    Date date = new Date(pregDates.get(position));
                    datePicker.selectDate(date);
                    updateTitleDate(date);
                }
                if (curFragment != null) {
                    curFragment.scrollToTop();
                }
                hideAddPostView();

                if (null != mainFragment) {
                    // mainFragment runs only while it is the selected page and stops when another
                    // day is shown.
                    if (mainFragment != curFragment) {
                        mainFragment.stopRunning();
                    } else {
                        mainFragment.startRunning();
                    }
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private PgntDatePicker.OnDateSelectedListener dateSelectedListener = new PgntDatePicker.OnDateSelectedListener() {
        @Override
        public void onDateSelected(Date date) {
            // A null date is ignored; otherwise the pager scrolls and Click_Cale is logged with
            // only the Page_Level property.
            if (null == date) {
                return;
            }
            scrollToDate(date);
            trackEvent("Click_Cale", null, null);
        }
    };

    private boolean isSpecialDay2(long edcTime, Date date) {
        // Uses the same day count as calculatePregWeek2 and is true only on whole-week days from 7
        // to 294; for example day 14 is true, day 15 and day 301 are false.
        int dayCount = ParentDateUtils.calculatePregIndex(edcTime, date, getBeforeDays()) + 1 - getBeforeDays();
        if (dayCount > 0) {
            int weekCount = dayCount / 7;
            int beyoungDays = dayCount % 7;
            if (dayCount > 294) {
                return false;
            }
            return weekCount > 0 && beyoungDays == 0;
        }
        return false;
    }

    protected String calculatePregWeek2(long edcDate, Date date) {
        Resources resources;
        // Falls back to application resources when the fragment is detached, since the popup and
        // strip may call this without a context.
        if (getContext() != null) {
            resources = getResources();
        } else {
            resources = LifeApplication.instance.getResources();
        }
        // The day count is the day index shifted by one and by getBeforeDays; counts of 0 or less,
        // or above 294, give an empty label.
        int dayCount = ParentDateUtils.calculatePregIndex(edcDate, date, getBeforeDays()) + 1 - getBeforeDays();
        String result;
        if (dayCount > 0) {
            int weekCount = dayCount / 7;
            int beyondDays = dayCount % 7;
            if (dayCount > 294) {
                result = "";
            } else if (weekCount > 0) {
                if (beyondDays == 0) {
                    if (weekCount == 14) {
                        result = resources.getString(R.string.str_pgnt_middle_period);
                    } else if (weekCount == 28) {
                        result = resources.getString(R.string.str_pgnt_end_period);
                    } else {
                        result = resources.getString(R.string.str_pgnt_week_calendar_week, weekCount);
                    }
                } else {
                    result = resources.getString(R.string.str_pgnt_format23, weekCount, beyondDays);
                }
            } else {
                result = resources.getString(R.string.str_pgnt_week_calendar_day, beyondDays);
            }
        } else {
            result = "";
        }
        return result;
    }

    public PregnantMainFragment getmCurFragment() {
        return curFragment;
    }

    /**
     * Vertical position of the invite tip in mainFragment, passed to the guide as inviteHeight.
     */
    public int getPgntPositionY() {
        if (mainFragment != null) {
            return mainFragment.getInviteTipPositionY();
        }
        return -1;
    }

    @Override
    public void onPlay(BBMusicItem bbMusicItem) {
        if (null != mainFragment) {
            mainFragment.onPlay();
        }
    }

    @Override
    public void onStopped() {
        if (null != mainFragment) {
            mainFragment.onStopped();
        }
    }

    @Override
    public void onPaused() {
        if (null != mainFragment) {
            mainFragment.onPaused();
        }
    }


    public void showPgntGuide(final BabyData data) {
        // Returns to today's top first so the guide lines up with mainFragment's header and invite
        // tip.
        scrollToTopAndRefresh();
        // The 100 ms delay lets the scroll settle. At the home level the guide appears only if the
        // parent tab is still current when it runs.
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pageLevel != PAGE_LEVEL_HOME || isParentTab()) {
                    setupNewPgntGuide(data);
                }
            }
        }, 100);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consumed on key down; the action waits for key up.
            backKeyPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backKeyPressed) {
            backKeyPressed = false;
            // Only the secondary level exits on back; at the home level the key-up goes to the
            // superclass.
            if (pageLevel == PAGE_LEVEL_SECONDARY) {
                exitPage();
                return true;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    private void exitPage() {
        trackEvent("Click_Return", null, null);
        finish();
    }

    public boolean isParentTab() {
        MainTabDelegate pregnantTabDelegate = getTabDelegate();
        if (pregnantTabDelegate == null) {
            return false;
        }
        // True only when a delegate exists and its current tab type is 2.
        return pregnantTabDelegate.getCurrentTabType() == 2;
    }

    public MainTabDelegate getTabDelegate() {
        return DWMainTabHelper.getTabDelegate(getContext());
    }

    public void setupNewPgntGuide(final BabyData data) {
        if (null == data) {
            return;
        }
        int headHeight = getHeadHeight();
        final long bid = V.tl(data.getBID());
        int timeType = ParentingUtils.checkPgntTime(data);
        // isMom is true when the relation code is 0, and is passed both to the guide and to the
        // invite screen.
        final boolean isMom = ConfigUtils.getRelaCode(data.getRelationship()) == 0;
        int inviteHeight = getPgntPositionY();
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the first guide layer returns true so the touch is consumed; on
                // release it logs at the home level and moves to the next floating window.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (pageLevel == PAGE_LEVEL_HOME) {
                        trackEvent("Click", null, buildTypeIndexParams("Overlay_Upgrade", String.valueOf(1)));
                    }
                    ParentFloatingWindowHelper.getInstance().callNext();
                }
                return true;
            }
        };
        View.OnClickListener loginLsn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QbbRouter.with().build("qbb6url://app/provider/bt")
                        .forProvider().callMethod(null, "openInvite", Void.class, getActivity(), isMom, bid);
                // The chain is not advanced here; onVisible advances it when the user comes back
                // from the invite screen.
                needNextFloatingWindow = true;
            }
        };

        View.OnClickListener timelineLsn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParentFloatingWindowHelper.getInstance().callNext();
                if (getTabDelegate() != null) {
                    getTabDelegate().setFirstTimeline();
                }
            }
        };

        PgntGuideParam pgntGuideParam = new PgntGuideParam();
        pgntGuideParam.headHeight = headHeight;
        pgntGuideParam.timeType = timeType;
        pgntGuideParam.touchListenerPgnt1 = touchListener;
        pgntGuideParam.inviteHeight = inviteHeight;
        pgntGuideParam.isMom = isMom;
        // The timeline step of the guide is shown only at the home level.
        pgntGuideParam.showTimeline = pageLevel == PAGE_LEVEL_HOME;
        pgntGuideParam.inviteClickListener = loginLsn;
        pgntGuideParam.timelineClickListener = timelineLsn;
        ParentFloatingWindowHelper.getInstance().setupPgntGuide(getActivity(), pgntGuideParam);

        trackEvent("View", null, buildTypeIndexParams("Overlay_Upgrade", String.valueOf(1)));
        // Clearing both flags stops the guide from being set up again and lets
        // maybeShowDatePickTip show the date tip later.
        PregnantConfig.mIsNewPgntBaby = false;
        setNeedPgntOverlay(false);
    }

    private HashMap<String, String> buildTypeIndexParams(String type, String index) {
        // Returns null when type is empty, and trackEvent then starts with an empty map; index is
        // added only with a type.
        HashMap<String, String> kvs = null;
        if (!TextUtils.isEmpty(type)) {
            kvs = new HashMap<>();
            kvs.put("Type", type);
            if (!TextUtils.isEmpty(index)) {
                kvs.put("Index", index);
            }
        }
        return kvs;
    }

    @Override
    public String getPageName() {
        return "Pregnant";
    }
}
