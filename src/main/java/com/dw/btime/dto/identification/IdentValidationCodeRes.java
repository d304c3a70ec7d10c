package com.dw.btime.dto.identification;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the IdentValidationCode request.
 * Fields the server leaves out stay null.
 */
public class IdentValidationCodeRes extends CommonRes {
    private static final long serialVersionUID = 4166769611956474287L;

    private Boolean isRegister;

    public Boolean getIsRegister() {
        return isRegister;
    }

    public void setIsRegister(Boolean isRegister) {
        this.isRegister = isRegister;
    }
}
