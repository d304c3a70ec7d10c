/*
 * Reports the result of changing an order's address: a success flag, a message and a numeric code.
 * All three are wrapper types, so each may be null, and a null updateSuccess throws if unboxed to
 * boolean.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallOrderUpdateAddressData extends BaseObject {
    private Boolean updateSuccess;
    private String updateMsg;
    private Integer code;

    public Boolean getUpdateSuccess() {
        return updateSuccess;
    }

    public void setUpdateSuccess(Boolean updateSuccess) {
        this.updateSuccess = updateSuccess;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String updateMsg) {
        this.updateMsg = updateMsg;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
