/*
 * Adapter for a list of vaccines to choose from. Every row is inflated from the same choose layout
 * into a VaccineAddListHolder, whatever its view type. Binding passes the VaccineItem at that
 * position to the holder.
 */
package com.dw.btime.vaccine.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.vaccine.holder.VaccineAddListHolder;
import com.dw.btime.vaccine.item.VaccineItem;

public class VaccineAddListAdapter extends BaseRecyclerAdapter {
    /**
     * onCreateViewHolder ignores viewType, so these two codes do not change which layout a row
     * gets in this adapter.
     */
    public static final int TYPE_VACCINE = 1001;
    public static final int TYPE_CUSTOM = 1002;
    public VaccineAddListAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View vaccineView  = LayoutInflater.from(parent.getContext()).inflate(R.layout.vaccine_choose_item,parent,false);
        return new VaccineAddListHolder(vaccineView);
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        BaseItem item = getItem(position);
        // Items that are not a VaccineItem, or holders of another class, are skipped, so that row
        // keeps its earlier content.
        if (item instanceof VaccineItem && holder instanceof VaccineAddListHolder){
            VaccineItem vaccineItem = (VaccineItem) item;
            ((VaccineAddListHolder)holder).setInfo(vaccineItem);
        }
    }
}
