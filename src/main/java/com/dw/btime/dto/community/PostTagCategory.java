/*
 * Names one category by a Long cid, a display name and an Integer type, and carries its items as
 * an ItemDataList. All four fields start null.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagCategory implements Serializable {
    private Long         cid;
    /**
     * Held by reference; the getter returns the same object the setter received.
     */
    private ItemDataList itemDataList;
    private String       name;
    private Integer      type;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
