/*
 * Holds a city name with latitude and longitude as Double values, and is reached through
 * FileExtInfo for a file. The coordinates are boxed, so a missing one is null rather than 0.0,
 * which matters because 0.0, 0.0 is itself a real point.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class LocationInfo implements Serializable {
    private static final long serialVersionUID = 4036186213868330563L;

    private String cityName;
    private Double latitude;
    private Double longitude;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
