/*
 * Wi-Fi picker list. View type 1 rows show a network held by SelectWifiHolder, type 2 is an "add"
 * row with no data, and other types are created by the base adapter. Binding casts type 1 items to
 * HdWifiItem. It shows a top divider only when the item is flagged first, then the SSID and a
 * signal icon whose three levels use the same limits as the network settings list.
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
import com.dw.btime.hd.item.HdWifiItem;
import com.dw.core.utils.ViewUtils;

public class HdSelectWifiListAdapter extends BaseRecyclerAdapter {

    public HdSelectWifiListAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            // The numbering here (1 for Wi-Fi, 2 for add) differs from HdNetSettingListAdapter (0
            // and 1), although both use the same add layout.
            case 1:
                view = inflater.inflate(R.layout.item_hd_select_wifi, parent, false);
                return new SelectWifiHolder(view);
            case 2:
                view = inflater.inflate(R.layout.item_hd_select_wifi_add, parent, false);
                return new BaseRecyclerHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        // Only type 1 rows are bound; the cast assumes their items are HdWifiItem.
        if (viewType == 1) {
            HdWifiItem wifiItem = (HdWifiItem) getItem(position);
            ((SelectWifiHolder)holder).bind(wifiItem);
        }
    }

    /**
     * Holds one row's divider, signal icon and SSID text, found once per holder.
     */
    class SelectWifiHolder extends BaseRecyclerHolder {

        ImageView firstDivider;
        ImageView rssiIcon;
        MonitorTextView ssidText;

        public SelectWifiHolder(View itemView) {
            super(itemView);
            firstDivider = itemView.findViewById(R.id.div_wifi_list_first);
            rssiIcon = itemView.findViewById(R.id.iv_wifi_list_rssi);
            ssidText = itemView.findViewById(R.id.tv_wifi_list_ssid);

        }

        public void bind(HdWifiItem wifiItem) {
            if (wifiItem != null) {
                // The first-row flag comes from the item, not from the position, so the list
                // builder must set it on exactly the item that should show the divider.
                if (wifiItem.isFirst()) {
                    ViewUtils.setViewVisible(firstDivider);
                } else {
                    ViewUtils.setViewGone(firstDivider);
                }
                // A null or empty SSID becomes "", so the text view never receives null.
                ssidText.setText(TextUtils.isEmpty(wifiItem.getSsid()) ? "" : wifiItem.getSsid());
                int rssi = wifiItem.getRssi();
                // Same limits as the settings list: -90 gives icon 1, -75 gives icon 2, -40 gives
                // icon 3, and the border values -81 and -61 fall into the lower level.
                if (rssi <= -81) {
                    rssiIcon.setImageResource(R.drawable.ic_hd_search_device_rssi_1);
                } else if (rssi <= -61) {
                    rssiIcon.setImageResource(R.drawable.ic_hd_search_device_rssi_2);
                } else {
                    rssiIcon.setImageResource(R.drawable.ic_hd_search_device_rssi_3);
                }
                ViewUtils.setViewVisible(rssiIcon);
            } else {
                // A null item clears the text and hides the divider and icon, so no values from a
                // recycled row remain.
                ViewUtils.setViewGone(firstDivider);
                ssidText.setText("");
                ViewUtils.setViewGone(rssiIcon);
            }
        }

    }
}
