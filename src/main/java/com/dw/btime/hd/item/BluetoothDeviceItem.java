/*
 * Holds one Bluetooth device row: its name, address and signal strength (rssi), plus a flag that
 * marks whether a divider is drawn above the row.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class BluetoothDeviceItem extends BaseItem {
    private String name;
    private String address;
    private int rssi;
    private boolean topDivider;

    public BluetoothDeviceItem(int itemType, String name, String address, int rssi) {
        super(itemType);
        // The constructor reuses update, so both paths fill the three device fields the same way;
        // topDivider stays false until setTopDivider is called.
        update(name, address, rssi);
    }

    /**
     * Refreshes the three device fields without touching topDivider, so the divider choice
     * survives repeated updates of the same row.
     */
    public void update(String name, String address, int rssi) {
        this.rssi = rssi;
        this.name = name;
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isTopDivider() {
        return topDivider;
    }

    public void setTopDivider(boolean topDivider) {
        this.topDivider = topDivider;
    }
}
