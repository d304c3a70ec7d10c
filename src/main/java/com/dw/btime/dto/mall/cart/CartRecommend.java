/*
 * Pairs a title with a list of MallCommonRecommendItem entries in a plain mutable bean; both
 * fields start null and change only through their setters, which check nothing.
 */
package com.dw.btime.dto.mall.cart;

import java.io.Serializable;
import java.util.List;

public class CartRecommend implements Serializable {
    private List<MallCommonRecommendItem> itemList;
    private String                        title;

    public List<MallCommonRecommendItem> getItemList() {
        return itemList;
    }

    /**
     * The list reference is stored as given, so later changes the caller makes to that list show
     * through getItemList.
     */
    public void setItemList(List<MallCommonRecommendItem> itemList) {
        this.itemList = itemList;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
