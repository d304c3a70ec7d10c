/*
 * Hosts a community screen in which a horizontal strip of categories picks one of several list
 * views, each built on first use and stored by category id, with its tab index kept in the view's
 * tag. Categories come from CommunityMgr's in-memory list or from a request; the reply arrives as
 * a message and is matched by request id. It is then filtered, gets a local "mine" entry appended,
 * and goes to the top strip, whose callbacks drive tab selection. Selecting a tab swaps the view
 * in the root layout, refreshes it, logs leave and back timings, and updates the add-post button
 * and the red point. A recommended-users dialog is gated by flags shared with CommunityMgr and
 * CommunitySp.
 */
package com.dw.btime.community.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.helper.RefreshHelper;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.ICategoryRefresh;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.community.controller.CommunityOperListActivity;
import com.dw.btime.community.controller.MyCommunityActivity;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.mgr.CommunitySp;
import com.dw.btime.community.mgr.CommunityUserCacheHelper;
import com.dw.btime.community.utils.CommunityDialogUtils;
import com.dw.btime.community.view.CommunityBaseListView;
import com.dw.btime.community.view.CommunityPageListView;
import com.dw.btime.community.view.CommunityQuestionAndAnswerView;
import com.dw.btime.community.view.CommunityTopHorizontalView;
import com.dw.btime.community.view.CommunityVideoListView;
import com.dw.btime.community.view.TopicPopupWindow;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.life.BaseListFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.video.VideoConfig;
import com.dw.btime.dto.community.CategorySimple;
import com.dw.btime.dto.community.User;
import com.dw.btime.dto.community.UserListRes;
import com.dw.btime.provider.utils.PlayVideoUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.RandomUtils;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the top strip's callbacks to select tabs and open the user's own page. Implements
 * ICategoryRefresh so tab views can ask whether categories are reloading, and adds an extra to
 * video-play intents.
 */
