package com.dranoria.bbstory.dto;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.file.LocationInfo;

import java.util.List;

/**
 * Response data of the LocationInfo request.
 * Fields the server leaves out stay null.
 */
public class LocationInfoRes extends CommonRes {
    private static final long serialVersionUID = 8463718634645997738L;

    private List<LocationInfo> locationInfos;

    public List<LocationInfo> getLocationInfos() {
        return locationInfos;
    }

    public void setLocationInfos(List<LocationInfo> locationInfos) {
        this.locationInfos = locationInfos;
    }
}
