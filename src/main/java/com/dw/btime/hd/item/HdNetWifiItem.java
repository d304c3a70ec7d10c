/*
 * Represents one Wi-Fi network row with its SSID, signal strength, password, an id and flags for
 * select, connecting and add. One constructor seeds only SSID and signal from an HdWifiItem.
 * update copies all seven of this class's own fields from another instance, but none inherited
 * from BaseItem, so an existing row can take on another's state in place.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

import java.io.Serializable;

public class HdNetWifiItem extends BaseItem implements Serializable {
    private int itemId;
    private String ssid;
    private boolean select;
    private boolean connecting = false;
    private int rssi;//信号强度
    private boolean add = false;
    private String pwd;//密码

    public HdNetWifiItem(int type) {
        super(type);
    }


    /**
     * Only ssid and rssi are taken. Other fields keep their defaults, and a null item leaves ssid
     * null and rssi 0.
     */
    public HdNetWifiItem(int type, HdWifiItem item) {
        super(type);
        if (item != null) {
            this.ssid = item.getSsid();
            this.rssi = item.getRssi();
        }
    }

    /**
     * item must be non-null, since its getters are called without a check.
     */
    public void update(HdNetWifiItem item) {
        this.itemId = item.getItemId();
        this.ssid = item.getSsid();
        this.rssi = item.getRssi();
        this.select = item.isSelect();
        this.connecting = item.isConnecting();
        this.add = item.isAdd();
        this.pwd = item.getPwd();
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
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

    public boolean isConnecting() {
        return connecting;
    }

    public void setConnecting(boolean connecting) {
        this.connecting = connecting;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public boolean isAdd() {
        return add;
    }

    public void setAdd(boolean add) {
        this.add = add;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
