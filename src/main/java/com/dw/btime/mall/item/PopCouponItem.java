/*
 * Coupon entries are created only through build, since the constructor is private; each entry
 * wraps one coupon detail object.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.MallItemDetailCoupon;

import java.util.ArrayList;
import java.util.List;

public class PopCouponItem extends BaseItem {
	public MallItemDetailCoupon detailItem;
	
	private PopCouponItem(int itemType) {
		super(itemType);
	}

	/**
	 * Returns a new list, empty for null or empty input, and skips null entries.
	 */
	public static List<BaseItem> build(List<MallItemDetailCoupon> detailList, int itemType) {
		List<BaseItem> items = new ArrayList<BaseItem>();
		if (detailList != null && !detailList.isEmpty()) {
			for (MallItemDetailCoupon mallItemDetailCoupon : detailList) {
				if (mallItemDetailCoupon == null)
					continue;

				PopCouponItem item = new PopCouponItem(itemType);
				item.detailItem = mallItemDetailCoupon;
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Received means receiveStatus equals 0; a missing detail or a null status counts as not
	 * received.
	 */
	public boolean isReceived() {
		return detailItem != null && detailItem.getReceiveStatus() != null
				&& detailItem.getReceiveStatus() == 0;
	}

	/**
	 * Writes 0 or 1 into the wrapped detail object itself, so the source list entry changes too.
	 */
	public void setReceived(boolean status) {
		if (detailItem != null) {
			detailItem.setReceiveStatus((status ? 0 : 1));
		}
	}
}
