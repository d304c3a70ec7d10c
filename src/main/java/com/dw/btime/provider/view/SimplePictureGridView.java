/*
 * Shows up to three file thumbnails in one row, each cell a fixed third of the screen width after
 * paddings and dividers, with play, long-image and GIF markers and an optional count badge.
 * onFinishInflate binds children by id and reads default sizes, so the layout must supply those
 * views. Size setters must run before setInfo to affect cell size. setInfo sets visibility and
 * size and writes index and display size back into each FileItem. setThumb fills in drawables,
 * taps report a cell index to OnThumbClickListener, and allowChildrenClick can block touches.
 */
package com.dw.btime.provider.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.R;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.util.List;

public class SimplePictureGridView extends LinearLayout {
    /**
     * Containers of the three cells; visibility and size are set on these, not on the images.
     */
    private View multThumb1;
    private View multThumb2;
    private View multThumb3;
    /**
     * Play overlay exists only for the first cell.
     */
    private View playThumb1;
    private ImageView thumb1;
    private ImageView thumb2;
    private ImageView thumb3;
    private ImageView divider1;
    private ImageView divider2;
    //add for photo number
    private LinearLayout photoNumLayout;
    private MonitorTextView numTv;


    //add for 长尖图模式标识
    private MonitorTextView picTypeTv1;
    private MonitorTextView picTypeTv2;
    private MonitorTextView picTypeTv3;

    /**
     * Read once at inflation, so cell width follows the screen, not this view's measured width.
     */
    private int screenWidth;
    private int imgDividerWidth;
    private int leftPadding;

    private OnThumbClickListener thumbClickListener;

    /**
     * When false, dispatchTouchEvent reports touches as unhandled.
     */
    private boolean allowChildrenClick = true;

    /**
     * Receives 0, 1 or 2 for the tapped cell.
     */
    public interface OnThumbClickListener{
        void onThumbClick(int index);
    }

    public SimplePictureGridView(Context context) {
        super(context);
    }

