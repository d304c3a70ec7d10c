/*
 * Extends BaseObject with one meal entry: a title, a picture, a URL, two Integer codes (foodType
 * and mediaType) and a list of tag strings.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class SupplementaryFoodMeal extends BaseObject {
    /**
     * Both Integer codes are stored unchecked, so any value, including null, passes through.
     */
    private Integer foodType;
    private String mealPic;
    private String mealTitle;
    private Integer mediaType;
    /**
     * Tags are plain strings kept in list order. Duplicates are not removed, and the list may be
     * null or empty.
     */
    private List<String> tagList;
    private String url;

    public Integer getFoodType() {
        return foodType;
    }

    public void setFoodType(Integer foodType) {
        this.foodType = foodType;
    }

    public String getMealPic() {
        return mealPic;
    }

    public void setMealPic(String mealPic) {
        this.mealPic = mealPic;
    }

    public String getMealTitle() {
        return mealTitle;
    }

    public void setMealTitle(String mealTitle) {
        this.mealTitle = mealTitle;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
