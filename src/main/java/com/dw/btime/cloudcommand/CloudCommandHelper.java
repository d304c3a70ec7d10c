/*
 * Holds shared settings for cloud command requests in one lazily created instance: token, app key,
 * encrypt key, channel, language parameter and three transport switches. Callers set values
 * through setters and read them back through getters. Host lookup and request signing go to an
 * optional CloudHelperProvider, and responses go to an optional OnResponseOutListener. Without a
 * provider or listener, the calls return an empty host, return the unsigned params, or drop the
 * response.
 */
package com.dw.btime.cloudcommand;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.engine.PwdMaker;

import java.util.Locale;

public class CloudCommandHelper {
    private static CloudCommandHelper instance;
    public static Handler mHandler = new Handler(Looper.getMainLooper());
    private String token;//token
    private String appKey;
    private CloudHelperProvider cloudHelperProvider;
    private OnResponseOutListener onResponseOutListener;
    /**
     * Stays -1 until setChannel is called; no other default is assigned.
     */
    private int channel = -1;
    private String langUrlParam;
    private boolean okHttpConnection = false;
    private boolean httpDNSOpen = false;
    private boolean useHttps = false;
    private String encryptKey;

    public static CloudCommandHelper getInstance() {
        // Lazy creation: the instance exists only after the first call, and null is rechecked
        // under the class lock before constructing.
        if (instance == null) {
            synchronized (CloudCommandHelper.class) {
                if (instance == null) {
                    instance = new CloudCommandHelper();
                }
            }
        }
        return instance;
    }

    public void setCloudHelperProvider(CloudHelperProvider cloudHelperProvider) {
        this.cloudHelperProvider = cloudHelperProvider;
    }

    public void setOnResponseOutListener(OnResponseOutListener onResponseOutListener) {
        this.onResponseOutListener = onResponseOutListener;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setLangUrlParam(String langUrlParam) {
        this.langUrlParam = langUrlParam;
    }

    public String getLangUrlParam() {
        // An unset or empty value falls back to the language and country of
        // Locale.SIMPLIFIED_CHINESE, giving "zh-CN".
        if (!TextUtils.isEmpty(langUrlParam))
            return langUrlParam;

        return Locale.SIMPLIFIED_CHINESE.getLanguage()+"-"+Locale.SIMPLIFIED_CHINESE.getCountry();
    }

    public boolean isOkHttpConnection() {
        return okHttpConnection;
    }

    public boolean isHttpDNSOpen() {
        return httpDNSOpen;
    }

    public boolean isUseHttps() {
        return useHttps;
    }

    public void setOkHttpConnection(boolean okHttpConnection) {
        this.okHttpConnection = okHttpConnection;
    }

    public void setHttpDNSOpen(boolean httpDNSOpen) {
        this.httpDNSOpen = httpDNSOpen;
    }

    public void setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
    }

    public String getHost(String scene, boolean useDns) {
        if(cloudHelperProvider != null) {
            return cloudHelperProvider.getHost(scene, useDns);
        }
        return "";
    }

    public String decodeResponseStr(String response) {
        // Uses the token and encrypt key current at call time, so both should be set before
        // responses are decoded, and changing either changes later decoding.
        return PwdMaker.decode(response, getToken(), getEncryptKey());
    }

    public String getNativeSign(String params) {
        // Without a provider the params come back unchanged rather than signed.
        return cloudHelperProvider != null ? cloudHelperProvider.getNativeSign(params) : params;
    }

    public void onResponse(int errorCode, CommonRes res) {
        // Dropped silently when no listener is registered.
        if (onResponseOutListener != null) {
            onResponseOutListener.onResponse(errorCode, res);
        }
    }
}
