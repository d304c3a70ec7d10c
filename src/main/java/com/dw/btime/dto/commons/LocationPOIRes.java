package com.dw.btime.dto.commons;

/**
 * Response data of the LocationPOI request.
 * Fields the server leaves out stay null.
 */
public class LocationPOIRes extends CommonRes {
    private static final long serialVersionUID = 1368981969422132700L;

    private LocationPOIData location;

    public LocationPOIData getLocation() {
        return location;
    }

    public void setLocation(LocationPOIData location) {
        this.location = location;
    }
}
