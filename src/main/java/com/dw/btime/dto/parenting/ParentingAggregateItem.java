/*
 * Describes one aggregate entry with an icon, title, url, Long itemId and Integer status, plus a
 * list of ParentingAggregateItemShowDes lines that each carry their own content and status.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class ParentingAggregateItem extends BaseObject {
    private String icon;
    /**
     * itemContent is kept by reference; each element has a status separate from this item's status
     * field, and no code here relates the two.
     */
    private List<ParentingAggregateItemShowDes> itemContent;
    private Long itemId;
    private Integer status;
    private String title;
    private String url;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<ParentingAggregateItemShowDes> getItemContent() {
        return itemContent;
    }

    public void setItemContent(List<ParentingAggregateItemShowDes> itemContent) {
        this.itemContent = itemContent;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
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
