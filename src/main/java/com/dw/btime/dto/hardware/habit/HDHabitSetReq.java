/*
 * Serializable request that sets habit selection: one flag covering all default habits together,
 * and an array of ids choosing which custom habits are selected.
 */
package com.dw.btime.dto.hardware.habit;

import java.io.Serializable;

public class HDHabitSetReq implements Serializable{

    //默认习惯是否全部选中
    private Integer defaultIsSelect;
    /**
     * Boxed Long array, so the array itself and any of its elements may be null.
     */
    private Long[] customSelectIds;

    public Integer getDefaultIsSelect() {
        return defaultIsSelect;
    }

    public void setDefaultIsSelect(Integer defaultIsSelect) {
        this.defaultIsSelect = defaultIsSelect;
    }

    public Long[] getCustomSelectIds() {
        return customSelectIds;
    }

    public void setCustomSelectIds(Long[] customSelectIds) {
        this.customSelectIds = customSelectIds;
    }
}
