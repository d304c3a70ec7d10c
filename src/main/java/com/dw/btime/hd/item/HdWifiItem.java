/*
 * Wi-Fi scan row with an SSID, signal strength and select and first flags; HdNetWifiItem's
 * two-argument constructor copies its ssid and rssi.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdWifiItem extends BaseItem {
    private String ssid;
    private boolean select;
    private int rssi;
    /**
     * first starts false and changes only through setFirst.
     */
    private boolean first = false;

    public HdWifiItem(int type) {
        super(type);
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isFirst() {
        return first;
    }

    public void setFirst(boolean first) {
        this.first = first;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
