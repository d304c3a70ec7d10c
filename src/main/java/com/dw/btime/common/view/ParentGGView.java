/*
 * A banner page holding a single picture ImageView, which also serves as an image-loader target:
 * every load callback ends in setThumb, which shows the result or, for null, a solid thumb colour.
 * setBanner can additionally resize the picture from the banner's first file.
 */
package com.dw.btime.common.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.ad.view.AdBannerItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.core.imageloader.request.target.ITarget;

public class ParentGGView extends RelativeLayout implements ITarget<Drawable> {


    private ImageView picImg;

    public ParentGGView(Context context) {
        this(context, null);
    }

    public ParentGGView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentGGView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout must contain img_banner_pic, since picImg is used later without null checks.
        LayoutInflater.from(context).inflate(R.layout.view_closeable_parent_ad, this, true);

        picImg = (ImageView) findViewById(R.id.img_banner_pic);

        BTScreenUtils.dp2px(context, 4);
        setPadding(0, 0, 0, 0);
    }

    public ImageView getPicImg() {
        return picImg;
    }


    /**
     * Sizes the first file for the full screen width at a 0.3 ratio, resets its index to 0 and
     * applies the resulting size to the picture; a banner without files changes nothing.
     */
    public void setBanner(AdBannerItem adBannerItem) {
        if (adBannerItem != null) {
            FileItem fileItem = null;
            if (adBannerItem.fileItemList != null && !adBannerItem.fileItemList.isEmpty()) {
                fileItem = adBannerItem.fileItemList.get(0);
            }
            if (fileItem != null) {
                FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, BTScreenUtils.getScreenWidth(getContext()), 0.3f);
                fileItem.index = 0;
                FileDataUtils.adjustViewSizeWithFileItem(picImg, fileItem);
            }
        }
    }

    public void setThumb(Drawable thumb) {
        if (thumb != null) {
            picImg.setImageDrawable(thumb);
        } else {
            picImg.setImageResource(R.color.thumb_color);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadError(Drawable errorDrawable, int from) {
        loadResult(null, from);
    }

    @Override
    public void loadResult(Drawable result, int from) {
        setThumb(result);
    }


}
