/*
 * Bundles a BabyData, a list of Activity objects and a list of ActivityStatis groups into one
 * response built on CommonRes. The two lists are set separately, and nothing here ties them
 * together.
 */
package com.dw.btime.dto.activity;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityHomeRes extends CommonRes{

	private BabyData baby;
	private List<Activity> list;
	private List<ActivityStatis> statisList;

	public List<ActivityStatis> getStatisList() {
		return statisList;
	}

	public void setStatisList(List<ActivityStatis> statisList) {
		this.statisList = statisList;
	}

	public List<Activity> getList() {
		return list;
	}

	public void setList(List<Activity> list) {
		this.list = list;
	}

	public BabyData getBaby() {
		return baby;
	}

	public void setBaby(BabyData baby) {
		this.baby = baby;
	}	
}
