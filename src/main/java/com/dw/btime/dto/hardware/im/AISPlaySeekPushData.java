/*
 * Carries a seek request: an item id and a Long seek position, both null until set; the id field
 * here is named aid, not aId as in the other classes.
 */
package com.dw.btime.dto.hardware.im;

public class AISPlaySeekPushData {
    private Integer aid;
    private Long seek;

    public Integer getAid() {
        return aid;
    }

    public void setAid(Integer aid) {
        this.aid = aid;
    }

    public Long getSeek() {
        return seek;
    }

    public void setSeek(Long seek) {
        this.seek = seek;
    }
}
