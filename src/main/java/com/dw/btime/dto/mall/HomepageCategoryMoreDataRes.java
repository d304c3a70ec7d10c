package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Follow-up page of HomepageMoreItemData with the same startId, startIndex and loadMore fields as
 * HomepageCategoryDataRes, but without its category, goods module and banner fields.
 */
public class HomepageCategoryMoreDataRes extends CommonRes {
    private List<HomepageMoreItemData> moreDataList;
    private Integer                    startId;
    private Integer                    startIndex;
    /**
     * Primitive boolean: false unless setLoadMore(true) is called, while startId and startIndex
     * stay null until set.
     */
    private boolean                    loadMore;

    public List<HomepageMoreItemData> getMoreDataList() {
        return moreDataList;
    }

    public void setMoreDataList(List<HomepageMoreItemData> moreDataList) {
        this.moreDataList = moreDataList;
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

    public boolean isLoadMore() {
        return loadMore;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }
}
