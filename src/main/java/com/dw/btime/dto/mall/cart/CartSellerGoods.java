/*
 * Forms the seller level of the cart tree: one CartSeller, its bar and redemption tips, and the
 * rebate groups holding that seller's goods. SaleCartData holds a list of these, and each
 * CartRebateGroup in groupList holds the goods. Reading the goods therefore means walking from
 * seller to group to goods.
 */
package com.dw.btime.dto.mall.cart;

import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.dto.mall.sale.SaleCartRedemptionTip;

import java.util.List;

public class CartSellerGoods {
	private CartSeller seller;
	private SaleCartBarTip barTip;
	private SaleCartRedemptionTip redemptionTip;
	private List<CartRebateGroup> groupList;
	public CartSeller getSeller() {
		return seller;
	}
	public void setSeller(CartSeller seller) {
		this.seller = seller;
	}
	public SaleCartBarTip getBarTip() {
		return barTip;
	}
	public void setBarTip(SaleCartBarTip barTip) {
		this.barTip = barTip;
	}
	public SaleCartRedemptionTip getRedemptionTip() {
		return redemptionTip;
	}
	public void setRedemptionTip(SaleCartRedemptionTip redemptionTip) {
		this.redemptionTip = redemptionTip;
	}
	public List<CartRebateGroup> getGroupList() {
		return groupList;
	}
	public void setGroupList(List<CartRebateGroup> groupList) {
		this.groupList = groupList;
	}
}
