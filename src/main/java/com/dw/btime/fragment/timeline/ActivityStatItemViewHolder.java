/*
 * Holds an ActivityStatItemView for a statistics row, fills it from a StatItem, and starts image
 * loading for that item's files. setInfo first passes the item to the view, then bindImages clears
 * the image slots and records each file's list index. It then asks BTImageLoader to load the list
 * into the view. The load is tied to the fragment, else the activity, else the holder's context,
 * depending on which constructor built the holder.
 */
package com.dw.btime.fragment.timeline;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.view.StatItem;
import com.dw.btime.view.activity.ActivityStatItemView;

public class ActivityStatItemViewHolder extends BaseRecyclerHolder {
    /**
     * Null when the constructor's view is not an ActivityStatItemView; setInfo and the font and
     * overview calls check it, but bindImages uses it without a check.
     */
    private ActivityStatItemView statItemView;
    /**
     * Only one of fragment and activity is set, chosen by the constructor; bindImages uses it to
     * pick the scope for image loads.
     */
    private Fragment fragment;
    private Activity activity;
    public ActivityStatItemViewHolder(View view, Fragment fragment) {
        super(view);
        this.fragment = fragment;
        if(view instanceof ActivityStatItemView){
            statItemView = (ActivityStatItemView) view;
        }
    }
    public ActivityStatItemViewHolder(View view, Activity activity) {
        super(view);
        this.activity = activity;
        if(view instanceof ActivityStatItemView){
            statItemView = (ActivityStatItemView) view;
        }
    }

    public void setInfo(StatItem statItem){
        if(statItemView != null){
            statItemView.setInfo(statItem);
        }
        // Images are bound even if the view was null-skipped above, since bindImages only checks
        // the StatItem.
        bindImages(statItem);
    }

    public void showOverView(boolean isShow) {
        if (statItemView != null) {
            statItemView.showOverView(isShow);
        }
    }

    @Override
    public void onFontChanged() {
        if (statItemView != null) {
            statItemView.onFontChange();
        }
    }

    /**
     * Does nothing for a null item; otherwise it clears image slots and indexes files before
     * handing the whole list to the loader.
     */
    private void bindImages(StatItem statItem) {
        if (statItem == null) {
            return;
        }
        if (statItem.fileItemList != null && !statItem.fileItemList.isEmpty()) {
            FileItem fileItem;
           // Each file's index is its position in the full list, so skipped welcome entries leave
           // gaps: with files [welcome, a, b], a gets index 1, b gets index 2, and slot 0 is not
           // cleared.
           for(int i=0; i<statItem.fileItemList.size(); i++){
               fileItem = statItem.fileItemList.get(i);
               if (fileItem != null && "key_welcome".equals(fileItem.key)) {
                   continue;
               }
               if(fileItem != null){
                   fileItem.index = i;
                   // Clears slot i before the load starts, so a recycled row does not show the
                   // previous item's image in that slot.
                   statItemView.setImage(null, i);
               }
            }
        }
        // The full list, welcome entries included, goes to the loader, and the load runs even when
        // the list is null or empty.
        if (fragment != null) {
            BTImageLoader.loadImages(fragment, statItem.fileItemList, statItemView);
        } else if(activity != null){
            BTImageLoader.loadImages(activity, statItem.fileItemList, statItemView);
        } else{
            BTImageLoader.loadImages(getContext(), statItem.fileItemList, statItemView);
        }
    }
}
