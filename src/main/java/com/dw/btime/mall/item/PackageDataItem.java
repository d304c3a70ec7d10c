/*
 * Holds one shipment package for display, with private fields read and written through getters and
 * setters. The constructor delegates to update, which can be called again to refresh the same
 * object from newer package data.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.mall.express.ItemInfo;
import com.dw.btime.dto.mall.express.PackageData;

import java.util.List;

public class PackageDataItem extends BaseItem {
	private String icon;
	private String statusStr;
	private String invoiceNoInfoStr;
	private String expressInfoStr;
	private List<ItemInfo> itemInfoList;
	private String itemNumStr;
	private String url;
	private long eid;

	public PackageDataItem(int itemType, PackageData data) {
		super(itemType);
		update(data);
	}

	/**
	 * A null data argument leaves every field unchanged. The string fields are overwritten even
	 * with null values, whereas eid and the item list keep their old values when the new ones are
	 * missing.
	 */
	public void update(PackageData data) {
		if (data == null) {
			return;
		}
		// The null check matters because assigning a null Long to the long field would throw on
		// unboxing.
		if (data.getEid() != null) {
			eid = data.getEid();
		}
		// 物流icon
		this.icon = data.getIcon();
		// 物流状态文案
		this.statusStr = data.getStatusStr();
		// 物流发货信息文案
		this.invoiceNoInfoStr = data.getInvoiceNoInfoStr();
		// 物流收货信息文案
		this.expressInfoStr = data.getExpressInfoStr();
		// 物流包含的商品
		List<ItemInfo> itemInfoList = data.getItemInfoList();
		// Example: an object holding two items, updated with an empty list, still reports those
		// two items.
		if (itemInfoList != null && itemInfoList.size() > 0) {
			this.itemInfoList = itemInfoList;
		}
		// 物流中商品个数
		this.itemNumStr = data.getItemNumStr();
		// 物流详情页跳转地址
		this.url = data.getUrl();
	}
	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getStatusStr() {
		return statusStr;
	}

	public void setStatusStr(String statusStr) {
		this.statusStr = statusStr;
	}

	public String getInvoiceNoInfoStr() {
		return invoiceNoInfoStr;
	}

	public void setInvoiceNoInfoStr(String invoiceNoInfoStr) {
		this.invoiceNoInfoStr = invoiceNoInfoStr;
	}

	public String getExpressInfoStr() {
		return expressInfoStr;
	}

	public void setExpressInfoStr(String expressInfoStr) {
		this.expressInfoStr = expressInfoStr;
	}

	public List<ItemInfo> getItemInfoList() {
		return itemInfoList;
	}

	public void setItemInfoList(List<ItemInfo> itemInfoList) {
		this.itemInfoList = itemInfoList;
	}

	public String getItemNumStr() {
		return itemNumStr;
	}

	public void setItemNumStr(String itemNumStr) {
		this.itemNumStr = itemNumStr;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public long getEid() {
		return eid;
	}

	public void setEid(long eid) {
		this.eid = eid;
	}
}
