/*
 * Shows a recipe home screen as one list of typed rows: head ad banners, navigation entries, a
 * daily baby-meal block, nutrition plans, and a recipe feed with feed ads placed at server-given
 * positions. onCreate shows the cached homepage if it has not expired and otherwise requests a
 * fresh one. The homepage response and each further recipe page come back through message
 * receivers that match them by request id. Each response updates the paging cursors startIndex,
 * startId and listId, which the next page request sends back. Banner view logs live in a
 * BannerLogManager, which is cleared on resume and whenever a settled scroll leaves no head banner
 * row on screen.
 */
package com.dw.btime.treasury.controller.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dw.ad.utils.AdBannerMgr;
import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.view.BannerLogManager;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdBanner;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeBabyMeal;
import com.dw.btime.dto.recipe.LibRecipeHomepage;
import com.dw.btime.dto.recipe.LibRecipeHomepageRes;
import com.dw.btime.dto.recipe.LibRecipeListRes;
import com.dw.btime.dto.recipe.LibRecipeNutrientPlan;
import com.dw.btime.dto.recipe.LibRecommendItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.adapter.RecipeMainAdapter;
import com.dw.btime.treasury.item.RecipeDailyFoodItem;
import com.dw.btime.treasury.item.RecipeMainHeadBannersItem;
import com.dw.btime.treasury.item.RecipeModuleTitleItem;
import com.dw.btime.treasury.item.RecipeNavItem;
import com.dw.btime.treasury.item.RecipeNutritionPlanItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.RecipeDailyFoodView;
import com.dw.btime.treasury.view.RecipeMainHeadBannersView;
import com.dw.btime.treasury.view.RecipeNavView;
import com.dw.core.imageloader.SimpleImageLoader;
import com.dw.core.imageloader.listener.PauseOnScrollListener;
import com.dw.core.imageloader.request.RequestManager;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as the listener for daily-food recipe taps, head banner selection and clicks, and
 * navigation entry taps. Each click logs its track info and then opens the item's url through
 * onQbb6Click.
 */
