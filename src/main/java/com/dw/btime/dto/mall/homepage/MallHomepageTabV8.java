/*
 * Payload holding a list of MItemData goods with the paging fields startId, startIndex and
 * loadMore, the same four fields MallHomepageDataV8 carries, each with a plain accessor.
 */
package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.cell.MItemData;

import java.util.List;

public class MallHomepageTabV8 extends BaseObject {
    private List<MItemData> goodsList;
    private Integer startId;
    private Integer startIndex;
    /**
     * loadMore is a boxed Boolean with three states, true, false and null when never set; an if
     * test on it unboxes and throws on null.
     */
    private Boolean loadMore;

    public List<MItemData> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<MItemData> goodsList) {
        this.goodsList = goodsList;
    }

    public Integer getStartId() {
        return startId;
    }

    public void setStartId(Integer startId) {
        this.startId = startId;
    }

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }
}
