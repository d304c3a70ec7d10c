/*
 * RecyclerView adapter for the photo configuration list, with two row types: config rows bound
 * from PhotoConfigItem, and title rows. setMaxWidth stores the column widths that each config row
 * applies to its title and description when it is bound.
 */
package com.dw.btime.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;

public class PhotoConfigAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_CONFIG = 0;
    public static final int TYPE_TITLE = 1;

    private LayoutInflater inflater;
    private int titleWidth;
    private int desWidth;

    public PhotoConfigAdapter(RecyclerView recyclerView, Context context) {
        super(recyclerView);
        inflater = LayoutInflater.from(context);
    }

    public void setMaxWidth(int titleWidth, int desWidth) {
        this.titleWidth = titleWidth;
        this.desWidth = desWidth;
    }

    @Override
    public void detach() {
        super.detach();
        // After detach the inflater is null, so no holders should be created afterwards.
        inflater = null;
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseRecyclerHolder holder = null;
        if (viewType == TYPE_CONFIG) {
            View itemView = inflater.inflate(R.layout.photo_config_item_view, parent, false);
            holder = new PhotoConfigItemHolder(itemView);
        }else if(viewType==TYPE_TITLE){
            View itemView = inflater.inflate(R.layout.photo_config_title_item_view, parent, false);
            holder = new RecyclerTitleHolder(itemView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder baseholder, int position) {
        super.onBindViewHolder(baseholder, position);
        BaseItem item = getItem(position);

        int viewType = getItemViewType(position);
        // Items at config positions must be PhotoConfigItem for this cast; title rows get only the
        // base binding.
        if (viewType == TYPE_CONFIG) {//普通PhotoConfigItemHolder
            PhotoConfigItem info = (PhotoConfigItem) item;
            PhotoConfigItemHolder holder = (PhotoConfigItemHolder) baseholder;
            holder.setInfo(info);
            // Both widths stay 0 until setMaxWidth is called, and they are applied as they are.
            holder.setWidth(titleWidth, desWidth);

        }
    }
}
