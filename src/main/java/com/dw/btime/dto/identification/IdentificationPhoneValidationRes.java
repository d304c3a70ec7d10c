/*
 * Response body for the phone validation endpoints that adds two fields to the shared CommonRes
 * result; each field is filled by a different endpoint, as its doc says, and a field that is never
 * set stays null.
 */
package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;

public class IdentificationPhoneValidationRes extends CommonRes{
    /**
     * 接口：{@link IIdentification#APIPATH_IDENTIFICATION_PHONE_VALIDATE_NORMAL}
     * 说明：手机号注册查询-1 / 手机不存在注册查询-2 3 4
     */
    private Integer regUI;

    public Integer getRegUI() {
        return regUI;
    }

    public void setRegUI(Integer regUI) {
        this.regUI = regUI;
    }

    /**
     * 接口：{@link IIdentification#APIPATH_IDENTIFICATION_PHONE_VALIDATE_PUBLIC}
     * 说明：手机号是否存在
     */
    private Boolean registered;

    public Boolean getRegistered() {
        return registered;
    }

    public void setRegistered(Boolean registered) {
        this.registered = registered;
    }
}
