package com.dw.btime.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddCommentHelper;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.BabyRelationHelper;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.MainTabHelper;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimeLineStatisActivity;
import com.dw.btime.TimelineOverlayHelper;
import com.dw.btime.TimelineWorksHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.permission.PermissionTool;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.engine.AsyncInflateHelper;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.fragment.delegate.InviteBarManager;
import com.dw.btime.helper.AddActionViewHelper;
import com.dw.btime.helper.TakePhotoHelper;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.pregnant.PregnantConfig;
import com.dw.btime.util.ApiDelayRequestUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtTimeLineUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.AddActiPgntActionView;
import com.dw.btime.view.AddactiTimelineActionView;
import com.dw.btime.view.StatItem;
import com.dw.btime.view.TimelineOptOverlay;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Timeline page for one baby (mCurBid). The root view is kept across onCreateView calls, so the
 * view lookups below run only on the first inflate.
 */
public class TimelineFragment extends ActiListFragment implements PermissionTool.PermissionCallbacks, InviteBarManager.BabyDataContainer, TakePhotoHelper.TakePhotoAction, TimelineOptOverlay.OnOverlayClickListener {
    public static final int MAX_COUNT = 2;
    public static boolean checkBabyListBubble;
    public static boolean needBlockTipUniqueKey;
    public static boolean needCheckGrowthTip;

    private View actionBarView;
    private View headerContainer;
    private View babyOnlyView1;
    private View babyOnlyView2;
    private View spaceView;
    private View contentView;
    private View avatarContainer;
    private View avatarContainer2;
    private List<Space> spaceList;
    private View contentView2;
    private TimelineOptOverlay optOverlay;
    private LinearLayout babyListBubble;
    private ImageView closeBubbleView;
    private long lastActionTime;
    private int relativeCount;
    private View bannerContainer;
    private TextView babyTitleTextView;
    private ImageView bannerView;
    private View uploadClickView;
    private AddPhotoHelper addPhotoHelper;
    private TakePhotoHelper takePhotoHelper;
    private View coverPlaceholderView;
    private View uploadPromptView;
    private FileItem avatarFileItem;
    private FileItem coverFileItem;
    private BabyRelationHelper babyRelationHelper;
    private AddActionViewHelper addActionHelper;
    private int babyAgeCache;
    private ImageView coverView;
    private LinearLayoutManager layoutManager;
    private TextView titleText;
    private InviteBarManager inviteBarManager;
    private ProgressBar loadingBar;
    private ImageView avatarLoadingIcon;
    private Drawable placeholderDrawable;
    private Drawable boyDrawable;
    private Drawable defaultAvatarBackground;
    private Drawable emptyDrawable;
    private ImageView avatarImage2;
    private AddActiPgntActionView pgntActionView;
    private AddactiTimelineActionView timelineActionView;
    private TextView infoText1;
    private TextView infoText2;
    private TextView infoText3;
    private TextView infoText4;
    private MonitorTextView extraMonitorText;
    private MonitorTextView monitorTextView;
    private MonitorTextView mDueDateText;
    private boolean hasPendingAvatarLoad = false;
    private int babyInfoRequestId = 0;
    private int actiRequestId = 0;
    private int configRequestId = 0;
    private boolean guideShown = false;
    private boolean fromMessage = false;
    private boolean dataRefreshPending = false;
    private boolean activityLoaded = false;
    private ImageView avatarImage = null;
    private boolean avatarLoaded = false;
    private int adRequestId = 0;
    private boolean dynamicMsgPending = false;
    private int babyListRequestId = 0;
    private boolean bbStoryBarShown = false;
    private boolean hasLoadedActivities = false;
    private int activityHomeRequestId = 0;
    private boolean activitiesLoaded = false;

    private TimelineOverlayHelper.OverlayLogCallback overlayLogCallback = new TimelineOverlayHelper.OverlayLogCallback() {
        @Override
        public void log(String event, String logTrackInfo, HashMap<String, String> extInfo) {
            addLog(event, logTrackInfo, extInfo);
        }
    };

    private Runnable babyListRefresher = new Runnable() {
        @Override
        public void run() {
            // Starts a refresh only while no request id is held. A non-zero id suppresses
            // duplicate refreshes.
            if (babyListRequestId == 0) {
                babyListRequestId = BTEngine.singleton().getBabyMgr().refreshBabyAndLitClassList(true);
            }
        }
    };

    private Runnable visitNumUpdater = new Runnable() {
        @Override
        public void run() {
            BTEngine.singleton().getBabyMgr().updateVisitNum(mCurBid);
        }
    };

