/*
 * Holds one row of the location picker list. locType picks the row kind, selected drives the check
 * mark, and start/end default to -1, meaning no stored match range for highlighting.
 */
package com.dw.btime.view;

import com.amap.api.services.core.LatLonPoint;
import com.dw.btime.base_library.base.BaseItem;

public class LocationItem extends BaseItem {

	// 0-隐藏地点；1-当前位置；2-标准地名
	public int locType;
	// 标准地名
	public String title;
	// 标准地名下面的地址
	public String address;
	// 与父view计算得到当前距离
	public String distance;
	// controller中设置true或false
	public boolean selected;
	public LatLonPoint lp;
	public String poiId;
	public String typeCode;
	// 自定义搜地点 搜索关键字匹配开始字符
	public int start = -1;
	// 自定义搜地点 搜索关键字匹配结束字符
	public int end = -1;
	public LocationItem(int viewType) {
		super(viewType);
	}
}
