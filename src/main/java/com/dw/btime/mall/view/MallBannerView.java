/*
 * Shows a horizontally paged banner of pictures, with at most one video in front, inside an
 * AutoScrollViewPager. The banner also has a page indicator, an optional text caption and a delete
 * button. Callers pass either picture URLs plus an optional video URL through updateList, or a
 * SaleItem through update; both paths rebuild the shared items list, size the pager from the first
 * item and install BannerAdapter. In loop mode the adapter reports a very large page count, and
 * every position is mapped back to an item by modulo. One MallGoodVideoView is shared by the video
 * pages and moved between containers; it is paused on page selection, on the STOP_MALL_VIDEO
 * message and through pauseVideo.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dw.ad.view.CloseableBannerView;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.PhotoItem;
import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.view.AutoScrollViewPager;
import com.dw.btime.base_library.view.Indicator;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.sale.SaleItem;
import com.dw.btime.dto.mall.sale.SaleItemData;
import com.dw.btime.mall.R;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own pager's page change listener (installed in refreshLayout) and as its event-up
 * listener, which does nothing here.
 */
public class MallBannerView extends RelativeLayout
        implements ViewPager.OnPageChangeListener, AutoScrollViewPager.OnEventUpListener {
    /**
     * Message name this view registers for while attached; any message delivered under it pauses
     * the video.
     */
    public static final String STOP_MALL_VIDEO = "Stop_Mall_Video";
    private Context context;
    private int screenWidth;
    private int imgHeight;

    /**
     * Pages in display order: when a video exists it sits at index 0 and the pictures follow; null
     * after onDestroy.
     */
    private List<BaseItem> items;
    /**
     * When true the adapter reports 1250000 pages and positions wrap by modulo; updateList forces
     * it false for a single item.
     */
    private boolean loop;

    private Indicator indicator;
    private ImageView detailPhotoView;

    private AutoScrollViewPager viewPager;
    private ImageView deleteButton;
    private BannerAdapter pagerAdapter;

    private View bannerLayout;
    private View indicatorLayout;
    private ViewStub detailStub;
    private View detailView;
    private TextView detailText;
    private SaleItem saleItem;

    /**
     * Lazily filled caches for the first picture's url and cached file.
     */
    private String firstImageUrl;
    private String firstImageFile;
    /**
     * Width divided by height, used for the pager height when the first picture gives no usable
     * width, e.g. 1080 / 1.5 = 720.
     */
    private float imageRatio;

    /**
     * Set by buildItems when a non-empty video URL was given; the click index shift and the video
     * calls depend on it.
     */
    private boolean hasVideoItem;
    /**
     * Created once by the adapter and reused for every video page; released in onDestroy.
     */
    private MallGoodVideoView videoView;
    private MallGoodVideoView.OnSilenceListener silenceListener;

    /**
     * Gates auto-scrolling in refreshLayout, onPause and onResume; the constructors set it false.
     */
    private boolean autoScroll;

    private OnBannerClickListener bannerClickListener;
    private OnBannerSelectedListener bannerSelectedListener;

    public boolean hasVideo() {
        return hasVideoItem;
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    public interface OnBannerClickListener {
         void onBannerClick(int index);

         void onSlide();

         void onDetailPhoto();
    }

    public interface OnBannerSelectedListener {
        void onBannerSelected(int index);
    }

    /**
     * All three constructors only reset the same defaults; child views are looked up later in
     * onFinishInflate.
     */
    public MallBannerView(Context context) {
        super(context);

        imgHeight = 0;
        screenWidth = 0;
        loop = false;

        autoScroll = false;
        this.context = context;
    }

    public MallBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imgHeight = 0;
        screenWidth = 0;
        loop = false;
        autoScroll = false;
        this.context = context;
    }

    public MallBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        imgHeight = 0;
        screenWidth = 0;
        loop = false;
        autoScroll = false;
        this.context = context;
    }

    /**
     * Returns the cached url, else the url of the first file of the first picture item (itemType
     * 0), which skips a leading video; null when no such item exists. A null or empty url is not
     * cached, so the search repeats on the next call.
     */
    public String getFirstImageUrl() {
        if (!TextUtils.isEmpty(firstImageUrl)) {
            return firstImageUrl;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof PhotoItem && item.itemType == 0) {
                    List<FileItem> fileItemList = item.getFileItemList();
                    if (fileItemList != null && !fileItemList.isEmpty()) {
                        FileItem fileItem = fileItemList.get(0);
                        if (fileItem != null) {
                            firstImageUrl = fileItem.url;
                            return firstImageUrl;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same search as getFirstImageUrl, but it returns and caches the local cached file path.
     */
    public String getFirstImageFile() {
        if (!TextUtils.isEmpty(firstImageFile)) {
            return firstImageFile;
        }
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                BaseItem item = items.get(i);
                if (item instanceof PhotoItem && item.itemType == 0) {
                    List<FileItem> fileItemList = item.getFileItemList();
                    if (fileItemList != null && !fileItemList.isEmpty()) {
                        FileItem fileItem = fileItemList.get(0);
                        if (fileItem != null) {
                            firstImageFile = fileItem.cachedFile;
                            return firstImageFile;
                        }
                    }
                }
            }
        }
        return null;
    }

    public void setOnBannerSelectedListener(OnBannerSelectedListener onBannerSelectedListener) {
        this.bannerSelectedListener = onBannerSelectedListener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered on attach and removed on detach, so the looper holds the listener only while
        // the view is in a window.
        DWMessageLoopMgr.getMessageLooper().registerReceiver(STOP_MALL_VIDEO, messageListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageListener);
    }

    private BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        @Override
        public void onMessage(Message msg) {
            if (videoView != null) {
                videoView.pause();
            }
        }
    };

    /**
     * Looks up the child views after inflation and wires their click handlers; the page change
     * listener is added later in refreshLayout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            DisplayMetrics dm = getResources().getDisplayMetrics();
            // screenWidth is the page width used by every height calculation and by each page's
            // image size.
            screenWidth = dm.widthPixels;

            bannerLayout = findViewById(R.id.banner);
            indicator = (Indicator) findViewById(R.id.indicator);
            indicatorLayout = findViewById(R.id.ll_indicator);
            viewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
            viewPager.setOnEventUpListener(this);
            viewPager.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Maps the pager position to an item index; with a video at index 0, picture
                    // pages are shifted down by one, so the listener gets picture indices. For
                    // example, items [video, a, b] on page 2 report 1, while the video page and
                    // the first picture both report 0.
                    if (viewPager == null || viewPager.getChildCount() <= 0) return;
                    int index = toRealPosition(viewPager.getCurrentItem());
                    if (hasVideoItem && index > 0) index--;
                    if (bannerClickListener != null) bannerClickListener.onBannerClick(index);
                }
            });
            detailStub = (ViewStub) findViewById(R.id.detail);
            detailPhotoView = (ImageView) findViewById(R.id.iv_detail_photo);
            detailPhotoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onDetailPhoto();
                    }
                }
            });
            deleteButton = (ImageView) findViewById(R.id.btn_del);
            deleteButton.setVisibility(GONE);
            deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager == null || viewPager.getChildCount() <= 0
                            ) return;
                    // Clearing items makes getCount return 0, so the notify drops every page; the
                    // list object itself stays, unlike after onDestroy.
                    items.clear();
                    setBannerVisible(false);
                    if (pagerAdapter != null) {
                        pagerAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Resources.NotFoundException e) {
            BTLog.e("btime", "Can't find necessary layout elements for TitleBar");
        }
    }

    /**
     * Inflates the caption stub on first use; a ViewStub can inflate only once, so showDetail
     * calls this only while detailView is null.
     */
    private void inflateDetail() {
        detailView = detailStub.inflate();
        detailText = ((TextView)detailView.findViewById(R.id.detail_tv));
        // Lifts any line limit so the whole description shows.
        detailText.setMaxLines(Integer.MAX_VALUE);
    }

    private void setDetailVisible(boolean visible){
        if (detailView == null) return;
        if (visible) {
            if (detailView.getVisibility() == View.INVISIBLE ||
                    detailView.getVisibility() == View.GONE) {
                detailView.setVisibility(View.VISIBLE);
            }
        } else {
            if (detailView.getVisibility() == View.VISIBLE) {
                detailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public toggle for the detail photo button; it does nothing if the view was not found.
     */
    public void setDetailPhotoVisible(boolean visible) {
        if (detailPhotoView == null) return;
        if (visible) {
            if (detailPhotoView.getVisibility() == View.INVISIBLE ||
                    detailPhotoView.getVisibility() == View.GONE) {
                detailPhotoView.setVisibility(View.VISIBLE);
            }
        } else {
            if (detailPhotoView.getVisibility() == View.VISIBLE) {
                detailPhotoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Non-empty content inflates the caption if needed and shows its trimmed text; null or empty
     * content hides the caption without inflating it.
     */
    private void showDetail(String content) {
        if (!TextUtils.isEmpty(content)) {
            if (detailView == null) {
                inflateDetail();
            }
            if (detailText != null) {
                detailText.setText(content.trim());
            }
            setDetailVisible(true);
        } else {
            setDetailVisible(false);
        }
    }

    /**
     * realPosition counts only the entries with a picture, as the pages do. Out-of-range positions
     * return early and leave the previous detail text showing.
     */
    private void updateDetail(int realPosition) {
        if (saleItem == null || saleItem.getList() == null || saleItem.getList().isEmpty()) {
            return;
        }
        if (realPosition < 0 || realPosition >= saleItem.getList().size()) {
            return;
        }
        int index = -1;
        for (SaleItemData saleItemData : saleItem.getList()) {
            if (saleItemData != null && !TextUtils.isEmpty(saleItemData.getPicture())) {
                index++;
                if (index == realPosition) {
                    showDetail(saleItemData.getDes());
                    return;
                }
            }
        }
    }

    private void setBannerVisible(boolean visible) {
        if (bannerLayout == null) return;
        if (visible) {
            if (bannerLayout.getVisibility() == View.INVISIBLE ||
                    bannerLayout.getVisibility() == View.GONE) {
                bannerLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (bannerLayout.getVisibility() == View.VISIBLE) {
                bannerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * positon 转为 realPosition
     * @param position pagerAdapter 中的位置
     * @return 循环模式下 position 可能大于数据数量，所以需要取余；数据为空时返回 -1
     */
    private int toRealPosition(int position) {
        if (items == null || items.isEmpty()) {
            return -1;
        }
        // Unlike BannerAdapter.getRealPosition this always takes the modulo, even with loop off,
        // where positions are already below the size.
        int realPosition = position % items.size();
        return realPosition;
    }

    public void setOnBannerClickListener(OnBannerClickListener onBannerClickListener) {
        this.bannerClickListener = onBannerClickListener;
    }

    /**
     * Turns picture URLs into PhotoItems with ids counting down from -100, skipping empty URLs. A
     * non-empty video URL becomes a video PhotoItem (itemType 2), whose addOnItem is the first
     * picture, used as its preview. If addFileItem yields no file item, the method returns before
     * assigning items, so the previous list stays.
     */
    private void buildItems(List<String> imageItemList, String videoUrl, float imageRatio) {
        this.imageRatio = imageRatio;
        // Cleared so getFirstImageUrl recomputes from the new list.
        firstImageUrl = null;
        List<BaseItem> itemList = new ArrayList<>();
        PhotoItem firstPhotoItem=null;
        if (imageItemList != null) {
            long itemID = -100;
            for (int i = 0; i < imageItemList.size(); i++) {
                String picture = imageItemList.get(i);
                if (!TextUtils.isEmpty(picture)) {
                    PhotoItem photoItem = new PhotoItem(0);
                    photoItem.id = itemID--;
                    BaseItem.addFileItem(picture, photoItem, 1);
                    if (photoItem.getFileItemList() == null || photoItem.getFileItemList().isEmpty()) {
                        return;
                    }
                    FileItem fileItem = photoItem.getFileItemList().get(0);
                    // When addFileItem filled gsonData, fileData is also built from the same
                    // source string; setImgHeight reads its width and height.
                    if (!TextUtils.isEmpty(fileItem.gsonData)) {
                        fileItem.fileData = FileDataUtils.createFileData(picture);
                    }
                    itemList.add(photoItem);
                    if (firstPhotoItem == null) {
                        firstPhotoItem = photoItem;
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            hasVideoItem = true;
            PhotoItem photoItem = new PhotoItem(2);
            BaseItem.addFileItem(videoUrl, photoItem, 1);
            if (photoItem.getFileItemList() == null || photoItem.getFileItemList().isEmpty()) {
                return;
            }
            FileItem videoFileItem = photoItem.getFileItemList().get(0);
            if (!TextUtils.isEmpty(videoFileItem.gsonData)) {
                videoFileItem.fileData = FileDataUtils.createFileData(videoUrl);
            }
            photoItem.addOnItem = firstPhotoItem;
            // Inserted at index 0, so with a video the pictures occupy indices 1 to n.
            itemList.add(0, photoItem);
        } else {
            hasVideoItem = false;
        }
        items = itemList;
    }

    /**
     * Rebuilds items, shows the indicator only for more than one page, sizes the pager from the
     * first item and refreshes the adapter. An empty result detaches the adapter and hides the
     * banner. Call setViewpagerLoop first, since refreshLayout and getCount read loop.
     */
    public void updateList(List<String> imageItemList, String videoUrl, float imageRatio) {
        buildItems(imageItemList, videoUrl, imageRatio);
        PhotoItem photoItem = null;
        if (ArrayUtils.isNotEmpty(items)) {
            if (items.size() == 1) {
                setIndicatorVisibility(false);
                // A single page never loops, whatever setViewpagerLoop set.
                loop = false;
            } else {
                setIndicatorVisibility(true);
            }
            BaseItem item = items.get(0);
            if (item != null && (item.itemType == 0
                    || item.itemType == 2)) {
                photoItem = (PhotoItem) item;
            }
            setImgHeight(photoItem);
            if (viewPager == null) return;
            refreshLayout();
            setBannerVisible(true);
        } else {
            if (viewPager != null) {
                // Dropping the adapter lets refreshLayout create a fresh one on the next non-empty
                // update.
                viewPager.setAdapter(null);
                pagerAdapter = null;
            }
            setBannerVisible(false);
        }
    }


    /**
     * Keeps the SaleItem for captions and shows its pictures without a video; a null item or list
     * leaves the banner unchanged. A list with no pictures yields a null picture list, which
     * updateList treats as empty, hiding the banner.
     */
    public void update(SaleItem si, float imageRatio) {
        if (si == null || si.getList() == null) {
            return;
        }
        List<String> imgList = extractPictures(si.getList());
        this.saleItem = si;
        updateList(imgList, null, imageRatio);
    }

    /**
     * Returns null, not an empty list, when no entry has a picture.
     */
    private List<String> extractPictures(List<SaleItemData> saleItemDataList) {
        List<String> pictureList = null;
        if (saleItemDataList != null) {
            for (int i = 0; i < saleItemDataList.size(); i++) {
                SaleItemData saleItemData = saleItemDataList.get(i);
                if (saleItemData == null) continue;
                String picture = saleItemData.getPicture();
                if (!TextUtils.isEmpty(picture)) {
                    if (pictureList == null) {
                        pictureList = new ArrayList<>();
                    }
                    pictureList.add(picture);
                }
            }
        }
        return pictureList;
    }


    public void setIndicatorVisibility(boolean visibility) {
        if (indicatorLayout != null) {
            indicatorLayout.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    private int getSize() {
        return items  == null  ? 0 : items.size();
    }

    public void stopViewpagerAutoScroll() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
        }
    }

    /**
     * Despite its parameter name this sets loop only; autoScroll is untouched.
     */
    public void setViewpagerLoop(boolean autoScroll) {
        loop = autoScroll;
    }

    /**
     * Stops scrolling, detaches the adapter, releases the video and drops items. viewPager becomes
     * null, so a later updateList still sizes the height but returns before refreshing.
     */
    public void onDestroy() {
        if (viewPager != null) {
            viewPager.stopAutoScroll();
            viewPager.setAdapter(null);
            viewPager = null;
        }
        if (videoView != null) {
            videoView.release();
        }
        if (items != null) {
            items.clear();
            items = null;
        }
    }

    /**
     * Stops auto-scroll only when it was enabled and running; the video gets its own onPause
     * either way.
     */
    public void onPause() {
        if (viewPager != null && autoScroll && viewPager.isAutoScroll()) {
            viewPager.stopAutoScroll();
        }
        if (videoView != null) {
            videoView.onPause();
        }
    }

    /**
     * Does nothing until an adapter exists and a video item is present.
     */
    public void pauseVideo() {
        if (!hasVideoItem || pagerAdapter == null) return;
        if (videoView != null) {
            videoView.pause();
        }
    }

    /**
     * Auto-scroll restarts only when autoScroll is set; the video gets its own onResume either
     * way.
     */
    public void onResume() {
        if (viewPager != null) {
            if (autoScroll) viewPager.startAutoScroll();
        }
        if (videoView != null) {
            videoView.onResume();
        }
    }

    public void setVolume(int volume) {
        if (!hasVideoItem || pagerAdapter == null) return;
        if (videoView != null) {
            videoView.setVolume(volume);
        }
    }

    @Override
    public void onUp() {

    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    /**
     * Only with exactly two items and an existing video view. With two items the adapter builds a
     * new video container on every instantiation, so when the video page scrolls into view the
     * shared video view is moved into its empty container.
     */
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        if (items == null || pagerAdapter == null || videoView == null || getSize() != 2) {
            return;
        }
        int addPos = -1;
        int realPos = pagerAdapter.getRealPosition(arg0);
        // The video page is either the current position arg0 or the next one; e.g. with loop on
        // and items [video, a], arg0 = 7 maps to index 1, so position 8 is checked and maps to the
        // video.
        if (items.get(realPos).itemType == 2) {
            addPos = arg0;
        } else {
            realPos = pagerAdapter.getRealPosition(arg0 + 1);
            if (realPos < getSize() && items.get(realPos).itemType == 2) {
                addPos = arg0 + 1;
            }
        }
        if (addPos == -1) return;
        // Containers are found by the position tag set in instantiateItem; a container that
        // already has a child is left alone.
        int count = viewPager.getChildCount();
        for(int i = 0; i < count; i++) {
            View tmp = viewPager.getChildAt(i);
            if (tmp instanceof FrameLayout && tmp.getTag() != null) {
                Object objTag = tmp.getTag();
                if (objTag instanceof Integer) {
                    if (objTag.equals(addPos)) {
                        FrameLayout fl = (FrameLayout) tmp;
                        if (fl.getChildCount() == 0) {
                            // A view can have only one parent, so it is detached from its current
                            // container first.
                            ViewParent parent = videoView.getParent();
                            if (parent instanceof ViewGroup) {
                                ((ViewGroup)parent).removeView(videoView);
                            }
                            fl.addView(videoView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageSelected(int arg0) {
        if(indicator != null) {
            indicator.setCurrentPage(toRealPosition(arg0));
        }
        updateDetail(toRealPosition(arg0));
        if (hasVideoItem && pagerAdapter != null) {
            if (videoView != null) {
                videoView.pause();
            }
        }
        if (bannerSelectedListener != null) {
            bannerSelectedListener.onBannerSelected(toRealPosition(arg0));
        }
    }

    public void setSilenceListener(MallGoodVideoView.OnSilenceListener silenceListener) {
        this.silenceListener = silenceListener;
    }

    /**
     * A video first item gives a square page (screenWidth). A picture with known size keeps its
     * aspect ratio, e.g. 800 x 600 on a 1080 screen gives 600 * 1080 / 800 = 810. A zero width
     * uses screenWidth / imageRatio. imgHeight is not reset first, so a first item that gives no
     * height keeps the previous value unless that value is not positive.
     */
    private void setImgHeight(PhotoItem photoItem) {
        if (photoItem != null) {
            if (photoItem.itemType == 2) {
                imgHeight = screenWidth;
            } else if (ArrayUtils.isNotEmpty(photoItem.getFileItemList())) {
                List<FileItem> fileItemList = photoItem.getFileItemList();
                FileItem fileItem =  fileItemList.get(0);
                if (fileItem.fileData != null) {
                    FileData fileData = (FileData) fileItem.fileData;
                    int width = (fileData.getWidth() != null ? fileData.getWidth() : 0);
                    int height = (fileData.getHeight() != null ? fileData.getHeight() : 0);
                    if (width <= 0) {
                        imgHeight = (int) (screenWidth / imageRatio);
                    } else {
                        imgHeight = height * screenWidth / width;
                    }
                }
            }
        }
        // Fallback when nothing produced a positive height.
        if (imgHeight <= 0) {
            imgHeight = (int) (screenWidth / imageRatio);
        }
    }

    /**
     * Applies imgHeight to the pager, creates or notifies the adapter, jumps to the start page and
     * sets up the indicator. The cast requires the pager's layout params to be FrameLayout params.
     */
    private void refreshLayout() {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) viewPager.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, imgHeight);
        } else {
            lp.width = LayoutParams.MATCH_PARENT;
            lp.height = imgHeight;
        }
        viewPager.setLayoutParams(lp);
        // With getItemPosition returning POSITION_NONE, notifyDataSetChanged rebuilds every page
        // for the new items.
        if (pagerAdapter == null) {
            pagerAdapter = new BannerAdapter();
            viewPager.setAdapter(pagerAdapter);
        } else {
            pagerAdapter.notifyDataSetChanged();
        }
        int startPos = 0;
        if (items.size() != 1) {
            if (loop) {
                // Starts near the middle of the 1250000 pages, at a multiple of the item count, so
                // the first item shows with room to swipe both ways; e.g. 3 items give 625000 - 1
                // = 624999, which maps to index 0.
                int initPos = 625000;
                startPos = initPos - initPos % items.size();
            }
        }
        viewPager.setCurrentItem(startPos);
        // The page change listener is attached only below, so the caption for the start page is
        // set here directly.
        updateDetail(toRealPosition(startPos));
        if (autoScroll && items.size() != 1 && loop) {
            viewPager.setInterval(3000L);
            viewPager.startAutoScroll();
        }
        viewPager.setOnPageChangeListener(this);
        int margin = getResources().getDimensionPixelSize(R.dimen.indicator_left_margin_small);
        if(indicator != null) {
            indicator.setPageCount(items.size(), R.drawable.indicator_dot_focused,
                    R.drawable.indicator_dot_unfocused, margin);
        }
    }

    /**
     * Builds pages from items. A video item (itemType 2) goes into a FrameLayout that hosts the
     * shared video view; a picture (itemType 0) becomes a CloseableBannerView loading its image;
     * any other type inflates a fixed layout. Every page is tagged with its adapter position,
     * which destroyItem and onPageScrolled match on.
     */
    class BannerAdapter extends PagerAdapter {
        /**
         * Reused for the video page unless there are exactly two items, in which case a new
         * container is made per instantiation.
         */
        private FrameLayout videoContainer;

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (!(object instanceof View)) return;
            View view = (View) object;
            Object objTag = view.getTag();
            if (objTag instanceof Integer) {
                // Removes the page only if its tag still equals this position.
                if (objTag.equals(position)) {
                    container.removeView(view);
                }
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int realPos = getRealPosition(position);
            View view = null;
            if (realPos >= 0 && realPos < getSize()) {
                BaseItem baseItem = items.get(realPos);
                if (baseItem == null) return null;
                if (baseItem.itemType == 2) {
                    PhotoItem photoItem = (PhotoItem) baseItem;
                    List<FileItem> fileItemList = photoItem.getFileItemList();
                    FileItem fileItem = null;
                    if (ArrayUtils.isNotEmpty(fileItemList)) {
                        fileItem = fileItemList.get(0);
                        fileItem.displayWidth = screenWidth;
                        fileItem.displayHeight = imgHeight;
                        if (photoItem.addOnItem != null ) {
                            List<FileItem> previewFileItemList = photoItem.addOnItem.getFileItemList();
                            if (ArrayUtils.isNotEmpty(previewFileItemList)) {
                                FileItem previewFileItem = previewFileItemList.get(0);
                                previewFileItem.fitType = 2;
                                previewFileItem.displayWidth = screenWidth;
                                previewFileItem.displayHeight = imgHeight;
                            }
                        }
                        // The video view is created once, gets the first picture as preview and
                        // autoplays. It is put into the container right away only when this is the
                        // current page.
                        if (getSize() == 2 || videoContainer == null) {
                            videoContainer = new FrameLayout(getContext());
                            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
                            videoContainer.setLayoutParams(layoutParams);
                            if (videoView == null) {
                                videoView = new MallGoodVideoView(getContext());
                                ViewGroup.LayoutParams layoutParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imgHeight);
                                videoView.setLayoutParams(layoutParam);
                                videoView.setPreviewImage(photoItem.addOnItem);
                                if (position == viewPager.getCurrentItem()) {
                                    videoContainer.addView(videoView);
                                }

                                videoView.setVideoUrl(fileItem.url);
                                videoView.autoPlay();
                            }
                        }
                    }
                    videoView.setOnSilenceListener(silenceListener);
                    view = videoContainer;
                } else if (baseItem.itemType == 0) {
                    PhotoItem photoItem = (PhotoItem) baseItem;
                    List<FileItem> fileItemList = photoItem.getFileItemList();
                    FileItem fileItem = null;
                    if (ArrayUtils.isNotEmpty(fileItemList)) {
                        fileItem = fileItemList.get(0);
                        fileItem.fitType = 2;
                        fileItem.displayWidth = screenWidth;
                        fileItem.displayHeight = imgHeight;
                        view = new CloseableBannerView(getContext());
                        CloseableBannerView bannerView = (CloseableBannerView) view;
                        bannerView.layoutImage(screenWidth, imgHeight);
                        view.setPadding(0, 0, 0, 0);
                        bannerView.setTagText(photoItem.tag);
                        bannerView.setCloseable(false);
                        // This id tag is replaced by the position tag set below.
                        view.setTag(photoItem.id);
                        bannerView.setThumb(null);
                        ImageLoaderUtil.loadImages(getContext(), fileItemList, bannerView);
                    }
                } else {
                    view = LayoutInflater.from(context).inflate(R.layout.mall_banner_more_item, null);
                }
            }
            if (view != null) {
                // The position tag overwrites any earlier tag and is what destroyItem and
                // onPageScrolled compare with.
                view.setTag(position);
                // The reused video container may still sit in the pager from an earlier position,
                // so it is detached before being added.
                ViewParent parent = view.getParent();
                if (parent != null){
                    ((ViewGroup)parent).removeView(view);
                }
                container.addView(view);
            }

            return view;
        }

        @Override
        public int getCount() {
            if (getSize() == 0)
                return 0;
            if (loop) {
                // Large page count for looping; positions are wrapped back to items by modulo.
                return 1250000;
            } else {
                return items.size();
            }
        }

        /**
         * Returns 0 for an empty list, where toRealPosition returns -1, and wraps only in loop
         * mode.
         */
        private int getRealPosition(int position) {
            int realCount = getSize();
            if (realCount == 0) {
                return 0;
            }
            int realPos = 0;
            if (loop) {
                realPos =  position % realCount;
            } else {
                realPos = position;
            }
            return realPos;
        }

        @Override
        public int getItemPosition(Object object) {
            // Forces every page to be recreated on notifyDataSetChanged.
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
    }
}
