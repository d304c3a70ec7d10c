/*
 * Shows a list of ad banners in an auto-scrolling pager that loops by reporting a very large
 * virtual page count and mapping each virtual position to a banner by modulo. setBanners stores
 * the list and sizes the pager from the first banner image. On the first non-empty list it jumps
 * to a middle virtual page aligned to banner 0, then refreshes the dot indicator and the adapter.
 * Page changes update the indicator and tell the listener which banner is now shown and whether a
 * touch caused it; taps on the pager and on each banner's close button also go to the listener.
 * The banners field is shared by the adapter, both listeners and toRealPosition, so positions only
 * mean something after setBanners has run.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.ad.view.AdBannerItem;
import com.dw.ad.view.CloseableBannerView;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoScrollViewPager;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.item.RecipeMainHeadBannersItem;

import java.util.List;

public class RecipeMainHeadBannersView extends RelativeLayout {
    private List<AdBannerItem>              banners;
    private AutoScrollViewPager             viewPager;
    private Indicator                       indicator;
    private int                             screenWidth;
    private View                            indicatorContainer;
    /**
     * Stays true until a non-empty list has been applied and the pager has jumped to its middle
     * page; later setBanners calls keep the current page.
     */
    private boolean                         initialPositionPending = true;
    private BannerPagerAdapter              adapter;
    private OnAdBannerItemClickListener     adBannerClickListener;
    private String                          pageName;

    public RecipeMainHeadBannersView(Context context) {
        this(context, null);
    }

    public RecipeMainHeadBannersView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecipeMainHeadBannersView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(context).inflate(R.layout.view_recipe_main_head_banner, this, true);

        setBackgroundResource(R.color.bg_card_item);

        viewPager = findViewById(R.id.vp_pgnt_head_ad_banner);
        indicator = findViewById(R.id.indicator);
        indicatorContainer = findViewById(R.id.ll_indicator);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                if (indicator != null) {
                    // The pager reports a virtual index, so it is reduced to the banner index
                    // before it reaches the dots.
                    indicator.setCurrentPage(toRealPosition(i));
                }
                if (adBannerClickListener != null) {
                    // Reads the pager's current item and bounds-checks it against the list, so a
                    // list replaced between the callback and this read does not index past its
                    // end.
                    int realPos = toRealPosition(viewPager.getCurrentItem());
                    if (banners != null && realPos >= 0 && realPos < banners.size()) {
                        if (viewPager.isStopByTouch()) {
                            //由手势触发的切换
                            adBannerClickListener.onAdBannerSelected(banners.get(realPos), true);
                        } else {
                            //自动轮播触发的切换
                            adBannerClickListener.onAdBannerSelected(banners.get(realPos), false);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewPager.setInterval(3000);//设置轮播间隔
        // A tap anywhere on the pager reports the banner under the current virtual page.
        viewPager.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adBannerClickListener != null) {
                    int realPos = toRealPosition(viewPager.getCurrentItem());
                    if (banners != null && realPos >= 0 && realPos < banners.size()) {
                        adBannerClickListener.onAdBannerClick(banners.get(realPos));
                    }
                }
            }
        });

        // Used by setBanners as the fixed width for banner images that arrive without a display
        // size.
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
     * mainHeadBannersItem must be non-null; its list may be null, which leaves the pager empty and
     * hides the indicator.
     */
    public void setBanners(RecipeMainHeadBannersItem mainHeadBannersItem) {
        banners = mainHeadBannersItem.mAdBanners;
        if (mainHeadBannersItem.mAdBanners != null) {
            boolean isViewInitialized = false;
            for (int i = 0; i < banners.size(); i++) {
                AdBannerItem adBannerItem = banners.get(i);
                if (adBannerItem.fileItemList != null && adBannerItem.fileItemList.size() > 0) {
                    FileItem fileItem = adBannerItem.fileItemList.get(0);
                    // Sizes are filled in only when width or height is zero, by passing
                    // screenWidth and the 0.45333335 factor to FileDataUtils; sizes already set
                    // are kept.
                    if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                        FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, screenWidth, 0.45333335F);
                    }
                    // Records the banner's position in the list on its first image.
                    fileItem.index = i;
                    // Only the first banner that has an image sets the pager height; the images of
                    // later banners never resize it.
                    if (!isViewInitialized) {
                        ViewGroup.LayoutParams viewParam = viewPager.getLayoutParams();
                        viewParam.height = fileItem.displayHeight;
                        viewPager.setLayoutParams(viewParam);
                        isViewInitialized = true;
                    }
                }
            }

            if (initialPositionPending) {
                int pos;
                if (banners != null && banners.size() > 0) {
                    //从中间位置开始，以便左右都能无限滑动
                    int startPos = 625000;
                    // Rounds 625000 down to a multiple of the list size so the start page maps to
                    // banner 0; with 3 banners, 625000 % 3 = 1, so pos = 624999 and 624999 % 3 =
                    // 0.
                    pos = startPos - startPos % banners.size();
                    if (adapter != null) {
                        // Notifies first so the pager learns the new page count before
                        // setCurrentItem jumps into it.
                        adapter.notifyDataSetChanged();
                    }
                    // With one banner getCount is 1 and pos is 625000, which is out of range, so
                    // the pager falls back to page 0.
                    if (adapter != null && pos >= 0 && pos < adapter.getCount()) {
                        viewPager.setCurrentItem(pos);
                    } else {
                        viewPager.setCurrentItem(0);
                    }
                    // Cleared only inside the non-empty branch, so a first call with an empty list
                    // leaves the jump pending for a later call.
                    initialPositionPending = false;
                }
            }
        }
        // Runs for null lists as well, so stale dots are hidden when the banners go away.
        updateIndicator();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Refreshes the dots and rebuilds the pages from the current banners list without replacing
     * it.
     */
    public void notifyDataSetChanged() {
        if (adapter != null) {
            updateIndicator();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Zero or one banner hides the dot container. Otherwise it sets one dot per banner, using the
     * focused and unfocused drawables and a 4 dp value, and then marks the current banner.
     */
    private void updateIndicator() {
        if (banners == null || banners.isEmpty() || banners.size() == 1) {
            IdeaViewUtils.setViewInVisible(indicatorContainer);
            return;
        } else {
            IdeaViewUtils.setViewVisible(indicatorContainer);
        }
        indicator.setPageCount(banners.size(), R.drawable.indicator_pgnt_head_banner_focused,
                R.drawable.indicator_pgnt_head_banner_unfocused,
                BTScreenUtils.dp2px(getContext(), 4));
        if (viewPager != null) {
            indicator.setCurrentPage(toRealPosition(viewPager.getCurrentItem()));
        }
    }

    /**
     * Maps a virtual page to a banner index, for example page 624999 with 3 banners gives 0; it
     * returns 0 when there are no banners, so callers still bounds-check.
     */
    private int toRealPosition(int pos) {
        return banners != null && !banners.isEmpty() ? pos % banners.size() : 0;
    }

    /**
     * Pages are rebuilt as new CloseableBannerView instances on every instantiate call, and the
     * banner index comes from toRealPosition.
     */
    class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            if (banners == null || banners.isEmpty()){
                return 0;
            }else {
                if(banners.size() == 1){
                    return 1;
                }
            }
            // Two or more banners get 1250000 virtual pages; starting near the middle (625000)
            // leaves about 625000 swipes in each direction before an end is reached.
            return 1250000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0.equals(arg1);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            CloseableBannerView bannerView = new CloseableBannerView(getContext());
            bannerView.getPicImg().setScaleType(ImageView.ScaleType.CENTER_CROP);
            bannerView.removeTopAndBottomPadding();
            bannerView.setCloseable(false);
            // Several virtual pages share one banner, for example pages 1, 4 and 7 all show banner
            // 1 when there are 3 banners.
            int realPosition = toRealPosition(position);
            FileItem fileItem = null;
            final AdBannerItem closeItem;
            if (banners != null) {
                AdBannerItem adBannerItem = banners.get(realPosition);
                closeItem = adBannerItem;
                bannerView.setBannerWithoutSetFileItem(adBannerItem);
                List<FileItem> fileItems = adBannerItem.getFileItemList();
                if (fileItems != null && fileItems.size() > 0) {
                    fileItem = fileItems.get(0);
                    // Clears the thumbnail only when the banner has an image to load in its place.
                    bannerView.setThumb(null);
                }
            } else {
                closeItem = null;
            }
            // fileItem stays null when the banner has no images or the list is null.
            ImageLoaderUtil.loadImage(fileItem, bannerView.getPicImg());
            bannerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ImageView picImg = bannerView.getPicImg();
            ViewGroup.LayoutParams layoutParams = picImg.getLayoutParams();
            // Forces the picture to fill the page in both directions whenever its height is not
            // already match-parent.
            if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                picImg.setLayoutParams(layoutParams);
            }
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            container.addView(bannerView);

            if (closeItem != null) {
                // Hooks the page into analytics under pageName, so setPageNameWithId must be
                // called before pages are built for them to carry the page name.
                AliAnalytics.instance.monitorParentView(bannerView, pageName, closeItem.logTrackInfoV2, null, null, closeItem.adTrackApiListV2);
            }
            // The close callback gets this whole banner view, the full list and the banner of this
            // page; closeItem is null when the list was null.
            bannerView.setOnCloseBtnClick(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adBannerClickListener != null) {
                        adBannerClickListener.onAdBannerCloseClick(RecipeMainHeadBannersView.this, banners, closeItem);
                    }
                }
            });
            return bannerView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View){
                View view = (View) object;
                if (view.getParent() != null){
                    container.removeView((View) object);
                }
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged discard and rebuild the live pages,
            // so changed banner data shows at once.
            return POSITION_NONE;
        }
    }

    public void setAdBannerClickListener(OnAdBannerItemClickListener adBannerClickListener) {
        this.adBannerClickListener = adBannerClickListener;
    }

    public interface OnAdBannerItemClickListener {

        /**
         * 当广告 Banner 被点击时调用。
         */
        void onAdBannerClick(AdBannerItem target);

        /**
         * 当广告 Banner 的 X 按钮被点击时调用。
         */
        void onAdBannerCloseClick(View bannerView, List<AdBannerItem> allBanners, AdBannerItem adBannerItem);

        /**
         * isTouch is the pager's isStopByTouch() at selection time: true for a swipe, false for an
         * auto-scroll step.
         */
        void onAdBannerSelected(AdBannerItem target, boolean isTouch);
    }

    /**
     * Read when each page is instantiated and passed to the analytics monitor.
     */
    public void setPageNameWithId(String pageName) {
        this.pageName = pageName;
    }
}
