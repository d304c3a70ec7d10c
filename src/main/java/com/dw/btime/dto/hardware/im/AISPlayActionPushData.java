/*
 * Push payload holding an Integer ctrl and a Long aid, with both a no-argument constructor and a
 * two-argument one.
 */
package com.dw.btime.dto.hardware.im;

public class AISPlayActionPushData {
    private Long    aid;
    private Integer ctrl;

    public AISPlayActionPushData() {
    }

    /**
     * Arguments come in the order ctrl then aid, the reverse of the field declaration order.
     */
    public AISPlayActionPushData(Integer ctrl, Long aid) {
        this.ctrl = ctrl;
        this.aid = aid;
    }

    public Long getAid() {
        return aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    public Integer getCtrl() {
        return ctrl;
    }

    public void setCtrl(Integer ctrl) {
        this.ctrl = ctrl;
    }
}
