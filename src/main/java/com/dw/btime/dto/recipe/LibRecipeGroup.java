/*
 * Holds one recipe group with a gid, a parentId, a title, a picture and a url. gid and parentId
 * are both boxed Integers that stay null until set, and nothing here checks that parentId is
 * present or differs from gid.
 */
package com.dw.btime.dto.recipe;

import com.dw.btime.dto.base.BaseObject;

public class LibRecipeGroup extends BaseObject {
    private Integer gid;
    private Integer parentId;
    private String picture;
    private String title;
    private String url;

    public Integer getGid() {
        return gid;
    }

    public void setGid(Integer gid) {
        this.gid = gid;
    }

    public Integer getParentId() {
        return parentId;
    }

    public void setParentId(Integer parentId) {
        this.parentId = parentId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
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
