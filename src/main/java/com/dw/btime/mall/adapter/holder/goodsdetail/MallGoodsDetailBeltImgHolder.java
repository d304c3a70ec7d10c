/*
 * Shows one full-width belt image. Its height comes from the image's own width and height when the
 * file data has both above zero; otherwise it is 24/125 of the screen width. The image loads
 * through an ITarget that hands the drawable to setImg, and placeholder or error results clear the
 * image.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodsDetailBeltImgItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MallGoodsDetailBeltImgHolder extends BaseRecyclerImgHolder {
    /**
     * Fallback height-to-width ratio of 0.192; a 1080px screen gives 207px.
     */
    private final float IMG_RATAIO = (float) 24 / 125;

    public MallGoodsDetailBeltImgHolder(View itemView) {
        super(itemView);
        this.img = (ImageView) findViewById(R.id.mall_goods_detail_belt_img);
    }

    /**
     * Example: on a 1080px screen a 750x200 image gets height 1080*200/750 = 288. The computed
     * size is written both to the FileItem as decode size and to the view's FrameLayout params.
     * The params change only when the current view size differs.
     */
    public void setInfo(MallGoodsDetailBeltImgItem beltImgItem) {
        if (beltImgItem == null) {
            DWViewUtils.setViewGone(img);
            return;
        } else {
            DWViewUtils.setViewVisible(img);
            int beltWidth = BTScreenUtils.getScreenWidth(getContext());
            int beltHeight = (int) (beltWidth * IMG_RATAIO);
            FileItem fileItem = beltImgItem.avatarItem;
            if (fileItem != null) {
                if (fileItem.gsonData != null) {
                    FileData data = FileDataUtils.createFileData(fileItem.gsonData);
                    if (data != null && data.getWidth() != null && data.getHeight() != null) {
                        int width = data.getWidth();
                        int height = data.getHeight();
                        if (width > 0 && height > 0) {
                            int displayHeight = beltWidth * height / width;
                            beltHeight = displayHeight;
                        }
                    }
                }
                fileItem.displayWidth = beltWidth;
                fileItem.displayHeight = beltHeight;
            }
            if (img.getWidth() != beltWidth || img.getHeight() != beltHeight) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) img.getLayoutParams();
                if (params != null) {
                    params.width = beltWidth;
                    params.height = beltHeight;
                    img.setLayoutParams(params);
                }
            }
            ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, iTarget);
        }
    }

    /**
     * A placeholder or error sets no image, so a recycled holder does not keep the previous
     * picture.
     */
    private ITarget<Drawable> iTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int source) {
            setLoadedDrawable(drawable, source);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int source) {
            setImg(null);
        }

        @Override
        public void loadError(Drawable error, int source) {
            setImg(null);
        }

        public void setLoadedDrawable(Drawable drawable, int source) {
            setImg(drawable);
        }
    };
}
