/*
 * Shows one selectable square thumbnail in the works upload grid. The side length is a quarter of
 * the screen width and is computed once per holder. setInfo applies the selection, resizes the
 * view only when its size differs, requests an image at that size through ImageLoaderUtil, and
 * delivers the result to imageTarget. Every imageTarget callback ends in showImage, which uses the
 * thumb_color resource for placeholders, errors and null results.
 */
package com.dw.btime.timelinetag.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.dw.btime.R;
import com.dw.btime.album.CheckImageView;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.timelinetag.item.WorksUploadListImgItem;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * 作品上传列表
 */
public class WorksUploadListImgHolder extends BaseRecyclerHolder {


    private int thumbSize;
    private CheckImageView checkImageView;

    public WorksUploadListImgHolder(View itemView) {
        super(itemView);
        checkImageView = findViewById(R.id.works_upload_list_img_iv);
        checkImageView.setCheckable(true);
        // Integer division, so a 1080px-wide screen gives 270px and a 1081px-wide screen also
        // gives 270px.
        thumbSize = BTScreenUtils.getScreenWidth(getContext()) / 4;
    }


    /**
     * Replaces any listener left on the recycled view by an earlier bind.
     */
    public void setCheckListener(CheckImageView.OnCheckedChangeListener listener) {
        if (checkImageView != null) {
            checkImageView.setOnCheckedChangeListener(listener);
        }
    }

    public void setInfo(WorksUploadListImgItem item) {
        if (item == null) {
            return;
        }
        checkImageView.setChecked(item.selected);

        ViewGroup.LayoutParams params = checkImageView.getLayoutParams();
        // The layout params are reassigned only when width or height differs from thumbSize.
        if (params != null && (params.width != thumbSize || params.height != thumbSize)) {
            params.width = thumbSize;
            params.height = thumbSize;
            checkImageView.setLayoutParams(params);
        }


        if (item.avatarItem != null) {
            // Asks the loader for an image of exactly thumbSize by thumbSize.
            item.avatarItem.displayWidth = thumbSize;
            item.avatarItem.displayHeight = thumbSize;
        }
        ImageLoaderUtil.loadImage(itemView.getContext(), item.avatarItem, imageTarget);
    }


    private void showImage(Drawable drawable) {
        if (checkImageView == null) {
            return;
        }

        // A null drawable, as passed for placeholders and errors, shows the thumb_color resource.
        if (drawable == null) {
            checkImageView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            checkImageView.setImageDrawable(drawable);
        }
    }

    /**
     * Declared as a raw ITarget, so loadResult gets an Object.
     */
    private ITarget<Drawable> imageTarget = new ITarget() {
        public void loadDrawable(Drawable drawable, int loadFrom) {
            showImage(drawable);
        }

        @Override
        public void loadResult(Object resource, int loadFrom) {
            // The loaded resource is cast to Drawable before display.
            loadDrawable((Drawable) resource, loadFrom);
        }

        @Override
        public void loadPlaceholder(Drawable placeHolder, int loadFrom) {
            showImage(null);
        }

        @Override
        public void loadError(Drawable error, int loadFrom) {
            showImage(null);
        }
    };
}
