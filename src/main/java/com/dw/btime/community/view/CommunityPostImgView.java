/*
 * Lays out up to nine post pictures, either as one picture fitted to its aspect ratio (which can
 * also be a video cover) or as a grid of square cells in up to three rows, and reports taps with
 * the post position, item id and picture index. setInfo is the entry point: it resets every thumb,
 * decides how many cells to show, toggles rows and cells, and writes a display size into each
 * FileItem, while images arrive later through setThumb by list index. The count it settles on,
 * photoCount, is shared state that setThumb, updateGifVisibility, onClick and getThumbView all
 * read to map a picture index to a cell, with four pictures placed as a 2x2 block that skips the
 * third and sixth cells. After a tap the view stores itself as the static SlideObserver observer,
 * so notifyObservable can later publish the screen center of a chosen picture's cell through
 * SlideOutHelper.
 */
package com.dw.btime.community.view;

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
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.community.R;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.V;

import java.util.List;

public class CommunityPostImgView extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {
    /**
     * Upper bound on the long-side to short-side ratio of a single picture; larger ratios are
     * clamped to it in computeDisplaySize. It is also the divisor applied to the sizes stored in
     * each FileItem on small screens.
     */
    public static final float DEFAULT_SCALE = 1.34f;
    /**
     * Image for the one-picture case; it is also tagged onto videoView as the video's thumbnail
     * view.
     */
    private ImageView singleThumb;
    private ImageView videoPlayBtn;
    private View videoProgressView;
    /**
     * Badge on the single picture, shared by the long-image and GIF cases, which differ only in
     * the background resource set on it.
     */
    private TextView longTv;
    /**
     * Its tags carry the thumbnail, progress and play-button views set in onFinishInflate.
     */
    private AutoFixedTextureView videoView;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView thumb4;
    private ImageView thumb5;
    private ImageView thumb6;
    private ImageView thumb7;
    private ImageView thumb8;
    private ImageView thumb9;
    private TextView thumbNumTv;
    /**
     * Square cells of the grid, numbered row by row (1-3, 4-6, 7-9); applyThumbLayout sizes them
     * and setThumbState shows or hides them.
     */
    private FrameLayout gifLayout1;
    private FrameLayout gifLayout2;
    private FrameLayout gifLayout3;
    private FrameLayout gifLayout4;
    private FrameLayout gifLayout5;
    private FrameLayout gifLayout6;
    private FrameLayout gifLayout7;
    private FrameLayout gifLayout8;
    private FrameLayout gifLayout9;
    /**
     * GIF badges, one per cell; resetThumbs hides them all and updateGifVisibility shows the ones
     * whose picture is a GIF.
     */
    private TextView gifTv1;
    private TextView gifTv2;
    private TextView gifTv3;
    private TextView gifTv4;
    private TextView gifTv5;
    private TextView gifTv6;
    private TextView gifTv7;
    private TextView gifTv8;
    private TextView gifTv9;
    /**
     * The three grid rows, each made visible by setInfo only when the picture count reaches that
     * row.
     */
    private View thumbLayout1;
    private View thumbLayout2;
    private View thumbLayout3;
    private FrameLayout singleLayout;
    /**
     * Id given to setInfo and returned unchanged in every listener callback.
     */
    private long itemId;
    private CommunityPostItemView.OnOperListener listener;
    /**
     * Number of pictures laid out by the last setInfo, from 0 to 9, and at most 3 when showAllPic
     * is false. It decides which cell a picture index maps to in setThumb, updateGifVisibility,
     * onClick and getThumbView.
     */
    private int photoCount;
    /**
     * Position passed to setInfo and reported back with each tap.
     */
    private int postPosition;
    /**
     * Holds the remaining-count text shown only when the grid is collapsed to three cells.
     */
    private LinearLayout photoNumLayout;
    /**
     * Set once in the constructor from the display width; it makes setItemDisplaySize shrink the
     * sizes it stores.
     */
    private boolean smallScreen = false;
    /**
     * Read by setInfo only, so a change shows up on the next bind.
     */
    private boolean showAllPic = true;
    /**
     * Side of one square grid cell in pixels, derived in the constructor from the full display
     * width.
     */
    private int itemWidth;
    /**
     * Length of the long side of a single picture, equal to two cells.
     */
    private int maxSize;