public class CommunityMainFragment extends BaseListFragment implements ICategoryRefresh,
        CommunityTopHorizontalView.OnCommunityTopItemOperListener, PlayVideoUtils.OnPlayVideoCustomIntent {

    /**
     * A uid of 0 is treated as no user, so nothing is started.
     */
    private void openMyCommunity(long uid){
        if(uid == 0) return;
        Intent intent = MyCommunityActivity.buildIntent(getActivity(), uid);
        startActivity(intent);
    }

    private ImageView operIv;
    private RelativeLayout rootLayout;
    private CommunityTopHorizontalView topHorizontalView;
    private List<CategorySimple> categories;
    /**
     * Pixel height of one content text view, measured once and cached in CommunitySp; passed to
     * every page list view it creates.
     */
    private int contentTextHeight = 0;
    /**
     * Start time for the durations logged by logBackTab; reset by onVisible,
     * resetFragmentCreateTime and each logBackTab call.
     */
    private long pageStartTime = 0;
    /**
     * Start time of the currently shown tab, used by logLeaveTab for the Duration of the tab being
     * left.
     */
    private long tabStartTime = 0;
    /**
     * Category id from the arguments, -1 when none was given; the empty-view retry requests with
     * this value.
     */
    private long cid = -1;
    /**
     * Id of the pending category request, or 0 when none is in flight; a reply is handled only
     * when its requestId equals this.
     */
    private int categoryRequestId = 0;
    /**
     * Indexes into categories; lastTab still holds the previous tab while a selection runs and is
     * updated only after selectTopTab returns.
     */
    private int currentTab = -1, lastTab = -1;
    /**
     * Set in onCreate so the first onVisible skips the RefreshHelper-driven refresh; the tab is
     * being set up by the category load at that point.
     */
    private boolean skipNextRefresh = false;
    /**
     * True from a category request until its reply; reported through isRefreshCategory.
     */
    private boolean refreshingCategories = false;
    /**
     * Token last sent with "clear_follow_red", or -1; a received message carrying this same token
     * is ignored.
     */
    private int redPointToken = -1;
    private ImageView addPostIv;
    private TopicPopupWindow topicPopup;
    /**
     * Users from the recommend-users reply; the dialog's positive button clears this list.
     */
    private List<User> recommUsers;
    private CommunityUserCacheHelper userCacheHelper;

    /**
     * Tab views keyed by category id, created lazily. Lookups by tab index go through findTabView,
     * which scans the views' integer tags.
     */
    private LongSparseArray<View> tabViews;


    /**
     * The cid is read back in onActivityCreated under the same key.
     */
    public static CommunityMainFragment newInstance(long cid) {
        Bundle args = new Bundle();
        args.putLong("key_cid", cid);
        CommunityMainFragment fragment = new CommunityMainFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The measured height below is cached in CommunitySp, and a negative stored value means it
        // has not been measured yet. On that first run a content text view is inflated, measured
        // at full screen width, and padded by 10.
        int contentWidth = BTScreenUtils.getScreenWidth(getContext());
        CommunitySp communitySp = CommunitySp.getInstance();
        int tvContentHeight = communitySp.getCommunityContentTvHeight();
        if (tvContentHeight < 0) {
            TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.community_content_text_view, null);
            tvContentHeight = DWViewUtils.measureTextViewHeight(textView, contentWidth) + 10;
            communitySp.setCommunityContentTvHeight(tvContentHeight);
        }
        contentTextHeight = tvContentHeight;

        // The category load that follows already selects and refreshes a tab, so the first
        // onVisible must not refresh again.
        skipNextRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_main, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments cid stays at its initial -1.
        Bundle arguments = getArguments();
        if (arguments != null) {
            cid = arguments.getLong("key_cid", -1);
        }

        BaseActivity topActivity = getBTActivity();
        Intent intent = null;
        if (topActivity != null) {
            intent = topActivity.getIntent();
        }
        // The host activity's "type" int extra, 0 when absent, is logged as extra info on the
        // enter event.
        int fromBottom = 0;
        if (intent != null) {
            fromBottom = intent.getIntExtra("type", 0);
        }
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Enter_Community", null
                , AliAnalytics.getLogExtInfo(null, String.valueOf(fromBottom),
                        null, null, null, null, null, null));

        // Called after the views exist, because loadCategories may call showCategories, which
        // needs topHorizontalView.
        loadCategories(cid);
    }

    private void initViews() {
        mEmpty = findViewById(R.id.empty);
        // The empty view swallows touches so taps do not reach the list underneath.
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        operIv = (ImageView) findViewById(R.id.oper_iv);
        updateOperView();

        addPostIv = (ImageView) findViewById(R.id.img_add_post);
        addPostIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a user name, so a missing name shows the fix-name dialog instead
                // of the add menu.
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(getBTActivity(), 0, 0L);
                } else {
                    showAddPopup();
                }
            }
        });

        // Hides the title bar's bottom line.
        BtBottomLineHelper.initTitleBarBottomLineGone((ImageView) findViewById(R.id.bottom_line_iv));

        operIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only operators may open the operator list; updateOperView also hides this button
                // for everyone else.
                if (ConfigUtils.isOperator()) {
                    openOperList();
                }
            }
        });
        topHorizontalView = (CommunityTopHorizontalView) findViewById(R.id.top_group);
        topHorizontalView.setListener(this);

        rootLayout = (RelativeLayout) findViewById(R.id.root);
    }

    /**
     * Shows cached categories at once when memory has them, and requests from the server when
     * memory is empty or an explicit cid is given. A cid that is not positive becomes 2 for the
     * request only; the cid field is left unchanged. For example, an empty memory with cid -1
     * shows loading and requests with 2. A filled memory with cid 0 shows the cache and sends no
     * request. A filled memory with cid 5 shows the cache and also requests 5.
     */
    private void loadCategories(long cid) {
        boolean needRequest = false;
        CommunityMgr communityMgr = CommunityMgr.getInstance();
        List<CategorySimple> categoryMemoryList = communityMgr.getCategoryListInMemory();
        if (categoryMemoryList == null || categoryMemoryList.isEmpty()) {
            setState(1, false, true, false);
            needRequest = true;
        } else {
            setState(0, false, false, false);
            List<CategorySimple> categorySimples = filterValidCategories(categoryMemoryList);
            showCategories(categorySimples, true);
        }
        if (cid > 0) {
            needRequest = true;
        } else {
            cid = 2L;
        }
        // A nonzero categoryRequestId means a request is already pending, so no second one is
        // sent.
        if (needRequest && categoryRequestId == 0) {
            categoryRequestId = communityMgr.requestCategories(cid, true);
            refreshingCategories = true;
            if (topHorizontalView != null) {
                // Resets the strip's click index to -1 while categories reload.
                topHorizontalView.setClickIndex(-1);
            }
        }
    }

    /**
     * Feeds the users of every category's feed data into one CommunityUserCacheHelper, created
     * lazily. Tab views reach that helper through userCacheListener. Categories without feed data
     * or users are skipped.
     */
    private void cacheUserInfos(List<CategorySimple> categorySimples) {
        if (userCacheHelper == null) {
            userCacheHelper = new CommunityUserCacheHelper();
        }
        if (categorySimples != null && !categorySimples.isEmpty()) {
            for (CategorySimple simple : categorySimples) {
                if (simple.getFeedsItemDataList() != null) {
                    List<User> users = simple.getFeedsItemDataList().getUserInfos();
                    if (users != null && !users.isEmpty()) {
                        userCacheHelper.addUserCache(users);
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Only messages whose token differs from this fragment's own last token act, so the
        // message this fragment sent in checkRedPoint does not reset itself. Any other token
        // clears the stored token and hides the red point.
        registerMessageReceiver("clear_follow_red", new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        if (msg != null) {
                            int token = msg.arg1;
                            if (token != redPointToken) {
                                redPointToken = -1;
                                hideCommunityRed();
                            }
                        }
                    }
                }
        );

        registerMessageReceiver("show_new_topic_after_follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                DWViewUtils.setViewVisible(addPostIv);
            }
        });


        // The reply to requestCategories. Replies with no requestId, or one that is not the
        // current request, are ignored, so a stale or foreign reply cannot replace the categories.
        registerMessageReceiver("/community/category/list/get/v2", new BTMessageLooper.OnMessageListener() {
                    @Override
                    public void onMessage(Message msg) {
                        int requestId = 0;
                        Bundle bundle = msg.getData();
                        if (bundle != null) {
                            requestId = bundle.getInt("requestId", 0);
                        }
                        if (requestId != 0 && requestId == categoryRequestId) {
                            // Clearing the id first lets the empty-view retry and loadCategories
                            // send new requests.
                            refreshingCategories = false;
                            categoryRequestId = 0;
                            setState(0, false, false, false);
                            // Reads the manager's full category list, not the in-memory copy, and
                            // caches its users before filtering and showing.
                            List<CategorySimple> simpleList = CommunityMgr.getInstance().getCategoryList();
                            cacheUserInfos(simpleList);
                            List<CategorySimple> validList = filterValidCategories(simpleList);
                            showCategories(validList, false);
                            // On success the recommend dialog may follow. On failure the
                            // load-error empty view is shown only when no categories exist at all,
                            // so a failed refresh keeps the old categories visible.
                            if (BaseFragment.isMessageOK(msg)) {
                                showRecommendDialogIfNeeded();
                            } else {
                                if (simpleList == null || simpleList.isEmpty()) {
                                    setEmptyVisible(true, true, null);
                                }
                            }
                        }
                    }
                }
        );


        registerMessageReceiver("/community/recommend/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // Only replies tagged as coming from the welcome flow are handled. On success the
                // users are kept for later, and the dialog shows now only if the flag is still set
                // and this fragment is visible; otherwise checkShowRecommUser can show it on the
                // next onVisible.
                boolean communityFromWelcome = bundle.getBoolean("community_from_welcome", false);
                if (communityFromWelcome) {
                    if (BaseFragment.isMessageOK(msg)) {
                        UserListRes userListRes = (UserListRes) msg.obj;
                        if (userListRes != null) {
                            recommUsers = userListRes.getUserList();
                        }
                        if (CommunityMgr.isNeedShowRecommDlg) {
                            if (isFragmentVisible()) {
                                showRecommendDialog(recommUsers);
                            }
                        }
                    }
                }
            }
        });

        registerMessageReceiver("show_new_topic_after_follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                DWViewUtils.setViewVisible(addPostIv);
            }
        });

        registerMessageReceiver("/community/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // After a successful item-list load, the add-post button is shown only when the
                // loaded category id is 1.
                if (BaseFragment.isMessageOK(msg)) {
                    long cid = -1;
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        cid = bundle.getLong("community_cid", -1);
                    }
                    if (cid == 1L) {
                        DWViewUtils.setViewVisible(addPostIv);
                    }
                }
            }
        });
    }


    /**
     * Passes the logging call to the current tab's view, whichever of the three view types it is;
     * any other view or no view does nothing.
     */
    public void addLogIfNeed() {
        View view = findTabView(currentTab);
        if (view instanceof CommunityPageListView) {
            ((CommunityPageListView) view).addLogIfNeed();
        } else if (view instanceof CommunityVideoListView) {
            ((CommunityVideoListView) view).addLogIfNeed();
        } else if (view instanceof CommunityQuestionAndAnswerView) {
            ((CommunityQuestionAndAnswerView) view).addLogIfNeed();
        }
    }


    @Override
    public void onVisible() {
        super.onVisible();
        // The page timer restarts only when this fragment's activity is on top of the activity
        // stack.
        if(ActivityStack.getTopActivity()==getActivity()){
            pageStartTime = SystemClock.elapsedRealtime();
        }

        tabStartTime = SystemClock.elapsedRealtime();
        // Order matters here: the recommend dialog check, operator button, logging and empty
        // refresh run on every show. The list refresh is then skipped once after creation and
        // otherwise happens only when RefreshHelper asks for it and a tab is selected.
        checkShowRecommUser();
        updateOperView();
        addLogIfNeed();
        refreshEmptyTab(currentTab);
        if (skipNextRefresh) {
            skipNextRefresh = false;
        } else {
            if (RefreshHelper.needRefresh(getActivity())) {
                if (currentTab >= 0) {
                    // Passing false for the last argument asks the current view for a non-forced
                    // autoRefresh.
                    setCurrentTabView(currentTab, false, false);
                }
            }
        }
        checkRedPoint();

        // Any exception from the router provider call is dropped so becoming visible never fails.
        try {
            QbbRouter.with().build("qbb6url://app/provider/bt")
                    .forProvider().callMethod(null, "setMovieControllerCommunity",
                    Void.class);
        } catch (Exception e) {
        }
        CommunityUtils.checkNotification(getContext(), getPageNameWithId(), 1);
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        // Sets the global VideoConfig.autoSync flag when the fragment is hidden.
        VideoConfig.autoSync = true;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (topHorizontalView != null) {
            topHorizontalView.uninitialize();
        }
        // Each created tab view gets onDestroy so it can release its own resources. The top strip
        // is uninitialized and the manager's temporary caches are deleted.
        if (tabViews != null) {
            for (int i = 0; i < tabViews.size(); i++) {
                View view = tabViews.valueAt(i);
                if (view instanceof CommunityPageListView) {
                    ((CommunityPageListView) view).onDestroy();
                } else if (view instanceof CommunityVideoListView) {
                    ((CommunityVideoListView) view).onDestroy();
                } else if (view instanceof CommunityQuestionAndAnswerView) {
                    ((CommunityQuestionAndAnswerView) view).onDestroy();
                }
            }
        }
        CommunityMgr.getInstance().deleteTmpCache();
        CommunityMgr.getInstance().removeMoreItemDataCache();
        // A category request still pending is cancelled.
        if (categoryRequestId != 0) {
            CommunityMgr.getInstance().cancelRequest(categoryRequestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Only a successful return from the fix-name screen is handled.
        if (resultCode == -1) {
            if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
                int fixAction = -1;
                long postId = 0;
                if (data != null) {
                    fixAction = data.getIntExtra("from_community_fix_action", -1);
                    postId = data.getLongExtra("id", 0);
                }
                // Action 0 resumes opening a new topic. Action 1 opens the new-topic screen for a
                // comment on the returned post id. Any other value, including -1 for missing data,
                // does nothing.
                if (fixAction == 0) {
                    openNewTopic();
                } else if (fixAction == 1) {
                    Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
                    intent.putExtra("community_from_comment", true);
                    intent.putExtra("community_post_id", postId);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * An empty or null list shows the non-error empty view and stops. Otherwise it stores the list
     * as categories and makes sure a "mine" entry is present before the top strip is initialized.
     * The init flag passes through to the strip.
     */
    private void showCategories(List<CategorySimple> simples, boolean init) {
        if (simples == null || simples.isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
        if (topHorizontalView == null) {
            return;
        }

        categories = simples;
        // Appends a local entry with id -10000 and the "mine" label at the end of the passed list.
        // That list is also the stored categories, so tab indexes include this entry.
        if (!isContainerMineCategory(simples)) {
            CategorySimple simple = new CategorySimple();
            simple.setId(-10000L);
            simple.setName(getString(R.string.mine));
            simples.add(simple);
        }
        // Initializing the strip is expected to call back onTopInited, which performs the first
        // tab selection.
        topHorizontalView.initialize(simples, init);
    }


    @Override
    public void onTopItemClick(int index) {
        if (currentTab != index) {
            currentTab = index;
            selectTopTab(index, false, false);
            lastTab = index;
        }
    }

    @Override
    public void onTopInited(int index, boolean isInited) {
        currentTab = index;
        selectTopTab(index, true, isInited);
        lastTab = index;
    }

    @Override
    public void onClickMe() {

        openMyCommunity(UserDataMgr.getInstance().getUID());

        HashMap<String, String> map = new HashMap<>();
        map.put("Type", "My");
        AliAnalytics.logCommunityV3("Community_Main##" + mPageId,
                "Click", null, map);
    }

    /**
     * Needs rootLayout to hold tab views. It updates the strip highlight, creates or attaches the
     * view for the tab, then runs the refresh and logging in switchTab.
     */
    private void selectTopTab(int current, boolean isFirst, boolean isTopInited) {
        if (rootLayout == null) {
            return;
        }
        if (topHorizontalView != null) {
            topHorizontalView.update(current);
        }
        ensureTabView(current);
        switchTab(current, isTopInited, isFirst);
    }


    /**
     * Silently skips out-of-range indexes and categories with no id, so no view is created or
     * attached for them.
     */
    private void ensureTabView(int current) {
        if (ArrayUtils.isEmpty(categories)) {
            return;
        }
        if (!ArrayUtils.inRange(categories, current)) {
            return;
        }
        CategorySimple categorySimple = categories.get(current);
        if (categorySimple == null) {
            return;
        }
        if (categorySimple.getId() == null) {
            return;
        }
        if (tabViews == null) {
            tabViews = new LongSparseArray<>();
        }
        attachTabView(categorySimple.getId(), current, categorySimple);
    }

    /**
     * Creates the view for a category id on first use, tags it with its tab index and stores it.
     * It then mounts it in rootLayout only when that index is still currentTab.
     */
    private void attachTabView(long key, int current, CategorySimple categorySimple) {
        View view = tabViews.get(key);
        boolean isNew = false;
        if (view == null) {
            isNew = true;
            view = createTabView(categorySimple);
            if (view != null) {
                view.setTag(current);
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                tabViews.put(key, view);
            }
        }
        // Video list views are removed from a parent only when new. After that they stay in the
        // layout and are hidden and shown with visibility and the attach and detach calls. Every
        // other view type is removed from any parent and added again.
        if (view != null && current == currentTab) {
            if (view instanceof CommunityVideoListView) {
                if (isNew) {
                    ViewParent viewParent = view.getParent();
                    if (viewParent instanceof ViewGroup) {
                        ((ViewGroup) viewParent).removeView(view);
                    }
                }
            } else {
                ViewParent viewParent = view.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(view);
                }
            }
            // The previous tab's view is hidden if it is a video list view, or removed from its
            // parent otherwise, before the new view goes in.
            View lastView = findTabView(lastTab);
            if (lastView instanceof CommunityVideoListView) {
                lastView.setVisibility(View.GONE);
                ((CommunityVideoListView) lastView).detachedFromWindow();
            } else if (lastView != null) {
                ViewParent viewParent = lastView.getParent();
                if (viewParent instanceof ViewGroup) {
                    ((ViewGroup) viewParent).removeView(lastView);
                }
            }
            if (view instanceof CommunityVideoListView) {
                if (isNew) {
                    // Index 0 puts the tab view behind the other children of rootLayout, such as
                    // the buttons.
                    rootLayout.addView(view, 0);
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((CommunityVideoListView) view).attachedToWindow();
                }
            } else {
                rootLayout.addView(view, 0);
            }

            // Listeners are attached each time a view is shown, and differ by type. Only page
            // lists get the can-log listener, video lists get just the url listener, and every
            // CommunityBaseListView gets the user cache and refresh hooks.
            if (view instanceof CommunityPageListView) {
                CommunityPageListView listView = (CommunityPageListView) view;
                listView.setOnQbb6UrlListener(qbb6UrlListener);
                listView.setOnPlayVideoListener(playVideoListener);
                listView.setOnAdCloseClickListener(adCloseListener);
                listView.setOnCanLogListener(canLogListener);
            } else if (view instanceof CommunityQuestionAndAnswerView) {
                CommunityQuestionAndAnswerView listView = (CommunityQuestionAndAnswerView) view;
                listView.setOnAdCloseClickListener(adCloseListener);
                listView.setOnQbb6UrlListener(qbb6UrlListener);
                listView.setOnPlayVideoListener(playVideoListener);
            } else if (view instanceof CommunityVideoListView) {
                CommunityVideoListView listView = (CommunityVideoListView) view;
                listView.setOnQbb6UrlListener(qbb6UrlListener);
            }

            if (view instanceof CommunityBaseListView) {
                ((CommunityBaseListView) view).setUserCacheGetListener(userCacheListener);
                ((CommunityBaseListView) view).setICategoryRefresh(this);
            }
        }
    }

    /**
     * Refreshes the new current view first, then logs. In this call topInited fills
     * setCurrentTabView's second argument and isFirst fills its third.
     */
    private void switchTab(int current, boolean topInited, boolean isFirst) {
        setCurrentTabView(current, topInited, isFirst);
        checkRedPoint();
        if (ArrayUtils.isEmpty(categories)) {
            return;
        }
        //记录离开页面的
        logLeaveTab(current, false);
        tabStartTime = SystemClock.elapsedRealtime();
        //记录回到页面的
        logBackTab(lastTab);
        CategorySimple item = categories.get(current);
        if (item != null && item.getId() != null) {
            //埋点切换的
            AliAnalytics.logCommunityV3("Community_Main##" + mPageId,
                    "Switch", null, buildLogExtras(item.getId(), -1));
        }

        // The add-post button is shown when the current tab's cid is not 1. When it is 1, the
        // button is shown only if that page list view is showing its topic view.
        if (isTopicViewShown()) {
            DWViewUtils.setViewVisible(addPostIv);
        } else {
            DWViewUtils.setViewGone(addPostIv);
        }
    }

    /**
     * Marks every stored view except the one tagged with current as no longer current. The
     * matching view is then made current; if it shows its empty state, the method stops there.
     * Otherwise, with the second argument true it auto-refreshes with false, and otherwise it
     * passes the third argument through.
     */
    private void setCurrentTabView(int current, boolean isFirst, boolean isRefresh) {
        if (tabViews == null) {
            return;
        }
        int tabIndex = -1;
        View currentView = null;
        for (int i = 0; i < tabViews.size(); i++) {
            View view = tabViews.valueAt(i);
            if (view != null) {
                try {
                    // tabIndex is not reset between iterations, so a view whose tag cannot be cast
                    // keeps the index read from the view before it.
                    tabIndex = (int) view.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tabIndex == current) {
                    currentView = view;
                } else {
                    if (view instanceof CommunityPageListView) {
                        ((CommunityPageListView) view).setCurrentTab(false);
                    } else if (view instanceof CommunityVideoListView) {
                        ((CommunityVideoListView) view).setCurrentTab(false);
                    } else if (view instanceof CommunityQuestionAndAnswerView) {
                        ((CommunityQuestionAndAnswerView) view).setCurrentTab(false);
                    }
                }
            }
        }
        if (currentView instanceof CommunityBaseListView) {
            CommunityBaseListView listView = (CommunityBaseListView) currentView;
            listView.setCurrentTab(true);
            boolean isEmpty = listView.refreshEmptyIfNeed();
            if (isEmpty) {
                return;
            }
            if (isFirst) {
                listView.autoRefresh(false, true);
            } else {
                listView.autoRefresh(isRefresh, true);
            }
        }
    }

    /**
     * Returns true only when the current view is a CommunityBaseListView that reports it showed
     * its empty state.
     */
    private boolean refreshEmptyTab(int current) {
        View view = findTabView(current);
        if (view == null) {
            return false;
        }
        if (view instanceof CommunityBaseListView) {
            return ((CommunityBaseListView) view).refreshEmptyIfNeed();
        }
        return false;
    }


    /**
     * 检查红点
     */
    public void checkRedPoint() {
        // On tab cid 1, it refreshes that page list's follow tab and hides the red point. It then
        // broadcasts a new random token in the range 0 to 100000, which the "clear_follow_red"
        // receiver compares with its own stored token. On any other tab the red point is set up
        // from the stored flag.
        if (getCurrentCid() == 1L) {
            View view = findTabView(currentTab);
            if (view instanceof CommunityPageListView) {
                ((CommunityPageListView) view).refreshFollowTabIfNeed();
            }
            hideCommunityRed();
            redPointToken = RandomUtils.getRandomValue(0, 100000);
            Message msg = Message.obtain();
            msg.arg1 = redPointToken;
            DWMessageLoopMgr.getMessageLooper().sendMessage("clear_follow_red", msg);
        } else {
            setUpCommunityRed();
        }
    }

    public void setUpCommunityRed() {
        // The red point appears only when CommunitySp reports the flag as updated.
        boolean isUpdateFlag = CommunitySp.isCommunityNewFlagUpdate();
        if (isUpdateFlag && topHorizontalView != null) {
            topHorizontalView.showFollowRedPoint();
        }
    }

    public void hideCommunityRed() {
        if (topHorizontalView != null) {
            topHorizontalView.hideFollowRedPoint();
        }
        // Saves the cloud flag time as the local time, so hiding also marks the current flag as
        // seen.
        CommunitySp.getInstance().setCommunityFlagLocalTime(CommunitySp.getInstance().getCommunityFlagCloudTime());
    }


    private void updateOperView() {
        if (operIv == null) {
            return;
        }
        // The operator button is visible only for operators, checked again on each onVisible.
        if (ConfigUtils.isOperator()) {
            operIv.setVisibility(View.VISIBLE);
            return;
        }
        operIv.setVisibility(View.GONE);
    }


    @Override
    public boolean isRefreshCategory() {
        return refreshingCategories;
    }

    /**
     * Shows the recommend dialog from the kept users or, if there are none, from the manager's
     * cached list. It clears all three show flags before showing, so the dialog appears at most
     * once until a flag is set again.
     */
    public void checkShowRecommUser() {
        List<User> userList = recommUsers;
        if (userList == null || userList.isEmpty()) {
            userList = CommunityMgr.getInstance().getRecommUsers();
        }
        if (isRecommendDialogNeeded() && userList != null && userList.size() > 0) {
            CommunityMgr.getInstance().isVisitNumZero = false;
            CommunitySp.getInstance().setCommunityShowRecommUserFlag(false);
            CommunityMgr.isNeedShowRecommDlg = false;
            CommunityDialogUtils.showCommunityRecommUsersDialog(getContext(), userList, new DWDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    // Positive clicks clear the kept users so the next check falls back to the
                    // manager's list.
                    if (recommUsers != null) {
                        recommUsers.clear();
                    }
                    logRecommendUserEnter(false);
                }

                @Override
                public void onNegativeClick() {
                    logRecommendUserEnter(true);
                }
            });
        }
    }

    /**
     * After categories load, it shows the dialog from users already kept. Otherwise it requests
     * them, and the recommend reply shows the dialog later.
     */
    private void showRecommendDialogIfNeeded() {
        if (isRecommendDialogNeeded()) {
            CommunityMgr communityMgr = CommunityMgr.getInstance();
            if (recommUsers != null && !recommUsers.isEmpty()) {
                showRecommendDialog(recommUsers);
            } else {
                communityMgr.requestRecommUsers(0, true);
            }
        }
    }


    /**
     * Setting isNeedShowRecommDlg when the visit count is zero or the stored flag asks for it
     * keeps the request alive until a dialog clears the flag. A flag already set stays true even
     * if neither condition holds.
     */
    private boolean isRecommendDialogNeeded() {
        boolean needShow = CommunitySp.getInstance().isShowCommunityRecommUser();
        if (CommunityMgr.getInstance().isVisitNumZero || needShow) {
            CommunityMgr.isNeedShowRecommDlg = true;
        }
        return CommunityMgr.isNeedShowRecommDlg;
    }


    /**
     * Clears the same three flags as checkShowRecommUser before showing, so a second reply or
     * check does not open another dialog.
     */
    private void showRecommendDialog(List<User> users) {
        CommunityMgr.getInstance().isVisitNumZero = false;
        CommunitySp.getInstance().setCommunityShowRecommUserFlag(false);
        CommunityMgr.isNeedShowRecommDlg = false;
        CommunityDialogUtils.showCommunityRecommUsersDialog(getContext(), users, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (recommUsers != null) {
                    recommUsers.clear();
                }
                logRecommendUserEnter(false);
            }

            @Override
            public void onNegativeClick() {
                logRecommendUserEnter(true);
            }
        });
    }


    /**
     * Only tab cid 1 can hide the add-post button, and then only when the current view is a page
     * list not showing its topic view. Every other cid returns true.
     */
    private boolean isTopicViewShown() {
        if (getCurrentCid() == 1L) {
            View view = findTabView(currentTab);
            if (view instanceof CommunityPageListView) {
                return ((CommunityPageListView) view).isShowTopicView();
            }
            return false;
        } else {
            return true;
        }
    }

    /**
     * Dialog clicks are logged only while the current tab is a page list view.
     */
    private void logRecommendUserEnter(boolean isClose) {
        View view = findTabView(currentTab);
        if (view != null && view instanceof CommunityPageListView) {
            AliAnalytics.logCommunityV3(getPageNameWithId(), isClose ? "Close_Community_Recommend_User" : "Community_Recommend_User_Enter", null, null);
        }
    }

    /**
     * Copies only non-null categories with an id into a new list, so the caller can append to the
     * result without changing the manager's list.
     */
    private List<CategorySimple> filterValidCategories(List<CategorySimple> categorySimples) {
        List<CategorySimple> listSimple = new ArrayList<>();
        if (categorySimples != null) {
            for (CategorySimple c : categorySimples) {
                if (c != null && c.getId() != null) {
                    listSimple.add(c);
                }
            }
        }
        return listSimple;
    }

    /**
     * Scans the stored views for one whose integer tag equals the index. It returns null when none
     * matches, tabViews is empty, or a tag cannot be read.
     */
    private View findTabView(int current) {
        if (tabViews == null) {
            return null;
        }
        for (int i = 0; i < tabViews.size(); i++) {
            View view = tabViews.valueAt(i);
            if (view != null) {
                int index = -1;
                try {
                    index = (int) view.getTag();
                } catch (Exception e) {
                }
                if (index == current) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Detects the appended "mine" entry by its id -10000, skipping null entries and null ids.
     */
    public boolean isContainerMineCategory(List<CategorySimple> categories) {
        if (categories != null && categories.size() > 0) {
            for (int i = 0; i < categories.size(); i++) {
                CategorySimple categorySimple = categories.get(i);
                if (categorySimple != null && categorySimple.getId() != null) {
                    if (categorySimple.getId() == -10000L) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Falls back to cid 2 when no current view exists or it is of another type; 2 is also the
     * default request cid in loadCategories.
     */
    public long getCurrentCid() {
        View view = findTabView(currentTab);
        if (view instanceof CommunityPageListView) {
            return ((CommunityPageListView) view).getCid();
        } else if (view instanceof CommunityVideoListView) {
            return ((CommunityVideoListView) view).getCid();
        } else if (view instanceof CommunityQuestionAndAnswerView) {
            return ((CommunityQuestionAndAnswerView) view).getCid();
        }
        return 2;
    }

    public int getCurrentItem() {
        return currentTab;
    }


    private void openOperList() {
        Intent intent = new Intent(getContext(), CommunityOperListActivity.class);
        startActivity(intent);
    }

    private void openNewTopic() {
        Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
        startActivity(intent);
    }

    /**
     * Any exception from building or following the route is dropped.
     */
    private void openQuestionAdd() {
        try {
            RouteUrl urlObj = new RouteUrl.Builder("qbb6url://parent/idea/question/add")
                    .withInt("router", 5)
                    .withString("From", getPageName())
                    .build();
            QbbRouter.with(getContext()).build(urlObj).go();
        } catch (Exception e) {
        }
    }

    @Override
    public void resetFragmentCreateTime() {
        super.resetFragmentCreateTime();
        // Restarts the page timer as well as the base timer.
        pageStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void addPageReadLog() {
        AliAnalytics.logPageEvent("Community_Main##" + mPageId, "Page_Read",
                mLogTrack, AliAnalytics.getH5LogExtInfo(getDuration(), null));
        //记录离开页面的
        logLeaveTab(currentTab, true);
    }


    @Override
    public void addBackLog() {
        HashMap<String, String> map = new HashMap<>(1);
        map.put("Duration", String.valueOf(SystemClock.elapsedRealtime() - mFragmentCreateTime));
        AliAnalytics.logPageEvent("Community_Main##" + mPageId, "Back", mLogTrack, map);
        //记录回到页面的
        logBackTab(currentTab);
    }


    /**
     * Logs a Back event for the tab at index with the time since pageStartTime; out-of-range
     * indexes and null ids log nothing. pageStartTime is reset in every case, so the next duration
     * counts from this call.
     */
    private void logBackTab(int index) {
        if (index >= 0 && !ArrayUtils.isEmpty(categories) && index < categories.size()) {
            CategorySimple item = categories.get(index);
            if (item.getId() != null) {
                long cid = item.getId();
                long duration = SystemClock.elapsedRealtime() - pageStartTime;
                AliAnalytics.logPageEvent(getPageName(index) + "##" + mPageId, "Back", null, buildLogExtras(cid, duration));
            }
        }
        pageStartTime = SystemClock.elapsedRealtime();
    }


    /**
     * Logs only when a previous tab exists, and only when it differs from current or isBack is
     * set. For example, with lastTab 1 and current 1, only the back path logs; with lastTab 1 and
     * current 3, it logs the time spent on tab 1. An index past the category list logs nothing.
     */
    private void logLeaveTab(int current, boolean isBack) {
        if (lastTab >= 0 && (lastTab != current || isBack)) {
            if (!ArrayUtils.isEmpty(categories) && !(lastTab >= categories.size())) {
                CategorySimple simple = categories.get(lastTab);
                if (simple.getId() != null) {
                    long duration = SystemClock.elapsedRealtime() - tabStartTime;
                    AliAnalytics.logPageEvent(getPageName(lastTab), "Page_Read", null, buildLogExtras(simple.getId(), duration));
                }
            }
        }
    }

    /**
     * Always includes Cid. Duration is added only when positive, so the -1 used by the Switch
     * event omits it.
     */
    private HashMap<String, String> buildLogExtras(long cid, long duration) {
        HashMap<String, String> extras = new HashMap<>();
        extras.put("Cid", String.valueOf(cid));
        if (duration > 0) {
            extras.put("Duration", String.valueOf(duration));
        }
        return extras;
    }


    /**
     * Returns null for null categories or ids. Cid 2012 builds a video list, 2013 a question view,
     * and every other id, including the local "mine" entry, a page list.
     */
    private View createTabView(CategorySimple categorySimple) {
        if (categorySimple == null) {
            return null;
        }
        if (categorySimple.getId() == null) {
            return null;
        }
        long cid = categorySimple.getId();
        View view;
        if (cid == 2012L) {
            view = createVideoListView(categorySimple);
        } else if (cid == 2013L) {
            view = createQuestionView(categorySimple);
        } else {
            view = createPageListView(categorySimple);
        }
        return view;
    }

    /**
     * The tab views' url clicks are forwarded to the fragment's own onQbb6Click.
     */
    private CommunityBaseListView.OnQbb6UrlListener qbb6UrlListener = new CommunityBaseListView.OnQbb6UrlListener() {

        @Override
        public void onQbb6Click(String url) {
            CommunityMainFragment.this.onQbb6Click(url);
        }
    };

    private CommunityBaseListView.OnPlayVideoListener playVideoListener = new CommunityBaseListView.OnPlayVideoListener() {

        @Override
        public void onPlayVideo(boolean isVideo, Object obj) {
            // Passes this fragment as the custom-intent callback, so putCustomExtras marks the
            // play intent.
            PlayVideoUtils.playVideo(CommunityMainFragment.this, 0L, 0L, isVideo, obj, false, false, false, CommunityMainFragment.this);
        }

        @Override
        public void onAdVideoClick(FileItem fileItem) {
            PlayVideoUtils.playVideo(getBTActivity(), fileItem);
        }
    };

    private CommunityBaseListView.OnCanLogListener canLogListener = new CommunityBaseListView.OnCanLogListener() {
        @Override
        public boolean onCanLog() {
            // Page lists are always allowed to log.
            return true;
        }
    };


    private CommunityBaseListView.OnAdCloseClickListener adCloseListener = new CommunityBaseListView.OnAdCloseClickListener() {
        @Override
        public void onAdCloseClick(CommunityPromItem item) {
            // A closed promotion's ad item is added to the shared close list.
            if (item != null) {
                AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
            }
        }
    };

    private CommunityBaseListView.OnUserCacheGetListener userCacheListener = new CommunityBaseListView.OnUserCacheGetListener() {
        @Override
        public CommunityUserCacheHelper getUserCacheHelper() {
            return userCacheHelper;
        }
    };


    private View createPageListView(CategorySimple item) {
        BaseActivity activity = getBTActivity();
        CommunityPageListView communityPageListView = new CommunityPageListView(activity);
        // Only page lists receive the measured content text height.
        communityPageListView.onCreate(activity, item, mPageId, contentTextHeight);
        return communityPageListView;
    }

    private View createVideoListView(CategorySimple item) {
        BaseActivity activity = getBTActivity();
        CommunityVideoListView communityVideoListView = new CommunityVideoListView(activity);
        communityVideoListView.onCreate(activity, item, mPageId);
        return communityVideoListView;
    }

    private View createQuestionView(CategorySimple item) {
        BaseActivity activity = getBTActivity();
        CommunityQuestionAndAnswerView questionView = new CommunityQuestionAndAnswerView(activity);
        questionView.onCreate(activity, item, mPageId);
        return questionView;
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // Marks video-play intents started from this screen.
        intent.putExtra("from_community", true);
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean loadError, String text) {
        DWViewUtils.setClickableEmptyViewVisible(mEmpty,
                getContext(), visible, loadError, text, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isStateFinished() && categoryRequestId == 0) {
                            CommunityMgr communityMgr = CommunityMgr.getInstance();
                            categoryRequestId = communityMgr.requestCategories(cid, true);
                            refreshingCategories = true;
                            setState(1, false, true, true);
                            if (topHorizontalView != null) {
                                topHorizontalView.setClickIndex(-1);
                            }
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return getPageName(-1);
    }

    @Override
    public String getBackPageNameWithId() {
        return "Community_Main##" + mPageId;
    }

    /**
     * An index of -1 means the current tab. The name comes from that tab's view when it is a
     * CommunityBaseListView, and is "Community_Main" otherwise.
     */
    public String getPageName(int current) {
        int index = current == -1 ? currentTab : current;
        View view = findTabView(index);
        if (view != null && view instanceof CommunityBaseListView) {
            return ((CommunityBaseListView) view).getPageName();
        }
        return "Community_Main";
    }


    private void showAddPopup() {
        // The popup is built once and reused. Item 0 opens a new topic, 1 opens the camera through
        // the router provider, and 2 routes to the question add page; other types do nothing.
        if (topicPopup == null) {
            topicPopup = new TopicPopupWindow(getContext(), new TopicPopupWindow.OnItemClickListener() {

                @Override
                public void onItemClick(int itemType) {
                    switch (itemType) {
                        case 0:
                            openNewTopic();
                            AliAnalytics.logLifeV3(getPageNameWithId(), "Add_Post", null, null);
                            break;
                        case 1:
                            AliAnalytics.logLifeV3(getPageNameWithId(), "Add_Video", null, null);
                            QbbRouter.with().build("qbb6url://app/provider/bt")
                                    .forProvider()
                                    .callMethod(null, "startCameraActivityForMakeMV", Void.class, getActivity(), 0);
                            break;
                        case 2:
                            AliAnalytics.logLifeV3(getPageNameWithId(), "Click_Quiz", null, null);
                            openQuestionAdd();
                            break;
                        default:
                            break;
                    }

                }
            });
        }
        // A click while the popup is already showing does nothing and logs nothing.
        if (topicPopup.isShowing()) {
            return;
        }
        topicPopup.showAsDropUp(addPostIv);
        AliAnalytics.logLifeV3(getPageNameWithId(), "Add", null, null);
    }

    /**
     * Scrolls the current tab's list back to the top when it is a CommunityBaseListView.
     */
    public void smoothMoveToTop() {
        View view = findTabView(currentTab);
        if (view != null && view instanceof CommunityBaseListView) {
            ((CommunityBaseListView) view).smoothMoveToTop();
        }
    }
}
