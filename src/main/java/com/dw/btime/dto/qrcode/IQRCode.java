/*
 * Holds the API path for looking up a scanned QR code.
 */
package com.dw.btime.dto.qrcode;

public class IQRCode {
    public static final String APIPATH_SCAN_QRCODE = "/commons/qrcode/info/get";
}