    /**
     * Sizes come from the whole display width rather than from this view's measured width, so they
     * are fixed for the life of the view.
     */
    public CommunityPostImgView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Displays narrower than 800 pixels are treated as small screens.
        if (width < 800) {
            smallScreen = true;
        }
        // three thumbs per row: screen width minus padding and the two gaps between them
        itemWidth = (width - getResources().getDimensionPixelSize(R.dimen.community_post_imageview_padding) * 2 -
                getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin) * 2) / 3;
        // Worked example: a 1080 px display with 16 px padding and 8 px margin gives itemWidth
        // (1080 - 32 - 16) / 3 = 344 and maxSize 688.
        maxSize = itemWidth * 2;
    }

    @Override
    protected void onFinishInflate() {
        // Child views are looked up only here, so the other methods that touch them expect
        // inflation to have finished first.
        super.onFinishInflate();
        singleThumb = (ImageView) findViewById(R.id.single_thumb);
        singleLayout = (FrameLayout) findViewById(R.id.single_ll);
        videoPlayBtn = (ImageView) findViewById(R.id.video_flag);
        videoView = (AutoFixedTextureView) findViewById(R.id.auto_play_video_view);
        videoProgressView = findViewById(R.id.auto_play_pro_view);

        // Each tag key stores one of the single layout's views on the video view, so code given
        // only the video view can reach them.
        videoView.setTag(R.id.tag_video_thumbnail_view, singleThumb);
        videoView.setTag(R.id.tag_video_progressbar_view, videoProgressView);
        videoView.setTag(R.id.tag_video_play_btn_view, videoPlayBtn);

        longTv = (TextView) findViewById(R.id.long_tv);

        thumb1 = (ImageView) findViewById(R.id.thumb1);
        thumb2 = (ImageView) findViewById(R.id.thumb2);
        thumb3 = (ImageView) findViewById(R.id.thumb3);
        thumb4 = (ImageView) findViewById(R.id.thumb4);
        thumb5 = (ImageView) findViewById(R.id.thumb5);
        thumb6 = (ImageView) findViewById(R.id.thumb6);
        thumb7 = (ImageView) findViewById(R.id.thumb7);
        thumb8 = (ImageView) findViewById(R.id.thumb8);
        thumb9 = (ImageView) findViewById(R.id.thumb9);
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
        thumbLayout1 = findViewById(R.id.ll_thumb1);
        thumbLayout2 = findViewById(R.id.ll_thumb2);
        thumbLayout3 = findViewById(R.id.ll_thumb3);
        photoNumLayout = (LinearLayout) findViewById(R.id.view_photo_num);
        thumbNumTv = (TextView) findViewById(R.id.thumb_num);

        // Each cell becomes an itemWidth square; the first two cells of every row get the standard
        // right margin and the third gets none, matching the two gaps the constructor subtracted.
        applyThumbLayout(gifLayout1, true);
        applyThumbLayout(gifLayout2, true);
        applyThumbLayout(gifLayout3, false);
        applyThumbLayout(gifLayout4, true);
        applyThumbLayout(gifLayout5, true);
        applyThumbLayout(gifLayout6, false);
        applyThumbLayout(gifLayout7, true);
        applyThumbLayout(gifLayout8, true);
        applyThumbLayout(gifLayout9, false);

        // In this method only the single layout and the nine thumbs get click listeners; the cell
        // frames do not, and onClick tells the sources apart by comparing against these fields.
        singleLayout.setOnClickListener(this);
        thumb1.setOnClickListener(this);
        thumb2.setOnClickListener(this);
        thumb3.setOnClickListener(this);
        thumb4.setOnClickListener(this);
        thumb5.setOnClickListener(this);
        thumb6.setOnClickListener(this);
        thumb7.setOnClickListener(this);
        thumb8.setOnClickListener(this);
        thumb9.setOnClickListener(this);
    }

    /**
     * With no listener set, onClick returns at once, so taps are ignored and the view is not
     * stored as the slide observer.
     */
    public void setListener(CommunityPostItemView.OnOperListener listener) {
        this.listener = listener;
    }

    /**
     * Requires the cell to sit in a LinearLayout, because existing params are cast to
     * LinearLayout.LayoutParams; if no params exist yet, fresh itemWidth-square ones are created.
     */
    private void applyThumbLayout(FrameLayout ll, boolean hasMarginRight) {
        if (ll == null) {
            return;
        }
        int margin = getResources().getDimensionPixelSize(R.dimen.community_post_imageview_margin);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        } else {
            params.height = itemWidth;
            params.width = itemWidth;
        }
        if (hasMarginRight) {
            params.rightMargin = margin;
        } else {
            params.rightMargin = 0;
        }
        ll.setLayoutParams(params);
    }

    /**
     * Writes params only when none existed or the size changed, so binding the same size again
     * does not trigger a new layout.
     */
    private void setSingleSize(int width, int height) {
        if (singleLayout == null) {
            return;
        }
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleLayout.getLayoutParams();
        boolean apply = false;
        if (params == null) {
            params = new LinearLayout.LayoutParams(width, height);
            apply = true;
        } else {
            if (params.width != width || params.height != height) {
                params.height = height;
                params.width = width;
                apply = true;
            }
        }
        if (apply) {
            singleLayout.setLayoutParams(params);
        }
    }

    public void setShowAllPic(boolean showAllPic) {
        this.showAllPic = showAllPic;
    }

    /**
     * Exposes the video surface, which carries the single layout's thumbnail, progress and
     * play-button views as tags.
     */
    public AutoFixedTextureView getVideoView() {
        return videoView;
    }

    /**
     * Works out the size one picture is shown at and stores it in the item's displayWidth and
     * displayHeight. Grid pictures keep an itemWidth square; with singleSize true the method also
     * sets the single layout's badges and resizes that layout to the fitted size.
     */
    private void setItemDisplaySize(FileItem fileItem, boolean singleSize) {
        if (fileItem == null) {
            return;
        }

        int displayWidth = itemWidth;
        int displayHeight = itemWidth;
        if (singleSize) {
            DWViewUtils.setViewVisible(singleThumb);
            // A video shows the play button and hides the badge; for a picture, the long-image
            // check is made before the GIF check, so a picture passing both gets the long-image
            // badge.
            if (fileItem.isVideo) {
                DWViewUtils.setViewVisible(videoPlayBtn);
                DWViewUtils.setViewGone(longTv);
            } else {
                DWViewUtils.setViewGone(videoPlayBtn);
                if (FileDataUtils.isLongImage(fileItem)) {
                    longTv.setBackgroundResource(R.drawable.ic_community_long_pricture);
                    DWViewUtils.setViewVisible(longTv);
                } else if (FileDataUtils.isGIF(fileItem)) {
                    longTv.setBackgroundResource(R.drawable.ic_community_gif);
                    DWViewUtils.setViewVisible(longTv);
                } else {
                    DWViewUtils.setViewGone(longTv);
                }
            }

            // computeDisplaySize returns {width, height}; the single layout is resized to it
            // before the stored sizes are written below.
            int[] displaySize = computeDisplaySize(fileItem);
            displayWidth = displaySize[0];
            displayHeight = displaySize[1];
            setSingleSize(displayWidth, displayHeight);
        }

        // Only the stored values are divided here; for example 344 becomes (int)(344 / 1.34) =
        // 256, while the single layout keeps the unscaled size set above.
        if (smallScreen) {
            fileItem.displayHeight = (int) (displayHeight / DEFAULT_SCALE);
            fileItem.displayWidth = (int) (displayWidth / DEFAULT_SCALE);
        } else {
            fileItem.displayHeight = displayHeight;
            fileItem.displayWidth = displayWidth;
        }

    }

    /**
     * Returns {width, height}. It is an itemWidth square when the item has neither parsed data nor
     * a JSON string, or when the width and height read are not both positive. As a side effect,
     * gsonData is parsed into fileItem.fileData once and kept, so later calls skip parsing.
     */
    private int[] computeDisplaySize(FileItem fileItem) {
        int displayWidth = itemWidth;
        int displayHeight = itemWidth;

        float scale = 1f;
        if (fileItem.fileData != null || !TextUtils.isEmpty(fileItem.gsonData)) {
            // Local items are parsed as LocalFileData and remote ones as FileData; the instanceof
            // checks below follow the same split, so data of the other type leaves both
            // temporaries at their starting values.
            if (fileItem.fileData == null) {
                if (fileItem.local) {
                    fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
                } else {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
            }

            // Both temporaries start at itemWidth (heightTmp too), so an item whose data is still
            // null after parsing reaches the branch below with scale 1 and comes out maxSize by
            // maxSize.
            int widthTmp = displayWidth;
            int heightTmp = displayWidth;
            if (fileItem.fileData != null) {
                if (fileItem.local) {
                    if (fileItem.fileData instanceof LocalFileData) {
                        LocalFileData localFileData = (LocalFileData) fileItem.fileData;
                        widthTmp = V.ti(localFileData.getWidth(), displayWidth);
                        heightTmp = V.ti(localFileData.getHeight(), displayWidth);
                    }
                } else {
                    if (fileItem.fileData instanceof FileData) {
                        FileData fileData = (FileData) fileItem.fileData;
                        widthTmp = V.ti(fileData.getWidth(), displayWidth);
                        heightTmp = V.ti(fileData.getHeight(), displayWidth);
                    }
                }
            }
            // Portrait example with maxSize 688: a 1000x3000 picture gives scale 3, clamped to
            // 1.34, so height 688 and width (int)(688 / 1.34) = 513.
            if (widthTmp > 0 && heightTmp > 0) {
                scale = 0f;
                if (heightTmp > widthTmp) {
                    scale = heightTmp / ((float) widthTmp);
                    //小于1.34 确保显示的比例
                    if (scale > DEFAULT_SCALE || scale == 0f) {
                        scale = DEFAULT_SCALE;
                    }
                    // For tall pictures the height is always maxSize; because of the clamp, the
                    // width never falls below maxSize / 1.34.
                    displayHeight = maxSize;
                    displayWidth = (int) (displayHeight / scale);
                } else {
                    // Square and wide pictures take this branch: 1100x1000 gives scale 1.1, under
                    // the cap, so width 688 and height (int)(688 / 1.1) = 625, and a square
                    // picture becomes 688x688.
                    scale = widthTmp / ((float) heightTmp);
                    //小于1.34 确保显示的比例
                    if (scale > DEFAULT_SCALE || scale == 0f) {
                        scale = DEFAULT_SCALE;
                    }
                    displayWidth = maxSize;
                    displayHeight = (int) (displayWidth / scale);
                }
            }
        }
        return new int[]{displayWidth, displayHeight};
    }

    /**
     * Walks the whole list, not just the cells shown. Every item gets a stored display size, while
     * updateGifVisibility ignores positions that its photoCount branch does not list, such as
     * positions 3 and up after showAllPic has collapsed the grid to three.
     */
    private void setItemPhotos(List<FileItem> photoLinks) {
        if (photoLinks == null) {
            return;
        }

        for (int i = 0; i < photoLinks.size(); i++) {
            FileItem item = photoLinks.get(i);
            setItemDisplaySize(item, false);
            updateGifVisibility(item, i);
        }
    }

    /**
     * Shows or hides the GIF badge of the cell holding the picture at position, under the current
     * photoCount. Counts 0 and 1 have no branch here; the single picture's GIF badge is set in
     * setItemDisplaySize instead.
     */
    private void updateGifVisibility(FileItem item, int position) {
        if (item == null) {
            return;
        }
        switch (photoCount) {
            case 9:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv3, FileDataUtils.isGIF(item));
                        break;
                    case 3:
                        DWViewUtils.setViewVisibleOrGone(gifTv4, FileDataUtils.isGIF(item));
                        break;
                    case 4:
                        DWViewUtils.setViewVisibleOrGone(gifTv5, FileDataUtils.isGIF(item));
                        break;
                    case 5:
                        DWViewUtils.setViewVisibleOrGone(gifTv6, FileDataUtils.isGIF(item));
                        break;
                    case 6:
                        DWViewUtils.setViewVisibleOrGone(gifTv7, FileDataUtils.isGIF(item));
                        break;
                    case 7:
                        DWViewUtils.setViewVisibleOrGone(gifTv8, FileDataUtils.isGIF(item));
                        break;
                    case 8:
                        DWViewUtils.setViewVisibleOrGone(gifTv9, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            case 8:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv3, FileDataUtils.isGIF(item));
                        break;
                    case 3:
                        DWViewUtils.setViewVisibleOrGone(gifTv4, FileDataUtils.isGIF(item));
                        break;
                    case 4:
                        DWViewUtils.setViewVisibleOrGone(gifTv5, FileDataUtils.isGIF(item));
                        break;
                    case 5:
                        DWViewUtils.setViewVisibleOrGone(gifTv6, FileDataUtils.isGIF(item));
                        break;
                    case 6:
                        DWViewUtils.setViewVisibleOrGone(gifTv7, FileDataUtils.isGIF(item));
                        break;
                    case 7:
                        DWViewUtils.setViewVisibleOrGone(gifTv8, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            case 7:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv3, FileDataUtils.isGIF(item));
                        break;
                    case 3:
                        DWViewUtils.setViewVisibleOrGone(gifTv4, FileDataUtils.isGIF(item));
                        break;
                    case 4:
                        DWViewUtils.setViewVisibleOrGone(gifTv5, FileDataUtils.isGIF(item));
                        break;
                    case 5:
                        DWViewUtils.setViewVisibleOrGone(gifTv6, FileDataUtils.isGIF(item));
                        break;
                    case 6:
                        DWViewUtils.setViewVisibleOrGone(gifTv7, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            case 6:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv3, FileDataUtils.isGIF(item));
                        break;
                    case 3:
                        DWViewUtils.setViewVisibleOrGone(gifTv4, FileDataUtils.isGIF(item));
                        break;
                    case 4:
                        DWViewUtils.setViewVisibleOrGone(gifTv5, FileDataUtils.isGIF(item));
                        break;
                    case 5:
                        DWViewUtils.setViewVisibleOrGone(gifTv6, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            case 5:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv3, FileDataUtils.isGIF(item));
                        break;
                    case 3:
                        DWViewUtils.setViewVisibleOrGone(gifTv4, FileDataUtils.isGIF(item));
                        break;
                    case 4:
                        DWViewUtils.setViewVisibleOrGone(gifTv5, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            // Four pictures form a 2x2 block, so positions 2 and 3 go to the first two cells of
            // the second row (badges 4 and 5), skipping badge 3.
            case 4:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv4, FileDataUtils.isGIF(item));
                        break;
                    case 3:
                        DWViewUtils.setViewVisibleOrGone(gifTv5, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            case 3:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                    case 2:
                        DWViewUtils.setViewVisibleOrGone(gifTv3, FileDataUtils.isGIF(item));
                        break;
                }
                break;
            case 2:
                switch (position) {
                    case 0:
                        DWViewUtils.setViewVisibleOrGone(gifTv1, FileDataUtils.isGIF(item));
                        break;
                    case 1:
                        DWViewUtils.setViewVisibleOrGone(gifTv2, FileDataUtils.isGIF(item));
                        break;
                }
                break;
        }
    }

    /**
     * Sets enabled, focusable and clickable together on all nine cells and all nine thumbs;
     * singleLayout is left unchanged.
     */
    public void setItemClickable(boolean clickable) {
        setViewEnabled(gifLayout1, clickable);
        setViewEnabled(gifLayout2, clickable);
        setViewEnabled(gifLayout3, clickable);
        setViewEnabled(gifLayout4, clickable);
        setViewEnabled(gifLayout5, clickable);
        setViewEnabled(gifLayout6, clickable);
        setViewEnabled(gifLayout7, clickable);
        setViewEnabled(gifLayout8, clickable);
        setViewEnabled(gifLayout9, clickable);
        setViewEnabled(thumb1, clickable);
        setViewEnabled(thumb2, clickable);
        setViewEnabled(thumb3, clickable);
        setViewEnabled(thumb4, clickable);
        setViewEnabled(thumb5, clickable);
        setViewEnabled(thumb6, clickable);
        setViewEnabled(thumb7, clickable);
        setViewEnabled(thumb8, clickable);
        setViewEnabled(thumb9, clickable);
    }

    /**
     * A null view is skipped, so the method can be called before inflation without effect.
     */
    private void setViewEnabled(View view, boolean enabled) {
        if (view != null) {
            view.setEnabled(enabled);
            view.setFocusable(enabled);
            view.setClickable(enabled);
        }
    }

    /**
     * Binds a post's pictures. A null list returns before any state changes, so the earlier ids
     * and images stay. Otherwise the method resets all thumbs, caps the count at nine, may
     * collapse the grid to three cells with a count badge, shows either the single layout or the
     * rows needed, and then passes the list on for sizing and GIF badges.
     */
    public void setInfo(List<FileItem> photoLinks, long itemId, int postPosition) {
        if (photoLinks == null) {
            return;
        }
        this.postPosition = postPosition;
        //复位所有
        resetThumbs();
        int photoNum = 0;
        int c = photoLinks.size();
        // Pictures past the ninth are neither shown nor counted in the badge.
        if (c > 9) {
            c = 9;
        }
        this.itemId = itemId;
        photoNum = c;
        // Collapsed mode example: 7 pictures make the badge read 7 - 3 + 1 = 5, and only the first
        // row of three is laid out. With 12 pictures the count is first capped to 9, so the badge
        // reads 7.
        if (!showAllPic && photoNum > 3) {
            photoNum = photoNum - 3;
            DWViewUtils.setViewVisible(photoNumLayout);
            thumbNumTv.setText(String.valueOf(photoNum + 1));
            photoNum = 3;
        } else {
            DWViewUtils.setViewGone(photoNumLayout);
        }

        // This must be set before setThumbState and setItemPhotos run, since updateGifVisibility
        // reads it; setThumb, onClick and getThumbView read it later.
        photoCount = photoNum;
        switch (photoNum) {
            // No pictures: the visibility of the rows and the single layout is left as the
            // previous bind set it.
            case 0:
                break;
            case 1:
                // The single picture is sized, and its badges set, before its layout is made
                // visible.
                setItemDisplaySize(photoLinks.get(0), true);
                DWViewUtils.setViewVisible(singleLayout);
                DWViewUtils.setViewGone(thumbLayout1);
                DWViewUtils.setViewGone(thumbLayout2);
                DWViewUtils.setViewGone(thumbLayout3);
                break;
            case 2:
            case 3:
                DWViewUtils.setViewGone(singleLayout);
                DWViewUtils.setViewVisible(thumbLayout1);
                DWViewUtils.setViewGone(thumbLayout2);
                DWViewUtils.setViewGone(thumbLayout3);
                setThumbState(photoNum);
                setItemPhotos(photoLinks);
                break;
            case 4:
            case 5:
            case 6:
                DWViewUtils.setViewGone(singleLayout);
                DWViewUtils.setViewVisible(thumbLayout1);
                DWViewUtils.setViewVisible(thumbLayout2);
                DWViewUtils.setViewGone(thumbLayout3);
                setThumbState(photoNum);
                setItemPhotos(photoLinks);
                break;
            case 7:
            case 8:
            case 9:
                DWViewUtils.setViewGone(singleLayout);
                DWViewUtils.setViewVisible(thumbLayout1);
                DWViewUtils.setViewVisible(thumbLayout2);
                DWViewUtils.setViewVisible(thumbLayout3);
                setThumbState(photoNum);
                setItemPhotos(photoLinks);
                break;
        }
    }

    /**
     * Sets the visibility of every cell in the rows setInfo shows and leaves cells in hidden rows
     * alone. Count 4 hides cells 3 and 6 to form a 2x2 block, and counts 2, 5, 7 and 8 hide the
     * trailing cells of their last row.
     */
    private void setThumbState(int count) {
        switch (count) {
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
            case 6:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewVisible(gifLayout6);
                break;
            case 5:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewGone(gifLayout6);
                break;
            case 4:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewGone(gifLayout3);
                DWViewUtils.setViewVisible(gifLayout4);
                DWViewUtils.setViewVisible(gifLayout5);
                DWViewUtils.setViewGone(gifLayout6);
                break;
            case 3:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewVisible(gifLayout3);
                break;
            case 2:
                DWViewUtils.setViewVisible(gifLayout1);
                DWViewUtils.setViewVisible(gifLayout2);
                DWViewUtils.setViewGone(gifLayout3);
                break;
            default:
                break;
        }
    }

    /**
     * Puts the placeholder color into the single thumb and all nine thumbs and hides every GIF
     * badge, so nothing from an earlier post shows while new images load.
     */
    private void resetThumbs() {
        setToNull(singleThumb);
        setToNull(thumb1);
        setToNull(thumb2);
        setToNull(thumb3);
        setToNull(thumb4);
        setToNull(thumb5);
        setToNull(thumb6);
        setToNull(thumb7);
        setToNull(thumb8);
        setToNull(thumb9);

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

    private void setToGone(TextView textView) {
        if(textView == null){
            return;
        }
        DWViewUtils.setViewGone(textView);
    }

    private void setToNull(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // The placeholder is a color resource loaded as a drawable; setThumbDrawable falls back to
        // the same one.
        imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
    }

    /**
     * Receives loaded images. index is the picture's position in the list and is mapped to a cell
     * through photoCount, the same mapping as in getThumbView. At count 1 the index is ignored and
     * the single thumb is set. An index with no cell under the current count does nothing, so
     * images for pictures beyond a collapsed grid are dropped.
     */
    public void setThumb(int index, Drawable drawable) {
        switch (photoCount) {
            case 1:
                setThumbDrawable(singleThumb, drawable);
                break;
            case 0:
                break;
            case 2:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                }
                break;
            case 3:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb3, drawable);
                        break;
                }
                break;
            // 2x2 layout: indexes 2 and 3 land on thumb4 and thumb5, skipping thumb3.
            case 4:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb4, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumb5, drawable);
                        break;
                }
                break;
            case 5:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb3, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumb4, drawable);
                        break;
                    case 4:
                        setThumbDrawable(thumb5, drawable);
                        break;
                }
                break;
            case 6:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb3, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumb4, drawable);
                        break;
                    case 4:
                        setThumbDrawable(thumb5, drawable);
                        break;
                    case 5:
                        setThumbDrawable(thumb6, drawable);
                        break;
                }
                break;
            case 7:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb3, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumb4, drawable);
                        break;
                    case 4:
                        setThumbDrawable(thumb5, drawable);
                        break;
                    case 5:
                        setThumbDrawable(thumb6, drawable);
                        break;
                    case 6:
                        setThumbDrawable(thumb7, drawable);
                        break;
                }
                break;
            case 8:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb3, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumb4, drawable);
                        break;
                    case 4:
                        setThumbDrawable(thumb5, drawable);
                        break;
                    case 5:
                        setThumbDrawable(thumb6, drawable);
                        break;
                    case 6:
                        setThumbDrawable(thumb7, drawable);
                        break;
                    case 7:
                        setThumbDrawable(thumb8, drawable);
                        break;
                }
                break;
            case 9:
                switch (index) {
                    case 0:
                        setThumbDrawable(thumb1, drawable);
                        break;
                    case 1:
                        setThumbDrawable(thumb2, drawable);
                        break;
                    case 2:
                        setThumbDrawable(thumb3, drawable);
                        break;
                    case 3:
                        setThumbDrawable(thumb4, drawable);
                        break;
                    case 4:
                        setThumbDrawable(thumb5, drawable);
                        break;
                    case 5:
                        setThumbDrawable(thumb6, drawable);
                        break;
                    case 6:
                        setThumbDrawable(thumb7, drawable);
                        break;
                    case 7:
                        setThumbDrawable(thumb8, drawable);
                        break;
                    case 8:
                        setThumbDrawable(thumb9, drawable);
                        break;
                }
                break;
        }

    }

    /**
     * A null drawable restores the placeholder color instead of clearing the image.
     */
    private void setThumbDrawable(ImageView imageView, Drawable drawable) {
        if (imageView == null) {
            return;
        }
        if (drawable == null) {
            imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            imageView.setImageDrawable(drawable);
        }
    }

    /**
     * Turns a tap into a picture index, the reverse of setThumb's mapping, and reports it together
     * with postPosition and itemId; a tap on the single layout goes to onSingleClick without an
     * index.
     */
    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (v.equals(singleLayout)) {
            listener.onSingleClick(postPosition, itemId);
        } else if (v.equals(thumb1)) {
            listener.onThumbClick(postPosition, itemId, 0);
        } else if (v.equals(thumb2)) {
            listener.onThumbClick(postPosition, itemId, 1);
        } else if (v.equals(thumb3)) {
            listener.onThumbClick(postPosition, itemId, 2);
        } else if (v.equals(thumb4)) {
            // In the 2x2 layout thumb4 and thumb5 hold pictures 2 and 3, so the index reported is
            // one lower than for other counts.
            if (photoCount == 4) {
                listener.onThumbClick(postPosition, itemId, 2);
            } else {
                listener.onThumbClick(postPosition, itemId, 3);
            }
        } else if (v.equals(thumb5)) {
            if (photoCount == 4) {
                listener.onThumbClick(postPosition, itemId, 3);
            } else {
                listener.onThumbClick(postPosition, itemId, 4);
            }
        } else if (v.equals(thumb6)) {
            listener.onThumbClick(postPosition, itemId, 5);
        } else if (v.equals(thumb7)) {
            listener.onThumbClick(postPosition, itemId, 6);
        } else if (v.equals(thumb8)) {
            listener.onThumbClick(postPosition, itemId, 7);
        } else if (v.equals(thumb9)) {
            listener.onThumbClick(postPosition, itemId, 8);
        }

        // Reached after each tap that passes the listener check; the static field keeps only one
        // observer, so it ends up pointing at the view tapped last.
        SlideObserver.observer = this;
    }

    /**
     * Applies the same four values as padding inside each grid row and as margins around the
     * single layout. singleLayout must already have LinearLayout params here, since they are cast
     * and used without a null check.
     */
    public void setContainerPadding(int l, int t, int r, int b) {
        if (thumbLayout1 != null) {
            thumbLayout1.setPadding(l, t, r, b);
        }
        if (thumbLayout2 != null) {
            thumbLayout2.setPadding(l, t, r, b);
        }
        if (thumbLayout3 != null) {
            thumbLayout3.setPadding(l, t, r, b);
        }

        if (singleLayout != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) singleLayout.getLayoutParams();
            params.setMargins(l, t, r, b);
            singleLayout.setLayoutParams(params);
        }
    }

    /**
     * Replaces the gaps set by applyThumbLayout: width becomes the right margin of the first two
     * cells in each row and height the top margin of rows two and three. setMargins overwrites all
     * four margins on those views, and the third cell of each row and the first row are not
     * touched.
     */
    public void setPictureDivideWidthAndHeight(int width, int height) {
        if (gifLayout1 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLayout1.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            gifLayout1.setLayoutParams(params);
        }
        if (gifLayout2 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLayout2.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            gifLayout2.setLayoutParams(params);
        }
        if (thumbLayout2 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbLayout2.getLayoutParams();
            params.setMargins(0, height, 0, 0);
            thumbLayout2.setLayoutParams(params);
        }
        if (gifLayout4 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLayout4.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            gifLayout4.setLayoutParams(params);
        }
        if (gifLayout5 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLayout5.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            gifLayout5.setLayoutParams(params);
        }
        if (thumbLayout3 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) thumbLayout3.getLayoutParams();
            params.setMargins(0, height, 0, 0);
            thumbLayout3.setLayoutParams(params);
        }
        if (gifLayout7 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLayout7.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            gifLayout7.setLayoutParams(params);
        }
        if (gifLayout8 != null) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) gifLayout8.getLayoutParams();
            params.setMargins(0, 0, width, 0);
            gifLayout8.setLayoutParams(params);
        }
    }

    /**
     * Maps a picture position to its view the same way setThumb does. thumb9 is the fallback for
     * photoCount 0 and for any position with no cell, which also covers position 8 at count 9.
     */
    private View getThumbView(int position) {
        View view = thumb9;
        switch (photoCount) {
            case 1:
                view = singleThumb;
                break;
            case 0:
                break;
            case 2:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                }
                break;
            case 3:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                }
                break;
            case 4:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb4;
                        break;
                    case 3:
                        view = thumb5;
                        break;
                }
                break;
            case 5:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                    case 3:
                        view = thumb4;
                        break;
                    case 4:
                        view = thumb5;
                        break;
                }
                break;
            case 6:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                    case 3:
                        view = thumb4;
                        break;
                    case 4:
                        view = thumb5;
                        break;
                    case 5:
                        view = thumb6;
                        break;
                }
                break;
            case 7:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                    case 3:
                        view = thumb4;
                        break;
                    case 4:
                        view = thumb5;
                        break;
                    case 5:
                        view = thumb6;
                        break;
                    case 6:
                        view = thumb7;
                        break;
                }
                break;
            case 8:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                    case 3:
                        view = thumb4;
                        break;
                    case 4:
                        view = thumb5;
                        break;
                    case 5:
                        view = thumb6;
                        break;
                    case 6:
                        view = thumb7;
                        break;
                    case 7:
                        view = thumb8;
                        break;
                }
                break;
            case 9:
                switch (position) {
                    case 0:
                        view = thumb1;
                        break;
                    case 1:
                        view = thumb2;
                        break;
                    case 2:
                        view = thumb3;
                        break;
                    case 3:
                        view = thumb4;
                        break;
                    case 4:
                        view = thumb5;
                        break;
                    case 5:
                        view = thumb6;
                        break;
                    case 6:
                        view = thumb7;
                        break;
                    case 7:
                        view = thumb8;
                        break;
                }
                break;
        }
        return view;
    }

    @Override
    public void notifyObservable(int position) {
        // Invoked through SlideObserver with a picture position; the view found is passed on to
        // have its center published.
        View view = getThumbView(position);
        updateTouchPosition(view);
    }

    /**
     * Stores the view's on-screen center in SlideOutHelper's static touch fields; a view at (100,
     * 400) measuring 344x344 gives (272, 572). A view not laid out yet has width and height 0, so
     * its top-left corner is stored instead.
     */
    private void updateTouchPosition(View thumb) {
        if (thumb != null) {
            int w = thumb.getWidth();
            int h = thumb.getHeight();
            int[] point = new int[2];
            thumb.getLocationOnScreen(point);
            SlideOutHelper.touchX = point[0] + w / 2;
            SlideOutHelper.touchY = point[1] + h / 2;
        }
    }

}
