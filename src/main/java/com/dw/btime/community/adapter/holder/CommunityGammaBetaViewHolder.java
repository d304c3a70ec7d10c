/*
 * Holds a horizontal ad row whose item view is itself the CommunityAdHorizontalView. Every method
 * passes its work to that view: binding the item, setting the thumbnail drawable, setting the
 * close-button listener and looking up the image view.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.community.item.CommunityPromItem;
import com.dw.btime.community.view.CommunityAdHorizontalView;

 /**
   * Business:贝塔广告的ViewHolder
   */
public class CommunityGammaBetaViewHolder extends BaseRecyclerHolder {
     public CommunityAdHorizontalView mCommunityAdHorizontalView;

     public CommunityGammaBetaViewHolder(View itemView) {
        super(itemView);
         // The cast requires the item view to be a CommunityAdHorizontalView. Any other view type
         // throws ClassCastException at construction.
         mCommunityAdHorizontalView=(CommunityAdHorizontalView)itemView;
    }

    public void setInfo(CommunityPromItem info){
        mCommunityAdHorizontalView.setInfo(info);
    }

     public void setThumb(Drawable drawable) {
         if(mCommunityAdHorizontalView!=null){
             mCommunityAdHorizontalView.setThumb(drawable);
         }
     }

     public void setOnCloseBtnClick(View.OnClickListener listener){
         if(mCommunityAdHorizontalView!=null){
             mCommunityAdHorizontalView.setOnCloseBtnClick(listener);
         }
     }

     /**
      * Returns null when there is no ad view, so callers must check the result before using it.
      */
     public ImageView getImageView(){
         if(mCommunityAdHorizontalView!=null){
             return mCommunityAdHorizontalView.getImageView();
         }
         return null;
     }

}
