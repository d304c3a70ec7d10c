/*
 * Shows an optional title above a single image taken from the first FileItem of a ScriptionItem.
 * onFinishInflate finds both views and computes the image width, so setInfo needs inflation to
 * have finished. setInfo hides the title when there is no item or no title, and sizes the image
 * from its own dimensions or from a fixed fallback ratio. It then passes the FileItem, possibly
 * null, to ImageLoaderUtil with a target that shows the result or a thumb-colour fill.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MsgMallScriptionC2ItemView extends LinearLayout {

    private TextView titleView;
    private ImageView imageView;
    /**
     * Fallback height-to-width ratio for images whose size is unknown.
     */
    private final float aspectRatio = 0.25074628F;
    private int imageWidth;

    public MsgMallScriptionC2ItemView(Context context) {
        super(context);
    }

    public MsgMallScriptionC2ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgMallScriptionC2ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.msg_mall_c2_title);
        imageView = (ImageView) findViewById(R.id.msg_mall_c2_img);
        int margin = getResources().getDimensionPixelOffset(R.dimen.msg_mall_common_margin);
        int padding = getResources().getDimensionPixelOffset(R.dimen.scription_thumb_padding);
        int safeMargin = BTScreenUtils.dp2px(getContext(), 10.0F);
        // Unlike the C1 banner, an extra 10 dp comes off each side: with a 1080 px screen, 30 px
        // margin, 6 px padding and 10 dp as 30 px, the width is 1080 - 66 * 2 = 948.
        imageWidth = BTScreenUtils.getScreenWidth(getContext()) - (margin + padding + safeMargin) * 2;
    }

    public void setInfo(ScriptionItem item) {
        int imgWidth = imageWidth;
        // For width 948 the fallback height is (int) 237.7 = 237.
        int imgHeight = (int) (aspectRatio * imgWidth);
        FileItem fileItem = null;
        // A null item hides the title but still sizes the image to the fallback and calls the
        // loader with no FileItem.
        if (item == null) {
            BTViewUtils.setViewGone(titleView);
        } else {
            if (TextUtils.isEmpty(item.title)) {
                BTViewUtils.setViewGone(titleView);
            } else {
                BTViewUtils.setViewVisible(titleView);
                BTViewUtils.setTextView(titleView, item.title);
            }
            if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
                fileItem = item.fileItemList.get(0);
                if (fileItem != null) {
                    fileItem.displayWidth = imgWidth;
                    if (!TextUtils.isEmpty(fileItem.gsonData)) {
                        FileData data = FileDataUtils.createFileData(fileItem.gsonData);
                        if (data != null && data.getWidth() != null && data.getHeight() != null
                                && data.getWidth() > 0 && data.getHeight() > 0) {
                            // The image's own proportions take over: 600 x 200 at width 948 gives
                            // 948 * 200 / 600 = 316.
                            imgHeight = imgWidth * data.getHeight() / data.getWidth();
                        }
                    }
                }
            }
        }
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Layout params change only when the size does, so a repeat call with the same size causes
        // no relayout.
        if (params != null && (params.width != imgWidth || params.height != imgHeight)) {
            params.width = imgWidth;
            params.height = imgHeight;
            imageView.setLayoutParams(params);
        }
        ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
    }

    /**
     * Placeholder and error both fall back to the thumb-colour fill; only loadResult shows the
     * loaded drawable.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        public void onDrawableReady(Drawable resource, int index) {
            setThumbDrawable(resource);
        }

        @Override
        public void loadResult(Drawable result, int source) {
            onDrawableReady(result, source);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int source) {
            setThumbDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int source) {
            setThumbDrawable(null);
        }
    };

    private void setThumbDrawable(Drawable drawable) {
        if (imageView != null) {
            if (drawable == null) {
                imageView.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                imageView.setImageDrawable(drawable);
            }
        }
    }
}
