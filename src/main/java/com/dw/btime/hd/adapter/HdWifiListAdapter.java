/*
 * Adapter for a list of Wi-Fi networks. Each row of view type 0 is inflated as an HdWifiItemHolder
 * and bound to an HdNetWifiItem, while every other type is left to the base adapter. The holder
 * shows the network name and picks one of three signal icons from the item's RSSI value.
 */
package com.dw.btime.hd.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdNetWifiItem;
import com.dw.core.utils.ViewUtils;

/**
 * Wifi列表
 */
public class HdWifiListAdapter extends BaseRecyclerAdapter {

    public HdWifiListAdapter(RecyclerView recyclerview) {
        super(recyclerview);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only view type 0 is built here as a Wi-Fi row; any other type is created by the base
        // adapter.
        switch (viewType) {
            case 0: {
                View itemView = inflater.inflate(R.layout.item_hd_wifi_list, parent, false);
                return new HdWifiItemHolder(itemView);
            }
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        // The base binding runs first. The cast below assumes each type-0 item is an
        // HdNetWifiItem, otherwise a ClassCastException is thrown.
        super.onBindViewHolder(holder, position);

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 0: {
                HdNetWifiItem item = (HdNetWifiItem) getItem(position);
                HdWifiItemHolder itemHolder = (HdWifiItemHolder) holder;
                itemHolder.bindItem(item);
                break;
            }
        }
    }

    class HdWifiItemHolder extends BaseRecyclerHolder {
        private ImageView rssiIv;//wifi信号
        private MonitorTextView ssidTv;//wifi名称

        public HdWifiItemHolder(View view) {
            super(view);
            rssiIv = (ImageView) view.findViewById(R.id.iv_wifi_rssi);
            ssidTv = (MonitorTextView) view.findViewById(R.id.tv_wifi_ssid);
        }

        public void bindItem(HdNetWifiItem item) {
            // A null item clears the name and hides the signal icon, so a recycled row does not
            // keep the previous network's data.
            if (item != null) {
                String ssidStr = "";
                // A null or empty SSID is shown as empty text.
                if (!TextUtils.isEmpty(item.getSsid())) {
                    ssidStr = item.getSsid();
                }
                ssidTv.setText(ssidStr);
                // The icon is made visible again because an earlier null bind may have hidden it.
                ViewUtils.setViewVisible(rssiIv);
                int rssi = item.getRssi();
                // RSSI maps to three icons: -81 or lower gives the first, -80 to -61 the second,
                // and -60 or higher the third. For example, -70 fails the first test and passes
                // the second, so it shows the second icon.
                if (rssi <= -81) {
                    rssiIv.setImageResource(R.drawable.ic_hd_search_device_rssi_1);
                } else if (rssi <= -61) {
                    rssiIv.setImageResource(R.drawable.ic_hd_search_device_rssi_2);
                } else {
                    rssiIv.setImageResource(R.drawable.ic_hd_search_device_rssi_3);
                }
            } else {
                ssidTv.setText("");
                ViewUtils.setViewGone(rssiIv);
            }


        }
    }


}
