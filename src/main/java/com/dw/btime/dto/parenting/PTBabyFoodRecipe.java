/*
 * Holds one recipe entry as five mutable properties, each read and written through a plain getter
 * and setter pair with no checks, defaulting or copying.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PTBabyFoodRecipe extends BaseObject {
    private Integer mediaType;
    private String picture;
    /**
     * The setter keeps the caller's list reference and the getter hands that same list back, so
     * changes made to it show through this object.
     */
    private List<String> tags;
    private String title;
    private String url;

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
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
}
