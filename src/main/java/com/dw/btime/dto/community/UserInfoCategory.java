/*
 * Describes one category with a Long cid, a name, an Integer type, an ItemDataList and a default
 * flag. It extends BaseObject and otherwise only stores values.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;
import com.google.gson.annotations.SerializedName;

public class UserInfoCategory extends BaseObject {
    private Long         cid;
    /**
     * default is a Java keyword, so the field is named isDefault, and Gson's SerializedName maps
     * it to the JSON key default when reading and writing.
     */
    @SerializedName("default")
    private Boolean      isDefault;
    private ItemDataList itemDataList;
    private Integer      type;
    private String       name;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    public void setItemDataList(ItemDataList itemDataList) {
        this.itemDataList = itemDataList;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
