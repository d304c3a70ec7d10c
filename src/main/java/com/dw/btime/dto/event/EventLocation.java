/*
 * Names an event location and stores latitudeE6 and longitudeE6 as Integer rather than Double. The
 * coordinates are therefore whole numbers, and any conversion to degrees happens outside this
 * class; null means unset.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventLocation implements Serializable {
    private String  name;
    private Integer latitudeE6;
    private Integer longitudeE6;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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
}
