/*
 * Groups supplementary-food meals under one titled, typed entry, extending BaseObject with a type,
 * a timesTitle and a list of SupplementaryFoodMeal.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class SupplementaryFoodMealTimes extends BaseObject {
    /**
     * Boxed and null until set; this class defines no allowed values.
     */
    private Integer type;
    private String timesTitle;
    /**
     * Stored by reference with no copy, so later edits to the passed list are visible through
     * getMealList.
     */
    private List<SupplementaryFoodMeal> mealList;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getTimesTitle() {
        return timesTitle;
    }

    public void setTimesTitle(String timesTitle) {
        this.timesTitle = timesTitle;
    }

    public List<SupplementaryFoodMeal> getMealList() {
        return mealList;
    }

    public void setMealList(List<SupplementaryFoodMeal> mealList) {
        this.mealList = mealList;
    }
}
