/*
 * Hosts a two-page ViewPager in a main tab: page 0 holds a child fragment chosen by the type in
 * the cached ParentAstMgr response, and page 1 holds a community fragment built by QbbRouter.
 * onActivityCreated builds the pager from any cached response and always sends a type request. The
 * "/parenting/pt/homepage/type/get" receiver takes the reply and either refreshes the current
 * child or rebuilds the pager when the type, baby or day has changed. If the fragment is hidden at
 * that point, the rebuild waits for onVisible through mInitUi. The title tabs, mTabIndex and the
 * pager's current item are kept in step through onPageSelected, and page-name, back-log and
 * create-time calls are forwarded to the child of the current tab.
 */
package com.dw.btime.parent.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.common.config.ParentExInfo;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.OnScrollOperator;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.helper.DWMainTabHelper;
import com.dw.btime.config.helper.MainTabDelegate;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.MainTabBaseFragment;
import com.dw.btime.config.view.TwoTabTitleLayout;
import com.dw.btime.dto.parenting.PtUnitTypeRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.helper.ParentFloatingWindowHelper;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.mgr.ParentSp;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.parent.view.ParentPregViewPager;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;
import com.dw.router.QbbRouter;

import java.util.Date;
import java.util.HashMap;

public class ParentPregMainFragment extends MainTabBaseFragment {
    /**
     * These indices are the ViewPager positions and also the TwoTabTitleLayout tab positions, so a
     * single int selects the page, the title tab and the child fragment.
     */
    public static final int                  TAB_PARENT = 0;
    public static final int                  TAB_COMMUNITY = 1;
    /**
     * Message name registered in onRegisterMessageReceiver; posting it switches to page 1 unless
     * that page is already shown.
     */
    public static final String               SWITCH_TO_COMMUNITY = "switch_to_community";