    private Runnable initRootTask = new Runnable() {
        @Override
        public void run() {
            initRoot();
        }
    };

    private boolean isPaused = false;
    private long bbStoryActId = -1L;

    /**
     * A null result or a load error falls back to the default cover. The placeholder is ignored,
     * so the current cover stays up while loading.
     */
    private ITarget<Drawable> backgroundTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestId) {
            onResult(data, requestId);
        }

        @Override
        public void loadError(Drawable error, int requestId) {
            onResult(null, requestId);
        }

        public void onResult(Drawable resource, int requestId) {
            if (resource != null) {
                if (coverView != null) {
                    coverView.setImageDrawable(resource);
                }
            } else {
                setDefaultCover();
            }
        }

        @Override
        public void loadPlaceholder(Drawable holder, int requestId) {
        }
    };

    /**
     * Placeholder and error both fall through to the default avatar, chosen by pregnancy state.
     * Only a BitmapDrawable gets the circular crop; any other drawable type also gets the default.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable data, int requestId) {
            onResult(data, requestId);
        }

        @Override
        public void loadPlaceholder(Drawable holder, int requestId) {
            onResult(null, requestId);
        }

        @Override
        public void loadError(Drawable error, int requestId) {
            onResult(null, requestId);
        }

        public void onResult(Drawable resource, int requestId) {
            if (resource instanceof BitmapDrawable) {
                if (avatarImage != null) {
                    try {
                        avatarImage.setImageBitmap(DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) resource).getBitmap(), 0));
                    } catch (OutOfMemoryException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                if (avatarImage != null) {
                    if (!BabyDataUtils.isPregnancy(mCurBid)) {
                        avatarImage.setImageResource(R.drawable.ic_default_avatar);
                    } else {
                        avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                    }
                }
            }
        }
    };

    private Runnable delayedUpdateTask = new Runnable() {
        @Override
        public void run() {
            runDelayedUpdate();
        }
    };

    private boolean isAvatarPending = false;
    private int pendingScrollPosition = -1;

    private BTHandler handler = new BTHandler(this, new HandlerCallback() {

        @Override
        public boolean handleCallback(BTMessage msg) {
            // Codes 256, 512 and 768 must match the senders that post to this handler. 256
            // re-enables list scrolling after prepareScrollUnlock.
            switch (msg.what) {
                case 256:
                    prepareScrollUnlock();
                    setEnableScroll(true);
                    break;
                case 512:
                    handleRefreshMessage();
                    break;
                case 768:
                    // refresh the relative count shown in the title
                    if (titleText != null) {
                        Activity act = getActivity();
                        // The message can arrive after the fragment is detached. Resolving the
                        // string without an activity would fail, so the update is dropped.
                        if (isAdded() && act != null) {
                            titleText.setText(act.getResources().getString(R.string.str_timeline_tab_relative, relativeCount));
                        }
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    });

    private View.OnClickListener uploadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goUpload();
        }
    };

    /**
     * An empty arguments bundle is attached, so getArguments() is non-null for instances built
     * here.
     */
    public static TimelineFragment newInstance() {
        Bundle args = new Bundle();
        TimelineFragment fragment = new TimelineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The manager outlives view recreation. Only the attach is repeated on each onCreateView.
        if (inviteBarManager == null) {
            inviteBarManager = new InviteBarManager();
        }
        inviteBarManager.attach(this);

        TimelineDlgHelper.getInstance().setPageNameWithId(getPageNameWithId());
        // The photo helper is rebuilt on every onCreateView, and only when a context is available.
        if (getContext() != null) {
            takePhotoHelper = new TakePhotoHelper(this);
            takePhotoHelper.initFile();
        }

        if (rootView == null) {
            // A pre-inflated view is only used while this is the current tab. If none is
            // available, it falls back to normal inflation.
            if (isCurrentTab()) {
                rootView = AsyncInflateHelper.getViewByLayoutId(R.layout.timeline, getActivity());
            }
            if (rootView == null) {
                rootView = inflater.inflate(R.layout.timeline, container, false);
            }
            mProgress = (View) findViewById(R.id.progress);
            mEmpty = (View) findViewById(R.id.empty);
            mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
            mUpdateBar.setRefreshListener(this);
            mTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
            mTitleBarBg = (ImageView) findViewById(R.id.title_bg);
            contentView2 = findViewById(R.id.disable_view);
            // The disable view swallows every touch, blocking the content beneath it while it is
            // visible.
            BTViewUtils.setOnTouchListenerReturnTrue(contentView2);
            if (mTitleBar != null) {
                // Color 0 is fully transparent, so the cover shows through the title bar. This is
                // why the back text and title are white.
                mTitleBar.setTitleBarBackgroundColor(0);
                View leftItemView = mTitleBar.addLeftCustomItem(R.layout.title_bar_babylist);
                TextView tv = (TextView) leftItemView.findViewById(R.id.btn_back);
                babyTitleTextView = tv;
                if (tv != null) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_titlebarv1_back_w_small, 0, 0, 0);
                    babyTitleTextView.setTextColor(getResources().getColor(R.color.text_white));
                }
                bannerContainer = leftItemView.findViewById(R.id.tv_tip);
                mTitleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
                    @Override
                    public void onLeftItemClick(View v) {
                        // Outside the tab host, back finishes the activity. Inside it, back
                        // returns to the baby list and permanently turns off the baby-list bubble.
                        if (!isInTabHost()) {
                            finishWithResult();
                        } else {
                            if (mAddCommentHelper != null) {
                                mAddCommentHelper.setOperBarVisible(false, false);
                            }

                            if (MainTabHelper.getTabActivity(getContext()) != null) {
                                MainTabHelper.getTabActivity(getContext()).backToBaby();
                                DWViewUtils.setViewGone(babyListBubble);
                                BTEngine.singleton().getSpMgr().setShowBabyListBubble(false);
                                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = false;
                            }
                        }
                        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Return", null, null);
                    }
                });
                mTitleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {

                    @Override
                    public void onDoubleClickTitle(View v) {
                        if (mAddCommentHelper != null) {
                            mAddCommentHelper.setOperBarVisible(false, false);
                        }
                        if (mRecyclerListView != null) {
                            scrollToTop();
                        }
                    }
                });
                mTitleBar.setTitleText("");
            }

            mRecyclerListView = (RecyclerListView) findViewById(R.id.timeline_list);
            // With no item animator, notifyItemChanged (as for the load-more row) rebinds in place
            // without a change animation.
            mRecyclerListView.setItemAnimator(null);
            layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerListView.setLayoutManager(layoutManager);
            mRecyclerListView.setItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(BaseRecyclerHolder baseRecyclerHolder, int pos) {
                    // Guards against click positions from a stale layout after mItems has changed.
                    if (mItems == null || pos < 0 || pos >= mItems.size()) {
                        return;
                    }
                    BaseItem item = (BaseItem) mItems.get(pos);
                    if (item != null) {
                        if (item.itemType == 1) {
                            if (item instanceof ActiListItem) {
                                ActiListItem actiItem = (ActiListItem) item;
                                // Items with actiType 4 do not open a detail page.
                                if (actiItem.actiType == 4) {
                                    return;
                                }
                                toActivityDetail(actiItem.actId, false);
                                HashMap<String, String> argsEx = new HashMap<>();
                                argsEx.put("rowNum", String.valueOf(pos));
                                addLog("Click", actiItem.logTrackInfoV2, argsEx);
                            }
                        } else if (item.itemType == 2) {
                            StatItem statItem = (StatItem) item;

                            // Pregnancy stats are handled separately and skip the year/month
                            // check.
                            if (statItem.isYun) {
                                onPregnancyStatClick();
                                return;
                            }

                            int year = statItem.year;
                            // StatItem.month is 0-based. The statistics screen gets it 1-based,
                            // and getStartTimeInMonth gets it 0-based again. For example, month 0
                            // sends month=1 and computes the start time with 0.
                            int month = statItem.month + 1;
                            // A year of 0 or less means the item has no usable date, so the click
                            // is ignored.
                            if (year <= 0) {
                                return;
                            }

                            if (statItem.dateType == 2) {
                                Intent intent = new Intent(getContext(), TimeLineStatisActivity.class);
                                intent.putExtra("bid", mCurBid);
                                intent.putExtra("year", year);
                                intent.putExtra("month", month);
                                // Request codes 37 and 36 let the activity result tell these two
                                // screens apart.
                                startActivityForResult(intent, 37);
                            } else {
                                Intent intent = ActiListContainerActivity.buildActiIntent(getContext(), 12);
                                intent.putExtra("bid", mCurBid);
                                intent.putExtra("extra_start_time", BtTimeLineUtils.getStartTimeInMonth(year, month - 1));
                                startActivityForResult(intent, 36);
                            }
                        } else if (item.itemType == 3) {
                            loadMoreActivities();
                            if (mAdapter != null) {
                                // Rebinds only the load-more row, so its state reflects the load
                                // just started.
                                mAdapter.notifyItemChanged(pos);
                            }
                        }
                    }
                }
            });

            uploadPromptView = (View) findViewById(R.id.upload_prompt);
            TextView tvFavoriteState = (TextView) findViewById(R.id.tv_favorite_state);
            tvFavoriteState.setText(R.string.uploading);

            babyListBubble = (LinearLayout) findViewById(R.id.ll_bubble);
            closeBubbleView = (ImageView) findViewById(R.id.iv_close_bubble);
            closeBubbleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DWViewUtils.setViewGone(babyListBubble);
                    // Closing the bubble also persists the choice, so it stays hidden later.
                    BTEngine.singleton().getSpMgr().setShowBabyListBubble(false);
                }
            });

            initHeaderViews();
        } else {
            // On reuse, the cached root is detached from its old parent before being returned,
            // since a view can only have one parent.
            removeRootViewParent();
        }

        return rootView;
    }

    private void scrollToTop() {
        // Scrolling to the top also clears the page extension info used by analytics.
        AliAnalytics.removePageExtInfo(getPageNameWithId());
        if (mRecyclerListView == null) {
            return;
        }
        try {
            // A synthetic ACTION_CANCEL ends any touch or drag in progress, so it cannot fight the
            // programmatic scroll.
            MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(),
                    SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0);
            mRecyclerListView.dispatchTouchEvent(event);
            RecyclerView.LayoutManager layoutManager = mRecyclerListView.getLayoutManager();
            int firstItemPosition = 0;
            if (layoutManager instanceof LinearLayoutManager) {
                firstItemPosition =
                        ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
            }
            // jump close to the top first so the smooth scroll stays short
            if (firstItemPosition > 10) {
                mRecyclerListView.scrollToPosition(10);
            }
            mRecyclerListView.smoothScrollToPosition(0);
            // After 300 ms, a hard jump pins the list at position 0 in case the smooth scroll was
            // interrupted or stopped short.
            mRecyclerListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mRecyclerListView != null) {
                        mRecyclerListView.scrollToPosition(0);
                    }
                }
            }, 300);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These keys ("bid", "frommsg", "avatar_file") must match the ones written when state is
        // saved.
        if (savedInstanceState != null) {
            mCurBid = savedInstanceState.getLong("bid", 0L);
            fromMessage = savedInstanceState.getBoolean("frommsg", false);
            String filePath = savedInstanceState.getString("avatar_file");

            // The saved photo path is restored only if the photo helper already exists at this
            // point.
            if (takePhotoHelper != null) {
                takePhotoHelper.restoreFile(filePath);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        babyRelationHelper = new BabyRelationHelper(getActivity());
        babyRelationHelper.setPageNameWithId(getPageNameWithId());

        TimelineOverlayHelper.getInstance().setOverlayLogCallback(overlayLogCallback);

        IFloatingWindowPathListener listener = FloatingWindowPathHelper.getFloatingWindowPathListener(getContext());

        if (listener != null) {
            TimelineDlgHelper.getInstance().setPathListener(listener);
            babyRelationHelper.setPathListener(listener);

            TimelineDlgHelper.getInstance().setPath(listener.getPageWithIdPath());
            babyRelationHelper.setPath(listener.getPageWithIdPath());
        }

        // The adapter is dropped so it is rebuilt for this activity's data.
        mAdapter = null;
        MainHomeTabActivity activity = MainTabHelper.getTabActivity(getContext());
        Intent intent = getBTActivity().getIntent();
        fromMessage = intent.getBooleanExtra("frommsg", false);
        // This flag is read from the intent into dataRefreshPending.
        dataRefreshPending = intent.getBooleanExtra("from_treasury_comment_detail", false);
        // Inside the tab host, the host's current bid wins over the intent. Standalone, the bid
        // comes from the intent and defaults to 0.
        if (activity == null) {
            mCurBid = intent.getLongExtra("bid", 0L);
        } else {
            mCurBid = activity.getCurBid();
        }
        setEmptyVisible(false, false, null);
        mCurrentBaby = BabyDataMgr.getInstance().getBaby(mCurBid);
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false);
        addPhotoHelper.setTimelineActivity(true);

        // Past this check mCurrentBaby is non-null, which the next line relies on.
        if (handleMissingBaby(activity, savedInstanceState)) {
            return;
        }
        mBirthday = mCurrentBaby.getBirthday();
        // A missing birthday is treated as today, so date-based views still have a value.
        if (mBirthday == null) {
            mBirthday = new Date();
        }

        layoutTimelineTitle();

        if (mTitleBar != null) {
            mTitleBar.setTitleTextColor(getResources().getColor(R.color.text_white));
            mTitleBar.setBtLineVisible(false);
        }

        // initRoot is deferred by one second on the application handler, after the rest of this
        // method has run.
        MyApplication.mHandler.postDelayed(initRootTask, 1000);
        if (mAddCommentHelper != null) {
            mAddCommentHelper.setOnShareBtnClickListener(new AddCommentHelper.OnShareBtnClickListener() {
                @Override
                public void onShareBtnClick(long itemKey) {
                    if (mAddCommentHelper != null) {
                        mAddCommentHelper.updateCurrentItem(getActItemById(itemKey));
                        mAddCommentHelper.showShareBar();
                    }
                }
            });
        }

        // Set before reloadTimeline so that call sees the activities as loading.
        hasLoadedActivities = true;
        reloadTimeline();
        PregnantConfig.needShowImprt = false;
        init();
    }

    /**
     * Returns true when the current baby is missing and the page cannot continue.
     */
    private boolean handleMissingBaby(MainHomeTabActivity activity, Bundle savedInstanceState) {
        if (activity != null) {
            if (mCurrentBaby == null) {
                Map<String, String> detail = new HashMap<>();
                detail.put("bid", String.valueOf(mCurBid));

                List<BabyData> babyList = BabyDataMgr.getInstance().getBabyList();

                if (ArrayUtils.isEmpty(babyList)) {
                    // The literal string "null" marks an empty or absent list in the log, as
                    // opposed to a JSON array.
                    detail.put("babyList", "null");
                } else {
                    String json = GsonUtil.createGsonWithoutFormat().toJson(babyList);
                    detail.put("babyList", json);
                }

                if (savedInstanceState == null) {
                    detail.put("savedInstanceState", "null");
                } else {
                    detail.put("savedInstanceState", savedInstanceState.toString());
                }

                AliAnalytics.logDev(getPageName(), "BabyDataNull", detail);

                // Posted rather than called inline, so backToBaby runs after onActivityCreated has
                // returned. Any exception it throws is swallowed.
                LifeApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            activity.backToBaby();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
            Config config = BTEngine.singleton().getConfig();
            // Reached only when the baby exists. It records this baby as the last viewed one and
            // clears the last class with 0.
            BabyDataMgr.getInstance().setLastViewBaby(mCurBid);
            config.setLastViewLitClass(0L);

            // Goes through the launcher delay helper, so the baby list refresh does not compete
            // with startup requests.
            ApiDelayRequestUtils.doLauncherApiDelayRequest(babyListRefresher);

            TimelineWorksHelper.hasBabyStartInit = true;
        } else if (mCurrentBaby == null) {
            finish();
            return true;
        }
        return false;
    }

    private void updateBirthdayView() {
        // The birthday decoration is hidden by default and shown only when today is the baby's
        // birthday. INVISIBLE keeps its layout space, so the avatar does not shift.
        BTViewUtils.setViewInVisible(avatarImage2);
        if (mBirthday == null) {
            return;
        }
        boolean isBirthDay = ConfigDateUtils.isBabyBirthDay(mBirthday);
        if (isBirthDay) {
            BTViewUtils.setViewVisible(avatarImage2);
        }
    }

    private void updateAvatarLoadingState(boolean isShow) {
        // This is a no-op until every view and drawable it touches exists.
        if (avatarImage == null || loadingBar == null || avatarLoadingIcon == null
                || boyDrawable == null || placeholderDrawable == null) {
            return;
        }

        // The loading style is never applied while the birthday decoration is visible; the normal
        // style is used instead.
        if (isShow && !BTViewUtils.isViewVisible(avatarImage2)) {
            int padding = BTScreenUtils.dp2px(getContext(), 2.5f);
            avatarImage.setPadding(padding, padding, padding, padding);
            avatarImage.setBackground(emptyDrawable);
            loadingBar.setIndeterminateDrawable(boyDrawable);
            // The indeterminate drawable is swapped after layout, so its bounds are set from the
            // bar's size. Before the bar is measured these are 0.
            boyDrawable.setBounds(0, 0, loadingBar.getWidth(), loadingBar.getHeight());
            avatarLoadingIcon.setVisibility(View.VISIBLE);
        } else {
            // The normal state uses 4 dp padding, against 2.5 dp while loading, so the avatar's
            // visible size changes between the two states.
            int padding = BTScreenUtils.dp2px(getContext(), 4.0f);
            avatarImage.setPadding(padding, padding, padding, padding);
            avatarImage.setBackground(defaultAvatarBackground);
            loadingBar.setIndeterminateDrawable(placeholderDrawable);
            placeholderDrawable.setBounds(0, 0, loadingBar.getWidth(), loadingBar.getHeight());
            avatarLoadingIcon.setVisibility(View.INVISIBLE);
        }
    }
}
