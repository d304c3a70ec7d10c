/*
 * A photo page whose root view is a PictureView. It gives that view the action listener and
 * forwards binding, zoom reset and horizontal-scroll queries to it. Binding a null item leaves the
 * previous picture on screen.
 */
package com.dw.btime.media.largeview.adapter.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;

public class AutoPlayLargeViewPhotoHolder extends RecyclerView.ViewHolder {
    private PictureView photoView;

    public AutoPlayLargeViewPhotoHolder(@NonNull View itemView, AutoPlayLargeViewActionListener actionListener) {
        super(itemView);
        // The photo item layout's root must be a PictureView, or this cast throws
        // ClassCastException.
        photoView = (PictureView) itemView;
        photoView.setAutoPlayLargeViewActionListener(actionListener);
    }

    public void setInfo(BaseItem baseItem) {
        if (baseItem == null) {
            return;
        }

        photoView.setInfo(baseItem.avatarItem);
    }

    public void resetZoom() {
        photoView.resetZoom();
    }

    public boolean canScrollHorizontally(int direction) {
        if (photoView != null) {
            return photoView.canScrollHorizontally(direction);
        }
        return false;
    }
}
