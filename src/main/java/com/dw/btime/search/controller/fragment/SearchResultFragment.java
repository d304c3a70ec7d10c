/*
 * Shows search results for a keyword in a RecyclerView, in one of two modes picked by the search
 * type. Type 0 asks TreasuryMgr for one grouped result; any other type asks for a flat list that
 * pages through load-more. search() cancels any pending request and stores the new id in
 * requestId, and the receivers from onRegisterMessageReceiver accept only the reply with that id
 * before rebuilding the shared items list the adapter renders. Row clicks, adapter callbacks and
 * the follow receiver branch on each row's itemType to open pages, follow users and log analytics.
 * onActivityCreated restores type, keyword and bid, builds the adapter and then runs the first
 * search.
 */
package com.dw.btime.search.controller.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.ad.dto.ad.AdSearchBanner;
import com.dw.ad.dto.ad.MultitypeHotkeyCommonAd;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdBaseItem;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.commons.SearchItem;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibIdeaSearchItem;
import com.dw.btime.dto.parenting.PTLibSearchItemListRes;
import com.dw.btime.dto.parenting.PTLibSearchTool;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.dto.parenting.SearchBrandUser;
import com.dw.btime.dto.parenting.SearchGroup;
import com.dw.btime.dto.parenting.SearchGroupListRes;
import com.dw.btime.dto.parenting.SearchPost;
import com.dw.btime.dto.parenting.SearchPostTag;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.PTBrandUserItem;
import com.dw.btime.idea.item.PTPostItem;
import com.dw.btime.idea.item.PTPostTagItem;
import com.dw.btime.idea.item.PTSearchModuleItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.parent.utils.ParentUtils;
import com.dw.btime.search.adapter.SearchResultAdapter;
import com.dw.btime.search.adapter.holder.PTSearchBranUserHolder;
import com.dw.btime.search.adapter.holder.PTSearchPostHolder;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.controller.activity.TreasuryAlbumActivity;
import com.dw.btime.treasury.controller.activity.TreasurySingleSearchActivity;
import com.dw.btime.treasury.item.TreasuryAdBannerItem;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.btime.treasury.item.TreasuryArticleItem;
import com.dw.btime.treasury.item.TreasuryEventItem;
import com.dw.btime.treasury.item.TreasuryQuestionAnswerItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Implements OnLoadMoreListener so the list view can call onBTMore when the user scrolls to the
 * end of a flat-list search.
 */
