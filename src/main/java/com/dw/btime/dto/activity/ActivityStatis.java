/*
 * Groups the activities of one bid under an Integer date value, along with a count, per-media
 * numbers, a tag number and an update time. It implements Serializable directly and declares its
 * own serialVersionUID.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ActivityStatis implements Serializable {
	private static final long serialVersionUID = 4787299729963205687L;
	private Long bid;
	private Integer date;
	/**
	 * count and the photo, video, audio and tag numbers are set independently of actList, and
	 * nothing here recounts them when the list changes.
	 */
	private Integer count;
	private List<Activity> actList;
	private Integer photoNum;
	private Integer videoNum;
	private Integer audioNum;
	private Date updateTime;
	private Integer tagNum;

	public Long getBid() {
		return bid;
	}

	public void setBid(Long bid) {
		this.bid = bid;
	}

	public Integer getDate() {
		return date;
	}

	public void setDate(Integer date) {
		this.date = date;
	}

	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setActList(List<Activity> actList) {
		this.actList = actList;
	}

	public List<Activity> getActList() {
		return actList;
	}

	/**
	 * The photo and video accessors are final. A subclass can override the audio or tag accessors
	 * but not these four.
	 */
	public final Integer getPhotoNum() {
		return photoNum;
	}

	public final void setPhotoNum(Integer photoNum) {
		this.photoNum = photoNum;
	}

	public final Integer getVideoNum() {
		return videoNum;
	}

	public final void setVideoNum(Integer videoNum) {
		this.videoNum = videoNum;
	}

	public void setAudioNum(Integer audioNum) {
		this.audioNum = audioNum;
	}

	public Integer getAudioNum() {
		return audioNum;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	public Date getUpdateTime() {
		return updateTime;
	}

	public Integer getTagNum() {
		return tagNum;
	}

	public void setTagNum(Integer tagNum) {
		this.tagNum = tagNum;
	}
}
