/*
 * Holds an id, an itemCount and two links, url and innerUrl, on a BaseObject subclass. itemCount
 * is stored as given rather than counted, so it may disagree with any real item list or be null.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.base.BaseObject;

public class MallHomepageItemModuleCoverCardDTO extends BaseObject {
    private Long    id;
    private String  innerUrl;
    private Integer itemCount;
    private String  url;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Integer getItemCount() {
        return itemCount;
    }

    public void setItemCount(Integer itemCount) {
        this.itemCount = itemCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
