package com.dranoria.upload.model;

/**
 * Common part of the upload server's answers: rc is 0 on success, errorInfo tells why not.
 */
public class CommonRes {
    private int rc;
    private String errorInfo;

    public int getRc() {
        return rc;
    }

    public void setRc(int rc) {
        this.rc = rc;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
