/*
 * Response that extends CommonRes with one HDHabit, which is null until setHdHabit is called.
 */
package com.dw.btime.dto.hardware.habit;

import com.dw.btime.dto.commons.CommonRes;

public class HDHabitRes extends CommonRes{
    private HDHabit hdHabit;

    public HDHabit getHdHabit() {
        return hdHabit;
    }

    public void setHdHabit(HDHabit hdHabit) {
        this.hdHabit = hdHabit;
    }
}
