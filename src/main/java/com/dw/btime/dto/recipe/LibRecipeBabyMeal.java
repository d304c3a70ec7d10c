/*
 * Groups a list of LibRecipeMeal entries under a Long bid, built on BaseObject; LibRecipeHomepage
 * carries a list of these.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class LibRecipeBabyMeal extends BaseObject {
    private Long bid;
    private List<LibRecipeMeal> meals;

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

    public List<LibRecipeMeal> getMeals() {
        return meals;
    }

    public void setMeals(List<LibRecipeMeal> meals) {
        this.meals = meals;
    }
}
