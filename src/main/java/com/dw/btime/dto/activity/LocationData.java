package com.dw.btime.dto.activity;

import com.dw.btime.dto.mall.MallAddress;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class LocationData implements Serializable {
    private static final long serialVersionUID = 457127541028120860L;

    private MallAddress address;
    private String latitudeE6;
    private String longitudeE6;
    private String name;

    public MallAddress getAddress() {
        return address;
    }

    public void setAddress(MallAddress address) {
        this.address = address;
    }

    public String getLatitudeE6() {
        return latitudeE6;
    }

    public void setLatitudeE6(String latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    public String getLongitudeE6() {
        return longitudeE6;
    }

    public void setLongitudeE6(String longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
