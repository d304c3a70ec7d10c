/*
 * Mutable holder for one device reply, matched to its request by requestId. In the socket code, rc
 * 0 means success and any other value a failure.
 */
package com.dw.btime.hd.connect.config;

import com.dw.btime.base_library.base.BaseItem;

import java.util.List;

public class HDResponse {
    public int requestId;
    public byte type;
    public byte subtype;
    public int rc;
    public int errorCode;
    public int versionCode;
    public String contentStr;
    public byte[] contentBytes;
    public String deviceId;
    public byte[] readValue;
    public List<BaseItem> mWifiList;
    public int bindStatus;
}
