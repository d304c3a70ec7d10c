/*
 * Shows one full-width picture in the goods detail list. setInfo first resets the view to a
 * placeholder colour, then builds a FileItem from item.img. It reads the image's stored dimensions
 * to pick a height that keeps the aspect ratio at screen width, resizes the ImageView when needed
 * and starts the load. Every mImageTarget callback goes through setImage, so a null drawable
 * always means the placeholder colour.
 */
package com.dw.btime.mall.adapter.holder.goodsdetail;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallGoodsDetailImgItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class MallGoodsDetailImgHolder extends BaseRecyclerHolder {
    private ImageView mImageIv;
    public MallGoodsDetailImgHolder(View itemView) {
        super(itemView);
        mImageIv = (ImageView) findViewById(R.id.mall_detail_img);
    }

    public void setInfo(final MallGoodsDetailImgItem item){
        if(item == null){
            return;
        }
        String imgUrl = item.img;
        // The view is cleared before loading so a recycled holder does not keep showing the
        // previous row's picture.
        setImage(null);

        FileItem fileItem = null;
        final int screenWidth = BTScreenUtils.getScreenWidth(getContext());
        // The height defaults to the screen width, which gives a square box when the image
        // dimensions are unknown or invalid.
        int resultHeight = BTScreenUtils.getScreenWidth(getContext());
        if (!TextUtils.isEmpty(imgUrl)) {
            fileItem = new FileItem(item.itemType, 0, "" + System.currentTimeMillis());
            fileItem.setData(imgUrl);
            if (fileItem.gsonData != null) {
                // The dimensions are parsed from the same img string that was just given to
                // setData.
                FileData fileData = FileDataUtils.createFileData(imgUrl);
                if (fileData != null && fileData.getWidth() != null && fileData.getHeight() != null
                        && fileData.getWidth() > 0 && fileData.getHeight() > 0) {
                    // For example, a 1080px-wide screen and a 750x1500 image give 1080*1500/750 =
                    // 2160px. Because both values must be positive, the division is never by zero.
                    resultHeight = (screenWidth * fileData.getHeight()) / fileData.getWidth();
                }
            }
            fileItem.displayWidth = screenWidth;
            fileItem.displayHeight = resultHeight;
            fileItem.isThumb = false;
        }

        // Both branches leave the view visible; with no URL, the loader is handed a null item and
        // mImageTarget decides what to show.
        if (fileItem == null) {
            DWViewUtils.setViewVisible(mImageIv);
            ImageLoaderUtil.loadImage(itemView.getContext(), null, mImageTarget);
        } else{
            DWViewUtils.setViewVisible(mImageIv);
            // getWidth and getHeight are 0 before the first layout, so the params are always set
            // on a first bind. After that they are only rewritten when the size really changes.
            if(mImageIv.getWidth() != screenWidth || mImageIv.getHeight() != resultHeight){
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)mImageIv.getLayoutParams();
                layoutParams.width = screenWidth;
                layoutParams.height = resultHeight;
                mImageIv.setLayoutParams(layoutParams);
            }
            ImageLoaderUtil.loadImage(itemView.getContext(), fileItem, mImageTarget);
        }
    }


    private ITarget<Drawable> mImageTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable drawable, int fromType) {
            setImage(drawable);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int fromType) {
            setImage(null);
        }

        @Override
        public void loadError(Drawable drawable, int fromType) {
            setImage(null);
        }
    };


    /**
     * This is the single place the ImageView's drawable is set for this holder; it returns early
     * if the view was not found.
     */
    private void setImage(Drawable drawable) {
        if (mImageIv == null) {
            return;
        }

        if (drawable == null) {
            mImageIv.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            mImageIv.setImageDrawable(drawable);
        }
    }

}
