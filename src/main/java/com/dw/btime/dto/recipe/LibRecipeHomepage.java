/*
 * Gathers what the recipe home page shows into one serializable object: the current meal, a search
 * hint, banners, recommendation items, baby meal groups, nutrient plans, recommended recipes, two
 * section titles and feed banners. LibRecipeHomepageRes wraps it for the response. Each list is
 * stored and returned by reference, and any section that was not set is null.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.ad.AdBanner;

import java.io.Serializable;
import java.util.List;

public class LibRecipeHomepage implements Serializable {
    /**
     * A bare Integer code; nothing here maps it to the String meal field on LibRecipe.
     */
    private Integer currentMeal;
    //搜索框提示语
    private String searchKey;
    //banner
    private List<AdBanner> banners;
    //推荐图片+文字
    private List<LibRecommendItem> recommendItems;
    //宝宝膳食计划
    private List<LibRecipeBabyMeal> babyMeals;
    //营养计划
    private List<LibRecipeNutrientPlan> plans;
    //推荐菜谱
    private List<LibRecipe> recipes;
    //营养计划标题栏
    private String planTitle;
    //推荐食谱标题栏
    private String recommentRecipeTitle;
    /**
     * Uses the same AdBanner type as banners but is a separate list with its own accessor pair.
     */
    private List<AdBanner> feedsBanner;

    public Integer getCurrentMeal() {
        return currentMeal;
    }

    public void setCurrentMeal(Integer currentMeal) {
        this.currentMeal = currentMeal;
    }

    public String getSearchKey() {
        return searchKey;
    }

    public void setSearchKey(String searchKey) {
        this.searchKey = searchKey;
    }

    public List<AdBanner> getBanners() {
        return banners;
    }

    public void setBanners(List<AdBanner> banners) {
        this.banners = banners;
    }

    public List<LibRecommendItem> getRecommendItems() {
        return recommendItems;
    }

    public void setRecommendItems(List<LibRecommendItem> recommendItems) {
        this.recommendItems = recommendItems;
    }

    public List<LibRecipeBabyMeal> getBabyMeals() {
        return babyMeals;
    }

    public void setBabyMeals(List<LibRecipeBabyMeal> babyMeals) {
        this.babyMeals = babyMeals;
    }

    public List<LibRecipeNutrientPlan> getPlans() {
        return plans;
    }

    public void setPlans(List<LibRecipeNutrientPlan> plans) {
        this.plans = plans;
    }

    public List<LibRecipe> getRecipes() {
        return recipes;
    }

    public void setRecipes(List<LibRecipe> recipes) {
        this.recipes = recipes;
    }

    public String getPlanTitle() {
        return planTitle;
    }

    public void setPlanTitle(String planTitle) {
        this.planTitle = planTitle;
    }

    /**
     * The accessor names keep the recomment spelling of the field, so renaming them changes the
     * bean property name that callers see.
     */
    public String getRecommentRecipeTitle() {
        return recommentRecipeTitle;
    }

    public void setRecommentRecipeTitle(String recommentRecipeTitle) {
        this.recommentRecipeTitle = recommentRecipeTitle;
    }

    public List<AdBanner> getFeedsBanner() {
        return feedsBanner;
    }

    public void setFeedsBanner(List<AdBanner> feedsBanner) {
        this.feedsBanner = feedsBanner;
    }
}
