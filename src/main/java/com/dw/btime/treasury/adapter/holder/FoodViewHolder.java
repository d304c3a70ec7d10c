/*
 * Binds a TreasuryFoodItem to a recycler row whose root view is a PgntFoodItemView, copying the
 * item's tracking info into the holder and forwarding info and thumbnail get/set calls to that
 * view.
 */
package com.dw.btime.treasury.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.treasury.view.PgntFoodItemView;
import com.dw.btime.treasury.view.TreasuryFoodItem;

public class FoodViewHolder extends BaseRecyclerHolder {
    private PgntFoodItemView mFoodItemView;
    public FoodViewHolder(View itemView) {
        super(itemView);
        // The cast requires the row root to be a PgntFoodItemView; any other view throws
        // ClassCastException here.
        mFoodItemView = (PgntFoodItemView) itemView;
    }

    public void setInfo(TreasuryFoodItem foodItem) {
        // A null item is still passed to the view, but keeps the previous logTrackInfo.
        if(foodItem != null) {
            logTrackInfo = foodItem.logTrackInfoV2;
        }

        if(mFoodItemView != null) {
            mFoodItemView.setInfo(foodItem);
        }
    }

    public ImageView getThumb() {
        if(mFoodItemView != null) {
            return mFoodItemView.getThumb();
        }

        return null;
    }

    public void setThumb(Drawable thumb) {
        if(mFoodItemView != null) {
            mFoodItemView.setThumb(thumb);
        }
    }
}
