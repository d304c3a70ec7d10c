/*
 * Wraps one SaleCartData as its data field, extending CommonRes.
 */
package com.dw.btime.dto.mall.cart;

import com.dw.btime.dto.commons.CommonRes;

public class SaleCartDataRes extends CommonRes {
	private SaleCartData data;

	public SaleCartData getData() {
		return data;
	}

	public void setData(SaleCartData data) {
		this.data = data;
	}

}
