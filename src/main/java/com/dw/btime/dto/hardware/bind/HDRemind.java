/*
 * Serializable holder for a single nullable Long updateTime, used in HDBindInfo as its remind
 * field.
 */
package com.dw.btime.dto.hardware.bind;

import java.io.Serializable;

public class HDRemind implements Serializable {
    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
