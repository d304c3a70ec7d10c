package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response pairing a category list with a flat list of MallHomeGoods, paged by startIndex alone
 * with no startId field. It shares hasCart, searchQbb6Url and floatedBanner with
 * HomepageCategoryDataRes but returns goods directly instead of a goods module and extra-data
 * list.
 */
public class HomepageCategoryGoodsRes extends CommonRes {
    private List<HomepageCategory>   categoryList;
    /**
     * Stored and returned by reference; the getter gives back the same list the setter received.
     */
    private List<MallHomeGoods>      goodsList;

    private                  Integer startIndex;
    /**
     * Primitive, so loadMore reads false when unset, while hasCart and startIndex are boxed and
     * read null.
     */
    private                  boolean loadMore;
    private                  Boolean hasCart;
    private                  String  searchQbb6Url;
    /**
     * Null when no banner is set; the getter returns it without any default.
     */
    private                  MallFloatedBanner floatedBanner;

    public List<HomepageCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<HomepageCategory> categoryList) {
        this.categoryList = categoryList;
    }

    public List<MallHomeGoods> getGoodsList() {
        return goodsList;
    }

    public void setGoodsList(List<MallHomeGoods> goodsList) {
        this.goodsList = goodsList;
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
