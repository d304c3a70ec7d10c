/*
 * Shows an ad banner as a RelativeLayout with a picture, an optional tag label and a close button,
 * inflated from a layout with 4dp top and bottom padding by default. setBanner sizes the picture
 * from the first FileItem of an AdBannerItem, using the screen width as the fixed width, and shows
 * the extInfo button title as the tag. setBannerWithoutSetFileItem applies only the tag part. As
 * an image-loader target, the placeholder and error callbacks both show a colour resource through
 * setThumb, while a loaded drawable is shown directly. setOnCloseBtnClick reads the closeable flag
 * when it is called, so setCloseable must come first for the tag wiring to match.
 */
package com.dw.ad.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.ad.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class CloseableBannerView extends RelativeLayout implements AllowBannerClose, ITarget<Drawable> {
    private ImageView picImg;
    private ImageView closeImg;
    private TextView tagView;
    /**
     * Starts true and is read only by setOnCloseBtnClick.
     */
    private boolean isCloseable = true;

    public CloseableBannerView(Context context) {
        this(context, null);
    }

    public CloseableBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloseableBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_treasury_album_banner, this, true);
        picImg = findViewById(R.id.img_treasury_album_banner_pic);
        closeImg = findViewById(R.id.img_treasury_album_banner_close);
        tagView = findViewById(R.id.tv_treasury_album_banner_tag);
        // Converts 4dp to pixels for the current display, so the vertical spacing scales with
        // screen density.
        int padding = BTScreenUtils.dp2px(context, 4.0f);
        setPadding(0, padding, 0, padding);
    }

    /**
     * Left and right padding are always forced to 0.
     */
    public void setTopBottomPadding(int top, int bottom) {
        setPadding(0, top, 0, bottom);
    }

    public void removeTopAndBottomPadding() {
        setPadding(0, 0, 0, 0);
    }

    public ImageView getPicImg() {
        return picImg;
    }

    public void layoutImage(int width, int height) {
        if (picImg != null) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) picImg.getLayoutParams();
            // Does nothing if the image has no layout params yet.
            if (lp == null) return;
            // The params are rewritten when width or height differs from the current
            // ones. A change to just one dimension also updates the size.
            if (lp.height != height || lp.width != width) {
                lp.height = height;
                lp.width = width;
                // Applied only on a change, since setLayoutParams triggers a new layout pass.
                picImg.setLayoutParams(lp);
            }
        }
    }

    public void setBanner(AdBannerItem banner) {
        setBanner(banner, 0.3f);
    }

    public void setBanner(AdBannerItem banner, float fHDegree) {
        if (banner == null) return;
        FileItem fileItem = null;
        // Only the first FileItem is used. With a null or empty list the picture keeps its current
        // size.
        if (banner.fileItemList != null && !banner.fileItemList.isEmpty()) {
            fileItem = banner.fileItemList.get(0);
        }
        if (fileItem != null) {
            // Mutates the banner's own FileItem in place and forces its index to 0 before the view
            // is resized from it.
            FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem, BTScreenUtils.getScreenWidth(getContext()), fHDegree);
            fileItem.index = 0;
            FileDataUtils.adjustViewSizeWithFileItem(picImg, fileItem);
        }

        // The tag is visible only when extInfo exists and its button title is non-empty. Otherwise
        // it is hidden.
        if (banner.extInfo != null) {
            if (TextUtils.isEmpty(banner.extInfo.getBtnTitle())) {
                DWViewUtils.setViewGone(tagView);
            } else {
                DWViewUtils.setViewVisible(tagView);
                tagView.setText(banner.extInfo.getBtnTitle());
            }
        } else {
            DWViewUtils.setViewGone(tagView);
        }
    }

    /**
     * Applies only the tag rules of setBanner and leaves the picture's size untouched.
     */
    public void setBannerWithoutSetFileItem(AdBannerItem banner) {
        if (banner == null) return;

        if (banner.extInfo != null) {
            if (TextUtils.isEmpty(banner.extInfo.getBtnTitle())) {
                DWViewUtils.setViewGone(tagView);
            } else {
                DWViewUtils.setViewVisible(tagView);
                tagView.setText(banner.extInfo.getBtnTitle());
            }
        } else {
            DWViewUtils.setViewGone(tagView);
        }
    }

    @Override
    public void setOnCloseBtnClick(final View.OnClickListener l) {
        // The close button always gets the listener, whatever the closeable flag is.
        if (closeImg != null) {
            closeImg.setOnClickListener(l);
        }
        // When closeable, tapping the tag also triggers the close listener. Otherwise the tag's
        // listener is cleared.
        if (isCloseable) {
            if (tagView != null) {
                tagView.setOnClickListener(l);
            }
        } else {
            if (tagView != null) {
                tagView.setOnClickListener(null);
            }
        }
    }


    @Override
    public void setCloseable(boolean closeable) {
        isCloseable = closeable;
        // Only toggles the close button's visibility. The tag's listener changes only on the next
        // setOnCloseBtnClick.
        if (closeable) {
            DWViewUtils.setViewVisible(closeImg);
        } else {
            DWViewUtils.setViewGone(closeImg);
        }
    }

    public void setThumb(Drawable loader) {
        // A null drawable falls back to the ad_thumb_color resource, so the picture area is never
        // left showing an old image.
        if (loader != null) {
            picImg.setImageDrawable(loader);
        } else {
            picImg.setImageResource(R.color.ad_thumb_color);
        }
    }

    public void setTagText(String btnTitle) {
        // Same visibility rule as setBanner, but applied directly to a title with no extInfo
        // check.
        if (TextUtils.isEmpty(btnTitle)) {
            DWViewUtils.setViewGone(tagView);
        } else {
            DWViewUtils.setViewVisible(tagView);
            tagView.setText(btnTitle);
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int taskId) {
        // The supplied placeholder drawable is ignored and the colour fallback is shown instead;
        // taskId is not used.
        loadResult(null, taskId);
    }

    @Override
    public void loadError(Drawable error, int taskId) {
        // The error drawable is also ignored, so a failed load looks the same as the placeholder.
        loadResult(null, taskId);
    }

    @Override
    public void loadResult(Drawable resource, int taskId) {
        setThumb(resource);
    }
}
