/*
 * Gathers one device's description in a single serializable bean: hardware identifiers, brand and
 * model, operating system and version strings, screen size and pixel ratio, user agent, network
 * details and orientation. It only stores values and derives no field from another. Setters accept
 * anything, so keeping related fields consistent, such as screenWidth against DW, is up to whoever
 * fills the object.
 */
package com.dw.btime.dto.device;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class DeviceInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized instances readable across builds as long as the
     * fields stay compatible. Change it only when old serialized data should stop loading.
     */
    private static final long serialVersionUID = 8265737070257920725L;

    private String androidId;
    private String brand;
    private Integer channel;
    /**
     * DH and DW, like OS and UUID, have upper-case names. Serializers that read field names and
     * JavaBeans tools that read getter names both see them as DH and DW, so renaming any of them
     * changes the serialized key.
     */
    private Integer DH;
    private Integer DW;
    /**
     * deviceID is a boxed Long, so a missing id is null, not zero.
     */
    private Long deviceID;
    private Integer deviceType;
    private String imeiCode;
    private String model;
    private String OS;
    private String oaid;
    /**
     * pixelRatio is an Integer, so only whole-number ratios can be stored here.
     */
    private Integer pixelRatio;
    private Integer screenHeight;
    private Integer screenWidth;
    /**
     * Inside this class the field name UUID obscures the java.util.UUID type, so code added here
     * that needs that class must use its fully qualified name.
     */
    private String UUID;
    private String userAgent;
    private String version;
    private String ipHost;
    private String macAddress;
    /**
     * netOperator and network are integer codes whose meanings this class neither defines nor
     * checks.
     */
    private Integer netOperator;
    private Integer network;
    private Integer orientation;

    public String getAndroidId() {
        return androidId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public Integer getChannel() {
        return channel;
    }

    public void setChannel(Integer channel) {
        this.channel = channel;
    }

    public Integer getDH() {
        return DH;
    }

    public void setDH(Integer DH) {
        this.DH = DH;
    }

    public Integer getDW() {
        return DW;
    }

    public void setDW(Integer DW) {
        this.DW = DW;
    }

    public Long getDeviceID() {
        return deviceID;
    }

    public void setDeviceID(Long deviceID) {
        this.deviceID = deviceID;
    }

    public Integer getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(Integer deviceType) {
        this.deviceType = deviceType;
    }

    public String getImeiCode() {
        return imeiCode;
    }

    public void setImeiCode(String imeiCode) {
        this.imeiCode = imeiCode;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOS() {
        return OS;
    }

    public void setOS(String OS) {
        this.OS = OS;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    public Integer getPixelRatio() {
        return pixelRatio;
    }

    public void setPixelRatio(Integer pixelRatio) {
        this.pixelRatio = pixelRatio;
    }

    public Integer getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(Integer screenHeight) {
        this.screenHeight = screenHeight;
    }

    public Integer getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(Integer screenWidth) {
        this.screenWidth = screenWidth;
    }

    public String getUUID() {
        return UUID;
    }

    public void setUUID(String UUID) {
        this.UUID = UUID;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getIpHost() {
        return ipHost;
    }

    public void setIpHost(String ipHost) {
        this.ipHost = ipHost;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public Integer getNetOperator() {
        return netOperator;
    }

    public void setNetOperator(Integer netOperator) {
        this.netOperator = netOperator;
    }

    public Integer getNetwork() {
        return network;
    }

    public void setNetwork(Integer network) {
        this.network = network;
    }

    public Integer getOrientation() {
        return orientation;
    }

    public void setOrientation(Integer orientation) {
        this.orientation = orientation;
    }
}
