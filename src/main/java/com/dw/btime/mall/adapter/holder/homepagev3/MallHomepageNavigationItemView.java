/*
 * Binds a category item to a navigation entry made of an image and a title. onFinishInflate finds
 * both children and builds one image-loading target, and setInfo passes the item's title and image
 * path to bindItem. bindItem sets the title text and color, resizes the image view to a square of
 * imageSizePx, and loads the image into that target. setInfo relies on views assigned in
 * onFinishInflate, so it must run after inflation.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.item.MallHomeCategoryItem;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

public class MallHomepageNavigationItemView extends LinearLayout {

    private ITarget<Drawable> imageTarget;
    private ImageView img;
    private TextView titleView;

    public MallHomepageNavigationItemView(Context context) {
        super(context);
    }

    public MallHomepageNavigationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MallHomepageNavigationItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        img = findViewById(R.id.mall_home_page_navigation_item_img);
        titleView = findViewById(R.id.mall_home_page_navigation_item_text);
        // The target is built once per view and reused on every bind, so each reload of a recycled
        // view goes to the same target.
        imageTarget = MallUtils.createCommonTarget(img);
    }

    public void setInfo(MallHomeCategoryItem item, int imageSizePx){
        if (item == null) {
            return;
        }
        // No color is passed here, so on this path bindItem always falls back to the text_normal
        // resource color.
        bindItem(item.title, item.img, null, imageSizePx);
    }

    private void bindItem(String title, String path, String titleColor, int imageSizePx){
        DWViewUtils.setTextView(titleView, title);
        try {
            if (!TextUtils.isEmpty(titleColor)) {
                int color = Color.parseColor(titleColor);
                titleView.setTextColor(color);
            } else {
                titleView.setTextColor(getResources().getColor(R.color.text_normal));
            }
        } catch (Exception e) {
            titleView.setTextColor(getResources().getColor(R.color.text_normal));
        }

        FileItem mainItem = null;
        // With an empty or null path, mainItem stays null and is passed to the loader as null.
        if (!TextUtils.isEmpty(path)) {
            mainItem = new FileItem(0, 0, System.currentTimeMillis() + "");
            mainItem.setData(path);
            mainItem.displayWidth = imageSizePx;
            mainItem.displayHeight = imageSizePx;
        }

        ViewGroup.LayoutParams imageLayoutParams = img.getLayoutParams();
        // Missing params are replaced by new square LinearLayout params, and existing ones are
        // resized in place; either way, setLayoutParams applies the new size.
        if (imageLayoutParams == null) {
            imageLayoutParams = new LinearLayout.LayoutParams(imageSizePx, imageSizePx);
        } else {
            imageLayoutParams.width = imageSizePx;
            imageLayoutParams.height = imageSizePx;
        }
        img.setLayoutParams(imageLayoutParams);
        ImageLoaderUtil.loadImage(getContext(), mainItem, imageTarget);
    }
}
