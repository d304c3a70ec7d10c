/*
 * Short category record holding an id, a name, a default flag and a FeedsItemDataList, with its
 * JSON key names set through Gson.
 */
package com.dw.btime.dto.community;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CategorySimple implements Serializable {
    /**
     * The JSON key is "default", a Java keyword that cannot name a field, so this annotation maps
     * it here. {"default": true} gives Boolean.TRUE, and an absent key leaves null.
     */
    @SerializedName("default")
    private Boolean           isDefault;
    private FeedsItemDataList feedsItemDataList;
    private Long              id;
    private String            name;

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public FeedsItemDataList getFeedsItemDataList() {
        return feedsItemDataList;
    }

    public void setFeedsItemDataList(FeedsItemDataList feedsItemDataList) {
        this.feedsItemDataList = feedsItemDataList;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
