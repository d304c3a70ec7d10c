/*
 * Shows one category of search results for a search key, paging them in from TreasuryMgr into a
 * RecyclerListView through SearchResultAdapter. onCreate reads the type, key, title and bid from
 * the intent, sets the title, builds the list and sends the first request. The reply arrives as a
 * message on "/lib/items/search/v3", is matched to requestId, and its items are turned into list
 * rows by getUIItem and added by appendSearchItems. requestId also blocks overlapping requests: a
 * nonzero value stops new ones, and it goes back to 0 when the matching reply comes in. onBTMore
 * asks for the next page at nextOffset, and a click opens a target chosen by the row's itemType.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.OnLoadMoreListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.audio.LibAlbum;
import com.dw.btime.dto.commons.SearchItem;
import com.dw.btime.dto.news.LibArticle;
import com.dw.btime.dto.news.LibIdeaSearchItem;
import com.dw.btime.dto.parenting.PTLibSearchItemListRes;
import com.dw.btime.dto.parenting.ParentingUser;
import com.dw.btime.dto.parenting.SearchPost;
import com.dw.btime.dto.parenting.SearchPostTag;
import com.dw.btime.dto.recipe.LibFood;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.idea.controller.activity.IdeaContainerActivity;
import com.dw.btime.idea.item.PTPostItem;
import com.dw.btime.idea.item.PTPostTagItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.adapter.SearchResultAdapter;
import com.dw.btime.search.adapter.holder.PTSearchPostHolder;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.TreasuryAlbumItem;
import com.dw.btime.treasury.item.TreasuryArticleItem;
import com.dw.btime.treasury.item.TreasuryQuestionAnswerItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryFoodItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;
import com.dw.router.obj.RouteUrl;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TreasurySingleSearchActivity extends BTListBaseActivity implements OnLoadMoreListener {
    private LinearLayoutManager layoutManager;
    private SearchResultAdapter adapter;
    private RecyclerListView listView;
    private View netErrorView;
    /**
     * Id of the request now in flight, or 0 when none is; both request methods send only while it
     * is 0, and the message handler accepts only a reply carrying this same nonzero id.
     */
    private int requestId = 0;
    private String searchKey;
    /**
     * Category code from the intent, -1 when absent; it picks the title and page name and is sent
     * with every request.
     */
    private int type;
    /**
     * Offset sent with the next load-more request; it grows only when a page of at least 20
     * results arrives.
     */
    private int nextOffset = 0;
    /**
     * Match words of the latest reply joined with "|", handed to the adapter.
     */
    private String matcherStr = "";
    private String title;
    private long bid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getIntent().getIntExtra("type", -1);
        searchKey = getIntent().getStringExtra("treasury_search_key");
        title = getIntent().getStringExtra("title");
        bid = getIntent().getLongExtra("bid", -1L);
        // finish() does not return from onCreate, so the layout setup and first request below
        // still run when the key is empty.
        if (TextUtils.isEmpty(searchKey)) {
            finish();
        }
        setContentView(R.layout.activity_treasury_single_search);
        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        // Types without a case keep whatever title the layout gives; for 256 a non-empty title
        // from the intent wins over the string resource.
        switch (type) {
            case 1:
                titleBar.setTitleText(R.string.str_treasury_article);
                break;
            case 16:
                titleBar.setTitleText(R.string.str_treasury_story);
                break;
            case 4:
                titleBar.setTitleText(R.string.str_treasury_recipe);
                break;
            case 32:
                titleBar.setTitleText(R.string.str_treausry_eat);
                break;
            case 2048:
                titleBar.setTitleText(R.string.str_treasury_search_article);
                break;
            case 128:
                titleBar.setTitleText(R.string.str_search_more_point_tittle);
                break;
            case 64:
                titleBar.setTitleText(R.string.str_treasury_search_article);
                break;
            case 256:
                if (!TextUtils.isEmpty(title)) {
                    titleBar.setTitleText(title);
                } else {
                    titleBar.setTitleText(R.string.str_treasury_idea);
                }
                break;
            case 512:
                titleBar.setTitleText(R.string.str_treasury_community_post);
                break;
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                onBackClick();
            }
        });


        mProgress = findViewById(R.id.progress);
        mEmpty = findViewById(R.id.empty);
        netErrorView = findViewById(R.id.net_error);
        listView = (RecyclerListView) findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(this);
        listView.setLayoutManager(layoutManager);
        // The adapter is given this same list instance, so appendSearchItems changes it in place
        // and only has to notify the adapter.
        mItems = new ArrayList<>();
        adapter = new SearchResultAdapter(getPageNameWithId(), listView);
        adapter.setOnClickCallback(clickCallback);
        adapter.setItems(mItems);
        listView.setLoadMoreListener(this);
        listView.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Rows of type 8, 6 and 5 open their url with the web request code, 7 starts
                // TreasuryAlbumActivity with the album id and secret, 9 opens the question detail,
                // 12 loads the post's inner url; other types such as 13 or the load-more row 11 do
                // nothing. Each handled branch logs a "Click" event with that item's track info.
                if (mItems != null && position >= 0 && position < mItems.size()) {
                    BaseItem item = mItems.get(position);
                    if (item.itemType == 8) {
                        TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
                        onQbb6Click(articleItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click", articleItem.logTrackInfoV2);
                    } else if (item.itemType == 6) {
                        TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                        onQbb6Click(recipeItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click", recipeItem.logTrackInfoV2);
                    } else if (item.itemType == 7) {
                        TreasuryAlbumItem albumItem = (TreasuryAlbumItem) item;
                        Intent intent = new Intent(TreasurySingleSearchActivity.this, TreasuryAlbumActivity.class);
                        intent.putExtra("is_module_skip", true);
                        intent.putExtra("treasury_album_id", albumItem.albId);
                        intent.putExtra("treasury_item_secret", albumItem.secret);
                        TreasurySingleSearchActivity.this.startActivity(intent);
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click", albumItem.logTrackInfoV2);
                    } else if (item.itemType == 5) {
                        TreasuryFoodItem eatItem = (TreasuryFoodItem) item;
                        onQbb6Click(eatItem.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click", eatItem.logTrackInfoV2);
                    } else if (item.itemType == 9) {
                        TreasuryQuestionAnswerItem answerItem = (TreasuryQuestionAnswerItem) item;
                        Intent intent = IdeaContainerActivity.buildIntentToQuestionDetail(TreasurySingleSearchActivity.this,
                                answerItem.qid);
                        TreasurySingleSearchActivity.this.startActivity(intent);
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click",
                                answerItem.logTrackInfoV2);
                    } else if (item.itemType == 12) {
                        PTPostItem ptPostItem = (PTPostItem) item;
                        loadBTUrl(ptPostItem.innerUrl, null, 0, null);
                        AliAnalytics.logParentingV3(getPageNameWithId(),
                                "Click",
                                ptPostItem.logTrackInfoV2);
                    }
                }
            }
        });
        listView.setAdapter(adapter);
        requestFirstPage();
    }

    /**
     * Avatar taps on post rows go to the user's home page only when uid is positive, and any
     * routing exception is swallowed; the "Click_Avatar" event is logged for every non-null item,
     * whatever its uid.
     */
    private PTSearchPostHolder.OnClickCallback clickCallback = new PTSearchPostHolder.OnClickCallback() {
        @Override
        public void onClickAvatar(PTPostItem item) {
            if (null != item) {
                long uid = item.uid;
                if (uid > 0) {
                    try {
                        RouteUrl uri = new RouteUrl.Builder("qbb6url://community/user/home")
                                .withLong("uid", uid)
                                .withInt("type", -1)
                                .withLong("community_category_id", 0L)
                                .withBoolean("extra_show_remind_dialog", false)
                                .build();
                        QbbRouter.with(TreasurySingleSearchActivity.this).build(uri).go();
                    } catch (Exception e) {
                    }
                }
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("uid", String.valueOf(uid));
                AliAnalytics.logParentingV3(getPageNameWithId(),
                        "Click_Avatar",
                        item.logTrackInfoV2, paramsMap);
            }
        }

    };

    /**
     * Sets the first/last flags on row types that have them; album rows (7) have no branch and
     * keep their flags. As called from appendSearchItems, last is never set true and first only
     * for the first row of the first page.
     */
    private void setItemEdges(BaseItem item, boolean isFirst, boolean isLast) {
        if (item == null) {
            return;
        }
        if (item.itemType == 8) {
            TreasuryArticleItem articleItem = (TreasuryArticleItem) item;
            articleItem.first = isFirst;
            articleItem.last = isLast;
        } else if (item.itemType == 6) {
            TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
            recipeItem.first = isFirst;
            recipeItem.last = isLast;
        } else if (item.itemType == 5) {
            TreasuryFoodItem eatItem = (TreasuryFoodItem) item;
            eatItem.first = isFirst;
            eatItem.last = isLast;
        } else if (item.itemType == 9) {
            TreasuryQuestionAnswerItem answerItem = (TreasuryQuestionAnswerItem) item;
            answerItem.first = isFirst;
            answerItem.last = isLast;
        } else if (item.itemType == 12) {
            PTPostItem ptPostItem = (PTPostItem) item;
            ptPostItem.first = isFirst;
            ptPostItem.last = isLast;
        } else if (item.itemType == 13) {
            PTPostTagItem ptPostTagItem = (PTPostTagItem) item;
            ptPostTagItem.first = isFirst;
            ptPostTagItem.last = isLast;
        }
    }

    private void onBackClick() {
        finish();
    }

    private void requestFirstPage() {
        // The first page always uses offset 0 and passes true where onBTMore passes false; the
        // progress view replaces any error or empty view while it loads.
        if (requestId == 0) {
            requestId = TreasuryMgr.getInstance().requestSearchItemResult(
                    searchKey, type, 0, bid, true);
            IdeaViewUtils.setViewGone(netErrorView);
            IdeaViewUtils.setViewGone(mEmpty);
            IdeaViewUtils.setViewVisible(mProgress);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a request still in flight when the screen goes away, then detaches the adapter.
        if (requestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(requestId);
        }
        if (adapter != null) {
            adapter.detach();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/items/search/v3", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Replies for other ids, or with id 0, are ignored. requestId is cleared before
                // the reply is handled, so a failed or finished page lets the next request be
                // sent.
                int id = msg.getData().getInt("requestId", 0);
                if (requestId == id && id != 0) {
                    requestId = 0;
                    if (BaseActivity.isMessageOK(msg)) {
                        PTLibSearchItemListRes obj = (PTLibSearchItemListRes) msg.obj;
                        if (obj != null) {
                            List<SearchItem> list = obj.getList();
                            setMatchWords(obj.getMatchWords());
                            appendSearchItems(list, obj.getUserInfos());
                        }
                    } else {
                        // On failure the error is shown, and the network error view only when no
                        // rows exist yet, so pages already loaded stay on screen.
                        IdeaViewUtils.setViewGone(mEmpty);
                        IdeaViewUtils.setViewGone(mProgress);
                        ConfigCommonUtils.showError(TreasurySingleSearchActivity.this, BaseActivity.getErrorInfo(msg));
                        if (mItems == null || mItems.size() == 0) {
                            IdeaViewUtils.setEmptyViewVisible(netErrorView, TreasurySingleSearchActivity.this, true, true);
                        }
                    }
                }
            }
        });
    }

    private void setMatchWords(List<String> words) {
        // The string is rebuilt from scratch on every reply, e.g. ["a", "b", "c"] gives "a|b|c"; a
        // null or empty list leaves "" and that is still passed to the adapter.
        if (!TextUtils.isEmpty(matcherStr)) {
            matcherStr = "";
        }
        if (words != null && !words.isEmpty()) {
            for (int i = 0; i < words.size(); i++) {
                if (i == words.size() - 1) {
                    matcherStr += words.get(i);
                } else {
                    matcherStr += words.get(i) + "|";
                }
            }
        }
        if (adapter != null) {
            adapter.setMatcherStr(matcherStr);
        }
    }

    private void appendSearchItems(List<SearchItem> list, List<ParentingUser> users) {
        // Removes the load-more row (type 11), looking from the end, before the new page is added,
        // so at most one such row sits at the list's tail.
        int removeIndex = -1;
        if (mItems != null && !mItems.isEmpty()) {
            for (int i = mItems.size() - 1; i >= 0; i--) {
                if (mItems.get(i).itemType == 11) {
                    removeIndex = i;
                    break;
                }
            }
            if (removeIndex > -1) {
                mItems.remove(removeIndex);
            }
        }
        if (list != null) {
            List<BaseItem> itemList = new ArrayList<>();
            // Null entries and items getUIItem cannot convert are skipped; the first flag goes
            // only to the first built row when the list was empty before this page.
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) != null) {
                        BaseItem item = getUIItem(list.get(i), users);
                        if (item == null) continue;
                        if (mItems != null && !mItems.isEmpty()) {
                            setItemEdges(item, false, false);
                        } else if (itemList.size() == 0) {
                            setItemEdges(item, true, false);
                        } else {
                            setItemEdges(item, false, false);
                        }
                        itemList.add(item);
                    }
                }
            }
            if (mItems != null) {
                mItems.addAll(itemList);
            }

            // a full page may be followed by more results, so append a load-more item
            if (mItems != null && list.size() >= 20) {
                // Worked example: a first page of 20 results moves nextOffset from 0 to 20 and
                // adds a load-more row; a next page of 7 adds no row and leaves nextOffset at 20,
                // ending paging. list.size() counts every raw result, including those dropped
                // above, so the offset follows the reply's count rather than the rows shown.
                nextOffset += list.size();
                BaseItem item = new BaseItem(11);
                mItems.add(item);
            }
        }

        // The whole list is redrawn and progress, empty and error views are hidden even when this
        // page added no rows.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            IdeaViewUtils.setViewGone(mProgress);
            IdeaViewUtils.setViewGone(mEmpty);
            IdeaViewUtils.setViewGone(netErrorView);
        }
    }

    /**
     * Maps the reply's type code to a row: 0, 29 and 30 give TreasuryArticleItem (8), 2
     * TreasuryRecipeItem (6), 5 TreasuryAlbumItem (7), 8 TreasuryFoodItem (5), 31
     * TreasuryQuestionAnswerItem (9), 32 PTPostItem (12) with the user list, 33 PTPostTagItem
     * (13). Returns null for a missing type, empty data, an unlisted code or JSON that fails to
     * parse, since parse exceptions are swallowed.
     */
    protected BaseItem getUIItem(SearchItem searchItem, List<ParentingUser> users) {
        if (searchItem != null
                && searchItem.getType() != null
                && !TextUtils.isEmpty(searchItem.getData())) {
            Gson gson = GsonUtil.createGson();
            String data = searchItem.getData();
            if (searchItem.getType() == 0 || searchItem.getType() == 29
                    || searchItem.getType() == 30) {
                LibArticle dto = null;
                try {
                    dto = gson.fromJson(data, LibArticle.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new TreasuryArticleItem(dto, 8);
                }
            } else if (searchItem.getType() == 2) {
                LibRecipe dto = null;
                try {
                    dto = gson.fromJson(data, LibRecipe.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new TreasuryRecipeItem(dto, 6);
                }
            } else if (searchItem.getType() == 5) {
                LibAlbum dto = null;
                try {
                    dto = gson.fromJson(data, LibAlbum.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new TreasuryAlbumItem(dto, 7);
                }
            } else if (searchItem.getType() == 8) {
                LibFood dto = null;
                try {
                    dto = gson.fromJson(data, LibFood.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new TreasuryFoodItem(5, dto);
                }
            } else if (searchItem.getType() == 31) {
                LibIdeaSearchItem dto = null;
                try {
                    dto = gson.fromJson(data, LibIdeaSearchItem.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new TreasuryQuestionAnswerItem(dto, 9);
                }
            } else if (searchItem.getType() == 32) {
                SearchPost dto = null;
                try {
                    dto = gson.fromJson(data, SearchPost.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new PTPostItem(12, dto, this, users);
                }
            } else if (searchItem.getType() == 33) {
                SearchPostTag dto = null;
                try {
                    dto = gson.fromJson(data, SearchPostTag.class);
                } catch (Exception e) {
                }
                if (dto != null) {
                    return new PTPostTagItem(13, dto);
                }
            }
        }
        return null;
    }

    @Override
    public void onUpMore() {

    }

    @Override
    public void onBTMore() {
        // Load-more requests use nextOffset and are ignored while another request is pending;
        // unlike the first page, they leave the progress and error views as they are.
        if (requestId == 0) {
            requestId = TreasuryMgr.getInstance().requestSearchItemResult(
                    searchKey, type, nextOffset, bid, false);
        }
    }

    @Override
    public String getPageName() {
        // Types without a case, including -1 when the intent has none, keep this default name.
        String pageName = "Lib_Search_More";
        switch (type) {
            case 1:
                pageName = "Lib_Article_Search_List";
                break;
            case 2048:
                pageName = "Lib_FavNews_Search_List";
                break;
            case 128:
                pageName = "Lib_PtPoint_Search_List";
                break;
            case 64:
                pageName = "Lib_News_Search_List";
                break;
            case 16:
                pageName = "Lib_Album_Search_List";
                break;
            case 32:
                pageName = "Lib_Food_Search_List";
                break;
            case 4:
                pageName = "Lib_Recipe_Search_List";
                break;
            case 256:
                pageName = "Lib_Idea_Search_List";
                break;
            case 512:
                pageName = "Lib_Post_Search_List";
                break;
        }
        return pageName;
    }
}
