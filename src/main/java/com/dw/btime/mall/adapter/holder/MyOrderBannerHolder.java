/*
 * Shows a full-width order banner image whose height follows the first file's aspect ratio.
 * setInfo sizes the ImageView and starts the load with the holder itself as the target. The
 * ITarget callbacks then place the result, or a flat thumb-colour fill on placeholder or error.
 * With no files, the fill is set directly and the default height is kept.
 */
package com.dw.btime.mall.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MyOrderBannerItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class MyOrderBannerHolder extends BaseRecyclerImgHolder implements ITarget<Drawable> {
    /**
     * Default height as a fraction of screen width, used when the image size is unknown: a 1080 px
     * screen gives 270 px.
     */
    private final float widthRatio = 0.25f;

    public MyOrderBannerHolder(View itemView) {
        super(itemView);
        img = (ImageView) itemView.findViewById(R.id.img_top_banner);
    }

    public void setInfo(MyOrderBannerItem item) {
        if (item == null) return;
        int width = BTScreenUtils.getScreenWidth(getContext());
        int height = (int) (width * widthRatio);
        List<FileItem> fileItemList = item.fileItemList;
        if (fileItemList != null && !fileItemList.isEmpty()) {
            FileItem fileItem = fileItemList.get(0);
            if (fileItem != null) {
                // Parsed file data is stored back on the item, so later binds of the same item
                // skip the parse.
                if (fileItem.fileData == null) {
                    fileItem.fileData = FileDataUtils.createFileData(fileItem.gsonData);
                }
                if (fileItem.fileData != null) {
                    FileData fileData = (FileData) fileItem.fileData;
                    int rw = 0;
                    int rh = 0;
                    if (fileData.getWidth() != null) {
                        rw = fileData.getWidth();
                    }
                    if (fileData.getHeight() != null) {
                        rh = fileData.getHeight();
                    }
                    // Scales the image height to the screen width: a 750 x 300 image on a 1080 px
                    // screen gives 300 * 1080 / 750 = 432 px. A zero or missing width keeps the
                    // default height.
                    if (rw != 0) {
                        try {
                            height = rh * width / rw;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                ImageLoaderUtil.loadImage(getContext(), fileItem, this);
            }
        } else {
            img.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        }

        // Assumes the ImageView sits in a LinearLayout. The height is applied on every bind,
        // including when no image is loaded.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) img.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = height;
        img.setLayoutParams(layoutParams);
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
        setBannerDrawable(null);
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        setBannerDrawable(null);
    }

    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        setBannerDrawable(drawable);
    }

    /**
     * A null drawable, which placeholder and error both pass, falls back to the thumb-colour fill.
     */
    private void setBannerDrawable(Drawable drawable) {
        if (img == null) return;
        if (drawable == null) {
            img.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        } else {
            img.setImageDrawable(drawable);
        }
    }
}
