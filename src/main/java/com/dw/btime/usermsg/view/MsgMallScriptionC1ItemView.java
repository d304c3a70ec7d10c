/*
 * Shows a single banner image, the first FileItem of a ScriptionItem, at a width fixed from the
 * screen size. onFinishInflate finds the image view and computes that width, so setInfo must only
 * be called after inflation. setInfo sizes the view from the image's own dimensions when they are
 * known and from a fixed ratio otherwise. It then hands the item to ImageLoaderUtil with a target
 * that shows the loaded drawable or a plain thumb-colour fill.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.CustomImageView;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MsgMallScriptionC1ItemView extends FrameLayout {
    private CustomImageView bannerImage;
    /**
     * Height-to-width ratio used when the image's own size is unknown.
     */
    private final float aspectRatio = 0.3943662F;
    private int bannerWidth;

    public MsgMallScriptionC1ItemView(Context context) {
        super(context);
    }

    public MsgMallScriptionC1ItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgMallScriptionC1ItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bannerImage = (CustomImageView) findViewById(R.id.msg_mall_c1_banner_img);
        int margin = getResources().getDimensionPixelOffset(R.dimen.msg_mall_common_margin);
        int padding = getResources().getDimensionPixelOffset(R.dimen.scription_thumb_padding);
        // Screen width less margin and padding on both sides, e.g. 1080 - (30 + 6) * 2 = 1008.
        bannerWidth = BTScreenUtils.getScreenWidth(getContext()) - (margin + padding) * 2;
    }

    public void setInfo(ScriptionItem item) {
        FileItem fileItem = null;
        int imgWidth = bannerWidth;
        // Fallback height; for a width of 1000 it is (int) 394.37 = 394.
        int imgHeight = (int) (aspectRatio * imgWidth);
        if (item != null && item.fileItemList != null && !item.fileItemList.isEmpty()) {
            fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                fileItem.displayWidth = imgWidth;
                if (!TextUtils.isEmpty(fileItem.gsonData)) {
                    FileData data = FileDataUtils.createFileData(fileItem.gsonData);
                    if (data != null && data.getWidth() != null && data.getHeight() != null
                            && data.getWidth() > 0 && data.getHeight() > 0) {
                        // Integer math keeps the image's proportions: a 750 x 300 image at width
                        // 1000 gives 1000 * 300 / 750 = 400.
                        imgHeight = imgWidth * data.getHeight() / data.getWidth();
                    }
                }
            }
        }
        ViewGroup.LayoutParams params = bannerImage.getLayoutParams();
        // Layout params are set only when a dimension changes, which avoids a relayout when the
        // view shows an image of the same size again.
        if (params != null && (params.width != imgWidth || params.height != imgHeight)) {
            params.width = imgWidth;
            params.height = imgHeight;
            bannerImage.setLayoutParams(params);
        }
        // Reached whether or not a FileItem was found, so fileItem may be null here.
        ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
    }

    /**
     * Both the placeholder and the error callbacks set the thumb-colour fill; only loadResult
     * shows the delivered drawable.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        public void onDrawableReady(Drawable resource, int index) {
            setBannerDrawable(resource);
        }

        @Override
        public void loadResult(Drawable result, int source) {
            onDrawableReady(result,source);
        }

        @Override
        public void loadPlaceholder(Drawable errorDrawable, int source) {
            setBannerDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int source) {
            setBannerDrawable(null);
        }
    };

    private void setBannerDrawable(Drawable drawable) {
        if (bannerImage != null) {
            if (drawable == null) {
                bannerImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                bannerImage.setImageDrawable(drawable);
            }
        }
    }
}
