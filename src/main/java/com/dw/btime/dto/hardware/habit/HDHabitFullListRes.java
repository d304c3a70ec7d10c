/*
 * Response that extends CommonRes for the full habit view: per-weekday HDHabitData groups, a
 * separate list of custom HDHabit entries and a list of tip strings.
 */
package com.dw.btime.dto.hardware.habit;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDHabitFullListRes extends CommonRes{
    private List<HDHabitData> list;
    /**
     * Custom habits sit in this list outside the weekday groups rather than inside any
     * HDHabitData.
     */
    private List<HDHabit> customList;
    private List<String> tips;

    public List<HDHabit> getCustomList() {
        return customList;
    }

    public void setCustomList(List<HDHabit> customList) {
        this.customList = customList;
    }

    public List<HDHabitData> getList() {
        return list;
    }

    public void setList(List<HDHabitData> list) {
        this.list = list;
    }

    public List<String> getTips() {
        return tips;
    }

    public void setTips(List<String> tips) {
        this.tips = tips;
    }
}
