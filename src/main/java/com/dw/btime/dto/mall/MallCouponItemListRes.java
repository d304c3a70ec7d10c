package com.dw.btime.dto.mall;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;

/**
 * Response carrying two separate lists, MallCouponItem entries and MallSeller entries, both
 * concrete ArrayLists; nothing here links an item to a seller.
 */
public class MallCouponItemListRes extends CommonRes {
	private ArrayList<MallCouponItem> list;
	private ArrayList<MallSeller> sellerList;

    public void setList(ArrayList<MallCouponItem> list) {
        this.list = list;
    }

    public ArrayList<MallCouponItem> getList() {
        return list;
    }

    public void setSellerList(ArrayList<MallSeller> sellerList) {
        this.sellerList = sellerList;
    }

    public ArrayList<MallSeller> getSellerList() {
        return sellerList;
    }

}
