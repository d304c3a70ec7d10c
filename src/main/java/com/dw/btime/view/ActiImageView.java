/*
 * Lays out up to nine image thumbnails inside a custom LinearLayout and translates between item
 * positions and thumbnail slots for taps, images and slide-back positions. A caller sets the
 * listener and the total count with setThumbNum, passes the item list to setImageViewState, and
 * then delivers drawables one position at a time through setImage. setImageViewState sizes the
 * slots from the given width and writes each item's display size back into the list. The slot
 * mapping used by onClick, setImage and getThumbType follows thumbNum, while the layout follows
 * the list size, so the two must agree for four items to land where taps and images expect them. A
 * tap also registers this view as the static SlideObserver observer, and later notifyObservable
 * calls write the centre of the matching slot into SlideOutHelper's static touch coordinates.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.config.LocalFileData;
import com.dw.btime.base_library.helper.SlideOutHelper;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.config.helper.SlideObserver;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.FileDataUtils;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

/**
 * Implements OnClickListener for its own slots and SlideObserver.OnSlideObserver so that, once it
 * is the registered observer, it can report the screen centre of the slot holding a given item.
 */
public class ActiImageView extends LinearLayout implements View.OnClickListener, SlideObserver.OnSlideObserver {

    /**
     * Nine slots; the visibility patterns in setImageViewState treat slots 0 to 2, 3 to 5 and 6 to
     * 8 as the first, second and third rows.
     */
    private ImageView thumbImage0, thumbImage1, thumbImage2, thumbImage3, thumbImage4, thumbImage5, thumbImage6, thumbImage7, thumbImage8;
    /**
     * Shows how many items lie past the eighth slot; only setThumbNum fills it.
     */
    private TextView thumbNumText;
    /**
     * Count overlay; for nine or more items it takes slot 8's FrameLayout params so it lines up
     * with that slot.
     */
    private View photoNumView;
    private LinearLayout firstRow;
    private LinearLayout secondRow;
    private LinearLayout thirdRow;
    /**
     * Takes the first slot's size and visibility in place of thumbImage0, and its clicks count as
     * position 0.
     */
    private View thumbContainerView;
    private OnThumbClickListener thumbClickListener;
    /**
     * Total item count from setThumbNum, 0 until set; a value of 4 switches onClick, setImage and
     * getThumbType to the 2x2 mapping.
     */
    private int thumbNum = 0;
    /**
     * Every setImageViewState call hides this and videoView, and onFinishInflate tags the video
     * view with both this and thumbImage0.
     */
    private View videoProgressView;
    private AutoFixedTextureView videoView;
    //限制高度
    public static final float MAX_HEIGHT_RATIO = 1.22f;

    /**
     * Receives the item position, not the slot index: with four items a tap on slot 3 reports
     * position 2.
     */
    public interface OnThumbClickListener {
        void onThumbClick(int position);
    }

    public ActiImageView(Context context) {
        super(context);
    }

