/*
 * Shows a refreshable album overview for either one baby or one class, chosen by isFromClass, as a
 * vertical list of optional tip and search rows, total rows, year headers, month rows, an optional
 * tag row and a trailing "more" row. onStart either reads the cached statistics from ActivityMgr
 * or LitClassMgr or asks the manager for a network refresh. The receiver that setActivity
 * registers matches each reply against refreshRequestId or moreRequestId. A refresh reply rebuilds
 * the rows through showStatisList and a helper's makeupList, while a paging reply extends them
 * through appendStatisList and setupList. Taps on rows are handed to BrowserListener, and count
 * changes coming back from the browser are written into both the rows and the manager cache. The
 * flag setters and setIsFromClass must run before setActivity and onStart, because both branch on
 * isFromClass.
 */
package com.dw.btime.album;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.album.help.BabyAlbumStatisHelper;
import com.dw.btime.album.help.CellItem;
import com.dw.btime.album.help.LitAlbumStatisHelper;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.community.controller.CommunityNewTopicActivity;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.litclass.ActivityStatis;
import com.dw.btime.dto.litclass.ActivityStatisListRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.event.config.EventConfig;
import com.dw.btime.fragment.container.ActiListContainerActivity;
import com.dw.btime.timelinetag.TimelineTagTypeActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Acts as its own pull-to-refresh listener and as the search row's click listener. The state field
 * gates requests so that at most one refresh or paging request is started while the list is idle.
 */
