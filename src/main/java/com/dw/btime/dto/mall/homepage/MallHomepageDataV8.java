/*
 * Payload of the V8 mall homepage: a search keyword and web link, a category list, a floated
 * banner, a card list and a list of MItemData goods, plus the paging fields startId, startIndex
 * and loadMore. The goods list and the three paging fields match those of MallHomepageTabV8 in
 * name and type. Every accessor reads or writes its field directly, with no checks.
 */
package com.dw.btime.dto.mall.homepage;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.commons.cell.MItemData;
import com.dw.btime.dto.mall.MallFloatedBanner;
import com.dw.btime.dto.mall.MallHomepageCategoryDTO;

import java.util.List;

public class MallHomepageDataV8 extends BaseObject {
    private String keyWord;
    private String webUrl;
    /**
     * Lists are kept by reference: setters store the caller's list without copying, so later
     * changes to that list show through the getters.
     */
    private List<MallHomepageCategoryDTO> categoryList;
    private MallFloatedBanner floatedBanner;
    private List<HomepageCardVO> cardList;
    private List<MItemData> goodsList;
    /**
     * The paging fields are boxed and start as null, so code that unboxes startId, startIndex or
     * loadMore must test for null first or it throws NullPointerException.
     */
    private Integer startId;
    private Integer startIndex;
    private Boolean loadMore;

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public List<MallHomepageCategoryDTO> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<MallHomepageCategoryDTO> categoryList) {
        this.categoryList = categoryList;
    }

    public MallFloatedBanner getFloatedBanner() {
        return floatedBanner;
    }

    public void setFloatedBanner(MallFloatedBanner floatedBanner) {
        this.floatedBanner = floatedBanner;
    }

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

    public List<HomepageCardVO> getCardList() {
        return cardList;
    }

    public void setCardList(List<HomepageCardVO> cardList) {
        this.cardList = cardList;
    }
}
