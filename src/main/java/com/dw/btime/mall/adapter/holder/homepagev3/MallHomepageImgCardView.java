/*
 * Image-only card whose single ImageView is looked up in onFinishInflate together with a loader
 * target, so loadImage must be called after inflation. Each load requests the helper's card width
 * and short card height at full size rather than as a thumbnail.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class MallHomepageImgCardView extends FrameLayout {
    private ImageView cardImage;
    private ITarget<Drawable> imageTarget;

    public MallHomepageImgCardView(Context context) {
        super(context);
    }

    public MallHomepageImgCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallHomepageImgCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        cardImage = findViewById(R.id.card_img);
        imageTarget = MallUtils.createCommonTarget(cardImage);
    }

    /**
     * Both branches make the image visible; a null item is still handed to the loader with the
     * same target.
     */
    public void loadImage(FileItem fileItem) {
        if (fileItem != null) {
            // The size is taken from the helper on each call rather than from this view's measured
            // size.
            fileItem.displayWidth = MallHomeHelper.getCartWidth(getContext());
            fileItem.displayHeight = MallHomeHelper.getShortCartHeight(getContext());
            fileItem.isThumb = false;
            DWViewUtils.setViewVisible(cardImage);
            ImageLoaderUtil.loadImage(getContext(), fileItem, imageTarget);
        } else {
            DWViewUtils.setViewVisible(cardImage);
            ImageLoaderUtil.loadImage(getContext(), null, imageTarget);
        }
    }

}
