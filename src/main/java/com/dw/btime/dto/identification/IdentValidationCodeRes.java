package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the IdentValidationCode request.
 * Fields the server leaves out stay null.
 */
public class IdentValidationCodeRes extends CommonRes {
    private static final long serialVersionUID = 4166769611956474287L;

    private String isRegister;

    public String getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(String isRegister) {
        this.isRegister = isRegister;
    }
}
