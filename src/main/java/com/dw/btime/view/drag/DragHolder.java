/*
 * Holds the views of one grid cell (thumbnail, mask, photo count, audio duration) and routes taps
 * and long presses to one OnThumbClickListener, picking the callback by the cell's view type. As
 * an image-loader target it shows loaded drawables in the thumbnail and falls back to a solid
 * colour on error.
 */
package com.dw.btime.view.drag;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * 图片+按钮 的holder
 */
public class DragHolder extends RecyclerView.ViewHolder implements ITarget<Drawable> {
    public ImageView thumb;
    public ImageView mask;
    public View photoNumView;
    public TextView photoNumTv;
    public TextView thumbAudioTv;
    public View audioThumbView;
    private OnThumbClickListener thumbClickListener;

    public DragHolder(View itemView) {
        super(itemView);
        thumb = (ImageView) itemView.findViewById(R.id.thumb);
        mask = (ImageView) itemView.findViewById(R.id.mask);
        photoNumView = itemView.findViewById(R.id.photo_num);
        photoNumTv = (TextView) itemView.findViewById(R.id.thumb_num);
        thumbAudioTv = (TextView) itemView.findViewById(R.id.audio_duration_tv);
        audioThumbView = itemView.findViewById(R.id.audio_thumb_view);
        // The listener is read at click time, so one set later through setListener still works; an
        // add cell calls onAdd, source and audio cells pass their current adapter position, and
        // any other view type does nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbClickListener == null) {
                    return;
                }
                if (getItemViewType() == IType.TYPE_ADD) {
                    thumbClickListener.onAdd();
                } else if (getItemViewType() == IType.TYPE_SRC
                        || getItemViewType() == IType.TYPE_AUDIO) {
                    thumbClickListener.onThumbClick(getAdapterPosition());
                }
            }
        });

        itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener the long press is left unconsumed.
                if (thumbClickListener == null) {
                    return false;
                }
                return thumbClickListener.onThumbLongClick();
            }
        });
    }

    public void setImage(Drawable drawable) {
        if (this.thumb != null) {
            // A null drawable shows the thumb_color resource instead, so a failed load replaces
            // whatever image a reused cell still showed.
            if (drawable == null) {
                this.thumb.setImageDrawable(thumb.getContext().getResources().getDrawable(R.color.thumb_color));
            } else {
                this.thumb.setImageDrawable(drawable);
            }

        }
    }

    public void setImage(int resId) {
        if (this.thumb != null) {
            // Zero or negative ids are ignored, keeping the image already shown.
            if (resId > 0) {
                this.thumb.setImageResource(resId);
            }
        }
    }

    public void setListener(OnThumbClickListener thumbClickListener) {
        this.thumbClickListener = thumbClickListener;
    }

    /**
     * Empty, so while loading the thumbnail keeps its current content.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int extra) {

    }

    @Override
    public void loadError(Drawable drawable, int extra) {
        setImage(null);
    }

    @Override
    public void loadResult(Drawable drawable, int extra) {
        setImage(drawable);
    }
}
