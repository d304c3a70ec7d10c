/*
 * Shows library content for one content type as swipeable category tabs, where each tab is a
 * TreasuryContentListView that the inner pager adapter builds from the shared categories list.
 * onCreate takes the categories from TreasuryMgr's cache or asks it to refresh and keeps the
 * request id; the category message receiver matches that id, reloads the list and rebuilds the
 * tabs, or else shows the empty or error view. Content types 0 and 5 switch the title bar, search
 * bar, image views, music bar and page name between two setups. The pager keeps only some pages
 * alive and inserts each at child index 0, so the activity reaches a page by scanning the pager's
 * children and matching its tag, current tab or category id. It then passes like states, auto
 * scroll, resume and scroll-to-top to the pages it finds.
 */
package com.dw.btime.treasury.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.ad.utils.AdCloseHelper;
import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.dialog.IListDialogConst;
import com.dw.btime.base_library.dialog.ListDialogConfig;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.ExtendedViewPager;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.common.music.BBMusicBar;
import com.dw.btime.common.view.TabPageIndicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.DWApiCacheConfig;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.music.BBMusicHelper;
import com.dw.btime.config.music.BBState;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.library.Category;
import com.dw.btime.dto.library.LibCategory;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.search.controller.activity.SearchContainerActivity;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.treasury.item.TreasuryAlbumAdItem;
import com.dw.btime.treasury.item.TreasuryRecipeItem;
import com.dw.btime.treasury.view.TreasuryContentListView;
import com.dw.core.utils.BTMessageLooper;
import com.dw.router.QbbRouter;

import java.util.HashMap;
import java.util.List;

/**
 * One instance serves as every listener a page view takes: it is handed to each page in the
 * adapter's instantiateItem, both through onCreate and through the setters.
 */
