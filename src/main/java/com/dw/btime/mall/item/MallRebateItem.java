/*
 * Pairs a cart rebate tip with a seller id under a given item type.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.sale.SaleCartRebateTip;

public class MallRebateItem extends BaseItem {
	public long sid;
	public long mid;
	public SaleCartRebateTip tip;

	/**
	 * mid is not set here and stays 0.
	 */
	public MallRebateItem(long sid, SaleCartRebateTip tip, int itemType) {
		super(itemType);
		this.sid = sid;
		this.tip = tip;
	}

}
