/*
 * Shows the results of a Bluetooth device search. View type 1 rows are tip rows bound from a
 * TitleItem, and type 2 rows are device rows bound from a BluetoothDeviceItem. Other view types
 * are created by the base adapter and get no further binding here.
 */
package com.dw.btime.hd.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.TitleItem;
import com.dw.btime.hd.adapter.holder.HdSearchDeviceTipViewHolder;
import com.dw.btime.hd.adapter.holder.HdSearchDeviceViewHolder;
import com.dw.btime.hd.item.BluetoothDeviceItem;

public class HdSearchDeviceAdapter extends BaseRecyclerAdapter  {

    public HdSearchDeviceAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 1:
                view = inflater.inflate(HdSearchDeviceTipViewHolder.getLayoutId(), parent, false);
                return new HdSearchDeviceTipViewHolder(view);
            case 2:
                view = inflater.inflate(HdSearchDeviceViewHolder.getLayoutId(), parent, false);
                return new HdSearchDeviceViewHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        // Each cast assumes the item class matches the view type; other view types fall through
        // with only the base binding.
        switch (viewType) {
            case 1:
                TitleItem titleItem = (TitleItem) getItem(position);
                ((HdSearchDeviceTipViewHolder) holder).setInfo(titleItem);
                break;
            case 2:
                BluetoothDeviceItem deviceItem = (BluetoothDeviceItem) getItem(position);
                ((HdSearchDeviceViewHolder) holder).setInfo(deviceItem);
                break;
        }
    }


}