public class TreasuryPageActivity extends BTListBaseActivity implements ViewPager.OnPageChangeListener,
        TreasuryContentListView.OnSubCategoryClickListener, TreasuryContentListView.OnContentItemClickListener,
        TreasuryContentListView.OnBannerClickListener, TreasuryContentListView.OnAlbumAdClickListener,
        TreasuryContentListView.OnTreasuryListScrollListener, TreasuryContentListView.OnQbb6UrlItemClickListener {
    /**
     * Read from the intent, -1 if absent; only 0 and 5 get their own title bar, search bar and
     * page name setup here, and other values leave those views as the layout defines them.
     */
    private int contentType;
    /**
     * Read from the intent with a default of 0 and passed unchanged to every page view.
     */
    private long bid;

    @Override
    public void onQbb6UrlClick(String url) {
        onQbb6Click(url);
    }

    /**
     * Reads the activity's categories field directly, so replacing that list and calling
     * notifyDataSetChanged is enough to change the pages.
     */
    class TreasuryPageAdapter extends PagerAdapter {
        private Context context;

        TreasuryPageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list gives zero pages, so the pager stays empty until categories are loaded.
            return categories == null ? 0 : categories.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Each page object is the view itself, as returned by instantiateItem.
            return arg0 == arg1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getCategoryName(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The handler given here is the one whose message 256 (arg1 = category id) resets the
            // matching page in resetContentListState.
            TreasuryContentListView view = new TreasuryContentListView(context, mPageId);
            view.onCreate(TreasuryPageActivity.this, getCategoryId(position), contentType, screenWidth, handler,
                    TreasuryPageActivity.this, TreasuryPageActivity.this, TreasuryPageActivity.this, screenDensity,
                    isRecommended(position), bid);
            view.setViewPager(viewPager);
            view.setOnContentItemClickListener(TreasuryPageActivity.this);
            view.setOnQbb6UrlItemClickListener(TreasuryPageActivity.this);
            view.setOnListScrollListener(TreasuryPageActivity.this);
            // The position is stored twice, as the view's current tab and as its tag:
            // getContentViewByTab matches the first, and getChildViewByTag matches the second.
            view.setCurTab(position);
            // Views are inserted at child index 0, so child order does not follow page position;
            // this is why lookups match on tag or tab instead of child index.
            container.addView(view, 0);
            view.setTag(position);
            return view;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
            // The page's onDestroy sits inside try/catch, so an exception there still lets the
            // view be removed from the pager below.
            try {
                TreasuryContentListView view = (TreasuryContentListView) arg2;
                view.onDestroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            ((ViewPager) arg0).removeView((View) arg2);
        }

        /**
         * Returns null for a null list or an index out of range; the helpers below then fall back
         * to not recommended, a null name and id -1.
         */
        private Category getCategoryAt(int position) {
            if (categories == null || position < 0 || position >= categories.size()) {
                return null;
            }
            return categories.get(position);
        }

        private boolean isRecommended(int position) {
            Category category = getCategoryAt(position);
            if (category != null && category.getRecommend() != null) {
                return category.getRecommend();
            }
            return false;
        }

        private String getCategoryName(int position) {
            Category category = getCategoryAt(position);
            if (category != null) {
                return category.getName();
            }
            return null;
        }

        /**
         * Unboxes the category's id to int; a category without an id gives -1, like a missing
         * category.
         */
        private int getCategoryId(int position) {
            Category category = getCategoryAt(position);
            if (category != null && category.getId() != null) {
                return category.getId();
            }
            return -1;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so no page stays bound to a category from an earlier list.
            return PagerAdapter.POSITION_NONE;
        }
    }

    private int screenWidth;
    private float screenDensity;

    private TitleBarV1 titleBar;
    private TabPageIndicator tabIndicator;

    private View emptyView;
    private View progressView;
    private BBMusicBar musicBar;

    /**
     * Stays null until the cache or a successful refresh fills it; the adapter, the indicator
     * visibility and getCurrentCategoryIndex all read it.
     */
    private List<LibCategory> categories;

    private TreasuryPageAdapter adapter;
    private ExtendedViewPager viewPager;

    /**
     * Id returned by refreshCategories; 0 means no request is pending, and the category receiver
     * ignores any response carrying a different id.
     */
    private int pendingRequestId = 0;
    /**
     * Set only by closePage for content type 5; onStop checks it so that closing the page does not
     * move playback to the foreground.
     */
    private boolean resultSet = false;
    public int mFrom;
    private View bottomImageView;
    private View topImageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The same bid reaches each page through the adapter.
        bid = getIntent().getLongExtra("bid", 0L);

        screenDensity = BTScreenUtils.getScreenDensity(this);
        screenWidth = BTScreenUtils.getScreenWidth(this);

        contentType = getIntent().getIntExtra("treasury_content_type", -1);
        // Reserved: where the page was opened from.
        mFrom = getIntent().getIntExtra("treasury_from", 0);

        // Used only as an argument to refreshCategories; the first tab shown comes from
        // TreasuryMgr.getCurrentCategory, not from this value.
        long cateId = getIntent().getLongExtra("treasury_cate_id", -1L);
        boolean isModuleSkip = getIntent().getBooleanExtra("is_module_skip", false);

        setContentView(R.layout.treasury_page);
        titleBar = findViewById(R.id.title_bar);
        tabIndicator = findViewById(R.id.indicator);

        TreasuryMgr treasuryMgr = TreasuryMgr.getInstance();
        // Type 0 hides the title bar because the search layout below carries its own back and more
        // buttons; type 5 shows it with a search icon that opens category search with code 16.
        if (contentType == 0) {
            titleBar.setTitleText("");
            IdeaViewUtils.setViewGone(titleBar);
        } else if (contentType == 5) {
            titleBar.setTitleText(R.string.str_treasury_story);
            titleBar.addRightImage(R.drawable.ic_titlebarv1_search);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View v) {
                    logParentingEvent("Open_Search", null, null);
                    Intent intent = SearchContainerActivity.buildIntentToCategorySearch(TreasuryPageActivity.this, 16);
                    startActivity(intent);
                }
            });
            IdeaViewUtils.setViewVisible(titleBar);
        }
        // The back action and the double-tap scroll to top are set up for every content type.
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                closePage();
            }
        });

        titleBar.setOnDoubleClickTitleListener(new TitleBarV1.OnDoubleClickTitleListener() {
            @Override
            public void onDoubleClickTitle(View v) {
                scrollToTop();
            }
        });

        topImageView = findViewById(R.id.iv_top);
        bottomImageView = findViewById(R.id.bottom_iv);
        final View searchLayout = findViewById(R.id.btn_search_for_article);
        TextView tvSearch = (TextView) findViewById(R.id.tv_search_for_article);

        // The back and more buttons live inside the search layout, so they are only shown when
        // that layout is, which here is type 0.
        View mView = searchLayout.findViewById(R.id.iv_back);
        View mMoreBtn = searchLayout.findViewById(R.id.iv_more);
        // Type 5 shows only the bottom image, and type 0 shows the search bar and neither image.
        if (contentType == 5) {
            IdeaViewUtils.setViewGone(searchLayout);
            IdeaViewUtils.setViewGone(topImageView);
            IdeaViewUtils.setViewVisible(bottomImageView);
        } else if (contentType == 0) {
            tvSearch.setHint(R.string.str_treasury_search_article_key);
            IdeaViewUtils.setViewVisible(searchLayout);
            IdeaViewUtils.setViewGone(topImageView);
            IdeaViewUtils.setViewGone(bottomImageView);
        }

        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closePage();

            }
        });

        mMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFavListDialog();
            }
        });
        searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logParentingEvent("Open_Search", null, null);
                Intent intent = SearchContainerActivity.buildIntentToCategorySearch(TreasuryPageActivity.this, 1);
                startActivity(intent);
            }
        });
        initMusicBar();

        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);

        viewPager = (ExtendedViewPager) findViewById(R.id.viewpager);

        // Keeps up to three pages on each side of the current one attached, so every loop below
        // over the pager's children sees at most seven pages.
        viewPager.setOffscreenPageLimit(3);
        adapter = new TreasuryPageAdapter(this);
        viewPager.setAdapter(adapter);

        // Page changes reach onPageSelected through the indicator's listener, not through a
        // listener on the pager itself.
        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        tabIndicator.setTitleColor(getResources().getColor(R.color.text_primary),
                getResources().getColor(R.color.text_primary));
        tabIndicator.setTabTextSize(15.0F);
        tabIndicator.setSelectedTabTextSize(16.0F);

        List<LibCategory> list = treasuryMgr.getCategories(contentType);
        // An empty cache or a module skip forces a refresh; otherwise type 0 always refreshes and
        // other types refresh only when the cached response has expired. Example: type 5 with a
        // non-empty cached list that has not expired uses the list right away, sends no request
        // and hides the progress view.
        boolean refresh = (list == null || list.isEmpty());
        if(isModuleSkip){
            refresh = true;
        }
        if (!refresh) {
            if (contentType != 0) {
                refresh = DWApiCacheConfig.isCacheExpired("/lib/catagery/items/get", contentType, 2);
            } else {
                refresh = true;
            }
        }
        // Resets the empty view with both flags false before either path, so a stale empty or
        // error state is not left on screen.
        updateEmptyView(false, false);
        if (refresh) {
            pendingRequestId = treasuryMgr.refreshCategories(contentType, cateId, mFrom);
            // The progress view stays visible until the matching response message calls
            // setLoadingState(0).
            setLoadingState(1);
        } else {
            categories = list;
            refreshCategoryViews();
            setLoadingState(0);
        }
        if(contentType == 5){
            IdeaViewUtils.setOnTouchListenerReturnTrue(emptyView);
        }
    }

    /**
     * The dialog pairs the types MY_COLLECTION and CANCEL with the fav_list strings in order; only
     * MY_COLLECTION acts, opening the favourites list for the same content type.
     */
    private void showFavListDialog() {
        String fav_list[] = getResources().getStringArray(R.array.fav_list);

        DWDialog.showListDialogV2(this, new ListDialogConfig.Builder()
                                                            .withTitle(getString(R.string.str_operation))
                                                            .withCanCancel(true)
                                                            .withTypes(IListDialogConst.S_TYPE_MY_COLLECTION, IListDialogConst.S_TYPE_CANCEL)
                                                            .withValues(fav_list)
                                                            .build(),
                new DWDialog.OnDlgListItemClickListenerV2() {
                    @Override
                    public void onListItemClickWithType(int type) {
                        if (type == IListDialogConst.S_TYPE_MY_COLLECTION) {
                            openFavList();
                        }
                    }
                });
    }

    private void openFavList() {
        Intent intent = new Intent(this, TreasuryFavListActivity.class);
        intent.putExtra("treasury_content_type", contentType);
        startActivity(intent);
    }

    private void initMusicBar() {
        musicBar = (BBMusicBar) findViewById(R.id.music_play_bar);
        musicBar.updateMusicPlayBar();
    }

    /**
     * Created as a field with no looper argument, so it uses the thread that builds the activity;
     * onDestroy clears its messages and sets it to null.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 256) {
                resetContentListState(msg.arg1);
            }
        }
    };

    /**
     * Finds the pager through the indicator, so it returns without doing anything once onDestroy
     * has cleared tabIndicator. It stops at the first live page whose cid matches; if that
     * category's page is not attached, nothing happens.
     */
    private void resetContentListState(int categoryId) {
        if (tabIndicator != null && tabIndicator.getViewPager() != null) {
            ViewPager pager = tabIndicator.getViewPager();
            for (int i = 0; i < pager.getChildCount(); i++) {
                View v = pager.getChildAt(i);
                if (v instanceof TreasuryContentListView) {
                    TreasuryContentListView view = (TreasuryContentListView) v;
                    if (view.getCid() == categoryId) {
                        view.setState(0, false, false);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the adapter if it is missing, otherwise notifies it, then moves the indicator
     * without animation to the tab of the category that TreasuryMgr reports as current.
     */
    private void refreshCategoryViews() {
        if (tabIndicator != null) {
            if (adapter == null) {
                adapter = new TreasuryPageAdapter(this);
                viewPager.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            // Stores the selected index as the pager's tag, the same value onPageSelected keeps
            // there on later changes.
            viewPager.setTag(getCurrentCategoryIndex());
            tabIndicator.notifyDataSetChanged();
            tabIndicator.setCurrentItem(getCurrentCategoryIndex(), false);
            // When the selected index is 0, Switch_Module is logged here for the first category;
            // onPageSelected logs the same event when the tab changes later.
            if (getCurrentCategoryIndex() == 0 && categories != null && !categories.isEmpty()) {
                Category category = categories.get(0);
                if (category != null && category.getId() != null) {
                    logParentingEvent("Switch_Module",
                            null, buildCidParams(String.valueOf(category.getId())));
                }
            }
            // The tab strip is shown only when there are two or more categories.
            if (categories != null && categories.size() > 1) {
                IdeaViewUtils.setViewVisible(tabIndicator);
            } else {
                IdeaViewUtils.setViewGone(tabIndicator);
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        // Handles only the response to this activity's pending request: requestId 0 or any id
        // other than pendingRequestId is ignored. On a match, the pending id is cleared and the
        // progress view hidden before the result is read.
        registerMessageReceiver("/lib/catagery/items/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle data = message.getData();
                int requestId = data.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                TreasuryMgr treasuryMgr = TreasuryMgr.getInstance();
                if (pendingRequestId != 0 && pendingRequestId == requestId) {
                    pendingRequestId = 0;
                    setLoadingState(0);
                    boolean refreshed = false;
                    if (isMessageOK(message)) {
                        // On failure the field keeps its value, which is still null here because
                        // onCreate only assigns it when it does not request.
                        categories = treasuryMgr.getCategories(contentType);
                        refreshCategoryViews();
                        refreshed = true;
                    }
                    // Example: a failed request with no categories gives updateEmptyView(true,
                    // true) to show the error view; a successful but empty list gives (true,
                    // false).
                    if (categories == null || categories.isEmpty()) {
                        updateEmptyView(true, !refreshed);
                    }
                }
            }
        });

        /*------------------------------ like listener start ------------------------------*/

        registerMessageReceiver("/lib/item/like", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                // item_id defaults to 0 and type to -1 when missing from the bundle, and the
                // result goes to every attached page.
                int itemId = bundle.getInt("item_id", 0);
                int type = bundle.getInt("type", -1);
                if (isMessageOK(message) || (message.arg1 == 12001)) {
                    // 12001 is also treated as liked
                    updateFavState(itemId, type, true);
                }
            }
        });

        registerMessageReceiver("/lib/item/unlike", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                Bundle bundle = message.getData();
                int itemId = bundle.getInt("item_id", 0);
                int type = bundle.getInt("type", -1);
                // Unlike is applied only on success; it has no extra accepted code the way like
                // has.
                if (isMessageOK(message)) {
                    updateFavState(itemId, type, false);
                }
            }
        });
        /*------------------------------ like listener end ------------------------------*/
    }

    /**
     * Sends the item id, type and new state to each attached page; pages outside the offscreen
     * limit are not reached here.
     */
    private void updateFavState(int itemId, int type, boolean add) {
        if (viewPager == null) {
            return;
        }
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View child = viewPager.getChildAt(i);
            if (child instanceof TreasuryContentListView) {
                TreasuryContentListView contentView = (TreasuryContentListView) child;
                contentView.updateFavState(itemId, type, add);
            }
        }
    }

    /**
     * Maps TreasuryMgr's current category id for this content type to a tab index. Example: ids
     * [3, 7, 9] with current id 7 return 1; no match or a null list returns 0.
     */
    private int getCurrentCategoryIndex() {
        if (categories != null) {
            TreasuryMgr treasuryMgr = TreasuryMgr.getInstance();
            int cid = treasuryMgr.getCurrentCategory(contentType);
            for (int i = 0; i < categories.size(); i++) {
                Category category = categories.get(i);
                if (category != null && category.getId() != null && category.getId().intValue() == cid) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * 1 shows the progress view, 3 leaves it as it is, and every other value, 0 and 2 included,
     * hides it.
     */
    private void setLoadingState(int state) {
        if (state == 1) {
            progressView.setVisibility(View.VISIBLE);
        } else if (state != 3) {
            if (state == 2) {
                progressView.setVisibility(View.GONE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * When resetViewsState is true the title bar is made visible, even for type 0 where onCreate
     * hid it.
     */
    private void updateEmptyView(boolean resetViewsState, boolean showErrorView) {
        if (resetViewsState) {
            IdeaViewUtils.setViewVisible(titleBar);
        }
        IdeaViewUtils.setEmptyViewVisible(emptyView, this, resetViewsState, showErrorView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the adapter lets the pager tear down its pages through destroyItem, which calls
        // each page's onDestroy.
        if (viewPager != null) {
            viewPager.setAdapter(null);
        }
        stopFileLoad();
        adapter = null;
        if (tabIndicator != null) {
            tabIndicator = null;
        }
        // Clearing and dropping the handler stops any queued message 256 from reaching this
        // activity after it is destroyed.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        // Playback leaves the foreground state on destroy, matching what onResume does for type 5.
        BBMusicHelper.setUpBBStopForeground();
        if (musicBar != null) {
            musicBar.onDestroy();
        }
    }

    /**
     * For type 5 the result is set to RESULT_OK and resultSet marked, so onStop skips moving
     * playback to the foreground.
     */
    private void closePage() {
        if (contentType == 5) {
            setResult(RESULT_OK);
            resultSet = true;
        }
        finish();
    }

    @Override
    public void onContentItemClick(TreasuryRecipeItem item) {
        if (item == null) {
            return;
        }
        // Opens the item's url with the treasury web request code, so the result comes back to
        // this activity.
        onQbb6Click(item.url, ConfigCommonUtils.REQUEST_CODE_TO_TREASURY_WEB);
    }

    /**
     * Matches the current item index against the position tags set in instantiateItem, so only the
     * visible page scrolls to the top.
     */
    private void scrollToTop() {
        if (viewPager == null) {
            return;
        }
        int selectId = viewPager.getCurrentItem();
        View view = getChildViewByTag(selectId);
        if (view instanceof TreasuryContentListView) {
            TreasuryContentListView treasuryContentListView = (TreasuryContentListView) view;
            treasuryContentListView.moveToTop();
        }
    }

    /**
     * Returns the first child whose Integer tag equals the given position, or null; page tags are
     * set in instantiateItem.
     */
    private View getChildViewByTag(int tag) {
        if (viewPager == null) {
            return null;
        }
        int count = viewPager.getChildCount();
        int index = -1;
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            if (childView != null) {
                try {
                    index = (Integer) childView.getTag();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (index == tag) {
                    return childView;
                }
            }
        }
        return null;
    }

    /**
     * Only type 5 hides the music bar while the list scrolls up; onSlideDown shows it again.
     */
    @Override
    public void onSlideUp() {
        if (contentType == 5) {
            if (musicBar != null) {
                musicBar.hideMusicPlayBar();
            }
        }
    }

    @Override
    public void onSlideDown() {
        if (contentType == 5) {
            if (musicBar != null) {
                musicBar.showMusicPlayBar();
            }
        }
    }

    @Override
    public void onBannerClick(AdBannerItem item) {
        if (item == null) {
            return;
        }
        String qbb6url = item.qbb6url;
        if (TextUtils.isEmpty(qbb6url)) {
            return;
        }
        // A url that BTUrl can parse is handled inside the app with this page's name; any other
        // url opens in the help web view through the router's webview_url extra.
        if (BTUrl.parser(qbb6url) != null) {
            loadBTUrl(qbb6url, null, 0, getPageName());
        } else {
            try {
                Intent intent = QbbRouter.with(this).build("qbb6url://help").forIntent();
                intent.putExtra("webview_url", qbb6url);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onBannerCloseClick(AdBannerItem item) {
        if (item != null) {
            // Passes the banner's ad item to AdCloseHelper's close list.
            AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
        }
    }

    @Override
    public void onAlbumAdCloseClick(TreasuryAlbumAdItem item, String logTrackPageId) {
        if (item != null) {
            AdCloseHelper.getInstance().addAdToCloseList(item.adBaseItem);
            logEventWithId(logTrackPageId, "Close_Ad", item.logTrackInfoV2, null);
        }
    }

    @Override
    public void onAlbumAdClick(TreasuryAlbumAdItem item, String logTrackPageId) {
        if (item == null) {
            return;
        }
        onQbb6Click(item.qbb6url);
        logEventWithId(logTrackPageId, "Click", item.logTrackInfoV2, null);
        ConfigUtils.addMonitorLog(this, item.adTrackApiListV2, 2);
    }

    @Override
    public void onPageSelected(int position) {
        // Ignores positions outside the categories list. Example: with ids [3, 7], selecting
        // position 1 stores tag 1, flushes that page's cached logs and logs Switch_Module with Cid
        // "7".
        if (categories != null && categories.size() > 0 && position >= 0 && position < categories.size()) {
            if (viewPager != null) {
                viewPager.setTag(position);
            }
            addLogForTab(position);

            Category category = categories.get(position);
            if (category != null && category.getId() != null) {
                logParentingEvent("Switch_Module",
                        null, buildCidParams(String.valueOf(category.getId())));
            }

            // Passing false starts auto scroll again on every attached page after a tab change;
            // onPause passes true to stop them.
            updateAutoScroll(false);
        }
    }

    /**
     * true calls stopRunning and false calls setAutoScroll on each attached page view.
     */
    private void updateAutoScroll(boolean stop) {
        if (viewPager == null) {
            return;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            if (childView instanceof TreasuryContentListView) {
                if (stop) {
                    ((TreasuryContentListView) childView).stopRunning();
                } else {
                    ((TreasuryContentListView) childView).setAutoScroll();
                }
            }
        }
    }

    private void addLogForTab(int position) {
        TreasuryContentListView listView = getContentViewByTab(position);
        if (listView != null) {
            listView.addLogInCache();
        }
    }

    /**
     * Matches the current tab set in instantiateItem and returns null when the page at that
     * position is not attached.
     */
    private TreasuryContentListView getContentViewByTab(int position) {
        if (viewPager == null) {
            return null;
        }
        int count = viewPager.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = viewPager.getChildAt(i);
            if (childView instanceof TreasuryContentListView) {
                TreasuryContentListView listView = (TreasuryContentListView) childView;
                if (listView.getCurTab() == position) {
                    return listView;
                }
            }
        }
        return null;
    }

    @Override
    public void onSubCategoryClick(int categoryId, String logTrackPageId) {
        logParentingEvent("Click", logTrackPageId, null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the app from the audio page moves playback to the foreground
        if (contentType == 5 && !resultSet && !AppUtils.isAppResume(this)) {
            BBMusicHelper.setUpBBAsForeground();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each attached page gets its own onResume call, since the pages do not follow the
        // activity's lifecycle on their own.
        if (viewPager != null) {
            for (int i = 0; i < viewPager.getChildCount(); i++) {
                View child = viewPager.getChildAt(i);
                if (child instanceof TreasuryContentListView) {
                    TreasuryContentListView contentView = (TreasuryContentListView) child;
                    contentView.onResume();
                }
            }
        }
        // For type 5, playback leaves the foreground state, and the music bar is hidden when
        // nothing is playing or paused.
        if (contentType == 5) {
            BBMusicHelper.setUpBBStopForeground();

            if (!isMusicPlaying() && musicBar != null) {
                musicBar.clearAnimation();
                IdeaViewUtils.setViewGone(musicBar);
            }
        }
    }

    private boolean isMusicPlaying() {
        // Counts Paused as playing, so a paused track keeps the music bar on screen in onResume.
        return BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused;
    }

    @Override
    public void onPause() {
        super.onPause();
        updateAutoScroll(true);
    }

    @Override
    public String getPageName() {
        // Types other than 0 and 5 have no page name and return null.
        if (contentType == 0) {
            return "Lib_Article_Main_Pager";
        } else if (contentType == 5) {
            return "Lib_Audio_Main_Pager";
        } else {
            return null;
        }
    }

    /**
     * Logs under this activity's page name with id, while logEventWithId uses the page id supplied
     * by a page view.
     */
    private void logParentingEvent(String event, String label, HashMap<String, String> arguments) {
        AliAnalytics.logParentingV3(getPageNameWithId(), event, label, arguments);
    }

    private void logEventWithId(String logTrackPageId, String event, String label, HashMap<String, String> arguments) {
        AliAnalytics.logParentingV3(logTrackPageId, event, label, arguments);
    }

    /**
     * Returns null for an empty id, so the event is sent without arguments; for "7" it returns
     * {Cid=7}.
     */
    private HashMap<String, String> buildCidParams(String categoryId) {
        HashMap<String, String> arguments = null;
        if (!TextUtils.isEmpty(categoryId)) {
            arguments = new HashMap<>();
            arguments.put("Cid", categoryId);
        }
        return arguments;
    }
}
