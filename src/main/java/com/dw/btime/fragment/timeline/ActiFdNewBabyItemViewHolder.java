/*
 * Holder for rows whose view is an ActiFdNewBabyItemView. setInfo binds an ActiListItem to that
 * view and then starts the base thumbnail load. For page type 5, that load reaches back into this
 * class through setImage and getTarget. Only the photo click listener is wired. If itemView is
 * another type, babyItemView stays null, every call does nothing and getTarget returns null.
 */
package com.dw.btime.fragment.timeline;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dw.btime.view.ActiFdNewBabyItemView;
import com.dw.btime.view.ActiListItem;
import com.dw.core.imageloader.request.target.ITarget;

public class ActiFdNewBabyItemViewHolder extends ActiItemBaseViewHolder {
    private ActiFdNewBabyItemView babyItemView;

    public ActiFdNewBabyItemViewHolder(View itemView, int pageType, Fragment fragment) {
        super(itemView, pageType, fragment);
        if (itemView instanceof ActiFdNewBabyItemView) {
            babyItemView = (ActiFdNewBabyItemView) itemView;
        }
    }

    @Override
    public void onFontChanged() {

    }

    public void setListenerImpl(TimelineAdapterListenerImpl impl) {
        if (babyItemView != null && impl != null) {
            babyItemView.setOnPhotoClickListener(impl.getOnPhotoCLickListener());
        }
    }

    /**
     * actItem must be stored before loadActItemThumb, which reads it to choose the files and
     * loading path.
     */
    public void setInfo(ActiListItem actItem, int visibleNum, int imgW, int imgH, int widthPadding, int heightPadding, boolean load) {
        this.actItem = actItem;
        if (babyItemView != null) {
            babyItemView.setInfo(actItem, visibleNum, imgW, imgH, widthPadding, heightPadding, load);
        }
        loadActItemThumb();
    }

    public void setImage(Drawable drawable, int index) {
        if (babyItemView != null) {
            babyItemView.setImage(drawable, index);
        }
    }

    /**
     * The view itself is the image target that the base class passes to BTImageLoader.
     */
    public ITarget<Drawable> getTarget() {
        return babyItemView;
    }
}
