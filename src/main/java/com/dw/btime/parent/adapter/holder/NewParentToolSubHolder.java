/*
 * Image-loader target for one tool grid cell that also carries the cell's position and bound item;
 * the placeholder, error and result callbacks all go through setThumb.
 */
package com.dw.btime.parent.adapter.holder;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.parent.R;
import com.dw.btime.parent.item.NewParentToolSubItem;
import com.dw.core.imageloader.request.target.ITarget;

public class NewParentToolSubHolder implements ITarget<Drawable> {
    public int index;
    public ImageView toolThumb;
    public TextView toolTitleTv;
    public NewParentToolSubItem item;

    @Override
    public void loadPlaceholder(Drawable placeholder, int requestId) {
        setThumb(null);
    }

    @Override
    public void loadError(Drawable errorHolder, int requestId) {
        setThumb(null);
    }

    @Override
    public void loadResult(Drawable result, int requestId) {
        setThumb(result);
    }

    /**
     * A null drawable, from a placeholder, an error or a missing thumbnail, shows the thumb_color
     * resource instead of an image.
     */
    public void setThumb(Drawable drawable) {
        if (toolThumb != null) {
            if (drawable == null) {
                toolThumb.setImageResource(R.color.thumb_color);
            } else {
                toolThumb.setImageDrawable(drawable);
            }
        }
    }
}
