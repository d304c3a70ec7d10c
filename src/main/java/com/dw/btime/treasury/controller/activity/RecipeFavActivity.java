/*
 * Shows the user's favourited recipes and nutrition plans in a two-page ViewPager, with one
 * RecipeFavListView per page and tab headers that follow the current page. Each page is filled
 * first from the local TreasuryDao cache and then from TreasuryMgr network requests. Their replies
 * arrive as messages on registered receivers and are matched to the pending request id. For each
 * tab, a request id, a first-load flag and a refreshing flag decide whether a reply replaces the
 * list or is appended to it, and only one request per tab can be pending. Like and unlike messages
 * insert or remove single rows, so the lists stay current without a reload.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlanListRes;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.dao.TreasuryDao;
import com.dw.btime.treasury.item.RecipeNutritionPlanItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.RecipeFavListView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏的食谱与营养计划页面
 */
public class RecipeFavActivity extends BTListBaseActivity implements RecipeFavListView.OnItemClickListener,RecipeFavListView.OnMoreOrRefreshListener{
    /**
     * Used both as the intent "type" value that opens the recipe tab and as the itemType of the
     * load-more footer row added after a full page. Any other intent value opens the plan tab.
     */
    public static final int TYPE_MORE = 0;
    /**
     * Page type of the recipe list view and item type of recipe rows. logClick also uses it to
     * choose the recipe page name.
     */
    public static final int TYPE_RECIPE = 1;
    public static final int TYPE_PLAN = 2;

    private ViewPager viewPager;

