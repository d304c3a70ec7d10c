/*
 * Shows a baby-food page for one baby and category. onCreate reads both ids from the intent that
 * start builds, shows a spinner and sends one homepage request, keeping its id in
 * pendingRequestId. The registered message listener accepts only the reply that matches both that
 * id and the baby id, sets the title and passes the card list to refreshList. refreshList rebuilds
 * the shared items list by decoding each card's JSON by its type code into title, content and
 * divider rows, then creates the adapter once or notifies it. Taps from the outer list and from
 * the nested "more" holder both end in handleItemClick, which opens the row's qbb6 target and logs
 * an event.
 */
package com.dw.btime.parent.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.dto.parenting.PTBabyFoodBaseCard;
import com.dw.btime.dto.parenting.PTBabyFoodCard;
import com.dw.btime.dto.parenting.PTBabyFoodHomepage;
import com.dw.btime.dto.parenting.PTBabyFoodHomepageRes;
import com.dw.btime.dto.parenting.PTBabyFoodItem;
import com.dw.btime.dto.parenting.PTBabyFoodNews;
import com.dw.btime.dto.parenting.PTBabyFoodRecipe;
import com.dw.btime.dto.parenting.PTBabyFoodTipsCard;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.BabyFoodAdapter;
import com.dw.btime.parent.adapter.holder.PTBabyFoodMoreHolder;
import com.dw.btime.parent.item.PTBabyFoodFoodItem;
import com.dw.btime.parent.item.PTBabyFoodMoreItem;
import com.dw.btime.parent.item.PTBabyFoodMoreSubItem;
import com.dw.btime.parent.item.PTBabyFoodPointNoPicItem;
import com.dw.btime.parent.item.PTBabyFoodPointWithPicItem;
import com.dw.btime.parent.mgr.ParentAstMgr;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.core.utils.BTMessageLooper;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnItemClickListener so the list view reports taps on outer rows back here by adapter
 * position.
 */
public class BabyFoodActivity extends BaseActivity implements OnItemClickListener {

    private TitleBarV1 titleBar;
    private RecyclerListView recyclerView;
    private View emptyView;
    private View progressView;

    /**
     * Id of the outstanding homepage request; 0 means none is pending. The listener resets it to 0
     * on the matching reply, so a repeated broadcast with the same id is ignored.
     */
    private int pendingRequestId = 0;
    /**
     * Stays -1 if the intent lacks the extra, and -1 is then sent with the request and compared
     * against replies.
     */
    private long babyId = -1;
    private long categoryId = -1;

    private BabyFoodAdapter adapter;
    /**
     * Row list shared with the adapter by reference; refreshList clears and refills this same
     * instance, so later refreshes only need notifyDataSetChanged.
     */
    private List<BaseItem> items;

    /**
     * Rows inside the nested "more" card are clicked through their holder rather than the outer
     * list, so this forwards them to the same handler as outer rows.
     */
    private PTBabyFoodMoreHolder.OnItemClickCallback itemClickCallback = new PTBabyFoodMoreHolder.OnItemClickCallback() {
        @Override
        public void onItemClick(BaseItem item) {
            handleItemClick(item);
        }
    };