public class RecipeMainActivity extends BTListBaseActivity
        implements RecipeDailyFoodView.OnRecipeItemClickListener, RecipeMainHeadBannersView.OnAdBannerItemClickListener,
        RecipeNavView.OnRecommendItemClick {
    /**
     * Last homepage received, from cache or network. buildItems rebuilds every row from it.
     */
    private LibRecipeHomepage homepage;
    private RecipeMainAdapter adapter;
    /**
     * Id of the homepage request in flight, or 0 when there is none. Responses with any other id
     * are ignored.
     */
    private int homeRequestId = 0;
    /**
     * Id of the recommended-page request in flight, or 0. onBTMore starts a new page only while
     * this is 0, so at most one page request runs at a time.
     */
    private int recommendRequestId = 0;
    /**
     * Paging cursor, together with startId and listId. A response overwrites only the values it
     * actually returns, so a null field keeps the previous cursor.
     */
    private int startIndex = 0;
    private long startId = 0;
    private long listId = 0;
    private boolean resumed = true;
    private int pageIndex = 0;
    private int pageSize = 0;
    private int pageCount = 0;
    private boolean loadPending = false;
    /**
     * Category id read from the "bid" extra, -1 when absent. It is passed through to the category
     * search.
     */
    private long searchCategoryId;
    /**
     * Records which ad ids have had a view logged, so a banner is not logged again on every
     * selection.
     */
    private BannerLogManager bannerLogManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recipe_main);

        // The extra is read only when an intent exists. Otherwise searchCategoryId keeps its field
        // default of 0, not -1.
        if (getIntent() != null) {
            searchCategoryId = getIntent().getLongExtra("bid", -1);
        }

        bannerLogManager = new BannerLogManager();
        mBaseTitleBar = (TitleBarV1) findViewById(R.id.title_bar);
        mBaseTitleBar.setTitleText(R.string.str_treasury_recipe);
        mBaseTitleBar.setOnLeftItemClickListener(v -> onBackClick(v));
        mBaseTitleBar.setOnDoubleClickTitleListener(v -> onTitleDoubleClick(v));
        mBaseTitleBar.removeRight();
        mBaseTitleBar.addRightImage(R.drawable.ic_titlebarv1_search).setOnClickListener(v -> onSearchClick(v));

        mListView = (ListView) findViewById(R.id.list);
        mEmpty = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        IdeaViewUtils.setOnTouchListenerReturnTrue(mEmpty);

        RequestManager loader = SimpleImageLoader.with(this);
        // The activity itself is passed as the wrapped listener, so scroll callbacks still reach
        // its onScroll after the base handling.
        RecipeScrollListener listener = new RecipeScrollListener(loader, true, this, this);
        mListView.setOnScrollListener(listener);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Guards against positions outside mItems, such as a click arriving after the list
                // was rebuilt.
                if (mItems == null || position < 0 || position >= mItems.size()) return;
                BaseItem item = mItems.get(position);
                // Type 4, 5 and 9 are the plan, recipe and feed-ad rows built in this file. The
                // instanceof checks keep a different item with the same type from being cast.
                switch (item.itemType) {
                    case 4:
                        if (item instanceof RecipeNutritionPlanItem) {
                            addLog("Click", ((RecipeNutritionPlanItem) item).logTrackInfoV2, null);
                            onQbb6Click(((RecipeNutritionPlanItem) item).url);
                        }
                        break;
                    case 5:
                        if (item instanceof TreasuryRecipeItem) {
                            addLog("Click", ((TreasuryRecipeItem) item).logTrackInfoV2, null);
                            onQbb6Click(((TreasuryRecipeItem) item).url);
                        }
                        break;
                    case 9:
                        if (item instanceof AdBannerItem) {
                            onAdBannerClick((AdBannerItem) item);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        // The adapter holds the same mItems list, so later changes to mItems only need
        // notifyDataSetChanged.
        adapter = new RecipeMainAdapter(this);
        mItems = new ArrayList<BaseItem>();
        adapter.setItems(mItems);
        mListView.setAdapter(adapter);
        // A head banner view that scrolls off and is recycled stops auto-scrolling. onPause and
        // onResume cover only the children currently attached.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                if (view instanceof RecipeMainHeadBannersView) {
                    ((RecipeMainHeadBannersView) view).stopAutoScroll();
                }
            }
        });
        TreasuryMgr mgr = TreasuryMgr.getInstance();
        LibRecipeHomepageRes homeData = mgr.getRecipeHomeFromCache();
        if (homeData != null) {
            // An expired cache is not shown at all. The screen waits for the network response just
            // as it does with no cache.
            boolean expired = DWApiCacheConfig.isCacheExpired("/lib/recipe/homepage/get", null, 2);
            if (expired) {
                setState(1, false, true, false);
                homeRequestId = mgr.requestRecipeHomeData();
            } else {
                setState(0, false, false, false);
                // Cursors are restored from the cache before buildItems, so the first onBTMore
                // continues from the cached page.
                if (homeData.getStartIndex() != null) {
                    startIndex = homeData.getStartIndex();
                }
                if (homeData.getStartId() != null) {
                    startId = homeData.getStartId();
                }
                if (homeData.getListId() != null) {
                    listId = homeData.getListId();
                }
                homepage = homeData.getHomepage();
                buildItems();
            }
        } else {
            setState(1, false, true, false);
            homeRequestId = mgr.requestRecipeHomeData();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onTitleDoubleClick(View v) {
        IdeaViewUtils.moveListViewToTop(mListView);
    }

    private void onSearchClick(View view) {
        addLog("Open_Search", null, null);
        startActivity(SearchContainerActivity.buildIntentToCategorySearch(this, 4, searchCategoryId));
    }

    /**
     * Holds the activity weakly and checks it on every idle event, so a scroll that ends after the
     * activity is gone does nothing.
     */
    static class RecipeScrollListener extends PauseOnScrollListener {

        private WeakReference<RecipeMainActivity> activityRef;

        RecipeScrollListener(RequestManager requestManager, boolean loadOnFling, AbsListView.OnScrollListener listener, RecipeMainActivity activity) {
            super(requestManager, loadOnFling, listener);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            super.onScrollStateChanged(view, scrollState);
            // Checking only on idle runs the visibility scan once per finished scroll instead of
            // on every scroll frame.
            if (scrollState == SCROLL_STATE_IDLE && activityRef != null && activityRef.get() != null) {
                activityRef.get().clearBannerLogIfHidden();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both outstanding requests are cancelled by id, so their responses are not handled after
        // the adapter has been destroyed and set to null.
        stopFileLoad();
        if (adapter != null) {
            adapter.destroy();
            adapter = null;
        }
        if (homeRequestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(homeRequestId);
        }
        if (recommendRequestId != 0) {
            TreasuryMgr.getInstance().cancelRequest(recommendRequestId);
        }
        bannerLogManager.clearList();
    }

    @Override
    public int getBTItemMoreType() {
        return 0;
    }

    @Override
    public void onBTMore() {
        if (recommendRequestId == 0) {
            // The cursors from the last response go with the request. Setting the state right
            // after it is skipped while a page is already in flight.
            recommendRequestId = TreasuryMgr.getInstance().requestRecommendRecipe(startIndex, startId, listId);
            setState(3, false, false, false);
        }
    }

    @Override
    public String getPageName() {
        return "Lib_Recipe_Main";
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/lib/recipe/homepage/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Responses without a request id, or with an id this screen did not issue, are
                // dropped.
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (requestId == homeRequestId) {
                    // Clearing the id first marks the request finished before the result is looked
                    // at, whether it succeeded or not.
                    homeRequestId = 0;
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        LibRecipeHomepageRes data = (LibRecipeHomepageRes) msg.obj;
                        if (data != null) {
                            if (data.getStartIndex() != null) {
                                startIndex = data.getStartIndex();
                            }
                            if (data.getStartId() != null) {
                                startId = data.getStartId();
                            }
                            if (data.getListId() != null) {
                                listId = data.getListId();
                            }
                            // Cursor and homepage fields are assigned here, and only the list
                            // rebuild is posted to the UI thread, because it changes mItems and
                            // notifies the adapter.
                            homepage = data.getHomepage();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    buildItems();
                                }
                            });
                        }
                    } else {
                        // Only a failed response shows the empty view here. A successful but null
                        // body leaves the list unchanged.
                        setEmptyVisible(true, true, null);
                    }
                }
            }
        });
        registerMessageReceiver("/lib/recommend/recipe/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if (requestId == 0) return;
                if (requestId == recommendRequestId) {
                    // Resetting the id lets onBTMore request the next page again.
                    recommendRequestId = 0;
                    setState(0, false, false, false);
                    if (BaseActivity.isMessageOK(msg)) {
                        final LibRecipeListRes data = (LibRecipeListRes) msg.obj;
                        if (data != null) {
                            if (data.getStartIndex() != null) {
                                startIndex = data.getStartIndex();
                            }
                            if (data.getStartId() != null) {
                                startId = data.getStartId();
                            }
                            if (data.getListId() != null) {
                                listId = data.getListId();
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // data is final so the posted runnable can read the page list
                                    // after this callback has returned.
                                    appendRecipes(data.getList());
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure nothing is appended, but the trailing more row is
                                // still removed, so no further page is offered until the screen is
                                // rebuilt.
                                appendRecipes(null);
                            }
                        });
                        ConfigCommonUtils.showError(RecipeMainActivity.this, BaseActivity.getErrorInfo(msg));
                    }
                }
            }
        });
    }

    /**
     * Builds rows in a fixed order: head banners, navigation, daily meal, plans, then the recipe
     * feed. The empty view is shown when homepage is null or no section added a row.
     */
    private void buildItems() {
        mItems.clear();
        AdBannerMgr adBannerMgr =  AdBannerMgr.getInstance();
        AdCloseHelper adCloseHelper = AdCloseHelper.getInstance();
        if (homepage != null) {
            addAdBanners(adCloseHelper, adBannerMgr.getRecipeMainAds());

            List<LibRecommendItem> recommendItems = homepage.getRecommendItems();
            if (ArrayUtils.isNotEmpty(recommendItems)) {
                RecipeNavItem recommendItem = new RecipeNavItem(2, recommendItems);
                mItems.add(recommendItem);
            }
            boolean itemFilled = addDailyFoodItems();   //每日一餐是否填充item
            addNutritionPlans(itemFilled, homepage.getPlans());
            addRecommendRecipes(adCloseHelper, itemFilled);
            if (mItems.isEmpty()) {
                setEmptyVisible(true, false, null);
            } else {
                setEmptyVisible(false, false, null);
            }
        } else {
            setEmptyVisible(true, false, null);
        }
        // adapter is null after onDestroy, so a late rebuild only changes mItems.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Removes banners found in the close list from the passed list itself, then adds one type-1
     * row holding all remaining banners. If every banner was closed, no row is added.
     */
    private void addAdBanners(AdCloseHelper adCloseHelper, List<AdBanner> adBanners) {
        if (ArrayUtils.isNotEmpty(adBanners)) {
            // Closed banners are collected first and removed after the loop, because removing
            // inside a for-each would throw ConcurrentModificationException.
            List<AdBanner> removeList = null;
            for (AdBanner adBanner : adBanners) {
                if (adCloseHelper.isInAdCloseList(adBanner)) {
                    if (removeList == null) {
                        removeList = new ArrayList<>();
                    }
                    removeList.add(adBanner);
                }
            }
            if (removeList != null && !removeList.isEmpty()) {
                adBanners.removeAll(removeList);
            }
            if (!adBanners.isEmpty()) {
                RecipeMainHeadBannersItem item = new RecipeMainHeadBannersItem(1, adBanners);
                mItems.add(item);
            }
        }
    }

    /**
     * Adds a type-7 separator and the daily-meal row only when meals exist. The return value tells
     * the sections after it whether something already sits above them.
     */
    private boolean addDailyFoodItems() {
        boolean itemFilled = false;
        List<LibRecipeBabyMeal> babyMeals = homepage.getBabyMeals();
        if (ArrayUtils.isNotEmpty(babyMeals)) {
            int selected = V.toInt(homepage.getCurrentMeal(), 0);
            RecipeDailyFoodItem dailyFoodItem = new RecipeDailyFoodItem(3, babyMeals, selected);
            mItems.add(new BaseItem(7));
            mItems.add(dailyFoodItem);
            itemFilled = true;
        }
        return itemFilled;
    }

    /**
     * Starts the plan block with a type-8 separator if the daily meal was added, or type 7 if it
     * was not. The server title is used unless it is empty, with the string resource as the
     * fallback.
     */
    private void addNutritionPlans(boolean prevFilled, List<LibRecipeNutrientPlan> plans) {
        if (ArrayUtils.isNotEmpty(plans)) {
            if (prevFilled) {
                mItems.add(new BaseItem(8));
            } else {
                mItems.add(new BaseItem(7));
            }
            String nutritionPlan = this.getString(R.string.nutrition_plan);
            nutritionPlan = TextUtils.isEmpty(homepage.getPlanTitle()) ? nutritionPlan : homepage.getPlanTitle();
            RecipeModuleTitleItem planTitle = new RecipeModuleTitleItem(nutritionPlan, null, 6);
            mItems.add(planTitle);
            for (int i = 0; i < plans.size(); i++) {
                LibRecipeNutrientPlan nutrientPlan = plans.get(i);
                // Null plans are skipped, but isFirst and isLast come from the raw index into
                // plans. If plans[0] is null, no row gets isFirst.
                if (nutrientPlan == null) continue;
                RecipeNutritionPlanItem planItem = new RecipeNutritionPlanItem(nutrientPlan, 4);
                planItem.isFirst = (i == 0);
                planItem.isLast = (i == plans.size() - 1);
                mItems.add(planItem);
            }
        }
    }

    /**
     * Builds the recipe feed: separator, title, then each recipe with feed ads placed in front of
     * it. The block ends with a type-0 row that appendRecipes later replaces.
     */
    private void addRecommendRecipes(AdCloseHelper adCloseHelper, boolean prevFilled) {
        List<LibRecipe> recipes = homepage.getRecipes();
        if (ArrayUtils.isNotEmpty(recipes)) {
            if (prevFilled) {
                mItems.add(new BaseItem(8));
            } else {
                mItems.add(new BaseItem(7));
            }
            String specialRecommend = this.getString(R.string.special_recommend);
            specialRecommend = TextUtils.isEmpty(homepage.getRecommentRecipeTitle()) ? specialRecommend : homepage.getRecommentRecipeTitle();
            RecipeModuleTitleItem planTitle = new RecipeModuleTitleItem(specialRecommend, null, 6);
            mItems.add(planTitle);
            // Feed ads are filtered and sorted in place on the homepage's own list, so a later
            // rebuild works on the already-filtered list.
            List<AdBanner> adBannerList = homepage.getFeedsBanner();
            if (ArrayUtils.isNotEmpty(adBannerList)) {
                List<AdBanner> removeList = new ArrayList<>();
                for (AdBanner adBanner : adBannerList) {
                    if (adBanner != null) {
                        // A banner is dropped if its aid is set and it is in the close list, or if
                        // it has no position. Banners without an aid are kept unless their
                        // position is missing.
                        if ((adBanner.getAid() != null && adCloseHelper.isInAdCloseList(adBanner)) || adBanner.getPosition() == null) {
                            removeList.add(adBanner);
                        }
                    }
                }
                adBannerList.removeAll(removeList);
                // Sorts by ascending position so the insertion loop can walk the banners with a
                // single pointer. Null entries sort to the end.
                Collections.sort(adBannerList, new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        return comparePosition((AdBanner) o1, (AdBanner) o2);
                    }

                    public int comparePosition(AdBanner obj1, AdBanner obj2) {
                        if (obj1 == null || obj2 == null) {
                            return obj1 == null ? 1 : -1;
                        }
                        return obj1.getPosition().intValue() > obj2.getPosition().intValue() ? 1 :
                                (obj1.getPosition().intValue() < obj2.getPosition().intValue() ? -1 : 0);
                    }
                });
            }
            // bannerPosPointer advances through the sorted ads across all recipes. position is the
            // 1-based slot in the feed that the next row will take.
            int bannerPosPointer = 0;
            int position = 1;   //当前列表位置，从1开始
            for (int i = 0; i < recipes.size(); i++) {
                LibRecipe recipe = recipes.get(i);
                //先添加广告
                int index = 0;
                // Places every ad whose position equals the current slot before the recipe. At
                // most 21 banners are checked per recipe. Example with ads at 1 and 3: slot 1
                // takes ad1, recipe A takes slot 2, ad3 takes slot 3, and recipe B takes slot 4.
                while (ArrayUtils.inRange(adBannerList, bannerPosPointer) && index++ <= 20) {
                    AdBanner banner = adBannerList.get(bannerPosPointer);
                    if (banner != null) {
                        // Reads the position without a null check. The removal pass above
                        // drops banners lacking a position.
                        if (banner.getPosition().intValue() <= position) {
                            // A banner whose position is already behind the slot is passed over
                            // without being added. With two ads both at position 2, the first is
                            // placed and the second is dropped.
                            if (banner.getPosition().intValue() == position) {
                                position += 1;
                                mItems.add(new AdBannerItem(9, banner, false));
                            }
                        } else {
                            // The first banner that lies ahead of the slot stops the scan. The
                            // pointer stays on it for the next recipe.
                            break;
                        }
                    }
                    bannerPosPointer++;
                }
                TreasuryRecipeItem item = new TreasuryRecipeItem(recipe, 5);
                mItems.add(item);
                position += 1;
            }
            // The initial feed always ends with a more row, no matter how many recipes came back.
            mItems.add(new BaseItem(0));
        }
    }

    /**
     * Removes the last type-0 row, searching from the end, and appends the page's recipes. Feed
     * ads are placed only in the initial build, not on appended pages.
     */
    private void appendRecipes(List<LibRecipe> list) {
        for (int i = mItems.size() - 1; i >= 0; i--) {
            if (mItems.get(i).itemType == 0) {
                mItems.remove(i);
                break;
            }
        }
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                LibRecipe libRecipe = list.get(i);
                TreasuryRecipeItem item = new TreasuryRecipeItem(libRecipe, 5);
                mItems.add(item);
            }
            // A more row is added back only when the page holds exactly 20 recipes. A shorter page
            // ends paging. Example: 20 recipes add a new more row, 12 recipes add none.
            if (list.size() == 20) {
                mItems.add(new BaseItem(0));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(LibRecommendItem item) {
        if (item != null) {
            addLog("Click", item.getLogTrackInfo(), null);
            onQbb6Click(item.getUrl());
        }
    }

    @Override
    public void onAdBannerSelected(AdBannerItem adBannerItem, boolean viewed) {
        // A view is logged when this ad id has no log yet, when onceView is 0, or when the caller
        // reports the banner as viewed.
        if (adBannerItem != null && (!bannerLogManager.hasLog(adBannerItem.adId) || adBannerItem.onceView == 0 || viewed)) {
            logBannerView(adBannerItem, true);
        }
    }

    @Override
    public void onAdBannerClick(AdBannerItem item) {
        if (item != null) {
            // A click also records a non-autoplay view in the log before the click log and the
            // monitor calls run.
            logBannerView(item, false);
            addAdLog("Click", item.logTrackInfoV2, null);
            ConfigUtils.addMonitorLog(this, item.adTrackApiListV2, 2);
            onQbb6Click(item.qbb6url);
        }
    }

    @Override
    public void onRecipeItemClick(LibRecipe libRecipe) {
        if (libRecipe != null) {
            addLog("Click", libRecipe.getLogTrackInfo(), null);
            onQbb6Click(libRecipe.getUrl());
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing on resume lets the banners shown after returning to the screen be logged as
        // views again.
        if (bannerLogManager != null) {
            bannerLogManager.clearList();
        }
        startBannerScroll();
        if (mListView != null) {
            resumed = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBannerScroll();
    }

    @Override
    public void onAdBannerCloseClick(View view, List<AdBannerItem> items, AdBannerItem item) {
    }

    /**
     * Only visible children are affected. Head banner views created later start from their own
     * setup, and recycled ones are stopped by the RecyclerListener.
     */
    private void startBannerScroll() {
        if (mListView == null) return;
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof RecipeMainHeadBannersView) {
                ((RecipeMainHeadBannersView) view).startAutoScroll();
            }
        }
    }

    private void stopBannerScroll() {
        if (mListView == null) return;
        int count = mListView.getChildCount();
        for (int i = 0; i < count; i++) {
            View view = mListView.getChildAt(i);
            if (view == null) continue;
            if (view instanceof RecipeMainHeadBannersView) {
                ((RecipeMainHeadBannersView) view).stopAutoScroll();
            }
        }
    }

    public int mRid;

    public void addLog(String key, String value, HashMap<String, String> arg) {
        AliAnalytics.logParentingV3(getPageNameWithId(), key, value, arg);
    }

    public void addAdLog(String key, String value, HashMap<String, String> arg) {
        AliAnalytics.logAdV3(getPageNameWithId(), key, value, arg);
    }

    /**
     * Adds the ad id to the log manager. autoPlay is true for selections and false for clicks.
     */
    private void logBannerView(AdBannerItem bannerItem, Boolean autoPlay) {
        if (bannerItem != null) {
            bannerLogManager.addBannerLog(bannerItem.adId, autoPlay);
        }
    }

    /**
     * Scans the adapter positions on screen for a type-1 head banner row. If none is visible, the
     * log is cleared, so the banners are logged again when they come back into view.
     */
    private void clearBannerLogIfHidden() {
        if (mListView == null || mItems == null) return;
        int startPosition = mListView.getFirstVisiblePosition();
        int lastPosition = mListView.getLastVisiblePosition();
        boolean hasBannerView = false;
        for (; startPosition <= lastPosition; startPosition++) {
            // Visible positions can run past mItems, for example right after a rebuild, so
            // out-of-range positions are skipped rather than read.
            if (startPosition < mItems.size()) {
                BaseItem item = mItems.get(startPosition);
                if (item != null && item.itemType == 1) {
                    hasBannerView = true;
                    break;
                }
            }
        }
        if (!hasBannerView) {
            bannerLogManager.clearList();
        }
    }
}
