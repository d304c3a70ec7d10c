/*
 * Lays out the images or video of one answer as thumbnails. A single item goes in its own
 * container with a video, long-image or GIF tag. Two or three items go in a row of equal square
 * cells with GIF badges, plus a count overlay when there are more than three. The constructor
 * sizes the cells from the screen width. setInfo resets the views, picks the layout from the item
 * count and stores display sizes on each FileItem; callers then hand in drawables by index through
 * setThumb. Clicks go to MultImgListener with the stored position and index, and they register
 * this view as SlideObserver.observer, so notifyObservable can publish the center of the matching
 * thumbnail to SlideOutHelper.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;

import java.util.List;

public class IdeaAnswerMultiImgView  extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {
    /**
     * Optional; while it is null, taps on the thumbnails do nothing.
     */
    private MultImgListener listener;
    private ImageView singleThumb;
    private FrameLayout singleContainer;
    private TextView longImageTag;
    private ImageView firstThumb;
    private ImageView secondThumb;
    private ImageView thirdThumb;
    private FrameLayout gifLayout1;
    private FrameLayout gifLayout2;
    private FrameLayout gifLayout3;
    private TextView gifText1;
    private TextView gifText2;
    private TextView gifText3;
    private ImageView videoFlag;

    /**
     * Set by setInfo and sent back unchanged as the first argument of every gallery callback.
     */
    private int position;
    /**
     * Number of cells shown, from 1 to 3, or 0 for an empty list; setThumb, updateGifBadge and
     * getThumbAt all choose their target views by it.
     */
    private int imageCount;
    private boolean smallScreen = false;
    /**
     * Set only when a single item is bound; it decides whether tapping the single thumbnail opens
     * the video player or the gallery.
     */
    private boolean currentIsVideo;
    private int thumbSize;
    private int doubleThumbSize;
    private View thumbLayout1;
    private LinearLayout photoNumLayout;
    private TextView thumbNumText;

    // 小屏幕下显示尺寸的缩放比例
    public static final float DEFAULT_SCALE = 1.34f;

    public IdeaAnswerMultiImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A screen narrower than 800 pixels counts as small, which makes bindItem shrink display
        // sizes by DEFAULT_SCALE.
        int width = getResources().getDisplayMetrics().widthPixels;
        if (width < 800) {
            smallScreen = true;
        }
        int padingLeft = getResources().getDimensionPixelSize(R.dimen.idea_answer_mult_imageview_padding)*2;
        int spaceMargin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin)*2;
        // Three equal cells fill the width left after both side paddings and two gaps. For
        // example, width 1080, padding 30 and margin 10 give (1080 - 60 - 20) / 3 = 333, using
        // integer division.
        thumbSize = (width-padingLeft-spaceMargin)/3;
        doubleThumbSize = thumbSize*2;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        singleThumb = (ImageView) findViewById(R.id.single_thumb);
        singleContainer = (FrameLayout) findViewById(R.id.single_ll);
        videoFlag = (ImageView) findViewById(R.id.video_flag);
        photoNumLayout = (LinearLayout) findViewById(R.id.view_photo_num);
        thumbNumText = (MonitorTextView) findViewById(R.id.thumb_num);

        longImageTag = (TextView) findViewById(R.id.long_tv);
        firstThumb = (ImageView) findViewById(R.id.thumb1);
        secondThumb = (ImageView) findViewById(R.id.thumb2);
        thirdThumb = (ImageView) findViewById(R.id.thumb3);
        gifLayout1 = (FrameLayout) findViewById(R.id.ll_gif1);
        gifLayout2 = (FrameLayout) findViewById(R.id.ll_gif2);
        gifLayout3 = (FrameLayout) findViewById(R.id.ll_gif3);
        gifText1 = (TextView) findViewById(R.id.gif_tv1);
        gifText2 = (TextView) findViewById(R.id.gif_tv2);
        gifText3 = (TextView) findViewById(R.id.gif_tv3);

        thumbLayout1 = findViewById(R.id.ll_thumb1);

        // The first two cells get a right margin equal to the gap and the last gets none, so three
        // cells and two gaps fit the width used in the constructor.
        applyItemLayout(gifLayout1, true);
        applyItemLayout(gifLayout2, true);
        applyItemLayout(gifLayout3, false);
        singleThumb.setOnClickListener(this);
        firstThumb.setOnClickListener(this);
        secondThumb.setOnClickListener(this);
        thirdThumb.setOnClickListener(this);
        photoNumLayout.setOnClickListener(this);
    }

    public void setListener(MultImgListener listener) {
        this.listener = listener;
    }

    /**
     * Forces the cell to a thumbSize square; the cast means the cell's parent must use
     * LinearLayout params.
     */
    private void applyItemLayout( FrameLayout view, boolean margin) {
        if (view == null) {
            return;
        }
        int rightMargin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(thumbSize, thumbSize);
        } else {
            lp.height = thumbSize;
            lp.width = thumbSize;
        }
        if(margin) {
            lp.rightMargin = rightMargin;
        } else {
            lp.rightMargin = 0;
        }
        view.setLayoutParams(lp);
    }

    /**
     * Layout params are written only when they are new or when both the width and the height
     * differ from the requested size.
     */
    private void setContainerSize(int w, int h) {
        if (singleContainer == null) {
            return;
        }
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) singleContainer.getLayoutParams();
        boolean valid = false;
        if (lp == null) {
            lp = new LinearLayout.LayoutParams(w, h);
            valid = true;
        } else {
            if (lp.width != w && lp.height != h) {
                lp.height = h;
                lp.width = w;
                valid = true;
            }
        }
        if (valid) {
            singleContainer.setLayoutParams(lp);
        }
    }

    /**
     * Stores display dimensions on the item for later image loading. For a single item it also
     * sets the video flag or media tag, parses fileData from gsonData on first use and sizes the
     * single container.
     */
    private void bindItem(FileItem fi, boolean single) {
        if (fi == null) {
            return;
        }
        int size = thumbSize;
        if (single) {
            currentIsVideo = false;
            if (fi.isVideo) {
                currentIsVideo = true;
                IdeaViewUtils.setViewVisible(videoFlag);
                IdeaViewUtils.setViewGone(longImageTag);
            } else {
                IdeaViewUtils.setViewGone(videoFlag);
                // Long-image is checked before GIF, so an item that is both gets the long-image
                // tag.
                if (FileDataUtils.isLongImage(fi)) {
                    longImageTag.setText(R.string.str_community_long_image);
                    IdeaViewUtils.setViewVisible(longImageTag);
                } else if (FileDataUtils.isGIF(fi)) {
                    longImageTag.setText(R.string.str_community_gif_image);
                    IdeaViewUtils.setViewVisible(longImageTag);
                } else {
                    IdeaViewUtils.setViewGone(longImageTag);
                }
            }

            // Parsed only once, and only when JSON is present; local items use the local parser.
            if (fi.fileData == null && !TextUtils.isEmpty(fi.gsonData)) {
                if (fi.local) {
                    fi.fileData = FileDataUtils.createLocalFileData(fi.gsonData);
                } else {
                    fi.fileData = FileDataUtils.createFileData(fi.gsonData);
                }
            }

            size = thumbSize;
            setContainerSize(size, size);
        }
        // On small screens the size is divided by 1.34 and truncated, for example 333 / 1.34 gives
        // 248; otherwise the cell size is used as is.
        fi.displayHeight = smallScreen ? (int) (size / DEFAULT_SCALE) : size;
        fi.displayWidth = smallScreen ? (int) (size / DEFAULT_SCALE) : size;
    }

    private void setItemPhotos(List<FileItem> fileItemList) {
        if (fileItemList == null) {
            return;
        }

        // Loops over every item, not just the three shown, so items past the third also get
        // display sizes; updateGifBadge ignores their indexes.
        for (int i=0; i<fileItemList.size(); i++){
            FileItem fi = fileItemList.get(i);
            bindItem(fi, false);
            updateGifBadge(fi, i);
        }
        // The overlay number counts the third shown item plus the hidden ones, for example 5 items
        // gives 5 - 3 + 1 = 3.
        if(fileItemList.size() > 3) {
            photoNumLayout.setVisibility(VISIBLE);
            int num = fileItemList.size() - 3 + 1;
            thumbNumText.setText(String.valueOf(num));
        }
    }

    private void updateGifBadge(FileItem fi, int index){
        if(fi == null)
            return;
        // Badge i is shown only when item i is a GIF, and indexes past the shown count are
        // ignored.
        if (imageCount == 2) {
            if (index == 0) {
                if (FileDataUtils.isGIF(fi)) {
                    IdeaViewUtils.setViewVisible(gifText1);
                } else {
                    IdeaViewUtils.setViewGone(gifText1);
                }
            } else if (index == 1) {
                if (FileDataUtils.isGIF(fi)) {
                    IdeaViewUtils.setViewVisible(gifText2);
                } else {
                    IdeaViewUtils.setViewGone(gifText2);
                }
            }
        } else if (imageCount == 3) {
            if (index == 0) {
                if (FileDataUtils.isGIF(fi)) {
                    IdeaViewUtils.setViewVisible(gifText1);
                } else {
                    IdeaViewUtils.setViewGone(gifText1);
                }
            } else if (index == 1) {
                if (FileDataUtils.isGIF(fi)) {
                    IdeaViewUtils.setViewVisible(gifText2);
                } else {
                    IdeaViewUtils.setViewGone(gifText2);
                }
            } else if (index == 2) {
                if (FileDataUtils.isGIF(fi)) {
                    IdeaViewUtils.setViewVisible(gifText3);
                } else {
                    IdeaViewUtils.setViewGone(gifText3);
                }
            }
        }

    }

    public void setInfo(List<FileItem> fileItemList, int pos) {
        // A null list leaves the view as it was; an empty list resets it but sets neither layout
        // visible.
        if (fileItemList == null) {
            return;
        }
        position = pos;
        // Clearing thumbnails, badges and the count overlay first keeps a reused view from showing
        // the previous answer's media.
        resetViews();
        imageCount = Math.min(3, fileItemList.size());
        switch (imageCount) {
            case 1:
                FileItem fi = fileItemList.get(0);
                bindItem(fi, true);
                IdeaViewUtils.setViewVisible(singleContainer);
                IdeaViewUtils.setViewGone(thumbLayout1);
                break;
            case 2:
            case 3:
                IdeaViewUtils.setViewGone(singleContainer);
                IdeaViewUtils.setViewVisible(thumbLayout1);
                // The cells are made visible before badges and sizes are applied to them.
                setThumbState(imageCount);
                setItemPhotos(fileItemList);
                break;
            default:
                break;
        }
    }

    private void setThumbState(int length) {
        switch (length){
            case 2:
                IdeaViewUtils.setViewVisible(gifLayout1);
                IdeaViewUtils.setViewVisible(gifLayout2);
                IdeaViewUtils.setViewGone(gifLayout3);
                break;
            case 3:
                IdeaViewUtils.setViewVisible(gifLayout1);
                IdeaViewUtils.setViewVisible(gifLayout2);
                IdeaViewUtils.setViewVisible(gifLayout3);
                break;
            default:
                break;
        }


    }

    private void resetViews() {
        setToNull(singleThumb);
        setToNull(firstThumb);
        setToNull(secondThumb);
        setToNull(thirdThumb);
        setToGone(gifText1);
        setToGone(gifText2);
        setToGone(gifText3);
        if(null != photoNumLayout)
            photoNumLayout.setVisibility(GONE);
    }

    private void setToGone(TextView view) {
        if (view == null) {
            return;
        }
        IdeaViewUtils.setViewGone(view);
    }

    private void setToNull(ImageView iv) {
        if (iv == null) {
            return;
        }
        // Fills the thumbnail with the placeholder color until setThumb supplies an image.
        iv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
    }

    /**
     * The index is relative to the cells shown; an index outside them, or an imageCount of 0, is
     * ignored.
     */
    public void setThumb(int i, Drawable d) {
        switch (imageCount) {
            case 1:
                setThumbDrawable(singleThumb, d);
                break;
            case 2:
                if (i == 0) {
                    setThumbDrawable(firstThumb, d);
                } else if (i == 1) {
                    setThumbDrawable(secondThumb, d);
                }
                break;
            case 3:
                if (i == 0) {
                    setThumbDrawable(firstThumb, d);
                } else if (i == 1) {
                    setThumbDrawable(secondThumb, d);
                } else if(i==2){
                    setThumbDrawable(thirdThumb, d);
                }
                break;
            default:
                break;
        }
    }

    private void setThumbDrawable(ImageView iv, Drawable d) {
        if (iv == null) {
            return;
        }
        // A null drawable puts the placeholder color back instead of leaving the old image.
        if (d == null) {
            iv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            iv.setImageDrawable(d);
        }
    }

    public interface MultImgListener {
        void clickImgToGallery(int position, int index);
        void clickImaToVideoPlay();
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v.equals(singleThumb)) {
            if (currentIsVideo) {
               listener.clickImaToVideoPlay();
            } else {
                listener.clickImgToGallery(position, 0);
            }
        } else if (v.equals(firstThumb)) {
            listener.clickImgToGallery(position, 0);
        } else if (v.equals(secondThumb)) {
            listener.clickImgToGallery(position, 1);
        } else if (v.equals(thirdThumb)) {
            listener.clickImgToGallery(position, 2);
        } else if (v.equals(photoNumLayout)) {
            // The count overlay opens the gallery at index 2, the same as tapping the third cell.
            listener.clickImgToGallery(position, 2);
        }
        // The static observer is shared by all instances, so the last view tapped with a listener
        // set receives later notifyObservable calls.
        SlideObserver.observer = this;
    }

    /**
     * Falls back to the first thumbnail when the index does not match a shown cell or imageCount
     * is 0.
     */
    private View getThumbAt(int i) {
        ImageView view = firstThumb;
        switch (imageCount) {
            case 1:
                view = singleThumb;
                break;
            case 2:
                if (i == 0) {
                    view = firstThumb;
                } else if (i == 1) {
                    view = secondThumb;
                }
                break;
            case 3:
                if (i == 0) {
                    view = firstThumb;
                } else if (i == 1) {
                    view = secondThumb;
                } else if (i == 2) {
                    view = thirdThumb;
                }
                break;
            default:
                break;
        }
        return view;
    }

    @Override
    public void notifyObservable(int position) {
        updateTouchPosition(getThumbAt(position));
    }

    /**
     * Publishes the thumbnail's center in screen coordinates; for example, location (100, 500) and
     * size 333x333 give (266, 666).
     */
    private void updateTouchPosition(View view) {
        if (view != null) {
            int w = view.getWidth();
            int h = view.getHeight();
            //获取当前位置
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            //获取中心点
            SlideOutHelper.touchX = location[0] + w / 2;
            SlideOutHelper.touchY = location[1] + h / 2;
        }
    }
}
