package com.dw.btime.upload;

import com.dw.btime.engine.OkHttpDns;

import okhttp3.Dns;

/**
 * The resolver of the upload clients. Uploads resolve hosts the same way as the API client
 * (HttpDNS while it is switched on, otherwise the system DNS), so this hands out OkHttpDns.
 */
public class UploadOkHttpDns {

    private UploadOkHttpDns() {
    }

    public static Dns getInstance() {
        return OkHttpDns.getInstance();
    }
}
