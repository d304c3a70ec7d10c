/*
 * Carries one batch request that pairs a bid with a list of activity ids and a single tag name.
 * The class checks nothing, so an empty or null list passes through unchanged.
 */
package com.dw.btime.dto.activity;

import java.util.List;

public class ActivityBatchAddTagParam {
	private Long bid;
	private List<Long> actIdList;
	private String tagName;

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public List<Long> getActIdList() {
		return actIdList;
	}

	public void setActIdList(List<Long> actIdList) {
		this.actIdList = actIdList;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
