/*
 * Pairs a list of CartGoods with one rebate tip and one event tip. It forms the innermost level of
 * the cart tree and is held in CartSellerGoods.groupList, with the class neither building nor
 * checking the grouping.
 */
package com.dw.btime.dto.mall.cart;

import com.dw.btime.dto.mall.sale.SaleCartRebateTip;

import java.util.List;

public class CartRebateGroup {
	private SaleCartRebateTip rebateTip;
	private SaleCartEventTip eventTip; //活动提示
	private List<CartGoods> goodsList;
	public SaleCartRebateTip getRebateTip() {
		return rebateTip;
	}
	public void setRebateTip(SaleCartRebateTip rebateTip) {
		this.rebateTip = rebateTip;
	}
	public List<CartGoods> getGoodsList() {
		return goodsList;
	}
	public void setGoodsList(List<CartGoods> goodsList) {
		this.goodsList = goodsList;
	}
	public SaleCartEventTip getEventTip() {
		return eventTip;
	}
	public void setEventTip(SaleCartEventTip eventTip) {
		this.eventTip = eventTip;
	}

}
