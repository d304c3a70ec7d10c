/*
 * A serializable request body carrying the raw scanned string, which its accessors pass through
 * unchanged.
 */
package com.dw.btime.dto.qrcode;

import java.io.Serializable;

public class QrcodeInfoQueryBody implements Serializable {
    private String scanStr;

    public String getScanStr() {
        return scanStr;
    }

    public void setScanStr(String scanStr) {
        this.scanStr = scanStr;
    }
}
