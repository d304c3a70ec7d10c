/*
 * Request payload with public fields and no accessors, read and written directly.
 */
package com.dw.btime.dto.auth;

import com.dw.btime.dto.device.DeviceInfo;

public class AuthTokenApplyData {
    public  String secretData;
    //请求方的公钥
    public  String publicKey;
    //设备信息
    public  DeviceInfo deviceInfoParam;
}
