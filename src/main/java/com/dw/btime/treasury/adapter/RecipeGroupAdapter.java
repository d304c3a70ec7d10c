/*
 * Displays recipe groups for RecipeGroupActivity as title rows and recipe rows. The list comes
 * from setItems, and each row's view type is the item's itemType. Recipe rows report clicks with
 * the holder's position at click time and load their first picture, falling back to a square size
 * when the picture has no display size. Each bound RecipeGroupItem row is registered with
 * AliAnalytics for exposure monitoring. onDetach clears the list and drops the activity and click
 * listener, after which the adapter reports zero items.
 */
package com.dw.btime.treasury.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.adapter.holder.BaseRecyclerImgHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.parent.R;
import com.dw.btime.treasury.controller.activity.RecipeGroupActivity;
import com.dw.btime.treasury.item.RecipeGroupItem;

import java.util.List;

public class RecipeGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_RECIPE = 1;
    /**
     * Holds the caller's own list (setItems keeps the reference), so clearing it in onDetach also
     * empties the caller's list.
     */
    private List<BaseItem> items;
    private RecipeGroupActivity activity;
    private OnItemClickListener onItemClickListener;
    private OnItemLogListener onItemLogListener;
    private String pageNameWithId;

    public RecipeGroupAdapter(RecipeGroupActivity activity, String pageNameWithId) {
        this.activity = activity;
        this.pageNameWithId = pageNameWithId;
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
    }

    /**
     * Only swaps the reference; the adapter is not notified of the change here.
     */
    public void setItems(List<BaseItem> items) {
        this.items = items;
    }

    public void onDetach() {
        if (items != null) {
            // The list is cleared before the reference is dropped, which empties the shared list
            // for every holder of that reference.
            items.clear();
            items = null;
        }
        activity = null;
        onItemClickListener = null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        if (viewType == TYPE_TITLE) {
            view = inflater.inflate(R.layout.view_recipe_group_title_item, viewGroup, false);
            return new TitleViewHolder(view);
        } else if (viewType == TYPE_RECIPE) {
            view = inflater.inflate(R.layout.view_recipe_group_recipe_item, viewGroup, false);
            return new GroupViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Binding is skipped when there is no list, the position is out of range, or the item is
        // not a RecipeGroupItem; title rows also need a RecipeGroupItem.
        if (items == null) {
            return;
        }
        if (position < 0 || position >= items.size()) {
            return;
        }
        BaseItem baseItem = items.get(position);
        if (holder == null || !(baseItem instanceof RecipeGroupItem)) {
            return;
        }
        if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).setTitle(((RecipeGroupItem) baseItem).title);
        } else if (holder instanceof GroupViewHolder) {
            // Both the listener and the position are read at click time, so a listener set after
            // binding still fires, and a row that moved reports its current adapter position.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(holder.getAdapterPosition());
                    }
                }
            });
            GroupViewHolder groupViewHolder = (GroupViewHolder) holder;
            RecipeGroupItem groupItem = (RecipeGroupItem) baseItem;
            groupViewHolder.setName(groupItem.title);
            groupViewHolder.setLogTrackInfo(groupItem.logTrackInfoV2);
            List<FileItem> fileItems = baseItem.getAllFileList();
            FileItem picItem = null;
            if (fileItems != null && !fileItems.isEmpty()) {
                picItem = fileItems.get(0);
                // A missing size in either dimension gets both sides set to the same square
                // dimension; for example, width 0 and height 200 both become that dimension.
                if (picItem != null && (picItem.displayHeight == 0 || picItem.displayWidth == 0)) {
                    picItem.displayWidth = activity.getResources().getDimensionPixelOffset(R.dimen.recipe_group_recipe_item_pic_width_height);
                    picItem.displayHeight = activity.getResources().getDimensionPixelOffset(R.dimen.recipe_group_recipe_item_pic_width_height);
                }
            }
            ImageLoaderUtil.loadImage(activity, picItem, groupViewHolder.img);
        }
        // Runs for title rows as well as recipe rows, so both are monitored.
        String logTrackInfo = BaseItem.getLogTrackInfo(baseItem);
        List<AdTrackApi> adTrackApiList = BaseItem.getAdTrackApiList(baseItem);
        AliAnalytics.instance.monitorParentView(holder.itemView, pageNameWithId, logTrackInfo, adTrackApiList);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list report TYPE_TITLE.
        if (items != null && position >= 0 && position < items.size()) {
            return items.get(position).itemType;
        }
        return TYPE_TITLE;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Recipe row; the picture goes into the img field inherited from BaseRecyclerImgHolder.
     */
    public class GroupViewHolder extends BaseRecyclerImgHolder {
        private TextView nameView;
        private String logTrackInfo;

        GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.img_recipe_group_recipe_item_pic);
            nameView = (TextView) itemView.findViewById(R.id.tv_recipe_group_recipe_item_name);
        }

        public void setName(String name) {
            nameView.setText(name);
        }

        public void setLogTrackInfo(String logTrackInfo) {this.logTrackInfo = logTrackInfo;}

        public String getLogTrackInfo() {return logTrackInfo;}
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnItemLogListener(OnItemLogListener onItemLogListener) {
        this.onItemLogListener = onItemLogListener;
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            // The whole item view is cast to TextView, so the title layout's root view has to be a
            // TextView.
            titleView = (TextView) itemView;
        }

        public void setTitle(String title) {
            titleView.setText(title);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemLogListener {
        void onItemLog(String logTrackInfo);
    }
}