public class SearchResultFragment extends BaseFragment
        implements OnLoadMoreListener{
    /**
     * Argument key for the keyword. onSaveInstanceState stores the keyword under "keyWord"
     * instead, and onActivityCreated reads each key from its own bundle.
     */
    public static final String KEYWORD = "keywords";
    public static final String TYPE = "type";
    private RecyclerListView listView;
    private LinearLayoutManager layoutManager;
    private SearchResultAdapter adapter;
    /**
     * The adapter is given this same list object, so changes are made in place and followed by a
     * notify call. Replacing the reference would need another adapter.setItems call.
     */
    private List<BaseItem> items;
    private CharSequence keyword;
    private int searchType;
    /**
     * Passed to every TreasuryMgr request and to the question and single-search intents.
     */
    private long bid;
    /**
     * Id of the pending TreasuryMgr request. 0 means none is pending. Replies with any other id
     * are ignored, and onBTMore asks for a page only while this is 0.
     */
    private int requestId = 0;
    /**
     * The text of the latest search; the click handlers use it to prefill the question page and
     * the single-search page.
     */
    private CharSequence query;
    /**
     * Offset of the next flat-list page. search resets it to 0, and appendSearchItems advances it.
     */
    private int loadOffset;
    private View loadingView;
    private View questionButton;
    private View emptyView;
    private View netErrorView;
    /**
     * Regex alternation built by updateMatchWords and handed to the adapter for highlighting.
     */
    private String matchWords = "";

    /**
     * A null or empty keyword is stored as "", so the keyword argument is never null.
     */
    public static SearchResultFragment newInstance(int type, CharSequence keyword, long bid){
        Bundle bundle = new Bundle();
        SearchResultFragment fragment = new SearchResultFragment();
        bundle.putInt(TYPE, type);
        if (TextUtils.isEmpty(keyword)){
            keyword = "";
        }
        bundle.putCharSequence(KEYWORD, keyword);
        bundle.putLong("bid", bid);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; views are looked up in onViewCreated, and the adapter is built
        // later in onActivityCreated.
        return inflater.inflate(R.layout.fragment_recyclerview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (RecyclerListView) findViewById(R.id.listview);
        listView.setBackgroundColor(getResources().getColor(R.color.bg_page));
        layoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(layoutManager);
        loadingView = findViewById(R.id.view_loading);
        questionButton = findViewById(R.id.btn_searchempty_question);
        questionButton.setOnClickListener(questionClickListener);
        emptyView = findViewById(R.id.view_empty);
        netErrorView = findViewById(R.id.view_net_error);
        IdeaViewUtils.setOnTouchListenerReturnTrue(loadingView);
        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        // With no item animator, the notifyItemRemoved and notifyItemChanged calls below apply at
        // once, without animation.
        listView.setItemAnimator(null);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Guards against a position that is stale after the list was cleared or rebuilt by
                // a reply.
                if (ArrayUtils.inRange(items, position)) {
                    BaseItem item = items.get(position);
                    // Each branch casts to the item class that getUIItem or the group builders
                    // create for that itemType. Article (8), recipe (6) and food (5) rows open
                    // their url through onQbb6Click with the treasury web request code.
                    if (item.itemType == 8){
                        String url = ((TreasuryArticleItem) item).url;
                        onQbb6Click(url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                    }else if (item.itemType == 6){
                        String url = ((TreasuryRecipeItem) item).url;
                        onQbb6Click(url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                    }else if (item.itemType == 7){
                        TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                        Intent intent = new Intent(getContext(), TreasuryAlbumActivity.class);
                        intent.putExtra("is_module_skip", true);
                        intent.putExtra("treasury_album_id", albumItem.albId);
                        intent.putExtra("treasury_item_secret", albumItem.secret);
                        startActivity(intent);
                    }else if (item.itemType == 5) {
                        TreasuryFoodItem foodItem = (TreasuryFoodItem) item;
                        String url = foodItem.url;
                        onQbb6Click(url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                    }else if (item.itemType == 1){
                        if (!TextUtils.isEmpty(query)) {
                            ResultItem rI = (ResultItem) item;
                            Intent intent = new Intent(getContext(), TreasurySingleSearchActivity.class);
                            intent.putExtra("type", typeCode(rI.searchType));
                            intent.putExtra("treasury_search_key", query.toString());
                            intent.putExtra("bid", bid);
                            startActivity(intent);
                        }
                    } else if (item.itemType == 4){
                        TreasuryAdBannerItem treasuryAdBannerItem = (TreasuryAdBannerItem) item;
                        onQbb6Click(treasuryAdBannerItem.redirectUrl);
                        ConfigUtils.addMonitorLog(getContext(), treasuryAdBannerItem.adTrackApiListV2,
                                2);
                    } else if (item.itemType == 3){
                        TreasuryEventItem treasuryEventItem = (TreasuryEventItem) item;
                        onQbb6Click(treasuryEventItem.redirectUrl);
                    } else if (item.itemType == 10){
                        String query = !TextUtils.isEmpty(SearchResultFragment.this.query) ?
                                SearchResultFragment.this.query.toString() : null;
                        Intent intent = IdeaContainerActivity.buildIntentToAddQuestionWithBid(
                                getContext(), query, bid);
                        startActivity(intent);
                    } else if (item.itemType == 9){
                        TreasuryQuestionAnswerItem questionAnswerItem =
                                (TreasuryQuestionAnswerItem) item;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(
                                getContext(), questionAnswerItem.qid);
                        startActivity(intent);
                    } else if (item.itemType == 12){
                        // Types 12, 13 and 15 are checked with instanceof before the cast, so a
                        // mismatched object is skipped instead of throwing.
                        if (item instanceof PTPostItem) {
                            PTPostItem post = (PTPostItem) item;
                            loadBTUrl(post.innerUrl, null, 0, null);
                        }
                    } else if (item.itemType == 13){
                        if (item instanceof PTPostTagItem) {
                            PTPostTagItem post = (PTPostTagItem) item;
                            loadBTUrl(post.url, null, 0, null);
                        }
                    } else if (item.itemType == 14){
                        openBrandUserHome(item);
                    } else if (item.itemType == 15){
                        if (item instanceof PTSearchModuleItem) {
                            PTSearchModuleItem module = (PTSearchModuleItem) item;
                            onQbb6Click(module.qbb6Url);
                        }
                    }
                    // Logging runs after navigation for every in-range row, including types that
                    // have no log branch.
                    logItemClick(item);
                }
            }

            // Opens a profile only for a PTBrandUserItem with a positive uid while the fragment is
            // still attached to a context.
            private void openBrandUserHome(BaseItem item) {
                if (item instanceof PTBrandUserItem){
                    long aLong = ((PTBrandUserItem) item).uid;
                    if (aLong > 0 && getContext() != null){
                        openUserHome(aLong);
                    }
                }
            }
            // Most types log a "Click" event with the row's logTrackInfoV2. The add-question row
            // logs "Click_Quiz" without track info.
            private void logItemClick(BaseItem item){
                if (item == null){
                    return;
                }
                if (item.itemType == 10){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click_Quiz",
                            null);
                }else if (item.itemType == 9){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 4){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 7){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 8){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 6){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 5){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 3){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }else if (item.itemType == 1){
                    // The event name comes from typeName, so a recipe group's more row logs
                    // "Click_More_Recipe", and an unknown type logs just "Click_More_".
                    if (item instanceof ResultItem) {
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click_More_" + typeName(((ResultItem) item).searchType),
                                null);
                    }
                } else if (item.itemType == 12){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                } else if (item.itemType == 13){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                } else if (item.itemType == 14){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                } else if (item.itemType == 15){
                    AliAnalytics.logParentingV3(getPageNameWithId(),
                            "Click",
                            item.logTrackInfoV2);
                }
            }
        });
    }

    /**
     * 用户主页
     */
    private void openUserHome(long uid){
        // Any exception from building or following the route is swallowed, so a failed navigation
        // leaves the page as it is.
        try {
            RouteUrl url = new RouteUrl.Builder("qbb6url://community/user/home")
                    .withLong("uid", uid)
                    .withInt("type", -1)
                    .withLong("community_category_id", 0L)
                    .withBoolean("extra_show_remind_dialog", false)
                    .build();
            QbbRouter.with(this).build(url).go();
        }catch (Exception e){

        }
    }
    /**
     * Restores the search settings, builds the adapter around the shared list and starts the first
     * search.
     */
    @SuppressWarnings({"unchecked"})
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();
        // Saved state wins over the arguments. searchType falls back to -1 when the key is
        // missing, and onBTMore then refuses to page.
        if (savedInstanceState != null){
            searchType = savedInstanceState.getInt(TYPE, -1);
            keyword = savedInstanceState.getCharSequence("keyWord");
            bid = savedInstanceState.getLong("bid");
        }else if (bundle != null){
            searchType = bundle.getInt(TYPE, -1);
            keyword = bundle.getCharSequence(KEYWORD, "");
            bid = bundle.getLong("bid");
        }
        items = new ArrayList<>();
        adapter = new SearchResultAdapter(getPageNameWithId(), listView);
        // Removes every ad banner row (type 4) together with a divider (type 2) right after it.
        // Each banner is added to the close list, so getUIItem drops it on later builds.
        adapter.setOnAdCloseCallback(() -> {
            if (items != null && !items.isEmpty()) {
                for (int i = 0; i < items.size(); i++) {
                    BaseItem item = items.get(i);
                    if (item != null && item.itemType == 4) {
                        TreasuryAdBannerItem adBannerItem = (TreasuryAdBannerItem) item;
                        addAdToCloseList(adBannerItem.adBaseItem);
                        items.remove(item);
                        if (adapter != null) {
                            adapter.notifyItemRemoved(i);
                        }
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Close_Ad",
                                BaseItem.getLogTrackInfo(item));
                        // After the banner is removed, the next row has moved to index i, so the
                        // divider check and its notify use the same index.
                        if (i < items.size()) {
                            BaseItem nextItem = items.get(i);
                            if (nextItem != null &&
                                    nextItem.itemType == 2) {
                                items.remove(nextItem);
                                if (adapter != null) {
                                    adapter.notifyItemRemoved(i);
                                }
                            }
                        }
                        // Steps back one so the loop looks at index i again. For [ad, divider,
                        // title]: the ad and then the divider are removed at 0, i becomes -1, and
                        // the loop increment goes back to 0, which is now the title.
                        i--;
                    }
                }
            }
        });
        adapter.setOnBrandUserClickCallback(brandUserClickCallback);
        adapter.setOnClickCallback(postClickCallback);
        // The adapter holds the same list object, so in-place edits made later are seen on the
        // next notify.
        adapter.setItems(items);
        listView.setAdapter(adapter);
        // Runs last, because search needs listView to send a request and the adapter to show the
        // results.
        search(searchType, keyword);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (adapter != null){
            // The page name is read again on each visibility change, so the adapter's analytics
            // use the current value.
            adapter.setPageNameId(getPageNameWithId());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in onActivityCreated when the fragment is recreated.
        outState.putInt(TYPE, searchType);
        outState.putCharSequence("keyWord", keyword);
        outState.putLong("bid", bid);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels only a pending request; 0 means nothing is outstanding.
        if (requestId != 0){
            TreasuryMgr.getInstance().cancelRequest(requestId);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        // Reply to a grouped search (type 0).
        registerMessageReceiver("/lib/items/group/search/v3", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Stale replies from cancelled or superseded searches carry another id and are
                // dropped. A missing id reads as 0, which never matches.
                int queryId = msg.getData().getInt("requestId", 0);
                if (queryId != 0 && queryId == requestId){
                    // Cleared before handling, so a new request can be made even when this reply
                    // fails.
                    requestId = 0;
                    if (isMessageOK(msg)){
                        SearchGroupListRes res = (SearchGroupListRes) msg.obj;
                        if (res != null){
                            updateMatchWords(res.getMatchWords());
                            showGroupResults(res.getBrandUserList(), res.getAdList(), res.getList(), res.getUserInfos());
                        }
                    }else {
                        // On failure, the loading and empty views are hidden and an error is
                        // shown. The network-error page appears only when no rows are on screen,
                        // so earlier results stay visible.
                        IdeaViewUtils.setViewGone(loadingView);
                        IdeaViewUtils.setViewGone(emptyView);
                        ConfigCommonUtils.showError(getContext(), getErrorInfo(msg));
                        if (items == null || items.isEmpty()){
                            IdeaViewUtils.setEmptyViewVisible(netErrorView, getContext(), true, true);
                        }
                    }
                }
            }
        });

        // Reply to a flat-list search or to a load-more page.
        registerMessageReceiver("/lib/items/search/v3", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int queryId = data.getInt("requestId", 0);
                // search sends its request with the last argument true, and onBTMore sends it with
                // false. The reply's "refresh" flag decides whether appendSearchItems clears the
                // list first.
                boolean refresh = data.getBoolean("refresh", false);
                if (queryId != 0 && queryId == requestId){
                    requestId = 0;
                    if (isMessageOK(msg)){
                        PTLibSearchItemListRes res = (PTLibSearchItemListRes) msg.obj;
                        if (res != null){
                            updateMatchWords(res.getMatchWords());
                            appendSearchItems(res.getList(), refresh);
                        } else {
                            // A successful reply without a body still removes the load-more row
                            // and updates the empty state.
                            appendSearchItems(null, refresh);
                        }
                    }else {
                        // A positive offset means a page was loaded earlier and a load-more row
                        // may sit at the end, so it is removed and the list stops asking for more.
                        // No error toast is shown on this path.
                        if (loadOffset > 0){
                            removeLoadMoreItemAndNotify();
                        }
                        IdeaViewUtils.setViewGone(loadingView);
                        IdeaViewUtils.setViewGone(emptyView);
                        if (items == null || items.isEmpty()){
                            IdeaViewUtils.setEmptyViewVisible(netErrorView, getContext(), true, true);
                        }
                    }
                }
            }
        });

        // Follow results are not matched to a request id; every reply hides the wait dialog.
        registerMessageReceiver("/community/user/follow", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                hideBTWaittingDialog();
                if(isMessageOK(message)){
                    Bundle data = message.getData();
                    boolean needRefresh = data.getBoolean("need_refresh", false);
                    if(needRefresh){
                        // ship 1 or 2 shows the follow-success tip, and any other value shows the
                        // unfollow tip. Tips and errors appear only while the fragment is visible.
                        int ship = data.getInt("community_follow_ship", 0);
                        long uid = data.getLong("uid", 0L);
                        updateFollowState(uid, ship);
                        if(isFragmentVisible()) {
                            if(ship == 1 || ship == 2){
                                ConfigCommonUtils.showTipInfo(getContext(),
                                        R.string.str_community_follow_success);
                            }else{
                                ConfigCommonUtils.showTipInfo(getContext(),
                                        R.string.str_community_unfollow_success);
                            }
                        }
                    }
                }else {
                    if(isFragmentVisible()){
                        // Network failures are reported by their arg1 code; other failures use the
                        // error info carried in the message.
                        if(DWNetWorkUtils.isNetworkError(message.arg1)){
                            ConfigCommonUtils.showError(getContext(), message.arg1);
                        }else {
                            ConfigCommonUtils.showError(getContext(), getErrorInfo(message));
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        // The name depends on searchType, so it is correct only after onActivityCreated or search
        // has set the type.
        return SearchCategoryFragment.getPageName(searchType);
    }

    @Override
    public void onVisible() {
        super.onVisible();
        ParentUtils.checkNotification(getContext(), getPageNameWithId(), 3);
    }

    /**
     * Joins the match words with "|", each quoted so that it matches literally. For example,
     * ["milk", "baby"] becomes "\Qmilk\E|\Qbaby\E". The
     * adapter is updated only for a non-empty result, so an empty list keeps the previous
     * highlight pattern.
     */
    private void updateMatchWords(List<String> matchWords){
        // Starts from an empty pattern each time, so words from an earlier reply never carry over.
        if (!TextUtils.isEmpty(this.matchWords)){
            this.matchWords = "";
        }
        if (matchWords != null && !matchWords.isEmpty()){
            for (int i = 0; i < matchWords.size(); i++){
                // String.valueOf turns a null entry into the word "null" instead of throwing.
                String word = Pattern.quote(String.valueOf(matchWords.get(i)));
                if (i == matchWords.size() - 1){
                    this.matchWords = this.matchWords + word;
                }else{
                    this.matchWords = this.matchWords + word + "|";
                }
            }
        }
        if (adapter != null && !TextUtils.isEmpty(this.matchWords)){
            adapter.setMatcherStr(this.matchWords);
        }
    }

    /**
     * Records the ad in AdCloseHelper; getUIItem checks that list and drops banners that were
     * closed.
     */
    private void addAdToCloseList(AdBaseItem adBaseItem) {
        AdCloseHelper.getInstance().addAdToCloseList(adBaseItem);
    }

    /**
     * Searches from the end, because the load-more row is appended last. Only the first one found
     * is removed, and the adapter is notified only when a row was actually removed.
     */
    private void removeLoadMoreItemAndNotify() {
        int position = -1;
        if (items != null && !items.isEmpty()) {
            for (int i = items.size() - 1; i >= 0; i--) {
                BaseItem item = items.get(i);
                if (item != null) {
                    if (item.itemType == 11) {
                        position = i;
                        items.remove(i);
                        break;
                    }
                }
            }
        }
        if (adapter != null && position >= 0) {
            adapter.notifyItemRemoved(position);
        }
    }

    /**
     * Turns one flat-list page into rows. With refresh true the list is emptied first, otherwise
     * the page is appended after the rows already shown.
     */
    private void appendSearchItems(List<SearchItem> list, boolean refresh){
        if (refresh){
            if (items != null){
                items.clear();
            }else{
                items = new ArrayList<>();
            }
        }
        // Drops the previous page's load-more row so it never ends up in the middle of the list.
        removeLoadMoreItem();

        if (list != null){
            List<BaseItem> moreItems = new ArrayList<>();
            if (!list.isEmpty()){
                boolean hadTool = false;
                boolean hadOthers = false;
                for (int i = 0; i < list.size(); i++){
                    if (list.get(i) == null){
                        continue;
                    }
                    BaseItem item = getUIItem(list.get(i));
                    if (item != null){
                        // Only the first page can get a "first" row flag; on later pages items is
                        // already non-empty and no row gets it. A row right after leading tool
                        // rows also gets the flag. For [tool, article, article] the tool and the
                        // first article get first=true, and the second article gets false.
                        if (ArrayUtils.isNotEmpty(items)){
                            setItemEdges(item, false, false);
                        }else if (i == 0){
                            setItemEdges(item, true, false);
                        }else if (hadTool && !hadOthers){
                            setItemEdges(item, true, false);
                        }else {
                            setItemEdges(item, false, false);
                        }
                        moreItems.add(item);
                        if (item.itemType == 15){
                            // Every tool row is followed by a divider row, and it does not count
                            // as an "other" result.
                            moreItems.add(new BaseItem(2));
                            hadTool = true;
                            continue;
                        }else if (!hadOthers){
                            hadOthers = true;
                        }
                    }
                }
            }
            if (items != null) {
                items.addAll(moreItems);
            }

            // A full page of 20 or more server entries means more may follow. The next offset
            // advances by the server entries of this page, so dropped entries, dividers and the
            // type-11 load-more row are never counted. For example, a first page of 20 entries
            // gives loadOffset 20.
            if (items != null && list.size() >= 20){
                loadOffset += list.size();
                BaseItem dialogItem = new BaseItem(11);
                items.add(dialogItem);
            }
        }

        if (adapter != null) {
            // setItems is called again, because items may be a new list if it was null when
            // refresh began.
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            IdeaViewUtils.setViewGone(loadingView);
        }
        updateEmptyView();
    }

    /**
     * Removes the first load-more row without notifying; appendSearchItems calls
     * notifyDataSetChanged afterwards.
     */
    private void removeLoadMoreItem(){
        if (ArrayUtils.isNotEmpty(items)){
            for (int i = 0; i < items.size(); i++){
                BaseItem item = items.get(i);
                if (item != null && item.itemType == 11){
                    items.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the whole list from a grouped reply, in this order: the first brand user only,
     * flagged as both first and last; then ads; then each group in server order; then one
     * add-question row.
     */
    private void showGroupResults(List<SearchItem> brandUserList, List<SearchItem> adList, List<SearchGroup> list, List<ParentingUser> userInfos){
        if (items != null){
            items.clear();
        }else {
            items = new ArrayList<>();
        }

        List<BaseItem> groupItems = new ArrayList<>();
        if (ArrayUtils.isNotEmpty(brandUserList)){
            BaseItem brandUserItem = getUIItem(brandUserList.get(0), userInfos);
            if (brandUserItem != null){
                setItemEdges(brandUserItem, true, true);
                groupItems.add(brandUserItem);
            }
        }
        // Ads and groups are added only when the group list is present, so a reply with just a
        // brand user shows that row without the add-question row.
        if (list != null){
            addMixedItems(adList, groupItems);
            for (int i = 0; i < list.size(); i++){
                SearchGroup group = list.get(i);
                // Groups with no library type or no entries are skipped. Library types with no
                // branch below add nothing.
                if (group == null || group.getLibType() == null)
                    continue;
                // Inside this loop, items refers to the group's entries and hides the field of the
                // same name.
                List<SearchItem> items = group.getList();
                if (items == null)
                    continue;
                String groupLabel = group.getTitle();
                int groupType = group.getLibType();
                if (isArticleType(groupType)){
                    addArticleGroup(groupItems, group, items, groupLabel, groupType);
                }else if (groupType == 8){
                    addFoodGroup(groupItems, group, items, groupLabel, groupType);
                }else if (groupType == 2){
                    addRecipeGroup(groupItems, group, items, groupLabel, groupType);
                }else if (groupType == 5){
                    addStoryGroup(groupItems, group, items, groupLabel, groupType);
                }else if (groupType == 31){
                    addIdeaGroup(groupItems, group, items, groupLabel, groupType);
                } else if (groupType == 32){
                    addPostGroup(userInfos, groupItems, group, items, groupLabel, groupType);
                } else if (groupType == 35){
                    addToolGroup(groupItems, items);
                }
            }

            // The add-question row is added only when at least one row came before it.
            if (!groupItems.isEmpty()) {
                BaseItem addQuestionItem = new BaseItem(10);
                groupItems.add(addQuestionItem);
            }
        }

        items.clear();
        // The field list is refilled in place, so the list object the adapter holds stays valid.
        items.addAll(groupItems);
        if (adapter != null){
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            if (layoutManager != null && ArrayUtils.isNotEmpty(items)){
                // New results always start at the top of the list.
                layoutManager.scrollToPositionWithOffset(0, 0);
            }
            loadingView.setVisibility(View.GONE);
        }

        updateEmptyView();
    }

    /**
     * Adds a divider when rows already exist, then a title (a default string when the label is
     * empty), then the converted entries with first/last flags, then a "more" row carrying the
     * group's library type when the group says more exist. The flags follow the raw index: three
     * entries give (true,false), (false,false), (false,true).
     */
    private void addArticleGroup(List<BaseItem> items, SearchGroup group, List<SearchItem> list, String label, int type){
        if (TextUtils.isEmpty(label)){
            label = getResources().getString(R.string.str_treasury_search_article);
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        items.add(new TitleItem(0, label));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SearchItem si = list.get(i);
            if (si == null)
                continue;
            BaseItem item = getUIItem(si);
            if (item != null) {
                boolean first = (i == 0);
                boolean last = (i == size - 1);
                setItemEdges(item, first, last);
                items.add(item);
            }
        }
        if (group.isNeedMore()){
            ResultItem end = new ResultItem(1, type);
            items.add(end);
        }
    }

    /**
     * Builds a food group the same way as an article group, with its own default title.
     */
    private void addFoodGroup(List<BaseItem> items, SearchGroup group, List<SearchItem> list, String label, int type){
        if (TextUtils.isEmpty(label)){
            label = getResources().getString(R.string.str_treausry_eat);
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        items.add(new TitleItem(0, label));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SearchItem si = list.get(i);
            if (si == null)
                continue;
            BaseItem item = getUIItem(si);
            if (item != null) {
                boolean first = (i == 0);
                boolean last = (i == size - 1);
                setItemEdges(item, first, last);
                items.add(item);
            }
        }
        if (group.isNeedMore()){
            ResultItem end = new ResultItem(1, type);
            items.add(end);
        }
    }

    /**
     * Builds a recipe group the same way as an article group, with its own default title.
     */
    private void addRecipeGroup(List<BaseItem> items, SearchGroup group, List<SearchItem> list, String label, int type){
        if (TextUtils.isEmpty(label)){
            label = getResources().getString(R.string.str_treasury_recipe);
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        items.add(new TitleItem(0, label));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SearchItem si = list.get(i);
            if (si == null)
                continue;
            BaseItem item = getUIItem(si);
            if (item != null) {
                boolean first = (i == 0);
                boolean last = (i == size - 1);
                setItemEdges(item, first, last);
                items.add(item);
            }
        }
        if (group.isNeedMore()){
            ResultItem end = new ResultItem(1, type);
            items.add(end);
        }
    }

    /**
     * Builds the story group without first/last flags; album rows have no such flags in
     * setItemEdges anyway.
     */
    private void addStoryGroup(List<BaseItem> items, SearchGroup group, List<SearchItem> list, String label, int type){
        if (TextUtils.isEmpty(label)){
            label = getResources().getString(R.string.str_treasury_story);
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        items.add(new TitleItem(0, label));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SearchItem si = list.get(i);
            if (si == null)
                continue;
            BaseItem item = getUIItem(si);
            if (item != null) {
                items.add(item);
            }
        }
        if (group.isNeedMore()){
            ResultItem end = new ResultItem(1, type);
            items.add(end);
        }
    }

    /**
     * Builds a question-and-answer group the same way as an article group, with its own default
     * title.
     */
    private void addIdeaGroup(List<BaseItem> items, SearchGroup group, List<SearchItem> list, String label, int type){
        if (TextUtils.isEmpty(label)){
            label = getResources().getString(R.string.str_treasury_idea);
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        items.add(new TitleItem(0, label));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SearchItem si = list.get(i);
            if (si == null)
                continue;
            BaseItem item = getUIItem(si);
            if (item != null) {
                boolean first = (i == 0);
                boolean last = (i == size - 1);
                setItemEdges(item, first, last);
                items.add(item);
            }
        }
        if (group.isNeedMore()){
            ResultItem end = new ResultItem(1, type);
            items.add(end);
        }
    }

    /**
     * Builds a post group the same way, except each entry is converted with userInfos so post rows
     * can show their authors.
     */
    private void addPostGroup(List<ParentingUser> userInfos, List<BaseItem> items, SearchGroup group, List<SearchItem> list, String label, int type){
        if (TextUtils.isEmpty(label)){
            label = getResources().getString(R.string.str_treasury_community_post);
        }
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        items.add(new TitleItem(0, label));
        int size = list.size();
        for (int i = 0; i < size; i++) {
            SearchItem si = list.get(i);
            if (si == null)
                continue;
            BaseItem item = getUIItem(si, userInfos);
            if (item != null) {
                boolean first = (i == 0);
                boolean last = (i == size - 1);
                setItemEdges(item, first, last);
                items.add(item);
            }
        }
        if (group.isNeedMore()){
            ResultItem end = new ResultItem(1, type);
            items.add(end);
        }
    }

    /**
     * A tool group adds no title and no more row, and only its first entry is shown. The divider
     * is added before the entry is checked, so a null or unconvertible entry still leaves the
     * divider.
     */
    private void addToolGroup(List<BaseItem> items, List<SearchItem> list){
        if (!items.isEmpty()){
            items.add(new BaseItem(2));
        }
        if (!list.isEmpty()){
            SearchItem si = list.get(0);
            if (si == null)
                return ;
            BaseItem item = getUIItem(si);
            if (item != null) {
                items.add(item);
            }
        }
    }

    /**
     * With no rows, a grouped search (type 0) shows the empty view. Any other type hides it and
     * shows the net-error view with the search-empty image and empty text. With rows, all three
     * views are hidden.
     */
    private void updateEmptyView(){
        if (items == null || items.size() <= 0) {
            IdeaViewUtils.setViewVisible(emptyView);
            IdeaViewUtils.setViewGone(loadingView);
            IdeaViewUtils.setViewGone(netErrorView);
            if (searchType != 0){
                IdeaViewUtils.setViewGone(emptyView);
                DWViewUtils.setEmptyViewVisibleV2(netErrorView, getContext(), true, false, "", R.drawable.ic_search_empty_top_img);
            }
        }else {
            IdeaViewUtils.setViewGone(emptyView);
            IdeaViewUtils.setViewGone(loadingView);
            IdeaViewUtils.setViewGone(netErrorView);
        }
    }

    /**
     * 设置条目在分组中的首尾标记
     */
    private void setItemEdges(BaseItem item, boolean first, boolean last) {
        if (item == null) {
            return;
        }
        if (item.itemType == 8) {
            TreasuryArticleItem answerItem = (TreasuryArticleItem) item;
            answerItem.first = first;
            answerItem.last = last;
        } else if (item.itemType == 6) {
            TreasuryRecipeItem answerItem = (TreasuryRecipeItem) item;
            answerItem.first = first;
            answerItem.last = last;
        } else if (item.itemType == 5) {
            TreasuryFoodItem answerItem = (TreasuryFoodItem) item;
            answerItem.first = first;
            answerItem.last = last;
        } else if (item.itemType == 9) {
            TreasuryQuestionAnswerItem answerItem = (TreasuryQuestionAnswerItem) item;
            answerItem.first = first;
            answerItem.last = last;
        } else if (item.itemType == 12) {
            PTPostItem answerItem = (PTPostItem) item;
            answerItem.first = first;
            answerItem.last = last;
        } else if (item.itemType == 13) {
            PTPostTagItem answerItem = (PTPostTagItem) item;
            answerItem.first = first;
            answerItem.last = last;
        }
    }

    /**
     * Adds only banner (100) and event (200) entries, in list order. Closed or unparsable entries
     * are dropped, yet the leading divider is still added when rows exist before.
     */
    private void addMixedItems(List<SearchItem> list, List<BaseItem> items){
        if (list == null){
            return;
        }
        if (!items.isEmpty()) {
            items.add(new BaseItem(2));
        }
        for (SearchItem item : list){
            if (item == null || item.getType() == null){
                continue;
            }
            if (item.getType() == 100){
                BaseItem insertItem = getUIItem(item);
                if (insertItem == null){
                    continue;
                }
                items.add(insertItem);
            }else if (item.getType() == 200){
                BaseItem insertItem = getUIItem(item);
                if (insertItem == null){
                    continue;
                }
                items.add(insertItem);
            }
        }
    }

    /**
     * Public entry point for a new search. It resets the highlight, shows loading, clears the rows
     * and cancels any pending request before sending the new one.
     */
    public void search(int type, CharSequence str) {
        matchWords = "";
        query = str;
        IdeaViewUtils.setViewVisible(loadingView);
        if (items != null) {
            items.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
        searchType = type;
        keyword = str;
        CharSequence strContent = str;
        // Without this cancel, a reply to the earlier search could still arrive; its id would no
        // longer match, so it would be ignored anyway.
        if (requestId != 0){
            TreasuryMgr.getInstance().cancelRequest(requestId);
            requestId = 0;
        }
        // Before the views exist, listView is null: nothing is requested, requestId stays 0 and
        // the loading view stays visible.
        if (listView != null){
            if (type == 0){
                requestId = TreasuryMgr.getInstance().requestSearchGroupResult(strContent, bid);
                listView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            }else {
                // Only flat-list searches page, so only they register the load-more listener. The
                // first page starts at offset 0 with refresh true.
                listView.setLoadMoreListener(this);
                loadOffset = 0;
                requestId = TreasuryMgr.getInstance().requestSearchItemResult(strContent, type, loadOffset, bid, true);
                listView.setBackgroundColor(getResources().getColor(R.color.bg_page));
            }
        }
    }

    /**
     * 更新关注状态
     */
    private void updateFollowState(long uid, int ship){
        // Updates only the first brand-user row and then stops. updateShip gets the uid, so it can
        // tell whether the reply belongs to that row. A row that ends up followed also gets
        // focusByClick set.
        if(items != null){
            for(int i = 0; i < items.size(); i++){
                BaseItem baseItem = items.get(i);
                if(baseItem == null || !(baseItem instanceof PTBrandUserItem)){
                    continue;
                }
                PTBrandUserItem item = (PTBrandUserItem) baseItem;
                item.updateShip(uid, ship);
                if(item.isFollowed){
                    item.focusByClick = true;
                }
                if(adapter != null){
                    adapter.notifyItemChanged(i);
                }
                return;
            }
        }
    }

    /**
     * Called by the list view when the user scrolls to the end. It does nothing while a request is
     * pending or when the search type is unset (-1). The next page starts at loadOffset with
     * refresh false.
     */
    @Override
    public void onBTMore() {
        if (requestId == 0 && searchType != -1){
            requestId = TreasuryMgr.getInstance().requestSearchItemResult(keyword, searchType, loadOffset, bid, false);
        }
    }

    @Override
    public void onUpMore() {

    }

    /**
     * Converts an entry without author data; only post rows use userInfos.
     */
    protected BaseItem getUIItem(SearchItem si) {
        return getUIItem(si, null);
    }

    /**
     * Maps a server entry type to a row: 0, 29 and 30 to 8; 2 to 6; 5 to 7; 8 to 5; 200 to 3; 100
     * to 4; 31 to 9; 32 to 12; 33 to 13; 34 to 14; 35 to 15. It returns null for a missing type,
     * empty data, JSON that fails to parse, an unknown type or a closed banner.
     */
    protected BaseItem getUIItem(SearchItem si, List<ParentingUser> userInfos) {
        if (si != null && si.getType() != null
                && !TextUtils.isEmpty(si.getData())){
            AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
            String json = si.getData();
            BaseItem item = null;
            if (isArticleType(si.getType())){
                LibArticle article = GsonUtil.convertJsonToObj(json,
                        LibArticle.class);
                if (article != null) {
                    item = new TreasuryArticleItem(article, 8);
                }
            } else if (si.getType() == 2){
                LibRecipe recipe = GsonUtil.convertJsonToObj(json,
                        LibRecipe.class);
                if (recipe != null) {
                    item = new TreasuryRecipeItem(recipe, 6);
                }
            } else if (si.getType() == 5){
                LibAlbum album = GsonUtil.convertJsonToObj(json,
                        LibAlbum.class);
                if (album != null) {
                    item = new TreasuryAlbumItem(album, 7);
                }
            } else if (si.getType() == 8){
                LibFood food = GsonUtil.convertJsonToObj(json,
                        LibFood.class);
                if (food != null) {
                    item = new TreasuryFoodItem(5, food);
                }
            } else if (si.getType() == 200){
                MultitypeHotkeyCommonAd commonAd = GsonUtil.convertJsonToObj(json,
                        MultitypeHotkeyCommonAd.class);
                if (commonAd != null) {
                    item = new TreasuryEventItem(commonAd, 3);
                }
            } else if (si.getType() == 100){
                AdSearchBanner banner = GsonUtil.convertJsonToObj(json,
                    AdSearchBanner.class);
                if (banner != null) {
                    boolean hadClose = false;
                    // The close-list check runs only for banners with an aid; a banner without one
                    // is always shown.
                    if (banner.getAid() != null) {
                        hadClose = adCloseHelper.isInAdCloseList(banner);
                    }
                    if (hadClose) {
                        item = null;
                    } else {
                        item = new TreasuryAdBannerItem(banner, 4);
                    }
                }
            } else if (si.getType() == 31){
                LibIdeaSearchItem searchItem = GsonUtil.convertJsonToObj(json,
                    LibIdeaSearchItem.class);
                if (searchItem != null) {
                    item = new TreasuryQuestionAnswerItem(searchItem, 9);
                }
            } else if (si.getType() == 32) {
                SearchPost searchItem = GsonUtil.convertJsonToObj(json,
                        SearchPost.class);
                if (searchItem != null) {
                    item = new PTPostItem(12, searchItem, getActivity(), userInfos);
                }
            } else if (si.getType() == 33) {
                SearchPostTag searchItem = GsonUtil.convertJsonToObj(json,
                        SearchPostTag.class);
                if (searchItem != null) {
                    item = new PTPostTagItem(13, searchItem);
                }
            } else if (si.getType() == 34) {
                SearchBrandUser searchItem = GsonUtil.convertJsonToObj(json,
                        SearchBrandUser.class);
                if (searchItem != null) {
                    item = new PTBrandUserItem(14, searchItem);
                }
            } else if (si.getType() == 35) {
                PTLibSearchTool searchItem = GsonUtil.convertJsonToObj(json,
                        PTLibSearchTool.class);
                if (searchItem != null) {
                    item = new PTSearchModuleItem(15, searchItem);
                }
            }
            return item;
        }
        return null;
    }

    /**
     * Same action as the add-question row: opens the question page with the current query, or null
     * when it is empty, then logs "Click_Quiz".
     */
    private View.OnClickListener questionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String query = !TextUtils.isEmpty(SearchResultFragment.this.query) ?
                    SearchResultFragment.this.query.toString() : null;
            Intent intent = IdeaContainerActivity.buildIntentToAddQuestionWithBid(
                    getContext(), query, bid);
            startActivity(intent);

            AliAnalytics.logParentingV3(getPageNameWithId(),
                "Click_Quiz", null);
        }
    };

    /**
     * Sends a follow request for the brand user through the router provider and logs "Follow" with
     * State "1". The row itself changes only when the follow receiver gets a reply that asks for a
     * refresh.
     */
    private PTSearchBranUserHolder.OnBrandUserClickCallback brandUserClickCallback =
            new PTSearchBranUserHolder.OnBrandUserClickCallback() {
        @Override
        public void onFocusClick(PTBrandUserItem item) {
            if(item != null) {
                QbbRouter.with().build("qbb6url://app/provider/bt")
                        .forProvider().callMethod(
                        null, "requestUserFollow", Void.class
                        , 0, item.uid, true, true);
                String logInfo = item.logTrackInfoV2;
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("State", "1");
                hashMap.put("uid", String.valueOf(item.uid));
                AliAnalytics.logParentingV3(getPageNameWithId(),
                        "Follow",
                        logInfo, hashMap);
            }
        }
    };

    /**
     * Opens the author's profile when the uid is positive and a context exists. "Click_Avatar" is
     * logged even when the uid is not positive.
     */
    private PTSearchPostHolder.OnClickCallback postClickCallback =
            new PTSearchPostHolder.OnClickCallback() {
                @Override
                public void onClickAvatar(PTPostItem item) {
                    if (item != null){
                        long uid = item.uid;
                        if (uid > 0 && getContext() != null){
                            openUserHome(uid);
                        }
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("uid", String.valueOf(uid));
                        String logInfo = item.logTrackInfoV2;
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click_Avatar",
                                logInfo, hashMap);
                    }
                }
            };

    /**
     * Empties the rows in place but neither cancels a pending request nor changes the overlay
     * views, so a later matching reply still fills the list.
     */
    public void clearAll(){
        if (items != null){
            items.clear();
            if (adapter != null){
                adapter.setItems(items);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The three library types that getUIItem turns into article rows and that showGroupResults
     * builds with addArticleGroup.
     */
    private boolean isArticleType(int type){
        return (type == 0 || type == 29 ||
                type == 30);
    }

    /**
     * Suffix for the "Click_More_" event. Unknown types give "", so the event name ends at the
     * underscore.
     */
    private String typeName(int type){
        switch (type){
            case 0:
                return "Article";
            case 2:
                return "Recipe";
            case 5:
                return "Album";
            case 29:
                return "News";
            case 30:
                return "PtPoint";
            case 31:
                return "Idea";
            case 32:
                return "Post";
            case 8:
                return "Food";
            default:
                return "";
        }
    }

    /**
     * Converts a group's library type into the "type" extra for TreasurySingleSearchActivity, for
     * example 5 becomes 16. Unknown types give -1.
     */
    private int typeCode(int type){
        switch (type){
            case 0:
                return 1;
            case 2:
                return 4;
            case 5:
                return 16;
            case 29:
                return 64;
            case 30:
                return 128;
            case 31:
                return 256;
            case 32:
                return 512;
            case 8:
                return 32;
            default:
                return -1;
        }
    }

    /**
     * The "more" row that ends a group. Its searchType holds the group's library type, which the
     * click listener and logger read directly.
     */
    public static class ResultItem extends BaseItem {
        int searchType = -1;
        ResultItem(int type, int searchType){
            super(type);
            this.searchType = searchType;
        }
        public int getSearchType(){
            return searchType;
        }
    }
}
