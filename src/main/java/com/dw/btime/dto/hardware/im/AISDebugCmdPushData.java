/*
 * Push payload of two Integers, type and value; its shape matches AISPlayCyclePushData, but the
 * two are unrelated types.
 */
package com.dw.btime.dto.hardware.im;

public class AISDebugCmdPushData {
    private Integer type;
    private Integer value;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getValue() {
        return value;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
