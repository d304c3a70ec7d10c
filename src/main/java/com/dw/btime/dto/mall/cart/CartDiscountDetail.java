/*
 * Groups a cart's discount breakdown: a title, one CartDiscountItem per listed line, a separate
 * item for the total discount and another for the goods subtotal. Unlike the after-sale beans it
 * is not Serializable. It keeps no link between the listed items and the two totals, so the totals
 * are whatever the caller set.
 */
package com.dw.btime.dto.mall.cart;

import java.util.List;

public class CartDiscountDetail {
    private String title;
    private List<CartDiscountItem> itemList;
    private CartDiscountItem totalDiscountItem;
    //x件商品小计
    private CartDiscountItem totalItem;
    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }
    public List<CartDiscountItem> getItemList() {
        return itemList;
    }
    public void setItemList(List<CartDiscountItem> itemList) {
        this.itemList = itemList;
    }
    public CartDiscountItem getTotalDiscountItem() {
        return totalDiscountItem;
    }
    public void setTotalDiscountItem(CartDiscountItem totalDiscountItem) {
        this.totalDiscountItem = totalDiscountItem;
    }
    public CartDiscountItem getTotalItem() {
        return totalItem;
    }
    public void setTotalItem(CartDiscountItem totalItem) {
        this.totalItem = totalItem;
    }

}