    /**
     * Used for XML inflation; child lookups wait until onFinishInflate.
     */
    public ActiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stored only; onClick skips the call while it is null.
     */
    public void setListener(OnThumbClickListener listener) {
        thumbClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        // Runs once the children exist; most methods here use these fields without null checks, so
        // they must not run before inflation finishes.
        super.onFinishInflate();
        firstRow = (LinearLayout) findViewById(R.id.row1);
        secondRow = (LinearLayout) findViewById(R.id.row2);
        thirdRow = (LinearLayout) findViewById(R.id.row3);
        // One listener built from this view with a 500 argument is shared by all nine slots and
        // the container, so every tap path ends in onClick below.
        OnClickListener onClickListener = BTViewUtils.createInternalClickListener(this, 500L);
        thumbImage0 = (ImageView) findViewById(R.id.iv_thumb_0);
        thumbImage0.setOnClickListener(onClickListener);
        thumbImage1 = (ImageView) findViewById(R.id.iv_thumb_1);
        thumbImage1.setOnClickListener(onClickListener);
        thumbImage2 = (ImageView) findViewById(R.id.iv_thumb_2);
        thumbImage2.setOnClickListener(onClickListener);
        thumbImage3 = (ImageView) findViewById(R.id.iv_thumb_3);
        thumbImage3.setOnClickListener(onClickListener);
        thumbImage4 = (ImageView) findViewById(R.id.iv_thumb_4);
        thumbImage4.setOnClickListener(onClickListener);
        thumbImage5 = (ImageView) findViewById(R.id.iv_thumb_5);
        thumbImage5.setOnClickListener(onClickListener);
        thumbImage6 = (ImageView) findViewById(R.id.iv_thumb_6);
        thumbImage6.setOnClickListener(onClickListener);
        thumbImage7 = (ImageView) findViewById(R.id.iv_thumb_7);
        thumbImage7.setOnClickListener(onClickListener);
        thumbImage8 = (ImageView) findViewById(R.id.iv_thumb_8);
        thumbImage8.setOnClickListener(onClickListener);

        thumbNumText = (TextView) findViewById(R.id.thumb_num);
        photoNumView = findViewById(R.id.view_photo_num);
        thumbContainerView = findViewById(R.id.thumb_container_view);
        thumbContainerView.setOnClickListener(onClickListener);

        videoView = (AutoFixedTextureView) findViewById(R.id.auto_play_video_view);
        videoProgressView = findViewById(R.id.auto_play_pro_view);
        // The tags let code holding only the video view from getVideoView reach the first
        // thumbnail and the progress view.
        videoView.setTag(R.id.tag_video_thumbnail_view, thumbImage0);
        videoView.setTag(R.id.tag_video_progressbar_view, videoProgressView);

        // Each slot starts with the loading background until a drawable is set.
        thumbImage0.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage1.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage2.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage3.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage4.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage4.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage5.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage6.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage7.setBackgroundResource(R.drawable.bg_loading_no_border);
        thumbImage8.setBackgroundResource(R.drawable.bg_loading_no_border);
    }

