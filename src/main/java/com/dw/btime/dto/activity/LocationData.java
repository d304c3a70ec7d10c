/*
 * Holds a place as four nullable values: an address and a name as text, and two coordinates as
 * boxed Integers. Each setter stores its argument without checks, and each getter returns it
 * unchanged.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class LocationData implements Serializable {
    private static final long serialVersionUID = 457127541028120860L;

    private String address;
    /**
     * Boxed Integer rather than int, so a missing value reads back as null instead of 0; check for
     * null before unboxing either coordinate.
     */
    private Integer latitudeE6;
    private Integer longitudeE6;
    private String name;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Integer getLatitudeE6() {
        return latitudeE6;
    }

    public void setLatitudeE6(Integer latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    public Integer getLongitudeE6() {
        return longitudeE6;
    }

    public void setLongitudeE6(Integer longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
