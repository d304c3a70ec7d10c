/*
 * Extends BaseCategoryListRes with recipeMap, which is a List and not a Map, of CategoryRecipe
 * entries, each pairing a category id with its recipes.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.library.BaseCategoryListRes;

import java.util.List;

public class RecipeCategoryListRes extends BaseCategoryListRes {
    private static final long serialVersionUID = 1L;
    private List<CategoryRecipe> recipeMap;

    public List<CategoryRecipe> getRecipeMap() {
        return recipeMap;
    }

    public void setRecipeMap(List<CategoryRecipe> recipeMap) {
        this.recipeMap = recipeMap;
    }
}