    /**
     * Example: 12 items shows "4", the number of items past the eighth slot; 9 or fewer clear and
     * hide the text and overlay. Only the text view is null-checked, so photoNumView must exist
     * whenever thumbNumText does.
     */
    public void setThumbNum(int num) {
        thumbNum = num;
        if (thumbNumText != null) {
            if (num > 9) {
                thumbNumText.setText(String.valueOf(num - 8));
                thumbNumText.setVisibility(View.VISIBLE);
                photoNumView.setVisibility(View.VISIBLE);
            } else {
                thumbNumText.setText("");
                thumbNumText.setVisibility(View.GONE);
                photoNumView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Views not matched below, such as slot 2 in the four-item mapping, fall through to
        // position 0.
        int position = 0;
        // In the 2x2 layout slots 3 and 4 hold positions 2 and 3, the same mapping setImage uses.
        if (thumbNum == 4) {
            if (v.equals(thumbImage0) || v.equals(thumbContainerView)) {
                position = 0;
            } else if (v.equals(thumbImage1)) {
                position = 1;
            } else if (v.equals(thumbImage3)) {
                position = 2;
            } else if (v.equals(thumbImage4)) {
                position = 3;
            }
        } else {
            if (v.equals(thumbImage0) || v.equals(thumbContainerView)) {
                position = 0;
            } else if (v.equals(thumbImage1)) {
                position = 1;
            } else if (v.equals(thumbImage2)) {
                position = 2;
            } else if (v.equals(thumbImage3)) {
                position = 3;
            } else if (v.equals(thumbImage4)) {
                position = 4;
            } else if (v.equals(thumbImage5)) {
                position = 5;
            } else if (v.equals(thumbImage6)) {
                position = 6;
            } else if (v.equals(thumbImage7)) {
                position = 7;
            } else if (v.equals(thumbImage8)) {
                position = 8;
            }
        }
        // The listener is optional; the observer registration below happens either way.
        if (thumbClickListener != null) {
            thumbClickListener.onThumbClick(position);
        }
        // Static registration replaces any earlier observer, so later slide notifications reach
        // whichever grid was tapped last.
        SlideObserver.observer = this;
    }

    public AutoFixedTextureView getVideoView() {
        return videoView;
    }


    /**
     * Gives every non-null item in the list, including any past the ninth, the same square display
     * size; a null or empty list is left untouched.
     */
    private void setItemsDisplaySize(List<FileItem> fileList, int displaySize) {
        if (ArrayUtils.isEmpty(fileList)) {
            return;
        }
        for (int i = 0; i < fileList.size(); i++) {
            FileItem fileItem = fileList.get(i);
            if (fileItem != null) {
                fileItem.displayWidth = displaySize;
                fileItem.displayHeight = displaySize;
            }
        }
    }


    /**
     * gapLeft minus both paddings is the width the grid may use, and gap is the space between
     * neighbouring squares. A null list changes nothing; an empty list only shows thumbImage0 and
     * hides the video views, because no case handles zero.
     */
    public void setImageViewState(List<FileItem> itemList,
                                  int gapLeft, int paddingLeft, int paddingRight, int gap) {
        if (itemList != null) {
            // Every layout resets to the image path, hiding a video surface left from an earlier
            // use of this view.
            BTViewUtils.setViewVisible(thumbImage0);
            BTViewUtils.setViewGone(videoView);
            BTViewUtils.setViewGone(videoProgressView);
            LinearLayout.LayoutParams singleLP;
            LinearLayout.LayoutParams halfLP;
            FrameLayout.LayoutParams thirdLP;
            // Lists longer than nine still lay out nine slots; setThumbNum supplies the count
            // shown over the last one.
            int number = Math.min(itemList.size(), 9);
            switch (number) {
                case 1: {
                    FileItem fileItem = itemList.get(0);
                    // A null single item returns here, leaving the rows as the previous layout set
                    // them.
                    if (fileItem == null) return;
                    // Parses the item's data first so getItemSize has dimensions to read.
                    resolveFileData(fileItem);
                    int[] sizeInfo = getItemSize(fileItem);
                    int[] imageSize = calculateImageSize(gapLeft, paddingLeft, paddingRight, sizeInfo[0], sizeInfo[1]);
                    // A width of 0 or less skips the cap and the division. Example: 1000 wide and
                    // 1500 high gives a ratio of 1.5, above 1.22, so the height becomes 1220.
                    if (imageSize[0] > 0) {
                        float whRation = (float) imageSize[1] / imageSize[0];
                        if (whRation > MAX_HEIGHT_RATIO) {
                            float maxHeight = imageSize[0] * MAX_HEIGHT_RATIO;
                            imageSize[1] = (int) maxHeight;
                        }
                    }

                    // Written back so readers of the item's display size see the size actually
                    // laid out.
                    fileItem.displayWidth = imageSize[0];
                    fileItem.displayHeight = imageSize[1];

                    // Casts the existing params, so the container's parent must be a LinearLayout;
                    // new params are built only when none are set.
                    singleLP = (LinearLayout.LayoutParams) thumbContainerView.getLayoutParams();
                    if (singleLP == null) {
                        singleLP = new LinearLayout.LayoutParams(fileItem.displayWidth, fileItem.displayHeight);
                    } else {
                        singleLP.width = fileItem.displayWidth;
                        singleLP.height = fileItem.displayHeight;
                    }
                    thumbContainerView.setLayoutParams(singleLP);
                    firstRow.setVisibility(VISIBLE);
                    secondRow.setVisibility(GONE);
                    thirdRow.setVisibility(GONE);
                    thumbContainerView.setVisibility(VISIBLE);
                    // Hiding row one's other slots leaves the single image alone in its row; rows
                    // two and three are hidden through their parents.
                    thumbImage1.setVisibility(GONE);
                    thumbImage2.setVisibility(GONE);
                    thumbImage0.setBackgroundResource(R.drawable.bg_loading_no_border);
                    break;
                }
                case 2:
                case 4: {
                    int wh = calculateHalfWidth(gapLeft, paddingLeft, paddingRight, gap);
                    // singleLP has no margin and starts a row; halfLP adds the gap on the left of
                    // the squares that follow. The same params objects are shared by several
                    // views.
                    singleLP = new LinearLayout.LayoutParams(wh, wh);
                    halfLP = new LinearLayout.LayoutParams(wh, wh);
                    setItemsDisplaySize(itemList, wh);
                    halfLP.leftMargin = gap;
                    if (number == 2) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(GONE);
                        thirdRow.setVisibility(GONE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(GONE);
                        thumbImage0.setBackgroundResource(R.drawable.bg_loading_no_border);
                        thumbImage1.setBackgroundResource(R.drawable.bg_loading_no_border);
                    } else {
                        // Four items form a 2x2 grid from slots 0, 1, 3 and 4, with slots 2 and 5
                        // hidden, which is why thumbNum 4 needs its own position mapping.
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage3.setLayoutParams(singleLP);
                        thumbImage4.setLayoutParams(halfLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(VISIBLE);
                        thirdRow.setVisibility(GONE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(GONE);
                        thumbImage3.setVisibility(VISIBLE);
                        thumbImage4.setVisibility(VISIBLE);
                        thumbImage5.setVisibility(GONE);
                        thumbImage0.setBackgroundResource(R.drawable.bg_loading_no_border);
                        thumbImage1.setBackgroundResource(R.drawable.bg_loading_no_border);
                        thumbImage3.setBackgroundResource(R.drawable.bg_loading_no_border);
                        thumbImage4.setBackgroundResource(R.drawable.bg_loading_no_border);
                    }
                    break;
                }
                case 3:
                case 5:
                case 6:
                case 7:
                case 8:
                case 9: {
                    // The gap is doubled because three squares in a row have two gaps between
                    // them.
                    int wh = calculateThirdWidth(gapLeft, paddingLeft, paddingRight, gap * 2);
                    singleLP = new LinearLayout.LayoutParams(wh, wh);
                    halfLP = new LinearLayout.LayoutParams(wh, wh);
                    // Slot 8 and the count overlay take FrameLayout params, so both sit inside a
                    // FrameLayout rather than directly in the row.
                    thirdLP = new FrameLayout.LayoutParams(wh, wh);
                    halfLP.leftMargin = gap;
                    thirdLP.leftMargin = gap;
                    setItemsDisplaySize(itemList, wh);
                    // Only row-level visibility hides slots in unused rows; slots in those rows
                    // keep whatever state an earlier layout gave them.
                    if (number == 3) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage2.setLayoutParams(halfLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(GONE);
                        thirdRow.setVisibility(GONE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(VISIBLE);
                    } else if (number == 5) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage2.setLayoutParams(halfLP);
                        thumbImage3.setLayoutParams(singleLP);
                        thumbImage4.setLayoutParams(halfLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(VISIBLE);
                        thirdRow.setVisibility(GONE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(VISIBLE);
                        thumbImage3.setVisibility(VISIBLE);
                        thumbImage4.setVisibility(VISIBLE);
                        thumbImage5.setVisibility(GONE);
                    } else if (number == 6) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage2.setLayoutParams(halfLP);
                        thumbImage3.setLayoutParams(singleLP);
                        thumbImage4.setLayoutParams(halfLP);
                        thumbImage5.setLayoutParams(halfLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(VISIBLE);
                        thirdRow.setVisibility(GONE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(VISIBLE);
                        thumbImage3.setVisibility(VISIBLE);
                        thumbImage4.setVisibility(VISIBLE);
                        thumbImage5.setVisibility(VISIBLE);
                    } else if (number == 7) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage2.setLayoutParams(halfLP);
                        thumbImage3.setLayoutParams(singleLP);
                        thumbImage4.setLayoutParams(halfLP);
                        thumbImage5.setLayoutParams(halfLP);
                        thumbImage6.setLayoutParams(singleLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(VISIBLE);
                        thirdRow.setVisibility(VISIBLE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(VISIBLE);
                        thumbImage3.setVisibility(VISIBLE);
                        thumbImage4.setVisibility(VISIBLE);
                        thumbImage5.setVisibility(VISIBLE);
                        thumbImage6.setVisibility(VISIBLE);
                        thumbImage7.setVisibility(GONE);
                        thumbImage8.setVisibility(GONE);
                    } else if (number == 8) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage2.setLayoutParams(halfLP);
                        thumbImage3.setLayoutParams(singleLP);
                        thumbImage4.setLayoutParams(halfLP);
                        thumbImage5.setLayoutParams(halfLP);
                        thumbImage6.setLayoutParams(singleLP);
                        thumbImage7.setLayoutParams(halfLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(VISIBLE);
                        thirdRow.setVisibility(VISIBLE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(VISIBLE);
                        thumbImage3.setVisibility(VISIBLE);
                        thumbImage4.setVisibility(VISIBLE);
                        thumbImage5.setVisibility(VISIBLE);
                        thumbImage6.setVisibility(VISIBLE);
                        thumbImage7.setVisibility(VISIBLE);
                        thumbImage8.setVisibility(GONE);
                    } else if (number >= 9) {
                        thumbContainerView.setLayoutParams(singleLP);
                        thumbImage1.setLayoutParams(halfLP);
                        thumbImage2.setLayoutParams(halfLP);
                        thumbImage3.setLayoutParams(singleLP);
                        thumbImage4.setLayoutParams(halfLP);
                        thumbImage5.setLayoutParams(halfLP);
                        thumbImage6.setLayoutParams(singleLP);
                        thumbImage7.setLayoutParams(halfLP);
                        thumbImage8.setLayoutParams(thirdLP);
                        firstRow.setVisibility(VISIBLE);
                        secondRow.setVisibility(VISIBLE);
                        thirdRow.setVisibility(VISIBLE);
                        thumbContainerView.setVisibility(VISIBLE);
                        thumbImage1.setVisibility(VISIBLE);
                        thumbImage2.setVisibility(VISIBLE);
                        thumbImage3.setVisibility(VISIBLE);
                        thumbImage4.setVisibility(VISIBLE);
                        thumbImage5.setVisibility(VISIBLE);
                        thumbImage6.setVisibility(VISIBLE);
                        thumbImage7.setVisibility(VISIBLE);
                        thumbImage8.setVisibility(VISIBLE);
                        photoNumView.setLayoutParams(thirdLP);
                    }
                    break;
                }
            }
        }
    }


    /**
     * Uses the same position-to-slot mapping as onClick; positions with no slot, such as 4 or more
     * while thumbNum is 4, leave every slot unchanged.
     */
    public void setImage(Drawable thumb, int position) {
        ImageView imageView = null;
        if (thumbNum == 4) {
            if (position == 0) {
                imageView = thumbImage0;
            } else if (position == 1) {
                imageView = thumbImage1;
            } else if (position == 2) {
                imageView = thumbImage3;
            } else if (position == 3) {
                imageView = thumbImage4;
            }
        } else {
            if (position == 0) {
                imageView = thumbImage0;
            } else if (position == 1) {
                imageView = thumbImage1;
            } else if (position == 2) {
                imageView = thumbImage2;
            } else if (position == 3) {
                imageView = thumbImage3;
            } else if (position == 4) {
                imageView = thumbImage4;
            } else if (position == 5) {
                imageView = thumbImage5;
            } else if (position == 6) {
                imageView = thumbImage6;
            } else if (position == 7) {
                imageView = thumbImage7;
            } else if (position == 8) {
                imageView = thumbImage8;
            }
        }
        setThumbDrawable(imageView, thumb);
    }

    /**
     * A null drawable shows the thumb_color placeholder rather than leaving the slot's previous
     * image.
     */
    private void setThumbDrawable(ImageView imageView, Drawable thumb) {
        if (imageView == null) {
            return;
        }
        if (thumb != null) {
            imageView.setImageDrawable(thumb);
        } else {
            imageView.setImageResource(R.color.thumb_color);
        }
    }

    /**
     * Parses gsonData only while fileData is null, choosing the local or remote form by the local
     * flag, so repeated layouts reuse the parsed result.
     */
    private void resolveFileData(FileItem fileItem) {
        if (fileItem != null && fileItem.fileData == null) {
            if (fileItem.local) {
                fileItem.fileData = FileDataUtils.createLocalFileData(fileItem.gsonData);
            } else {
                fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
            }
        }
    }

    /**
     * Returns {width, height} with 0 for any null dimension; the cast follows the local flag, so
     * fileData must be the type resolveFileData creates for that flag.
     */
    private int[] getItemSize(FileItem fileItem) {
        int[] size = new int[2];
        if (fileItem != null && fileItem.fileData != null) {
            if (fileItem.local) {
                LocalFileData lfd = (LocalFileData) fileItem.fileData;
                if (lfd.getHeight() != null) {
                    size[1] = lfd.getHeight();
                }
                if (lfd.getWidth() != null) {
                    size[0] = lfd.getWidth();
                }
            } else {
                FileData fd = (FileData) fileItem.fileData;
                if (fd.getHeight() != null) {
                    size[1] = fd.getHeight();
                }
                if (fd.getWidth() != null) {
                    size[0] = fd.getWidth();
                }
            }
        }

        return size;
    }


    /**
     * Returns {width, height}: the width is what remains after both paddings, and the height
     * follows the source aspect ratio when both source sizes are positive.
     */
    private int[] calculateImageSize(int gapLeft, int paddingLeft, int paddingRight, int srcWidth, int srcHeight) {
        int[] size = new int[2];
        size[0] = gapLeft - paddingLeft - paddingRight;
        if (srcWidth > 0 && srcHeight > 0) {
            // Truncates: 1000 wide with a 1600x900 source gives 1000 / 1600 * 900 = 562.5, stored
            // as 562.
            size[1] = (int) ((double) size[0] / srcWidth * srcHeight);
        } else {
            // no source size known: fall back to a 4:3 ratio
            size[1] = (int) (size[0] * 3.0 / 4.0 + 0.5);
        }
        return size;
    }

    /**
     * 计算方形，1行2列图片的大小
     */
    private int calculateHalfWidth(int gapLeft, int paddingLeft, int paddingRight, int gap) {
        // Example: 1080 - 40 - 40 - 10 = 990, halved to 495; an odd remainder is dropped.
        int size = (gapLeft - paddingLeft - paddingRight - gap) / 2;
        return size;
    }

    /**
     * 计算方形，1行3列图片大小
     */
    private int calculateThirdWidth(int gapLeft, int paddingLeft, int paddingRight, int gap) {
        // The caller passes the gap already doubled. Example: 1080 - 40 - 40 - 20 = 980, and 980 /
        // 3 = 326 with the remainder dropped.
        int size = (gapLeft - paddingLeft - paddingRight - gap) / 3;
        return size;
    }


    /**
     * Turns an item index into a slot index for notifyObservable, mirroring setImage. With
     * thumbNum 4, index 2 maps to slot 3 and index 3 to slot 4. In both mappings any index not
     * listed, including negatives and those past the eighth, falls to slot 8.
     */
    private int getThumbType(int start) {
        int reutrnValue = 0;
        if (thumbNum == 4) {
            switch (start) {
                case 0:
                    break;
                case 1:
                    reutrnValue = 1;
                    break;
                case 2:
                    reutrnValue = 3;
                    break;
                case 3:
                    reutrnValue = 4;
                    break;
                default:
                    reutrnValue = 8;
            }
        } else {
            switch (start) {
                case 0:
                    break;
                case 1:
                    reutrnValue = 1;
                    break;

                case 2:
                    reutrnValue = 2;
                    break;

                case 3:
                    reutrnValue = 3;
                    break;

                case 4:
                    reutrnValue = 4;
                    break;

                case 5:
                    reutrnValue = 5;
                    break;

                case 6:
                    reutrnValue = 6;
                    break;

                case 7:
                    reutrnValue = 7;
                    break;

                default:
                    reutrnValue = 8;
                    break;
            }
        }

        return reutrnValue;
    }


    /**
     * Called on the registered observer with an item index; only the matching slot's position is
     * stored.
     */
    @Override
    public void notifyObservable(int start) {
        switch (getThumbType(start)) {
            case 0:
                updateTouchPosition(thumbImage0);
                break;
            case 1:
                updateTouchPosition(thumbImage1);
                break;
            case 2:
                updateTouchPosition(thumbImage2);
                break;
            case 3:
                updateTouchPosition(thumbImage3);
                break;
            case 4:
                updateTouchPosition(thumbImage4);
                break;
            case 5:
                updateTouchPosition(thumbImage5);
                break;
            case 6:
                updateTouchPosition(thumbImage6);
                break;
            case 7:
                updateTouchPosition(thumbImage7);
                break;
            case 8:
                updateTouchPosition(thumbImage8);
                break;
            default:
                break;

        }
    }

    /**
     * Stores the slot's centre in screen coordinates: a 326-pixel slot whose top left is at (100,
     * 400) gives touchX 263 and touchY 563. A slot not yet measured has size 0, so its corner is
     * stored instead.
     */
    private void updateTouchPosition(View thumbImage) {
        if (thumbImage != null) {
            int width = thumbImage.getWidth();
            int height = thumbImage.getHeight();
            int location[] = new int[2];

            thumbImage.getLocationOnScreen(location);

            SlideOutHelper.touchX = location[0] + width / 2;
            SlideOutHelper.touchY = location[1] + height / 2;
        }
    }
}
