/*
 * Shows the user's favorited news articles as a paged list, seeding it from the cached favorites
 * in the LitNewsMgr singleton and then requesting a fresh first page of 20. Server responses
 * arrive on the "/news/favorite/get" message, and only the one whose requestId equals
 * favoriteRequestId is applied; a refresh response rebuilds the list from the manager's cache,
 * while a load-more response appends its page. favoriteRequestId doubles as the in-flight flag: it
 * is zero only when no request is pending, and scrolling to the bottom fetches more only then.
 * Returning from an article's detail page patches or removes its row in place.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.RefreshableView;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.adapter.FavoriteNewsAdapter;
import com.dw.core.utils.BTMessageLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FavoriteNewsActivity extends BTListBaseActivity {
    private String title;
    private RecyclerListView listView;
    /**
     * Rows backing the adapter: type 1 rows are FavoriteNewsAdapter.NewsItem, and a single type 0
     * row may sit at the end as the "more" marker; reassigned wholesale by updateList and grown by
     * appendNews.
     */
    private List<BaseItem> items;
    private FavoriteNewsAdapter adapter;
    /**
     * Id of the pending LitNewsMgr request, or 0 when none is pending; responses with any other id
     * are ignored.
     */
    private int favoriteRequestId = 0;
    private boolean firstResume = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_litnews);
        // The title must be read before initViews, which sets it on the title
        // bar.
        title = getIntent().getStringExtra("title");
        initViews();
        LitNewsMgr newsMgr = LitNewsMgr.getInstance();
        List<NewsData> favoriteList = newsMgr.getFavoriteList();
        // With cached favorites the list is drawn at once and only the spinner and empty view are
        // hidden; with none, the spinner stays until the first response.
        if (favoriteList == null || favoriteList.isEmpty()) {
            IdeaViewUtils.setViewVisible(mProgress);
        } else {
            IdeaViewUtils.setViewGone(mProgress);
            IdeaViewUtils.setViewGone(mEmpty);
            updateList();
        }
        // The first page is requested in refresh mode either way (offset id 0, count 20), so
        // cached rows get replaced by current server data when the response arrives.
        favoriteRequestId = newsMgr.requestFavoriteNews(20, 0, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        firstResume = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still in flight when the page closes is cancelled; a finished one has already
        // reset the id to 0.
        if (favoriteRequestId != 0) {
            LitNewsMgr.getInstance().cancelRequest(favoriteRequestId);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // returning from a news detail page
                case ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB: {
                    if (data != null) {
                        int id = data.getIntExtra("treasury_item_id", 0);
                        boolean liked = data.getBooleanExtra("treasury_item_liked", false);
                        // -1 means the detail page reported no comment count, so the row's count
                        // is left unchanged below.
                        int cmtNum = data.getIntExtra("treasury_item_comment_num", -1);
                        if (items != null) {
                            FavoriteNewsAdapter.NewsItem needItem = null;
                            int i;
                            for (i = 0; i < items.size(); i++) {
                                BaseItem item = items.get(i);
                                if (item != null && item.itemType == 1) {
                                    FavoriteNewsAdapter.NewsItem tempItem = (FavoriteNewsAdapter.NewsItem) item;
                                    if (tempItem.aId == id) {
                                        needItem = tempItem;
                                        break;
                                    }
                                }
                            }
                            // The loop breaks on a match, so i still indexes needItem and can be
                            // used directly for the remove and change notifications.
                            if (needItem != null) {
                                // A false "liked" result means the article was unfavorited on the
                                // detail page, so its row leaves this list instead of being
                                // updated.
                                if (!liked) {
                                    items.remove(i);
                                    if (adapter != null) {
                                        adapter.notifyItemRemoved(i);
                                    }
                                } else {
                                    if (cmtNum != -1) {
                                        needItem.commentNum = cmtNum;
                                        if (adapter != null) {
                                            adapter.notifyItemChanged(i);
                                        }
                                    }
                                }
                            }
                            // Re-checked after a removal so the empty view appears once the last
                            // row is gone.
                            if (items != null && items.size() > 0) {
                                setEmptyVisible(false, false, null);
                            } else {
                                setEmptyVisible(true, false, null);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/news/favorite/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int requestId = bundle.getInt("requestId", 0);
                // A zero id cannot belong to any request this page made; a mismatch means a stale
                // or foreign response, for example a load-more overtaken by a pull-to-refresh that
                // overwrote favoriteRequestId.
                if (requestId == 0)
                    return;
                if (requestId != favoriteRequestId)
                    return;
                // Clearing the id re-enables onBTMore and tells onDestroy there is nothing to
                // cancel.
                favoriteRequestId = 0;
                IdeaViewUtils.setViewGone(mProgress);
                if (mUpdateBar != null) {
                    mUpdateBar.finishRefresh();
                }
                if (BaseActivity.isMessageOK(message)) {
                    boolean isRefresh = bundle.getBoolean("refresh", false);
                    // count is the page size that was asked for and is used to guess whether more
                    // pages exist.
                    int count = bundle.getInt("count", 0);
                    // Refresh responses are read from the manager's cached favorites, not from
                    // message.obj.
                    if (isRefresh) {
                        updateList();
                    } else {
                        LibNewsDataListRes obj = (LibNewsDataListRes) message.obj;
                        List<NewsData> newsList = obj.getList();
                        boolean hasMore = false;
                        // A full page implies more may follow: e.g. count 20 and 20 returned sets
                        // hasMore, while 12 returned ends the list with no "more" row.
                        if (newsList != null && newsList.size() >= count) {
                            hasMore = true;
                        }
                        appendNews(newsList, hasMore);
                    }
                } else if (BaseActivity.isMessageError(message)) {
                    // A failure only shows the error-style empty view when nothing is on screen;
                    // existing rows stay visible.
                    if (items == null || items.isEmpty()) {
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
    }

    private void initViews() {
        mProgress = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        TitleBarV1 titleBarV1 = (TitleBarV1) findViewById(R.id.title_bar);
        titleBarV1.setTitleText(title);
        titleBarV1.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        titleBarV1.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                logTrack("Open_Search", null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(FavoriteNewsActivity.this, 2048);
                startActivity(intent);
            }
        });
        titleBarV1.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View view) {
                IdeaViewUtils.moveRecyclerListViewToTop(listView);
            }
        });
        mEmpty = findViewById(R.id.empty);
        listView = (RecyclerListView) findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder contentHolder, int position) {
                // Position comes from the view and is range-checked against items, which can
                // shrink after onActivityResult removals.
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    if (item.itemType == 1) {
                        FavoriteNewsAdapter.NewsItem propsItem = (FavoriteNewsAdapter.NewsItem) item;
                        logTrack("Click", propsItem.logTrackInfoV2);
                        // Opened for a result so onActivityResult can apply like and comment
                        // changes made on the detail page.
                        onQbb6Click(propsItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                    }
                }
            }
        });
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {

            }

            @Override
            public void onBTMore() {
                // Skipped while any request is pending, so bottom scrolls during a load do not
                // stack duplicate requests.
                if (favoriteRequestId == 0) {
                    // rid is the id of the last news row and serves as the paging cursor; it stays
                    // 0 when the list is empty.
                    long rid = 0;
                    if (items != null && items.size() > 0) {
                        BaseItem item = items.get(items.size() - 1);
                        if (item != null) {
                            // type 0 is the trailing "more" item; use the news item before it
                            if (item.itemType != 0) {
                                FavoriteNewsAdapter.NewsItem propsItem = (FavoriteNewsAdapter.NewsItem) item;
                                rid = propsItem.aId;
                            } else if (items.size() > 1) {
                                BaseItem tempItem = items.get(items.size() - 2);
                                if (tempItem != null) {
                                    FavoriteNewsAdapter.NewsItem propsItem = (FavoriteNewsAdapter.NewsItem) tempItem;
                                    rid = propsItem.aId;
                                }
                            }
                        }
                    }
                    LitNewsMgr mgr = LitNewsMgr.getInstance();
                    favoriteRequestId = mgr.requestFavoriteNews(20, rid, false);
                }
            }
        });
    }

    private void updateList() {
        LitNewsMgr mgr = LitNewsMgr.getInstance();
        List<NewsData> newsList = mgr.getFavoriteList();
        int size = 0;
        if (newsList != null) {
            size = newsList.size();
        }
        // The same full-page rule as in the message handler, applied to the cached list: 20 or
        // more favorites means another page may exist.
        boolean hasMore = size >= 20;
        List<BaseItem> newsItems = new ArrayList<>();
        if (newsList != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.data_format_3), Locale.getDefault());
            for (int i = 0; i < newsList.size(); i++) {
                NewsData newsData = newsList.get(i);
                if (newsData != null) {
                    int id = -1;
                    if (newsData.getId() != null)
                        id = newsData.getId();
                    // reuse an existing item for the same news if present
                    FavoriteNewsAdapter.NewsItem propsItem = null;
                    // Existing rows are reused and updated in place; removing the matched row from
                    // the old list keeps a later duplicate id from matching the same row twice.
                    if (items != null) {
                        for (int j = 0; j < items.size(); j++) {
                            int itemType = items.get(j).itemType;
                            if (itemType == 1) {
                                FavoriteNewsAdapter.NewsItem lastTmpItem = (FavoriteNewsAdapter.NewsItem) items.get(j);
                                if (lastTmpItem.aId == id) {
                                    propsItem = lastTmpItem;
                                    propsItem.update(newsData, dateFormat);
                                    items.remove(j);
                                    break;
                                }
                            }
                        }
                    }
                    if (propsItem == null) {
                        propsItem = new FavoriteNewsAdapter.NewsItem(newsData, dateFormat);
                    }
                    newsItems.add(propsItem);
                }
            }
        }
        // The old list is dropped here, so any rows not matched above, such as the old "more" row
        // or unfavorited news, disappear.
        this.items = newsItems;
        // The "more" row is added only after real rows, so an empty result never shows a lone
        // marker.
        if (hasMore && newsItems.size() > 0) {
            BaseItem tipsItem = new BaseItem(0);
            this.items.add(tipsItem);
        }
        // The adapter is created lazily on first fill and afterwards only given the new list and
        // told everything changed.
        if (adapter == null) {
            adapter = new FavoriteNewsAdapter(listView, getPageNameWithId());
            adapter.setItems(this.items);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(this.items);
            adapter.notifyDataSetChanged();
        }
        if (items != null && items.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    private void appendNews(List<NewsData> newsDataList, boolean hasMore) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            // The old "more" row is removed first so new rows are appended after the last news
            // row, and at most one marker ever exists.
            if (items.size() > 0) {
                if (items.get(items.size() - 1).itemType == 0) {
                    items.remove(items.size() - 1);
                }
            }
        }
        if (newsDataList != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(getString(R.string.data_format_3), Locale.getDefault());
            for (int i = 0; i < newsDataList.size(); i++) {
                NewsData newsData = newsDataList.get(i);
                // Unlike updateList, no existing rows are reused or de-duplicated; each entry in
                // the page becomes a new row.
                FavoriteNewsAdapter.NewsItem bmItem = new FavoriteNewsAdapter.NewsItem(newsData, dateFormat);
                items.add(bmItem);
            }
        }
        if (hasMore) {
            BaseItem item = new BaseItem(0);
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDoRefresh(RefreshableView v) {
        LitNewsMgr mgr = LitNewsMgr.getInstance();
        // Pull-to-refresh always replaces favoriteRequestId, even when a load-more is pending, so
        // that earlier response is later ignored as stale.
        favoriteRequestId = mgr.requestFavoriteNews(20, 0, true);
    }

    private void logTrack(String eventName, String logTrackInfo) {
        // Events are tagged with this page's name plus id; logTrackInfo may be null, as with
        // "Open_Search".
        AliAnalytics.logParentingV3(getPageNameWithId(), eventName, logTrackInfo);
    }

    @Override
    public String getPageName() {
        return "News_Collection_List";
    }
}
