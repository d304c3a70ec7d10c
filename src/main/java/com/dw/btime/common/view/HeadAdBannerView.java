/*
 * Shows a horizontally auto-scrolling strip of ad banners, each page a ParentGGView whose first
 * image is loaded through the fragment and which is registered with AliAnalytics tracking.
 * setBanners stores the list, sizes the pager from the first image height, picks a start position
 * and refreshes the adapter. The adapter reports a huge page count for two or more banners, and
 * every pager position is folded back to a list index by toPageIndex. Selection, click and close
 * events go, with the matching AdBannerItem, to an optional OnAdBannerItemClickListener. pageName
 * and extInfo should be set before pages are created, since instantiateItem reads them.
 */
package com.dw.btime.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoScrollViewPager;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseFragment;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.item.PgntHeadBannersItem;
import com.dw.core.utils.ArrayUtils;

import java.util.HashMap;
import java.util.List;

public class HeadAdBannerView extends RelativeLayout {

    private AutoScrollViewPager viewPager;
    private Indicator indicator;
    private View indicatorLayout;
    private OnAdBannerItemClickListener clickListener;
    private AdBannerPagerAdapter adapter;
    private BaseFragment fragment;
    private List<AdBannerItem> banners;
    /**
     * True until the first setBanners call with a non-empty list has placed the pager; later calls
     * keep the current page.
     */
    private boolean needInitPosition = true;
    private int screenWidth;
    private AliAnalytics aliLog = AliAnalytics.instance;
    private String pageName;
    private HashMap<String, String> extInfo;
    /**
     * Horizontal inset in pixels; the default banner image width in setBanners is screenWidth
     * minus twice this value.
     */
    private final int padding;
    private ImageView line;
    private TextView tagTv;
    private ImageView closeIv;

    public HeadAdBannerView(Context context) {
        this(context, null);
    }

