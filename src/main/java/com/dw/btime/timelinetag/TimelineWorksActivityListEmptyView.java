/*
 * Shows up to four square preview images in one of three arrangements, sized from the screen
 * width, and offers a click hook for its add button. onFinishInflate finds the child views and
 * precomputes row widths and gaps, so setImgList must be called after it. setImgList picks the
 * arrangement from the URL count, sizes and spaces the slots, and builds one FileItem per shown
 * image in the shared fileItems list. ImageLoaderUtil.loadImages reports back through imageTarget.
 * applyDrawableByTag then maps each callback's request tag to a slot through fileItems, and
 * placeholders and errors get a solid thumb_color fill.
 */
package com.dw.btime.timelinetag;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品活动列表（空状态）
 */
public class TimelineWorksActivityListEmptyView extends RelativeLayout {

    /**
     * Slots 1 to 4 are filled from the first URL onward; each ImageView sits inside the matching
     * layoutN container, and the container carries the margins.
     */
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private ImageView imageView4;
    private View layout1;
    private View layout2;
    private View layout3;
    private View layout4;
    private TextView addTextView;
    /**
     * Items of the current load batch; it is rebuilt by clearFileItems on every layout call and
     * searched by request tag when images arrive, so callbacks are matched against the latest
     * batch only.
     */
    private List<FileItem> fileItems;

    /**
     * Twice the per-image padding dimension, i.e. padding on both sides of one image; it is
     * subtracted once per image from the row width.
     */
    private int totalPadding;
    /**
     * Row widths as integer shares of the screen width, one for each arrangement.
     */
    private int widthForTwo;
    private int widthForThree;
    private int widthForFour;
    /**
     * Visible gaps between neighbouring images after their padding is taken off; never negative.
     */
    private int gapForTwo;
    private int gapForThree;
    private int gapForFour;

    public TimelineWorksActivityListEmptyView(Context context) {
        super(context);
    }

    public TimelineWorksActivityListEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineWorksActivityListEmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView1 = findViewById(R.id.works_tag_activity_recommend_iv_1);
        imageView2 = findViewById(R.id.works_tag_activity_recommend_iv_2);
        imageView3 = findViewById(R.id.works_tag_activity_recommend_iv_3);
        imageView4 = findViewById(R.id.works_tag_activity_recommend_iv_4);
        layout1 = findViewById(R.id.works_tag_activity_recommend_rl_1);
        layout2 = findViewById(R.id.works_tag_activity_recommend_rl_2);
        layout3 = findViewById(R.id.works_tag_activity_recommend_rl_3);
        layout4 = findViewById(R.id.works_tag_activity_recommend_rl_4);
        addTextView = findViewById(R.id.works_add_tv_style_b);

        // 获取屏幕宽度
        int screenWidth = BTScreenUtils.getScreenWidth(getContext());

        // 获取其余属性值
        totalPadding = getResources().getDimensionPixelOffset(R.dimen.timeline_works_tag_activity_empty_img_padding) * 2;
        // These locals shadow the fields; only the padding-reduced values below are stored.
        int gapForTwo = BTScreenUtils.dp2px(getContext(), 24f);
        int gapForThree = BTScreenUtils.dp2px(getContext(), 16f);
        int gapForFour = BTScreenUtils.dp2px(getContext(), 14f);
        // The image padding already puts space between neighbours, so it is taken out of the
        // wanted gap; if the padding is wider than the gap, the gap becomes 0 instead of negative.
        this.gapForTwo = Math.max((gapForTwo - totalPadding), 0);
        this.gapForThree = Math.max((gapForThree - totalPadding), 0);
        this.gapForFour = Math.max((gapForFour - totalPadding), 0);

