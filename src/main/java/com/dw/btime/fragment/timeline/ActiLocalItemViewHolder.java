/*
 * Binds a timeline activity row to an ActiLocalListItemView when the holder's item view is one,
 * passing it data, listeners, audio state and media drawables. The constructor casts the view
 * once, and every later method checks that reference for null. When the item view is of another
 * type, those methods do nothing or return null or 0. Each setInfo stores the item in the
 * inherited field, fills the view, then starts the inherited thumbnail load. The adapter calls
 * setListenerImpl just before setInfo on every bind.
 */
package com.dw.btime.fragment.timeline;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dw.btime.config.view.ActivityAudioZone;
import com.dw.btime.litclass.view.LitActivityItem;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.ActiLocalListItemView;
import com.dw.btime.view.ActiLocalVideoView;
import com.dw.core.imageloader.request.target.ITarget;

public class ActiLocalItemViewHolder extends ActiItemBaseViewHolder {
    /**
     * Set only when the constructor's item view is an ActiLocalListItemView; otherwise it stays
     * null and guards every delegating method below.
     */
    private ActiLocalListItemView localListItemView;
    public ActiLocalItemViewHolder(View itemView, int listType, Fragment fragment) {
        super(itemView, listType, fragment);
        if(itemView instanceof ActiLocalListItemView){
            localListItemView = (ActiLocalListItemView) itemView;
        }
    }

    public void setListenerImpl(TimelineAdapterListenerImpl listenerImpl) {
        // Returns early when either side is null, so listeners set by an earlier bind stay
        // attached to the view.
        if (localListItemView == null || listenerImpl == null) {
            return;
        }
        localListItemView.setOnAudioPlayListener(listenerImpl.getLocalAudioPlayListener());
        localListItemView.setOnPhotoClickListener(listenerImpl.getOnLocalPhotoClickListener());
        localListItemView.setOnTagClickListener(listenerImpl.getOnTagClickListener());
    }

    public void setInfo(ActiListItem actItem, int screenWidth, int leftMargin, int rightMargin, int photoMargin, int pos, boolean isLastItem){
        // The item goes into the inherited field before the view is filled and before
        // loadActItemThumb runs; the thumbnail load is started even when there is no local view.
        this.actItem = actItem;
        if(localListItemView != null){
            localListItemView.setInfo(actItem, screenWidth, leftMargin, rightMargin, photoMargin, pos, isLastItem);
        }
        loadActItemThumb();
    }
    public void setInfo(LitActivityItem litActItem, int screenWidth, int leftMargin, int rightMargin, int photoMargin, int pos, boolean isLastItem){
        // Same order as the ActiListItem overload, but it uses the separate litActItem field and
        // loadLitActItemThumb.
        this.litActItem = litActItem;
        if(localListItemView != null){
            localListItemView.setInfo(this.litActItem, screenWidth, leftMargin, rightMargin, photoMargin, pos, isLastItem);
        }
        loadLitActItemThumb();
    }

    public void setAudioProgress(int position){
        if(localListItemView != null) {
            localListItemView.setAudioProgress(position);
        }
    }

    /**
     * Returns null when there is no local view, or when the view has no audio zone.
     */
    public ActivityAudioZone getAudioZone(){
        if (localListItemView != null) {
            return localListItemView.getAudioZone();
        }
        return null;
    }

    /**
     * Pushes a play state into the view's audio zone; nothing happens if the view or its audio
     * zone is missing.
     */
    public void setStateChanged(int state){
        if(localListItemView != null){
            ActivityAudioZone audioZone = localListItemView.getAudioZone();
            if (audioZone != null) {
                audioZone.stateChanged(state);
            }
        }
    }

    public int getDuration(){
        if(localListItemView != null){
            ActivityAudioZone audioZone = localListItemView.getAudioZone();
            if (audioZone != null) {
                return audioZone.getDuration();
            }
        }
        // 0 stands for both "no audio zone" and a real zero duration, so callers cannot tell them
        // apart.
        return 0;
    }

    public void setPosition(int position){
        if(localListItemView != null){
            ActivityAudioZone audioZone = localListItemView.getAudioZone();
            if (audioZone != null) {
                audioZone.setPosition(position);
            }
        }
    }

    /**
     * Empty override: font changes leave this row's view as it is.
     */
    @Override
    public void onFontChanged(){

    }

    public void setVideoThumb(Drawable drawable) {
        if (localListItemView != null) {
            localListItemView.setVideoThumb(drawable);
        }
    }

    public ActiLocalVideoView getVideoView() {
        if (localListItemView != null) {
            return localListItemView.getVideoView();
        }
        return null;
    }

    public void setImage(Drawable drawable, int index) {
        if (localListItemView != null) {
            localListItemView.setImage(drawable, index);
        }
    }

    /**
     * Returns the view itself as the image-loading target, which is null when the item view was
     * not an ActiLocalListItemView.
     */
    public ITarget<Drawable> getTarget() {
        return localListItemView;
    }
}
