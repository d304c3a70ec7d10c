/*
 * Shows a full-width event banner whose height follows the image's own aspect ratio. setInfo hides
 * the view when there is no banner. Otherwise it sizes the view from the screen width and
 * getDisplayHeight, writes that size into the FileItem and starts the load with bannerTarget. The
 * target's callbacks all end in setBannerDrawable, which shows the loaded drawable, or the
 * thumb_color fill for placeholder, error and null cases.
 */
package com.dw.btime.mall.adapter.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallEventBannerItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MallEventBannerHolder extends BaseRecyclerHolder {

    public ImageView mIvBanner;
    /**
     * Image loader target kept as a field, so every load for this holder reports back to the same
     * banner view.
     */
    private ITarget<Drawable> bannerTarget = new ITarget() {

        @Override
        public void loadResult(Object result, int errorMode) {
            setImage((Drawable) result, errorMode);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int errorMode) {
            setBannerDrawable(null);
        }

        @Override
        public void loadError(Drawable errorDrawable, int errorMode) {
            setBannerDrawable(null);
        }

        public void setImage(Drawable thumb, int limitSize) {
            setBannerDrawable(thumb);
        }
    };

    public MallEventBannerHolder(View itemView) {
        super(itemView);

        mIvBanner = (ImageView) findViewById(R.id.iv_mall_detail_event_banner);
    }

    public void setInfo(MallEventBannerItem item) {
        // Hiding the view on missing data keeps a reused row from showing the previous event's
        // banner.
        if (null == mIvBanner || null == item || null == item.bannerItem) {
            DWViewUtils.setViewGone(mIvBanner);
            return;
        }

        DWViewUtils.setViewVisible(mIvBanner);

        FileItem bannerItem = item.bannerItem;
        Context context = mIvBanner.getContext();

        int displayWidth = BTScreenUtils.getScreenWidth(context);
        if (bannerItem != null) {
            bannerItem.displayWidth = displayWidth;
            bannerItem.displayHeight = getDisplayHeight(bannerItem, displayWidth);
            // The parent layout must give the banner RelativeLayout params, since they are cast
            // here; only the height is changed.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) mIvBanner.getLayoutParams();
            imageParams.height = bannerItem.displayHeight;
            mIvBanner.setLayoutParams(imageParams);
        }
        ImageLoaderUtil.loadImage(context, bannerItem, bannerTarget);
    }

    /**
     * Starts from the default ratio and replaces it with the image's own ratio when its width is
     * known. A 1080px screen gives 1080 * 100 / 375 = 288 by default, and a 750 x 200 image gives
     * 1080 * 200 / 750 = 288 as well.
     */
    private int getDisplayHeight(FileItem item, int displayWidth) {
        //默认比例 375:100
        int displayHeight = displayWidth * 100 / 375;
        // File data is parsed from gsonData only when it is absent and is then kept on the item,
        // so later binds reuse it.
        if (item.fileData == null) {
            item.fileData = FileDataUtils.createFileData(item.gsonData);
        }
        if (item.fileData != null) {
            FileData fileData = (FileData) item.fileData;
            // A missing width or height counts as 0, and a width of 0 keeps the default height.
            int width = fileData.getWidth() != null ? fileData.getWidth() : 0;
            int height = fileData.getHeight() != null ? fileData.getHeight() : 0;
            if (width != 0) {
                try {
                    displayHeight = displayWidth * height / width;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return displayHeight;
    }

    private void setBannerDrawable(Drawable drawable) {
        if (mIvBanner == null) {
            return;
        }
        if (drawable == null) {
            // A null drawable shows the thumb_color resource as a plain fill.
            mIvBanner.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            mIvBanner.setImageDrawable(drawable);
        }
    }
}
