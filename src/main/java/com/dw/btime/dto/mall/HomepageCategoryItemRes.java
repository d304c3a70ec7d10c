package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Goods-only response paged by startIndex, with a cart flag and search URL but no category list or
 * banner.
 */
public class HomepageCategoryItemRes extends CommonRes {
    private List<MallHomeGoods> goodsList;
    /**
     * Null until set; this class gives no default start position.
     */
    private Integer             startIndex;
    /**
     * Unlike the sibling responses, loadMore here is a boxed Boolean read through getLoadMore, so
     * it can be null and code that unboxes it must check for null first.
     */
    private Boolean             loadMore;
    private Boolean             hasCart;
    private String              searchQbb6Url;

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

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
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
}
