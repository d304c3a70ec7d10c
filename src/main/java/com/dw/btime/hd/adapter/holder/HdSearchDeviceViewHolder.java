/*
 * Shows one Bluetooth device found while searching. It sets a signal-strength icon chosen from
 * three levels of RSSI, and a display name. The name is the default AI name from resources,
 * followed by a cleaned-up version of the device name. Operator builds also append the last five
 * characters of the MAC address.
 */
package com.dw.btime.hd.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.hd.R;
import com.dw.btime.hd.item.BluetoothDeviceItem;

/**
 * 搜索到的新设备显示
 * */
public class HdSearchDeviceViewHolder extends BaseRecyclerHolder {

    private ImageView avatarView;
    private ImageView flagView;
    private TextView nameView;

    /**
     * Read once from str_hd_ai_name in the constructor. It is always the first part of the shown
     * name.
     */
    private String defaultName;


    public static int getLayoutId(){
        return R.layout.item_hd_search_device;
    }


    public HdSearchDeviceViewHolder(View itemView) {
        super(itemView);
        avatarView = itemView.findViewById(R.id.avatar_iv);
        flagView = itemView.findViewById(R.id.flag_iv);
        nameView = itemView.findViewById(R.id.name_tv);
        defaultName = itemView.getContext().getString(R.string.str_hd_ai_name);
    }

    public void setInfo(BluetoothDeviceItem deviceItem){

        int rssi = deviceItem.getRssi();

        // Three RSSI bands, where higher means a stronger signal. At or below -81 the icon is
        // rssi_1, from -80 to -61 it is rssi_2, and above -61 it is rssi_3. For example, -70 gives
        // rssi_2.
        if(rssi <= -81){
            flagView.setImageResource(R.drawable.ic_hd_search_device_rssi_1);
        }else if(rssi <= -61){
            flagView.setImageResource(R.drawable.ic_hd_search_device_rssi_2);
        }else{
            flagView.setImageResource(R.drawable.ic_hd_search_device_rssi_3);
        }

        StringBuilder sb = new StringBuilder();
        sb.append(defaultName);

        try {
            String name = deviceItem.getName();

            // Removes "QBB_Story" and then every underscore. For example, "QBB_Story_A1" becomes
            // "_A1" and then "A1".
            if(name.contains("QBB_Story")){
                name = name.replace("QBB_Story", "");
            }
            if (name.length() > 0 && name.contains("_")) {
                name = name.replace("_", "");
            }

            //获取5位mac地址，展示
            String mac = deviceItem.getAddress();
            // Takes the last five characters of the address. For "AA:BB:CC:DD:EE:FF" this is
            // "EE:FF".
            String macStr = mac.substring(mac.length() - 5, mac.length());
            sb.append(name);
            //	如果是运营商版本，则额外添加尾部的mac
            if (ConfigUtils.isOperator()) {
                sb.append(macStr);
            }
        }catch (Exception e){

        }
        nameView.setText(sb.toString());
    }


}
