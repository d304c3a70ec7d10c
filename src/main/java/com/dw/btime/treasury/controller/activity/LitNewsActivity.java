/*
 * Shows a paged list of news articles cached by LitNewsMgr, and opens a tapped article or
 * attachment either as an in-app BTUrl or in a routed web page. onCreate draws whatever the
 * manager already holds and asks it to refresh. Replies arrive as "/news/get" messages: a reply to
 * this page's own load-more request appends a page through updateList, and any other reply
 * rebuilds the whole list from the manager's cache. Like and unlike messages, and results from the
 * article web page, patch the matching item in place. pendingRequestId links loadMore,
 * handleNewsResult and onDestroy so that at most one paged request is outstanding, and onDestroy
 * cancels it.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BtBottomLineHelper;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.OnQbbUrlJumpListener;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.news.LibNewsDataListRes;
import com.dw.btime.dto.news.NewsAttach;
import com.dw.btime.dto.news.NewsData;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.LitNewsMgr;
import com.dw.btime.treasury.adapter.NewsAdapter;
import com.dw.btime.treasury.view.LitNewListItemView;
import com.dw.core.utils.ArrayUtils;
import com.dw.router.QbbRouter;

import java.util.ArrayList;
import java.util.List;

public class LitNewsActivity extends BTListBaseActivity implements OnQbbUrlJumpListener,
        LitNewListItemView.onSubItemClickListener {
    private RecyclerListView listView;
    private NewsAdapter adapter;
    /**
     * Id of the outstanding load-more request, where 0 means none. loadMore sets it, and
     * handleNewsResult clears it when a reply carries the same requestId.
     */
    private int pendingRequestId = 0;
    /**
     * Id of the last article in the most recently loaded list. onUpMore passes lastId - 1 to the
     * manager as the start id of the next page.
     */
    private long lastId = 0;
    private String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lit_news_list);
        setStatusBarFlag(0xff0000);
        Intent intent = getIntent();
        // Read before initViews, which uses it for the title bar and falls back to the default
        // string when it is empty.
        title = intent.getStringExtra("title");
        // Must run before rebuildList, which needs the listView and mProgress assigned here.
        initViews();
        // Clears the news message count about 100 ms later through the base handler.
        scheduleCleanMsgCount();
        LitNewsMgr mgr = LitNewsMgr.getInstance();
        List<NewsData> list = mgr.getLitNewsList();
        // With nothing cached, the spinner stays up until the first "/news/get" reply hides it.
        if(list == null || list.isEmpty()) {
            IdeaViewUtils.setViewVisible(mProgress);
        } else {
            rebuildList();
            IdeaViewUtils.setViewGone(mProgress);
        }

        // The refresh id is not stored in pendingRequestId, so its reply is not treated as a page
        // append and goes through rebuildList. A page size of 20 also matches the "has more"
        // threshold in rebuildList.
        if (list == null || list.isEmpty() || mgr.checkLastUpdateTime()) {
            mgr.refreshLitNewsList(20, 0, true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back goes through finishWithResult so the caller gets RESULT_OK. Other keys return false
        // without reaching super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
            return true;
        }
        return false;
    }

    private void initViews() {
        TitleBarV1 titleBar = findViewById(R.id.title_bar);
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        } else {
            titleBar.setTitleText(R.string.str_title_bar_title_news);
        }
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBar.getBtLine());
        titleBar.setOnLeftItemClickListener(this::onLeftItemClick);
        titleBar.setOnDoubleClickTitleListener(this::onTitleDoubleClick);
        titleBar.setOnRightItemClickListener(this::onRightItemClick);
        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);

        listView = findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAllowUpMore(true);
        // Only scrolling up to load more is wired. onBTMore is left empty.
        listView.setLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onUpMore() {
                loadMore(lastId - 1);
            }

            @Override
            public void onBTMore() {
            }
        });
        listView.setItemClickListener(this::onItemClick);
    }

    private void onLeftItemClick(View v){
        finishWithResult();
    }

    private void onTitleDoubleClick(View v){
        IdeaViewUtils.moveRecyclerListViewToTop(listView);
    }

    private void onRightItemClick(View v){
        logClick("Open_Search", null);
        Intent intent = SearchContainerActivity.buildIntentToCategorySearch(LitNewsActivity.this, 64);
        startActivity(intent);
    }

    private void onItemClick(BaseRecyclerHolder holder, int index){
        openArticle(index);
    }

    /**
     * Closes the page with a successful result.
     */
    private void finishWithResult() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Opens the article at the given list position.
     */
    private void openArticle(int index) {
        // An index outside mItems, for example a stale click, is ignored.
        if (!ArrayUtils.inRange(mItems, index)){
            return;
        }

        BaseItem item = mItems.get(index);
        // Only type 0 items are articles. Type 1 is the "more" footer that updateList and
        // rebuildList add.
        if (!BaseItem.isType(item, 0)) {
            return;
        }

        NewsAdapter.ArticleItem articleItem = (NewsAdapter.ArticleItem) item;
        NewsData newsData = LitNewsMgr.getInstance().getLitNew(articleItem.aId);
        // An attach URL that BTUrl can parse takes priority and is opened in-app without the click
        // and monitor logging below.
        if(newsData != null && !TextUtils.isEmpty(newsData.getAttachUrl()) &&
                BTUrl.parser(newsData.getAttachUrl()) != null) {
            loadBTUrl(newsData.getAttachUrl(), null, 0, getPageName());
            return;
        }

        // Otherwise the click is logged and the article URL opens with
        // REQUEST_CODE_TO_TREASURY_WEB, so onActivityResult can sync the like and comment state
        // back into the list.
        logClick("Click", articleItem.logTrackInfoV2);
        ConfigUtils.addMonitorLog(LitNewsActivity.this, articleItem.adTrackApiListV2, 2);
        onQbb6Click(articleItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
    }

    @Override
    public void onQbb6Click(String url){
        // An empty URL does nothing. A URL that BTUrl parses loads in-app. Anything else opens the
        // routed help web view with title type 1, and a routing exception is printed and
        // swallowed.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (BTUrl.parser(url) != null) {
            loadBTUrl(url, null, 1, getPageName());
            return;
        }
        try{
            Intent intent = QbbRouter.with(LitNewsActivity.this).build("qbb6url://help").forIntent();
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", 1);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadMore(long lastId) {
        // The guard keeps a single paged request in flight. The id returned by the manager marks
        // the reply that handleNewsResult will append.
        if (0 == pendingRequestId) {
            pendingRequestId = LitNewsMgr.getInstance()
                    .refreshLitNewsList(20, lastId, false);
        }
    }

    /**
     * Appends one page. Example: mItems holds 20 articles plus a footer at index 20. The footer is
     * removed and notified, start becomes 20, then 20 new articles and a new footer are inserted
     * as the range 20 to 40. With a null list it only drops the footer.
     */
    private void updateList(List<NewsData> list, boolean isMore) {
        if (mItems == null) {
            mItems = new ArrayList<>();
        } else if (mItems.size() > 0) {
            // drop the previous "more" footer before appending
            for (int i = mItems.size() - 1; i >= 0; i--) {
                BaseItem item = mItems.get(i);
                if (BaseItem.isType(item, 1)) {
                    mItems.remove(i);
                    if (adapter != null) {
                        adapter.notifyItemRemoved(i);
                    }
                    break;
                }
            }
        }
        int start = mItems.size();
        List<BaseItem> subItems = new ArrayList<>();
        if (list != null) {
            if (list.size() > 0) {
                try {
                    // A null id throws, and the exception is caught so lastId keeps its previous
                    // value.
                    lastId = list.get(list.size() - 1).getId().intValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            for (int i = 0; i < list.size(); ++i) {
                NewsData newsData = list.get(i);
                if (newsData != null) {
                    NewsAdapter.ArticleItem item = new NewsAdapter.ArticleItem(newsData, 0);
                    subItems.add(item);
                }
            }
        }
        if (isMore) {
            BaseItem moreItem = new BaseItem(1);
            subItems.add(moreItem);
        }
        mItems.addAll(subItems);
        if (adapter == null) {
            adapter = new NewsAdapter(listView, this);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else if (subItems.size() > 0) {
            adapter.notifyItemRangeInserted(start, subItems.size());
        }
    }

    /**
     * Replaces mItems with a list built from the manager's current cache. This path is taken on
     * create and for every reply that is not this page's own load-more request.
     */
    private void rebuildList() {
        LitNewsMgr mgr = LitNewsMgr.getInstance();
        List<NewsData> list = mgr.getLitNewsList();
        List<BaseItem> items = new ArrayList<>();
        boolean isHaveMore = false;
        if (list != null) {
            if (list.size() > 0) {
                try {
                    lastId = list.get(list.size() - 1).getId().intValue();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // A cache of at least 20 entries is assumed to have more pages, so a footer is added.
            isHaveMore = list.size() >= 20;
            for (int i = 0; i < list.size(); i++) {
                NewsData newsData = list.get(i);
                if (newsData != null) {
                    int id = 0;
                    // An article with a null id is matched as id 0.
                    if (newsData.getId() != null) {
                        id = newsData.getId().intValue();
                    }
                    // reuse an existing item for the same article if there is one
                    NewsAdapter.ArticleItem existItem = null;
                    if (mItems != null) {
                        for (int j = 0; j < mItems.size(); ++j) {
                            BaseItem item = mItems.get(j);
                            if (item != null &&
                                    item.itemType == 0) {
                                existItem = (NewsAdapter.ArticleItem) mItems.get(j);
                                if (existItem.aId == id) {
                                    existItem.update(newsData);
                                    mItems.remove(j);
                                    break;
                                }
                                // Reset so that a non-matching article item is not reused for this
                                // entry.
                                existItem = null;
                            }
                        }
                    }
                    if (existItem == null) {
                        existItem = new NewsAdapter.ArticleItem(newsData, 0);
                    }
                    items.add(existItem);
                }
            }
        }
        // No footer is added to an empty list, so the empty view shows instead.
        if (items.size() > 0 && isHaveMore) {
            BaseItem moreItem = new BaseItem(1);
            items.add(moreItem);
        }
        mItems = items;

        if (adapter == null) {
            adapter = new NewsAdapter(listView, this);
            adapter.setItems(mItems);
            listView.setAdapter(adapter);
        } else {
            adapter.setItems(mItems);
            adapter.notifyDataSetChanged();
        }

        if (mItems != null && mItems.size() > 0) {
            setEmptyVisible(false, false, null);
        } else {
            setEmptyVisible(true, false, null);
        }
    }

    /**
     * Updates only the first article with this id and redraws just that row.
     */
    private void updateLikedState(int newsId, boolean liked) {
        if (mItems == null) {
            return;
        }
        for (int j = 0; j < mItems.size(); j++) {
            BaseItem item = mItems.get(j);
            if (item != null && item.itemType == 0) {
                NewsAdapter.ArticleItem articleItem = (NewsAdapter.ArticleItem) item;
                if (articleItem.aId == newsId) {
                    articleItem.liked = liked;
                    if (adapter != null) {
                        adapter.notifyItemChanged(j);
                    }
                    return;
                }
            }
        }
    }

    @Override
    public void setEmptyVisible(boolean isEmpty, boolean isConnectFail, String info) {
        // The empty view gets onEmptyRetryClick as its retry action.
        DWViewUtils.setClickableEmptyViewVisible(mEmpty, this, isEmpty, isConnectFail, info, this::onEmptyRetryClick);
    }

    private void onEmptyRetryClick(View v){
        // The retry refresh starts from id 0 and is not tracked in pendingRequestId, so its reply
        // rebuilds the list.
        LitNewsMgr.getInstance().refreshLitNewsList(20, 0, true);
        IdeaViewUtils.setViewVisible(mProgress);
    }

    private void scheduleCleanMsgCount() {
        sendMessageOnBase(() -> cleanMsgCount(), 100L);
    }

    private static void cleanMsgCount() {
        ConfigUtils.sendCleanNewsMsgCount();
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/news/get", this::handleNewsResult);
        registerMessageReceiver("/lib/item/like", this::handleLikeMessage);
        registerMessageReceiver("/lib/item/unlike", this::handleUnlikeMessage);
    }

    private void handleNewsResult(Message msg) {
        Bundle bundle = msg.getData();

        // Every reply hides the spinner, including replies to requests made elsewhere.
        int requestId = bundle.getInt("requestId", 0);
        IdeaViewUtils.setViewGone(mProgress);
        boolean success = false;
        if (0 != pendingRequestId && pendingRequestId == requestId) {
            success = true;
        }
        if (success) {
            // Cleared before the finishing check, so a late reply still frees loadMore.
            pendingRequestId = 0;
        }
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (isMessageOK(msg)) {
            LibNewsDataListRes res = (LibNewsDataListRes) msg.obj;
            List<NewsData> subList = null;
            if (res != null) {
                subList = res.getList();
            }
            boolean isHaveMore = false;
            // When a full page comes back, meaning at least the requested "count", more is
            // assumed. Example: count 20 with 20 items shows the footer, and 12 items does not. A
            // missing count defaults to 0, so any non-null list counts as full.
            if (success) {
                int count = bundle.getInt("count", 0);
                if (subList != null && subList.size() >= count) {
                    isHaveMore = true;
                }
            }
            if (success) {
                updateList(subList, isHaveMore);
            } else {
                // Replies to other requests, such as the initial refresh or a retry, rebuild from
                // the manager's cache rather than appending.
                rebuildList();
            }
        } else {
            // On failure with items already shown, only this page's own load-more drops the
            // footer. With nothing shown, the empty view appears in its connection-failed form.
            if (mItems != null && !mItems.isEmpty()) {
                if (success) {
                    updateList(null, false);
                }
            } else {
                setEmptyVisible(true, true, null);
            }
        }
    }

    private void handleLikeMessage(Message msg) {
        final Bundle bundle = msg.getData();
        int itemId = bundle.getInt("item_id", 0);
        int type = bundle.getInt("type", -1);
        boolean success = isMessageOK(msg);
        // Only type 0 items are handled, and only when the message is OK. Unlike below mirrors
        // this rule with liked set to false.
        if (type == 0 && success) {
            updateLikedState(itemId, true);
        }
    }

    private void handleUnlikeMessage(Message msg) {
        final Bundle bundle = msg.getData();
        int itemId = bundle.getInt("item_id", 0);
        int type = bundle.getInt("type", -1);
        boolean success = isMessageOK(msg);
        if (type == 0 && success) {
            updateLikedState(itemId, false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Results from the article web page opened by openArticle or onSubClick. A missing liked
        // extra counts as false, and a commentNum of -1 means the count is left unchanged.
        if (requestCode == ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB && data != null) {
            int aId = data.getIntExtra("treasury_item_id", 0);
            boolean liked = data.getBooleanExtra("treasury_item_liked", false);
            int commentNum = data.getIntExtra("treasury_item_comment_num", -1);
            if (mItems != null) {
                for (int j = 0; j < mItems.size(); j++) {
                    BaseItem item = mItems.get(j);
                    if (item != null && item.itemType == 0) {
                        NewsAdapter.ArticleItem articleItem = (NewsAdapter.ArticleItem) item;
                        if (articleItem.aId == aId) {
                            articleItem.liked = liked;
                            if (commentNum != -1) {
                                articleItem.commentNum = commentNum;
                            }
                            if (adapter != null) {
                                // The whole list is redrawn here, unlike updateLikedState, which
                                // redraws a single row.
                                adapter.notifyDataSetChanged();
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (listView != null) {
            listView.setAdapter(null);
            listView = null;
        }
        if (adapter != null) {
            adapter = null;
        }
        // Cancels an unanswered load-more request. Refreshes started in onCreate or on retry are
        // not tracked and are not cancelled here.
        if (pendingRequestId != 0) {
            LitNewsMgr.getInstance().cancelRequest(pendingRequestId);
        }
    }

    @Override
    public void onJump(String key) {
        onQbb6Click(key);
    }

    @Override
    public void onSubClick(int aId, int subId) {
        NewsData newsData = LitNewsMgr.getInstance().getLitNew(aId);
        if(newsData != null){
            // When subId equals aId, the article itself was tapped. An attach URL that BTUrl
            // parses opens in-app with no logging. A non-empty attach URL that does not parse
            // falls through and opens as the web URL. Only an empty attach URL uses the article's
            // own URL.
            if(aId == subId){
                String url = "";
                if(!TextUtils.isEmpty(newsData.getAttachUrl())) {
                    url = newsData.getAttachUrl();
                    if (BTUrl.parser(url) != null) {
                        loadBTUrl(newsData.getAttachUrl(), null, 0, getPageName());
                        return;
                    }
                }else{
                    url = newsData.getUrl();
                }
                logClick("Click", newsData.getLogTrackInfo());
                ConfigUtils.addMonitorLog(LitNewsActivity.this, newsData.getTrackApiList(), 2);
                onQbb6Click(url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
            }else{
                List<NewsAttach> attaches = newsData.getAttachs();
                if(attaches == null || attaches.isEmpty()){
                    return;
                }
                // sub ids are spaced by 10 per attachment after the article id
                int index = (subId - aId) / 10 - 1;
                if(index < 0 || index >= attaches.size()){
                    return;
                }
                NewsAttach attach = attaches.get(index);
                if (attach == null || TextUtils.isEmpty(attach.getUrl())) {
                    return;
                }
                // Attachment taps are logged before the URL is opened. The web page opens without
                // a request code, so no result comes back to onActivityResult.
                logClick("Click", attach.getLogTrackInfo());
                ConfigUtils.addMonitorLog(LitNewsActivity.this, attach.getTrackApiList(), 2);
                if (BTUrl.parser(attach.getUrl()) != null) {
                    loadBTUrl(attach.getUrl(), null, 0, getPageName());
                    return;
                }
                try{
                    Intent intent = QbbRouter.with(LitNewsActivity.this).build("qbb6url://help").forIntent();
                    intent.putExtra("webview_url", attach.getUrl());
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void logClick(String trackId, String trackInfo) {
        AliAnalytics.logParentingV3(getPageNameWithId(), trackId, trackInfo);
    }

    public static Intent buildIntent(Context context, int groupType, long groupId, boolean isNotification) {
        return buildIntent(context, null, groupType, groupId, isNotification);
    }

    /**
     * "fromnotification" is always set. group_type and group_id are added only when positive, and
     * title only when it is non-empty, which lets onCreate fall back to the default title.
     */
    public static Intent buildIntent(Context context, String title, int groupType, long groupId, boolean isNotification) {

        Intent intent = new Intent(context, LitNewsActivity.class);
        intent.putExtra("fromnotification", isNotification);
        if (groupType > 0) {
            intent.putExtra("group_type", groupType);
        }
        if (groupId > 0) {
            intent.putExtra("group_id", groupId);
        }

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        return intent;
    }

    @Override
    public String getPageName(){
        // Passed to loadBTUrl whenever a BTUrl is opened from this list.
        return "News_List";
    }
}
