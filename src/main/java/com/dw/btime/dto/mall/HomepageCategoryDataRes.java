/*
 * Response for a homepage category page that combines the second-level category list, a goods
 * module, and a first page of extra items with its paging fields. startId, startIndex and loadMore
 * describe where the next page begins; HomepageCategoryMoreDataRes repeats those three fields and
 * the same list type on their own. The remaining fields add the search keyword, a cart flag, a
 * search URL and a floating banner, each returned as stored with no default applied.
 */
package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HomepageCategoryDataRes extends CommonRes {
    private String                   keyword;
    //二级类目数据
    private List<HomepageCategory>   categoryList;
    private HomepageGoodsModuleData  items;

    private List<HomepageMoreItemData> moreDataList;
    /**
     * Boxed Integer, so an unset cursor is null, which is distinct from a cursor value of 0.
     */
    private Integer                  startId;
    private Integer                  startIndex;
    /**
     * Primitive boolean, so it reads false when never set, unlike the boxed hasCart below, which
     * stays null.
     */
    private boolean                  loadMore;

    private Boolean                  hasCart;
    private String                   searchQbb6Url;

    private MallFloatedBanner        floatedBanner;

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<HomepageCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<HomepageCategory> categoryList) {
        this.categoryList = categoryList;
    }

    public HomepageGoodsModuleData getItems() {
        return items;
    }

    public void setItems(HomepageGoodsModuleData items) {
        this.items = items;
    }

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

    public Boolean getHasCart() {
        return hasCart;
    }

    public void setHasCart(Boolean hasCart) {
        this.hasCart = hasCart;
    }

    public String getSearchQbb6Url() {
        return searchQbb6Url;
    }

    public void setSearchQbb6Url(String searchQbb6Url) {
        this.searchQbb6Url = searchQbb6Url;
    }

    public MallFloatedBanner getFloatedBanner() {
        return floatedBanner;
    }

    public void setFloatedBanner(MallFloatedBanner floatedBanner) {
        this.floatedBanner = floatedBanner;
    }
}
