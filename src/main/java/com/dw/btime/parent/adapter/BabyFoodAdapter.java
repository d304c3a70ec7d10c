/*
 * Feeds a RecyclerView list of title, point-with-picture, point-without-picture, food, "more" and
 * divider rows. onCreateViewHolder maps each view-type constant to a layout and holder.
 * onBindViewHolder binds a row only when both the item class and the holder class match. When
 * point, food and "more" rows attach, they register for exposure monitoring under pageNameId. Call
 * setPageNameId and setOnItemClickCallback before rows bind or attach, since both values are read
 * at those moments.
 */
package com.dw.btime.parent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.DivItem;
import com.dw.btime.base_library.adapter.holder.RecyclerDivHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.TitleItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.adapter.holder.PTBabyFoodFoodHolder;
import com.dw.btime.parent.adapter.holder.PTBabyFoodMoreHolder;
import com.dw.btime.parent.adapter.holder.PTBabyFoodPointNoPicHolder;
import com.dw.btime.parent.adapter.holder.PTBabyFoodPointWithPicHolder;
import com.dw.btime.parent.adapter.holder.PTBabyFoodTitleHolder;
import com.dw.btime.parent.item.PTBabyFoodFoodItem;
import com.dw.btime.parent.item.PTBabyFoodMoreItem;
import com.dw.btime.parent.item.PTBabyFoodPointNoPicItem;
import com.dw.btime.parent.item.PTBabyFoodPointWithPicItem;

public class BabyFoodAdapter extends BaseRecyclerAdapter {

   /**
    * These values serve both as view types and as the BaseItem.itemType values checked in
    * onViewAttachedToWindow.
    */
   public static final int TYPE_TITLE = 0;
   public static final int TYPE_POINT_WITH_PIC = 1;
   public static final int TYPE_POINT_NO_PIC = 2;
   public static final int TYPE_FOOD = 3;
   public static final int TYPE_MORE = 4;
   public static final int TYPE_DIV = 6;
   /**
    * Passed to every monitoring call; it is null until setPageNameId is called.
    */
   private String pageNameId;
   /**
    * Handed to each "more" holder when it binds; the other row types never receive it.
    */
   private PTBabyFoodMoreHolder.OnItemClickCallback onItemClickCallback;

   public BabyFoodAdapter(RecyclerView recyclerView) {
      super(recyclerView);
   }

   public void setOnItemClickCallback(PTBabyFoodMoreHolder.OnItemClickCallback onItemClickCallback) {
      this.onItemClickCallback = onItemClickCallback;
   }

   public void setPageNameId(String pageNameId) {
      this.pageNameId = pageNameId;
   }

