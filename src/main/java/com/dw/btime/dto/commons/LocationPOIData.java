package com.dw.btime.dto.commons;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class LocationPOIData implements Serializable {
    private static final long serialVersionUID = 7668274684782580015L;

    private String poiCode;

    public String getPoiCode() {
        return poiCode;
    }

    public void setPoiCode(String poiCode) {
        this.poiCode = poiCode;
    }
}