    /**
     * Backing list for the recipe page. It holds TreasuryRecipeItem rows plus at most one trailing
     * TYPE_MORE footer, and it is handed to the list view through setItems.
     */
    private List<BaseItem> recipeItems;
    /**
     * Id of the pending recipe request, or 0 when there is none. Every request path checks for 0
     * first, and the reply handler resets it, so a second request cannot start while one is
     * outstanding.
     */
    private int recipeRequestId = 0;
    private List<BaseItem> planItems;
    private int planRequestId = 0;
    private TextView recipeTabText;
    private TextView planTabText;
    private View recipeTabIndicator;
    private View planTabIndicator;
    /**
     * Recipe paging cursor: the recId of the last recipe added, sent with the next request.
     * Pull-to-refresh resets it to 0.
     */
    private int recipeLastId = 0;
    /**
     * Plan paging cursor fields. Each is copied from a successful reply when the reply carries it,
     * and all are reset to 0 on refresh.
     */
    private long planStartId = 0;
    private int planStartIndex = 0;
    private long planListId = 0;
    /**
     * Stays true until a network reply for that tab succeeds. requestFirstLoad only fires while it
     * is set, so switching tabs back and forth does not repeat the automatic load once it has
     * succeeded.
     */
    private boolean recipeFirstLoad = true;
    private boolean planFirstLoad = true;
    /**
     * Tells the reply handler whether to replace the list (first load or refresh) or append to it
     * (load more). It is set just before each request is sent.
     */
    private boolean recipeRefreshing = false;
    private boolean planRefreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_recipe_fav);
        Intent intent = getIntent();
        // A missing extra defaults to TYPE_MORE, so the recipe tab opens unless the caller asks
        // for another.
        int type = intent.getIntExtra("type", TYPE_MORE);
        TitleBarV1 topBar = (TitleBarV1) findViewById(R.id.title_bar);
        topBar.setTitleText(R.string.str_treasury_recipe);

        topBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finish();
            }
        });
        // Double-tapping the title scrolls the visible page back to its top.
        topBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener(){

            @Override
            public void onDoubleClickTitle(View v) {
                moveCurrentListToTop();
            }});
        recipeTabText = (TextView) findViewById(R.id.tv_recipe_fav_tab1);
        planTabText = (TextView) findViewById(R.id.tv_recipe_fav_tab2);
        recipeTabIndicator = findViewById(R.id.img_recipe_fav_tab1);
        planTabIndicator = findViewById(R.id.img_recipe_fav_tab2);

        findViewById(R.id.layout_recipe_fav_tab1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(0);
                }
            }
        });
        findViewById(R.id.layout_recipe_fav_tab2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        viewPager = (ViewPager) findViewById(R.id.vp_recipe_fav);
        // The adapter creates its pages lazily. Until a page exists, findListView returns null,
        // which is why every caller checks for null.
        viewPager.setAdapter(new RecipeFavPagerAdapter());

        recipeItems = new ArrayList<>();
        planItems = new ArrayList<>();
        // TYPE_MORE (0) maps to page 0 and any other value to page 1. The tabs are updated
        // directly because the page listener is attached only afterwards and would not see this
        // first selection.
        viewPager.setCurrentItem(type == TYPE_MORE ? 0 : 1);
        updateTabState(type == TYPE_MORE ? 0 : 1);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                updateTabState(i);
                requestFirstLoad(i == 0 ? 0 : 1);
                RecipeFavListView listView = null;
                if (i == 0) {
                    listView = findListView(TYPE_RECIPE);
                } else {
                    listView = findListView(TYPE_PLAN);
                }
                if (listView != null) {
                    listView.onResume();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Starts the network load for the opening tab only. The other tab loads the first time it
        // is selected, through onPageSelected.
        requestFirstLoad(type == TYPE_MORE ? 0 : 1);
        // Cached favourites fill both lists at once. Passing isCache as true means no load-more
        // footer is added; the network reply later replaces these rows because the refreshing flag
        // is set for a first load.
        List<LibRecipe> recipeList = TreasuryDao.Instance().queryFavRecipes();
        updateRecipeList(recipeList, true);
        List<LibRecipeNutrientPlan> planList = TreasuryDao.Instance().queryFavPlans();
        updatePlanList(planList, true);
    }

    /**
     * 标签首次加载时请求收藏列表：0 为食谱，其它为营养计划
     */
    private void requestFirstLoad(int i1) {
        // Fires only while the tab is still waiting for its first successful reply and has no
        // request pending. The cursors sent are whatever the fields hold, which is 0 before any
        // reply.
        if (i1 == 0) {
            if (recipeFirstLoad) {
                if (recipeRequestId == 0) {
                    RecipeFavListView recipeListView = findListView(TYPE_RECIPE);
                    if (recipeListView != null) {
                        recipeListView.setState(1, false, true, false, null);
                    }
                    recipeRefreshing = true;
                    // Setting refreshing makes the reply replace the cached rows instead of being
                    // appended after them.
                    recipeRequestId = TreasuryMgr.getInstance().requestTreasuryFavRecipes(recipeLastId, true);
                }
            }
        } else {
            if (planFirstLoad) {
                if (planRequestId == 0) {
                    RecipeFavListView recipeListView = findListView(TYPE_PLAN);
                    if (recipeListView != null) {
                        recipeListView.setState(1, false, true, false, null);
                    }
                    planRefreshing = true;
                    planRequestId = TreasuryMgr.getInstance().requestFavNutritionPlans(planStartId, planStartIndex, planListId, true);

                }
            }
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if(viewPager != null){
            RecipeFavListView listView = null;
            // Only pages 0 and 1 exist; the list view of the visible one is resumed.
            int index = viewPager.getCurrentItem();
            if(index == 0){
                listView = findListView(TYPE_RECIPE);
            }else if (index == 1){
                listView = findListView(TYPE_PLAN);
            }
            if(listView != null){
                listView.onResume();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The child list views are destroyed first. Then the pending requests are cancelled and
        // their ids reset to 0; because the receivers require a non-zero matching id, any later
        // reply is ignored.
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewPager.getChildAt(i);
            if (childAt instanceof RecipeFavListView) {
                ((RecipeFavListView) childAt).onDestroy();
            }
        }
        if(recipeRequestId != 0){
            TreasuryMgr.getInstance().cancelRequest(recipeRequestId);
            recipeRequestId = 0;
        }
        if(planRequestId != 0){
            TreasuryMgr.getInstance().cancelRequest(planRequestId);
            planRequestId = 0;
        }
    }

    @Override
    public void onItemClickListener(int position, int type) {
        if(type == TYPE_RECIPE){
            if (recipeItems != null && position >= 0 && position < recipeItems.size()) {
                BaseItem item  = recipeItems.get(position);
                if (item instanceof TreasuryRecipeItem) {
                    TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                    logClick(type, "Click", recipeItem.logTrackInfoV2,null);
                    onQbb6Click(recipeItem.url);
                }
            }
        }else {
            if (planItems != null && position >= 0 && position < planItems.size()) {
                BaseItem item  = planItems.get(position);
                if (item instanceof RecipeNutritionPlanItem) {
                    RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
                    logClick(type, "Click", planItem.logTrackInfoV2,null);
                    onQbb6Click(planItem.url);
                }
            }
        }
    }

    @Override
    public void onMore(RecipeFavListView view, int type) {
        if (type == TYPE_RECIPE) {
            if (recipeRequestId == 0) {
                view.setState(3, false, false, false, null);
                recipeRefreshing = false;
                recipeRequestId = TreasuryMgr.getInstance().requestTreasuryFavRecipes(recipeLastId, false);
            }
        }else if(type == TYPE_PLAN){
            if(planRequestId == 0){
                view.setState(3, false, false, false, null);
                planRefreshing = false;
                planRequestId = TreasuryMgr.getInstance().requestFavNutritionPlans(planStartId, planStartIndex, planListId, false);
            }
        }
    }

    @Override
    public void onRefresh(RecipeFavListView view, int type) {
        if (type == TYPE_RECIPE) {
            if (recipeRequestId == 0) {
                view.setState(2, true, false, false, null);
                recipeRefreshing = true;
                recipeLastId = 0;
                recipeRequestId = TreasuryMgr.getInstance().requestTreasuryFavRecipes(recipeLastId, true);
            }
        }else if (type == TYPE_PLAN) {
            if (planRequestId == 0) {
                view.setState(2, true, false, false, null);
                planRefreshing = true;
                planStartId = 0;
                planStartIndex = 0;
                planListId = 0;
                planRequestId = TreasuryMgr.getInstance().requestFavNutritionPlans(planStartId, planStartIndex, planListId, true);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/liked/recipe/item/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A reply carries its request id in the data bundle. A missing id (0), or one that
                // does not match the pending recipe request, is ignored.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (recipeRequestId != 0 && recipeRequestId == requestId) {
                    // The id is cleared before the result is handled, on success or failure, so
                    // the next load-more or refresh can start.
                    recipeRequestId = 0;
                    final RecipeFavListView recipeListView = findListView(TYPE_RECIPE);
                    if (recipeListView != null) {
                        recipeListView.setState(0, false, false, true, null);
                    }
                    if (BaseActivity.isMessageOK(msg)) {
                        // Only a successful reply ends the first-load phase. After an error,
                        // selecting the tab again retries the automatic load.
                        if (recipeFirstLoad) {
                            recipeFirstLoad = false;
                        }
                        final LibRecipeListRes listRes = (LibRecipeListRes) msg.obj;
                        if (listRes != null) {
                            final List<LibRecipe> list = listRes.getList();
                            // The rows are rebuilt on the UI thread. The refreshing flag decides
                            // between replacing the list and appending to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (recipeRefreshing) {
                                        updateRecipeList(list, false);
                                    } else {
                                        moreRecipeList(list);
                                    }
                                }
                            });
                        }
                    } else {
                        ConfigCommonUtils.showError(RecipeFavActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/lib/recipe/plan/liked/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                // Uses the same id matching as the recipe reply, against the pending plan request.
                if (planRequestId != 0 && planRequestId == requestId) {
                    planRequestId = 0;
                    final RecipeFavListView planListView = findListView(TYPE_PLAN);
                    if (planListView != null) {
                        planListView.setState(0, false, false, true, null);
                    }
                    if (BaseActivity.isMessageOK(msg)) {
                        if (planFirstLoad) {
                            planFirstLoad = false;
                        }
                        final LibRecipeNutrientPlanListRes data = (LibRecipeNutrientPlanListRes) msg.obj;
                        // A successful reply with no body stops here. The pending id is already
                        // cleared, and the list stays as it was.
                        if (data == null) {
                            return;
                        }
                        // Each cursor field is taken from the reply only when present; a missing
                        // field keeps its earlier value for the next load-more request. The
                        // cursors are written here, before the list update is posted to the UI
                        // thread.
                        if (data.getStartIndex() != null) {
                            planStartIndex = data.getStartIndex();
                        }
                        if (data.getStartId() != null) {
                            planStartId = data.getStartId();
                        }
                        if (data.getListId() != null) {
                            planListId = data.getListId();
                        }
                        final List<LibRecipeNutrientPlan> list = data.getList();
                        // As with recipes, refreshing chooses between a full replace and an
                        // append.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (planRefreshing) {
                                    updatePlanList(list, false);
                                } else {
                                    morePlanList(list);
                                }
                            }
                        });
                    } else {
                        ConfigCommonUtils.showError(RecipeFavActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                // The bundle's type selects the list: 2 is matched against recipe recId, 16
                // against plan pid. Only successful messages are acted on.
                int type = data.getInt("type");
                int itemId = data.getInt("item_id");
                if (BaseActivity.isMessageOK(msg) && type == 2) {
                    if (ArrayUtils.isNotEmpty(recipeItems)) {
                        boolean exsit = false;
                        int posi = 0;
                        // The linear search stops at the first match, so a duplicated id loses
                        // only one row per message.
                        for (int i = 0; i < recipeItems.size(); i++) {
                            BaseItem item = recipeItems.get(i);
                            if (item instanceof TreasuryRecipeItem) {
                                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                                if (recipeItem.recId == itemId) {
                                    exsit = true;
                                    posi = i;
                                    break;
                                }
                            }
                        }
                        if (exsit) {
                            // If removing the matched row empties the list, the empty view is
                            // shown before the list view is notified.
                            recipeItems.remove(posi);
                            RecipeFavListView listView = findListView(TYPE_RECIPE);
                            if (listView != null) {
                                if (recipeItems.isEmpty()) {
                                    listView.setEmptyVisible(true, false, null);
                                }
                                listView.notifyDataSetChanged();
                            }
                        }
                    }
                } else if (BaseActivity.isMessageOK(msg) && type == 16) {
                    if (ArrayUtils.isNotEmpty(planItems)) {
                        boolean exsit = false;
                        int posi = 0;
                        // Plan rows are searched the same way, by pid.
                        for (int i = 0; i < planItems.size(); i++) {
                            BaseItem item = planItems.get(i);
                            if (item instanceof RecipeNutritionPlanItem) {
                                RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
                                if (planItem.pid == itemId) {
                                    exsit = true;
                                    posi = i;
                                    break;
                                }
                            }
                        }
                        if (exsit) {
                            planItems.remove(posi);
                            RecipeFavListView listView = findListView(TYPE_PLAN);
                            if (listView != null) {
                                if (planItems.isEmpty()) {
                                    listView.setEmptyVisible(true, false, null);
                                }
                                listView.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });

        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle data = msg.getData();
                int type = data.getInt("type");
                // Only the recipe currently stored on TreasuryMgr is added, and only if no row
                // already has its id, so repeated like messages do not create duplicates.
                if (BaseActivity.isMessageOK(msg) &&  type == 2) {
                    LibRecipe favRecipe = TreasuryMgr.getInstance().mCurrentFavRecipe;
                    if (favRecipe != null && favRecipe.getId() != null) {
                        boolean exsit = false;
                        for (int i = 0; i < recipeItems.size(); i++) {
                            BaseItem item = recipeItems.get(i);
                            if (item instanceof TreasuryRecipeItem) {
                                TreasuryRecipeItem recipeItem = (TreasuryRecipeItem) item;
                                if (recipeItem.recId == favRecipe.getId().intValue()) {
                                    exsit = true;
                                    break;
                                }
                            }
                        }
                        if (!exsit) {
                            TreasuryRecipeItem item = new TreasuryRecipeItem(favRecipe, TYPE_RECIPE);
                            // Inserted at index 0, so the newest favourite appears first and any
                            // trailing load-more footer stays last. The empty view is hidden
                            // because the list now has a row.
                            recipeItems.add(0, item);
                            RecipeFavListView listView = findListView(TYPE_RECIPE);
                            if (listView != null) {
                                listView.setEmptyVisible(false, false, null);
                                listView.notifyDataSetChanged();
                            }
                        }
                    }
                } else if(BaseActivity.isMessageOK(msg) &&  type == 16){
                    // Plans follow the same rule, using TreasuryMgr's current plan and matching on
                    // pid.
                    LibRecipeNutrientPlan favPlan = TreasuryMgr.getInstance().mCurrentFavPlan;
                    if (favPlan != null && favPlan.getPid() != null) {
                        boolean exsit = false;
                        for (int i = 0; i < planItems.size(); i++) {
                            BaseItem item = planItems.get(i);
                            if (item instanceof RecipeNutritionPlanItem) {
                                RecipeNutritionPlanItem planItem = (RecipeNutritionPlanItem) item;
                                if (planItem.pid == favPlan.getPid().intValue()) {
                                    exsit = true;
                                    break;
                                }
                            }
                        }
                        if (!exsit) {
                            RecipeNutritionPlanItem item = new RecipeNutritionPlanItem(favPlan, TYPE_PLAN);
                            planItems.add(0, item);
                            RecipeFavListView listView = findListView(TYPE_PLAN);
                            if (listView != null) {
                                listView.setEmptyVisible(false, false, null);
                                listView.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Scans the pager's current children for a list view of the given page type. It returns null
     * when that page has not been created or has been removed, and it returns the last match if
     * there are several.
     */
    private RecipeFavListView findListView(int type) {
        RecipeFavListView ethnicListView = null;
        int childCount = viewPager.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = viewPager.getChildAt(i);
            if (childAt instanceof RecipeFavListView) {
                RecipeFavListView listView = (RecipeFavListView) childAt;
                if (listView.getType() == type) {
                    ethnicListView = listView;
                }
            }
        }
        return ethnicListView;
    }

    /**
     * Replaces the recipe rows. If no backing list exists, a new one is created and handed to the
     * view; otherwise the existing list is cleared in place. A null list leaves no rows and shows
     * the empty view.
     */
    public void updateRecipeList(List<LibRecipe> list, boolean isCache) {
        RecipeFavListView listView = findListView(TYPE_RECIPE);
        if (this.recipeItems == null) {
            this.recipeItems = new ArrayList<BaseItem>();
            if (listView != null) {
                listView.setItems(recipeItems);
            }
        } else {
            this.recipeItems.clear();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe recipe = list.get(i);
                TreasuryRecipeItem recipeItem = new TreasuryRecipeItem(recipe, TYPE_RECIPE);
                this.recipeItems.add(recipeItem);
                // Only the last pass writes the cursor, so a null or empty list leaves
                // recipeLastId unchanged.
                if (i == list.size() - 1) {
                    this.recipeLastId = recipeItem.recId;
                }
            }
            // A network reply of 20 or more recipes is treated as a full page and gets a TYPE_MORE
            // footer. For example, 20 recipes give 21 rows, while 19 give 19 rows and no footer,
            // which stops further load-more.
            if (!isCache && list.size() >= 20) {
                this.recipeItems.add(new BaseItem(TYPE_MORE));
            }
        }
        if (this.recipeItems.isEmpty()) {
            if (listView != null) {
                listView.setEmptyVisible(true, false, null);
            }
        } else {
            if (listView != null) {
                listView.setEmptyVisible(false, false, null);
            }
        }
        if (listView != null) {
            listView.notifyDataSetChanged();
        }
    }

    /**
     * Appends a page of recipes after the current rows and moves recipeLastId to the last one
     * added.
     */
    public void moreRecipeList(List<LibRecipe> list) {
        RecipeFavListView listView = findListView(TYPE_RECIPE);
        if (this.recipeItems == null) {
            this.recipeItems = new ArrayList<BaseItem>();
            if (listView != null) {
                listView.setItems(recipeItems);
            }
        }
        // The old footer is removed first, searching from the end and stopping after one, so it
        // cannot end up between pages. For example, with 21 rows (20 plus a footer), a reply of 5
        // leaves 25 rows and no footer. A null reply only removes the footer.
        for (int i = this.recipeItems.size() - 1; i >= 0; i--) {
            if (this.recipeItems.get(i).itemType == TYPE_MORE) {
                this.recipeItems.remove(i);
                break;
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe recipe = list.get(i);
                TreasuryRecipeItem recipeItem = new TreasuryRecipeItem(recipe, TYPE_RECIPE);
                this.recipeItems.add(recipeItem);
                if (i == list.size() - 1) {
                    this.recipeLastId = recipeItem.recId;
                }
            }
            // Unlike updateRecipeList, there is no cache case here, so any batch of 20 or more
            // adds a new footer.
            if (list.size() >= 20) {
                this.recipeItems.add(new BaseItem(TYPE_MORE));
            }
        }
        if (this.recipeItems.isEmpty()) {
            if (listView != null) {
                listView.setEmptyVisible(true, false, null);
            }
        } else {
            if (listView != null) {
                listView.setEmptyVisible(false, false, null);
            }
        }
        if (listView != null) {
            listView.notifyDataSetChanged();
        }
    }


    /**
     * Replaces the plan rows in the same way as updateRecipeList. No cursor is set here, because
     * the plan cursors come from the reply fields in the receiver.
     */
    public void updatePlanList(List<LibRecipeNutrientPlan> list, boolean isCache) {
        RecipeFavListView listView = findListView(TYPE_PLAN);
        if (this.planItems == null) {
            this.planItems = new ArrayList<BaseItem>();
            if (listView != null) {
                listView.setItems(this.planItems);
            }
        } else {
            this.planItems.clear();
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipeNutrientPlan plan = list.get(i);
                RecipeNutritionPlanItem planItem = new RecipeNutritionPlanItem(plan, TYPE_PLAN);
                this.planItems.add(planItem);
            }
            // The same threshold of 20 applies, and cached plans never get a footer.
            if (!isCache && list.size() >= 20) {
                this.planItems.add(new BaseItem(TYPE_MORE));
            }
        }
        if (this.planItems.isEmpty()) {
            if (listView != null) {
                listView.setEmptyVisible(true, false, null);
            }
        } else {
            if (listView != null) {
                listView.setEmptyVisible(false, false, null);
            }
        }
        if (listView != null) {
            listView.notifyDataSetChanged();
        }
    }

    /**
     * Appends plan rows. It drops the old footer first, then adds a new footer only when the batch
     * reaches 20.
     */
    public void morePlanList(List<LibRecipeNutrientPlan> list) {
        RecipeFavListView listView = findListView(TYPE_PLAN);
        if (this.planItems == null) {
            this.planItems = new ArrayList<BaseItem>();
            if (listView != null) {
                listView.setItems(this.planItems);
            }
        }
        for (int i = this.planItems.size() - 1; i >= 0; i--) {
            if (this.planItems.get(i).itemType == TYPE_MORE) {
                this.planItems.remove(i);
                break;
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipeNutrientPlan plan = list.get(i);
                RecipeNutritionPlanItem planItem = new RecipeNutritionPlanItem(plan, TYPE_PLAN);
                this.planItems.add(planItem);
            }
            if (list.size() >= 20) {
                this.planItems.add(new BaseItem(TYPE_MORE));
            }
        }
        if (this.planItems.isEmpty()) {
            if (listView != null) {
                listView.setEmptyVisible(true, false, null);
            }
        } else {
            if (listView != null) {
                listView.setEmptyVisible(false, false, null);
            }
        }
        if (listView != null) {
            listView.notifyDataSetChanged();
        }
    }

    /**
     * Index 1 highlights the plan tab's text and shows its indicator while dimming the recipe tab;
     * any other index does the reverse.
     */
    private void updateTabState(int index) {
        if (index == 1) {
            recipeTabText.setTextColor(getResources().getColor(R.color.text_assist));
            IdeaViewUtils.setViewInVisible(recipeTabIndicator);
            planTabText.setTextColor(getResources().getColor(R.color.text_Y1));
            IdeaViewUtils.setViewVisible(planTabIndicator);
        } else {
            planTabText.setTextColor(getResources().getColor(R.color.text_assist));
            IdeaViewUtils.setViewInVisible(planTabIndicator);
            recipeTabText.setTextColor(getResources().getColor(R.color.text_Y1));
            IdeaViewUtils.setViewVisible(recipeTabIndicator);
        }
    }

    /**
     * Finds the visible page by its position tag rather than by type. The tag is the adapter
     * position set in instantiateItem.
     */
    private void moveCurrentListToTop() {
        if(viewPager == null){
            return;
        }
        View currView = findPageView(viewPager.getCurrentItem());
        if(currView != null && currView instanceof RecipeFavListView){
            RecipeFavListView listView = (RecipeFavListView) currView;
            listView.moveToTop();
        }
    }


    /**
     * Compares each child's Integer tag with the adapter position and returns the first match, or
     * null when no child matches. A tag that cannot be read as an Integer has its exception
     * printed.
     */
    private View findPageView(int pos) {
        if(viewPager == null){
            return null;
        }
        int count = viewPager.getChildCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            View v = viewPager.getChildAt(i);
            if (v != null) {
                try {
                    position = (Integer) v.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (position == pos) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * There are always two pages: position 0 shows recipes and position 1 shows plans.
     */
    class RecipeFavPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 2;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // The page object is the list view itself, as returned from instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells ViewPager that no page keeps its place, so a
            // notifyDataSetChanged on this adapter would destroy and rebuild both pages.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position == 0) {
                return getString(R.string.recipe);
            } else {
                return getString(R.string.nutrition_plan);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RecipeFavListView listView;
            if (position == 0) {
                listView = new RecipeFavListView(RecipeFavActivity.this, TYPE_RECIPE);
                listView.setItems(recipeItems);
                // With cached recipes already present, the first-load flag is cleared here, so
                // requestFirstLoad will not start a first-load request for this tab. The
                // plan page has no such branch.
                if(recipeFirstLoad && (recipeItems == null || recipeItems.isEmpty())) {
                    listView.setState(2, false, true, false, null);
                } else {
                    recipeFirstLoad = false;
                }
            } else {
                listView = new RecipeFavListView(RecipeFavActivity.this, TYPE_PLAN);
                listView.setItems(planItems);
                if(planFirstLoad) {
                    listView.setState(2, false, true, false, null);
                }
            }
            listView.setOnMoreOrRefreshListener(RecipeFavActivity.this);
            listView.setOnItemClickListener(RecipeFavActivity.this);
            container.addView(listView);
            // The position tag is what findPageView and moveCurrentListToTop match against.
            listView.setTag(position);
            return listView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is removed only while it still has a parent.
            if (object instanceof View) {
                View view = (View) object;
                if (view.getParent() != null) {
                    container.removeView(view);
                }
            }
        }
    }

    /**
     * index is stored as the "type" extra read in onCreate: 0 (TYPE_MORE) opens the recipe tab and
     * any other value opens the plan tab.
     */
    public static Intent buildIntent(Context context, int index) {
        Intent intent = new Intent(context, RecipeFavActivity.class);
        intent.putExtra("type", index);
        return intent;
    }

    /**
     * The page name is chosen by type (TYPE_RECIPE or anything else) and joined to the activity's
     * mPageId with "##". The operation, tracking info and extra map are passed through unchanged.
     */
    private void logClick(int type, String operation, String logTrackInfo,
                          HashMap<String, String> extraMap) {
        String pageName = type == TYPE_RECIPE ? "Lib_Recipe_Collection_List" :
                "Lib_Recipe_Collection_Plan";
        AliAnalytics.logParentingV3(pageName + "##" + mPageId, operation,
                logTrackInfo, extraMap);
    }
}
