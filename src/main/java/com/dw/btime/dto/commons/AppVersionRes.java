/*
 * Extends CommonRes with twelve fields for a version check: dialog text, a download link with its
 * sign string, a version name and number, an encryption string, three more Integer fields and a
 * Boolean. Nothing here ties them to rc, so a failed response may leave all of them null.
 */
package com.dw.btime.dto.commons;

/**
 * Response data of the AppVersion request.
 * Fields the server leaves out stay null.
 */
public class AppVersionRes extends CommonRes {
    private static final long serialVersionUID = 1047893235101303036L;

    /**
     * canCancel, forbidUseApp and forceShowDialog are Integers, not booleans. Tests must compare
     * their values explicitly and handle null before unboxing.
     */
    private Integer canCancel;
    private String des;
    private String downloadUrl;
    /**
     * downloadUrlSign and encryptionCode are kept as opaque strings. This class does not compute
     * them or verify them against downloadUrl.
     */
    private String downloadUrlSign;
    private String encryptionCode;
    private Integer forbidUseApp;
    private Integer forceShowDialog;
    private String updateButtonText;
    private String updateTitle;
    /**
     * Free text, while versionCode is numeric. Comparing version strings puts "10" before "9", so
     * numeric ordering needs versionCode.
     */
    private String version;
    private Integer versionCode;
    private Boolean newVersion;

    public Integer getCanCancel() {
        return canCancel;
    }

    public void setCanCancel(Integer canCancel) {
        this.canCancel = canCancel;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrlSign() {
        return downloadUrlSign;
    }

    public void setDownloadUrlSign(String downloadUrlSign) {
        this.downloadUrlSign = downloadUrlSign;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public Integer getForbidUseApp() {
        return forbidUseApp;
    }

    public void setForbidUseApp(Integer forbidUseApp) {
        this.forbidUseApp = forbidUseApp;
    }

    public Integer getForceShowDialog() {
        return forceShowDialog;
    }

    public void setForceShowDialog(Integer forceShowDialog) {
        this.forceShowDialog = forceShowDialog;
    }

    public String getUpdateButtonText() {
        return updateButtonText;
    }

    public void setUpdateButtonText(String updateButtonText) {
        this.updateButtonText = updateButtonText;
    }

    public String getUpdateTitle() {
        return updateTitle;
    }

    public void setUpdateTitle(String updateTitle) {
        this.updateTitle = updateTitle;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Integer versionCode) {
        this.versionCode = versionCode;
    }

    /**
     * Returns the boxed Boolean itself, so it is null when unset. Using it directly as an if
     * condition then throws NullPointerException.
     */
    public Boolean isNewVersion() {
        return newVersion;
    }

    public void setNewVersion(Boolean newVersion) {
        this.newVersion = newVersion;
    }
}
