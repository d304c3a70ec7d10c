/*
 * Cart seller header carrying the seller id, name, a cart bar tip and selection flags. The
 * constructor starts the seller selected and not edit-selected. update refreshes the tip,
 * selectability, id and name but leaves both selection flags as they were.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.cart.CartSeller;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.core.utils.V;

public class MallSellerItem extends BaseItem {
	public int count;
	public long sid;
	public String nick;
	public boolean isSelected;
	public boolean canSelected;
	public boolean isEditSelected;
	public SaleCartBarTip mSaleCardBarTip;

	public MallSellerItem(CartSeller seller,SaleCartBarTip saleCartBarTip,boolean canSelected,int itemType) {
		super(itemType);
		mSaleCardBarTip = saleCartBarTip;
		isSelected = true;
		this.canSelected = canSelected;
		this.isEditSelected = false;
		if (seller != null) {
			sid = V.tl(seller.getSid());
			nick = seller.getName();
		}
	}

	public void update(CartSeller seller,SaleCartBarTip saleCartBarTip,boolean canSelected){
		mSaleCardBarTip = saleCartBarTip;
		this.canSelected = canSelected;
		if(seller!=null){
			sid = V.tl(seller.getSid(), sid);
			nick = seller.getName();
		}
	}
}
