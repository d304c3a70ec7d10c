/*
 * A CommonRes response that wraps a single LibFood, which is null until it is set.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

public class LibFoodRes extends CommonRes {
    private LibFood food;

    public LibFood getFood() {
        return food;
    }

    public void setFood(LibFood food) {
        this.food = food;
    }
}
