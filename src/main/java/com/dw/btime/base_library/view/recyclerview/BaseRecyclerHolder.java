/*
 * Base view holder that attaches click, long-click and touch callbacks to its item view and
 * reports itself with its current adapter position. It also gives shortcuts to the item view's
 * resources, context and child lookup. Empty hooks for font changes and logging are left for
 * subclasses to override.
 */
package com.dw.btime.base_library.view.recyclerview;

import android.content.Context;
import android.content.res.Resources;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.core.utils.ViewUtils;

public class BaseRecyclerHolder extends RecyclerView.ViewHolder {
    public String logTrackInfo;
    public BaseRecyclerHolder(View itemView) {
        super(itemView);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener != null && itemView != null) {
            itemView.setOnClickListener(ViewUtils.createInternalClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it follows moves since binding and is
                    // -1 once the item has been removed.
                    listener.onItemClick(BaseRecyclerHolder.this, getAdapterPosition());
                }
            }, 300L));
        }
    }

    public void setOnItemLongClickListener(final OnItemLongClickListener listener) {
        if (listener != null && itemView != null) {
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(BaseRecyclerHolder.this, getAdapterPosition());
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
    }

    public void setOnRecyclerTouchListener(final OnRecyclerTouchListener onRecyclerTouchListener){
        if (onRecyclerTouchListener != null && itemView != null) {
            itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    onRecyclerTouchListener.onTouch(motionEvent);
                    // Returning false leaves the event to the view's normal handling, so clicks
                    // still work alongside the touch callback.
                    return false;
                }
            });
        }
    }

    public void removeItemClickListener(){
        if(itemView != null){
            itemView.setOnClickListener(null);
        }
    }

    public void removeItemLongClickListener(){
        if(itemView != null){
            itemView.setOnLongClickListener(null);
        }
    }

    public Resources getResources() {
        return itemView.getResources();
    }

    public Context getContext() {
        return itemView.getContext();
    }

    protected <T extends View> T findViewById(int id) {
        // The generic return lets callers assign the result to any View subtype without a cast; a
        // wrong type fails at the assignment.
        return itemView.findViewById(id);
    }

    public void onFontChanged() {

    }

    public void addViewLog(){

    }
    public void addClickLog(){

    }
}
