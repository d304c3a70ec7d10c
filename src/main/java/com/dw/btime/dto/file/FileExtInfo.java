package com.dw.btime.dto.file;

import java.io.Serializable;

/**
 * Extra information the server keeps with a file: face detection and location.
 * Fields the server leaves out stay null.
 */
public class FileExtInfo implements Serializable {
    private static final long serialVersionUID = 3318864150235521907L;

    private DetectInfo detectInfo;
    private LocationInfo locationInfo;

    public DetectInfo getDetectInfo() {
        return detectInfo;
    }

    public void setDetectInfo(DetectInfo detectInfo) {
        this.detectInfo = detectInfo;
    }

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }
}