    /**
     * The "cid" and "bid" extras written here are the keys initData reads back.
     */
    public static void start(Context context, long babyId, long categoryId) {
        Intent intent = new Intent(context, BabyFoodActivity.class);
        intent.putExtra("cid", categoryId);
        intent.putExtra("bid", babyId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complementary_food);

        titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        recyclerView = (RecyclerListView) findViewById(R.id.rv_content);
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        titleBar.addLeftImage(R.drawable.ic_titlebarv1_back_b);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        // Logs the search event, then opens category search for the current baby id.
        titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
            @Override
            public void onRightItemClick(View view) {
                logTrack("Open_Search", null, null);
                Intent intent = SearchContainerActivity
                        .buildIntentToCategorySearch(BabyFoodActivity.this, 4, babyId);
                startActivity(intent);
            }
        });

        IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        LinearLayoutManager manager = new LinearLayoutManager(BabyFoodActivity.this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemClickListener(this);
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        recyclerView.setItemAnimator(null);

        // Runs after the views are looked up, because showLoading needs progressView.
        initData();
    }

    private void initData() {
        if (getIntent() != null) {
            Intent intent = getIntent();
            babyId = intent.getLongExtra("bid", -1);
            categoryId = intent.getLongExtra("cid", -1);
        }

        // The spinner stays up until a matching reply arrives; a reply for another request never
        // hides it.
        showLoading(true);
        pendingRequestId = ParentAstMgr.getInstance().requestPtBabyFoodHomepage(babyId, categoryId);
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/parenting/pt/baby/food/homepage/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    // Both checks must pass: with pendingRequestId 17, a reply carrying requestId
                    // 17 but a different bid is dropped, as is a reply for this baby with
                    // requestId 12.
                    int reqId = bundle.getInt("requestId", 0);
                    long bid = bundle.getLong("bid");
                    if (BabyFoodActivity.this.babyId == bid && pendingRequestId == reqId) {
                        showLoading(false);
                        pendingRequestId = 0;
                        // A failed request shows the error variant of the empty view; a successful
                        // reply with no result or no homepage shows the plain empty view.
                        boolean isNoError = BaseActivity.isMessageOK(msg);
                        if (isNoError) {
                            PTBabyFoodHomepageRes result = (PTBabyFoodHomepageRes) msg.obj;
                            if (result != null) {
                                if (TextUtils.isEmpty(result.getTitle())) {
                                    titleBar.setTitleText("");
                                } else {
                                    titleBar.setTitleText(result.getTitle());
                                }
                                PTBabyFoodHomepage data = result.getHomepage();
                                if (data != null) {
                                    // Stores the homepage's tracking info in the inherited
                                    // mLogTrack field before the list is built.
                                    mLogTrack = data.getLogTrackInfo();
                                    List<PTBabyFoodCard> feeds = data.getList();
                                    // A null or empty card list is handled inside refreshList,
                                    // which then shows the empty view.
                                    refreshList(feeds);
                                } else {
                                    showEmptyView(true, false);
                                }
                            } else {
                                showEmptyView(true, false);
                            }
                        } else {
                            showEmptyView(true, true);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears and refills items in card order, one add method per type code, then toggles the empty
     * view and attaches or refreshes the adapter.
     */
    private void refreshList(List<PTBabyFoodCard> feeds) {
        if (items == null) {
            items = new ArrayList<>();
        } else {
            items.clear();
        }
        if (feeds != null && !feeds.isEmpty()) {
            for (int i = 0; i < feeds.size(); i++) {
                PTBabyFoodCard item = feeds.get(i);
                if (item != null) {
                    // A card with no type keeps -1 and, like any code above 3, matches no branch,
                    // so it adds no rows.
                    int type = -1;
                    if (item.getType() != null) {
                        type = item.getType();
                    }
                    String data = item.getData();
                    if (type == 0) {
                        addTipsCard(data, items);
                    } else if (type == 1) {
                        addNewsCard(data, items);
                    } else if (type == 2) {
                        addRecipeCard(data, items);
                    } else if (type == 3) {
                        addMoreCard(data, items);
                    }
                }
            }
        }
        // If every card was skipped or decoded to nothing, the plain empty view is shown and the
        // adapter is left untouched.
        if (items.isEmpty()) {
            showEmptyView(true, false);
        } else {
            showEmptyView(false, false);
            // The adapter is created on the first non-empty result only; later refreshes reuse it
            // because it already holds the refilled items list.
            if (adapter == null) {
                adapter = new BabyFoodAdapter(recyclerView);
                adapter.setItems(items);
                adapter.setOnItemClickCallback(itemClickCallback);
                adapter.setPageNameId(getPageNameWithId());
                recyclerView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Adds a title row and one "more" row built with code 4 from the whole card, but only when the
     * "more" row ends up with sub items; unlike the other cards, no divider follows.
     */
    private void addMoreCard(String jsonData, List<BaseItem> list) {
        if (list == null) {
            return;
        }
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson can
        // decode the card's list as PTBabyFoodItem objects.
        PTBabyFoodBaseCard<PTBabyFoodItem> data = GsonUtil.convertJsonToObj(jsonData, new TypeToken<PTBabyFoodBaseCard<PTBabyFoodItem>>() {
        }.getType());
        // A card whose JSON does not decode to an object adds no rows.
        if (data == null) {
            return;
        }
        TitleItem titleItem = new TitleItem(0, data.getTitle());
        PTBabyFoodMoreItem moreAdapterItem = new PTBabyFoodMoreItem(4, data);
        if (moreAdapterItem.subItems != null && !moreAdapterItem.subItems.isEmpty()) {
            list.add(titleItem);
            list.add(moreAdapterItem);
        }
    }

    /**
     * Adds a title row, one food row with code 3 per recipe, then a divider; a card with three
     * recipes adds five rows.
     */
    private void addRecipeCard(String jsonData, List<BaseItem> list) {
        if (list == null) {
            return;
        }
        PTBabyFoodBaseCard<PTBabyFoodRecipe> data = GsonUtil.convertJsonToObj(jsonData, new TypeToken<PTBabyFoodBaseCard<PTBabyFoodRecipe>>() {
        }.getType());
        if (data == null) {
            return;
        }
        DivItem dividerItem = new DivItem(6,
                getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height),
                getResources().getColor(R.color.bg_page));
        TitleItem titleItem = new TitleItem(0, data.getTitle());
        // Returning before anything is added means a card with no recipes leaves neither a stray
        // title nor a divider.
        if (data.getList() == null || data.getList().isEmpty()) {
            return;
        }
        List<PTBabyFoodRecipe> recipeList = data.getList();
        list.add(titleItem);
        for (int i = 0; i < recipeList.size(); i++) {
            PTBabyFoodRecipe recipe = recipeList.get(i);
            PTBabyFoodFoodItem item = new PTBabyFoodFoodItem(3, recipe);
            // Only the row directly below the title is flagged first.
            if (i == 0) {
                item.first = true;
            }
            list.add(item);
        }
        list.add(dividerItem);
    }

    /**
     * Same shape as addRecipeCard: title, one picture row with code 1 per news entry, first one
     * flagged, then a divider; an empty list adds nothing.
     */
    private void addNewsCard(String jsonData, List<BaseItem> list) {
        if (list == null) {
            return;
        }
        PTBabyFoodBaseCard<PTBabyFoodNews> data = GsonUtil.convertJsonToObj(jsonData, new TypeToken<PTBabyFoodBaseCard<PTBabyFoodNews>>() {
        }.getType());
        if (data == null) {
            return;
        }
        DivItem dividerItem = new DivItem(6,
                getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height),
                getResources().getColor(R.color.bg_page));
        // The title row is built before the empty-list check but only added after it passes.
        TitleItem titleItem = new TitleItem(0, data.getTitle());
        if (data.getList() == null || data.getList().isEmpty()) {
            return;
        }
        List<PTBabyFoodNews> newsList = data.getList();
        list.add(titleItem);
        for (int i = 0; i < newsList.size(); i++) {
            PTBabyFoodNews news = newsList.get(i);
            PTBabyFoodPointWithPicItem item = new PTBabyFoodPointWithPicItem(1, news);
            if (i == 0) {
                item.first = true;
            }
            list.add(item);
        }
        list.add(dividerItem);
    }

    /**
     * A tips card becomes a single row with code 2 holding the whole decoded card, framed by a
     * title row and a divider, with no check on its contents.
     */
    private void addTipsCard(String jsonData, List<BaseItem> list) {
        if (list == null) {
            return;
        }
        PTBabyFoodTipsCard data = GsonUtil.convertJsonToObj(jsonData, PTBabyFoodTipsCard.class);
        if (data == null) {
            return;
        }
        DivItem dividerItem = new DivItem(6,
                getResources().getDimensionPixelSize(R.dimen.question_detail_list_divider_height),
                getResources().getColor(R.color.bg_page));
        TitleItem titleItem = new TitleItem(0, data.getTitle());
        PTBabyFoodPointNoPicItem item = new PTBabyFoodPointNoPicItem(2, data);
        list.add(titleItem);
        list.add(item);
        list.add(dividerItem);
    }

    /**
     * Position indexes into items, the same list the adapter shows, so positions line up with
     * rows; title and divider rows reach handleItemClick and match no branch.
     */
    @Override
    public void onItemClick(BaseRecyclerHolder holder, int position) {
        if (items == null || items.isEmpty()) {
            return;
        }
        BaseItem item = items.get(position);
        if (item != null) {
            handleItemClick(item);
        }
    }

    /**
     * Each content row opens its qbb6 target; tips rows log "Click_More" and the other row kinds
     * log "Click". The "more" row itself matches nothing, since its sub items arrive through
     * itemClickCallback instead.
     */
    private void handleItemClick(BaseItem baseItem) {
        if (baseItem instanceof PTBabyFoodPointNoPicItem) {
            PTBabyFoodPointNoPicItem item = (PTBabyFoodPointNoPicItem) baseItem;
            onQbb6Click(item.qbb6);
            logTrack("Click_More", baseItem.logTrackInfoV2, null);
        } else if (baseItem instanceof PTBabyFoodPointWithPicItem) {
            PTBabyFoodPointWithPicItem item = (PTBabyFoodPointWithPicItem) baseItem;
            onQbb6Click(item.qbb6);
            logTrack("Click", baseItem.logTrackInfoV2, null);
        } else if (baseItem instanceof PTBabyFoodFoodItem) {
            PTBabyFoodFoodItem item = (PTBabyFoodFoodItem) baseItem;
            onQbb6Click(item.qbb6);
            logTrack("Click", baseItem.logTrackInfoV2, null);
        } else if (baseItem instanceof PTBabyFoodMoreSubItem) {
            PTBabyFoodMoreSubItem item = (PTBabyFoodMoreSubItem) baseItem;
            onQbb6Click(item.qbb6);
            logTrack("Click", baseItem.logTrackInfoV2, null);
        }
    }

    /**
     * show toggles visibility; errorView selects the error variant over the plain empty state.
     */
    private void showEmptyView(boolean show, boolean errorView) {
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, show, errorView);
    }

    private void showLoading(boolean loading) {
        DWViewUtils.displayLoading(progressView, loading);
    }

    /**
     * Tags every event with the page name plus id, the same value given to the adapter.
     */
    private void logTrack(String eventName, String logTrackInfo, HashMap<String, String> propertys) {
        AliAnalytics.logParentingV3(getPageNameWithId(), eventName, logTrackInfo, propertys);
    }

    @Override
    public String getPageName() {
        return "Lib_Baby_Food";
    }
}