    public HeadAdBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates the layout into this view and hides the indicator and its container up front; the
     * mask image is tinted with the page background colour.
     */
    public HeadAdBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_head_banner, this, true);
        padding = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);

        line = findViewById(R.id.line);
        viewPager = (AutoScrollViewPager) findViewById(R.id.vp_pgnt_head_ad_banner);
        indicator = (Indicator) findViewById(R.id.indicator);
        indicator.setVisibility(View.GONE);
        indicatorLayout = findViewById(R.id.ll_indicator);
        indicatorLayout.setVisibility(View.GONE);
        tagTv = findViewById(R.id.tv_banner_tag);
        closeIv = findViewById(R.id.img_banner_close);
        ImageView ivMask = findViewById(R.id.iv_ad_mask);
        ivMask.setColorFilter(getResources().getColor(R.color.bg_page));
        findViewById(R.id.rl_ad_bar).setBackgroundResource(R.color.bg_card_item);

        adapter = new AdBannerPagerAdapter();
        viewPager.setAdapter(adapter);
        // Keeps the indicator in step with the selected page and reports the selected banner,
        // passing the pager's isStopByTouch() result along; the index check skips the callback
        // when the list is null or empty.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.setCurrentPage(toPageIndex(position));
                }
                if (clickListener != null) {
                    int idx = toPageIndex(viewPager.getCurrentItem());
                    if (banners != null && idx >= 0 && idx < banners.size()) {
                        if (viewPager.isStopByTouch()) {
                            clickListener.onAdBannerSelected(banners.get(idx), true);
                        } else {
                            clickListener.onAdBannerSelected(banners.get(idx), false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // 设置自动播放间隔
        viewPager.setInterval(3000);

        // Clicks on the pager resolve to the banner of the current page via toPageIndex; nothing
        // fires without a listener or banners.
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    int idx = toPageIndex(viewPager.getCurrentItem());
                    if (banners != null && idx >= 0 && idx < banners.size()) {
                        clickListener.onAdBannerClick(banners.get(idx));
                    }
                }
            }
        });

        screenWidth = BTScreenUtils.getScreenWidth(context);
    }

    public void stopAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    public void startAutoScroll() {
        if (viewPager != null) {
            viewPager.startAutoScroll();
        }
    }

    public boolean isAutoScroll() {
        if (viewPager != null) {
            return viewPager.isAutoScroll();
        }
        return false;
    }

    /**
     * The argument itself must be non-null. With a null mAdBanners list the image sizing,
     * positioning and close handler are skipped, but touch scrolling is enabled, the indicator
     * refreshed and the adapter, now reporting zero pages, notified.
     */
    public void setBanners(PgntHeadBannersItem pgntHeadBannersItem) {
        this.banners = pgntHeadBannersItem.mAdBanners;

        if (pgntHeadBannersItem.mAdBanners != null) {
            boolean append = false;
            int height = -1;
            for (int i = 0; i < banners.size(); i++) {
                AdBannerItem adBannerItem = banners.get(i);
                // Only the first file of each banner is used, and those FileItem objects are
                // changed in place, so the caller's list sees the new sizes and index.
                if (adBannerItem != null && ArrayUtils.isNotEmpty(adBannerItem.fileItemList)) {
                    FileItem fileItem = adBannerItem.fileItemList.get(0);
                    // A missing display size is filled in from a fixed width of screenWidth - 2 *
                    // padding and a 2/7 ratio; sizes already present are left alone.
                    if (fileItem.displayWidth==0 || fileItem.displayHeight==0) {
                        FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, (screenWidth - padding * 2), 2.0f / 7);
                    }

                    // The first banner with a positive display height decides the pager height for
                    // all pages; if none has one, the layout params are left untouched.
                    if (height == -1 && fileItem.displayHeight > 0) {
                        height = fileItem.displayHeight;
                        append = true;
                    }

                    fileItem.index = i;
                }
            }

            if (append){
                ViewGroup.LayoutParams lp = viewPager.getLayoutParams();
                if (lp != null && lp.height != height){
                    lp.height =  height;
                    viewPager.setLayoutParams(lp);
                }
            }

            // Rounds 625000 down to a multiple of the banner count so the start page maps to
            // banner 0, e.g. 3 banners: 625000 % 3 = 1, start 624999, and 624999 % 3 = 0. With one
            // banner the adapter has a single page, 625000 is not below 1, so position 0 is used.
            if (needInitPosition && ArrayUtils.isNotEmpty(banners)) {
                int startPos = 625000;
                //保证开始位置是在正中间
                startPos = startPos - startPos % banners.size();
                if (adapter != null && startPos < adapter.getCount()) {
                    viewPager.setCurrentItem(startPos, false);
                } else {
                    viewPager.setCurrentItem(0, false);
                }
                needInitPosition = false;
            }
            // Re-registered on every call; the listener receives the whole current list, and only
            // when it is non-empty.
            closeIv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null && banners != null && banners.size() > 0) {
                        clickListener.onAdBannerCloseClick(HeadAdBannerView.this, banners);
                    }
                }
            });
            // Here the tag text comes from the first banner, not from the page being shown.
            if (banners.size() > 0) {
                AdBannerItem adBannerItem = banners.get(0);
                setBannerWithoutSetFileItem(adBannerItem);
            }
        }
        // A single banner gets one page, so touch scrolling is turned off; zero or several banners
        // re-enable it.
        if (banners != null && banners.size() == 1){
            viewPager.disableTouchScroll();
        }else{
            viewPager.enableTouchScroll();
        }
        refreshIndicator();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Only touches the tag: shown with the ext info button title when that title is non-empty,
     * hidden when it is empty or the ext info is missing. A null item changes nothing.
     */
    public void setBannerWithoutSetFileItem(AdBannerItem adBannerItem) {
        if (adBannerItem != null) {
            if (adBannerItem.extInfo != null) {
                if (TextUtils.isEmpty(adBannerItem.extInfo.getBtnTitle())) {
                    IdeaViewUtils.setViewGone(tagTv);
                } else {
                    IdeaViewUtils.setViewVisible(tagTv);
                    tagTv.setText(adBannerItem.extInfo.getBtnTitle());
                }
            } else {
                IdeaViewUtils.setViewGone(tagTv);
            }
        }
    }

    /**
     * Rebuilds the indicator and, because getItemPosition returns POSITION_NONE, makes the pager
     * recreate its pages.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            refreshIndicator();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Indicator dots are configured only for two or more banners, with the count, the focused and
     * unfocused drawables, 4dp spacing and the current page.
     */
    private void refreshIndicator() {
        if (banners != null && !banners.isEmpty() && banners.size() != 1) {
            IdeaViewUtils.setViewGone(indicatorLayout);
            indicator.setPageCount(banners.size(), R.drawable.indicator_pgnt_head_banner_focused, R.drawable.indicator_pgnt_head_banner_unfocused, BTScreenUtils.dp2px(getContext(), 4));
            if (viewPager != null) {
                indicator.setCurrentPage(toPageIndex(viewPager.getCurrentItem()));
            }
        } else {
            IdeaViewUtils.setViewGone(indicatorLayout);
        }
    }

    /**
     * Folds a virtual pager position onto the list, e.g. position 625001 with 3 banners gives
     * 625001 % 3 = 2; an empty or null list yields 0.
     */
    private int toPageIndex(int position) {
        if (banners != null && !banners.isEmpty()) {
            return (position % banners.size());
        }
        return 0;
    }

    public void setFragment(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Null is ignored, so the current tracker is kept.
     */
    public void setAliLog(AliAnalytics aliLog) {
        if (aliLog != null) {
            this.aliLog = aliLog;
        }
    }

    public AliAnalytics getAliLog() {
        return this.aliLog;
    }

    public void setAdBannerClickListener(OnAdBannerItemClickListener onAdBannerClickListener) {
        this.clickListener = onAdBannerClickListener;
    }

    class AdBannerPagerAdapter extends PagerAdapter {

        private AdBannerPagerAdapter() {
        }

        /**
         * Zero banners give no pages and one banner gives a single page; two or more give 1250000
         * virtual pages so the strip can scroll a long way in either direction from the middle
         * start position.
         */
        @Override
        public int getCount() {
            if (banners == null || banners.isEmpty()) {
                return 0;
            } else {
                if (banners.size() == 1) {
                    return 1;
                } else {
                    return 1250000;
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view.equals(o);
        }

        /**
         * A fresh ParentGGView is built for every position; toPageIndex keeps the list index in
         * range whenever banners is non-empty.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ParentGGView itemView = new ParentGGView(getContext());
            itemView.getPicImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
            AdBannerItem adBannerItem = null;
            int idx = toPageIndex(position);
            FileItem thumb = null;
            if (banners != null) {
                adBannerItem = banners.get(idx);
                List<FileItem> thumbList = adBannerItem.getFileItemList();
                if (thumbList != null && thumbList.size() > 0) {
                    thumb = thumbList.get(0);
                }
            }
            // The image is loaded straight into the page's ImageView, with a null FileItem when
            // the banner has no files.
            ImageLoaderUtil.loadImage(fragment, thumb, itemView.getPicImg());

            itemView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            ViewGroup.LayoutParams lp = itemView.getPicImg().getLayoutParams();
            // Forces the picture to fill the page whenever its height is not already MATCH_PARENT.
            if (lp.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                itemView.getPicImg().setLayoutParams(lp);
            }
            if (itemView.getParent() != null) {
                ((ViewGroup) itemView.getParent()).removeView(itemView);
            }
            container.addView(itemView);
            // Banners with onceView equal to 0 are registered through monitorParentView, the rest
            // through monitorAdScrollBanner; both receive the current pageName and extInfo.
            if (adBannerItem != null) {
                if (adBannerItem.onceView == 0) {
                    aliLog.monitorParentView(itemView, pageName, adBannerItem.logTrackInfoV2, extInfo, null, adBannerItem.adTrackApiListV2);
                } else {
                    aliLog.monitorAdScrollBanner(itemView, pageName, adBannerItem.logTrackInfoV2, extInfo, adBannerItem.adTrackApiListV2);
                }
            }
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                View ad = (View) object;
                if (ad.getParent() != null) {
                    container.removeView(ad);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Makes every notifyDataSetChanged drop and rebuild all pages, so new banner data
            // always shows up.
            return POSITION_NONE;
        }
    }

    /**
     * Callbacks for a page click, a tap on the close button with the full list, and a newly
     * selected page.
     */
    public interface OnAdBannerItemClickListener {

        void onAdBannerClick(AdBannerItem adBannerItem);

        void onAdBannerCloseClick(View view, List<AdBannerItem> banners);

        void onAdBannerSelected(AdBannerItem adBannerItem, boolean isStopByTouch);
    }

    public void showLine(boolean isShow) {
        if (line != null) {
            line.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    public void setPageNameWithId(String pageNameWithId) {
        this.pageName = pageNameWithId;
    }

    public void setExtInfo(HashMap<String, String> extInfo) {
        this.extInfo = extInfo;
    }
}
