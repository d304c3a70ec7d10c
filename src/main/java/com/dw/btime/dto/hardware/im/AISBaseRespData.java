/*
 * Minimal response payload carrying only a nullable Integer status.
 */
package com.dw.btime.dto.hardware.im;

public class AISBaseRespData {
    private Integer status;

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }
}
