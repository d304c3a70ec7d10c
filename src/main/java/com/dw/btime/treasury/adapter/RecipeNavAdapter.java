/*
 * Shows the recipe group navigation entries in a RecyclerView. Each RecipeGroupItem row shows its
 * title, plus a tag marker and card background when isSelected is true. Taps are reported to the
 * single registered OnItemClickListener as adapter positions. The adapter never changes isSelected
 * itself, so the click handler has to update the items and notify the adapter before the highlight
 * can move.
 */
package com.dw.btime.treasury.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.treasury.controller.activity.RecipeGroupActivity;
import com.dw.btime.treasury.item.RecipeGroupItem;

import java.util.List;

public class RecipeNavAdapter extends RecyclerView.Adapter<RecipeNavAdapter.NavViewHolder> {

    private List<BaseItem> items;
    private RecipeGroupActivity activity;
    private OnItemClickListener itemClickListener;

    public RecipeNavAdapter(RecipeGroupActivity activity){
        this.activity = activity;
    }

    public void setItems(List<BaseItem> items){
        this.items = items;
    }

    @Override
    public NavViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(R.layout.view_recipe_group_nav_item, parent, false);
        return new NavViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final NavViewHolder holder, int position) {
        BaseItem baseItem;
        // Rows that are not RecipeGroupItem are left unbound and keep whatever a recycled holder
        // showed before.
        if(items != null && position >= 0 && position < items.size() && (baseItem = items.get(position)) instanceof RecipeGroupItem){
            final RecipeGroupItem item = (RecipeGroupItem)baseItem;
            holder.applySelected(item.isSelected);
            holder.setTitle(item.title);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null){
                        // The position is read at tap time, not captured at bind time, so it stays
                        // right after inserts or removals; it can be RecyclerView.NO_POSITION (-1)
                        // while a change is pending.
                        itemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class NavViewHolder extends RecyclerView.ViewHolder{
        private View tagView;
        private TextView nameView;
        NavViewHolder(View itemView) {
            super(itemView);
            tagView = itemView.findViewById(R.id.img_recipe_group_nav_item_tag);
            nameView = itemView.findViewById(R.id.tv_recipe_group_nav_item_name);
        }

        /**
         * Both branches set the tag visibility and the background, so a recycled holder never
         * keeps the previous row's selected look.
         */
        public void applySelected(boolean isSelected){
            if(isSelected){
                IdeaViewUtils.setViewVisible(tagView);
                itemView.setBackgroundResource(R.color.bg_card_item);
            }else{
                IdeaViewUtils.setViewInVisible(tagView);
                itemView.setBackgroundColor(Color.TRANSPARENT);
            }
        }

        public void setTitle(String title){
            nameView.setText(title);
        }
    }

    /**
     * Only one listener is kept: a later call replaces it, and null turns click forwarding off.
     */
    public void setOnItemClickListener(OnItemClickListener listener){
        this.itemClickListener = listener;
    }

    public interface OnItemClickListener{
        void onItemClick(int position);
    }
}
