/*
 * Holds a sale item list response, extending CommonRes with lists of items and recommendations,
 * share and inner URL strings, a list of coupon data and a MallSet. Getters return the stored
 * references and setters store the given ones without copying, so the caller and this object share
 * the same list instances. Every field is null until set.
 */
package com.dw.btime.dto.mall.sale;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallSet;

import java.util.ArrayList;
import java.util.List;

public class SaleItemsListRes extends CommonRes {
    /**
     * items and recommends are declared as concrete ArrayList, so their setters accept only
     * ArrayList values, while couponDatas uses the List interface and accepts any List
     * implementation.
     */
    private ArrayList<SaleItem> items;
    private ArrayList<MallItemRecommend> recommends;
    private String             shareUrl;
    private String             innerUrl;
    private List<SaleCouponData> couponDatas;
    private MallSet            set;

    public ArrayList<SaleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SaleItem> items) {
        this.items = items;
    }

    public ArrayList<MallItemRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<MallItemRecommend> recommends) {
        this.recommends = recommends;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public List<SaleCouponData> getCouponDatas() {
        return couponDatas;
    }

    public void setCouponDatas(List<SaleCouponData> couponDatas) {
        this.couponDatas = couponDatas;
    }

    public MallSet getSet() {
        return set;
    }

    public void setSet(MallSet set) {
        this.set = set;
    }
}
