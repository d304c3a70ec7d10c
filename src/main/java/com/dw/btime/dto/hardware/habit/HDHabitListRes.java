/*
 * Response that extends CommonRes with a flat list of HDHabit entries, with no weekday grouping or
 * tips.
 */
package com.dw.btime.dto.hardware.habit;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDHabitListRes extends CommonRes{
    private List<HDHabit> list;

    public List<HDHabit> getList() {
        return list;
    }

    public void setList(List<HDHabit> list) {
        this.list = list;
    }
}
