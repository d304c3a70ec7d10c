/*
 * Builds the rows of the finish-relationship list, a title row and relationship rows, from
 * BaseItem entries whose itemType picks both the layout and the holder. Creation and binding must
 * agree. An item with TYPE_TITLE has to be a FinishRelationshipTitleItem and one with
 * TYPE_RELATIVE a FinishRelationshipItem, or the casts in binding fail.
 */
package com.dw.btime.relationship.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.relationship.holder.FinishRelationshipHolder;
import com.dw.btime.relationship.holder.FinishRelationshipTitleHolder;
import com.dw.btime.relationship.item.FinishRelationshipItem;
import com.dw.btime.relationship.item.FinishRelationshipTitleItem;

public class FinishRelationshipAdapter extends BaseRecyclerAdapter {
    public static final int TYPE_TITLE = 1001;
    public static final int TYPE_RELATIVE = 1002;

    public FinishRelationshipAdapter(RecyclerView recyclerView) {
        super(recyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = null;
        BaseRecyclerHolder holder = null;
        if (viewType == TYPE_TITLE) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_finish_relationship_title, parent, false);
            holder = new FinishRelationshipTitleHolder(rootView);
        } else if (viewType == TYPE_RELATIVE) {
            rootView = LayoutInflater.from(context).inflate(R.layout.item_finish_relationship, parent, false);
            holder = new FinishRelationshipHolder(rootView);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BaseRecyclerHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        // The type is read from the item itself rather than from the holder. A null item at this
        // position skips the row-specific binding after the base binding has run.
        BaseItem baseItem = getItem(position);
        if (baseItem == null)
            return;
        int viewType = baseItem.itemType;
        if (viewType == TYPE_TITLE) {
            ((FinishRelationshipTitleHolder) holder).setInfo((FinishRelationshipTitleItem) baseItem);
        } else if (viewType == TYPE_RELATIVE) {
            ((FinishRelationshipHolder) holder).setInfo((FinishRelationshipItem) baseItem);
        }
    }

}
