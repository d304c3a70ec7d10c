/*
 * Groups a list of LibRecipe entries under a title and an Integer meal value. The recipes list is
 * stored and returned by reference, so edits made through the getter change this object.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class LibRecipeMeal extends BaseObject {
    private Integer meal;
    private List<LibRecipe> recipes;
    private String title;

    public Integer getMeal() {
        return meal;
    }

    public void setMeal(Integer meal) {
        this.meal = meal;
    }

    public List<LibRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<LibRecipe> recipes) {
        this.recipes = recipes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
