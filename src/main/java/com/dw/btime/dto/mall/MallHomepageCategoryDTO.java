/*
 * Describes one homepage category entry as a BaseObject subclass: its own id, a separate
 * categoryId, and img, title and url strings.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallHomepageCategoryDTO extends BaseObject {
    /**
     * categoryId and id are separate Long fields, and nothing here ties one to the other, so the
     * entry's id need not equal its categoryId.
     */
    private Long   categoryId;
    private Long   id;
    private String img;
    private String title;
    private String url;

    public Long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Long categoryId) {
        this.categoryId = categoryId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
