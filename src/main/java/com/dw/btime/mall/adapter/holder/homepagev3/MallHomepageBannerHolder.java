/*
 * Shows a row of mall banners as an auto-scrolling image pager with a page indicator, and tapping
 * the current page logs a click and opens that banner's link. setInfo takes the banner item, keeps
 * its file list and calls refreshBanners. refreshBanners decides whether the pager loops, sets up
 * the indicator, attaches or refreshes the inner BannerPagerAdapter and picks the starting page.
 * Looping works by giving the adapter MAX_LENGTH pages and mapping each pager position back to a
 * banner with toRealPosition, modulo the banner count. On each page change the current pager
 * position is written back into the bound item, so a later rebind resumes on the same page.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoScrollViewPager;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.MallBanner;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageBannerItem;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MallHomepageBannerHolder extends MallBaseHomepageHolder {
    /**
     * Page count reported to the pager while looping; starting near the middle leaves about 625000
     * swipes in either direction before an end is reached.
     */
    public static final int MAX_LENGTH = 1250000;

    /**
     * Bound item; its index field holds the raw pager position across rebinds, with -1 meaning no
     * saved position, and realDataPos holds the matching banner index.
     */
    private MallHomepageBannerItem bannerItem;
    private List<FileItem> bannerFiles;
    private AutoScrollViewPager viewPager;
    private LinearLayout indicatorLayout;
    private Indicator indicator;
    /**
     * True only while more than one banner file is bound; it switches both the adapter's page
     * count and toRealPosition between looped and direct positions.
     */
    private boolean loop = true;
    /**
     * Created once and reused across binds, so later binds only need a data change notification.
     */
    private BannerPagerAdapter adapter;


    public MallHomepageBannerHolder(View itemView, final AliAnalytics mAliLog, final String mPageNameWithId, final boolean isSecond) {
        super(itemView, mAliLog, mPageNameWithId, isSecond);
        viewPager = findViewById(R.id.mall_viewpager);
        indicatorLayout = findViewById(R.id.mall_ll_indicator);
        indicator = findViewById(R.id.mall_indicator);
        viewPager.setInterval(4000);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    // The indicator has one dot per banner, so the huge looped position is reduced
                    // to a banner index first.
                    indicator.setCurrentPage(toRealPosition(position));
                }
                // Keeps the bound item in step with the pager so a recycled holder can restore
                // this page.
                saveCurrentIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        viewPager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBannerClick(isSecond, view);
            }
        });
    }

    /**
     * Maps the current pager page to a banner index. When that banner exists and has non-empty
     * data, it logs the click and then hands the data to MallUtils to open; a page without data
     * ignores the tap.
     */
    private void onBannerClick(boolean isSecond, View view) {
        int position = viewPager.getCurrentItem();
        int realPos = toRealPosition(position);
        if (bannerItem != null) {
            List<MallBanner> list = bannerItem.banners;
            if (ArrayUtils.inRange(list, realPos)) {
                MallBanner item = list.get(realPos);
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    AliAnalytics.logMallV3(mPageNameWithId, "Click", item.getLogTrackInfo(), MallUtils.getExtInfo(isSecond));
                    MallUtils.onQbb6Click(getContext(), item.getData());
                }
            }
        }
    }

    @Override
    public void setInfo(BaseItem item) {
        // Any other item type is ignored and the previous binding stays in place.
        if (item instanceof MallHomepageBannerItem) {
            bannerItem = (MallHomepageBannerItem) item;
            bannerFiles = bannerItem.bannerFileItem;
            refreshBanners();
        }
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getLongCartHeight(getContext());
    }

    private void refreshBanners() {
        // With no files the pager stops and its adapter is detached, so no stale pages remain on
        // screen.
        if (bannerFiles == null || bannerFiles.isEmpty()) {
            if (viewPager != null) {
                viewPager.stopAutoScroll();
                viewPager.setAdapter(null);
            }
            return;
        }
        if (viewPager == null) {
            return;
        }
        // A single banner neither loops nor shows an indicator, so the pager has exactly one page.
        if (bannerFiles.size() <= 1) {
            ViewUtils.setViewGone(indicatorLayout);
            loop = false;
        } else {
            ViewUtils.setViewVisible(indicatorLayout);
            loop = true;
            if (indicator != null) {
                int indicatorMargin = BTScreenUtils.dp2px(getContext(), 8);
                indicator.setPageCount(bannerFiles.size(), R.drawable.ic_mall_home_banner_indicator_focused_v3,
                        R.drawable.ic_mall_home_banner_indicator_unfocused_v3, indicatorMargin);
                // Only a saved positive index moves the indicator; the raw saved pager position is
                // reduced to a banner index first.
                if (bannerItem.index > 0) {
                    indicator.setCurrentPage(toRealPosition(bannerItem.index));
                }
            }
        }
        // Must run after loop is set, because getCount reads loop to choose between MAX_LENGTH and
        // the real count.
        updateAdapter();

        if (bannerFiles.size() > 1 && loop) {
            int largeCurrentIndex = MAX_LENGTH / 2;
            // Start on a multiple of the banner count so the first page shown is banner 0: with 3
            // banners, 625000 - (625000 % 3) = 625000 - 1 = 624999, and 624999 % 3 = 0.
            int index = largeCurrentIndex - (largeCurrentIndex % bannerFiles.size());
            // A saved position from an earlier bind wins over the computed middle start.
            viewPager.setCurrentItem(bannerItem.index != -1 ? bannerItem.index : index, false);
            viewPager.startAutoScroll();
        } else {
            viewPager.stopAutoScroll();
            // Without looping, positions are real banner indexes, so the default start is 0.
            viewPager.setCurrentItem(bannerItem.index != -1 ? bannerItem.index : 0, false);
        }
        // Saved right away because setCurrentItem without animation may not report a page change,
        // and the item must still hold the position.
        saveCurrentIndex(viewPager.getCurrentItem());
    }


    public void startAutoScroll() {
        // Resumes only when the pager currently has more than one child view, so a single-banner
        // pager stays still.
        if (viewPager != null && viewPager.getChildCount() > 1) {
            viewPager.startAutoScroll();
        }
    }

    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * The first call attaches the adapter, which makes the pager read the count. Later calls only
     * notify, and since getItemPosition returns POSITION_NONE, every live page is rebuilt from the
     * new data.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = new BannerPagerAdapter();
        }
        if (viewPager.getAdapter() != adapter) {
            viewPager.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    private int getBannerCount() {
        if (bannerFiles != null) {
            return bannerFiles.size();
        }
        return 0;
    }

    /**
     * Turns a pager position into a banner index: with 3 banners and looping, 625001 maps to
     * 625001 % 3 = 2. When not looping, or with no banners, the position is returned unchanged;
     * any exception yields 0.
     */
    private int toRealPosition(int position) {
        try {
            int realCount = getBannerCount();
            return (loop && realCount != 0) ? position % realCount : position;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Stores both the raw pager position, which refreshBanners restores with setCurrentItem, and
     * the banner index derived from it.
     */
    private void saveCurrentIndex(int index) {
        if (bannerItem != null) {
            bannerItem.index = index;
            bannerItem.realDataPos = toRealPosition(index);
        }
    }

    /**
     * Supplies banner pages to the pager and reuses page holders that destroyItem released.
     */
    class BannerPagerAdapter extends PagerAdapter {
        private List<BannerPageHolder> recycledHolders = new ArrayList<>();

        @Override
        public int getCount() {
            return loop ? MAX_LENGTH : getBannerCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Each page's view is itself the key object returned from instantiateItem.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View result = null;
            int realPosition = toRealPosition(position);
            MallBanner banner = null;
            if (bannerItem != null) {
                List<MallBanner> list = bannerItem.banners;
                if (ArrayUtils.inRange(list, realPosition)) {
                    banner = list.get(realPosition);
                }
            }
            if (ArrayUtils.inRange(bannerFiles, realPosition)) {
                FileItem item = bannerFiles.get(realPosition);
                if (item != null) {
                    BannerPageHolder holder = null;
                    if (!recycledHolders.isEmpty()) {
                        // Takes the oldest released holder; its view was removed from the
                        // container in destroyItem, so it can be added again.
                        holder = recycledHolders.remove(0);
                    }
                    if (holder == null) {
                        holder = new BannerPageHolder();
                        View view = LayoutInflater.from(getContext()).inflate(R.layout.webp_img_container_view, container, false);
                        holder.image = view.findViewById(R.id.img_view);
                        holder.itemView = view;
                        // The tag links the view back to its holder so destroyItem can return it
                        // to the pool.
                        view.setTag(holder);
                    }
                    result = holder.itemView;
                    ViewPager.LayoutParams layoutParams = new ViewPager.LayoutParams();
                    layoutParams.height = itemHeight;
                    holder.itemView.setLayoutParams(layoutParams);

                    // The display size is written onto the shared FileItem before loading, so the
                    // image is requested at the page's width and height.
                    item.displayWidth = itemWidth;
                    item.displayHeight = itemHeight;
                    item.isThumb = false;
                    ViewUtils.setViewVisible(holder.image);
                    ImageLoaderUtil.loadImage(getContext(), item, holder.image);
                }
            }
            if (result != null) {
                container.addView(result, 0);
                // Exposure is monitored only when banner metadata exists for this position.
                if (banner != null) {
                    HashMap<String, String> extInfo = MallUtils.getExtInfo(fromSecond);
                    mAliLog.monitorMallView(result, mPageNameWithId, banner.getLogTrackInfo(), extInfo);
                }
            }
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page and returns its holder to the pool; failures are caught and printed
            // so paging continues.
            try {
                View view = (View) object;
                container.removeView(view);
                BannerPageHolder holder = (BannerPageHolder) view.getTag();
                recycledHolders.add(holder);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Reports every page as changed, so notifyDataSetChanged discards and recreates all of
            // them with the new banners.
            return POSITION_NONE;
        }
    }

    /**
     * Page view plus its image view, stored as the view's tag for reuse.
     */
    class BannerPageHolder {
        public View itemView;
        public ImageView image;
    }
}
