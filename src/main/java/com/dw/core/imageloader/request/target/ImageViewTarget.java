/*
 * Target that holds its ImageView through a WeakReference. setImageView lets a pooled instance
 * point at a new view, and unInit drops the reference.
 */
package com.dw.core.imageloader.request.target;

import android.widget.ImageView;

import com.dw.core.imageloader.request.RequestManager;

import java.lang.ref.WeakReference;

/**
 * 以 ImageView 为目标，结果直接设给它（见 LoadEngine）。弱引用持有，不拖住页面。
 */
public class ImageViewTarget extends BaseTarget<ImageView> {

    private WeakReference<ImageView> imageView;

    public ImageViewTarget(RequestManager rm, ImageView imageView) {
        super(rm);
        setImageView(imageView);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView == null ? null : new WeakReference<ImageView>(imageView);
    }

    @Override
    public ImageView getTarget() {
        return imageView != null ? imageView.get() : null;
    }

    @Override
    public String getKey() {
        ImageView view = getTarget();
        if (view == null) {
            // Once the view has been collected or cleared, the key falls back to the bare index,
            // e.g. "0", so it no longer matches the view's earlier key, such as "12345_0".
            return String.valueOf(getIndex());
        }
        return view.hashCode() + "_" + getIndex();
    }

    @Override
    public void unInit() {
        super.unInit();
        imageView = null;
    }
}
