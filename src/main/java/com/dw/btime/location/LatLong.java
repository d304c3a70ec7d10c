package com.dw.btime.location;

import java.io.Serializable;

/**
 * A latitude and longitude pair in degrees; kept in saved instance state, so it is serializable.
 */
public class LatLong implements Serializable {
    private static final long serialVersionUID = 1L;

    public double latitude;
    public double longitude;

    public LatLong() {
    }
}
