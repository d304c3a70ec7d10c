/*
 * Image-loader target that puts a loaded drawable into thumb and shows a transparent drawable for
 * the placeholder and error states instead of the drawables offered. The other fields are view
 * slots and a tag set by the code that uses this holder.
 */
package com.dw.btime.base_library.view.recyclerview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.core.imageloader.request.target.ITarget;

public class CommonHolder implements ITarget<Drawable> {
    public ImageView div;
    public ImageView thumb;
    public TextView titleTv;
    public Object tag;

    @Override
    public void loadPlaceholder(Drawable placeholder,
                                int palceholderId) {
        loadResult(null, palceholderId);
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorId) {
        loadResult(null, errorId);
    }

    @Override
    public void loadResult(Drawable result, int resId) {
        if(result != null) {
            thumb.setImageDrawable(result);
        } else {
            thumb.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
