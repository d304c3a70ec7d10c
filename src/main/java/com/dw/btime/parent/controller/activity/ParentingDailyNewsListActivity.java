/*
 * Shows a paged list of parenting daily news entries for the puid passed in the intent. When
 * parent_source is 0, it first shows the items ParentAstMgr already holds, then asks ParentAstMgr
 * for the first page. Replies arrive as "/parenting/news/list/get" messages and are accepted only
 * if their request id matches requestId (first page or refresh) or moreRequestId (next page). A
 * first-page reply rebuilds mItems through setNewsList, and a next-page reply extends it through
 * appendNewsList. Each reply's listId, startId and startIndex are stored as the cursor that
 * onBTMore sends for the following page. Scroll callbacks track scroll direction to count header
 * views that come into view.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.dw.btime.base_library.adapter.holder.MoreItemHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.adapter.holder.ParentingDailyNewsHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.dto.parenting.ParentingDailyNewsListRes;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentingDailyNewsListItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * List rows use itemType 0 for the shared moreItem loading footer, 1 for a
 * ParentingDailyNewsListItem and 2 for the footer added when a reply's source is 1; the adapter's
 * three view types depend on exactly these values.
 */
public class ParentingDailyNewsListActivity extends BTListBaseActivity {
    private ParentingDailyNewsAdapter adapter;
    private BaseItem moreItem = new BaseItem(0);
    /**
     * Page length sent with every request; a reply with at least this many entries is taken to
     * mean another page may exist.
     */
    private int pageSize = 20;
    private long parentingPuid;
    /**
     * startId, listId and startIndex form the paging cursor copied from the latest accepted reply
     * (0 when the reply leaves a field null) and passed back by onBTMore.
     */
    private long startId;
    private long listId;
    private int startIndex;
    /**
     * Ids of the pending first-page or refresh request and the pending next-page request; the
     * message receiver drops any reply whose id matches neither.
     */
    private int requestId = 0;
    private int moreRequestId = 0;
    private int parentSource;
    /**
     * firstVisibleIndex, firstChildTop and scrollDown hold the previous scroll position, so
     * logBannerViews can tell the scroll direction on the next callback.
     */
    private boolean firstScroll = true;
    private int firstVisibleIndex = 0;
    private int lastVisibleIndex = 0;
    private int firstChildTop = 0;
    private boolean scrollDown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parenting_puid selects whose news is loaded; parent_source is sent with the first
        // request and changes how replies are shown.
        parentingPuid = getIntent().getLongExtra("parenting_puid", 0L);
        parentSource = getIntent().getIntExtra("parent_source", 0);
        setContentView(R.layout.refresh_list_title_v1);
        mBaseTitleBar = (TitleBarV1) this.findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_parenting_daily_news_list_title);
        mBaseTitleBar.setOnLeftItemClickListener(view -> onTitleLeftClick(view));
        mBaseTitleBar.setOnDoubleClickTitleListener(view -> scrollListToTop(view));
        mProgress = this.findViewById(R.id.progress);
        mUpdateBar = findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        mEmpty = findViewById(R.id.empty);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);
        mListView = (ListView)findViewById(R.id.list);
        mListView.setOnScrollListener(new PauseOnScrollListener(SimpleImageLoader.with(this), true, this));
        // Tapping a news row opens its url and logs a Click event. A tap on the source-1 footer
        // (type 2) loads the next page, the same as reaching the list end.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter == null)
                    return;
                BaseItem item = (BaseItem) adapter.getItem(position);
                if (item != null) {
                    if (item.itemType == 1) {
                        ParentingDailyNewsListItem pdnItem = (ParentingDailyNewsListItem) item;
                        boolean isOpen = openUrl(pdnItem.url);
                        logTrack("Click", pdnItem.logTrackInfoV2, null);

                        // The card status update is sent only when openUrl actually opened
                        // something (non-empty url) and the item's purpose is not 1.
                        if (isOpen && pdnItem.purpose != 1) {
                            ParentAstMgr.getInstance().requestPTNewCardStatusChanged(1,
                                    pdnItem.dnId, 0, pdnItem.planId, 0);
                        }

                    } else if (item.itemType == 2) {
                        onBTMore();
                    }
                }
            }
        });

        // With parent_source 0, cached items are shown at once while the network request runs; an
        // empty cache sets state 1 instead. Other sources show nothing until the reply arrives.
        if (parentSource == 0) {
            List<ParentingDailyNewsItem> list = ParentAstMgr.getInstance().getDailyNewsItemList(parentingPuid);
            if (list != null && list.size() > 0) {
                setState(0, false, false, true);
                setNewsList(list, parentSource);
            } else {
                setState(1, false, false, true);
            }
        }
        requestId = ParentAstMgr.getInstance().requestParentingDailyNewsList(true, parentingPuid,
                0, 0, 0, pageSize, parentSource, false);
    }

    private void onTitleLeftClick(View v) {
        finish();
    }

    private void scrollListToTop(View v) {
        IdeaViewUtils.moveListViewToTop(mListView);
    }

    @Override
    public void onResume() {
        // Resetting firstScroll makes logBannerViews treat the next call as a fresh first view, so
        // header views already on screen are logged again after returning to the page.
        super.onResume();
        if (mListView != null) {
            firstScroll = true;
            logBannerViews(mListView, mListView.getFirstVisiblePosition(), mListView.getChildCount());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both ids are cancelled because a first-page request and a next-page request may both be
        // outstanding when the page closes.
        ParentAstMgr.getInstance().cancelRequest(requestId);
        ParentAstMgr.getInstance().cancelRequest(moreRequestId);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        logBannerViews(view, firstVisibleItem, visibleItemCount);
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/parenting/news/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply whose id is 0 or matches neither pending request belongs to another
                // caller or to a request this page has replaced, so it is ignored.
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId == 0)
                    return;
                if (requestId != reqId && moreRequestId != reqId)
                    return;
                // Any accepted reply, successful or not, returns the state to 0. This is what lets
                // onDoRefresh and onBTMore start a new request again.
                setState(0, false, false, parentSource == 0);
                // The reply counts as a next page only when it answers moreRequestId. For example,
                // if requestId is 12 and moreRequestId is 15, a reply with id 15 is appended and
                // one with id 12 replaces the list.
                boolean isMore = moreRequestId != 0 && moreRequestId == reqId;
                List<ParentingDailyNewsItem> list = null;
                boolean canLoad = false;
                int source = 0;
                if (BaseActivity.isMessageOK(msg)) {
                    ParentingDailyNewsListRes res = (ParentingDailyNewsListRes) msg.obj;
                    if (res != null) {
                        list = res.getList();
                        startId = res.getStartId() != null ? res.getStartId() : 0;
                        startIndex = res.getStartIndex() != null ? res.getStartIndex() : 0;
                        listId = res.getListId() != null ? res.getListId() : 0;
                        // canLoad only affects appended pages here; setNewsList works out its own
                        // footer from the list size and source.
                        if (list != null && list.size() >= pageSize) {
                            canLoad = true;
                        }
                        if (res.getSource() != null) {
                            source = res.getSource();
                        }
                    }
                    if (isMore) {
                        appendNewsList(list, canLoad);
                    } else {
                        setNewsList(list, source);
                    }
                } else {
                    // On failure, an empty page shows the empty view. A failed next page still
                    // calls appendNewsList with nothing, so the loading footer is removed and no
                    // new one is added.
                    if (mItems == null || mItems.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    } else {
                        if (isMore) {
                            appendNewsList(null, false);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDoRefresh(RefreshableView view) {
        // Refresh runs only in state 0, so it cannot overlap a load in progress. It always asks
        // with source 0, whatever parent_source the page was opened with.
        if (mState == 0) {
            setState(2, true, false, true);
            requestId = ParentAstMgr.getInstance().requestParentingDailyNewsList(true, parentingPuid,
                    0, 0, 0, pageSize, 0, false);
        }
    }

    /**
     * Builds a fresh row list from a first-page reply. Each entry whose dnId matches an existing
     * row reuses and updates that row object instead of creating a new one.
     */
    private void setNewsList(List<ParentingDailyNewsItem> list, int source) {
        List<BaseItem> items = new ArrayList<>();
        boolean canLoad = false;
        if (list != null) {
            if (list.size() >= pageSize) {
                canLoad = true;
            }
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem pdnItem = list.get(i);
                if (pdnItem == null)
                    continue;
                ParentingDailyNewsListItem item = null;
                long dnId = pdnItem.getDnId() != null ? pdnItem.getDnId() : 0;
                // A matched old row is removed from mItems so it is reused at most once. Example:
                // old rows with dnId 5 and 7 and a new list of 7 and 9 give the updated row 7 plus
                // a new row 9; row 5 is dropped.
                if (mItems != null) {
                    for (int j = 0; j < mItems.size(); j++) {
                        if (mItems.get(j) != null && mItems.get(j).itemType == 1) {
                            item = (ParentingDailyNewsListItem) mItems.get(j);
                            if (item.dnId == dnId) {
                                item.update(pdnItem, parentingPuid);
                                mItems.remove(j);
                                break;
                            } else {
                                item = null;
                            }
                        }
                    }
                }
                if (item == null) {
                    item = new ParentingDailyNewsListItem(1, pdnItem, parentingPuid);
                }
                items.add(item);
            }
        }
        // Source 1 always ends with the type-2 footer, even for an empty list. Otherwise the
        // loading footer is added only for a non-empty full page, for example 20 entries with
        // pageSize 20 but not 19.
        if (source == 1) {
            BaseItem item = new BaseItem(2);
            items.add(item);
        }else {
            if (items.size() > 0 && canLoad) {
                items.add(moreItem);
            }
        }
        // stopFileLoad runs before mItems is replaced. The adapter is created on the first call
        // and only notified afterwards.
        stopFileLoad();
        mItems = items;
        if (adapter == null) {
            adapter = new ParentingDailyNewsAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // The empty view follows the final row count, which for source 1 always includes the
        // footer.
        if (mItems == null || mItems.size() <= 0) {
            setEmptyVisible(true, false, null);
        } else {
            setEmptyVisible(false, false, null);
        }
    }

    /**
     * Appends a next page. First it removes the last footer row (type 0 or 2), searching from the
     * end, so the new entries go after the existing news rows. Then it adds a new loading footer
     * only if canLoad is true.
     */
    private void appendNewsList(List<ParentingDailyNewsItem> list, boolean canLoad) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (item != null && (item.itemType == 0 || item.itemType == 2)) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        // Appended entries are not checked against existing dnIds, so an entry repeated across
        // pages appears twice.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                ParentingDailyNewsItem pdnItem = list.get(i);
                if (pdnItem == null)
                    continue;
                ParentingDailyNewsListItem item = new ParentingDailyNewsListItem(
                        1, pdnItem, parentingPuid);
                mItems.add(item);
            }
        }
        if (canLoad) {
            mItems.add(moreItem);
        }
        stopFileLoad();
        if (adapter == null) {
            adapter = new ParentingDailyNewsAdapter();
            mListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A url that BTUrl.parser recognises is handled in-app through loadBTUrl; any other non-empty
     * url opens in the web view route with that url as an extra. It returns true for every
     * non-empty url, and false only for null or empty ones.
     */
    private boolean openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            if (BTUrl.parser(url) != null) {
                loadBTUrl(url, null, 1, getPageName());
            } else {
                Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", url);
                intent.putExtra("webview_title_type", 1);
                startActivity(intent);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBTMore() {
        // As with refresh, paging runs only in state 0. It sends the cursor saved from the last
        // reply, and its last argument is true only when the page was opened with parent_source 1.
        if (mState == 0) {
            setState(3, false, false, parentSource == 0);
            moreRequestId = ParentAstMgr.getInstance().requestParentingDailyNewsList(false,
                    parentingPuid, listId, startId, startIndex, pageSize, 0, parentSource == 1);
        }
    }

    class ParentingDailyNewsAdapter extends BaseAdapter {

        private ParentingDailyNewsAdapter() {
        }

        @Override
        public int getCount() {
            return mItems == null ? 0 : mItems.size();
        }

        @Override
        public Object getItem(int position) {
            if (mItems == null || position < 0 || position >= mItems.size())
                return null;
            return mItems.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            BaseItem item = (BaseItem) getItem(position);
            return item.itemType;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every itemType placed in mItems (0, 1 and 2), because ListView recycles
            // convertView only among rows of the same type.
            return 3;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem item = (BaseItem) getItem(position);
            if (item == null)
                return null;
            // Views are inflated only when there is no recycled view. Because recycling is per
            // view type, a reused convertView already carries the tag that matches its row type.
            if (convertView == null) {
                if (item.itemType == 1) {
                    convertView = getLayoutInflater().inflate(R.layout.parenting_morning_read_item_view, parent, false);
                    ParentingDailyNewsHolder holder = new ParentingDailyNewsHolder(convertView);
                    convertView.setTag(holder);
                } else if (item.itemType == 2) {
                    convertView = getLayoutInflater().inflate(R.layout.parenting_news_more_view, parent, false);
                } else {
                    convertView = getLayoutInflater().inflate(R.layout.list_more, parent, false);
                    MoreItemHolder holder = new MoreItemHolder();
                    holder.progressBar = convertView
                            .findViewById(R.id.more_item_progress);
                    convertView.setTag(holder);
                }
            }
            if (item.itemType == 1) {
                ParentingDailyNewsListItem pdnItem = (ParentingDailyNewsListItem) item;
                ParentingDailyNewsHolder holder = (ParentingDailyNewsHolder) convertView.getTag();
                holder.setInfo(pdnItem, true);
                FileItem imgFileItem = null;
                // Only the first file item is shown. With no file items the holder's image is
                // cleared and loadImage is called with a null item.
                if (pdnItem.fileItemList != null && !pdnItem.fileItemList.isEmpty()) {
                    imgFileItem = pdnItem.fileItemList.get(0);
                } else {
                    holder.setImg(null);
                }
                if (imgFileItem != null) {
                    // The display size is written onto the FileItem before loading, so the image
                    // loader can size the request to the thumbnail dimensions.
                    imgFileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_width);
                    imgFileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_daily_news_thumbnail_height);
                }
                ImageLoaderUtil.loadImage(ParentingDailyNewsListActivity.this, imgFileItem, holder.img);

                String logTrackInfo = BaseItem.getLogTrackInfo(pdnItem);
                List<AdTrackApi> apiList = BaseItem.getAdTrackApiList(pdnItem);
                // Each bound news row is registered with AliAnalytics together with its track info
                // and ad track APIs.
                AliAnalytics.instance.monitorParentView(convertView, getPageNameWithId(), logTrackInfo, apiList);
            } else if (item.itemType != 2) {
                MoreItemHolder holder = (MoreItemHolder) convertView.getTag();
                if (holder != null) {
                    // The loading footer shows its progress bar only while mIsGetMore is set; the
                    // type-2 footer needs no binding.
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

    /**
     * On the first call after creation or resume, each visible position below the header count is
     * logged once. Later calls find the direction from the previous first position and child top.
     * They log only when the scroll moves back toward earlier positions and lands the first
     * visible position on a header.
     */
    private void logBannerViews(AbsListView view, int fv, int vi) {
        if (firstScroll) {
            if (vi <= 0)
                return;
            firstScroll = false;
            int headerCount = getHeaderViewCount();
            for (int i = fv; i < fv + vi; i++) {
                if (i < headerCount) {
                    addViewBannerLog();
                }
            }
        } else {
            View child = view.getChildAt(0);
            int top = child == null ? 0 : child.getTop();
            // Within the same first position, a child top that grew means the content moved down
            // and one that shrank means it moved up. An unchanged top keeps the previous
            // direction.
            if (fv == this.firstVisibleIndex) {
                if (top > firstChildTop) {
                    scrollDown = true;
                } else if (top < firstChildTop) {
                    scrollDown = false;
                }
            } else if (fv < this.firstVisibleIndex) {
                scrollDown = true;
            } else {
                scrollDown = false;
            }
            int headerCount = getHeaderViewCount();
            if (scrollDown && fv != this.firstVisibleIndex) {
                if (fv < headerCount) {
                    addViewBannerLog();
                }
            }
            firstChildTop = top;
        }
        this.firstVisibleIndex = fv;
        this.lastVisibleIndex = fv + vi;
    }

    /**
     * Called once for each header position that logBannerViews counts as newly visible; subclasses
     * can override it.
     */
    protected void addViewBannerLog() {
    }

    /**
     * Returns 0 when the list view does not exist yet, and otherwise the list's header count.
     */
    private int getHeaderViewCount() {
        int count = 0;
        if (mListView != null) {
            if (mListView.getHeaderViewsCount() > 0) {
                count = mListView.getHeaderViewsCount();
            }
        }
        return count;
    }

    private void logTrack(String eventType, String eventCode, HashMap<String, String> labelMap) {
        AliAnalytics.logParentingV3(getPageNameWithId(), eventType, eventCode, labelMap);
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public String getPageName() {
        // Page name passed to loadBTUrl when an in-app url is opened.
        return "Parent_Assist_Daily_News_History";
    }

}
