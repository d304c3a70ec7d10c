/*
 * Shows the mall goods of one category as swipeable tabbed pages, with a cart badge, a search
 * button and a floating banner. initIntent reads the category ids and the title. initDataV1 binds
 * the banner helper and sends one category request, whose id is kept in requestId. The response
 * handler registered for that request path accepts only the matching id. It then builds the tab
 * bar and a pager adapter from the returned categories. selectedCategoryId follows the current
 * page and is logged on cart and search clicks. The cart badge comes from MallSp on resume and
 * from goods count responses.
 */
package com.dw.btime.mall.controller.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.CollectionUtils;
import com.dw.btime.dto.mall.HomepageCategory;
import com.dw.btime.dto.mall.HomepageCategoryGoodsRes;
import com.dw.btime.dto.mall.MallGoodsCountRes;
import com.dw.btime.dto.mall.MallHomeGoods;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.MallCategoryListFragment;
import com.dw.btime.mall.helper.BannerCartHelper;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.mall.view.CommonTabBar;
import com.dw.btime.mall.view.CommonTabBar.CommonTabItem;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MallCategoryListActivity extends BTListBaseActivity {
    /**
     * Extra key whose value initIntent reads into selectedCategoryId.
     */
    public static final String CATEGORY_ID = "category_id";

    private CommonTabBar tabBar;
    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    /**
     * Read from the "cid" extra, -1 when absent. It is sent as the main category id of the request
     * and passed to every page fragment.
     */
    private long listCategoryId;
    private String title;
    /**
     * Category of the page now shown, or -1 for none. It starts from the CATEGORY_ID extra and is
     * replaced in onPageSelected.
     */
    public long selectedCategoryId;

    private View cartView;
    private TextView cartCountView;
    private View emptyView;
    private View floatBannerCartView;
    private BannerCartHelper bannerCartHelper;

    /**
     * Id of the category request in flight, 0 when none is pending. It blocks duplicate requests
     * and lets the handler drop responses to other requests.
     */
    private int requestId = 0;

    private TitleBarV1 titleBar;

    /**
     * categoryId goes under "cid", which initIntent reads into listCategoryId. The listCategoryId
     * argument goes under CATEGORY_ID, which initIntent reads into selectedCategoryId.
     */
    public static Intent buildIntent(Context context, long categoryId,
                                     long listCategoryId,
                                     String title) {
        Intent intent = new Intent(context, MallCategoryListActivity.class);
        intent.putExtra("cid", categoryId);
        intent.putExtra("title", title);
        intent.putExtra(CATEGORY_ID, listCategoryId);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the badge from the locally stored count on each resume, so the cart count
        // stays current whenever this screen comes back to the foreground.
        showCartCount(MallSp.getInstance().getMallCartCount());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is only created in initDataV1, so it can still be null here.
        if (bannerCartHelper != null) {
            bannerCartHelper.unBind();
        }
    }

    @Override
    public void initIntent(Intent intent) {
        super.initIntent(intent);
        if (intent == null) return;
        listCategoryId = intent.getLongExtra("cid", -1);
        title = intent.getStringExtra("title");
        selectedCategoryId = intent.getLongExtra(CATEGORY_ID, -1);
        // Tags this page's analytics info with the parent category id.
        pageExtInfo.put("pageitemId", String.valueOf(listCategoryId));
    }

    @Override
    public String getPageName() {
        return "Mall_Category_List";
    }

    @Override
    public int generateIdLayout() {
        return R.layout.activity_mall_category_level2;
    }

    @Override
    public void initViewsV1() {
        super.initViewsV1();
        initTitleBar();
        floatBannerCartView = findViewById(R.id.float_banner_cart_view);
        emptyView = findViewById(R.id.empty);
        mProgress = findViewById(R.id.progress);
        cartView = findViewById(R.id.cart_view);
        cartCountView = findViewById(R.id.cart_count);
        tabBar = findViewById(R.id.tabbar);
        tabBar.setSupportLargeFont(false);
        tabBar.setColor(getResources().getColor(R.color.text_primary), getResources().getColor(R.color.text_primary));
        tabBar.setTextSize(15, 16);
        viewPager = findViewById(R.id.viewpager);
        // Keeps up to two pages on each side of the current one attached, so neighbouring category
        // lists survive short swipes.
        viewPager.setOffscreenPageLimit(2);
        initCartView();
    }

    @Override
    public void initDataV1() {
        super.initDataV1();
        // Banner clicks are routed to onQbb6Click with the banner's url.
        bannerCartHelper = new BannerCartHelper(this, getPageNameWithId());
        bannerCartHelper.bind(floatBannerCartView, new BannerCartHelper.OnFloatBannerClickListener() {
            @Override
            public void onFloatBannerClick(String url) {
                onQbb6Click(url);
            }
        });
        // Sent after the helper is bound, so the response handler can pass the floated banner
        // straight to it.
        requestCategoryData();
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/mall/v4/goods/count", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A failed count response is ignored, leaving the badge as it was.
                if (BaseActivity.isMessageOK(msg)) {
                    MallGoodsCountRes res = (MallGoodsCountRes) msg.obj;
                    // A null response or a null count falls back to 0, which hides the badge.
                    int count = 0;
                    if (res != null) {
                        Integer countCount = res.getCount();
                        if (countCount != null) {
                            count = countCount;
                        }
                    }
                    showCartCount(count);
                }
            }
        });
        registerMessageReceiver("/mall/homepage/category/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                Bundle bundle = msg.getData();
                // A missing id reads as 0, which is never a pending request id, so such messages
                // are dropped.
                int requestId = bundle.getInt("requestId", 0);
                if (requestId == 0) {
                    return;
                }
                // ignore responses that belong to another request
                if (MallCategoryListActivity.this.requestId != requestId) {
                    return;
                }
                // Clear the id before handling the result so that requestCategoryData can issue a new
                // request.
                MallCategoryListActivity.this.requestId = 0;
                // Ends the loading state that requestCategoryData set with state 1, whatever the
                // outcome.
                setState(0, false, false, false);
                if (BaseActivity.isMessageOK(msg)) {
                    HomepageCategoryGoodsRes homepageCategory = (HomepageCategoryGoodsRes) msg.obj;
                    if (homepageCategory != null) {
                        bindCategoryData(homepageCategory);
                        // The banner view is only made visible here; without a banner its
                        // visibility is left to bindCategoryData's cart check.
                        if (homepageCategory.getFloatedBanner() != null) {
                            DWViewUtils.setViewVisible(floatBannerCartView);
                        }
                        if (bannerCartHelper != null) {
                            bannerCartHelper.loadFloatBanner(homepageCategory.getFloatedBanner());
                        }
                    } else {
                        // A successful but null body shows the empty view, while a failed request
                        // shows it with the last flag set.
                        showEmptyState(true);
                    }
                } else {
                    showEmptyState(false);
                }
            }
        });

    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        // With an empty title the title bar keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setTitleText(title);
        }
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View view) {
                finishActivity();
            }
        });
    }

    private void initCartView() {
        cartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MallCategoryListActivity.this, MallGoodsCartActivity.class);
                startActivity(intent);
                Map<String, String> param = new HashMap<>();
                // With no selected category, -1, the event is logged with an empty pageitemId.
                if (selectedCategoryId != -1) {
                    param.put("pageitemId", selectedCategoryId + "");
                } else {
                    param.put("pageitemId", "");
                }
                AliAnalytics.logMallV3(getPageNameWithId(), "Open_Cart", null, param);
            }
        });
    }

    private void requestCategoryData() {
        // Does nothing while a request is pending. An id of -1 is sent as null, so the request
        // omits that id.
        if (requestId == 0) {
            Long categoryId = selectedCategoryId != -1 ? Long.valueOf(selectedCategoryId) : null;
            Long mainCategoryId = listCategoryId != -1 ? Long.valueOf(listCategoryId) : null;
            requestId = MallMgr.getInstance().requestMallCategoryLevel2DetailData(mainCategoryId, categoryId);
            setState(1, false, true, false);
        }
    }

    private void bindCategoryData(HomepageCategoryGoodsRes categoryRes) {
        // The list is treated as empty when there are no categories, or when there is a single
        // category with no preloaded goods.
        if (CollectionUtils.isNullOrEmpty(categoryRes.getCategoryList())) {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, false);
            return;
        } else if (categoryRes.getCategoryList().size() == 1 && CollectionUtils.isNullOrEmpty(categoryRes.getGoodsList())) {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, false);
            return;
        }
        // V.tb turns the nullable flag into a boolean. When the cart is off, only cartView is
        // hidden and the floating view keeps its visibility.
        if (V.tb(categoryRes.getHasCart())) {
            DWViewUtils.setViewVisible(floatBannerCartView);
            DWViewUtils.setViewVisible(cartView);
        } else {
            DWViewUtils.setViewGone(cartView);
        }
        if (!TextUtils.isEmpty(categoryRes.getSearchQbb6Url())) {
            // Replaces any right-hand item with the search icon. With no search url, the title bar
            // is left unchanged.
            titleBar.removeRight();
            titleBar.addRightImage(R.drawable.ic_titlebarv1_search);
            titleBar.setOnRightItemClickListener(new TitleBarV1.OnRightItemClickListener() {
                @Override
                public void onRightItemClick(View view) {
                    onQbb6Click(categoryRes.getSearchQbb6Url());
                    Map<String, String> param = new HashMap<>();
                    if (selectedCategoryId != -1) {
                        param.put("pageitemId", selectedCategoryId + "");
                    } else {
                        param.put("pageitemId", "");
                    }
                    AliAnalytics.logMallV3(getPageNameWithId(), "Open_Search", null, param);
                }
            });
        }
        List<CommonTabItem> list = new ArrayList<>();
        int defaultIndex = 0;
        int i = 0;
        // Null categories are skipped and i counts only added items, so defaultIndex indexes list
        // and the pager. For [A, null, B(default)], list is [A, B] and defaultIndex is 1. If
        // several are marked default, the last one wins.
        for (HomepageCategory category : categoryRes.getCategoryList()) {
            if (category != null) {
                CommonTabItem item = new CommonTabItem(category.getCategoryId(), category.getTitle());
                if (category.isDefaultCategory()) {
                    defaultIndex = i;
                }
                list.add((item));
                i++;
            }
        }
        boolean multiTab = true;
        // Reached when every category entry was null.
        if (list.isEmpty()) {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, false);
            return;
        } else if (list.size() == 1) {
            multiTab = false;
            DWViewUtils.setViewGone(tabBar);
        } else {
            DWViewUtils.setViewVisible(tabBar);
            tabBar.initialize(list, defaultIndex);
            tabBar.setOnTabItemClickListener(new CommonTabBar.OnTabItemClickListener() {
                @Override
                public void onItemClick(CommonTabItem item, int position) {
                    viewPager.setCurrentItem(position, false);
                }
            });
        }
        // Page offset for the preloaded goods, which only the default page receives.
        int startIndex = V.ti(categoryRes.getStartIndex());
        pagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), listCategoryId, defaultIndex, startIndex, list, categoryRes.getGoodsList(), multiTab, categoryRes.isLoadMore());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Reset first so an out-of-range position or a null item leaves -1. V.tl also maps
                // a null tab id to -1.
                selectedCategoryId = -1;
                if (CollectionUtils.isValidPosition(position, list) && list.get(position) != null) {
                    selectedCategoryId = V.tl(list.get(position).getId(), -1L);
                }
                tabBar.setSelectedIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Opens the default tab. onPageSelected then updates selectedCategoryId and the tab bar
        // when this differs from the current page.
        viewPager.setCurrentItem(defaultIndex);
    }

    /**
     * Both branches show the empty view. Only the last flag differs, and it is true when the
     * request failed.
     */
    private void showEmptyState(boolean hasData) {
        if (hasData) {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, false);
        } else {
            DWViewUtils.setEmptyViewVisible(emptyView, this, true, true);
        }
    }

    private void showCartCount(int count) {
        if (cartCountView == null) {
            return;
        }
        if (count > 0) {
            cartCountView.setVisibility(View.VISIBLE);
            // Counts above 99 show the fixed max string instead of the number. For example, 150
            // shows that string and 7 shows "7".
            cartCountView.setText(count > 99 ? getString(R.string.str_mall_cart_count_max) : String.valueOf(count));
        } else {
            cartCountView.setVisibility(View.GONE);
        }
    }

    /**
     * Gives each tab its own MallCategoryListFragment. Pages that leave the offscreen range are
     * destroyed and later rebuilt through getItem.
     */
    static class CategoryPagerAdapter extends FragmentStatePagerAdapter {
        List<CommonTabItem> tabItems;
        private MallCategoryListFragment currentFragment;
        private long categoryId;
        private int defaultIndex;
        private int startIndex;
        private boolean multiTab;
        private List<MallHomeGoods> goodsList;
        private boolean loadMore;

        private CategoryPagerAdapter(FragmentManager fm, long categoryId,
                                     int defaultIndex, int startIndex,
                                     List<CommonTabItem> tabItems,
                                     List<MallHomeGoods> goodsList,
                                     boolean multiTab,
                                     boolean loadMore) {
            super(fm);
            this.tabItems = tabItems;
            this.categoryId = categoryId;
            this.defaultIndex = defaultIndex;
            this.startIndex = startIndex;
            this.multiTab = multiTab;
            this.loadMore = loadMore;
            this.goodsList = goodsList;
        }

        @Override
        public Fragment getItem(int i) {
            MallCategoryListFragment fragment = new MallCategoryListFragment();
            // A tab with a null id gives the fragment -1.
            long id = tabItems.get(i).getId() == null ? -1L : tabItems.get(i).getId().longValue();
            // only the default page receives the preloaded goods
            if (i == defaultIndex) {
                // Runs whenever getItem builds the default page, so a rebuilt default page again
                // starts from the response's goods, offset and loadMore flag.
                fragment.setInitData(categoryId, id, startIndex, loadMore, multiTab, goodsList);
            } else {
                fragment.setInitData(categoryId, id, multiTab);
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return tabItems.size();
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object obj) {
            // Records the page now in front before the base class updates fragment visibility.
            currentFragment = (MallCategoryListFragment) obj;
            super.setPrimaryItem(container, position, obj);
        }
    }

    /**
     * Called from the title bar's left item.
     */
    private void finishActivity() {
        finish();
    }
}
