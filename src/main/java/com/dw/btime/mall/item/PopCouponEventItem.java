/*
 * Copies tag, link, text and tracking info from a cart tip; with a null tip the three strings stay
 * null and tracking info is not set here.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.sale.SaleCartTip;

public class PopCouponEventItem extends BaseItem {
	public String tag;
	public String url;
	public String text;

	public PopCouponEventItem(int itemType, SaleCartTip saleCartTip) {
		super(itemType);
		if (saleCartTip != null) {
			tag = saleCartTip.getTag();
			url = saleCartTip.getUrl();
			text = saleCartTip.getText();
			logTrackInfoV2 = saleCartTip.getLogTrackInfo();
		}
	}

}
