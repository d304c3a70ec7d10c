/*
 * Describes one tag as a mutable carrier on top of BaseObject: its id and name, a qbb6Url, an item
 * count, an activity type and an activity thumb string.
 */
package com.dw.btime.dto.activity;

import com.dw.btime.dto.base.BaseObject;

public class ActivityTag extends BaseObject {

	private String qbb6Url;
	private Long tagId;
	private String tagName;
	/**
	 * itemNum is a Long here, while Activity keeps its item count as an Integer, so copying
	 * between them needs an explicit conversion such as longValue().
	 */
	private Long itemNum;
	private Integer activityType;
	private String activityThumb;

	public Long getItemNum() {
		return itemNum;
	}

	public void setItemNum(Long itemNum) {
		this.itemNum = itemNum;
	}

	public String getQbb6Url() {
		return qbb6Url;
	}

	public void setQbb6Url(String qbb6Url) {
		this.qbb6Url = qbb6Url;
	}

	public Long getTagId() {
		return tagId;
	}

	public void setTagId(Long tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}

	public Integer getActivityType() {
		return activityType;
	}

	public void setActivityType(Integer activityType) {
		this.activityType = activityType;
	}

	public String getActivityThumb() {
		return activityThumb;
	}

	public void setActivityThumb(String activityThumb) {
		this.activityThumb = activityThumb;
	}
}
