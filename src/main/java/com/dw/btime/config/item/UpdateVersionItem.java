/*
 * A plain mutable holder for the result of an app update check: whether a newer version exists,
 * its version name and code, the download link, the dialog title, text and button label, and flags
 * for how the prompt behaves. It has no logic. Each getter returns what the matching setter last
 * stored, and an unset field keeps its Java default of false, 0 or null.
 */
package com.dw.btime.config.item;

public class UpdateVersionItem {
    private boolean hasNewVersion;
    private String version;
    private String downloadUrl;
    private String upgradeTitle;
    /**
     * Stored as a raw long; the class applies no unit or time zone to it.
     */
    private long updateTime;
    /**
     * An int code held apart from the version string; nothing here keeps the two consistent.
     */
    private int lastVersionCode;
    private String des;
    private String encryptionCode;
    private String updateButtonText;
    /**
     * forceShowDialog and canCancel are independent flags; the class never checks one against the
     * other.
     */
    private boolean forceShowDialog;
    private boolean canCancel;
    private String logTrackInfo;
    /**
     * Starts false and changes only through setShown.
     */
    private boolean shown;
    private boolean forbidUseApp;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    /**
     * The getter keeps the is-prefix bean form built from the field name hasNewVersion.
     */
    public boolean isHasNewVersion() {
        return hasNewVersion;
    }

    public void setHasNewVersion(boolean hasNewVersion) {
        this.hasNewVersion = hasNewVersion;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getLastVersionCode() {
        return lastVersionCode;
    }

    public void setLastVersionCode(int lastVersionCode) {
        this.lastVersionCode = lastVersionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getUpgradeTitle() {
        return upgradeTitle;
    }

    public void setUpgradeTitle(String upgradeTitle) {
        this.upgradeTitle = upgradeTitle;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    public void setUpdateButtonText(String updateButtonText) {
        this.updateButtonText = updateButtonText;
    }

    public boolean isForceShowDialog() {
        return forceShowDialog;
    }

    public void setForceShowDialog(boolean forceShowDialog) {
        this.forceShowDialog = forceShowDialog;
    }

    public boolean isCanCancel() {
        return canCancel;
    }

    public void setCanCancel(boolean canCancel) {
        this.canCancel = canCancel;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public boolean isShown() {
        return shown;
    }

    public void setShown(boolean shown) {
        this.shown = shown;
    }

    public boolean isForbidUseApp() {
        return forbidUseApp;
    }

    public void setForbidUseApp(boolean forbidUseApp) {
        this.forbidUseApp = forbidUseApp;
    }
}
