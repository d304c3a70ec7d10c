/*
 * Carries a list of Activity objects together with a BabyData, an invStatus code, an ActivityTip
 * and a BBStoryTip, on top of CommonRes.
 */
package com.dw.btime.dto.activity;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.timelinetip.ActivityTip;
import com.dw.btime.dto.timelinetip.BBStoryTip;

import java.util.List;

public class ActivityListRes extends CommonRes {

	private static final long serialVersionUID = 9085235882038727138L;
	/**
	 * count is a Long that is set on its own, so it need not equal the list size, and a reader
	 * should not assume the list holds that many entries.
	 */
	private Long count;
	private BabyData babyData;
	private Integer invStatus;
	/**
	 * getList returns this stored list itself, so changes made through it reach this response.
	 */
	private List<Activity> list;
	private ActivityTip tip;
	private BBStoryTip bbStoryTip;

	public List<Activity> getList() {
		return list;
	}

	public void setList(List<Activity> list) {
		this.list = list;
	}

	public void setTip(ActivityTip tip) {
		this.tip = tip;
	}

	public ActivityTip getTip() {
		return tip;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}
	
	public BabyData getBabyData() {
		return babyData;
	}

	public void setBabyData(BabyData babyData) {
		this.babyData = babyData;
	}

	public Integer getInvStatus() {
		return invStatus;
	}

	public void setInvStatus(Integer invStatus) {
		this.invStatus = invStatus;
	}

	public BBStoryTip getBbStoryTip() {
		return bbStoryTip;
	}

	public void setBbStoryTip(BBStoryTip bbStoryTip) {
		this.bbStoryTip = bbStoryTip;
	}
}
