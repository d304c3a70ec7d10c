/*
 * Carries the settings an upload client uses to reach its server: token, app key and secret,
 * version code, channel, host names, feature flags and a free-form map of extra parameters. It is
 * filled through setters and copied across Android components as a Parcelable. writeToParcel and
 * the Parcel constructor share one fixed field order, and the map is the only field that travels
 * through Java serialization.
 */
package com.dranoria.upload.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

public class HttpConfig implements Parcelable {

    /**
     * Leaves all strings and the map null, versionCode 0 and every flag false until the setters
     * run.
     */
    public HttpConfig() {
    }

    private String token;

    private String appKey;

    private String appSecret;

    private int versionCode;

    private String channel;

    private String host;

    private boolean useDns;

    /**
     * A raw HashMap parceled with Java serialization, so every key and value must be Serializable
     * or writeToParcel fails at run time.
     */
    private HashMap extraParams;

    private String configHost;

    private boolean useRegionFile;

    private boolean newHttp;

    private String fileFontHost;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public boolean isUseDns() {
        return useDns;
    }

    public void setUseDns(boolean useDns) {
        this.useDns = useDns;
    }

    /**
     * Returns the stored map itself, so any changes the caller makes show up in this config.
     */
    public HashMap getExtraParams() {
        return extraParams;
    }

    public void setExtraParams(HashMap extraParams) {
        this.extraParams = extraParams;
    }

    public String getConfigHost() {
        return configHost;
    }

    public void setConfigHost(String configHost) {
        this.configHost = configHost;
    }

    public void setNewHttp(boolean newHttp) {
        this.newHttp = newHttp;
    }

    public boolean isNewHttp() {
        return newHttp;
    }

    public void setUseRegionFile(boolean useRegionFile) {
        this.useRegionFile = useRegionFile;
    }

    public boolean isUseRegionFile() {
        return useRegionFile;
    }

    public String getFileFontHost() {
        return fileFontHost;
    }

    public void setFileFontHost(String fileFontHost) {
        this.fileFontHost = fileFontHost;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.token);
        dest.writeString(this.appKey);
        dest.writeString(this.appSecret);
        dest.writeInt(this.versionCode);
        dest.writeString(this.channel);
        dest.writeString(this.host);
        dest.writeByte(this.useDns ? (byte) 1 : (byte) 0);
        // Serializes the whole map, which may be null; the reader gets back a new HashMap, not the
        // sender's instance.
        dest.writeSerializable(this.extraParams);
        dest.writeString(this.configHost);
        dest.writeByte(this.useRegionFile ? (byte) 1 : (byte) 0);
        dest.writeByte(this.newHttp ? (byte) 1 : (byte) 0);
        dest.writeString(this.fileFontHost);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them; any change to one method must be
     * matched in the other.
     */
    protected HttpConfig(Parcel in) {
        this.token = in.readString();
        this.appKey = in.readString();
        this.appSecret = in.readString();
        this.versionCode = in.readInt();
        this.channel = in.readString();
        this.host = in.readString();
        this.useDns = in.readByte() != 0;
        // readSerializable returns a Serializable, so this cast relies on the writer having stored
        // a HashMap or null, as writeToParcel does.
        this.extraParams = (HashMap) in.readSerializable();
        this.configHost = in.readString();
        this.useRegionFile = in.readByte() != 0;
        this.newHttp = in.readByte() != 0;
        this.fileFontHost=in.readString();
    }

    /**
     * Android finds this field by name when unparceling; createFromParcel delegates to the
     * protected constructor.
     */
    public static final Parcelable.Creator<HttpConfig> CREATOR = new Parcelable.Creator<HttpConfig>() {
        @Override
        public HttpConfig createFromParcel(Parcel source) {
            return new HttpConfig(source);
        }

        @Override
        public HttpConfig[] newArray(int size) {
            return new HttpConfig[size];
        }
    };
}
