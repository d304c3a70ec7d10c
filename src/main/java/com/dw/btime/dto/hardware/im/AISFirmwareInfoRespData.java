/*
 * Holds one firmware version string, which is null until set, and has no base class.
 */
package com.dw.btime.dto.hardware.im;

public class AISFirmwareInfoRespData {
    private String fwVersion;

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }
}
