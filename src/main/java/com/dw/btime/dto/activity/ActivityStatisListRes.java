/*
 * Answers a request for grouped activity statistics on top of CommonRes. It carries a list of
 * ActivityStatis entries, a BabyData, four single Activity references for the latest photo, video,
 * like and tag cases, and matching totals.
 */
package com.dw.btime.dto.activity;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ActivityStatisListRes extends CommonRes {
	private static final long serialVersionUID = 2131314564271729812L;
	private List<ActivityStatis> list;
	private BabyData baby;
	/**
	 * Each latest field holds one Activity chosen by the caller. The class does not pick it from
	 * list, so it can be null even when list is non-empty.
	 */
	private Activity latestPhotoAct;
	private Activity latestVideoAct;
	private Activity latestLikeAct;
	private Activity latestTagAct;
	/**
	 * The five totals are stored as given and never summed from the ActivityStatis entries. For
	 * instance, photoNum need not equal the sum of each entry's getPhotoNum.
	 */
	private Integer photoNum;
	private Integer videoNum;
	private Integer likePhotoNum;
	private Integer likeVideoNum;
	private Integer tagNum;

	public List<ActivityStatis> getList() {
		return list;
	}

	public void setList(List<ActivityStatis> list) {
		this.list = list;
	}

	public void setLatestPhotoAct(Activity latestPhotoAct) {
		this.latestPhotoAct = latestPhotoAct;
	}

	public Activity getLatestPhotoAct() {
		return latestPhotoAct;
	}

	public void setLatestVideoAct(Activity latestVideoAct) {
		this.latestVideoAct = latestVideoAct;
	}

	public Activity getLatestVideoAct() {
		return latestVideoAct;
	}

	public void setLatestLikeAct(Activity latestLikeAct) {
		this.latestLikeAct = latestLikeAct;
	}

	public Activity getLatestLikeAct() {
		return latestLikeAct;
	}

	public void setBaby(BabyData baby) {
		this.baby = baby;
	}

	public BabyData getBaby() {
		return baby;
	}

	public Integer getPhotoNum() {
		return photoNum;
	}

	public void setPhotoNum(Integer photoNum) {
		this.photoNum = photoNum;
	}

	public Integer getVideoNum() {
		return videoNum;
	}

	public void setVideoNum(Integer videoNum) {
		this.videoNum = videoNum;
	}

	public Integer getLikePhotoNum() {
		return likePhotoNum;
	}

	public void setLikePhotoNum(Integer likePhotoNum) {
		this.likePhotoNum = likePhotoNum;
	}

	public Integer getLikeVideoNum() {
		return likeVideoNum;
	}

	public void setLikeVideoNum(Integer likeVideoNum) {
		this.likeVideoNum = likeVideoNum;
	}

	public Activity getLatestTagAct() {
		return latestTagAct;
	}

	public void setLatestTagAct(Activity latestTagAct) {
		this.latestTagAct = latestTagAct;
	}

	public Integer getTagNum() {
		return tagNum;
	}

	public void setTagNum(Integer tagNum) {
		this.tagNum = tagNum;
	}
}
