package com.dw.btime.dto.baby;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response data of the BabyMeger request.
 * Fields the server leaves out stay null.
 */
public class BabyMegerRes extends CommonRes {
    private static final long serialVersionUID = 2010935424555713036L;

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
