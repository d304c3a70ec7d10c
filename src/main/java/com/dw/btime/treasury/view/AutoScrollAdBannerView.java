/*
 * Shows a horizontally paging, auto-advancing carousel of ad banners with a page indicator.
 * setAdBanners takes the banner list from a MultiAdBannerItem and sizes the pager to the tallest
 * banner image. On first load it jumps to a page near the middle of a very large virtual range, so
 * the user can swipe either way. The adapter reports that large count and maps each virtual page
 * back to a banner by modulo. Page changes and clicks reach OnAdBannerClickListener with the real
 * banner. Each page is registered with AliAnalytics under pageName.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.ad.view.AdBannerItem;
import com.dw.ad.view.CloseableBannerView;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.BTUriUtils;
import com.dw.btime.base_library.view.AutoScrollViewPager;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.MultiAdBannerItem;
import com.dw.core.utils.V;

import java.util.List;

public class AutoScrollAdBannerView extends FrameLayout {
    private AutoScrollViewPager viewPager;
    private Indicator indicator;
    private View indicatorLayout;
    private BannerPagerAdapter adapter;
    private List<AdBannerItem> adBanners;
    private boolean firstLoad = true;
    private OnAdBannerClickListener clickListener;
    //列表项监测用
    private String pageName;

    public AutoScrollAdBannerView(Context context) {
        this(context, null);
    }

    public AutoScrollAdBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout, attaches the adapter and wires page-change and click handling; banners
     * arrive later through setAdBanners.
     */
    public AutoScrollAdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_autoscroll_ad_banner, this, true);

        viewPager = (AutoScrollViewPager) findViewById(R.id.vp_ad_banner);
        indicator = (Indicator) findViewById(R.id.indicator_ad_banner);
        indicatorLayout = findViewById(R.id.ll_indicator);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The indicator shows the real banner index, not the virtual page number.
                if (indicator != null) {
                    indicator.setCurrentPage(getRealPosition(position));
                }
                if (clickListener != null && adBanners != null) {
                    int pos = getRealPosition(viewPager.getCurrentItem());
                    if (pos >= 0 && pos < adBanners.size()) {
                        // isStopByTouch is passed as the isFromTouch flag, so listeners can tell
                        // user swipes from automatic scrolling.
                        if (viewPager.isStopByTouch()) {
                            clickListener.onAdBannerSelected(adBanners.get(pos), true);
                        } else {
                            clickListener.onAdBannerSelected(adBanners.get(pos), false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        viewPager.setInterval(3000);
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A click is mapped to the current real banner, and is ignored when there is no
                // listener or no banner list.
                if (clickListener != null && adBanners != null) {
                    int position = getRealPosition(viewPager.getCurrentItem());
                    if (position >= 0 && position < adBanners.size()) {
                        clickListener.onAdBannerClick(adBanners.get(position));
                    }
                }
            }
        });
    }

    public boolean isAutoScroll() {
        return viewPager.isAutoScroll();
    }

    public void startAutoScroll() {
        viewPager.startAutoScroll();
    }

    public void stopAutoScroll() {
        viewPager.stopAutoScroll();
    }


    public void setAdBanners(MultiAdBannerItem multiAdBannerItem) {
        if (multiAdBannerItem == null)
            return;

        // The same list, compared with List.equals and so element by element, skips resizing,
        // repositioning and adapter refresh.
        if (this.adBanners != null && this.adBanners.equals(multiAdBannerItem.adBanners))
            return;

        this.adBanners = multiAdBannerItem.adBanners;

        int height = 0;
        if (multiAdBannerItem.getAllFileList() != null && !multiAdBannerItem.getAllFileList().isEmpty()) {

            for (FileItem fileItem : multiAdBannerItem.getAllFileList()) {
                if (fileItem == null)
                    continue;
                // Display sizes are computed once per file item; later calls reuse the stored
                // values.
                if (fileItem.displayWidth <= 0 || fileItem.displayHeight <= 0) {
                    FileData fileData = FileDataUtils.createFileData(fileItem.gsonData);
                    // Fallback height-to-width ratio, used when neither the file data nor the URL
                    // yields usable dimensions.
                    float ratio = 0.45333335f;
                    if (fileData != null) {
                        int width = V.ti(fileData.getWidth());
                        int h = V.ti(fileData.getHeight());
                        if (width > 0 && h > 0)
                            ratio = 1.0f * h / (width * 1.0f);
                    } else {
                        // When the file data cannot be parsed, width and height are read from the
                        // image URL instead.
                        int[] wh = BTUriUtils.parseWidthAndHeight(fileItem.url);
                        if (wh != null && wh.length >= 2) {
                            ratio = 1.0f * wh[1] / (wh[0] * 1.0f);
                        }
                    }

                    // Each banner spans the screen width, and its height is scaled by the ratio.
                    fileItem.displayWidth = BTScreenUtils.getScreenWidth(getContext());
                    fileItem.displayHeight = (int) (fileItem.displayWidth * ratio);
                }

                // The pager takes the tallest banner's height so that every banner fits.
                if (fileItem.displayHeight > 0 && fileItem.displayHeight > height) {
                    height = fileItem.displayHeight;
                }
            }
        }

        ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
        // With no usable size it falls back to a height of 160dp.
        if (height != 0) {
            lp.height = height;
        } else {
            lp.height = BTScreenUtils.dp2px(getContext(), 160);
        }
        viewPager.setLayoutParams(lp);

        // Only the first non-empty load jumps, so later updates keep the current page.
        if (firstLoad && adBanners != null && !adBanners.isEmpty()) {
            //为了让用户配置的广告第一个显示
            int item = 625000 - 625000 % adBanners.size();
            viewPager.setCurrentItem(item);
            firstLoad = false;
        }

        // The indicator is updated before the adapter refresh, so the page count matches the new
        // list.
        updateIndicator();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void updateIndicator() {
        if (indicator != null) {
            // With no banners only the indicator is hidden; with a single banner the whole
            // indicator layout is hidden.
            if (adBanners == null || adBanners.isEmpty()) {
                IdeaViewUtils.setViewGone(indicator);
            } else {
                if (adBanners.size() == 1) {
                    IdeaViewUtils.setViewGone(indicatorLayout);
                } else {
                    IdeaViewUtils.setViewVisible(indicatorLayout);
                    IdeaViewUtils.setViewVisible(indicator);
                    indicator.setPageCount(adBanners.size(), R.drawable.indicator_banner_focused, R.drawable.indicator_banner_unfocused, BTScreenUtils.dp2px(getContext(), 4));
                }
            }
        }
    }

    /**
     * Maps a virtual page to a banner index by modulo, returning 0 when there are no banners. With
     * 3 banners, page 625001 maps to 2.
     */
    private int getRealPosition(int position) {
        int ret = 0;
        if (adBanners != null && !adBanners.isEmpty()) {
            ret = position % adBanners.size();
        }
        return ret;
    }

    public void setOnAdBannerClickListener(OnAdBannerClickListener listener) {
        this.clickListener = listener;
    }

    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }

    /**
     * Callback for banner clicks and selections; isFromTouch reports whether a user touch stopped
     * the automatic scrolling.
     */
    public interface OnAdBannerClickListener {
        void onAdBannerClick(AdBannerItem adBannerItem);

        void onAdBannerSelected(final AdBannerItem adBannerItem, final boolean isFromTouch);
    }


    class BannerPagerAdapter extends PagerAdapter {

        /**
         * Twice the starting page, which leaves about 625000 pages on each side of the first
         * position.
         */
        private final static int MAX_ITEM_COUNT = 625000 * 2;

        private BannerPagerAdapter() {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            // A single banner gives one page, so it never wraps, and no banners gives an empty
            // pager.
            if (null != adBanners && !adBanners.isEmpty()) {
                if (adBanners.size() == 1) {
                    return 1;
                } else {
                    return MAX_ITEM_COUNT;
                }
            } else {
                return 0;
            }
        }

        @Override
        public void destroyItem(ViewGroup viewGroup, int position, Object object) {
            if (null != object) {
                viewGroup.removeView((View) object);
            }
        }

        /**
         * POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so a new
         * banner list shows at once.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * A fresh CloseableBannerView is built each time a page is instantiated.
         */
        @Override
        public Object instantiateItem(ViewGroup viewGroup, int position) {
            CloseableBannerView view = new CloseableBannerView(getContext());
            view.getPicImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.removeTopAndBottomPadding();
            AdBannerItem adBannerItem = null;
            int real = getRealPosition(position);
            FileItem fileItem = null;
            if (adBanners != null) {
                // A page is only requested when getCount is above zero, which requires a non-empty
                // list, so real is a valid index here.
                adBannerItem = adBanners.get(real);
                view.setBannerWithoutSetFileItem(adBannerItem);
                List<FileItem> fileItemList = adBannerItem.getFileItemList();
                if (fileItemList != null && fileItemList.size() > 0) {
                    fileItem = fileItemList.get(0);
                }
            }
            // fileItem stays null when there are no banners or the banner has no file items.
            ImageLoaderUtil.loadImage(fileItem, view.getPicImg());

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup.LayoutParams lp = view.getPicImg().getLayoutParams();
            // Forces the picture to fill the whole page so the CENTER_CROP scaling covers it.
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                view.getPicImg().setLayoutParams(lp);
            }
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            viewGroup.addView(view);
            if (adBannerItem != null) {
                //ali数据,list监测
                AliAnalytics.instance.monitorParentView(view, pageName, adBannerItem.logTrackInfoV2, null, null, adBannerItem.adTrackApiListV2);
            }
            // Banners in this carousel cannot be closed.
            view.setCloseable(false);
            return view;
        }
    }
}