        // 获取显示布局的宽高
        widthForTwo = screenWidth * 64 / 100;
        widthForThree = screenWidth * 82 / 100;
        widthForFour = screenWidth * 88 / 100;
    }

    /**
     * 设置图片列表
     */
    public void setImgList(List<String> miniCodeUrls) {
        // If inflation has not finished, the views are not yet found, so the call is ignored.
        if (imageView1 == null) {
            return;
        }

        // Counts 0 and 1 hide every slot; counts above 4 show only the first four URLs.
        int size = ArrayUtils.getSize(miniCodeUrls);
        if (size == 2) {
            // 两个图片
            DWViewUtils.setViewVisible(layout1);
            DWViewUtils.setViewVisible(layout2);
            DWViewUtils.setViewGone(layout3);
            DWViewUtils.setViewGone(layout4);

            layoutTwoImages(miniCodeUrls);
        } else if (size == 3) {
            DWViewUtils.setViewVisible(layout1);
            DWViewUtils.setViewVisible(layout2);
            DWViewUtils.setViewVisible(layout3);
            DWViewUtils.setViewGone(layout4);

            layoutThreeImages(miniCodeUrls);
        } else if (size > 3) {
            // 最多显示4个图片
            DWViewUtils.setViewVisible(layout1);
            DWViewUtils.setViewVisible(layout2);
            DWViewUtils.setViewVisible(layout3);
            DWViewUtils.setViewVisible(layout4);

            layoutFourImages(miniCodeUrls);
        } else {
            // 隐藏所有图片
            DWViewUtils.setViewGone(layout1);
            DWViewUtils.setViewGone(layout2);
            DWViewUtils.setViewGone(layout3);
            DWViewUtils.setViewGone(layout4);
        }
    }

    /**
     * 根据图片数量决定图片显示宽度
     */
    private void layoutTwoImages(List<String> miniCodeUrls) {
        // Two equal squares share what is left of the row after the gap and both paddings, e.g. a
        // 1000 px screen with totalPadding 10 and gap 62 gives (640 - 62 - 20) / 2 = 279 px.
        int width = (widthForTwo - gapForTwo - totalPadding * 2) / 2;
        // The first container gets this value as its top margin and no left margin; the second
        // gets 0 and the gap as its left margin.
        int topOffset = BTScreenUtils.dp2px(getContext(), 27f);
        setImageSize(imageView1, width);
        setViewMargins(layout1, topOffset, 0);

        setImageSize(imageView2, width);
        setViewMargins(layout2, 0, gapForTwo);

        clearFileItems();
        // Builds one FileItem per shown image with its URL and square display size; the
        // time-stamped key differs between calls.
        for (int i = 0; i < miniCodeUrls.size() && i < 2; i++) {
            FileItem fileItem = new FileItem(0, i, i + "_" + System.currentTimeMillis());
            fileItem.setData(miniCodeUrls.get(i));
            fileItem.displayWidth = width;
            fileItem.displayHeight = width;
            fileItems.add(fileItem);
        }
        ImageLoaderUtil.loadImages(getContext(), fileItems, imageTarget);
    }

    private void layoutThreeImages(List<String> miniCodeUrls) {
        int width = widthForThree;
        // The weights 84 + 106 + 84 add up to 274, so the middle image is larger and together the
        // three fill the remaining width; e.g. 714 px left gives 218, 276 and 218, with truncation
        // leaving 2 px spare.
        int smallImgWidth = (width - gapForThree * 2 - totalPadding * 3) * 84 / 274;
        int middleImgWidth = (width - gapForThree * 2 - totalPadding * 3) * 106 / 274;

        int layoutRightPaddingLeft = BTScreenUtils.dp2px(getContext(), 20f);
        setImageSize(imageView1, smallImgWidth);
        setViewMargins(layout1, 0, 0);

        setImageSize(imageView2, middleImgWidth);
        setViewMargins(layout2, layoutRightPaddingLeft, gapForThree);

        setImageSize(imageView3, smallImgWidth);
        setViewMargins(layout3, 0, gapForThree);

        clearFileItems();
        for (int i = 0; i < miniCodeUrls.size() && i < 3; i++) {
            FileItem fileItem = new FileItem(0, i, i + "_" + System.currentTimeMillis());
            fileItem.setData(miniCodeUrls.get(i));
            // Position 1 is the middle, larger slot; the display size sent to the loader matches
            // the size set on its ImageView.
            if (i == 1) {
                fileItem.displayWidth = middleImgWidth;
                fileItem.displayHeight = middleImgWidth;
            } else {
                fileItem.displayWidth = smallImgWidth;
                fileItem.displayHeight = smallImgWidth;
            }
            fileItems.add(fileItem);
        }
        ImageLoaderUtil.loadImages(getContext(), fileItems, imageTarget);

    }

    private void layoutFourImages(List<String> miniCodeUrls) {
        int width = widthForFour;
        // The weights 60 + 84 + 84 + 60 sum to 288, so the two inner images are larger; with 744
        // px left the sizes are 155 and 217, which fill it exactly.
        int smallImgWidth = (width - gapForFour * 3 - totalPadding * 4) * 60 / 288;
        int largeImgWidth = (width - gapForFour * 3 - totalPadding * 4) * 84 / 288;

        // Three different dp values go to containers 2 to 4 as the first margin argument, giving
        // each slot its own offset.
        int layoutRightPaddingLeft = BTScreenUtils.dp2px(getContext(), 24f);
        int layoutRightPaddingLeft2 = BTScreenUtils.dp2px(getContext(), 41f);
        int layoutRightPaddingLeft3 = BTScreenUtils.dp2px(getContext(), 11f);
        setImageSize(imageView1, smallImgWidth);
        setViewMargins(layout1, 0, 0);

        setImageSize(imageView2, largeImgWidth);
        setViewMargins(layout2, layoutRightPaddingLeft, gapForFour);

        setImageSize(imageView3, largeImgWidth);
        setViewMargins(layout3, layoutRightPaddingLeft2, gapForFour);

        setImageSize(imageView4, smallImgWidth);
        setViewMargins(layout4, layoutRightPaddingLeft3, gapForFour);

        clearFileItems();
        for (int i = 0; i < miniCodeUrls.size() && i < 4; i++) {
            FileItem fileItem = new FileItem(0, i, i + "_" + System.currentTimeMillis());
            fileItem.setData(miniCodeUrls.get(i));
            // Positions 1 and 2 are the inner, larger slots.
            if (i == 1 || i == 2) {
                fileItem.displayWidth = largeImgWidth;
                fileItem.displayHeight = largeImgWidth;
            } else {
                fileItem.displayWidth = smallImgWidth;
                fileItem.displayHeight = smallImgWidth;
            }
            fileItems.add(fileItem);
        }
        ImageLoaderUtil.loadImages(getContext(), fileItems, imageTarget);
    }

    /**
     * 设置图片宽高
     */
    private void setImageSize(ImageView imageView, int width) {
        // The cast requires the ImageView's parent to supply FrameLayout parameters; otherwise it
        // throws ClassCastException.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)imageView.getLayoutParams();
        // Parameters are reapplied only when the width changes, which skips a needless layout
        // request; height is always set together with width, keeping the image square.
        if(layoutParams != null && layoutParams.width != width) {
            layoutParams.width = width;
            layoutParams.height = width;
            imageView.setLayoutParams(layoutParams);
        }
    }

    /**
     * 设置View的间距
     */
    private void setViewMargins(View view, int topMargin, int leftMargin) {
        // Requires the container's parent to be a LinearLayout; both margins are overwritten, so
        // values from an earlier arrangement don't linger.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)view.getLayoutParams();
        if(layoutParams != null ) {
            layoutParams.topMargin = topMargin;
            layoutParams.leftMargin = leftMargin;
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Keeps the list instance once it exists, so imageTarget always reads the same object.
     */
    private void clearFileItems() {
        if (fileItems == null) {
            fileItems = new ArrayList<>();
        } else {
            fileItems.clear();
        }
    }

    /**
     * Has an effect only after inflation; the listener is wrapped by
     * DWViewUtils.createInternalClickListener before it is attached.
     */
    public void setOnAddClickListener(OnClickListener onClickListener) {
        if (addTextView != null) {
            addTextView.setOnClickListener(DWViewUtils.createInternalClickListener(onClickListener));
        }
    }

    /**
     * Placeholder and error callbacks both pass null, which setImageOrPlaceholder turns into the
     * thumb_color fill; a loaded result goes through showDrawable.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        public void showDrawable(Drawable drawable, int requestTag) {
            applyDrawableByTag(drawable, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int requestTag) {
            applyDrawableByTag(null, requestTag);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            applyDrawableByTag(null, requestTag);
        }

        @Override
        public void loadResult(Drawable result, int requestTag) {
            showDrawable(result, requestTag);
        }
    };

    private void applyDrawableByTag(Drawable drawable, int requestTag) {
        // Stays -1 when no item of the current batch carries this tag, so the switch falls to
        // default and nothing is drawn.
        int index = -1;
        if (ArrayUtils.isNotEmpty(fileItems)) {
            for (FileItem fileItem : fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    // The matched item's index picks the slot: 0 to 3 map to imageView1 to
                    // imageView4.
                    index = fileItem.index;
                    break;
                }
            }
        }

        switch (index) {
            case 0:
                setImageOrPlaceholder(imageView1, drawable);
                break;
            case 1:
                setImageOrPlaceholder(imageView2, drawable);
                break;
            case 2:
                setImageOrPlaceholder(imageView3, drawable);
                break;
            case 3:
                setImageOrPlaceholder(imageView4, drawable);
                break;
            default:
                break;
        }
    }

    private void setImageOrPlaceholder(ImageView imageView, Drawable drawable) {
        if (imageView != null) {
            if (drawable == null) {
                // A null drawable means there is no image to show, so a flat colour fills the
                // square and the previous image does not stay visible.
                imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
