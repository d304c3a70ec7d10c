/*
 * Shows one sticker thumbnail with a fan-shaped percent overlay used during download. As the image
 * loader's target, placeholder and error both fall back to the thumb_color fill. Download
 * callbacks may arrive on any thread, so the overlay's visibility changes are posted to this view.
 */
package com.dw.btime.module.baopai.sticker;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.view.FanPercentProgressView;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ViewUtils;

public class StickerStoreItemView extends FrameLayout implements ITarget<Drawable> {
    private ImageView imageView;

    private FanPercentProgressView progressView;

    public StickerStoreItemView(Context context) {
        this(context, null);
    }

    public StickerStoreItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public StickerStoreItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The children are looked up only after inflation, so this view must come from a layout
     * holding both ids.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        imageView = (ImageView) findViewById(R.id.img_sticker_store_item);
        progressView = (FanPercentProgressView) findViewById(R.id.pv_sticker_store_item);

    }

    /**
     * The overlay is hidden on every bind because the view is reused. A null item makes the view
     * invisible, keeping its space in the row.
     */
    public void setInfo(StickerItem item){
        ViewUtils.setViewGone(progressView);
        if(item != null){
            ViewUtils.setViewVisible(this);
            ImageLoaderUtil.loadImage(this,item.mThumbFileItem,this);
        }else {
            ViewUtils.setViewInVisible(this);
        }

    }

    @Override
    public void loadPlaceholder(Drawable drawable, int i) {
        loadResult(null,i);
    }

    @Override
    public void loadError(Drawable drawable, int i) {
        loadResult(null,i);
    }

    @Override
    public void loadResult(Drawable drawable, int i) {
        if(drawable != null){
            imageView.setImageDrawable(drawable);
        }else {
            imageView.setImageResource(R.color.thumb_color);
        }
    }


    public void hideDownloadView(){
        // Runs at once on the main thread, otherwise posts the change to this view.
        if(Looper.getMainLooper() == Looper.myLooper()){
            ViewUtils.setViewGone(progressView);
        }else {
            post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewGone(progressView);
                }
            });
        }
    }
    /**
     * The progress value is set on the calling thread. Only the visibility change is posted, so
     * the overlay appears with the first progress update.
     */
    public void postDownloadProgress(int percent){
        progressView.setProgress(percent);
        if(progressView.getVisibility() != VISIBLE){
            post(new Runnable() {
                @Override
                public void run() {
                    ViewUtils.setViewVisible(progressView);
                }
            });
        }

    }
}
