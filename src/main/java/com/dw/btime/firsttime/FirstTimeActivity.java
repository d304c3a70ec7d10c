/*
 * Shows one baby's list of first-time records: a tag header row, one row per record from
 * ActivityMgr, fixed placeholder rows when there are fewer than three records, and a load-more row
 * or divider at the end. onCreate builds rows from the cached first-time list and tags, then
 * requests the first page; the registered message receivers parse that reply, append later pages,
 * chain extra tag pages into moreTagList, and patch single rows when records are added, updated or
 * deleted. All paths write the shared mItems list, the ftTagItem header, the tag lists and the
 * cursors. While the screen is paused, changes only set pendingRefresh, and onResume rebuilds the
 * list. Tapping a placeholder starts a gallery import labelled with a first-time title; tapping a
 * record opens CommentActivity.
 */
package com.dw.btime.firsttime;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AddPhotoHelper;
import com.dw.btime.CommentActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.BTBackgroundRecyclerView;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityTag;
import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.dto.activity.TagActivityListRes;
import com.dw.btime.dto.activity.TagData;
import com.dw.btime.dto.activity.TagListRes;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.firsttime.adapter.FTAdapter;
import com.dw.btime.firsttime.item.FTListItem;
import com.dw.btime.firsttime.item.FTTagItem;
import com.dw.btime.mediapicker.IMediaConfig;
import com.dw.btime.timelinetag.TimelineTagListActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.LocalGalleryRecord;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FirstTimeActivity extends BTListBaseActivity {

    /**
     * ftId values given to placeholder rows. FT_MOM, FT_SWIM and FT_BIRTH are used when the baby
     * is not a pregnancy, and the three FT_PGNT_* values when it is; addPlaceholder and
     * refreshItems choose among them by subType.
     */
    public static final long FT_MOM = 3;
    public static final long FT_SWIM = 17;
    public static final long FT_BIRTH = 10;
    public static final long FT_PGNT_CHECK = 105;
    public static final long FT_PGNT_SICK = 103;
    public static final long FT_PGNT_MOVE = 109;

    private long babyId = 0;
    private BabyData babyData = null;
    private boolean isPaused = false;
    /**
     * Set when a change arrives while isPaused is true; onResume then calls refreshItems(false)
     * once and clears it, so paused updates are shown on return.
     */
    private boolean pendingRefresh = false;
    /**
     * Becomes true after an OK result from the import (request 21) or from CommentActivity;
     * finishWithResult then reports RESULT_OK to the caller.
     */
    private boolean resultOk = false;
    private boolean isPregnancy = false;

    private FTAdapter adapter;
    private FTTagItem ftTagItem;
    /**
     * The single load-more row (itemType 2), reused on every rebuild. appendActivities finds it by
     * that item type and removes it before adding new rows.
     */
    private FTListItem loadMoreItem = new FTListItem(2);
    private DivItem divItem;
    private AddPhotoHelper addPhotoHelper;

    /**
     * Cursor sent by loadMoreTags for the next page. It starts from SpMgr and is replaced by each
     * successful /acti/tag/ft/list reply.
     */
    private String tagCursor;
    private boolean hasMore;
    private Date edcTime;
    /**
     * Header tags, most recent first. updateTagsFromActivity moves names to the front, and
     * refreshTagItem pushes the list to the header.
     */
    private List<ActivityTag> tagList = null;
    /**
     * Tags collected from the chained /acti/tag/list pages. A new chain clears it first, and
     * ftTagItem.moreTagList refers to this same list object.
     */
    private List<ActivityTag> moreTagList = null;
    /**
     * Id of the last load-more request. A /acti/tag/ft/list reply whose requestId equals this
     * non-zero value is appended rather than rebuilt.
     */
    private int tagRequestId = 0;
    /**
     * Id of the one tag-page request in flight; 0 means none. The /acti/tag/list receiver ignores
     * any reply with a different id.
     */
    private int tagListRequestId = 0;
    /**
     * Counts tag-list pages received so far; the chain stops requesting more once it reaches 50.
     */
    private int tagPageCount = 0;

    /**
     * Title picked by the last placeholder tap. importFromGallery prefixes it with
     * str_add_new_first_time before handing it to IMediaConfig.
     */
    private String tagTitle;
    /**
     * Set only by a back key-down on this screen, so a key-up whose down event went elsewhere does
     * not finish it.
     */
    private boolean backPressed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The photo helper is set up before the baby check, so onDestroy can uninit it even when
        // the baby is missing.
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false);
        addPhotoHelper.setTimelineActivity(true);

        Intent intent = getIntent();
        babyId = intent.getLongExtra("bid", 0);
        babyData = BabyDataMgr.getInstance().getBaby(babyId);
        // Without the baby, finish() is called and return skips the rest of onCreate, all of which
        // reads babyData.
        if (babyData == null) {
            finish();
            return;
        }
        isPregnancy = BabyDataUtils.isPregnancy(babyData);
        edcTime = babyData.getEdcTime();

        setContentView(R.layout.first_time);
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        if (isPregnancy) {
            titleBar.setTitleText(R.string.str_title_bar_title_preg_first_time);
        } else {
            titleBar.setTitleText(R.string.str_title_bar_title_first_time);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finishWithResult();
            }
        });
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                if (mRecyclerView != null) {
                    BTViewUtils.moveRecyclerListViewToTop(mRecyclerView);
                }
            }
        });
        // Only rights 0 and 1 get the add button. onFtItemClick uses the same check before it
        // opens the gallery.
        int access = BabyDataUtils.getBabyRight(babyData);
        if (access == 0 || access == 1) {
            titleBar.addRightText(R.string.str_title_bar_rbtn_add,
                    getResources().getColor(R.color.text_primary));
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    TimelineTagListActivity.openFromFirstTime(FirstTimeActivity.this, babyId);
                }
            });
        }
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mUpdateBar.setRefreshViewBg(getResources().getColor(R.color.bg_page));
        TextView textView = mEmpty.findViewById(R.id.tv_empty_prompt);
        textView.setText(R.string.str_first_time_empty);
        setupRecyclerView();

        // The cached first-time list and tags come from ActivityMgr, and the cursor and load-more
        // flag come from SpMgr. This lets load more work before the network reply arrives.
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        List<Activity> activities = mgr.getFirstTimeList(babyId);
        List<ActivityTag> tags = mgr.getActivityTagList(babyId);
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        tagCursor = spMgr.getFtActivityTagCursor(babyId);
        hasMore = spMgr.getFtActivityTagLoadMore(babyId);

        // With either cache empty, only state 1 is set and no rows are built; the list appears
        // when the /acti/tag/ft/list reply arrives. Otherwise the cached rows are shown at once
        // and flagged with isCache true.
        if (activities == null || activities.isEmpty() || tags == null || tags.isEmpty()) {
            setState(1, false, true, true);
        } else {
            setState(0, false, false, true);
            setTagItem(tags, false);
            refreshItems(true);
        }
        // Always asks for the first page (null cursor). Its id is not kept, so the reply is
        // handled as a full rebuild whenever tagRequestId is still 0.
        mgr.requestFTTagList(babyId, null, true, false);
    }

    private void setupRecyclerView() {
        BTBackgroundRecyclerView baseRecyclerView = findViewById(R.id.bt_list);
        int dividerColor = getResources().getColor(R.color.timeline_line);
        baseRecyclerView.setLineViewColor(dividerColor);
        baseRecyclerView.setLineViewMargin(20, 0, 16, 0);
        mRecyclerView = baseRecyclerView.getListView();
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        // With no item animator, notifyItemChanged on single rows updates them in place without
        // animation.
        mRecyclerView.setItemAnimator(null);
        // Only reaching the bottom does anything; the upward callback is left empty.
        mRecyclerView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
            }

            @Override
            public void onBTMore() {
                loadMoreTags();
            }
        });
        mRecyclerView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                if (adapter == null) {
                    return;
                }
                BaseItem item = adapter.getItem(position);
                if (item instanceof FTListItem) {
                    onFtItemClick((FTListItem)item);
                }
            }
        });
    }

    /**
     * Placeholder subtypes open the gallery with a title taken from a string array; any other
     * subtype, such as 5 to 8 set by getSubType for real records, opens the comment screen for
     * that record.
     */
    private void onFtItemClick(FTListItem item) {
        if (item == null) {
            return;
        }
        // To add new FT record
        if (ArrayUtils.isAny(item.subType, 0, 1, 4, 2)) {
            // Maps the child placeholder subtype to an index in addnew_first_time_name: 1 gives 5,
            // 2 gives 22, 4 gives 32. Subtype 0, which a deleted record's row takes, keeps -1;
            // inRange then fails and the title stays "".
            int index = -1;
            if (item.subType == 1) {
                index = 5;
            } else if (item.subType == 2) {
                index = 22;
            } else if (item.subType == 4) {
                index = 32;
            }
            String[] tagArray = getResources().getStringArray(R.array.addnew_first_time_name);
            String tagTitle = "";
            if (ArrayUtils.inRange(tagArray, index)) {
                tagTitle = tagArray[index];
            }
            int access = BabyDataUtils.getBabyRight(babyData);
            if (ArrayUtils.isAny(access, 1, 0)) {
                // Stored in the field because importFromGallery reads this.tagTitle, not a
                // parameter.
                this.tagTitle = tagTitle;
                importFromGallery();
            }
            //To add specific FT record
        } else if (ArrayUtils.isAny(item.subType, 11, 9, 10)) {
            // Pregnancy mapping into addnew_first_time_name_preg: 11 gives 4, 9 gives 8, 10 gives
            // 2. All three are non-negative, so only the upper bound is checked.
            int index = 4;
            if (item.subType != 11) {
                if (item.subType == 9) {
                    index = 8;
                } else {
                    index = 2;
                }
            }
            String[] tagArray = getResources().getStringArray(R.array.addnew_first_time_name_preg);
            String tagTitle = "";
            if (index < tagArray.length) {
                tagTitle = tagArray[index];
            }
            int access = BabyDataUtils.getBabyRight(babyData);
            if (ArrayUtils.isAny(access, 1, 0)) {
                this.tagTitle = tagTitle;
                importFromGallery();
            }
        } else {
            // item.activity may be null, and openComment returns early in that case.
            openComment(item.activity);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Rebuilds from ActivityMgr only when the broadcast names this baby, and marks the rows as
        // cached.
        registerMessageReceiver("refresh_timeline_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                long bid = msg.getData().getLong("bid", 0);
                if (bid == babyId) {
                    refreshItems(true);
                }
            }
        });
        // Handles both first-page and load-more replies. State goes back to 0 first, so refresh
        // and load more are allowed again whatever the outcome.
        registerMessageReceiver("/acti/tag/ft/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setState(0, false, false, true);
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                boolean loadMore = false;
                if (tagRequestId != 0 && tagRequestId == requestId) {
                    loadMore = true;
                }
                boolean doRefresh = bundle.getBoolean("do_refresh", false);
                // Cleared before parsing, so a failed or empty reply leaves no load-more row.
                hasMore = false;
                if (isMessageOK(msg)) {
                    TagActivityListRes res = (TagActivityListRes) msg.obj;
                    List<Activity> activityItems = null;
                    String cursor = null;
                    if (res != null) {
                        activityItems = res.getList();
                        hasMore = res.getLoadMore() == null ? false : res.getLoadMore();
                        // getCursor feeds the next activity page; getTagCursor, kept in the local
                        // cursor, starts the separate tag-page chain.
                        tagCursor = res.getCursor();
                        cursor = res.getTagCursor();
                    }
                    if (loadMore) {
                        appendActivities(activityItems, hasMore);
                    } else {
                        // A pull-to-refresh reply leaves the header alone; only the plain first
                        // load rebuilds it from cached tags. setTagItem inserts ftTagItem at index
                        // 0, and refreshItems then clears mItems and re-adds it once.
                        if (!doRefresh) {
                            ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
                            List<ActivityTag> tags = mgr.getActivityTagList(babyId);
                            if (tags != null && !tags.isEmpty()) {
                                setTagItem(tags, !TextUtils.isEmpty(cursor));
                                if (!TextUtils.isEmpty(cursor)) {
                                    // A new chain starts from an empty moreTagList so pages from
                                    // an earlier chain are not repeated.
                                    if (moreTagList != null) {
                                        moreTagList.clear();
                                    }
                                    tagListRequestId = BTEngine.singleton().getActivityMgr().requestTagList(babyId, cursor);
                                }
                            }
                        }
                        if (ftTagItem != null) {
                            ftTagItem.isDoRefresh = doRefresh;
                        }
                        refreshItems(false);
                    }
                } else {
                    // On failure an empty list shows the empty view. A failed load-more call, via
                    // appendActivities(null, false), drops the load-more row and adds the divider.
                    if (mItems == null || mItems.isEmpty()) {
                        showEmpty(true);
                    } else {
                        if (loadMore) {
                            appendActivities(null, false);
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/acti/tag/list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                int requestId = bundle.getInt("requestId", 0);
                // Only the reply to the request this screen is waiting for is accepted; clearing
                // the id then marks that no request is in flight.
                if (requestId == 0 || requestId != tagListRequestId) {
                    return;
                }
                tagListRequestId = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    TagListRes res = (TagListRes) msg.obj;
                    String cursor = null;
                    boolean loadMore = false;
                    if (res != null) {
                        cursor = res.getCursor();
                        loadMore = res.getLoadMore() == null ? false : res.getLoadMore();
                        if (res.getList() != null && !res.getList().isEmpty()) {
                            if (moreTagList == null) {
                                moreTagList = new ArrayList<>();
                            }
                            // ftTagItem.moreTagList points at this same list, so added tags are
                            // visible to the header row.
                            moreTagList.addAll(res.getList());
                            if (ftTagItem != null) {
                                ftTagItem.moreTagList = moreTagList;
                            }
                        }
                    }
                    // Counts every successful page. Example: after the 50th page tagPageCount is
                    // 50 and no further request is made, even with a cursor.
                    tagPageCount++;
                    if (loadMore && !TextUtils.isEmpty(cursor) && tagPageCount < 50) {
                        tagListRequestId = BTEngine.singleton().getActivityMgr().requestTagList(babyId, cursor);
                    }
                }
            }
        });

        registerMessageReceiver("refresh_ft_activity_list", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // Rebuilds the rows, then moves the record's tag names to the front of the header.
                refreshItems(false);
                long actId = 0;
                try {
                    // A null or non-Long msg.obj throws here. The catch leaves actId at 0, and
                    // updateTagsFromActivity then does nothing if no record is found.
                    actId = (Long) (msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                updateTagsFromActivity(actId);
            }
        });

        registerMessageReceiver("/acti/new", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // Swaps the row holding the local record for the server record; errors are shown
                // only while the screen is visible.
                if (BaseActivity.isMessageOK(msg)) {
                    Bundle bundle = msg.getData();
                    long lactId = bundle.getLong("lactid", 0);
                    long actId = bundle.getLong("actid", 0);
                    updateLocalActivity(lactId, actId);
                } else if (isMessageError(msg)) {
                    if (!isPaused) {
                        CommonUI.showError(FirstTimeActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/update", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // Rebuilds the single row for the updated record; errors are shown only while
                // visible.
                if (BaseActivity.isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    updateActivity(actId);
                } else if (isMessageError(msg)) {
                    if (!isPaused) {
                        CommonUI.showError(FirstTimeActivity.this, msg.arg1);
                    }
                }
            }
        });

        registerMessageReceiver("/acti/del/single", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(final Message msg) {
                // The deleted record's row is turned back into an empty placeholder (subType 0)
                // rather than removed, so other positions stay valid. edcTime is refreshed on each
                // row passed.
                if (BaseActivity.isMessageOK(msg)) {
                    long actId = msg.getData().getLong("actid", 0);
                    if (mItems != null) {
                        for (int i = 0; i < mItems.size(); i++) {
                            BaseItem item = mItems.get(i);
                            if (item == null || item.itemType != 1) {
                                continue;
                            }
                            FTListItem timelineItem = (FTListItem) item;
                            timelineItem.edcTime = edcTime;
                            if (timelineItem.activity != null &&
                                    timelineItem.activity.actId == actId) {
                                timelineItem.activity = null;
                                timelineItem.subType = 0;
                                if (isPaused) {
                                    pendingRefresh = true;
                                } else if (adapter != null) {
                                    adapter.notifyItemChanged(i);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    if (!isPaused) {
                        CommonUI.showError(FirstTimeActivity.this, msg.arg1);
                    }
                }
            }
        });
    }

    /**
     * Always gives the header the passed list but replaces tagList only when the list is
     * non-empty, so an empty reply keeps the previous tags for updateTagsFromActivity.
     */
    private void setTagItem(List<ActivityTag> list, boolean hasMore) {
        if (list != null && !list.isEmpty()) {
            this.tagList = list;
        }
        if (mItems == null) {
            mItems = new ArrayList<>();
        }
        if (ftTagItem == null) {
            ftTagItem = new FTTagItem(0);
        }
        ftTagItem.tagList = list;
        ftTagItem.hasMore = hasMore;
        // The header is limited to four lines of tags.
        ftTagItem.maxLine = 4;
        ftTagItem.isUpdateAfterNewAct = false;
        // Puts the header first. Callers follow with refreshItems, which clears mItems and re-adds
        // ftTagItem at 0, so the header appears once.
        mItems.add(0, ftTagItem);
    }

    /**
     * Rebuilds every row from ActivityMgr's first-time list. isCache is copied onto each record
     * row through updateCacheFlags.
     */
    private void refreshItems(boolean isCache) {
        List<Activity> activityItems = BTEngine.singleton()
                .getActivityMgr().getFirstTimeList(babyId);
        // A freshly created list gets no header; the header is re-added only when mItems already
        // existed.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            mItems.clear();
            if (ftTagItem != null) {
                mItems.add(0, ftTagItem);
            }
        }
        if (ArrayUtils.isNotEmpty(activityItems)) {
            buildActivityItems(activityItems);
        } else {
            // With no records at all, three fixed placeholders are shown. Pregnancy gets subtypes
            // 9, 11 and 10; otherwise 1, 2 and 4, each with its matching ftId.
            if (isPregnancy) {
                FTListItem item1 = new FTListItem(1);
                item1.subType = 9;
                item1.ftId = FT_PGNT_MOVE;
                item1.edcTime = edcTime;
                mItems.add(item1);

                FTListItem item2 = new FTListItem(1);
                item2.edcTime = edcTime;
                item2.ftId = FT_PGNT_CHECK;
                item2.subType = 11;
                mItems.add(item2);

                FTListItem item3 = new FTListItem(1);
                item3.edcTime = edcTime;
                item3.ftId = FT_PGNT_SICK;
                item3.subType = 10;
                mItems.add(item3);
            } else {
                FTListItem item1 = new FTListItem(1);
                item1.subType = 1;
                item1.ftId = FT_MOM;
                item1.edcTime = edcTime;
                mItems.add(item1);

                FTListItem item2 = new FTListItem(1);
                item2.edcTime = edcTime;
                item2.ftId = FT_SWIM;
                item2.subType = 2;
                mItems.add(item2);

                FTListItem item3 = new FTListItem(1);
                item3.edcTime = edcTime;
                item3.ftId = FT_BIRTH;
                item3.subType = 4;
                mItems.add(item3);
            }
        }
        // The load-more row and the divider are exclusive: the divider is added only when there is
        // no more to load.
        if (mItems.size() > 0 && hasMore) {
            mItems.add(loadMoreItem);
        } else {
            addDivider();
        }
        if (ArrayUtils.isEmpty(mItems)) {
            showEmpty(true);
        } else {
            showEmpty(false);
            updateFirstFlags();
            updateCacheFlags(isCache);
        }
        // The adapter is created once, on the first build, and shares mItems; later builds only
        // call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new FTAdapter(mRecyclerView, this, babyData, getPageNameWithId());
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Adds one row per non-null record, then adds placeholders to fill up to three rows. A
     * placeholder is skipped when a record's first-time description already equals that
     * placeholder's default name.
     */
    private void buildActivityItems(List<Activity> items) {
        Resources resources = getResources();
        boolean hasTakePhoto = false;
        boolean hasSwim = false;
        boolean hasBirth = false;
        String momName = resources.getString(R.string.str_ft_call_mom_default);
        String birthName = resources.getString(R.string.str_ft_birthday_default);
        String swimName = resources.getString(R.string.str_ft_swim_default);
        String pregCheckName = resources.getString(R.string.str_ft_pgnt_check);
        String pregSickName = resources.getString(R.string.str_ft_pgnt_sickness);
        String pregMoveName = resources.getString(R.string.str_ft_pgnt_move);

        boolean hasPregCheck = false;
        boolean hasPregSick = false;
        boolean hasPregMove = false;
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < items.size(); i++) {
            Activity activity = items.get(i);
            if (activity != null) {
                // The first item of type 7 holds FirstTimeData JSON. Its des is compared with the
                // localized default names to find which fixed first-times already exist.
                ActivityItem titleItem = findItemByType(activity.getItemList(), 7);
                if (titleItem != null) {
                    String data = titleItem.getData();
                    if (!TextUtils.isEmpty(data)) {
                        FirstTimeData firstTimeData = gson.fromJson(data, FirstTimeData.class);
                        if (firstTimeData != null) {
                            String des = firstTimeData.getDes();
                            if (isPregnancy) {
                                if (TextUtils.equals(pregMoveName, des)) {
                                    hasPregMove = true;
                                } else if (TextUtils.equals(pregCheckName, des)) {
                                    hasPregCheck = true;
                                } else if (TextUtils.equals(pregSickName, des)) {
                                    hasPregSick = true;
                                }
                            } else {
                                if (TextUtils.equals(momName, des)) {
                                    hasTakePhoto = true;
                                } else if (TextUtils.equals(swimName, des)) {
                                    hasSwim = true;
                                } else if (TextUtils.equals(birthName, des)) {
                                    hasBirth = true;
                                }
                            }
                        }
                    }
                }
                FTListItem item = new FTListItem(1);
                item.edcTime = edcTime;
                // The row's subType comes from the record's content through getSubType, so record
                // rows never hit the placeholder branches of onFtItemClick.
                item.subType = getSubType(activity);
                item.activity = new ActiListItem(this, babyData, activity, 0);
                item.activity.updateKey(item.key);
                mItems.add(item);
            }
        }
        // items.size() also counts null entries. Example: two records, one named with the swim
        // default: count is 1. The mom placeholder is added, count drops to 0, and swim and birth
        // are skipped. Three or more records leave no placeholders.
        int placeholderCount = 3 - items.size();

        if (isPregnancy) {
            // The call order sets priority: the first missing tag in this order takes the
            // remaining slots.
            placeholderCount = addPlaceholder(hasPregMove, 9, placeholderCount);
            placeholderCount = addPlaceholder(hasPregCheck, 11, placeholderCount);
            addPlaceholder(hasPregSick, 10, placeholderCount);
        } else {
            placeholderCount = addPlaceholder(hasTakePhoto, 1, placeholderCount);
            placeholderCount = addPlaceholder(hasSwim, 2, placeholderCount);
            addPlaceholder(hasBirth, 4, placeholderCount);
        }
    }

    /**
     * Adds one placeholder for subType when slots remain and no record has that tag, and returns
     * the remaining slot count. An unknown subType would keep ftId 0.
     */
    private int addPlaceholder(boolean hasTag, int subType, int count) {
        long ftId = 0;
        switch (subType) {
            case 9:
                ftId = FT_PGNT_MOVE;
                break;
            case 11:
                ftId = FT_PGNT_CHECK;
                break;
            case 10:
                ftId = FT_PGNT_SICK;
                break;
            case 1:
                ftId = FT_MOM;
                break;
            case 2:
                ftId = FT_SWIM;
                break;
            case 4:
                ftId = FT_BIRTH;
                break;
            default:
                break;
        }
        if (count > 0 && !hasTag) {
            FTListItem item1 = new FTListItem(1);
            item1.ftId = ftId;
            item1.edcTime = edcTime;
            item1.subType = subType;
            mItems.add(item1);
            count--;
        }
        return count;
    }

    /**
     * Appends one page of records. The old load-more row is removed (with a removal notify), new
     * rows and then the load-more row or divider are added, and the inserted range is notified.
     */
    private void appendActivities(List<Activity> items, boolean hasMore) {
        if (mItems != null) {
            // Searching from the end finds the load-more row, which is always last when present.
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && item.itemType == 2) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        } else {
            mItems = new ArrayList<>();
        }
        // Taken after the removal. Example: 10 rows with load-more at 9: removing it leaves 9, so
        // insertPosition is 9. Five new rows plus a new load-more row make 15, and the notify
        // covers 6 rows from 9.
        int insertPosition = mItems.size();
        List<BaseItem> appendItems = null;
        if (items != null && items.size() > 0) {
            appendItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                Activity activity = items.get(i);
                if (activity != null) {
                    FTListItem item = new FTListItem(1);
                    item.edcTime = edcTime;
                    item.subType = getSubType(activity);
                    item.activity = new ActiListItem(this, babyData, activity, 0);
                    item.activity.updateKey(item.key);
                    appendItems.add(item);
                }
            }
        }
        if (appendItems != null && mItems != null) {
            mItems.addAll(appendItems);
        }
        if (hasMore && mItems != null) {
            mItems.add(loadMoreItem);
        } else {
            addDivider();
        }
        updateFirstFlags();
        // Appended rows come from the network, so every record row, older ones included, is
        // flagged as not cached.
        updateCacheFlags(false);
        if (adapter == null) {
            adapter = new FTAdapter(mRecyclerView, this, babyData, getPageNameWithId());
            adapter.setItems(mItems);
            mRecyclerView.setAdapter(adapter);
        } else {
            adapter.notifyItemRangeInserted(insertPosition, mItems.size() - insertPosition);
        }
    }

    /**
     * Finds the row still holding the local record localActId and replaces it with the server
     * record actId. Nothing happens if the server record is not in ActivityMgr.
     */
    private void updateLocalActivity(long localActId, long actId) {
        BTEngine engine = BTEngine.singleton();
        ActivityMgr mgr = engine.getActivityMgr();
        Activity activity = mgr.findActivity(babyId, actId);
        if (activity == null) {
            return;
        }
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != 1) {
                continue;
            }
            FTListItem timelineItem = (FTListItem) item;
            timelineItem.edcTime = edcTime;
            if (timelineItem.activity != null &&
                    ActivityMgr.isLocal(timelineItem.activity.actState) &&
                    timelineItem.activity.actId == localActId
            ) {
                ActiListItem activityItem = new ActiListItem(this, babyData, activity, 0);
                // Copies each local file's cachedFile into the server item at the same index and
                // resets its load state and tag, so the row keeps using files already on the
                // device. Indices beyond the server list are skipped.
                if (timelineItem.activity.fileItemList != null &&
                        timelineItem.activity.fileItemList.size() > 0) {
                    FileItem localFileItem = null;
                    for (int j = 0; j < timelineItem.activity.fileItemList.size(); j++) {
                        localFileItem = null;
                        if (activityItem.fileItemList != null && j < activityItem.fileItemList.size()) {
                            localFileItem = activityItem.fileItemList.get(j);
                        }
                        if (localFileItem != null) {
                            FileItem fileItem = timelineItem.activity.fileItemList.get(j);
                            if (fileItem != null) {
                                localFileItem.cachedFile = fileItem.cachedFile;
                                localFileItem.loadState = 0;
                                localFileItem.loadTag = null;
                            }
                        }
                    }
                }
                timelineItem.activity = activityItem;
                timelineItem.activity.updateKey(timelineItem.key);
                mItems.set(i, timelineItem);
                if (isPaused) {
                    pendingRefresh = true;
                } else {
                    if (adapter != null) {
                        adapter.notifyItemChanged(i);
                    }
                    // Scrolls only when visible; a paused screen just waits for pendingRefresh.
                    mRecyclerView.scrollToPosition(i);
                }
                break;
            }
        }
    }

    /**
     * Moves each tag name on the record to the front of tagList, taking it out of tagList or
     * moreTagList first so a name is not listed twice.
     */
    private void updateTagsFromActivity(long actId) {
        ActivityMgr mgr = BTEngine.singleton().getActivityMgr();
        Activity activity = mgr.findActivity(babyId, actId);
        if (activity == null) {
            return;
        }
        // Items of type 9 hold TagData JSON; bad JSON is caught and that item is skipped.
        List<ActivityItem> tagItems = Utils.getActiItems(activity.getItemList(), 9);
        if (tagItems == null || tagItems.isEmpty()) {
            return;
        }
        Gson gson = GsonUtil.createGson();
        ActivityItem activityItem;
        TagData titleData = null;
        // Walks backwards while inserting at index 0, so the final order matches the record's.
        // Example: tags A, B: B goes first, then A ahead of it, giving A, B, ...
        for (int i = tagItems.size() - 1; i >= 0; i--) {
            activityItem = tagItems.get(i);
            titleData = null;
            try {
                titleData = gson.fromJson(activityItem.getData(), TagData.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (titleData == null) {
                continue;
            }
            String name = titleData.getName();
            if (name == null || name.length() == 0) {
                continue;
            }
            ActivityTag findTag = findTagByName(tagList, name);
            if (findTag == null) {
                findTag = findTagByName(moreTagList, name);
                if (findTag != null) {
                    if (moreTagList != null) {
                        int position = moreTagList.indexOf(findTag);
                        if (position >= 0) {
                            moreTagList.remove(position);
                        }
                    }
                }
            } else {
                if (tagList != null) {
                    int position = tagList.indexOf(findTag);
                    if (position >= 0) {
                        tagList.remove(position);
                    }
                }
            }
            if (tagList == null) {
                tagList = new ArrayList<>();
            }
            // A fresh tag carrying only the name is inserted, even when a matching tag was found
            // and removed.
            tagList.add(0, createTag(name));
        }
        refreshTagItem();
    }

    /**
     * Pushes the updated tag lists into the header and redraws position 0, where setTagItem and
     * refreshItems keep the header. An empty tagList leaves the header unchanged.
     */
    private void refreshTagItem() {
        if (tagList == null || tagList.isEmpty()) {
            return;
        }
        if (ftTagItem != null) {
            ftTagItem.isUpdateAfterNewAct = true;
            ftTagItem.moreTagList = moreTagList;
            ftTagItem.tagList = tagList;
            if (adapter != null) {
                adapter.notifyItemChanged(0);
            }
        }
    }

    /**
     * Rebuilds the one row that holds actId from ActivityMgr's copy; a record not found there
     * changes nothing.
     */
    private void updateActivity(long actId) {
        BTEngine engine = BTEngine.singleton();
        ActivityMgr mgr = engine.getActivityMgr();
        Activity activity = mgr.findActivity(babyId, actId);
        if (activity == null) {
            return;
        }
        if (mItems == null) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item == null || item.itemType != 1) {
                continue;
            }
            FTListItem timelineItem = (FTListItem) item;
            timelineItem.edcTime = edcTime;
            if (timelineItem.activity != null &&
                    timelineItem.activity.actId == actId) {
                timelineItem.activity = new ActiListItem(this, babyData, activity, 0);
                timelineItem.activity.updateKey(timelineItem.key);
                if (isPaused) {
                    pendingRefresh = true;
                } else if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
                break;
            }
        }
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Only from the idle state 0, so a refresh cannot overlap a load more. doRefresh true
        // makes the reply skip rebuilding the header.
        if (this.mState == 0) {
            BTEngine.singleton().getActivityMgr().requestFTTagList(babyId, null, true, true);
            setState(2, true, false, true);
        }
    }

    private void loadMoreTags() {
        // The idle check keeps a second bottom callback from sending a duplicate request while
        // state 3 is active.
        if (this.mState == 0) {
            setState(3, false, false, true);
            // Keeping the id lets the reply handler recognise this page and append it.
            tagRequestId = BTEngine.singleton().getActivityMgr()
                    .requestFTTagList(babyId, tagCursor, false, false);
        }
    }

    /**
     * Changes visibility only when it differs, so repeated calls are no-ops.
     */
    private void showEmpty(boolean show) {
        if (mEmpty != null) {
            if (show) {
                if (mEmpty.getVisibility() == View.GONE ||
                        mEmpty.getVisibility() == View.INVISIBLE) {
                    mEmpty.setVisibility(View.VISIBLE);
                }
            } else {
                if (mEmpty.getVisibility() == View.VISIBLE) {
                    mEmpty.setVisibility(View.GONE);
                }
            }
        }
    }

    private void importFromGallery() {
        if (addPhotoHelper != null) {
            // Passes fixed arguments to the helper, then sets the static LocalGalleryRecord and
            // IMediaConfig fields for this baby.
            addPhotoHelper.importMediaFromGallery(20,
                    babyId, true, true, true, true);
            LocalGalleryRecord.enter = true;
            LocalGalleryRecord.id = babyId;
            // Records type 3 for a pregnancy and 1 otherwise.
            LocalGalleryRecord.type = BabyDataUtils.isPregnancy(babyId) ? 3 : 1;
            logAddRecord("Photo_Video");
            IMediaConfig.type = 1;
            IMediaConfig.babyId = babyId;
            // With an empty tagTitle this step is skipped and IMediaConfig.tagTitle keeps whatever
            // value it already had.
            if (!TextUtils.isEmpty(tagTitle)) {
                IMediaConfig.tagTitle = getResources().getString(R.string.str_add_new_first_time) + tagTitle;
            }
        }
    }

    /**
     * Opens CommentActivity for the record and passes the cached path and url of its first file,
     * if any. Its result is handled in onActivityResult.
     */
    private void openComment(ActiListItem item) {
        if (item == null) {
            return;
        }
        Intent commentIntent = new Intent(FirstTimeActivity.this,
                CommentActivity.class);
        commentIntent.putExtra("bid", babyId);
        commentIntent.putExtra("actId", item.actId);
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            FileItem fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                commentIntent.putExtra("file_name",
                        fileItem.cachedFile);
                commentIntent.putExtra("url",
                        fileItem.url);
            }
        }
        startActivityForResult(commentIntent, CommonUI.REQUEST_CODE_COMMENTACTIVITY);
    }

    /**
     * A single DivItem is created lazily and reused. It is added only when no DivItem is already
     * in the list, so repeated calls add at most one.
     */
    private void addDivider() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        if (divItem == null) {
            divItem = new DivItem(3);
            divItem.height = getResources().getDimensionPixelSize(R.dimen.mall_layer_progress_width);
            divItem.color_2 = getResources().getColor(R.color.transparent);
        }
        boolean hasDiv = false;
        for (int i = mItems.size() - 1; i >= 0; i--) {
            BaseItem item = mItems.get(i);
            if (item instanceof DivItem) {
                hasDiv = true;
                break;
            }
        }
        if (!hasDiv) {
            mItems.add(divItem);
        }
    }

    /**
     * Marks only the first record or placeholder row (itemType 1) as first and clears the flag on
     * the others, so exactly one row is first after each rebuild or append.
     */
    private void updateFirstFlags() {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        boolean setFirst = false;
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1 && item instanceof FTListItem) {
                if (!setFirst) {
                    ((FTListItem) item).isFirst = true;
                    setFirst = true;
                } else {
                    ((FTListItem) item).isFirst = false;
                }
            }
        }
    }

    /**
     * Casts every itemType 1 row to FTListItem and sets its isCache flag.
     */
    private void updateCacheFlags(boolean isCache) {
        if (mItems == null || mItems.isEmpty()) {
            return;
        }
        for (int i = 0; i < mItems.size(); i++) {
            BaseItem item = mItems.get(i);
            if (item.itemType == 1) {
                ((FTListItem) item).isCache = isCache;
            }
        }
    }

    /**
     * Chooses the row subtype from the record's item types in a fixed order: type 1 gives 5, else
     * type 0 gives 6, else type 2 gives 7, else 8. Example: items of types 0 and 2 give 6.
     */
    private int getSubType(Activity activity) {
        if (activity == null) {
            return 0;
        }
        int subType = 0;
        List<ActivityItem> itemList = activity.getItemList();
        if (findItemByType(itemList, 1) != null) {
            subType = 5;
        } else if (findItemByType(itemList, 0) != null) {
            subType = 6;
        } else if (findItemByType(itemList, 2) != null) {
            subType = 7;
        } else {
            subType = 8;
        }
        return subType;
    }

    private ActivityTag createTag(String name) {
        ActivityTag activityTag = new ActivityTag();
        activityTag.setTagName(name);
        return activityTag;
    }

    /**
     * Returns the first tag with this name; TextUtils.equals treats two nulls as equal.
     */
    private ActivityTag findTagByName(List<ActivityTag> tags, String name) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }
        for (ActivityTag activityTag : tags) {
            if (TextUtils.equals(activityTag.getTagName(), name)) {
                return activityTag;
            }
        }
        return null;
    }

    /**
     * Returns the first item with this type, skipping null items and items with no type; a null
     * list gives null.
     */
    private ActivityItem findItemByType(List<ActivityItem> activityItems, int type) {
        if (activityItems == null) {
            return null;
        }
        for (int i = 0; i < activityItems.size(); i++) {
            ActivityItem item = activityItems.get(i);
            if (item == null || item.getType() == null || item.getType() != type) {
                continue;
            }
            return item;
        }
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed on key-down and acted on at key-up.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backPressed = true;
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && backPressed) {
            backPressed = false;
            finishWithResult();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, for any request code, is ignored before addPhotoHelper sees it.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (addPhotoHelper != null) {
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        // For request 21 the list is rebuilt (or deferred while paused), and then the returned
        // record's tags move to the front of the header.
        if (requestCode == 21) {
            resultOk = true;
            if (isPaused) {
                pendingRefresh = true;
            } else {
                refreshItems(false);
            }
            long actId = data != null ? data.getLongExtra("actId", 0) : 0;
            updateTagsFromActivity(actId);
        } else if (requestCode == CommonUI.REQUEST_CODE_COMMENTACTIVITY) {
            resultOk = true;
            if (isPaused) {
                pendingRefresh = true;
            } else {
                refreshItems(false);
            }
        }
    }

    /**
     * Reports RESULT_OK only if an import or comment screen returned OK during this visit.
     */
    private void finishWithResult() {
        if (resultOk) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // Applies a rebuild that was deferred while the screen was paused.
        if (pendingRefresh) {
            refreshItems(false);
            pendingRefresh = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the last load-more request when one has been made; the first-page and tag-page
        // requests are not cancelled here.
        if (tagRequestId != 0) {
            BTEngine.singleton().getActivityMgr().cancelRequest(tagRequestId);
        }
        if (addPhotoHelper != null) {
            addPhotoHelper.unInitHelper();
        }
        if (adapter != null) {
            adapter = null;
        }
        if (moreTagList != null) {
            moreTagList.clear();
        }
    }

    private void logAddRecord(String tab) {
        // Logs an Add_Record event for the given tab, with pregnancy info attached for the
        // analytics page.
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Add_Record", null,
                AliAnalytics.getPregnantLogExtInfo(tab));
    }

    @Override
    public String getPageName() {
        // Page name used by getPageNameWithId for analytics and by the adapter.
        return "Qbb_FirstTime";
    }
}