   @Override
   public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      LayoutInflater inflater = LayoutInflater.from(parent.getContext());
      switch (viewType) {
         case TYPE_TITLE:
            View titleView = inflater.inflate(R.layout.item_baby_food_title, parent, false);
            return new PTBabyFoodTitleHolder(titleView);
         case TYPE_POINT_WITH_PIC:
            View pointWithPicView = inflater.inflate(R.layout.item_baby_food_point_with_pic, parent, false);
            return new PTBabyFoodPointWithPicHolder(pointWithPicView);
         case TYPE_POINT_NO_PIC:
            View pointNoPicView = inflater.inflate(R.layout.item_baby_food_point_no_pic, parent, false);
            return new PTBabyFoodPointNoPicHolder(pointNoPicView);
         case TYPE_FOOD:
            View foodItemView = inflater.inflate(R.layout.item_baby_food_food, parent, false);
            return new PTBabyFoodFoodHolder(foodItemView);
         case TYPE_MORE:
            View moreView = inflater.inflate(R.layout.item_baby_food_more, parent, false);
            return new PTBabyFoodMoreHolder(moreView);
         case TYPE_DIV:
            View divView = inflater.inflate(R.layout.recycler_holder_div, parent, false);
            return new RecyclerDivHolder(divView);
         default:
            return super.onCreateViewHolder(parent, viewType);
      }
   }

   @Override
   public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
      // The base binding runs first, and the row-specific binding is applied after it.
      super.onBindViewHolder(holder, position);
      // Positions outside items, or a null list, get no row-specific binding.
      if (items != null && position >= 0 && position < items.size()) {
         BaseItem item = items.get(position);
         // Both the item and holder types must match. A mismatched pair falls through every
         // branch, so the holder keeps whatever it showed before.
         if (item instanceof TitleItem && holder instanceof PTBabyFoodTitleHolder) {
            TitleItem titleItem = (TitleItem) item;
            PTBabyFoodTitleHolder titleHolder = (PTBabyFoodTitleHolder) holder;
            titleHolder.setInfo(titleItem);
         } else if (item instanceof DivItem && holder instanceof RecyclerDivHolder) {
            DivItem divItem = (DivItem) item;
            RecyclerDivHolder divHolder = (RecyclerDivHolder) holder;
            divHolder.setDivStyle(divItem);
         } else if (item instanceof PTBabyFoodPointWithPicItem && holder instanceof PTBabyFoodPointWithPicHolder) {
            PTBabyFoodPointWithPicItem pointWithPicItem = (PTBabyFoodPointWithPicItem) item;
            PTBabyFoodPointWithPicHolder pointWithPicHolder = (PTBabyFoodPointWithPicHolder) holder;
            pointWithPicHolder.setInfo(pointWithPicItem);
         } else if (item instanceof PTBabyFoodPointNoPicItem && holder instanceof PTBabyFoodPointNoPicHolder) {
            PTBabyFoodPointNoPicItem pointNoPicItem = (PTBabyFoodPointNoPicItem) item;
            PTBabyFoodPointNoPicHolder pointNoPicHolder = (PTBabyFoodPointNoPicHolder) holder;
            pointNoPicHolder.setInfo(pointNoPicItem);
         } else if (item instanceof PTBabyFoodFoodItem && holder instanceof PTBabyFoodFoodHolder) {
            PTBabyFoodFoodItem foodItem = (PTBabyFoodFoodItem) item;
            PTBabyFoodFoodHolder foodHolder = (PTBabyFoodFoodHolder) holder;
            foodHolder.setInfo(foodItem);
         } else if (item instanceof PTBabyFoodMoreItem && holder instanceof PTBabyFoodMoreHolder) {
            PTBabyFoodMoreHolder moreHolder = (PTBabyFoodMoreHolder) holder;
            PTBabyFoodMoreItem moreItem = (PTBabyFoodMoreItem) item;
            // Set on every bind, because a recycled holder may still hold a callback from an
            // earlier bind.
            moreHolder.setOnItemClickCallback(onItemClickCallback);
            moreHolder.setInfo(moreItem);
         }
      }
   }

   @Override
   public void onViewAttachedToWindow(BaseRecyclerHolder holder) {
      super.onViewAttachedToWindow(holder);
      int position = holder.getAdapterPosition();
      if (position >= 0 && position < items.size()) {
         BaseItem item = items.get(position);
         if (item == null) {
            return;
         }
         // Only point, food and "more" rows are monitored; title and divider rows are not.
         if (item.itemType == TYPE_POINT_WITH_PIC) {
            monitorView(holder);
         } else if (item.itemType == TYPE_POINT_NO_PIC) {
            monitorView(holder);
         } else if (item.itemType == TYPE_FOOD) {
            monitorView(holder);
         } else if (item.itemType == TYPE_MORE) {
            monitorView(holder);
         }
      }
   }

   /**
    * Re-reads the holder's position and reports the view with pageNameId and the item's
    * logTrackInfoV2 and adTrackApiListV2, passing null for the other two arguments.
    */
   private void monitorView(BaseRecyclerHolder holder) {
      int position = holder.getAdapterPosition();
      if (position >= 0 && position < items.size()) {
         BaseItem item = items.get(position);
         if (item != null) {
            AliAnalytics.instance.monitorParentView(holder.itemView, pageNameId,
                    item.logTrackInfoV2, null, null, item.adTrackApiListV2);
         }
      }
   }
}
