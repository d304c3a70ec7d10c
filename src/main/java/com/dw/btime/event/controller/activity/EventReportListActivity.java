/*
 * Shows the trial reports of one event topic as a list built from EventMgr's cache, with a shared
 * "more" row at the end for paging. onCreate shows whatever the manager has cached and asks for a
 * fresh first page. The "/event/trial/reports/get" handler then either rebuilds the list from the
 * cache or, when the reply's requestId matches the one saved by loadReports, appends the returned
 * page. The status value from each successful reply decides whether the submit bar and the empty
 * view's button are shown. Tapping a row opens that report, tapping a photo opens a large-image
 * viewer, and the create page's OK result hides the submit bar and reloads the list.
 */
package com.dw.btime.event.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.event.TrialReport;
import com.dw.btime.dto.event.TrialReportListRes;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.event.R;
import com.dw.btime.event.config.EventExInfo;
import com.dw.btime.event.item.EventReportItem;
import com.dw.btime.event.mgr.EventMgr;
import com.dw.btime.event.view.EventReportListItemView;
import com.dw.btime.mediapicker.LargeViewParam;
import com.dw.btime.mediapicker.LargeViewParams;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class EventReportListActivity extends BTListBaseActivity implements EventReportListItemView.OnPhotoClickListener {
    /**
     * These values double as BaseItem.itemType and as adapter view types, so with getViewTypeCount
     * returning 2 they must stay 0 and 1.
     */
    public static final int TYPE_REPORT = 0;
    public static final int TYPE_MORE = 1;
    private ReportAdapter adapter;
    private long topicId;
    private String secret;
    private int screenWidth;
    private int headWidth;
    private int headHeight;
    private View bottomBar;
    private View marginView;
    /**
     * One shared instance serves as the trailing paging row; appendReports removes it before
     * adding a page and re-adds it only when more may follow.
     */
    private BaseItem moreItem = new BaseItem(TYPE_MORE);
    /**
     * Holds the id returned by the last load-more request; the message handler treats only a reply
     * with this nonzero id as a page to append. Refresh calls never store their id, so their
     * replies rebuild the list from the cache.
     */
    private long requestId = 0;
    /**
     * Last status reported by the server. canSubmitReport accepts only 1, and onActivityResult
     * forces 2 after a report is created.
     */
    private int status = 0;
    /**
     * Set once a report is created from this page; onBTMore then lowers its paging offset by one.
     */
    private boolean createdReport = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarFlag(0xff0000);
        // A missing extra gives topic 0, which is still passed to every EventMgr call.
        topicId = getIntent().getLongExtra("event_topic_id", 0);
        secret = getIntent().getStringExtra("secret");

        mDestroy = false;
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        setContentView(R.layout.event_report_list);
        initTitleBar();
        initViews();

        EventMgr eventMgr = EventMgr.getInstance();
        List<TrialReport> reportList = eventMgr.getTrialReports(topicId);
        // With nothing cached the page enters state 1 and shows the empty view in its progress
        // form. Otherwise cached rows appear at once in state 0 while the fresh page loads.
        if (reportList == null || reportList.isEmpty()) {
            setState(1, false, true, true);
        } else {
            refreshItems();
            setState(0, false, false, true);
        }
        // The first page is always requested, even when the cache has data. The returned id is not
        // kept, so the reply takes the refresh path in the handler.
        eventMgr.refreshTrialReports(topicId, secret, 0, true);
        // These sizes are read only in getView, where they are applied to each row's avatar item.
        headWidth = getResources().getDimensionPixelSize(R.dimen.event_report_list_head_width);
        headHeight = getResources().getDimensionPixelSize(R.dimen.event_report_list_head_height);

        AliAnalytics.logParentingV3WithoutBhv(getPageNameWithId(), null);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/event/trial/reports/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int reqId = data.getInt("requestId", 0);
                // The state goes back to 0 before the result is examined, so a failed reply also
                // ends loading and lets onDoRefresh and loadReports run again.
                setState(0, false, false, true);
                
                boolean isLoading = false;
                if (requestId != 0 && requestId == reqId) {
                    isLoading = true;
                }
                List<TrialReport> data_list = null;
                if (isMessageOK(msg)) {
                    TrialReportListRes res = (TrialReportListRes)msg.obj;
                    if (res != null) {
                        data_list = res.getReportList();
                        if (res.getStatus() != null) {
                            status = res.getStatus();
                        }
                    }
                    boolean hasMore = false;
                    if (isLoading) {
                        // More pages are assumed when the page is at least as long as the
                        // requested count. For example, with count 20, a page of 20 keeps the more
                        // row and a page of 12 drops it. A missing count reads as 0, so any
                        // non-null page then counts as full.
                        int count = data.getInt("count", 0);
                        if (data_list != null && data_list.size() >= count) {
                            hasMore = true;
                        }
                    }
                    if (isLoading) {
                        appendReports(data_list, hasMore);
                    } else {
                        // The refresh path ignores data_list and rebuilds from EventMgr's cache
                        // for this topic.
                        refreshItems();
                    }
                    // Visibility is updated only on success; a failed reply leaves the bar as it
                    // was.
                    setBottomBarVisible(canSubmitReport(status));
                } else {
                    if (mItems == null || mItems.size() == 0) {
                        // With no rows, the empty view is shown with isProgress true, which also
                        // hides its create button.
                        setEmptyState(true, true);
                    } else {
                        if (isLoading) {
                            // A failed load-more appends nothing and passes false, which removes
                            // the more row so paging stops.
                            appendReports(null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // mIsScroll comes from the base class; image loading is not restarted while the list is
        // still scrolling.
        if (!mIsScroll) {
            startFileLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mDestroy = true;
        // The manager's cached reports for this topic are dropped here, so the next visit starts
        // with an empty cache.
        EventMgr.getInstance().clearTrialReport(topicId);
        if (mListView != null) {
            // The adapter is detached before mItems is set to null; getCount handles a null list
            // by returning 0.
            mListView.setAdapter(null);
            mListView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        if (mItems != null) {
            mItems.clear();
            mItems = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; canceled or other results leave the list untouched.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // 139 is the request code used by openCreateReport when opening the create
                    // page.
                    case EventExInfo.REQUEST_CODE_TO_CREATE_TRIAL_REPORT:
                        createdReport = true;
                        // Status 2 makes canSubmitReport false, which hides the submit
                        // bar after a report is created here. The list then reloads from cache and
                        // scrolls to the top to show it.
                        status = 2;
                        setBottomBarVisible(canSubmitReport(status));
                        refreshItems();
                        if (mListView != null) {
                            mListView.setSelection(0);
                        }
                        break;
                    default:
                        break;
                }
                break;
        default:
            break;
        }
    }

    private void initTitleBar() {
        final TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_event_report_title);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });
        // Double-tapping the title scrolls the list back to its first row.
        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                DWViewUtils.moveListViewToTop(mListView);
            }
        });
    }

    private void initViews() {
        // The empty view's button and the bottom bar's submit text share this listener, so both
        // open the create page.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCreateReport();
            }
        };
        mEmpty = findViewById(R.id.empty);
        ((Button)mEmpty.findViewById(R.id.btn_guang)).setOnClickListener(listener);
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mListView =  (ListView) findViewById(R.id.list);
        // Image requests from SimpleImageLoader are paused while the list scrolls, so flinging
        // does not start loads for rows that pass by.
        PauseOnScrollListener listener_ = new PauseOnScrollListener(SimpleImageLoader.with(this),
                true, this);
        mListView.setOnScrollListener(listener_);
        // A fully transparent selector means tapped rows show no highlight.
        mListView.setSelector(new ColorDrawable(0x00ffffff));
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The raw position is passed here; openReportDetail subtracts any header views
                // itself.
                openReportDetail(position);
            }
        });
        marginView = findViewById(R.id.margin_view);
        bottomBar = findViewById(R.id.bottom_bar);
        TextView submitBtn = (TextView) bottomBar.findViewById(R.id.tv_submit);
        submitBtn.setOnClickListener(listener);
    }

    private void openCreateReport() {
        // Report id 0 is passed here, while openReportDetail passes a tapped report's id to the
        // same builder.
        Intent intent = EventCreateReportActivity.buildIntent(EventReportListActivity.this,
                topicId, 0L);
        // The result comes back to onActivityResult under this same request code.
        startActivityForResult(intent, EventExInfo.REQUEST_CODE_TO_CREATE_TRIAL_REPORT);
    }

    /**
     * The bar and the margin view are always switched together, so the spacing below the list
     * follows the bar. Hiding uses GONE, so neither view keeps its space.
     */
    private void setBottomBarVisible(boolean visible) {
        if (bottomBar != null) {
            if (visible) {
                if (bottomBar.getVisibility() == View.GONE || bottomBar.getVisibility() == View.INVISIBLE) {
                    bottomBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (bottomBar.getVisibility() == View.VISIBLE) {
                    bottomBar.setVisibility(View.GONE);
                }
            }
        }
        if (marginView != null) {
            if (visible) {
                if (marginView.getVisibility() == View.GONE || marginView.getVisibility() == View.INVISIBLE) {
                    marginView.setVisibility(View.VISIBLE);
                }
            } else {
                if (marginView.getVisibility() == View.VISIBLE) {
                    marginView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Rebuilds every row from EventMgr's cache for this topic. If the cache returns null, the list
     * and the empty view are left exactly as they were.
     */
    private void refreshItems() {
        EventMgr eventMgr = EventMgr.getInstance();
        List<TrialReport> reportList = eventMgr.getTrialReports(topicId);
        List<BaseItem> dataList = new ArrayList<BaseItem>();
        if (reportList != null) {
            boolean hasMore = false;
            // A full first page of 20 or more cached reports is taken to mean more exist. For
            // example, 20 cached reports add the more row, and 19 do not.
            if (reportList.size() >= 20) {
                hasMore = true;
            }
            for (int i = 0; i < reportList.size(); i++) {
                TrialReport report = reportList.get(i);
                if (report != null) {
                    EventReportItem item = null;
                    if (mItems != null) {
                        long reportId = -1;
                        // A report without an id uses -1, so it can only match an existing item
                        // whose reportId is also -1.
                        if (report.getId() != null) {
                            reportId = report.getId();
                        }
                        // reuse an existing item for the same report
                        for (int j = 0; j < mItems.size(); j++) {
                            if (mItems.get(j) != null && mItems.get(j).itemType == TYPE_REPORT) {
                                EventReportItem tempItem = (EventReportItem) mItems.get(j);
                                if (tempItem.reportId == reportId) {
                                    item = tempItem;
                                    // The existing item object is kept and refreshed with the new
                                    // report data.
                                    item.update(this, report);
                                    // Removing the match stops one old item from being reused for
                                    // two reports with the same id. mItems is replaced below, so
                                    // this only shrinks the old list.
                                    mItems.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (item == null) {
                        item = new EventReportItem(this, report, 0);
                    }
                    dataList.add(item);
                }
            }
            if (dataList.size() > 0 && hasMore) {
                dataList.add(moreItem);
            }
            // Image loading is stopped before mItems is swapped and the adapter is told about the
            // new rows.
            stopFileLoad();
            mItems = dataList;
            if (adapter == null) {
                adapter = new ReportAdapter(this);
                mListView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // The empty view appears only when the cache held no usable reports. Its button then
            // follows the current status.
            if (mItems != null && mItems.size() > 0) {
                setEmptyState(false, false);
            } else {
                setEmptyState(true, false);
            }
        }
    }

    private void appendReports(List<TrialReport> reportList, boolean hasMore) {
        // Only the last TYPE_MORE row is removed, searching from the end. New items are appended
        // without checking for reports that are already listed.
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else {
            if (mItems.size() > 0) {
                for (int i = mItems.size() - 1; i >= 0; i--) {
                    BaseItem item = mItems.get(i);
                    if (item != null && item.itemType == TYPE_MORE) {
                        mItems.remove(i);
                        break;
                    }
                }
            }
        }
        if (reportList != null) {
            for (int i = 0; i < reportList.size(); i++) {
                TrialReport report = reportList.get(i);
                if (report != null) {
                    EventReportItem item = new EventReportItem(this, report, 0);
                    mItems.add(item);
                }
            }
        }
        if (hasMore) {
            mItems.add(moreItem);
        }
        stopFileLoad();
        if (adapter == null) {
            adapter = new ReportAdapter(this);
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private void openReportDetail(int position) {
        if (adapter != null) {
            // The unadjusted position is checked first, then the item is fetched again after
            // subtracting the header count. Tapping the more row does nothing.
            if (adapter.getItem(position) != null) {
                int diff = mListView.getHeaderViewsCount();
                position -= diff;
                BaseItem item = (BaseItem) adapter.getItem(position);
                if (item != null && item.itemType == TYPE_REPORT) {
                    EventReportItem reportItem = (EventReportItem) item;
                    Intent intent = EventCreateReportActivity.buildIntent(EventReportListActivity.this,
                            topicId, reportItem.reportId);
                    startActivity(intent);
                }
            }
        }
    }

    private void setEmptyState(boolean visible, boolean isProgress) {
        String emptyText = getResources().getString(R.string.str_event_report_list_empty_tip);
        DWViewUtils.setEmptyViewVisible(mEmpty, this, visible, isProgress, emptyText);
        if (mEmpty != null) {
            Button btn =  (Button)mEmpty.findViewById(R.id.btn_guang);
            // The create button shows only in the non-progress empty view and only while status is
            // 1.
            if (!isProgress
                    && canSubmitReport(status)) {
                btn.setVisibility(View.VISIBLE);
            } else {
                btn.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public String getPageName() {
        return "Event_Report_List";
    }

    @Override
    public int getBTItemMoreType() {
        return TYPE_MORE;
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Pull-to-refresh runs only when idle in state 0. It requests the first page and enters
        // state 2; the reply then rebuilds the list from the cache.
        if (mState == 0) {
            EventMgr eventMgr = EventMgr.getInstance();
            eventMgr.refreshTrialReports(topicId, secret, 0, true);
            setState(2, true, false, true);
        }
    }

    @Override
    public void onBTMore() {
        EventMgr eventMgr = EventMgr.getInstance();
        List<TrialReport> reportList = eventMgr.getTrialReports(topicId);
        long fromId = 0;
        if (reportList != null) {
            // The offset is the number of cached reports, not a report id. For example, 20 cached
            // reports give offset 20, and 19 after a report was created here.
            fromId = reportList.size();
        }

        // a report created on this page shifts the offset by one
        if (createdReport) {
            fromId -= 1;
        }

        loadReports(fromId);
    }

    class ReportAdapter extends BaseAdapter {
        private Context context;
        
        ReportAdapter(Context context) {
            this.context = context;
        }
        
        @Override
        public int getCount() {
            // mItems is null after onDestroy, so the adapter then reports no rows.
            if (mItems == null) {
                return 0;
            }
            return mItems.size();
        }

        @Override 
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return null;
            }
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            // The cast assumes position is in range; a null item here would throw instead of
            // returning a type.
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);

            if (item == null) {
                return null;
            }
            // View types keep report rows and more rows in separate recycle pools, so a reused
            // convertView always matches the item's type.
            if (convertView == null) {
                if (item.itemType == TYPE_REPORT) {
                    convertView = new EventReportListItemView(context);
                } else {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    convertView = inflater.inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView.findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == TYPE_REPORT) {
                EventReportItem reportItem = (EventReportItem) item;
                try {
                    ((EventReportListItemView)convertView).setInfo(reportItem, screenWidth,
                            (position == 0), (position == getCount() - 1));
                    ((EventReportListItemView)convertView).setOnPhotoClickListener(EventReportListActivity.this);
                    // The avatar is sized from the head dimensions read in onCreate and marked as
                    // an avatar before images load.
                    if (reportItem.avatarItem != null) {
                        reportItem.avatarItem.displayWidth = headWidth;
                        reportItem.avatarItem.displayHeight = headHeight;
                        reportItem.avatarItem.isAvatar = true;
                    }
                    boolean isMan = false;
                    if (reportItem.userData != null) {
                        isMan = ConfigUtils.isMan(reportItem.userData.getGender());
                    }
                    ((EventReportListItemView)convertView).setHeadIcon(null, isMan);
                    if (reportItem.fileItemList != null && !reportItem.fileItemList.isEmpty()) {
                        for (int i = 0; i < reportItem.fileItemList.size(); i++) {
                            // Only the first four files have their index set and their thumbnail
                            // slot cleared; any further files are skipped here.
                            if (i < 4) {
                                FileItem fileItem = reportItem.fileItemList.get(i);
                                if (fileItem != null) {
                                    fileItem.isAvatar = false;
                                    fileItem.index = i;
                                }
                                ((EventReportListItemView)convertView).setThumb(null, i);
                            }
                        }
                    }
                    // All of the item's files, avatar included, are loaded into this row view.
                    ImageLoaderUtil.loadImages(EventReportListActivity.this, reportItem.getAllFileList(), ((EventReportListItemView)convertView));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                MoreItemHolder holder = (MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The more row's spinner follows mIsGetMore from the base class.
                    if (mIsGetMore) {
                        holder.progressBar.setVisibility(View.VISIBLE);
                    } else {
                        holder.progressBar.setVisibility(View.GONE);
                    }
                }
            }

            return convertView;
        }

    }

    private void loadReports(long fromId) {
        // A request is sent only when idle in state 0, so load-more calls made during another load
        // are dropped. State 3 marks the load, and the returned id routes the reply to
        // appendReports.
        if (mState == 0) {
            setState(3, false, false, true);
            EventMgr eventMgr = EventMgr.getInstance();
            requestId = eventMgr.refreshTrialReports(topicId, secret, fromId, false);
        }
    }

    @Override
    public void onPhotoClick(long reportId, int position) {
        previewPhotos(reportId, position);
    }

    private void previewPhotos(long reportId, int position) {
        EventMgr eventMgr = EventMgr.getInstance();
        // The report is looked up in the manager's cache. If it is missing or has no photos,
        // nothing opens.
        TrialReport report = eventMgr.getTrialReport(topicId, reportId);
        if (report == null) {
            return;
        }
        List<FileData> photoList = report.getPhotos();
        if (photoList == null || photoList.isEmpty()) {
            return;
        }
        Intent intent = QbbRouter.with(this).build("qbb6url://app/largeView/base").forIntent();
        ArrayList<LargeViewParam> dataList = new ArrayList<>(photoList.size());
        LargeViewParams params = new LargeViewParams(dataList);
        Gson gson = GsonUtil.createGson();
        for (int i = 0; i < photoList.size(); i++) {
            FileData data = photoList.get(i);
            if (data != null) {
                LargeViewParam viewParam = new LargeViewParam();
                // Each photo is passed to the viewer as its Gson JSON form, and null entries are
                // skipped.
                viewParam.gsonData = gson.toJson(data);
                params.add(viewParam);
            }
        }
        intent.putExtra("extra_large_view_params", params);
        // position is the index of the tapped photo, as reported by the row's photo click.
        intent.putExtra("position", position);
        intent.putExtra("from_event", true);
        startActivity(intent);
    }

    // whether the status allows submitting a report
    private boolean canSubmitReport(int status) {
        // Only status 1 allows submitting; the initial 0 and the 2 set after creating a report do
        // not.
        boolean res = false;
        if (status == 1) {
            res = true;
        }
        return res;
    }

    private void closePage() {
        finish();
    }

}
