/*
 * Wraps a list of AisHabitData entries; the same list reference is stored and returned, and it is
 * null until set.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AisHabitPushData {
    private List<AisHabitData> list;

    public List<AisHabitData> getList() {
        return list;
    }

    public void setList(List<AisHabitData> list) {
        this.list = list;
    }
}
