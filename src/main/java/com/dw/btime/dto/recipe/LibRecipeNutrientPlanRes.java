/*
 * A CommonRes response wrapping one LibRecipeNutrientPlan with a plain getter and setter.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.commons.CommonRes;

public class LibRecipeNutrientPlanRes extends CommonRes {
    private LibRecipeNutrientPlan plan;

    public LibRecipeNutrientPlan getPlan() {
        return plan;
    }

    public void setPlan(LibRecipeNutrientPlan plan) {
        this.plan = plan;
    }
}
