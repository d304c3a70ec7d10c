/*
 * Presents a native landing page as a vertical ViewPager2 with two pages: the video item at
 * position 0 and the image list at position 1. onFinishInflate must run before setInfo, since
 * setInfo installs the adapter on the pager found there. Page-scroll callbacks pause or resume
 * playback through the host activity. The AdVideoPlayerImp player callbacks are forwarded to the
 * video holder the adapter exposes. onActivityDestroy clears the items and destroys the holder.
 */
package com.dw.btime.ad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.dw.btime.R;
import com.dw.btime.ad.AdVideoBaseActivity;
import com.dw.btime.ad.AdVideoPlayerImp;
import com.dw.btime.ad.adapter.PageViewAdapter;
import com.dw.btime.ad.holder.AdVideoHolder;
import com.dw.btime.ad.item.AdImageListItem;
import com.dw.btime.ad.item.AdVideoItem;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.AdOverlayNativeLandingPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdFullScreenView extends FrameLayout implements AdVideoPlayerImp {
    private AdVideoBaseActivity videoActivity;
    private ViewPager2 viewPager;
    private PageViewAdapter pageAdapter;
    private List<BaseItem> items;
    private String logTrackInfo;
    private String pageName;

    public AdFullScreenView(Context context) {
        super(context);
    }

    public AdFullScreenView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdFullScreenView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        viewPager = findViewById(R.id.ad_detail_viewpager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        // With only two pages, a limit of 1 keeps the neighbouring page bound, so the video holder
        // can stay alive while the image page shows.
        viewPager.setOffscreenPageLimit(1);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // While the user drags from page 0 toward page 1, position stays 0 and
                // positionOffset grows from 0 to 1; at 0.6, for example, a playing video is
                // paused.
                if (position == 0) {
                    //position 为0的页面，翻屏过半后自动暂停播放
                    if (positionOffset >= 0.5f && videoActivity != null && videoActivity.isVideoPlaying()) {
                        videoActivity.pauseVideo();
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The bounds check also covers items emptied by onActivityDestroy.
                if (items != null && position >= 0 && position < items.size()) {
                    BaseItem item = items.get(position);
                    // This fires every time the image page is selected, so returning to it logs
                    // again.
                    if (item != null && item.itemType == 2) {
                        //记录详情页下滑手势
                        HashMap<String, String> utParamMap = new HashMap<>();
                        utParamMap.put("Type1", "Button");
                        utParamMap.put("Id1", "slip");
                        AliAnalytics.logAdV3(pageName, "Click",
                                logTrackInfo, utParamMap);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (videoActivity == null) {
                    return;
                }
                // Acting only when scrolling settles means a drag back to page 0 resumes playback,
                // and settling on any other page pauses it.
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    int curIndex = viewPager.getCurrentItem();
                    if (items != null && curIndex >= 0 && curIndex < items.size()) {
                        BaseItem item = items.get(curIndex);
                        if (item != null) {
                            if (item.itemType == 1) {
                                videoActivity.playVideo();
                            } else {
                                videoActivity.pauseVideo();
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setInfo(AdOverlayNativeLandingPage page, AdVideoBaseActivity activity) {
        this.videoActivity = activity;
        // activity is dereferenced here and must not be null. page may be null, in which case both
        // items are built without data.
        this.pageName = videoActivity.getPageNameWithId();
        if (page != null) {
            this.logTrackInfo = page.getLogTrackInfo();
        }
        // The insertion order fixes the positions the scroll callbacks rely on: index 0 has
        // itemType 1 (video) and index 1 has itemType 2 (images).
        items = new ArrayList<>();
        AdVideoItem videoItem = new AdVideoItem(1, page);
        items.add(videoItem);
        AdImageListItem listItem = new AdImageListItem(2, page);
        items.add(listItem);
        pageAdapter = new PageViewAdapter(items, activity);
        viewPager.setAdapter(pageAdapter);
    }


    @Override
    public void onReady() {

    }

    @Override
    public void onPlay() {
        if (getVideoHolder() != null) {
            getVideoHolder().onPlay();
        }
    }

    @Override
    public void onFirstFrameRender() {
        if (getVideoHolder() != null) {
            getVideoHolder().onFirstFrameRender();
        }
    }

    @Override
    public void onLoading() {
        if (getVideoHolder() != null) {
            getVideoHolder().onLoading();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int rotationDegrees, float pixelWidthHeightRatio) {
        // height must be non-zero because it is the divisor of the aspect ratio below.
        if (getVideoHolder() != null && getVideoHolder().getTextureView() != null && height != 0) {
            AutoFixedTextureView textureView = getVideoHolder().getTextureView();
            ViewGroup.LayoutParams lp = textureView.getLayoutParams();
            //按屏幕宽度和视频宽高比计算显示高度
            int coverWidth = BTScreenUtils.getScreenWidth(getContext());
            // Example: a 1080-pixel screen and a 1920x1080 video give 1080 * 1080 / 1920 = 607 in
            // integer division.
            int coverHeight = coverWidth * height / width;
            // Layout params are replaced only when the measured height differs, which avoids a
            // relayout on repeated size reports.
            if (textureView.getHeight() != coverHeight && lp != null) {
                lp.width = coverWidth;
                lp.height = coverHeight;
                textureView.setLayoutParams(lp);
            }
            // The ratio folds in the pixel aspect: a width of 1920, a height of 1080 and a pixel
            // ratio of 1.0 give about 1.78.
            getVideoHolder().getTextureView().setAspectRatio((width * pixelWidthHeightRatio) / height);
        }
    }

    @Override
    public void onError() {
        if (getVideoHolder() != null) {
            getVideoHolder().onError();
        }
    }

    @Override
    public void onActivityResume() {
        // Resumes only if the holder exists and the current page is the video page; on the image
        // page, playback stays paused.
        if (viewPager != null && items != null) {
            if (getVideoHolder() != null) {
                int curIndex = viewPager.getCurrentItem();
                if (curIndex >= 0 && curIndex < items.size()) {
                    BaseItem item = items.get(curIndex);
                    if (item != null && item.itemType == 1) {
                        if (videoActivity != null) {
                            videoActivity.playVideo();
                        }
                    }
                }
            }

        }
    }

    @Override
    public void onActivityDestroy() {
        if (items != null) {
            // Emptying items makes later page callbacks fail their bounds checks and do nothing.
            items.clear();
        }
        if (getVideoHolder() != null) {
            getVideoHolder().destroy();
        }
    }

    public AdVideoHolder getVideoHolder() {
        // Null until setInfo has created the adapter, so every forwarded player callback checks it
        // first.
        if (pageAdapter != null) {
            return pageAdapter.getVideoHolder();
        }
        return null;
    }

}
