/*
 * View holder for a thumbnail cell whose image, mask and count views are public fields assigned
 * from outside. A long press on the whole item goes to an optional OnThumbClickListener. When no
 * bitmap is given, the thumbnail falls back to a flat colour resource.
 */
package com.dranoria.bbstory.drag;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranoria.bbstory.R;

public class DragHolder extends RecyclerView.ViewHolder {

    public ImageView thumb;
    public ImageView mask;
    public View photoNumView;
    public TextView photoNumTv;
    public View audioThumbView;
    public TextView thumbAudioTv;

    private OnThumbClickListener listener;

    public DragHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // With no listener the long press returns false, so it is not consumed and other
                // long-press handling can still run.
                if (listener == null) {
                    return false;
                }
                return listener.onThumbLongClick();
            }
        });
    }

    public void setImage(Bitmap bitmap) {
        if (thumb != null) {
            if (bitmap == null) {
                thumb.setImageResource(R.color.thumb_color);
            } else {
                thumb.setImageBitmap(bitmap);
            }
        }
    }

    public void setImage(int resId) {
        // Resource ids of zero or less are ignored and the current image is kept.
        if (thumb != null && resId > 0) {
            thumb.setImageResource(resId);
        }
    }

    public void setListener(OnThumbClickListener listener) {
        this.listener = listener;
    }
}
