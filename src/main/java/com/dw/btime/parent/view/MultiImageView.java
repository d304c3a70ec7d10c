/*
 * Shows a post's images either as one square tile or as a grid of up to nine cells in three rows
 * of three. It adds video, long-image and GIF badges and passes taps to a listener. setInfo picks
 * the layout from the item count and stores it in photoCount. setThumb, bindItemPhoto,
 * getThumbContainer and onClick all read photoCount to map a list index to a cell; with four items
 * the grid uses cells 1, 2, 4 and 5 to form two-by-two. Drawables arrive later through setThumb,
 * so it should follow setInfo. A tap makes this view SlideObserver.observer, and notifyObservable
 * then writes the centre of the matching cell into SlideOutHelper's touch coordinates.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;

import java.util.List;

public class MultiImageView extends LinearLayout implements View.OnClickListener,SlideObserver.OnSlideObserver {
    /**
     * On screens narrower than 800px, the square cell size is divided by this before it is written
     * into each FileItem. For example, a size of 300 gives (int)(300 / 1.34) = 223.
     */
    public static final float DEFAULT_SCALE = 1.34f;

    /**
     * onSingleClick fires for the single-image tile. onThumbClick receives the list index of the
     * tapped item, which is not always the cell number.
     */
    public interface OnImageOperationListener {
         void onSingleClick(int position, long id);
         void onThumbClick(int position, long id, int index);
     }

    /**
     * Number of cells the last setInfo showed: 0 to 9, or at most 3 when showAllPic is false.
     * While it is 0, setThumb does nothing, and getThumbContainer falls back to the ninth thumb.
     */
    private int photoCount;
    /**
     * position and itemId are stored only so they can be passed back in listener callbacks.
     */
    private int position;
    private long itemId;

    private OnImageOperationListener listener;

    private AutoFixedTextureView videoView;
    private ImageView videoFlag;
    private ImageView singleThumb;
    private FrameLayout singleLayout;
    private TextView longTv;
    private ImageView thumbImageView1;
    private ImageView thumbImageView2;
    private ImageView thumbImageView3;
    private ImageView thumbImageView4;
    private ImageView thumbImageView5;
    private ImageView thumbImageView6;
    private ImageView thumbImageView7;
    private ImageView thumbImageView8;
    private ImageView thumbImageView9;
    private FrameLayout gifLayout1, gifLayout2, gifLayout3, gifLayout4, gifLayout5,gifLayout6,
    gifLayout7,gifLayout8,gifLayout9;
    private TextView gifTv1, gifTv2, gifTv3, gifTv4, gifTv5, gifTv6, gifTv7, gifTv8,gifTv9;
    private View autoPlayProView;
    private LinearLayout photoNumView;
    private TextView thumbNumTv;

    /**
     * Set once in the constructor. It only shrinks the display size written into FileItems; the
     * cell layout does not change.
     */
    private boolean smallScreen = false;
    private View llThumb1,llThumb2,llThumb3;
    /**
     * The side of one grid cell in pixels, also used for the single tile. See the constructor for
     * how it is computed.
     */
    private int thumbSize;
    private int wideThumbSize;

    /**
     * When false, a list of more than three items collapses to three cells plus a counter badge.
     */
    private boolean showAllPic = true;

    public MultiImageView(Context context,
                          AttributeSet attrs) {
        super(context, attrs);
        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        if(screenWidth < 800)
            smallScreen = true;
        // Takes the screen width minus padding on both sides and two inter-cell margins, then
        // divides by three. For example, with width 1080, padding 30 and margin 6: (1080 − 60 −
        // 12) / 3 = 336.
        thumbSize = (screenWidth - getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding) * 2
                - getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin)*2)/3;
        wideThumbSize = thumbSize * 2;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        singleThumb = (ImageView) findViewById(R.id.single_thumb);
        singleLayout = (FrameLayout) findViewById(R.id.single_ll);
        videoFlag = (ImageView) findViewById(R.id.video_flag);

        videoView = (AutoFixedTextureView) findViewById(R.id.auto_play_video_view);
        autoPlayProView = findViewById(R.id.auto_play_pro_view);
        // Stores the thumbnail, progress and play-button views as tags on the video view, so they
        // can be found from the video view alone.
        videoView.setTag(R.id.tag_video_thumbnail_view, singleThumb);
        videoView.setTag(R.id.tag_video_progressbar_view, autoPlayProView);
        videoView.setTag(R.id.tag_video_play_btn_view, videoFlag);

        longTv = (TextView) findViewById(R.id.long_tv);

        thumbImageView1 = (ImageView) findViewById(R.id.thumb1);
        thumbImageView2 = (ImageView) findViewById(R.id.thumb2);
        thumbImageView3 = (ImageView) findViewById(R.id.thumb3);
        thumbImageView4 = (ImageView) findViewById(R.id.thumb4);
        thumbImageView5 = (ImageView) findViewById(R.id.thumb5);
        thumbImageView6 = (ImageView) findViewById(R.id.thumb6);
        thumbImageView7 = (ImageView) findViewById(R.id.thumb7);
        thumbImageView8 = (ImageView) findViewById(R.id.thumb8);
        thumbImageView9 = (ImageView) findViewById(R.id.thumb9);

        gifLayout1 = (FrameLayout) findViewById(R.id.ll_gif1);
        gifLayout2 = (FrameLayout) findViewById(R.id.ll_gif2);
        gifLayout3 = (FrameLayout) findViewById(R.id.ll_gif3);
        gifLayout4 = (FrameLayout) findViewById(R.id.ll_gif4);
        gifLayout5 = (FrameLayout) findViewById(R.id.ll_gif5);
        gifLayout6 = (FrameLayout) findViewById(R.id.ll_gif6);
        gifLayout7 = (FrameLayout) findViewById(R.id.ll_gif7);
        gifLayout8 = (FrameLayout) findViewById(R.id.ll_gif8);
        gifLayout9 = (FrameLayout) findViewById(R.id.ll_gif9);

        gifTv1 = (TextView) findViewById(R.id.gif_tv1);
        gifTv2 = (TextView) findViewById(R.id.gif_tv2);
        gifTv3 = (TextView) findViewById(R.id.gif_tv3);
        gifTv4 = (TextView) findViewById(R.id.gif_tv4);
        gifTv5 = (TextView) findViewById(R.id.gif_tv5);
        gifTv6 = (TextView) findViewById(R.id.gif_tv6);
        gifTv7 = (TextView) findViewById(R.id.gif_tv7);
        gifTv8 = (TextView) findViewById(R.id.gif_tv8);
        gifTv9 = (TextView) findViewById(R.id.gif_tv9);
        llThumb1 = findViewById(R.id.ll_thumb1);
        llThumb2 = findViewById(R.id.ll_thumb2);
        llThumb3 = findViewById(R.id.ll_thumb3);
        photoNumView = (LinearLayout) findViewById(R.id.view_photo_num);
        thumbNumTv = (TextView) findViewById(R.id.thumb_num);
        // Every cell frame becomes thumbSize square. The third frame in each row gets no right
        // margin, so three cells and two margins fill the width thumbSize was computed from.
        layoutGifFrame(gifLayout1, true);
        layoutGifFrame(gifLayout2, true);
        layoutGifFrame(gifLayout3, false);
        layoutGifFrame(gifLayout4, true);
        layoutGifFrame(gifLayout5, true);
        layoutGifFrame(gifLayout6, false);
        layoutGifFrame(gifLayout7, true);
        layoutGifFrame(gifLayout8, true);
        layoutGifFrame(gifLayout9, false);

        // Only the single tile and the nine thumb images take taps. The GIF labels and frames have
        // no listener here.
        singleLayout.setOnClickListener(this);
        thumbImageView1.setOnClickListener(this);
        thumbImageView2.setOnClickListener(this);
        thumbImageView3.setOnClickListener(this);
        thumbImageView4.setOnClickListener(this);
        thumbImageView5.setOnClickListener(this);
        thumbImageView6.setOnClickListener(this);
        thumbImageView7.setOnClickListener(this);
        thumbImageView8.setOnClickListener(this);
        thumbImageView9.setOnClickListener(this);
    }

     public void setListener(OnImageOperationListener listener){
         this.listener = listener;
     }

    /**
     * Casts to LinearLayout.LayoutParams, so each frame must sit directly inside a LinearLayout
     * row; otherwise the cast fails. When the frame has no params yet, new square params are
     * created.
     */
    private void layoutGifFrame(FrameLayout layout, boolean right){
        if(layout == null)
            return;
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        LinearLayout.LayoutParams params =
                (LayoutParams) layout.getLayoutParams();
        if(params == null){
            params = new LayoutParams(thumbSize, thumbSize);
        }else{
            params.height = thumbSize;
            params.width = thumbSize;
        }
        if(right)
            params.rightMargin = rightMargin;
        else
            params.rightMargin = 0;
        layout.setLayoutParams(params);
    }

    /**
     * Calls setLayoutParams only when the params are missing or the size really changed. Binding
     * the same size again therefore triggers no extra layout pass.
     */
    private void setSingleLayoutSize(int width, int height){
        if(singleLayout == null)
            return;
        boolean request = false;
        LinearLayout.LayoutParams params =
                (LayoutParams) singleLayout.getLayoutParams();
        if(params == null){
            params = new LayoutParams(width, height);
            request = true;
        }else{
            if(params.width != width || params.height != height){
                params.height = height;
                params.width = width;
                request = true;
            }
        }
        if(request)
            singleLayout.setLayoutParams(params);
    }

     public void setShowAllPic(boolean showAllPic) {
        this.showAllPic = showAllPic;
    }

    public AutoFixedTextureView getVideoView() {
        return videoView;
    }

    /**
     * For the single tile, the video check comes first, so a video never shows the long-image or
     * GIF badge. A long image is checked before GIF. Single and grid cases both then write a
     * square display size into the item, shrunk by DEFAULT_SCALE on small screens.
     */
    private void bindFileItem(FileItem fileItem, boolean isSingle){
        if(fileItem != null) {
            int size = thumbSize;
            if(isSingle){
                DWViewUtils.setViewVisible(singleThumb);

                if(fileItem.isVideo){
                    DWViewUtils.setViewVisible(videoFlag);
                    DWViewUtils.setViewGone(longTv);
                    setVideoFlagSize(size, size);
                }else{
                    DWViewUtils.setViewGone(videoFlag);
                    if(FileDataUtils.isLongImage(fileItem)){
                        longTv.setBackgroundResource(R.drawable.ic_community_long_pricture);
                        DWViewUtils.setViewVisible(longTv);
                    }else if(FileDataUtils.isGIF(fileItem)){
                        longTv.setBackgroundResource(R.drawable.ic_community_gif);
                        DWViewUtils.setViewVisible(longTv);
                    }else{
                        DWViewUtils.setViewGone(longTv);
                    }
                }
                setSingleLayoutSize(size, size);
            }
            fileItem.displayHeight = smallScreen ? (int)(size/DEFAULT_SCALE) : size;
            fileItem.displayWidth = smallScreen ? (int)(size/DEFAULT_SCALE): size;
        }
    }

    /**
     * The play flag is 36% of the tile's side. For example, 336 gives (int)120.96 = 120 on each
     * side.
     */
    private void setVideoFlagSize(int itemWidth, int itemHei){
        int wid = (int)(itemWidth * 0.36f);
        int hei = (int)(itemHei * 0.36f);
        if(videoFlag == null)
            return;
        boolean request = false;
        FrameLayout.LayoutParams params =
                (FrameLayout.LayoutParams) videoFlag.getLayoutParams();
        if(params == null){
            params = new FrameLayout.LayoutParams(wid, hei);
            request = true;
        }else{
            if(params.width != wid || params.height != hei){
                params.height = hei;
                params.width = wid;
                request = true;
            }
        }
        if(request)
            videoFlag.setLayoutParams(params);
    }

    /**
     * Every item in the list gets a display size written, including those past photoCount.
     * bindItemPhoto then ignores indices that have no cell.
     */
    private void setItemPhotos(List<FileItem> list) {
        if(list != null){
            for(int index = 0; index < list.size(); index++){
                FileItem fileItem = list.get(index);
                bindFileItem(fileItem, false);
                bindItemPhoto(fileItem, index);
            }
        }
    }

    private void bindItemPhoto(FileItem fileItem, int index) {
        if(fileItem == null)
            return;
        // Here the list index is the cell index, except with four items. Those fill cells 1, 2, 4
        // and 5 of the first two rows, because setThumbState hides cells 3 and 6.
        switch (photoCount){
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if(index < photoCount)
                    setGifVisibility(fileItem, getGifTextView(index));
                break;
            case 4:
                switch (index) {
                    case 0:
                        setGifVisibility(fileItem, gifTv1);
                        break;
                    case 1:
                        setGifVisibility(fileItem, gifTv2);
                        break;
                    case 2:
                        setGifVisibility(fileItem, gifTv4);
                        break;
                    case 3:
                        setGifVisibility(fileItem, gifTv5);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Maps list indices 0 to 8 to the nine GIF labels in grid order, and returns null for any
     * other index.
     */
    private TextView getGifTextView(int index){
        TextView view = null;
        switch (index){
            case 0:
                view = gifTv1;
                break;
            case 1:
                view = gifTv2;
                break;
            case 2:
                view = gifTv3;
                break;
            case 3:
                view = gifTv4;
                break;
            case 4:
                view = gifTv5;
                break;
            case 5:
                view = gifTv6;
                break;
            case 6:
                view = gifTv7;
                break;
            case 7:
                view = gifTv8;
                break;
            case 8:
                view = gifTv9;
                break;
            default:
                break;
        }
        return view;
    }

    private void setGifVisibility(FileItem fileItem, TextView view) {
        if (FileDataUtils.isGIF(fileItem))
            DWViewUtils.setViewVisible(view);
        else
            DWViewUtils.setViewGone(view);
    }

    /**
     * A null list returns without resetting, so the old images stay. Otherwise placeholders are
     * restored and all GIF labels hidden before binding. With showAllPic false and 7 items, the
     * counter reads 7 − 3 + 1 = 5 and only three cells show.
     */
    public void setInfo(List<FileItem> fileItems, long itemId, int position) {
        if(fileItems == null)
            return;
        this.position = position;
        resetThumbs();
        // The count is capped at nine before the counter is computed, so for 12 items the counter
        // reads 9 − 3 + 1 = 7.
        int cnt = Math.min(9, fileItems.size());
        this.itemId = itemId;
        if(!showAllPic && cnt > 3){
            DWViewUtils.setViewVisible(photoNumView);
            thumbNumTv.setText(String.valueOf(cnt - 3 + 1));
            cnt = 3;
        }else{
            DWViewUtils.setViewGone(photoNumView);
        }
        photoCount = cnt;
        // The case decides which rows are visible. An empty list hits default, so the row
        // visibility from the previous call is left unchanged.
        switch (photoCount){
            case 1:
                // The single-image path sizes and badges the tile only. It skips setThumbState and
                // setItemPhotos, so grid GIF labels stay hidden from resetThumbs.
                bindFileItem(fileItems.get(0), true);
                DWViewUtils.setViewVisible(singleLayout);
                DWViewUtils.setViewGone(llThumb1);
                DWViewUtils.setViewGone(llThumb2);
                DWViewUtils.setViewGone(llThumb3);
                break;
            case 2:
            case 3:
                DWViewUtils.setViewGone(singleLayout);
                DWViewUtils.setViewVisible(llThumb1);
                DWViewUtils.setViewGone(llThumb2);
                DWViewUtils.setViewGone(llThumb3);
                setThumbState(photoCount);
                setItemPhotos(fileItems);
                break;
            case 4:
            case 5:
            case 6:
                DWViewUtils.setViewGone(singleLayout);
                DWViewUtils.setViewVisible(llThumb1);
                DWViewUtils.setViewVisible(llThumb2);
                DWViewUtils.setViewGone(llThumb3);
                setThumbState(photoCount);
                setItemPhotos(fileItems);
                break;
            case 7:
            case 8:
            case 9:
                DWViewUtils.setViewGone(singleLayout);
                DWViewUtils.setViewVisible(llThumb1);
                DWViewUtils.setViewVisible(llThumb2);
                DWViewUtils.setViewVisible(llThumb3);
                setThumbState(photoCount);
                setItemPhotos(fileItems);
                break;
            default:
                break;
        }

    }

    /**
     * Toggles only the frames inside rows that setInfo made visible. Frames in hidden rows keep
     * whatever state they had, which does not matter while their row is GONE.
     */
    private void setThumbState(int photoCount) {
        switch (photoCount){
            case 2:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewGone(gifLayout3);
                break;
            case 3:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                break;
            case 4:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewGone(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewGone(gifLayout6);
                break;
            case 5:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewGone(gifLayout6);
                break;
            case 6:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewVisible(gifLayout6);
                break;
            case 7:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewVisible(gifLayout6);
                DWViewUtils.setViewVisible(gifLayout7);
                DWViewUtils.setViewGone(gifLayout8);
                DWViewUtils.setViewGone(gifLayout9);
                break;
            case 8:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewVisible(gifLayout6);
                DWViewUtils.setViewVisible(gifLayout7);
                DWViewUtils.setViewVisible(gifLayout8);
                DWViewUtils.setViewGone(gifLayout9);
                break;
            case 9:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewVisible(gifLayout6);
                DWViewUtils.setViewVisible(gifLayout7);
                DWViewUtils.setViewVisible(gifLayout8);
                DWViewUtils.setViewVisible(gifLayout9);
                break;
            default:
                break;
        }
    }

    /**
     * Restores the placeholder colour in every image view and hides all nine GIF labels, so
     * drawables and labels from the previous list never show for the new one. The badges on the
     * single tile are set again in bindFileItem.
     */
    private void resetThumbs() {
        setToNull(singleThumb);
        setToNull(thumbImageView1);
        setToNull(thumbImageView2);
        setToNull(thumbImageView3);
        setToNull(thumbImageView4);
        setToNull(thumbImageView5);
        setToNull(thumbImageView6);
        setToNull(thumbImageView7);
        setToNull(thumbImageView8);
        setToNull(thumbImageView9);
        setToGone(gifTv1);
        setToGone(gifTv2);
        setToGone(gifTv3);
        setToGone(gifTv4);
        setToGone(gifTv5);
        setToGone(gifTv6);
        setToGone(gifTv7);
        setToGone(gifTv8);
        setToGone(gifTv9);
    }

    private void setToGone(TextView gifTv6) {
        if(gifTv6 == null)
            return;
        DWViewUtils.setViewGone(gifTv6);
    }

    private void setToNull(ImageView thumbImageView1) {
        if(thumbImageView1 == null)
         return;
        thumbImageView1.setImageResource(R.color.thumb_color);
    }

    /**
     * The index is a list index, mapped to a cell the same way as bindItemPhoto. A null drawable
     * restores the placeholder, and an index with no cell is ignored.
     */
    public void setThumb(int index, Drawable drawable) {
        switch (photoCount) {
            case 1:
                setThumbDrawable(singleThumb, drawable);
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if(index < photoCount)
                    setThumbDrawable(getThumbView(index), drawable);
                break;
            case 4:
                switch (index){
                    case 0:
                        setThumbDrawable(thumbImageView1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumbImageView2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumbImageView4, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumbImageView5, drawable);
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
    }

    private ImageView getThumbView(int index){
        ImageView view = null;
        switch (index){
            case 0:
                view = thumbImageView1;
                break;
            case 1:
                view = thumbImageView2;
                break;
            case 2:
                view = thumbImageView3;
                break;
            case 3:
                view = thumbImageView4;
                break;
            case 4:
                view = thumbImageView5;
                break;
            case 5:
                view = thumbImageView6;
                break;
            case 6:
                view = thumbImageView7;
                break;
            case 7:
                view = thumbImageView8;
                break;
            case 8:
                view = thumbImageView9;
                break;
            default:
                break;
        }
        return view;
    }

    private void setThumbDrawable(ImageView iv, Drawable drawable){
        if(iv == null)
         return;
        if(drawable == null)
            iv.setImageResource(R.color.thumb_color);
        else
            iv.setImageDrawable(drawable);
    }

    /**
     * Without a listener, taps are dropped and the observer is not registered. With four items,
     * thumbs 4 and 5 report indices 2 and 3, reversing the mapping in setThumb.
     */
    @Override
    public void onClick(View v) {
        if(listener == null)
            return;
        if(v.equals(singleLayout)) {
            listener.onSingleClick(position, itemId);
        }else if(v.equals(thumbImageView1)){
            listener.onThumbClick(position, itemId, 0);
        }else if(v.equals(thumbImageView2)){
            listener.onThumbClick(position, itemId, 1);
        }else if(v.equals(thumbImageView3)){
            listener.onThumbClick(position, itemId, 2);
        }else if(v.equals(thumbImageView4)){
            if(photoCount == 4)
                listener.onThumbClick(position, itemId, 2);
            else
                listener.onThumbClick(position, itemId, 3);
        }else if(v.equals(thumbImageView5)){
            if(photoCount == 4)
                listener.onThumbClick(position, itemId, 3);
            else
                listener.onThumbClick(position, itemId, 4);
        }else if(v.equals(thumbImageView6)){
            listener.onThumbClick(position, itemId, 5);
        }else if(v.equals(thumbImageView7)){
            listener.onThumbClick(position, itemId, 6);
        }else if(v.equals(thumbImageView8)){
            listener.onThumbClick(position, itemId, 7);
        }else if(v.equals(thumbImageView9)){
            listener.onThumbClick(position, itemId, 8);
        }
        // Assigned after every handled tap, so the most recently tapped grid is the one
        // notifyObservable runs on.
        SlideObserver.observer = this;
    }

    /**
     * The parameter hides the position field: it is a list index. The view starts as
     * thumbImageView9, so an index with no matching cell, or photoCount 0, returns the ninth
     * thumb.
     */
    private View getThumbContainer(int position){
        View view = thumbImageView9;
        switch (photoCount){
            case 1:
                view = singleThumb;
                break;
            case 2:
            case 3:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                if(position < photoCount) {
                    view = getThumbView(position);
                }
                break;
            case 4:
                switch (position){
                    case 0:
                        view = thumbImageView1;
                        break;
                    case 1:
                        view = thumbImageView2;
                        break;
                    case 2:
                        view = thumbImageView4;
                        break;
                    case 3:
                        view = thumbImageView5;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void notifyObservable(int position) {
        updateTouchPosition(getThumbContainer(position));
    }

    /**
     * Writes the cell's centre in screen coordinates. For example, a 336px cell at (40, 600) gives
     * touch (208, 768). A null container leaves the previous values in place.
     */
    private void updateTouchPosition(View thumbContainer){
        if(thumbContainer != null) {
            final int vWidth = thumbContainer.getWidth();
            final int vHeight = thumbContainer.getHeight();
            final int[] location = new int[2];
            thumbContainer.getLocationOnScreen(location);
            SlideOutHelper.touchX = location[0] + vWidth / 2;
            SlideOutHelper.touchY = location[1] + vHeight / 2;
        }
    }
}
