/*
 * Holds a baby's daily meal plans and indexes every recipe icon as a FileItem in a map, so each
 * icon can be found by a key built from the baby id, meal type and recipe id. The constructor
 * walks three nested levels: the baby meals, each one's meals, and each meal's recipes. It skips
 * nulls at every level and recipes without an icon.
 */
package com.dw.btime.treasury.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.recipe.LibRecipe;
import com.dw.btime.dto.recipe.LibRecipeBabyMeal;
import com.dw.btime.dto.recipe.LibRecipeMeal;

import java.util.HashMap;
import java.util.List;

public class RecipeDailyFoodItem extends BaseItem {
    public List<LibRecipeBabyMeal> babyMeals;
    public HashMap<String, FileItem> fileItemHashMap;
    /**
     * Stored as given and only kept by this class.
     */
    public int currentMeal = 0;

    public RecipeDailyFoodItem(int itemType, List<LibRecipeBabyMeal> babyMeals, int currentMeal) {
        super(itemType);
        this.babyMeals = babyMeals;
        this.currentMeal = currentMeal;
        fileItemHashMap = new HashMap<>();
        if (babyMeals != null) {
            for (int i = 0; i < babyMeals.size(); ++i) {
                LibRecipeBabyMeal libRecipeBabyMeal = babyMeals.get(i);
                if (libRecipeBabyMeal != null) {
                    List<LibRecipeMeal> libRecipeMeals = libRecipeBabyMeal.getMeals();
                    if (libRecipeMeals != null) {
                        for (int j = 0; j < libRecipeMeals.size(); ++j) {
                            LibRecipeMeal libRecipeMeal = libRecipeMeals.get(j);
                            if (libRecipeMeal != null) {
                                List<LibRecipe> libRecipes = libRecipeMeal.getRecipes();
                                if (libRecipes != null) {
                                    for (int k = 0; k < libRecipes.size(); ++k) {
                                        LibRecipe libRecipe = libRecipes.get(k);
                                        if (libRecipe != null) {
                                            String icon = libRecipe.getIcon();
                                            if (!TextUtils.isEmpty(icon)) {
                                                // Missing ids fall back to 0, so a key can still be
                                                // formed.
                                                long bid = 0;
                                                if (libRecipeBabyMeal.getBid() != null) {
                                                    bid = libRecipeBabyMeal.getBid();
                                                }
                                                int mealType = 0;
                                                if (libRecipeMeal.getMeal() != null) {
                                                    mealType = libRecipeMeal.getMeal();
                                                }
                                                int recipeId = 0;
                                                if (libRecipe.getId() != null) {
                                                    recipeId = libRecipe.getId();
                                                }
                                                // The parts are joined as decimal text with no
                                                // separator, e.g. bid 12, meal 3 and recipe 45 give
                                                // "12345". The inherited key field holds each value
                                                // in turn, so after construction it holds the key of
                                                // the last recipe that had an icon.
                                                key = String.valueOf(bid) + mealType + recipeId;
                                                // The FileItem index is the recipe's position k
                                                // within its own meal, not a running count across
                                                // meals.
                                                FileItem fileItem = new FileItem(itemType, k, key);
                                                fileItem.id = recipeId;
                                                fileItem.setData(icon);
                                                // A repeated key replaces the earlier entry in the
                                                // map.
                                                fileItemHashMap.put(key, fileItem);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
