/*
 * BaseObject subclass for a category entry with a categoryId, image, title, URL and a
 * defaultCategory flag.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class HomepageCategory extends BaseObject {
    private Long    categoryId;
    private String  img;
    private String  title;
    private String  url;
    /**
     * Nothing here ensures that only one category is marked as default.
     */
    private Boolean defaultCategory;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Returns the boxed Boolean, so the result can be null, and using it directly in an if
     * condition then throws NullPointerException.
     */
    public Boolean isDefaultCategory() {
        return defaultCategory;
    }

    public void setDefaultCategory(Boolean defaultCategory) {
        this.defaultCategory = defaultCategory;
    }
}