public class AlbumStatisListView extends RefreshableView implements SearchHolder.OnSearchClickListener,
        RefreshableView.RefreshListener {
    /**
     * Host screen: it registers the message receivers and supplies picker and current-view flags.
     * showStatisList calls into it, so it must be set before any reply arrives. onDestroy clears
     * it, which turns later onStart calls into no-ops.
     */
    private AlbumActivity activity;

    /**
     * These item types also serve as the view types that AlbumStatisAdapter.onCreateViewHolder
     * switches on. Any value it does not list, including TYPE_MORE, falls through to the loading
     * footer layout.
     */
    public static final int TYPE_MORE = 0;
    public static final int TYPE_TOTAL_PHOTO = 1;
    public static final int TYPE_TOTAL_VIDEO = 2;
    public static final int TYPE_TOTAL_FAV = 3;
    public static final int TYPE_TOTAL_LAST_UPLOAD = 4;
    public static final int TYPE_YEAR = 5;
    public static final int TYPE_MONTH = 6;
    public static final int TYPE_TAG = 7;
    public static final int TYPE_MAMIYIN_TIP = 8;
    public static final int TYPE_SEARCH_ITEM = 9;
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private AlbumStatisAdapter adapter;
    private View progressView;
    /**
     * 0 means idle and is the only state in which onRefresh and onBTMore send a request. 1 means
     * refreshing with the progress view shown, 2 means refreshing without it, and 3 means loading
     * more. Each reply resets the state to 0.
     */
    private int state;
    /**
     * Adapter position scrolled to after each full rebuild; it is also passed to the helpers'
     * init. A value of 0 or less disables the scroll.
     */
    private int lastSelectPos;
    private long babyId;
    private long classId;
    /**
     * Bit mask checked with & 1 for photos and & 2 for videos. For example, 3 asks the managers
     * for both kinds and 2 asks for videos only.
     */
    private int mediaType;
    private boolean showLastUpload;
    private boolean isJumpBBStory = false;
    private boolean backToBBStory = false;
    private boolean needShowTagItem = false;
    private boolean bbStorySingleReplace = false;
    private boolean isFromMall = false;
    private boolean isFromPPT = false;
    private boolean isFromClass = false;
    private boolean isFromChooseAvatar = false;
    private boolean needHeadView = true;
    /**
     * One shared footer instance, appended only when the cloud reports more data. appendStatisList
     * removes it by type before adding new rows, so it stays last.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Set to null when the baby or class id changes, so the next onStart finds it empty and
     * reloads from scratch.
     */
    private List<BaseItem> items = new ArrayList<>();
    /**
     * Selected photo counts keyed by file id. updateSelectPhotoNum rebuilds it, and the baby
     * helper pushes it into rows while picking for a story.
     */
    private LongSparseArray<Long> selectPhotoNums;
    /**
     * Id returned by the manager for the outstanding refresh; 0 means none. Replies carrying any
     * other id are not treated as refresh results.
     */
    private int refreshRequestId = 0;
    private int moreRequestId = 0;
    private BabyData babyData;
    private LayoutInflater inflater;
    private EmptyViewListener emptyViewListener;
    private BrowserListener browserListener;
    private BabyAlbumStatisHelper babyHelper;
    private LitAlbumStatisHelper litHelper;

    /**
     * The inflater fetched here is used by the adapter for most row layouts, so it must exist
     * before the first bind.
     */
    public AlbumStatisListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initInflater(context);
    }

    public void setBBStorySingleReplace(boolean mBBStorySingleReplace) {
        this.bbStorySingleReplace = mBBStorySingleReplace;
    }

    public void setIsJumpBBStory(boolean isJumpBBStory) {
        this.isJumpBBStory = isJumpBBStory;
    }

    public void setBackToBBStory(boolean backToBBStory) {
        this.backToBBStory = backToBBStory;
    }

    private void initInflater(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setNeedShowTagItem(boolean needShowTagItem) {
        this.needShowTagItem = needShowTagItem;
    }

    public void setIsFromMall(boolean isFromMall) {
        this.isFromMall = isFromMall;
    }

    public void setIsFromPPT(boolean isFromPPT) {
        this.isFromPPT = isFromPPT;
    }

    public void setIsFromClass(boolean isFromClass) {
        this.isFromClass = isFromClass;
    }

    public void setIsFromChooseAvatar(boolean isFromChooseAvatar) { this.isFromChooseAvatar = isFromChooseAvatar; }

    public void setNeedHeadView(boolean needHeadView) {
        this.needHeadView = needHeadView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Routes pull-to-refresh gestures to onDoRefresh, which refreshes without the progress
        // view.
        setRefreshListener(this);
        listView = (RecyclerListView) findViewById(R.id.album_list_view);
        layoutManager = new LinearLayoutManager(activity);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Positions can be stale while the list is changing, so out-of-range taps are
                // dropped before getItem.
                if (adapter == null || position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                BaseItem item = adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // Start from the screen's media mask and a "class" or "baby" key; the branches
                // below override these per row type before the browser is opened.
                int type = mediaType;
                String key = isFromClass ? "class" : "baby";
                // The last-upload row opens its own screen through the listener and carries no
                // year, month or media type.
                if (item.itemType == TYPE_TOTAL_LAST_UPLOAD) {
                    if (browserListener != null) {
                        browserListener.onLastUploadRecorder();
                    }
                    return;
                }
                int year = 0;
                int month = 0;
                // Favourites keep the key "classLiked" or "babyLiked". When the list is used from
                // the mall or PPT flow they are forced to photos only (type 1), even if mediaType
                // also includes videos.
                if (item.itemType == AlbumStatisListView.TYPE_TOTAL_FAV) {
                    CellItem spi = (CellItem) item;
                    year = spi.year;
                    month = spi.month;
                    key = isFromClass ? "classLiked" : "babyLiked";
                    if (isFromMall || isFromPPT) {
                        type = 1;
                    }
                } else if (item.itemType == AlbumStatisListView.TYPE_TOTAL_PHOTO) {
                    type = 1;
                    key = isFromClass ? "class" : "baby";
                } else if (item.itemType == AlbumStatisListView.TYPE_TOTAL_VIDEO) {
                    type = 2;
                    key = isFromClass ? "class" : "baby";
                } else if (item.itemType == AlbumStatisListView.TYPE_MONTH) {
                    CellItem spi = (CellItem) item;
                    year = spi.year;
                    month = spi.month;
                } else if(item.itemType == TYPE_MAMIYIN_TIP) {
                    if (activity != null) {
                        activity.toMamiYinGuide();
                    }
                    return;
                } else if(item.itemType == TYPE_TAG) {
                    HashMap<String, String> trackInfos = new HashMap<>();
                    trackInfos.put("Type", "Tag");
                    trackEvent("Temp_Click", null, trackInfos);
                    TimelineTagTypeActivity.start(babyId, getContext());
                    return;
                } else {
                    return;
                }
                // Only favourite, photo, video and month rows reach this line. Their updateTime is
                // read through a CellItem cast, which onBindViewHolder also applies to these
                // types.
                if (browserListener != null) {
                    browserListener.onBrowserTo(year, month, type,
                            ((CellItem)item).updateTime, key);
                }
            }
        });
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onBTMore() {
                // Paging is skipped while a refresh or another paging request is in flight, so
                // scroll events cannot stack duplicate requests.
                if (state == 0) {
                    // bit 1 = photo, bit 2 = video
                    boolean needPhoto = (mediaType & 1) == 1;
                    boolean needVideo = (mediaType & 2)
                            == 2;
                    if (isFromClass) {
                        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                        moreRequestId = mgr.requestMoreMediaStatis(classId, needPhoto, needVideo, false);
                    } else {
                        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                        moreRequestId = mgr.requestMoreMediaStatis(babyId, needPhoto, needVideo, false);
                    }
                    // State 3 hides the progress view. The receiver puts the state back to 0 when
                    // the paging reply comes in.
                    setState(3);
                }
            }

            @Override
            public void onUpMore() {
            }
        });
    }

    /**
     * Every state re-enables pull-to-refresh. Only state 0 calls finishRefresh, so the pull
     * animation keeps running until a reply arrives. States 2 and 3 hide the progress view; state
     * 1 is the only one that shows it.
     */
    private void setState(int s) {
        state = s;
        setRefreshEnabled(true);
        if (s == 2) {
            BTViewUtils.setViewGone(progressView);
        } else if (s == 1) {
            BTViewUtils.setViewVisible(progressView);
        } else if (s == 3) {
            BTViewUtils.setViewGone(progressView);
        } else {
            finishRefresh();
            BTViewUtils.setViewGone(progressView);
        }
    }

    public void setLastSelectPos(int lastSelectPos) {
        this.lastSelectPos = lastSelectPos;
    }

    /**
     * Does nothing unless the view is idle, so a pull during paging or an earlier refresh is
     * ignored. needShowProgress selects state 1 or state 2.
     */
    public void onRefresh(boolean needShowProgress) {
        if (state == 0) {
            boolean needPhoto = (mediaType & 1) == 1;
            boolean needVideo = (mediaType & 2)
                    == 2;
            if (isFromClass) {
                refreshRequestId = BTEngine.singleton().getLitClassMgr().refreshMediaStatis(classId, needPhoto, needVideo, false);
            } else {
                refreshRequestId = BTEngine.singleton().getActivityMgr().refreshMediaStatis(babyId, needPhoto, needVideo, false);
            }
            setState(needShowProgress ? 1 : 2);
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        onRefresh(false);
    }

    /**
     * Rebuilds the rows from the manager's cached list without any network request. The hasMore
     * flag is still read from the manager so the footer matches the cache.
     */
    public void updateAllList() {
        boolean needPhoto = (mediaType & 1) == 1;
        boolean needVideo = (mediaType & 2) == 2;
        if (isFromClass) {
            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
            List<ActivityStatis> statisList = mgr.getMediaStatisList(classId, needPhoto, needVideo);
            boolean hasMore = mgr.hasMoreMediaStatisOnCloud(classId);
            showStatisList(null, statisList, hasMore);
        } else {
            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
            List<com.dw.btime.dto.activity.ActivityStatis> statisList = mgr.getMediaStatisList(babyId, needPhoto, needVideo);
            boolean hasMore = mgr.hasMoreMediaStatisOnCloud(babyId);
            showStatisList(statisList, null, hasMore);
        }
    }

    public void toTop() {
        BTViewUtils.moveRecyclerListViewToTop(listView);
    }

    public void setProgress(View view) {
        progressView = view;
    }

    /**
     * Registers exactly one receiver, chosen by isFromClass at the time of this call, so the
     * class-or-baby choice must already be made. A reply with requestId 0 is ignored. Any other id
     * first resets the state to 0 and is then matched against the refresh and paging ids.
     */
    public void setActivity(AlbumActivity act) {
        this.activity = act;
        if (isFromClass) {
            activity.registerMessageReceiver("/litclass/acti/album/statis/get",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            int requestId = msg.getData().getInt("requestId", 0);
                            if (requestId == 0) {
                                return;
                            }
                            LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
                            setState(0);
                            // Clearing the id first means a duplicate reply for the same request
                            // cannot be handled twice.
                            if (requestId == refreshRequestId) {
                                refreshRequestId = 0;
                                if (BaseActivity.isMessageOK(msg)) {
                                    ActivityStatisListRes res = (ActivityStatisListRes) msg.obj;
                                    List<ActivityStatis> statisList = res.getList();
                                    boolean hasMore = mgr.hasMoreMediaStatisOnCloud(classId);
                                    showStatisList(null, statisList, hasMore);
                                } else {
                                    // A failed refresh only changes the screen when no rows are
                                    // shown; otherwise the stale rows stay. The netError flag is
                                    // true only when at least one class exists and msg.arg1 is not
                                    // 1005.
                                    if (items == null || items.size() == 0) {
                                        List<LitClass> list = mgr.getLitClassList();
                                        if (list != null && list.size() > 0) {
                                            if (msg.arg1 == 1005) {
                                                if (emptyViewListener != null) {
                                                    emptyViewListener.showEmptyView(true, false);
                                                }
                                            } else {
                                                if (emptyViewListener != null) {
                                                    emptyViewListener.showEmptyView(true, true);
                                                }
                                            }
                                        } else {
                                            if (emptyViewListener != null) {
                                                emptyViewListener.showEmptyView(true, false);
                                            }
                                        }
                                    }
                                }
                            } else if (moreRequestId == requestId) {
                                moreRequestId = 0;
                                if (msg.obj != null) {
                                    ActivityStatisListRes res = (ActivityStatisListRes) msg.obj;
                                    List<ActivityStatis> statisList = res.getList();
                                    boolean hasMore = mgr.hasMoreMediaStatisOnCloud(classId);
                                    appendStatisList(null, statisList, hasMore);
                                }
                            }
                        }
                    });
        } else {
            activity.registerMessageReceiver("/acti/album/statis/get",
                    new BTMessageLooper.OnMessageListener() {
                        @Override
                        public void onMessage(Message msg) {
                            int requestId = msg.getData().getInt("requestId", 0);
                            if (requestId == 0) {
                                return;
                            }
                            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                            setState(0);
                            if (requestId == refreshRequestId) {
                                refreshRequestId = 0;
                                if (BaseActivity.isMessageOK(msg)) {
                                    // On the baby side a successful refresh also re-initialises
                                    // the story picker bar when the activity was opened for story
                                    // picking.
                                    if (activity != null && activity.mIJumpToBBStory) {
                                        activity.initBBStoryPickerBar(false);
                                    }
                                    com.dw.btime.dto.activity.ActivityStatisListRes res = (com.dw.btime.dto.activity.ActivityStatisListRes) msg.obj;
                                    List<com.dw.btime.dto.activity.ActivityStatis> statisList = res.getList();
                                    boolean hasMore = mgr.hasMoreMediaStatisOnCloud(babyId);
                                    showStatisList(statisList, null, hasMore);
                                } else {
                                    // Same empty-view rule as the class branch, except that the
                                    // existence check uses BabyDataMgr's baby list instead of the
                                    // class list.
                                    if (items == null || items.size() == 0) {
                                        BabyDataMgr babyDataMgr = BabyDataMgr.getInstance();
                                        List<BabyData> list = babyDataMgr.getBabyList();
                                        if (list != null && list.size() > 0) {
                                            if (msg.arg1 == 1005) {
                                                if (emptyViewListener != null) {
                                                    emptyViewListener.showEmptyView(true, false);
                                                }
                                            } else {
                                                if (emptyViewListener != null) {
                                                    emptyViewListener.showEmptyView(true, true);
                                                }
                                            }
                                        } else {
                                            if (emptyViewListener != null) {
                                                emptyViewListener.showEmptyView(true, false);
                                            }
                                        }
                                    }
                                }
                            } else if (moreRequestId == requestId) {
                                moreRequestId = 0;
                                if (msg.obj != null) {
                                    com.dw.btime.dto.activity.ActivityStatisListRes res = (com.dw.btime.dto.activity.ActivityStatisListRes) msg.obj;
                                    List<com.dw.btime.dto.activity.ActivityStatis> statisList = res.getList();
                                    boolean hasMore = mgr.hasMoreMediaStatisOnCloud(babyId);
                                    appendStatisList(statisList, null, hasMore);
                                }
                            }
                        }
                    });
        }
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public void showLastUpload(boolean show) {
        this.showLastUpload = show;
    }

    /**
     * A new id drops the rows so the next onStart reloads them. Any in-flight requests are
     * cancelled and their ids zeroed, so late replies for the previous baby match nothing. Setting
     * the same id changes nothing. babyData is cached for month rows, which receive it in
     * onBindViewHolder.
     */
    public void setBabyId(long babyId) {
        if (this.babyId != babyId) {
            items = null;
            if (state != 0) {
                setState(0);
                BTEngine.singleton().getActivityMgr().cancelRequest(refreshRequestId);
                refreshRequestId = 0;
                BTEngine.singleton().getActivityMgr().cancelRequest(moreRequestId);
                moreRequestId = 0;
            }
            this.babyId = babyId;
            babyData = BabyDataMgr.getInstance().getBaby(babyId);
        }
    }

    /**
     * Same reset as setBabyId, but the cancellations go to LitClassMgr. No per-class data object
     * is cached.
     */
    public void setClassId(long classId) {
        if (this.classId != classId) {
            items = null;
            if (state != 0) {
                setState(0);
                BTEngine.singleton().getLitClassMgr().cancelRequest(refreshRequestId);
                refreshRequestId = 0;
                BTEngine.singleton().getLitClassMgr().cancelRequest(moreRequestId);
                moreRequestId = 0;
            }
            this.classId = classId;
        }
    }

    public void setOnShowEmptyViewListener(EmptyViewListener listener) {
        this.emptyViewListener = listener;
    }

    public void setOnBrowserToListener(BrowserListener listener) {
        this.browserListener = listener;
    }

    /**
     * Creates the helper on first use, then re-initialises it before every rebuild or append, so
     * it always sees the current id, flags, mediaType and lastSelectPos. The baby helper gets
     * needShowTagItem before init.
     */
    public void initHelper() {
        if (isFromClass) {
            if (litHelper == null) {
                litHelper = new LitAlbumStatisHelper();
            }
            litHelper.init(classId, showLastUpload, lastSelectPos, mediaType, getContext());
        } else {
            if (babyHelper == null) {
                babyHelper = new BabyAlbumStatisHelper();
            }
            babyHelper.setNeedShowTagItem(needShowTagItem);
            babyHelper.init(babyId, showLastUpload, lastSelectPos, mediaType, getContext());
        }
    }

    /**
     * Cache first: an empty cache starts a refresh with the progress view shown (state 1).
     * Otherwise the cached rows are shown at once, and a silent refresh follows if the manager
     * reports them as stale.
     */
    private void loadLitStatis(boolean needPhoto, boolean needVideo) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<ActivityStatis> statisList = mgr.getMediaStatisList(classId, needPhoto, needVideo);
        if (ArrayUtils.isEmpty(statisList)) {
            refreshRequestId = mgr.refreshMediaStatis(classId, needPhoto, needVideo, false);
            setState(1);
        } else {
            // The state is set to idle before showing so that the onRefresh call below passes its
            // state == 0 guard.
            setState(0);
            boolean hasMore = mgr.hasMoreMediaStatisOnCloud(classId);
            showStatisList(null, statisList, hasMore);
            boolean needRefresh = mgr.needRefreshMediaStatis(classId);
            if (needRefresh) {
                onRefresh(false);
            }
        }
    }

    /**
     * Same cache-first flow as loadLitStatis. In addition, when this screen was opened to pick
     * photos for a story, it may jump straight into the all-photos browser after the cached rows
     * are shown.
     */
    private void loadBabyStatis(boolean needPhoto, boolean needVideo) {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.ActivityStatis> statisList = mgr.getMediaStatisList(babyId, needPhoto, needVideo);
        if (ArrayUtils.isEmpty(statisList)) {
            refreshRequestId = mgr.refreshMediaStatis(babyId, needPhoto, needVideo, false);
            setState(1);
        } else {
            setState(0);
            boolean hasMore = mgr.hasMoreMediaStatisOnCloud(babyId);
            showStatisList(statisList, null, hasMore);
            // The jump applies only on the way into story picking, not when returning from the
            // story screen.
            if (isJumpBBStory && !backToBBStory) {
                // If either the topic action check or the post tag with sample info holds, the
                // jump is skipped and the list stays on screen.
                boolean isComFromBBStory = ((EventConfig.mBBStoryTopic != null &&
                        V.ti(EventConfig.mBBStoryTopic.getAction()) == 11) ||
                        (CommunityNewTopicActivity.mBBStoryPostTag != null
                                && CommunityNewTopicActivity.mBBStoryPostTag.getBbStoryTemplateSampleInfo() != null));
                if (!isComFromBBStory) {
                    // open the "all photos" browser directly when picking for a story
                    if (babyHelper != null && babyHelper.isHasAllPhoto() && browserListener != null) {
                        // Uses the first total photo row's updateTime, with -1 meaning none was
                        // found. The browser is opened only for a positive time, with year and
                        // month 0, photos only, and the key "baby".
                        long browserTime = -1;
                        if (ArrayUtils.isNotEmpty(items)) {
                            for (BaseItem item : items) {
                                if (item instanceof CellItem && item.itemType == TYPE_TOTAL_PHOTO) {
                                    CellItem photoCell = (CellItem) item;
                                    browserTime = photoCell.updateTime;
                                    break;
                                }
                            }
                        }
                        if (browserTime > 0) {
                            browserListener.onBrowserTo(0, 0, 1, browserTime,
                                    "baby");
                        }
                    }
                }
            }
            // The staleness check runs after the optional jump, so a silent refresh can still
            // update the list underneath the browser.
            boolean needRefresh = mgr.needRefreshMediaStatis(babyId);
            if (needRefresh) {
                onRefresh(false);
            }
        }
    }

    /**
     * Only acts when the first row is the last-upload row. If both counts are 0 or less, that row
     * is removed. If either count changed, both are replaced; for example, a stored (3, 0) and an
     * incoming (5, 0) triggers a redraw. Equal counts cause no redraw.
     */
    private void updateTotalNum(int photoNum, int videoNum) {
        CellItem cellItem;
        BaseItem item0 = items.get(0);
        if (item0.itemType == AlbumStatisListView.TYPE_TOTAL_LAST_UPLOAD) {
            cellItem = (CellItem) item0;
            if (photoNum <= 0 && videoNum <= 0) {
                items.remove(0);
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else if (cellItem.photoNum != photoNum || cellItem.videoNum != videoNum) {
                cellItem.photoNum = photoNum;
                cellItem.videoNum = videoNum;
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes a month's new counts into the manager's cached record, so a later load from cache
     * agrees with the rows on screen. Only the first record matching that year and month is
     * changed.
     */
    private void updateLitStatisCount(int year, int month, int photoNum, int videoNum, boolean needPhoto, boolean needVideo) {
        LitClassMgr mgr = BTEngine.singleton().getLitClassMgr();
        List<ActivityStatis> statisList = mgr.getMediaStatisList(classId, needPhoto, needVideo);
        if (statisList == null) {
            return;
        }
        for (ActivityStatis statis : statisList) {
            if (statis != null && statis.getDate() != null) {
                // date is encoded as yyyyMM
                int date = statis.getDate();
                // For example, date 123405 gives dateYear 1234 and a remainder of 123405 - 123400
                // = 5, so it matches year 1234, month 5.
                int dateYear = date / 100;
                if (dateYear == year && ((date - dateYear * 100) == month)) {
                    statis.setPhotoNum(photoNum);
                    statis.setVideoNum(videoNum);
                    mgr.updateMediaStatis(statis);
                    break;
                }
            }
        }
    }

    /**
     * Baby-side twin of updateLitStatisCount, writing through ActivityMgr into the baby's cached
     * records.
     */
    private void updateBabyStatisCount(int year, int month, int photoNum, int videoNum, boolean needPhoto, boolean needVideo) {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<com.dw.btime.dto.activity.ActivityStatis> statisList = mgr.getMediaStatisList(babyId, needPhoto, needVideo);
        if (statisList == null) {
            return;
        }
        for (com.dw.btime.dto.activity.ActivityStatis statis : statisList) {
            if (statis != null && statis.getDate() != null) {
                int date = statis.getDate();
                int dateYear = date / 100;
                if (dateYear == year && ((date - dateYear * 100) == month)) {
                    statis.setPhotoNum(photoNum);
                    statis.setVideoNum(videoNum);
                    mgr.updateMediaStatis(statis);
                    break;
                }
            }
        }
    }

    /**
     * Three modes. With no rows, it does a full load. With year and month both -1, it updates the
     * last-upload totals. Otherwise it updates the single month row for year and month with the
     * counts returned from the browser.
     */
    public void onStart(int year, int month, int photoNum, int videoNum) {
        if (activity == null) {
            return;
        }
        boolean needPhoto = (mediaType & 1) == 1;
        boolean needVideo = (mediaType & 2) == 2;
        if (ArrayUtils.isEmpty(items)) {
            if (isFromClass) {
                loadLitStatis(needPhoto, needVideo);
            } else {
                loadBabyStatis(needPhoto, needVideo);
            }
        } else if (year == -1 && month == -1) {
            updateTotalNum(photoNum, videoNum);
        } else {
            // Rejects a year or month of 0 or less and negative counts. Counts of 0 pass and lead
            // to the row being removed below.
            if (!isValidDate(year, month, photoNum, videoNum)) {
                return;
            }
            for (BaseItem item : items) {
                if (item.itemType != AlbumStatisListView.TYPE_MONTH) {
                    continue;
                }
                CellItem monthItem = (CellItem) item;
                if (monthItem.year == year && monthItem.month == month) {
                    // Unchanged counts return early, skipping both the cache write and the redraw.
                    if (monthItem.photoNum == photoNum && monthItem.videoNum == videoNum) {
                        return;
                    }
                    monthItem.photoNum = photoNum;
                    monthItem.videoNum = videoNum;
                    // The cache is updated before a possible removal, so a later load from cache
                    // does not bring back an emptied month.
                    if (isFromClass) {
                        updateLitStatisCount(year, month, photoNum, videoNum, needPhoto, needVideo);
                    } else {
                        updateBabyStatisCount(year, month, photoNum, videoNum, needPhoto, needVideo);
                    }
                    // When both counts are 0 or less, the month row is removed. removeItem does
                    // its own redraw, so the method returns here.
                    if (photoNum <= 0 && videoNum <= 0) {
                        removeItem(item);
                        return;
                    }
                    if (adapter != null)
                        adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Removes a month row. If the row directly before it is a year header and the row after it is
     * missing, another header or the footer, that header is removed too. Afterwards the isLast
     * flags of the month rows are recomputed.
     */
    private void removeItem(BaseItem item) {
        int index = items.indexOf(item);
        List<BaseItem> delItems = new ArrayList<>();
        if (index > 0) {
            // drop the year header too if this was its only month
            BaseItem year = items.get(index - 1);
            if (year.itemType == TYPE_YEAR) {
                BaseItem next = null;
                if (index < items.size() - 1) {
                    next = items.get(index + 1);
                }
                // For example, in [header A, month, header B] removing the month also removes
                // header A. In [header A, month 1, month 2] it removes only month 1.
                if (next == null || next.itemType == TYPE_YEAR || next.itemType == TYPE_MORE) {
                    delItems.add(year);
                }
            }
        }
        delItems.add(item);
        items.removeAll(delItems);
        try {
            // Resets each month's isLast to false, then sets it to true on the month just before
            // each year header, marking the end of every year group except the final one.
            if (!items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem it = items.get(i);
                    if (BaseItem.isType(it, TYPE_YEAR)) {
                        BaseItem lst = items.get(i - 1);
                        if (lst != null && lst.itemType == TYPE_MONTH) {
                            CellItem lstCell = (CellItem) lst;
                            lstCell.isLast = true;
                        }
                    } else if (BaseItem.isType(it, TYPE_MONTH)) {
                        CellItem itCell = (CellItem) it;
                        itCell.isLast = false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void onPause() {
    }

    public void onStop() {
    }

    /**
     * Detaching the adapter releases the rows. Clearing activity makes later onStart calls return
     * immediately.
     */
    public void onDestroy() {
        listView.setAdapter(null);
        activity = null;
    }

    /**
     * Logs the tag row's view event if it is on screen when the page resumes.
     */
    public void onResume() {
        logVisibleTagViews();
    }

    /**
     * Exactly one of the two lists is used, chosen by isFromClass. The helper builds a new list
     * from the reply and the current rows. The footer is added only to a non-empty list. Head rows
     * are inserted only when there is data: the search row goes in at 0 and then the tip goes in
     * at 0, giving the order tip, search, data.
     */
    private void showStatisList(List<com.dw.btime.dto.activity.ActivityStatis> statisList,
                                List<ActivityStatis> litStatisList, boolean hasMore) {
        initHelper();
        List<BaseItem> newList;
        if (isFromClass) {
            newList = litHelper.makeupList(litStatisList, items);
        } else {
            newList = babyHelper.makeupList(statisList, items);
        }
        if (hasMore && !newList.isEmpty()) {
            newList.add(moreItem);
        }
        // The helper's new list replaces the old rows, so row objects are not assumed to carry
        // over.
        items = newList;
        if (isJumpBBStory) {
            if (babyHelper != null && newList != null) {
                babyHelper.updateSelectPhotoNum(newList, selectPhotoNums);
            }
        }
        // The search row is left out in picker mode, for classes and when choosing an avatar. The
        // tip row depends only on needHeadView.
        if (ArrayUtils.isNotEmpty(items)) {
            if (!activity.isPicker() && !isFromClass && !isFromChooseAvatar) {
                BaseItem searchItem = new BaseItem(TYPE_SEARCH_ITEM);
                items.add(0, searchItem);
            }
            if (needHeadView) {
                BaseItem mamiyinTipItem = new BaseItem(TYPE_MAMIYIN_TIP);
                items.add(0, mamiyinTipItem);
            }
        }
        // The adapter is created lazily on the first list and then only given new rows on later
        // calls.
        if (adapter == null) {
            adapter = new AlbumStatisAdapter(listView, activity);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        // The empty view is shown with netError false when no rows result, and hidden otherwise.
        // Network errors are reported only by the receivers.
        if (ArrayUtils.isEmpty(items)) {
            if (emptyViewListener != null) {
                emptyViewListener.showEmptyView(true, false);
            }
        } else {
            if (emptyViewListener != null) {
                emptyViewListener.showEmptyView(false, false);
            }
        }
        // Restores the position that was selected before, counted on the final list including any
        // head rows.
        if (layoutManager != null && lastSelectPos > 0) {
            layoutManager.scrollToPosition(lastSelectPos);
        }
        // When the activity reports current view 2, the list is hidden after it is filled.
        if (activity.getCurrentView() == 2) {
            setVisibility(GONE);
        }
    }

    /**
     * Paging append. It removes the trailing footer, finds the year of the last month row (0 if
     * there is none) so the helper can decide whether the new rows need a new year header, appends
     * in place through setupList, and re-adds the footer if more data remains. Head rows are not
     * added again.
     */
    private void appendStatisList(List<com.dw.btime.dto.activity.ActivityStatis> statisList,
                                  List<ActivityStatis> litStatisList, boolean hasMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else if (items.size() > 0) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null && item.itemType == TYPE_MORE) {
                    items.remove(i);
                    break;
                }
            }
        }
        int lastYear = 0;
        for (int i = items.size() - 1; i >= 0; i--) {
            BaseItem item = items.get(i);
            if (item != null && item.itemType == TYPE_MONTH) {
                CellItem monthItem = (CellItem) item;
                lastYear = monthItem.year;
                break;
            }
        }
        initHelper();
        if (isFromClass) {
            litHelper.setupList(litStatisList, items, lastYear);
        } else {
            babyHelper.setupList(statisList, items, lastYear);
        }
        if (hasMore) {
            items.add(moreItem);
        }
        if (isJumpBBStory) {
            if (babyHelper != null && items != null) {
                babyHelper.updateSelectPhotoNum(items, selectPhotoNums);
            }
        }
        if (adapter == null) {
            adapter = new AlbumStatisAdapter(listView, activity);
            adapter.setItems(items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Converts the selected file paths to file ids and keeps only the ids found in totalItems,
     * together with their values. If either argument is null, nothing changes. The counts reach
     * the rows only once the list and the adapter exist; otherwise the next show or append applies
     * them.
     */
    public void updateSelectPhotoNum(LinkedHashSet<String> selectSet,
                                     LongSparseArray<Long> totalItems) {
        if (totalItems != null && selectSet != null) {
            selectPhotoNums = new LongSparseArray<Long>();
            for (String filePath : selectSet) {
                long fileId = FileDataUtils.getFileId(filePath);
                Long snum = totalItems.get(fileId);
                if (snum != null) {
                    selectPhotoNums.put(fileId, snum);
                }
            }
            if (adapter != null && babyHelper != null && items != null) {
                babyHelper.updateSelectPhotoNum(items, selectPhotoNums);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns 0 when the layout manager is not set up yet, which is the same as the top of the
     * list.
     */
    public int getListFirstVisibleItem() {
        if (layoutManager != null) {
            return layoutManager.findFirstVisibleItemPosition();
        }
        return 0;
    }

    /**
     * Scans the visible range and logs at most one tag view event. It stops at the end of items,
     * since the visible range can run past the current rows.
     */
    private void logVisibleTagViews() {
        try {
            if (layoutManager != null && items != null) {
                int startPos = getListFirstVisibleItem();
                int endPos = layoutManager.findLastVisibleItemPosition();
                while (startPos <= endPos) {
                    if (startPos >= items.size()) {
                        break;
                    }
                    BaseItem item = items.get(startPos);
                    if (item != null && item.itemType == TYPE_TAG) {
                        HashMap<String, String> trackInfos = new HashMap<>();
                        trackInfos.put("Type", "Tag");
                        trackEvent("Temp_View", null, trackInfos);
                        break;
                    }
                    startPos++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to a fixed page name when the activity is gone, so events can still be logged
     * after onDestroy.
     */
    private void trackEvent(String label, String fromCode, HashMap<String, String> trackInfos) {
        String afTabPage = activity != null ? activity.getPageNameWithId() : "Qbb_Cloud_Album";
        AliAnalytics.logActivityV3(afTabPage, label, fromCode, trackInfos);
    }

    /**
     * Called by the search row. It opens the timeline search for the current babyId and logs an
     * open event.
     */
    @Override
    public void onClickSearch() {
        ActiListContainerActivity.startTimelineSearch(activity, 0, babyId);
        String event = "Open_Search";
        String afTabPage = activity != null ? activity.getPageNameWithId() : "Qbb_Cloud_Album";
        AliAnalytics.logActivityV3(afTabPage, event, null, null);
    }

    interface ProgressListener {
        public void showProgress(boolean show);
    }

    /**
     * netError selects between the plain empty state and the network-error state.
     */
    interface EmptyViewListener {
        public void showEmptyView(boolean show, boolean netError);
    }

    /**
     * onBrowserTo receives year and month (0 for total rows), a media type using the same bits as
     * mediaType, the row's updateTime and a source key such as "baby" or "classLiked".
     */
    interface BrowserListener {
        public void onBrowserTo(int year, int month, int itemType, long updateTime, String key);

        public void onLastUploadRecorder();
    }

    /**
     * Valid only when year and month are both positive and neither count is negative.
     */
    private boolean isValidDate(int year, int month, int photoNum, int videoNum) {
        return year > 0 && month > 0 && photoNum >= 0 && videoNum >= 0;
    }

    /**
     * Builds holders from the item type constants and fills them from CellItem rows. View events
     * for the tag row are logged both when a row is attached and through addViewLog.
     */
    class AlbumStatisAdapter extends BaseRecyclerAdapter {
        private Context context;

        public AlbumStatisAdapter(RecyclerListView recyclerListView, Context context) {
            super(recyclerListView);
            this.context = context;
        }

        @Override
        public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            BaseRecyclerHolder holder;
            // All total-style rows and the tag row share one layout. Each type gets its own view
            // id so the rows can be told apart.
            if (viewType == AlbumStatisListView.TYPE_TOTAL_PHOTO
                    || viewType == AlbumStatisListView.TYPE_TOTAL_VIDEO
                    || viewType == AlbumStatisListView.TYPE_TOTAL_FAV
                    || viewType == AlbumStatisListView.TYPE_TOTAL_LAST_UPLOAD
                    || viewType == AlbumStatisListView.TYPE_TAG) {
                view = inflater.inflate(R.layout.album_statis_total_item, parent, false);
                if (viewType == AlbumStatisListView.TYPE_TOTAL_VIDEO) {
                    view.setId(R.id.cloud_album_total_video);
                } else if (viewType == AlbumStatisListView.TYPE_TOTAL_PHOTO) {
                    view.setId(R.id.cloud_album_total_photo);
                } else if (viewType == AlbumStatisListView.TYPE_TOTAL_FAV) {
                    view.setId(R.id.cloud_album_total_fav);
                } else if (viewType == AlbumStatisListView.TYPE_TAG) {
                    view.setId(R.id.cloud_album_tag);
                } else {
                    view.setId(R.id.cloud_album_total_last_upload);
                }
                holder = new TotalHolder(view);
            } else if (viewType == AlbumStatisListView.TYPE_YEAR) {
                view = inflater.inflate(R.layout.album_statis_year_item, parent, false);
                holder = new TitleHolder(view);
            } else if (viewType == AlbumStatisListView.TYPE_MONTH) {
                view = inflater.inflate(R.layout.album_statis_month_item, parent, false);
                holder = new MonthHolder(view);
            } else if (viewType == AlbumStatisListView.TYPE_SEARCH_ITEM) {
                view = inflater.inflate(R.layout.album_top_search, parent, false);
                holder = new SearchHolder(view);
            } else if (viewType == AlbumStatisListView.TYPE_MAMIYIN_TIP) {
                view = LayoutInflater.from(context).inflate(R.layout.album_list_head_from_mamiyin, parent, false);
                holder = new BaseRecyclerHolder(view);
            } else {
                // Fallback for any other type, including TYPE_MORE. The footer holder is set to
                // its loading look when it is created.
                view = LayoutInflater.from(context).inflate(R.layout.list_more,
                        parent, false);
                holder = new RecyclerMoreHolder(view);
                ((RecyclerMoreHolder) holder).setLoading(true);
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
            BaseItem item = getItem(position);
            if (item == null) {
                return;
            }
            if (item.itemType == AlbumStatisListView.TYPE_YEAR) {
                CellItem cell = (CellItem) item;
                ((TitleHolder) holder).setInfo(cell);
            } else if (item.itemType == AlbumStatisListView.TYPE_MONTH) {
                CellItem cell = (CellItem) item;
                // The selection count display and the birth display are recomputed on every bind,
                // so flag changes made after the list was built still reach month rows.
                cell.showSelectNum = (isJumpBBStory || backToBBStory)
                        && !bbStorySingleReplace;
                cell.showBirth = !isFromClass;
                ((MonthHolder) holder).setInfo(cell, babyData);
            } else if (item.itemType == AlbumStatisListView.TYPE_TOTAL_PHOTO
                    || item.itemType == AlbumStatisListView.TYPE_TOTAL_VIDEO
                    || item.itemType == AlbumStatisListView.TYPE_TOTAL_FAV
                    || item.itemType == AlbumStatisListView.TYPE_TOTAL_LAST_UPLOAD
                    || item.itemType == AlbumStatisListView.TYPE_TAG) {
                CellItem info = (CellItem) item;
                ((TotalHolder) holder).setInfo(info);
            } else if (item.itemType == AlbumStatisListView.TYPE_SEARCH_ITEM) {
                ((SearchHolder) holder).setSearchClickListener(AlbumStatisListView.this);
            }
        }

        @Override
        public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
            super.onViewAttachedToWindow(holder);
            // Passes each attached holder to the base adapter's view logging, which for the tag
            // row leads to the addViewLog override below.
            addViewLog(holder);
        }

        @Override
        public void addViewLog(String key, List<AdTrackApi> trackApis, BaseItem item, int position) {
            // Only the tag row produces a view event; every other row type is ignored.
            if (item != null && item.itemType == AlbumStatisListView.TYPE_TAG) {
                HashMap<String, String> trackInfos = new HashMap<>();
                trackInfos.put("Type", "Tag");
                trackEvent("Temp_View", null, trackInfos);
            }
        }
    }
}