    public SimplePictureGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimplePictureGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnThumbClickListener(OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound only here, so an instance created from code without inflating a layout
        // with these ids has null fields.
        multThumb1 = findViewById(R.id.mult_thumb1);
        multThumb2 = findViewById(R.id.mult_thumb2);
        multThumb3 = findViewById(R.id.mult_thumb3);
        playThumb1 = findViewById(R.id.play_thumb1);

        thumb1 = (ImageView) findViewById(R.id.thumb1);
        thumb2 = (ImageView) findViewById(R.id.thumb2);
        thumb3 = (ImageView) findViewById(R.id.thumb3);

        picTypeTv1 = (MonitorTextView) findViewById(R.id.tv_pic_type_1);
        picTypeTv2 = (MonitorTextView) findViewById(R.id.tv_pic_type_2);
        picTypeTv3 = (MonitorTextView) findViewById(R.id.tv_pic_type_3);

        numTv = (MonitorTextView) findViewById(R.id.num_tv);
        divider1 = (ImageView) findViewById(R.id.img_simple_view_divider1);
        divider2 = (ImageView) findViewById(R.id.img_simple_view_divider2);
        photoNumLayout = (LinearLayout)findViewById(R.id.view_photo_num);

        screenWidth = BTScreenUtils.getScreenWidth(getContext());

        // Defaults used for cell width until a setter replaces them.
        leftPadding = getResources().getDimensionPixelSize(R.dimen.simple_picture_grid_view_left_padding);
        imgDividerWidth = getResources().getDimensionPixelOffset(R.dimen.simple_picture_img_divider_width);

        thumb1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(thumbClickListener != null){
                    thumbClickListener.onThumbClick(0);
                }
            }
        });

        thumb2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(thumbClickListener != null){
                    thumbClickListener.onThumbClick(1);
                }
            }
        });

        // The third cell listens on its container rather than on thumb3.
        multThumb3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(thumbClickListener != null){
                    thumbClickListener.onThumbClick(2);
                }
            }
        });

    }

    /**
     * Only stores values: cell width changes at the next setInfo, and the divider views keep their
     * size, unlike with setDividerWidth.
     */
    public void setMarginAndPaddingValue(int leftPadding, int imgDividerWidth){
        this.leftPadding = leftPadding;
        this.imgDividerWidth = imgDividerWidth;
    }

    /**
     * Also resizes both divider views, so it needs onFinishInflate to have bound them first.
     */
    public void setDividerWidth(int imgDividerWidth){
        this.imgDividerWidth = imgDividerWidth;

        LinearLayout.LayoutParams divider1Params = (LayoutParams) divider1.getLayoutParams();
        LayoutParams divider2Params = (LayoutParams) divider2.getLayoutParams();

        // A divider without params gets new ones with full parent height.
        if(divider1Params == null){
            divider1Params = new LayoutParams(imgDividerWidth, LayoutParams.MATCH_PARENT);
        }else{
            divider1Params.width = imgDividerWidth;
        }

        if(divider2Params == null){
            divider2Params = new LayoutParams(imgDividerWidth, LayoutParams.MATCH_PARENT);
        }else{
            divider2Params.width = imgDividerWidth;
        }

        divider1.setLayoutParams(divider1Params);
        divider2.setLayoutParams(divider2Params);
    }

    public void setInfo(List<FileItem> fileItemList) {
        setInfo(fileItemList ,false);
    }

    /**
     * A null list returns with the views unchanged. An empty list falls to the last branch and
     * shows all three cells.
     */
    public void setInfo(List<FileItem> fileItemList, boolean longPic) {
        if (fileItemList == null) {
            return;
        }
        // For example, with screen 1080, padding 30 and divider 6, the width is (1080-60-12)/3 =
        // 336; in long-picture mode the height becomes 224.
        int width = (screenWidth - leftPadding * 2 - imgDividerWidth * 2) / 3;
        int height = width;
        if (longPic) {
            // 长尖图模式
            height = (int) (1f * width * 2 / 3);
        }


        // The long-image label is shown only when the list holds exactly one item.
        boolean mCommunityLongPic = false;
        int size = fileItemList.size();
        if (size == 1) {
            DWViewUtils.setViewVisible(multThumb1);
            DWViewUtils.setViewGone(multThumb2);
            DWViewUtils.setViewGone(multThumb3);
            mCommunityLongPic = true;
        } else if (fileItemList.size() == 2) {
            DWViewUtils.setViewVisible(multThumb1);
            DWViewUtils.setViewVisible(multThumb2);
            DWViewUtils.setViewGone(multThumb3);
        } else {
            DWViewUtils.setViewVisible(multThumb1);
            DWViewUtils.setViewVisible(multThumb2);
            DWViewUtils.setViewVisible(multThumb3);
        }
        // All three cells are sized, including hidden ones, so they are ready when a later list
        // shows them.
        setViewSize(multThumb1, width, height);
        setViewSize(multThumb2, width, height);
        setViewSize(multThumb3, width, height);
        // The count badge is hidden on every call; setNumTv must run afterwards to show it.
        DWViewUtils.setViewGone(photoNumLayout);
        // Items beyond the third are ignored.
        int validSize = Math.min(fileItemList.size(), 3);
        for (int i = 0; i < validSize; i++) {
            FileItem fileItem = fileItemList.get(i);
            // A null item is skipped, so its cell's labels keep whatever state an earlier call
            // left.
            if (fileItem == null) {
                continue;
            }
            // Written back into the item so code outside this view can know its cell and size.
            fileItem.index = i;
            fileItem.displayWidth = width;
            fileItem.displayHeight = height;
            if (i == 0) {
                if (fileItem.isVideo) {
                    DWViewUtils.setViewVisible(playThumb1);
                    DWViewUtils.setViewGone(picTypeTv1);
                } else {
                    // Made invisible rather than gone, so the overlay keeps its place in the
                    // layout.
                    DWViewUtils.setViewInVisible(playThumb1);
                    if (mCommunityLongPic && FileDataUtils.isLongImage(fileItem)) {
                        picTypeTv1.setText(R.string.str_community_long_image);
                        DWViewUtils.setViewVisible(picTypeTv1);
                    } else if (FileDataUtils.isGIF(fileItem)) {
                        // 动态图
                        picTypeTv1.setText(R.string.str_community_gif_image);
                        DWViewUtils.setViewVisible(picTypeTv1);
                    } else {
                        DWViewUtils.setViewGone(picTypeTv1);
                    }
                }
            } else if (i == 1) {
                if (mCommunityLongPic && FileDataUtils.isLongImage(fileItem)) {
                    picTypeTv2.setText(R.string.str_community_long_image);
                    DWViewUtils.setViewVisible(picTypeTv2);
                } else if (FileDataUtils.isGIF(fileItem)) {
                    // 动态图
                    picTypeTv2.setText(R.string.str_community_gif_image);
                    DWViewUtils.setViewVisible(picTypeTv2);
                } else {
                    DWViewUtils.setViewGone(picTypeTv2);
                }
            } else if (i == 2) {
                if (mCommunityLongPic && FileDataUtils.isLongImage(fileItem)) {
                    picTypeTv3.setText(R.string.str_community_long_image);
                    DWViewUtils.setViewVisible(picTypeTv3);
                } else if (FileDataUtils.isGIF(fileItem)) {
                    // 动态图
                    picTypeTv3.setText(R.string.str_community_gif_image);
                    DWViewUtils.setViewVisible(picTypeTv3);
                } else {
                    DWViewUtils.setViewGone(picTypeTv3);
                }
            }
        }

    }

    /**
     * Shows the badge only when numTv was bound; call it after setInfo, which hides the badge.
     */
    public void setNumTv(int num) {
        if (numTv != null) {
            numTv.setText(String.valueOf(num));
            DWViewUtils.setViewVisible(photoNumLayout);
        }
    }

    /**
     * Weight 0 makes the given width fixed instead of shared. The cast assumes the child sits in a
     * LinearLayout.
     */
    private void setViewSize(View view, int width, int height) {
        if (view == null) {
            return;
        }
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new LayoutParams(width, height);
            layoutParams.weight = 0;
        } else {
            layoutParams.weight = 0;
            layoutParams.width = width;
            layoutParams.height = height;
        }
        view.setLayoutParams(layoutParams);
    }

    /**
     * Any index other than 0 or 1 goes to the third image.
     */
    public void setThumb(int index, Drawable thumb) {
        if (index == 0) {
            setThumbImage(thumb1, thumb);
        } else if (index == 1) {
            setThumbImage(thumb2, thumb);
        } else {
            setThumbImage(thumb3, thumb);
        }
    }

    private void setThumbImage(ImageView imageView, Drawable thumb) {
        if (imageView == null) {
            return;
        }
        // A null drawable shows a plain color placeholder instead of clearing the image.
        if (thumb == null) {
            imageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            imageView.setImageDrawable(thumb);
        }
    }

    public void setAllowChildrenClick(boolean allow){
        allowChildrenClick = allow;
    }

    /**
     * super runs first, so children still see each event. Returning false for the down event makes
     * the parent stop sending the rest of the gesture, so child taps do not complete.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event) && allowChildrenClick;
    }
}
