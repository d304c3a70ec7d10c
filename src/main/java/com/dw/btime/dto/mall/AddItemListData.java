/*
 * One page of AddItemData entries with an index and a hasMore flag; the class computes neither
 * from the list, so both reflect only what was set.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;
import java.util.List;

public class AddItemListData implements Serializable {
    private Boolean           hasMore;
    private Integer           index;
    private List<AddItemData> list;

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public List<AddItemData> getList() {
        return list;
    }

    public void setList(List<AddItemData> list) {
        this.list = list;
    }
}
