/*
 * Feeds a RecyclerView of activity tags followed by a loading row. Each item's own itemType
 * chooses both the layout that is inflated and how the row is bound: tag rows get their
 * ActivityTagItem passed to a TagTypeHolder, and the more row is set to loading on every bind.
 */
package com.dw.btime.timelinetag.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.adapter.holder.RecyclerMoreHolder;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.timelinetag.holder.TagTypeHolder;
import com.dw.btime.timelinetag.item.ActivityTagItem;

public class TagTypeAdapter extends BaseRecyclerAdapter {
    public static int TYPE_TAG = 0;
    public static int TYPE_MORE = 1;

    public TagTypeAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Any view type other than TYPE_TAG, including TYPE_MORE, falls through to the list_more
        // layout.
        if (viewType == TYPE_TAG) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_tag_type, viewGroup, false);
            return new TagTypeHolder(view);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.list_more, viewGroup, false);
        return new RecyclerMoreHolder(view);
    }


    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // A null item leaves the holder as the base bind left it.
        BaseItem item = getItem(position);
        if (item == null) {
            return;
        }

        // Binding goes by the item's itemType, so an item of type TYPE_TAG must be an
        // ActivityTagItem shown in a TagTypeHolder for these casts to hold.
        if (item.itemType == TYPE_TAG) {
            ActivityTagItem tagItem = (ActivityTagItem) item;
            ((TagTypeHolder) holder).setInfo(tagItem);
        } else if (item.itemType == TYPE_MORE) {
            ((RecyclerMoreHolder) holder).setLoading(true);
        }
    }

}
