/*
 * Forms the root of the cart payload: the per-seller lists, a total amount with its description
 * texts, a recommendation block and the discount breakdown.
 */
package com.dw.btime.dto.mall.cart;

import java.util.List;

public class SaleCartData {
	private List<CartSellerGoods> sellerGoodsList;
	/**
	 * A nullable Long kept apart from amountDes. Nothing here derives one from the other, so the
	 * caller must set both to match.
	 */
	private Long amount;
	private String amountDes;
	private String affixDes;
	private CartRecommend recommend;
	/**
	 * Holds one CartDiscountDetail, not a list. The list of discount lines sits inside it as
	 * itemList.
	 */
	private CartDiscountDetail discountDetailList;
	public List<CartSellerGoods> getSellerGoodsList() {
		return sellerGoodsList;
	}
	public void setSellerGoodsList(List<CartSellerGoods> sellerGoodsList) {
		this.sellerGoodsList = sellerGoodsList;
	}
	public Long getAmount() {
		return amount;
	}
	public void setAmount(Long amount) {
		this.amount = amount;
	}
	public String getAmountDes() {
		return amountDes;
	}
	public void setAmountDes(String amountDes) {
		this.amountDes = amountDes;
	}
	
	public String getAffixDes() {
		return affixDes;
	}
	public void setAffixDes(String affixDes) {
		this.affixDes = affixDes;
	}
	
	public CartRecommend getRecommend() {
		return recommend;
	}
	public void setRecommend(CartRecommend recommend) {
		this.recommend = recommend;
	}
	public CartDiscountDetail getDiscountDetailList() {
		return discountDetailList;
	}
	public void setDiscountDetailList(CartDiscountDetail discountDetailList) {
		this.discountDetailList = discountDetailList;
	}

}
