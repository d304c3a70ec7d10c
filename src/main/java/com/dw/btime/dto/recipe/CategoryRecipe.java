/*
 * Pairs a category id with the recipes under it; RecipeCategoryListRes carries a list of these.
 * Both fields are plain references, and the recipe list is stored as given.
 */
package com.dw.btime.dto.recipe;

import java.io.Serializable;
import java.util.List;

public class CategoryRecipe implements Serializable {
    private Integer categoryId;
    private List<LibRecipe> recipes;

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public List<LibRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<LibRecipe> recipes) {
        this.recipes = recipes;
    }
}
