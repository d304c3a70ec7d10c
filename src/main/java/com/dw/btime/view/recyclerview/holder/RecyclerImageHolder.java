/*
 * Binds an ImageItem to a single ImageView inside a recycler row and also acts as the image
 * loader's target for that row. setInfo sizes the view from the item and starts the load, passing
 * the holder itself as the callback. The loader then calls loadPlaceholder, loadError or
 * loadResult, and each of them ends in showDrawable. showDrawable reads the imageItem stored by
 * the latest setInfo call to decide how to round corners and which fallback to show.
 */
package com.dw.btime.view.recyclerview.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.base_library.adapter.ImageItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.BitmapUtils;

public class RecyclerImageHolder extends BaseRecyclerHolder implements ITarget<Drawable> {
    private ImageView imageView;
    private ImageItem imageItem;
    public RecyclerImageHolder(View itemView) {
        super(itemView);
        imageView = (ImageView) findViewById(R.id.image);
    }

    /**
     * A null item is still stored, so later loader callbacks for this row fall through to clearing
     * the image. However, the layout, scale type and load are then left as they were from the
     * previous bind.
     */
    public void setInfo(ImageItem imageItem) {
        this.imageItem = imageItem;
        if(imageItem != null) {
            ViewGroup.LayoutParams p = imageView.getLayoutParams();
            // A width of 0 keeps the layout's own width, but the height below is still derived
            // from imageItem.width, so in that case it becomes 0.
            if(imageItem.width != 0) {
                p.width = imageItem.width;
            }
            if(imageItem.aspectRatio > 0) {
                // Height follows from width and ratio; for example, width 300 and aspectRatio 1.5
                // give a height of 200. The int cast truncates, and a ratio of 0 or less leaves
                // the height untouched.
                p.height = (int) (imageItem.width/imageItem.aspectRatio);
            }
            imageView.setLayoutParams(p);
            if(imageItem.scaleType != null)
                imageView.setScaleType(imageItem.scaleType);
            if(imageItem.fileItem != null) {
                BTImageLoader.loadImage(getContext(), imageItem.fileItem, this);
            } else {
                showDrawable(null);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {
        showDrawable(null);
    }

    @Override
    public void loadError(Drawable errorDrawable, int requestId) {
        showDrawable(null);
    }

    @Override
    public void loadResult(Drawable resource, int requestId) {
        showDrawable(resource);
    }

    /**
     * Only a BitmapDrawable result is shown as an image; a null or any other drawable type goes to
     * the fallback chain.
     */
    private void showDrawable(Drawable drawable) {
        if(imageView == null) {
            return;
        }
        if(drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
            // Rounding needs both a positive radius and a corners value. If the fillet call
            // throws, the exception is swallowed and the unrounded bitmap is shown instead.
            if(imageItem != null && imageItem.roundPx > 0 && imageItem.corners != null) {
                try {
                    bitmap = BitmapUtils.fillet(bitmap, imageItem.roundPx, imageItem.corners);
                } catch (Exception ex) {

                }
            }
            imageView.setImageBitmap(bitmap);
        } else {
            // Fallback order is the default resource first, then a solid colour, then an empty
            // image.
            if(imageItem != null) {
                if(imageItem.defaultImgId != null) {
                    imageView.setImageResource(imageItem.defaultImgId);
                } else if(imageItem.color != null) {
                    imageView.setImageDrawable(new ColorDrawable(imageItem.color));
                } else {
                    imageView.setImageBitmap(null);
                }
            } else {
                imageView.setImageBitmap(null);
            }
        }
    }
}
