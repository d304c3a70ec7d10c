/*
 * Holds the account, account type, area code and password used in a login request, as plain fields
 * with no checks. Everything, the password included, is part of the object's serialized form.
 */
package com.dw.btime.dto.user;

import java.io.Serializable;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class LoginParam implements Serializable {
    private static final long serialVersionUID = 3046341796850437402L;

    private String account;
    private Integer accountType;
    private String areaCode;
    /**
     * Kept as a plain String exactly as set; nothing here encodes or clears it.
     */
    private String pwd;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Integer getAccountType() {
        return accountType;
    }

    public void setAccountType(Integer accountType) {
        this.accountType = accountType;
    }

    public String getAreaCode() {
        return areaCode;
    }

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
}
