/*
 * Runs the community home screen: a horizontal strip of categories on top and, under it, one list
 * view per category, built on first use and swapped into the root layout as the user changes tabs.
 * Categories come from CommunityMgr's memory cache or, when that is empty, from a request whose
 * reply arrives through a registered message receiver and is matched by categoryRequestId. Built
 * views are cached in tabViews by category id and tagged with their strip index; currentIndex and
 * lastIndex decide which view is attached, which view is told it is current, and which duration
 * logs fire. The fragment also drives the follow red point, a recommended-users dialog and the
 * publish button with its popup.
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

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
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
import com.dw.btime.config.OnScrollOperator;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.life.BaseListFragment;
import com.dw.btime.config.life.OnPageReadListener;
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

public class CommunityMain2Fragment extends BaseListFragment implements ICategoryRefresh, CommunityTopHorizontalView.OnCommunityTopItemOperListener, OnScrollOperator, OnPageReadListener, PlayVideoUtils.OnPlayVideoCustomIntent {
    /**
     * Height of the community content text view, measured once and cached in CommunitySp, then
     * passed to each page list view when it is created.
     */
    private int contentTvHeight = 0;

    /**
     * Elapsed-realtime start of the current tab visit, used for the Back log. logPageLeave sets it
     * to 0 and skips logging while it is 0.
     */
    private long pageStartTime = 0;
    /**
     * Elapsed-realtime of the last tab switch or onVisible. logTabRead measures the Page_Read
     * duration from this value.
     */
    private long tabSwitchTime = 0;
    /**
     * Category id read from the arguments in onActivityCreated, -1 when absent. loadCategories
     * maps values that are not positive to 2 before requesting; the empty-view retry passes this
     * field as it is.
     */
    private long cid = -1;
    /**
     * 0 means no request is in flight. The id is set when a request is sent and cleared when the
     * matching reply arrives, so replies to other requests are ignored and no second request is
     * started meanwhile.
     */
    private int categoryRequestId = 0;//分类请求ID
    private int currentIndex = -1;//当前分类index
    /**
     * Index of the tab selected before the current one. Selection code reads it before overwriting
     * it, to log the leave and to detach the old view.
     */
    private int lastIndex = -1;
    /**
     * onVisible skips the RefreshHelper refresh while this is true. onCreate sets it, and onResume
     * and onVisible clear it.
     */
    private boolean pendingRefresh = false;
    /**
     * True while a category request is outstanding; child list views read it through
     * isRefreshCategory.
     */
    private boolean refreshingCategory = false;
    /**
     * -1 means no clear broadcast is pending; checkRedPoint stores a fresh value before each
     * broadcast.
     */
    private int redPointToken = -1;//红点的随机token，用于忽略自己发出的清除消息
    private RelativeLayout rootLayout;
    private ImageView operView;
    private ImageView add_post;//发布按钮
    private TopicPopupWindow topicPopupWindow;
    private CommunityTopHorizontalView topHorizontalView;
    private List<CategorySimple> categoryList;
    /**
     * Tab views keyed by category id. Each view's tag holds its strip index, which getViewAt and
     * updateTabState scan for.
     */
    private LongSparseArray<View> tabViews;

    /**
     * Hands qbb6 URL clicks from any tab view to the fragment's own onQbb6Click.
     */
    private CommunityBaseListView.OnQbb6UrlListener qbb6UrlListener = new CommunityBaseListView.OnQbb6UrlListener() {
        @Override
        public void onQbb6Click(String qbb6Url) {
            CommunityMain2Fragment.this.onQbb6Click(qbb6Url);
        }
    };

    /**
     * Video callbacks shared by the page and question views. Normal playback goes through
     * PlayVideoUtils with this fragment as the custom-intent hook, so putCustomExtras adds
     * from_community to the play intent.
     */
    private CommunityBaseListView.OnPlayVideoListener playVideoListener = new CommunityBaseListView.OnPlayVideoListener() {
        @Override
        public void onPlayVideo(boolean isWeb, Object data) {
            PlayVideoUtils.playVideo(CommunityMain2Fragment.this, 0, 0, isWeb, data, false,
                    false, false, CommunityMain2Fragment.this);
        }

        @Override
        public void onAdVideoClick(FileItem fileItem) {
            PlayVideoUtils.playVideo(getBTActivity(), fileItem);
        }
    };

    /**
     * Lets tab views write their logs in every case.
     */
    private CommunityBaseListView.OnCanLogListener canLogListener = new CommunityBaseListView.OnCanLogListener() {
        @Override
        public boolean onCanLog() {
            return true;
        }
    };

    /**
     * Adds the closed item's ad to AdCloseHelper's close list; a null item is ignored.
     */
    private CommunityBaseListView.OnAdCloseClickListener adCloseListener = new CommunityBaseListView.OnAdCloseClickListener() {
        @Override
        public void onAdCloseClick(CommunityPromItem promItem) {
            if (promItem != null) {
                AdCloseHelper.getInstance().addAdToCloseList(promItem.adBaseItem);
            }
        }
    };

    /**
     * Shared user cache, created by cacheUserInfos from category feed data and handed to each base
     * list view through userCacheGetListener. It stays null until the first category reply.
     */
    private CommunityUserCacheHelper userCacheHelper;
    private CommunityBaseListView.OnUserCacheGetListener userCacheGetListener = new CommunityBaseListView.OnUserCacheGetListener() {
        @Override
        public CommunityUserCacheHelper getUserCacheHelper() {
            return userCacheHelper;
        }
    };
    /**
     * Users from the last successful welcome-flagged recommend reply. A positive click in the
     * dialog clears it.
     */
    private List<User> recommUsers;


    /**
     * Stores cid under key_cid; onActivityCreated reads it back, with -1 as the default.
     */
    public static CommunityMain2Fragment newInstance(long cid) {
        Bundle args = new Bundle();
        args.putLong("key_cid", cid);
        CommunityMain2Fragment fragment = new CommunityMain2Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        CommunitySp spCommunity = CommunitySp.getInstance();
        // A negative stored height means none has been measured yet. In that case the text view is
        // inflated and measured at screen width, 10 is added, and the result is persisted so later
        // creations skip the measurement.
        int height = spCommunity.getCommunityContentTvHeight();
        if(height < 0){
            TextView contentTv = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.community_content_text_view,null);
            height = DWViewUtils.measureTextViewHeight(contentTv,screenWidth) + 10;
            spCommunity.setCommunityContentTvHeight(height);
        }
        contentTvHeight = height;
        // Marks the initial load as pending so the first onVisible does not also run a
        // RefreshHelper refresh.
        pendingRefresh = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.community_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mAliLog must exist before any tab view is built, because each tab view constructor takes
        // it.
        mAliLog = new AliAnalytics(view);
        initViews();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // cid is read here, after onViewCreated, so loadCategories below can already use
            // topHorizontalView.
            cid = bundle.getLong("key_cid", -1);
        }
        BaseActivity activity = getBTActivity();
        Intent intent = null;
        if(activity != null){
            intent = activity.getIntent();
        }
        int type = 0;
        if(intent != null){
            // The host activity's type extra defaults to 0 and is used only in the Enter_Community
            // log.
            type = intent.getIntExtra("type", 0);
        }
        AliAnalytics.logCommunityV3(getPageNameWithId(), "Enter_Community", null, AliAnalytics.getLogExtInfo(null, String.valueOf(type), null, null,
                null, null, null, null));
        loadCategories(cid);
    }

    private void initViews() {
        mEmpty = findViewById(R.id.empty);
        // The empty view consumes touches so they do not reach the views beneath it.
        DWViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mProgress = findViewById(R.id.progress);
        operView = (ImageView) findViewById(R.id.oper_iv);
        updateOperView();
        add_post = (ImageView) findViewById(R.id.img_add_post);
        add_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user with no name gets the fix-name dialog instead of the publish popup.
                if (ConfigUtils.isEmptyUserName()) {
                    ConfigCommonUtils.showFixNameErrorDlg(getBTActivity(),
                            0, 0L);
                } else {
                    showAddPopup();
                }

            }
        });
        BtBottomLineHelper.initTitleBarBottomLineGone((ImageView) findViewById(R.id.bottom_line_iv));
        operView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks act only for operators; updateOperView also hides the button for everyone
                // else.
                if (ConfigUtils.isOperator()) {
                    startOperList();
                }
            }
        });
        topHorizontalView = (CommunityTopHorizontalView) findViewById(R.id.top_group);
        topHorizontalView.setListener(this);
        rootLayout = (RelativeLayout) findViewById(R.id.root);
    }

    /**
     * Shows cached categories at once, with animation. Only when memory holds none does it show
     * the loading state and request them, with cid defaulting to 2 when it is not positive. The
     * request is skipped while categoryRequestId shows one is in flight. Example: cidIn -1 and an
     * empty cache lead to requestCategories(2, true).
     */
    private void loadCategories(long cidIn) {
        CommunityMgr mgr = CommunityMgr.getInstance();
        List<CategorySimple> categoryList = mgr.getCategoryListInMemory();
        boolean requesting = false;
        if (categoryList == null || categoryList.isEmpty()) {
            setState(1, false, true, false);
            requesting = true;
        } else {
            setState(0, false, false, false);
            // Items that are null or have no id are dropped before display, so the strip never
            // receives them.
            categoryList = filterValidCategories(categoryList);
            showCategories(categoryList, true);
        }
        long cid = cidIn > 0 ? cidIn : 2L;
        if (requesting && categoryRequestId == 0) {
            categoryRequestId = mgr.requestCategories(cid, true);
            refreshingCategory = true;
            if(topHorizontalView != null){
                // Resets the strip's click index to -1 while categories reload.
                topHorizontalView.setClickIndex(-1);
            }
        }
    }

    /**
     * Adds the user infos from each category's feed data to userCacheHelper. The helper is created
     * on the first call, even when the list is empty or null.
     */
    private void cacheUserInfos(List<CategorySimple> list) {
        if (userCacheHelper == null) {
            userCacheHelper = new CommunityUserCacheHelper();
        }
        if (list != null && !list.isEmpty()) {
            for (CategorySimple item : list) {
                if (item.getFeedsItemDataList() != null) {
                    List<User> users = item.getFeedsItemDataList().getUserInfos();
                    if (users != null && !users.isEmpty()) {
                        userCacheHelper.addUserCache(users);
                    }
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("clear_follow_red", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // checkRedPoint sends this message with the current redPointToken, so this
                // fragment skips its own broadcast. A clear from any other sender hides the red
                // point and resets the token.
                if (msg != null && msg.arg1 != redPointToken) {
                    redPointToken = -1;
                    hideCommunityRed();
                }
            }
        });

        registerMessageReceiver("show_new_topic_after_follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                DWViewUtils.setViewVisible(add_post);
            }
        });

        registerMessageReceiver("/community/category/list/get/v2", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = 0;
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    requestId = bundle.getInt("requestId", 0);
                }
                // Only the reply matching the in-flight categoryRequestId is handled. A requestId
                // of 0 never matches because 0 means no request is in flight.
                if (requestId != 0 && requestId == categoryRequestId) {
                    refreshingCategory = false;
                    categoryRequestId = 0;
                    setState(0, false, false, false);
                    // The manager's list is used whether the request succeeded or failed. On
                    // failure, the empty view with the network-error look appears only when that
                    // list is null or empty.
                    List<CategorySimple> list = CommunityMgr.getInstance().getCategoryList();
                    cacheUserInfos(list);
                    List<CategorySimple> validList = filterValidCategories(list);
                    showCategories(validList, false);
                    if (isMessageOK(msg)) {
                        // After a successful category load, the recommended-users dialog may
                        // follow.
                        checkRecommUsers();
                    } else {
                        if (list == null || list.isEmpty()) {
                            setEmptyVisible(true, true, null);
                        }
                    }
                }
            }
        });
        registerMessageReceiver("/community/recommend/user/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                boolean fromWelcome = bundle.getBoolean("community_from_welcome", false);
                // Only replies flagged community_from_welcome are handled. If the dialog cannot
                // show now, recommUsers is kept, and checkShowRecommUser can use it on a later
                // onVisible.
                if (fromWelcome && isMessageOK(msg)) {
                    UserListRes res = (UserListRes) msg.obj;
                    if (res != null) {
                        recommUsers = res.getUserList();
                    }
                    if (CommunityMgr.isNeedShowRecommDlg && isFragmentVisible()) {
                        showRecommUsersDialog(recommUsers);
                    }
                }
            }
        });
        registerMessageReceiver("show_new_topic_after_follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                DWViewUtils.setViewVisible(add_post);
            }
        });
        registerMessageReceiver("/community/category/item/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long cid = -1;
                    if (bundle != null) {
                        cid = bundle.getLong("community_cid", -1);
                    }
                    // A successful item-list reply for category 1 brings the publish button back.
                    if (cid == 1L) {
                        DWViewUtils.setViewVisible(add_post);
                    }
                }
            }
        });
        registerMessageReceiver("/remind/unread_count/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Each successful unread-count reply re-checks the red point for the current
                // category.
                if (isMessageOK(msg)) {
                    checkRedPoint();
                }
            }
        });
    }

    /**
     * Lets the current tab view add its exposure log when the page becomes visible; other view
     * types are ignored.
     */
    private void addCurrentViewLog() {
        View view = getViewAt(currentIndex);
        if (view instanceof CommunityPageListView) {
            ((CommunityPageListView) view).addLogIfNeed();
        } else if (view instanceof CommunityVideoListView) {
            ((CommunityVideoListView) view).addLogIfNeed();
        } else if (view instanceof CommunityQuestionAndAnswerView) {
            ((CommunityQuestionAndAnswerView) view).addLogIfNeed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        pendingRefresh = false;
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // pageStartTime restarts only when this fragment's activity is on top of ActivityStack,
        // while tabSwitchTime restarts on every onVisible.
        if (ActivityStack.getTopActivity() == getActivity()) {
            pageStartTime = SystemClock.elapsedRealtime();
        }
        tabSwitchTime = SystemClock.elapsedRealtime();
        updateOperView();
        FragmentActivity activity = getActivity();
        checkShowRecommUser();
        addCurrentViewLog();
        refreshEmptyAt(currentIndex);
        // Refreshes the current tab only when RefreshHelper asks and the initial load is no longer
        // pending. isInited and isOnCreate are both false here.
        if (!pendingRefresh && RefreshHelper.needRefresh(activity)) {
            if (currentIndex >= 0) {
                updateTabState(currentIndex, false, false);
            }
        }
        checkRedPoint();
        // Any failure of the provider call is ignored so onVisible can continue.
        try { QbbRouter.with().build("qbb6url://app/provider/bt").forProvider().callMethod(null, "setMovieControllerCommunity", Void.class); }catch (Exception e){ }
        CommunityUtils.checkNotification(getContext(),getPageNameWithId(),1);
        // Runs later on the app handler rather than inside onVisible. Each cached video view
        // resumes its WebP playback, and exceptions from a single view are swallowed.
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (tabViews != null) {
                    int size = tabViews.size();
                    for (int i=0; i<size; i++) {
                        View view = tabViews.valueAt(i);
                        if (view instanceof CommunityVideoListView) {
                            try {
                                ((CommunityVideoListView) view).resumeWebp();
                            } catch (Exception e) {

                            }
                        }
                    }
                }
            }
        });
        pendingRefresh = false;
    }

    @Override
    public void onInVisible() {
        super.onInVisible();
        //开启视频配置的autoSync
        VideoConfig.autoSync = true;
    }

    @Override
    public void onDestroy() {
        // Each cached tab view gets its own onDestroy, the manager's temporary and more-item
        // caches are dropped, and a category request still in flight is cancelled.
        super.onDestroy();
        if (topHorizontalView != null) {
            topHorizontalView.uninitialize();
        }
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
        if (categoryRequestId != 0) {
            CommunityMgr.getInstance().cancelRequest(categoryRequestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK; any other result is ignored.
        if (resultCode != -1) {
            return;
        }
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_NAME_FIXED) {
            int fromAction = -1;
            long id = 0;
            if (data != null) {
                fromAction = data
                        .getIntExtra("from_community_fix_action", -1);
                id = data
                        .getLongExtra("id", 0);
            }
            // fromAction 0 opens a new topic. 1 opens the topic screen in comment mode for the
            // returned post id. Any other value, including the -1 default when data is null, does
            // nothing.
            if (fromAction == 0) {
                startNewTopic();
            } else if (fromAction == 1) {
                Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
                intent.putExtra("community_from_comment", true);
                intent.putExtra("community_post_id", id);
                startActivity(intent);
            }
        }
    }

    private void showCategories(List<CategorySimple> list, boolean anim) {
        // A null or empty list shows the empty view without the network-error look and leaves the
        // strip and categoryList unchanged.
        if (list == null || list.isEmpty()) {
            setEmptyVisible(true, false, null);
            return;
        }
        setEmptyVisible(false, false, null);
        if (topHorizontalView == null) {
            return;
        }
        // categoryList is set only when the strip exists. It refers to the same list that may get
        // the extra entry below.
        categoryList = list;
        // Unless the list already holds id -10000, an entry with that id and the mine label is
        // appended, so the strip ends with it. The check keeps repeated loads from adding it
        // twice.
        if (!isContainerMineCategory(list)) {
            CategorySimple categorySimple = new CategorySimple();
            categorySimple.setId(-10000L);
            categorySimple.setName(getString(R.string.mine));
            list.add(categorySimple);
        }
        topHorizontalView.initialize(list, anim);
    }

    @Override
    public void onTopItemClick(int index) {
        // Clicking the current tab again does nothing. currentIndex changes before selectTab so
        // attachTabView attaches the new view, while lastIndex still names the old tab until after
        // the switch, so that tab is detached and its leave is logged.
        if (currentIndex != index) {
            currentIndex = index;
            selectTab(index, false, false);
            lastIndex = index;
        }
    }

    @Override
    public void onTopInited(int currentIndex, boolean inited) {
        // The parameter shadows the field. Unlike a click, this always selects the tab and passes
        // isOnCreate as true.
        this.currentIndex = currentIndex;
        selectTab(currentIndex, true, inited);
        lastIndex = currentIndex;
    }

    @Override
    public void onClickMe() {
        // Opens the signed-in user's community page; openMyCommunity ignores a uid of 0.
        openMyCommunity(UserDataMgr.getInstance().getUID());
        HashMap<String,String> map = new HashMap<>();
        map.put("Type", "My");
        AliAnalytics.logCommunityV3("Community_Main##" + mPageId,
                "Click", null, map);
    }


    /**
     * Order matters: the strip is updated first, then the view is built or reattached, then tab
     * state and logs are switched. Nothing happens before rootLayout exists.
     */
    private void selectTab(int index, boolean isOnCreate, boolean inited) {
        if (rootLayout == null) {
            return;
        }
        if (topHorizontalView != null) {
            topHorizontalView.update(index);
        }
        ensureTabView(index);
        switchToTab(index, inited, isOnCreate);
    }

    /**
     * Returns without work for an empty list, an out-of-range index, a null item or a null id.
     * tabViews is created on first use.
     */
    private void ensureTabView(int index) {
        if (ArrayUtils.isEmpty(categoryList)) {
            return;
        }
        if (!ArrayUtils.inRange(categoryList, index)) {
            return;
        }
        CategorySimple categorySimple = categoryList.get(index);
        if (categorySimple == null) {
            return;
        }
        if (categorySimple.getId() == null) {
            return;
        }
        if (tabViews == null) {
            tabViews = new LongSparseArray<>();
        }
        attachTabView(categorySimple.getId(), index, categorySimple);
    }

    /**
     * Builds and caches the category's view if needed, but attaches it only when index equals
     * currentIndex. A video view is added to rootLayout once, when first created, and is
     * afterwards made visible and reattached. Any other view is removed from its parent and
     * re-added each time. The previous tab's view is hidden and detached if it is a video view, or
     * removed otherwise. Listeners are set again on every attach.
     */
    private void attachTabView(long cid, int index, CategorySimple categorySimple) {
        View view = tabViews.get(cid);
        boolean firstCreate = false;;
        if (view == null) {
            view = createTabView(categorySimple);
            if (view != null) {
                // The tag stores the strip index that getViewAt and updateTabState look up.
                view.setTag(index);
                ViewGroup.LayoutParams lp = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                view.setLayoutParams(lp);
                tabViews.put(cid, view);
            }
            // Set even when createTabView returned null; the view null check below then skips the
            // attach.
            firstCreate = true;
        }
        if (view != null && index == currentIndex) {
            boolean isPlay = view instanceof CommunityVideoListView;
            if (isPlay) {
                if (firstCreate) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup)parent).removeView(view);
                    }
                }
            } else {
                ViewParent parent = view.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(view);
                }
            }
            // lastIndex still names the previous tab here. When it equals index, this is the same
            // view, which is hidden or removed and then shown or added again below.
            View lastView = getViewAt(lastIndex);
            if (lastView instanceof CommunityVideoListView) {
                lastView.setVisibility(View.GONE);
                ((CommunityVideoListView)lastView).detachedFromWindow();
            } else if (lastView != null) {
                ViewParent parent = lastView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup)parent).removeView(lastView);
                }
            }
            if (isPlay) {
                if (firstCreate) {
                    // Inserting at position 0 puts the tab view first among rootLayout's children,
                    // so it draws under the other children.
                    rootLayout.addView(view, 0);
                } else {
                    view.setVisibility(View.VISIBLE);
                    ((CommunityVideoListView) view).attachedToWindow();
                }
            } else {
                rootLayout.addView(view, 0);
            }
            if (view instanceof CommunityPageListView) {
                ((CommunityPageListView) view).setOnQbb6UrlListener(qbb6UrlListener);
                ((CommunityPageListView) view).setOnPlayVideoListener(playVideoListener);
                ((CommunityPageListView) view).setOnAdCloseClickListener(adCloseListener);
                ((CommunityPageListView) view).setOnCanLogListener(canLogListener);
            } else if (view instanceof CommunityQuestionAndAnswerView) {
                ((CommunityQuestionAndAnswerView) view).setOnAdCloseClickListener(adCloseListener);
                ((CommunityQuestionAndAnswerView) view).setOnQbb6UrlListener(qbb6UrlListener);
                ((CommunityQuestionAndAnswerView) view).setOnPlayVideoListener(playVideoListener);
            } else if (isPlay) {
                ((CommunityVideoListView) view).setOnQbb6UrlListener(qbb6UrlListener);
            }
            // Each base list view can read the shared user cache and ask this fragment whether
            // categories are still refreshing.
            if (view instanceof CommunityBaseListView) {
                ((CommunityBaseListView) view).setUserCacheGetListener(userCacheGetListener);
                ((CommunityBaseListView) view).setICategoryRefresh(this);
            }
        }
    }

    private void switchToTab(int index, boolean isInited, boolean isOnCreate) {
        // Tab state and the red point update even when no categories are held; logging and the
        // publish button need a category list.
        updateTabState(index, isInited, isOnCreate);
        checkRedPoint();
        if (categoryList == null || categoryList.isEmpty()) {
            return;
        }
        // The previous tab's read time is closed before tabSwitchTime restarts. The leave log
        // fires only when the tab actually changed, and it zeros pageStartTime before the restart
        // below.
        logTabRead(index, false);
        tabSwitchTime = SystemClock.elapsedRealtime();
        if (lastIndex != index) {
            logPageLeave(lastIndex);
        }
        pageStartTime = SystemClock.elapsedRealtime();
        CategorySimple categorySimple = categoryList.get(index);
        if (categorySimple != null && categorySimple.getId() != null) {
            // The Switch log passes -1 as duration, so buildDurationMap records only Cid.
            AliAnalytics.logCommunityV3("Community_Main##" + mPageId, "Switch", null, buildDurationMap(categorySimple.getId(), -1));
        }
        // Category 1 follows the page view's topic flag; any other category shows the button.
        if (shouldShowAddPost()) {
            DWViewUtils.setViewVisible(add_post);
        } else {
            DWViewUtils.setViewGone(add_post);
        }
    }

    /**
     * Every cached view whose tag differs from index is marked non-current, and the matching view
     * is marked current. If that view's empty state needs refreshing, the refresh takes its place
     * and autoRefresh is skipped.
     */
    private void updateTabState(int index, boolean isInited, boolean isOnCreate) {
        if (tabViews == null) {
            return;
        }
        int size = tabViews.size();
        View currentView = null;
        int tabIndex = -1;
        for (int i = 0; i < size; i++) {
            View view = tabViews.valueAt(i);
            if (view != null) {
                try {
                    tabIndex = (int) view.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (tabIndex == index) {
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
            ((CommunityBaseListView) currentView).setCurrentTab(true);
            if (((CommunityBaseListView) currentView).refreshEmptyIfNeed()) {
                return;
            }
            ((CommunityBaseListView) currentView).autoRefresh(isOnCreate, true);
        }
    }

    /**
     * 按需刷新指定位置tab的空状态
     *
     * @param index
     * @return refreshEmptyIfNeed的结果
     */
    private boolean refreshEmptyAt(int index) {
        // Returns false when no view is cached at that index or the view is not a base list view.
        View view = getViewAt(index);
        if (view == null) {
            return false;
        }
        if (view instanceof CommunityBaseListView) {
            return ((CommunityBaseListView) view).refreshEmptyIfNeed();
        }
        return false;
    }

    public void checkRedPoint() {
        // On category 1, the page view refreshes its follow tab, the red point is hidden, and
        // clear_follow_red is broadcast with a new random token between 0 and 100000. The receiver
        // above skips that broadcast because the token matches. On other categories the red point
        // shows if CommunitySp reports a flag update.
        long cid = getCurrentCid();
        if (cid == 1L) {
            View view = getViewAt(currentIndex);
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

    /**
     * 显示关注红点
     */
    public void setUpCommunityRed() {
        if (CommunitySp.isCommunityNewFlagUpdate() && topHorizontalView != null) {
            topHorizontalView.showFollowRedPoint();
        }
    }

    /**
     * 隐藏关注红点
     */
    public void hideCommunityRed() {
        if (topHorizontalView != null) {
            topHorizontalView.hideFollowRedPoint();
        }
        CommunitySp spCommunity = CommunitySp.getInstance();
        // Copying the cloud flag time into the local flag time records the hide in CommunitySp as
        // well as on screen.
        long localTime = spCommunity.getCommunityFlagCloudTime();
        spCommunity.setCommunityFlagLocalTime(localTime);
    }

    /**
     * Runs from initViews and from every onVisible, so a change in operator status shows up when
     * the page returns.
     */
    private void updateOperView() {
        if (operView == null) {
            return;
        }
        if (ConfigUtils.isOperator()) {
            operView.setVisibility(View.VISIBLE);
        } else {
            operView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isRefreshCategory() {
        return refreshingCategory;
    }


    /**
     * Prefers recommUsers from the last reply and falls back to CommunityMgr's list. Before the
     * dialog shows, the visit-zero flag, the saved show flag and the static need flag are all
     * cleared, so it appears once until something sets them again. A positive click clears
     * recommUsers; both buttons log.
     */
    public void checkShowRecommUser() {
        List<User> users = recommUsers;
        if (users == null || users.isEmpty()) {
            users = CommunityMgr.getInstance().getRecommUsers();
        }
        if (shouldShowRecommUser()) {
            if (users != null && users.size() > 0 && isFragmentVisible()) {
                CommunityMgr.getInstance().isVisitNumZero = false;
                CommunitySp.getInstance().setCommunityShowRecommUserFlag(false);
                CommunityMgr.isNeedShowRecommDlg = false;
                CommunityDialogUtils.showCommunityRecommUsersDialog(getContext(), users, new DWDialog.OnDlgClickListener() {
                    @Override
                    public void onPositiveClick() {
                        if (recommUsers != null) {
                            recommUsers.clear();
                        }
                        logRecommUser(false);
                    }

                    @Override
                    public void onNegativeClick() {
                        logRecommUser(true);
                    }
                });
            }
        }
    }

    /**
     * Requests the users from the server when none are held, and the recommend receiver shows the
     * dialog on reply. Otherwise the dialog shows now.
     */
    private void checkRecommUsers() {
        if (shouldShowRecommUser()) {
            CommunityMgr mgr = CommunityMgr.getInstance();
            List<User> users = recommUsers;
            if (users == null || users.isEmpty()) {
                mgr.requestRecommUsers(0, true);
            } else {
                showRecommUsersDialog(users);
            }
        }
    }


    /**
     * Sets the static isNeedShowRecommDlg when the visit-zero flag or the saved preference asks
     * for the dialog. It never sets it back to false, so the flag stays true until a dialog is
     * shown.
     */
    private boolean shouldShowRecommUser() {
        boolean currentBackTabVisible = CommunitySp.getInstance().isShowCommunityRecommUser();
        if (CommunityMgr.getInstance().isVisitNumZero || currentBackTabVisible) {
            CommunityMgr.isNeedShowRecommDlg = true;
        }
        return CommunityMgr.isNeedShowRecommDlg;
    }

    private void showRecommUsersDialog(final List<User> users) {
        // When the fragment is hidden this returns before clearing any flag, so a later onVisible
        // can still show the dialog.
        if (!isFragmentVisible()) {
            return;
        }
        CommunityMgr.getInstance().isVisitNumZero = false;
        CommunitySp.getInstance().setCommunityShowRecommUserFlag(false);
        CommunityMgr.isNeedShowRecommDlg = false;
        CommunityDialogUtils.showCommunityRecommUsersDialog(getContext(), users, new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                if (recommUsers != null) {
                    recommUsers.clear();
                }
                logRecommUser(false);
            }

            @Override
            public void onNegativeClick() {
                logRecommUser(true);
            }
        });
    }

    private boolean shouldShowAddPost() {
        // getCurrentCid falls back to 2 when no view is cached, so the button then shows. On
        // category 1 it is false unless the current view is a page list view reporting its topic
        // view.
        long cid = getCurrentCid();
        if (cid == 1L) {
            View view = getViewAt(currentIndex);
            if (view instanceof CommunityPageListView) {
                return ((CommunityPageListView) view).isShowTopicView();
            }
            return false;
        } else {
           return true;
        }
    }

    /**
     * Logs only when the current tab is a page list view; close picks the close event over the
     * enter event.
     */
    private void logRecommUser(boolean close) {
        View view = getViewAt(currentIndex);
        if (view != null && view instanceof CommunityPageListView) {
            AliAnalytics.logCommunityV3(getPageNameWithId(), close ? "Close_Community_Recommend_User" : "Community_Recommend_User_Enter", null, null);
        }
    }

    /**
     * Returns a new list without null items or items lacking an id. Null input gives an empty
     * list, which showCategories treats as empty.
     */
    private List<CategorySimple> filterValidCategories(List<CategorySimple> list) {
        List<CategorySimple> results = new ArrayList<>();
        if (list != null) {
            for (CategorySimple item : list) {
                if (item != null && item.getId() != null) {
                    results.add(item);
                }
            }
        }
        return results;
    }

    /**
     * Scans the cached views for one whose integer tag equals index and returns null when there is
     * no cache or no match. A tag that is not an int leaves tabIndex at -1 for that view.
     */
    private View getViewAt(int index) {
        if (tabViews == null) {
            return null;
        }
        int size = tabViews.size();
        for (int i = 0; i < size; i++) {
            View item = tabViews.valueAt(i);
            if (item != null) {
                int tabIndex = -1;
                try {
                    tabIndex = (int) item.getTag();
                } catch (Exception e) {
                }
                if (tabIndex == index) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * True only when some non-null item has id -10000, the entry showCategories appends.
     */
    public boolean isContainerMineCategory(List<CategorySimple> list) {
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                CategorySimple categorySimple = list.get(i);
                if (categorySimple != null
                        && categorySimple.getId() != null
                        && categorySimple.getId() == -10000L) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Reads the cid from whichever view type is current and returns 2 when no view is cached at
     * currentIndex.
     */
    private long getCurrentCid() {
        View view = getViewAt(currentIndex);
        if (view instanceof CommunityPageListView) {
            return ((CommunityPageListView) view).getCid();
        } else if (view instanceof CommunityVideoListView) {
            return ((CommunityVideoListView) view).getCid();
        } else if (view instanceof CommunityQuestionAndAnswerView) {
            return ((CommunityQuestionAndAnswerView) view).getCid();
        }
        return 2L;
    }

    public int getCurrentItem() {
        return currentIndex;
    }

    private void openMyCommunity(long userKey) {
        // A uid of 0 opens nothing.
        if (userKey == 0) {
            return;
        }
        Intent intent = MyCommunityActivity.buildIntent(getActivity(), userKey);
        startActivity(intent);
    }

    private void startOperList() {
        Intent intent = new Intent(getContext(), CommunityOperListActivity.class);
        startActivity(intent);
    }

    private void startNewTopic() {
        Intent intent = new Intent(getActivity(), CommunityNewTopicActivity.class);
        startActivity(intent);
    }

    private void startQuestionAdd() {
        // Routes to the question-add page with router 5 and this page's name as From; routing
        // failures are swallowed.
        try {
            QbbRouter.with(getContext())
                    .build(new RouteUrl.Builder("qbb6url://parent/idea/question/add")
                            .withInt("router", 5)
                            .withString("From", getPageName()).build())
                    .go();
        } catch (Exception e) {

        }
    }


    @Override
    public void resetFragmentCreateTime() {
        super.resetFragmentCreateTime();
        // Restarting pageStartTime with the create time keeps the per-tab Back duration in step
        // with the page one.
        pageStartTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void addBackLog() {
        // Logs the whole page's Back with the time since mFragmentCreateTime, then zeros that time
        // so a repeated call cannot log twice. The current tab's leave is logged after.
        if (mFragmentCreateTime > 0) {
            HashMap<String, String> ext = new HashMap<>(1);
            ext.put("Duration", String.valueOf(SystemClock.elapsedRealtime() - mFragmentCreateTime));
            AliAnalytics.logPageEvent("Community_Main##" + mPageId, "Back", mLogTrack, ext);
            mFragmentCreateTime = 0;
        }
        logPageLeave(currentIndex);
    }

    /**
     * Logs Back for the tab at index with the time since pageStartTime. Example: pageStartTime
     * 10000 and now 13500 send Duration 3500 under that tab's page name. pageStartTime is always
     * zeroed, even when nothing was logged.
     */
    private void logPageLeave(int index) {
        if (index >= 0) {
            if (categoryList != null && index < categoryList.size()) {
                if (pageStartTime > 0) {
                    CategorySimple categorySimple = categoryList.get(index);
                    if (categorySimple.getId() != null) {
                        long duration = SystemClock.elapsedRealtime() - pageStartTime;
                        AliAnalytics.logPageEvent(getPageName(index) + "##" + mPageId, "Back", null, buildDurationMap(categorySimple.getId(), duration));
                    }
                }
            }
        }
        pageStartTime = 0;
    }

    @Override
    public void addPageReadLog() {
        // The page-level read log comes first; the tab-level one then reports the current tab as
        // well.
        AliAnalytics.logPageEvent("Community_Main##" + mPageId, "Page_Read", mLogTrack, AliAnalytics.getH5LogExtInfo(getDuration(), null));
        logTabRead(currentIndex, true);
    }

    /**
     * Reports time spent on lastIndex, not index. It fires on a real tab change or, with
     * isPageRead true, even when the tab is unchanged. Duration is now minus tabSwitchTime.
     */
    private void logTabRead(int index, boolean isPageRead) {
        if (lastIndex >= 0
                && (lastIndex != index || isPageRead)
                && categoryList != null && lastIndex < categoryList.size()) {
            CategorySimple categorySimple = categoryList.get(lastIndex);
            if (categorySimple.getId() != null) {
                long duration = SystemClock.elapsedRealtime() - tabSwitchTime;
                AliAnalytics.logPageEvent(getPageName(lastIndex) + "##" + mPageId, "Page_Read", null, buildDurationMap(categorySimple.getId(), duration));
            }
        }
    }

    private HashMap<String, String> buildDurationMap(long cid, long duration) {
        HashMap<String, String> durationMap = new HashMap<>();
        durationMap.put("Cid", String.valueOf(cid));
        // Only a positive duration is added, so the -1 from switch logs or a 0 result leaves just
        // Cid.
        if (duration > 0) {
            durationMap.put("Duration", String.valueOf(duration));
        }
        return durationMap;
    }


    private View createTabView(CategorySimple categorySimple) {
        if (categorySimple == null) {
            return null;
        }
        if (categorySimple.getId() == null) {
            return null;
        }
        // Category id 2012 gets a video list view, 2013 a question-and-answer view, and every
        // other id, including -10000, a page list view.
        long cid = categorySimple.getId();
        if (cid == 2012L) {
            return createVideoListView(categorySimple);
        } else if (cid == 2013L) {
            return createQuestionView(categorySimple);
        } else {
            return createPageListView(categorySimple);
        }
    }

    private View createPageListView(CategorySimple categorySimple) {
        BaseActivity activity = getBTActivity();
        CommunityPageListView view = new CommunityPageListView(activity, mAliLog);
        // Only page list views receive the measured contentTvHeight.
        view.onCreate(activity, categorySimple, mPageId, contentTvHeight);
        return view;
    }

    private View createVideoListView(CategorySimple categorySimple) {
        BaseActivity activity = getBTActivity();
        CommunityVideoListView view = new CommunityVideoListView(activity, mAliLog);
        view.onCreate(activity, categorySimple, mPageId);
        return view;
    }

    private View createQuestionView(CategorySimple categorySimple) {
        BaseActivity activity = getBTActivity();
        CommunityQuestionAndAnswerView view = new CommunityQuestionAndAnswerView(activity, mAliLog);
        view.onCreate(activity, categorySimple, mPageId);
        return view;
    }

    @Override
    public void putCustomExtras(Intent intent) {
        // PlayVideoUtils uses this hook to mark play intents started from this fragment.
        intent.putExtra("from_community", true);
    }

    @Override
    public void setEmptyVisible(boolean visible, boolean networkError, String text) {
        // The click retries only when the base state is finished and no request is in flight. It
        // uses the cid field as it is, without the mapping to 2 done in loadCategories.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, getContext(), visible, networkError, text, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isStateFinished() && categoryRequestId == 0) {
                    CommunityMgr mgr = CommunityMgr.getInstance();
                    categoryRequestId = mgr.requestCategories(cid, true);
                    refreshingCategory = true;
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

    public String getPageName(int index) {
        // -1 means the current tab. The result is that tab view's page name, or Community_Main
        // when no base list view is cached there.
        if (index == -1) {
            index = currentIndex;
        }
        View view = getViewAt(index);
        if (view != null && view instanceof CommunityBaseListView) {
            return ((CommunityBaseListView) view).getPageName();
        }
        return "Community_Main";
    }


    @Override
    public String getBackPageNameWithId() {
        return "Community_Main##" + mPageId;
    }

    private void showAddPopup() {
        // The popup is built once and reused. Item 0 starts a new topic, 1 opens video recording
        // through the provider, and 2 opens question adding; other values do nothing.
        if (topicPopupWindow == null) {
            topicPopupWindow = new TopicPopupWindow(getContext(), new TopicPopupWindow.OnItemClickListener() {
                @Override
                public void onItemClick(int which) {
                    switch (which) {
                        case 0:
                            startNewTopic();
                            AliAnalytics.logLifeV3(getPageNameWithId(), "Add_Post", null, null);
                            break;
                        case 1:
                            AliAnalytics.logLifeV3(getPageNameWithId(), "Add_Video", null, null);
                            QbbRouter.with()
                                    .build("qbb6url://app/provider/bt")
                                    .forProvider()
                                    .callMethod(null,"startCameraActivityForMakeMV", Void.class
                                            , getActivity()
                                            , 0);
                            break;
                        case 2:
                            AliAnalytics.logLifeV3(getPageNameWithId(), "Click_Quiz", null, null);
                            startQuestionAdd();
                            break;
                        default:
                            break;
                    }
                }
            });
        }
        // A second tap while the popup is open is ignored, so it is neither re-shown nor logged
        // again.
        if (topicPopupWindow.isShowing()) {
            return;
        }
        topicPopupWindow.showAsDropUp(add_post);
        AliAnalytics.logLifeV3(getPageNameWithId(), "Add", null, null);
    }

    /**
     * Only base list views scroll; with no view cached at currentIndex, nothing happens.
     */
    private void scrollCurrentToTop() {
        View view = getViewAt(currentIndex);
        if (view != null && view instanceof CommunityBaseListView) {
            ((CommunityBaseListView) view).smoothMoveToTop();
        }
    }

    @Override
    public void scrollToTop() {
        scrollCurrentToTop();
    }

}