    private BaseFragment                     mParentFrg;
    private BaseFragment                     mCommunityFrg;
    /**
     * Child of the current page, used to add a back log when the page changes; rebuildPager sets
     * it to null and getItem assigns the newly created child for mTabIndex.
     */
    private BaseFragment                     mCurrFrg;
    private View mNoBabyView;
    private View                             mProgress;
    private ImageView mTopLolImg;
    private FrameLayout                       mTitleBar;
    private ParentPregViewPager mParentVp;
    private ImageView mImgCalendar;
    private ImageView mImgSearch;
    private TwoTabTitleLayout                 mTabLayout;
    private FragmentStatePagerAdapter        mParentAdapter;
    private FragmentManager                  mFrgManager;
    private View                             mDatePickTip;
    /**
     * Day the pager was last accepted for a type response; the response handler compares it with
     * today to force a rebuild on a new day.
     */
    private Date                             mPreTab2Date;
    /**
     * Id returned by requestParentingNewParentType, with 0 meaning no request is pending;
     * onVisible and the retry click only send a request while it is 0, and a handled response
     * resets it to 0.
     */
    private int                              mOpReqId = 0;
    private int                              mTabIndex = 0;
    /**
     * Type from the response, -1 until known; it picks the page-0 child in getItem (1
     * ParentMainFragment, 2 PregPagerFragment, 3 ParentMultBabyFragment, anything else
     * ParentNoBabyFragment), and only type 2 shows the calendar.
     */
    private int                              mCommId = -1;
    /**
     * Bid from the response, -1 when absent; it is passed to the type 1 and type 2 children and to
     * the parent-tab search.
     */
    private long                             mBabyId = -1;
    /**
     * Set when a response needs a rebuild while the fragment is hidden; onVisible does that
     * rebuild once and clears the flag.
     */
    private boolean                          mInitUi = false;
    /**
     * Whether the last built type was 1 or 2; cleanCacheIfTypeChanged compares the current type
     * against it.
     */
    private boolean                          mIsBaby = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view inflated the first time is kept in rootView and returned again on later calls.
        // On that path removeRootViewParent runs first, because a reused view must not still be
        // attached to its old parent when the fragment manager adds it again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.parent_preg_main_fragment, container, false);
        } else {
            removeRootViewParent();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTopLolImg = (ImageView) findViewById(R.id.parent_top_lol_img);
        mTitleBar = (FrameLayout) findViewById(R.id.title_bar_parent);
        mParentVp = (ParentPregViewPager) findViewById(R.id.vp_parent);
        mTabLayout = (TwoTabTitleLayout) findViewById(R.id.tablayout_parent);
        mImgCalendar = (ImageView) findViewById(R.id.img_parent_title_calendar);
        mImgSearch = (ImageView) findViewById(R.id.img_parent_title_search);
        mDatePickTip = findViewById(R.id.ll_date_picker_tip_out);

        // A single click switches only to a different tab. A double click on the current tab
        // scrolls that tab's child to the top when it implements OnScrollOperator.
        this.mTabLayout.setOnTitleTabClickListener(new TwoTabTitleLayout.OnTitleTabClickListener() {
            @Override
            public void onTabClick(int pos) {
                if (pos != mTabIndex) {
                    selectTab(pos);
                }
            }

            @Override
            public void onTabDoubleClick(int pos) {
                if (pos == mTabIndex) {
                    if (pos == TAB_PARENT) {
                        if (mParentFrg instanceof OnScrollOperator) {
                            OnScrollOperator oo = (OnScrollOperator)mParentFrg;
                            oo.scrollToTop();
                        }
                    } else if (pos == TAB_COMMUNITY) {
                        if (mCommunityFrg instanceof  OnScrollOperator) {
                            OnScrollOperator oo = (OnScrollOperator) mCommunityFrg;
                            oo.scrollToTop();
                        }
                    }
                } else {
                    // A double click on the other tab acts as a switch, and the title is then
                    // marked again from mTabIndex so it shows the page the pager holds.
                    selectTab(pos);
                    if (mTabLayout != null) {
                        mTabLayout.selectTab(mTabIndex);
                    }
                }
            }
        });

        mImgSearch.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch();
            }
        }));

        // When page 0 is a PregPagerFragment, the calendar toggles its date picker. Pager swiping
        // is turned off while the picker is open and back on when it closes, and the tip is hidden
        // either way. The click event is logged for every type.
        mImgCalendar.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mParentFrg instanceof PregPagerFragment){
                    if (((PregPagerFragment)mParentFrg).isPickingDate()) {
                        ((PregPagerFragment)mParentFrg).hideDatePick();
                        if (null != mParentVp) {
                            mParentVp.enableScroll();
                        }
                    } else {
                        ((PregPagerFragment)mParentFrg).showDatePicker();
                        if (null != mParentVp) {
                            mParentVp.disableScroll();
                        }
                    }
                    setDatePickerTipVisible(false);
                }

                HashMap<String , String> params = new HashMap<>();
                params.put("Page_Level", "0");
                logEvent(getPageNameWithId(), "Click_Cale", null, params);
            }
        }));

        // onPageSelected is the only place mTabIndex changes after a swipe or a selectTab call, so
        // the badge, the calendar, the analytics and mCurrFrg all follow from here.
        mParentVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (mTabLayout != null) {
                    mTabLayout.selectTab(position);
                }
                // The back log goes to the child being left, and only when its class matches the
                // tab being left: a page-0 class while leaving TAB_PARENT, or any other class
                // while leaving TAB_COMMUNITY.
                if (mTabIndex != position) {
                    if (null != mCurrFrg) {
                        boolean pregPag = false;
                        if (mCurrFrg instanceof ParentMainFragment || mCurrFrg instanceof PregnantMainFragment
                                || mCurrFrg instanceof ParentMultBabyFragment || mCurrFrg instanceof PregPagerFragment) {
                            pregPag = true;
                        }
                        if (mTabIndex == TAB_PARENT && pregPag) {
                            mCurrFrg.addBackLog();
                        } else if (mTabIndex == TAB_COMMUNITY && !pregPag) {
                            mCurrFrg.addBackLog();
                        }
                    }
                    mTabIndex = position;
                    String module = null;
                    if (mTabIndex == TAB_PARENT) {
                        mCurrFrg = mParentFrg;
                        // Entering page 0 clears the parent badge unless the type is 3 or 0, the
                        // same rule that rebuildPager applies.
                        if (mCommId != 3 && mCommId != 0) {
                            clearParentBadge();
                        }
                        if (mParentFrg instanceof ParentMultBabyFragment) {
                            module = "MultiBaby";
                        } else if (mParentFrg instanceof PregPagerFragment) {
                            module = "Pregnant";
                        } else {
                            module = "Parent";
                        }
                    } else if (mTabIndex == TAB_COMMUNITY) {
                        // Leaving for the community page hides the tip and turns swiping back on,
                        // because the calendar click may have turned it off.
                        setDatePickerTipVisible(false);
                        if (null != mParentVp) {
                            mParentVp.enableScroll();
                        }
                        mCurrFrg = mCommunityFrg;
                        module = "Community";
                    }
                    if (mCurrFrg != null) {
                        mCurrFrg.resetFragmentCreateTime();
                    }
                    logSwitchModule(module);
                }


                // The calendar only belongs to type 2 on the parent tab. Here it is made
                // invisible, while rebuildPager makes it gone.
                if (mTabIndex == TAB_PARENT && mCommId == 2) {
                    DWViewUtils.setViewVisible(mImgCalendar);
                } else {
                    DWViewUtils.setViewInVisible(mImgCalendar);
                }

                // The ad overlay is reloaded on every onPageSelected call, including calls made
                // when mTabIndex did not change.
                MainTabDelegate tabDelegate = getTabDelegate();
                if(null != tabDelegate){
                    tabDelegate.loadAdOverlay();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once the pager settles, image loading is resumed for both children through
                // SimpleImageLoader, whichever page is shown.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (mParentFrg != null) {
                        SimpleImageLoader.with(mParentFrg).resume();
                    }
                    if (mCommunityFrg != null) {
                        SimpleImageLoader.with(mCommunityFrg).resume();
                    }
                }
            }
        });

        mNoBabyView = findViewById(R.id.parent_preg_empty);
        // The empty view gets a touch listener that returns true, so touches on it are consumed
        // and don't reach the pager beneath it.
        IdeaViewUtils.setOnTouchListenerReturnTrue(mNoBabyView);
        mProgress = findViewById(R.id.parent_preg_progress);
        // Sizes the top image to the status bar height before any content is built.
        layoutTopImage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter created in rebuildPager needs this child fragment manager, so it must be set
        // before rebuildPager is first called.
        mFrgManager = getChildFragmentManager();
        // Starting with today means a response that arrives the same day with the same type and
        // baby counts as no change and does not rebuild.
        mPreTab2Date = new Date();
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        PtUnitTypeRes ptUnitTypeRes = mgr.getNewParentTypeRes();
        // A cached response is shown at once; without one, the spinner stays up until the reply
        // arrives. A request is sent in both cases, and with a cache the reply rebuilds only if
        // the type, baby or day differs.
        if (ptUnitTypeRes != null) {
            mCommId = ptUnitTypeRes.getType() == null ? -1 : ptUnitTypeRes.getType();
            mIsBaby = mCommId == 1 || mCommId == 2;
            mBabyId = ptUnitTypeRes.getBid() == null ? -1 : ptUnitTypeRes.getBid();
            rebuildPager();
        } else {
            showLoading(true);
        }
        mOpReqId = mgr.requestParentingNewParentType(false);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Carries out a rebuild that a response asked for while the fragment was hidden; no
        // request is sent on this path.
        if (mInitUi) {
            mInitUi = false;
            rebuildPager();
        } else {
            ParentAstMgr mgr = ParentAstMgr.getInstance();
            boolean needRefresh = false;
            // A refresh is wanted only when RefreshHelper asks for one and the cached entry for
            // this API has expired.
            if (RefreshHelper.needRefresh(getActivity())) {
                if (DWApiCacheConfig.isCacheExpired("/parenting/pt/homepage/type/get", null, 1)) {
                    needRefresh = true;
                }
            }
            // When the empty view is showing, a new request is sent whatever needRefresh is, as
            // long as none is pending; the spinner replaces the empty view until the reply.
            if (IdeaViewUtils.isViewVisible(mNoBabyView)) {
                if (mOpReqId == 0) {
                    showLoading(true);
                    showEmptyView(false, false);
                    mOpReqId = mgr.requestParentingNewParentType(false);
                }
            } else if (needRefresh) {
                if (mOpReqId == 0) {
                    mOpReqId = mgr.requestParentingNewParentType(true);
                }
            }
        }
        // The module is Community on page 1 and otherwise follows the type; any type other than 1
        // to 3 gives null, which logSwitchModule skips.
        String module = null;
        if (mTabIndex == 1) {
            module = "Community";
        } else if (mCommId == 2) {
            module = "Pregnant";
        } else if (mCommId == 1) {
            module = "Parent";
        } else if (mCommId == 3) {
            module = "MultiBaby";
        }
        logSwitchModule(module);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver(SWITCH_TO_COMMUNITY, new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mTabIndex != TAB_COMMUNITY) {
                    selectTab(TAB_COMMUNITY);
                }
            }
        });
        registerMessageReceiver("/parenting/pt/homepage/type/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                boolean matched = false;
                Bundle bundle = msg.getData();
                // A reply is used when its requestId equals the pending id (0 never matches) or
                // when it carries the refresh flag. Any other reply is ignored and mOpReqId is
                // left pending.
                int reqId = bundle.getInt("requestId", 0);
                if (reqId != 0 && reqId == mOpReqId) {
                    matched = true;
                }
                boolean forceRefresh = bundle.getBoolean("refresh", false);
                if (matched || forceRefresh) {
                    showLoading(false);
                    ParentAstMgr mgr = ParentAstMgr.getInstance();
                    PtUnitTypeRes ptUnitTypeRes = mgr.getNewParentTypeRes();
                    if (ptUnitTypeRes != null) {
                        int newType = V.ti(ptUnitTypeRes.getType(), -1);
                        long newBabyId = V.tl(ptUnitTypeRes.getBid(), -1);
                        // Both values are compared with the ones the current pager was built from.
                        boolean babyChanged = mBabyId != newBabyId;
                        boolean typeChanged = mCommId != newType;
                        boolean needResetTime = false;
                        if (babyChanged || typeChanged) {
                            needResetTime = true;
                        }
                        // Counts as a new day unless the last date is known and is today
                        boolean dayChanged = true;
                        if (mPreTab2Date != null && TimeUtils.isTheSameDay(System.currentTimeMillis(),
                                mPreTab2Date.getTime())) {
                            dayChanged = false;
                        }
                        // When nothing changed and it is still the same day, the pager is kept.
                        // Only type 3 does anything here: it asks the multi-baby child to refresh
                        // and reads the tab title again, since the title can come from the
                        // response.
                        if (!needResetTime && !dayChanged) {
                            if (mCommId == 3) {
                                if (mParentFrg instanceof ParentMultBabyFragment) {
                                    ParentMultBabyFragment frg = (ParentMultBabyFragment) mParentFrg;
                                    frg.refreshHomeInfo();
                                }
                                updateParentTabName();
                            }
                        } else {
                            // Any change is adopted before the rebuild so that getItem and the
                            // calendar rule read the new type and bid.
                            mCommId = newType;
                            mBabyId = newBabyId;
                            // For every type except 1, the baby-food overlay flag is set in
                            // ParentSp when ParentUtils reports the overlay applies.
                            if (mCommId != 1 && ParentUtils.isBabyFoodOverlay(getContext())) {
                                if (!ParentSp.getInstance().getBabyFoodOverlay()) {
                                    ParentSp.getInstance().setBabyFoodOverlay(true);
                                }
                            }
                            // The stored date moves only on a new day, so a type change on the
                            // same day keeps the old date.
                            if (dayChanged) {
                                mPreTab2Date = new Date();
                            }
                            if (isFragmentVisible()) {
                                // mTabIndex is saved first because rebuildPager forces it
                                // back to TAB_PARENT.
                                int currTab = mTabIndex;
                                rebuildPager();
                                // The earlier page is restored only when the day change alone
                                // caused the rebuild. For example, on page 1 with the type and
                                // baby unchanged the next day, rebuildPager lands on page 0 and
                                // selectTab(1, false) returns to page 1 without animation.
                                if (!typeChanged && !babyChanged && currTab >= 0) {
                                    if (currTab != mTabIndex) {
                                        selectTab(currTab, false);
                                    }
                                }
                            } else {
                                // While hidden, only the flag and the spinner are set; onVisible
                                // does the rebuild.
                                mInitUi = true;
                                showLoading(true);
                            }
                        }
                    } else {
                        // With no response object, the empty view is shown, with a retry option
                        // when the message did not report success.
                        boolean needRetry = !isMessageOK(msg);
                        showEmptyView(true, needRetry);
                    }
                    // Cleared after every accepted reply so that onVisible and the retry click can
                    // send the next request.
                    mOpReqId = 0;
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the create-baby screen returns, the floating-window helper moves on, and the
        // returned bid (0 if absent) is passed to the tab delegate with
        // PregnantConfig.needShowImprt set first.
        if (requestCode == ParentExInfo.REQUEST_CODE_TO_CREATE_BABY) {
            ParentFloatingWindowHelper.getInstance().callNext();
            long bid = data.getLongExtra("bid", 0);
            if (null != getTabDelegate()) {
                PregnantConfig.needShowImprt = true;
                getTabDelegate().onBabySelected(bid);
            }
        }
    }

    /**
     * Recreates both pages from mCommId and mBabyId and always lands on page 0; callers that want
     * another page must select it afterwards.
     */
    private void rebuildPager() {
        // Runs before the adapter creates the new page-0 child, so any home-data cleanup is done
        // first.
        cleanCacheIfTypeChanged();
        // Cleared so that getItem assigns the newly created child as current rather than one from
        // the old adapter.
        mCurrFrg = null;
        DWViewUtils.setViewVisible(mTitleBar);
        DWViewUtils.setViewVisible(mTabLayout);
        DWViewUtils.setViewVisible(mImgSearch);
        mTabIndex = TAB_PARENT;
        // Only type 2 keeps the calendar; for other types it is set gone and its tip is hidden.
        if (mCommId == 2) {
            DWViewUtils.setViewVisible(mImgCalendar);
        } else {
            setDatePickerTipVisible(false);
            DWViewUtils.setViewGone(mImgCalendar);
        }
        updateParentTabName();
        mTabLayout.setTabName(TAB_COMMUNITY,
                getString(R.string.str_parent_tab_community));
        mTabLayout.selectTab(TAB_PARENT);
        if (mCommId != 3 && mCommId != 0) {
            clearParentBadge();
        }
        // A new adapter is made on every rebuild. With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only
        // the fragment of the current page reaches the resumed state.
        mParentAdapter = new FragmentStatePagerAdapter(mFrgManager, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

            @Override
            public int getCount() {
                return 2;
            }

            // Returning null means no page state is saved with the adapter, so after a restore
            // both children are created again from the fields.
            @Override
            public Parcelable saveState() {
                return null;
            }

            // POSITION_NONE makes the pager treat every existing page as removed whenever it
            // checks positions, so the pages are recreated through getItem.
            @Override
            public int getItemPosition(Object object) {
                return PagerAdapter.POSITION_NONE;
            }

            @Override
            public androidx.fragment.app.Fragment getItem(int position) {
                // The page-0 child is picked by type; any type other than 1, 2 or 3, including -1,
                // gets ParentNoBabyFragment.
                if (position == TAB_PARENT) {
                    if (mCommId == 1) {
                        mParentFrg = ParentMainFragment.newInstance(mBabyId, 0);
                    } else if (mCommId == 2) {
                        mParentFrg = PregPagerFragment.newInstance(mBabyId, 0, false);
                    } else if (mCommId == 3) {
                        mParentFrg = ParentMultBabyFragment.newInstance();
                    } else {
                        mParentFrg = ParentNoBabyFragment.newInstance();
                    }
                    // Only the first child created for mTabIndex after a rebuild becomes current.
                    // The switch is logged only when this fragment is resumed.
                    if (mCurrFrg == null) {
                        if (TAB_PARENT == mTabIndex) {
                            mCurrFrg = mParentFrg;
                            if (isResumed()) {
                                String module = null;
                                if (mParentFrg instanceof ParentMultBabyFragment) {
                                    module = "MultiBaby";
                                } else if (mParentFrg instanceof PregPagerFragment) {
                                    module = "Pregnant";
                                } else {
                                    module = "Parent";
                                }
                                logSwitchModule(module);
                            }
                        }
                    }
                    return mParentFrg;
                } else if (position == TAB_COMMUNITY) {
                    // The community page comes from the router. If the result is not a
                    // BaseFragment, a blank Fragment is shown and mCommunityFrg is left unchanged.
                    androidx.fragment.app.Fragment fragment = QbbRouter.with(ParentPregMainFragment.this)
                            .build("qbb6url://community/fragment").forFragmentV4();
                    if (fragment instanceof BaseFragment) {
                        mCommunityFrg = (BaseFragment) fragment;
                        if (mCurrFrg == null) {
                            if (TAB_COMMUNITY == mTabIndex) {
                                mCurrFrg = mCommunityFrg;
                            }
                        }
                    } else {
                        return new androidx.fragment.app.Fragment();
                    }
                    return mCommunityFrg;
                }
                // getCount is 2, so positions other than 0 and 1 are not requested; a blank
                // Fragment is returned to satisfy the non-null contract.
                return new androidx.fragment.app.Fragment();
            }
        };
        if (mParentVp != null) {
            mParentVp.setAdapter(mParentAdapter);
        }
        // The spinner is hidden once the adapter is set, whether the rebuild came from the cache
        // or from a reply.
        showLoading(false);
    }

    /**
     * The title comes first from the response title when it is non-empty, then from
     * str_main_tab_pgnt_parent for types 2 and 3, and otherwise from str_main_tab_parent.
     */
    private void updateParentTabName() {
        String tabName = getResources().getString(R.string.str_main_tab_parent);
        ParentAstMgr mgr = ParentAstMgr.getInstance();
        PtUnitTypeRes res = mgr.getNewParentTypeRes();
        if (res != null && !TextUtils.isEmpty(res.getTitle())) {
            tabName = res.getTitle();
        } else if (mCommId == 2 || mCommId == 3) {
            tabName = getResources().getString(R.string.str_main_tab_pgnt_parent);
        }
        if (mTabLayout != null) {
            mTabLayout.setTabName(TAB_PARENT, tabName);
        }
    }

    /**
     * Sizes the top image to the status bar height. The cast requires the image's parent to be a
     * RelativeLayout.
     */
    private void layoutTopImage() {
        if (null == mTopLolImg) {
            return;
        }

        DWViewUtils.setViewVisible(mTopLolImg);
        int statusBarHeight = BTScreenUtils.getStatusBarHeight(getContext());
        ViewGroup.LayoutParams viewGroupParams = mTopLolImg.getLayoutParams();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)viewGroupParams;
        params.height = statusBarHeight;
        mTopLolImg.setLayoutParams(params);
    }

    /*
     * Cleans the cached home data when the type switches between a baby type and a non-baby type.
     */
    private void cleanCacheIfTypeChanged() {
        // For example, a change from type 1 to type 3 turns isBaby from true to false and cleans
        // the cache, while a change from type 1 to type 2 keeps it.
        boolean isBaby = mCommId == 1 || mCommId == 2;
        if (isBaby != mIsBaby) {
            ParentAstMgr mgr = ParentAstMgr.getInstance();
            mgr.cleanPtHomeRes();
        }
        mIsBaby = isBaby;
    }

    /**
     * Marks the parent items as read: the local time is set to the cloud time, the unread count is
     * set to 0, and the tab delegate turns its parent count off.
     */
    private void clearParentBadge() {
        ParentSp.getInstance().setNewParentBabyItemLocalTime(ParentSp.getInstance().getNewParentBabyItemCloudTime());
        ParentSp.getInstance().setParentBabyUnreadCount(0);
        if (null != getTabDelegate()) {
            getTabDelegate().setParentCount(false);
        }
    }

    public void selectTab(int pos) {
        selectTab(pos, true);
    }

    /**
     * Leaving page 0 for the community page with type 2 closes an open date picker first.
     * setCurrentItem then triggers onPageSelected, which updates mTabIndex.
     */
    public void selectTab(int pos, boolean smooth) {
        if (null == mParentVp) {
            return;
        }

        if (mTabIndex != pos && pos == TAB_COMMUNITY && mCommId == 2) {
            if (mParentFrg instanceof PregPagerFragment) {
                if (((PregPagerFragment)mParentFrg).isPickingDate()) {
                    ((PregPagerFragment)mParentFrg).hideDatePick(false);
                }
            }
        }
        mParentVp.setCurrentItem(pos, smooth);
    }

    private void showLoading(boolean show) {
        DWViewUtils.displayLoading(mProgress, show);
    }

    /**
     * The retry click is ignored while a request is pending; otherwise it shows the spinner, hides
     * this view and sends a new request.
     */
    private void showEmptyView(boolean show, boolean needRetry) {
        DWViewUtils.setClickableEmptyViewVisible(mNoBabyView, getContext(), show, needRetry, null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOpReqId == 0) {
                            showLoading(true);
                            showEmptyView(false, false);
                            ParentAstMgr mgr = ParentAstMgr.getInstance();
                            mOpReqId = mgr.requestParentingNewParentType(false);
                        }
                    }
                });
    }

    /**
     * The community tab opens a search intent from the router, which may be null, and the parent
     * tab opens hot-key search for mBabyId. The log's page name follows the same tab.
     */
    private void openSearch() {
        if (mTabIndex == TAB_COMMUNITY) {
            Intent intent = QbbRouter.with(this).build("qbb6url://community/search").forIntent();
            if (intent != null) {
                startActivity(intent);
            }
        } else if (mTabIndex == TAB_PARENT) {
            Intent intent = SearchContainerActivity.buildIntentToHotKey(getContext(), mBabyId);
            startActivity(intent);
        }
        String pageName = null;
        if (mTabIndex == TAB_COMMUNITY) {
            pageName = "Community_Main";
        } else {
            pageName = getPageNameWithId();
        }

        HashMap<String , String> params = new HashMap<>();
        params.put("Page_Level", "0");
        logEvent(pageName, "Open_Search", null, params);
    }

    /**
     * Returns -1 unless page 0 holds a PregPagerFragment.
     */
    public int getPgntPositionY() {
        if (null != mParentFrg && mParentFrg instanceof PregPagerFragment) {
            PregPagerFragment pagerFragment = (PregPagerFragment) mParentFrg;
            return pagerFragment.getPgntPositionY();
        }

        return -1;
    }

    /**
     * Only scrollToTop is called, on the child of the current tab and only when that child
     * implements OnScrollOperator.
     */
    public void refreshAndScrollToTop() {
        if (mTabIndex == TAB_PARENT) {
            if (null != mParentFrg && mParentFrg instanceof OnScrollOperator) {
                OnScrollOperator oo = (OnScrollOperator) mParentFrg;
                oo.scrollToTop();
            }
        } else if (mTabIndex == TAB_COMMUNITY) {
            if (null != mCommunityFrg && mCommunityFrg instanceof OnScrollOperator) {
                OnScrollOperator oo = (OnScrollOperator) mCommunityFrg;
                oo.scrollToTop();
            }
        }
    }

    /**
     * The change is forwarded to both children that exist, whichever page is shown.
     */
    @Override
    public void onUserRemindChanged() {
        if (mParentFrg != null) {
            mParentFrg.onUserRemindChanged();
        }
        if (mCommunityFrg != null) {
            mCommunityFrg.onUserRemindChanged();
        }
    }

    /**
     * Forwarded only to the child of the current tab.
     */
    @Override
    public void addBackLog() {
        if (mTabIndex == TAB_PARENT) {
            if (mParentFrg != null) {
                mParentFrg.addBackLog();
            }
        } else if (mTabIndex == TAB_COMMUNITY) {
            if (mCommunityFrg != null) {
                mCommunityFrg.addBackLog();
            }
        }
    }

    @Override
    public void resetFragmentCreateTime() {
        if (mTabIndex == TAB_PARENT) {
            if (mParentFrg != null) {
                mParentFrg.resetFragmentCreateTime();
            }
        } else if (mTabIndex == TAB_COMMUNITY) {
            if (mCommunityFrg != null) {
                mCommunityFrg.resetFragmentCreateTime();
            }
        }
    }

    /**
     * The child of the current tab provides the name; "Pregnant_Parenting" is used until that
     * child exists.
     */
    @Override
    public String getPageName() {
        if (mTabIndex == TAB_PARENT) {
            if (mParentFrg != null) {
                return mParentFrg.getPageName();
            }
        } else if (mTabIndex == TAB_COMMUNITY) {
            if (mCommunityFrg != null) {
                return mCommunityFrg.getPageName();
            }
        }
        return "Pregnant_Parenting";
    }

    @Override
    public String getPageNameWithId() {
        if (mTabIndex == TAB_PARENT) {
            if (mParentFrg != null) {
                return mParentFrg.getPageNameWithId();
            }
        } else if (mTabIndex == TAB_COMMUNITY) {
            if (mCommunityFrg != null) {
                return mCommunityFrg.getPageNameWithId();
            }
        }
        return super.getPageNameWithId();
    }

    /**
     * Uses the fixed container name with this fragment's mPageId, not the name of the current
     * child.
     */
    @Override
    public String getBackPageNameWithId() {
        return "Pregnant_Parenting##" + mPageId;
    }

    /**
     * Returns false when there is no tab delegate, and otherwise compares the delegate's current
     * tab type with 2.
     */
    public boolean isParentTab(){
        MainTabDelegate tabDelegate = getTabDelegate();
        if(null == tabDelegate){ return false; }

        return tabDelegate.getCurrentTabType() == 2;
    }

    public MainTabDelegate getTabDelegate() {
        return DWMainTabHelper.getTabDelegate(getContext());
    }

    public View getRootView() {
        return this.rootView;
    }

    private void logEvent(String pageName, String eventId, String label, HashMap<String, String> propertyMap) {
        AliAnalytics.logParentingV3(pageName, eventId, label, propertyMap);
    }

    /**
     * A null or empty module is not logged, so callers can pass the result of a type lookup
     * without checking it.
     */
    private void logSwitchModule(String module) {
        if (!TextUtils.isEmpty(module)) {
            HashMap<String, String> props = new HashMap<>();
            props.put("Type", module);
            logEvent("Pregnant_Parenting", "Switch_Module", null, props);
        }
    }

    @Override
    public boolean needPageReadLog() {
        return false;
    }

    public int getCurrentTab() {
        return mTabIndex;
    }

    /**
     * The community guide is shown only with an activity and a title layout, when page 1 is not
     * already shown and isParentTab is true. Tapping the highlighted option switches to page 1.
     */
    public void showCommunityOverlay() {
        if (getActivity() == null || mTabLayout == null) {
            return;
        }
        if (mTabIndex == TAB_COMMUNITY) {
            return;
        }
        if (!isParentTab()) {
            return;
        }
        ParentFloatingWindowHelper.CommunityOptionLightClick commClick = new ParentFloatingWindowHelper.CommunityOptionLightClick() {
            @Override
            public void lightClick() {
                selectTab(TAB_COMMUNITY);
            }
        };
        ParentFloatingWindowHelper.getInstance().setupCommunityGuide(getActivity(), mTabLayout,
                commClick, FloatingWindowPathHelper.getFloatingWindowPathListener(getContext()));
    }

    /**
     * Showing the tip takes effect only for type 2 on page 0, while hiding it always works.
     */
    void setDatePickerTipVisible(boolean visible) {
        if (mDatePickTip != null) {
            if (visible) {
                if (mCommId == 2 && mTabIndex == TAB_PARENT) {
                    DWViewUtils.setViewVisible(mDatePickTip);
                }
            } else {
                DWViewUtils.setViewGone(mDatePickTip);
            }
        }
    }
}
