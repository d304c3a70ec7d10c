/*
 * Shows Wi-Fi networks for a device's network settings. View type 0 becomes a Wi-Fi row held by
 * NetWifiHolder, type 1 becomes an "add" row with no data, and any other type is created by the
 * base adapter. Binding fills only type 0 rows: it casts the item at the position to HdNetWifiItem
 * and passes it to NetWifiHolder.bind. That method sets the selected tick, the connecting spinner,
 * the SSID text and a three-level signal icon.
 */
package com.dw.btime.hd.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.view.BTCircleProgress;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerAdapter;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.HdNetWifiItem;
import com.dw.core.utils.ViewUtils;

public class HdNetSettingListAdapter extends BaseRecyclerAdapter {

    public HdNetSettingListAdapter(RecyclerView mRecyclerView) {
        super(mRecyclerView);
    }

    @Override
    public BaseRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.item_hd_net_setting_wifi, parent, false);
                return new NetWifiHolder(view);
            case 1:
                view = inflater.inflate(R.layout.item_hd_select_wifi_add, parent, false);
                // The add row shows fixed layout content and is never bound, so a plain base
                // holder is enough.
                return new BaseRecyclerHolder(view);
            default:
                return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(BaseRecyclerHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        int viewType = getItemViewType(position);
        // Only type 0 rows carry data; the cast assumes every item at a type 0 position is an
        // HdNetWifiItem.
        if (viewType == 0) {
            HdNetWifiItem wifiItem = (HdNetWifiItem) getItem(position);
            ((NetWifiHolder)holder).bind(wifiItem);
        }
    }

    /**
     * Keeps the four views of one Wi-Fi row, found once when the holder is created and reused on
     * every bind.
     */
    class NetWifiHolder extends BaseRecyclerHolder {

        private ImageView statusIcon;
        private ImageView rssiIcon;
        private MonitorTextView ssidText;
        private BTCircleProgress progressBar;

        public NetWifiHolder(View itemView) {
            super(itemView);
            statusIcon = itemView.findViewById(R.id.iv_wifi_status);
            rssiIcon = itemView.findViewById(R.id.iv_wifi_rssi);
            ssidText = itemView.findViewById(R.id.tv_wifi_ssid);
            progressBar = itemView.findViewById(R.id.progress_bar);
        }

        public void bind(HdNetWifiItem wifiItem) {
            if (wifiItem != null) {
                // Selection wins over connecting: a selected item shows the tick and hides the
                // spinner even if isConnecting is also true.
                if (wifiItem.isSelect()) {
                    statusIcon.setImageResource(R.drawable.ic_hd_ok_new);
                    ViewUtils.setViewVisible(statusIcon);
                    ViewUtils.setViewGone(progressBar);
                } else {
                    // INVISIBLE rather than GONE keeps the tick's space in the row while it is
                    // hidden.
                    ViewUtils.setViewInVisible(statusIcon);
                    if (wifiItem.isConnecting()) {
                        ViewUtils.setViewVisible(progressBar);
                    } else {
                        ViewUtils.setViewGone(progressBar);
                    }
                }
                // A null or empty SSID is shown as an empty string, so the text view never
                // receives null.
                ssidText.setText(TextUtils.isEmpty(wifiItem.getSsid()) ? "" : wifiItem.getSsid());
                int rssi = wifiItem.getRssi();
                // Signal levels: -81 or lower gives icon 1, -80 to -61 gives icon 2, above -61
                // gives icon 3. For example, -85 gives 1, -70 gives 2 and -50 gives 3.
                if (rssi <= -81) {
                    rssiIcon.setImageResource(R.drawable.ic_hd_search_device_rssi_1);
                } else if (rssi <= -61) {
                    rssiIcon.setImageResource(R.drawable.ic_hd_search_device_rssi_2);
                } else {
                    rssiIcon.setImageResource(R.drawable.ic_hd_search_device_rssi_3);
                }
                ViewUtils.setViewVisible(rssiIcon);
            } else {
                // A null item resets every view, so a recycled holder does not keep the previous
                // row's name, icons or spinner.
                ssidText.setText("");
                ViewUtils.setViewGone(rssiIcon);
                ViewUtils.setViewInVisible(statusIcon);
                ViewUtils.setViewGone(progressBar);
            }
        }

    }
}
