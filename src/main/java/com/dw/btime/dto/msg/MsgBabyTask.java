/*
 * Holds a baby task message payload: an Integer task id, a MsgTimeline and a list of MsgTaskItem
 * entries. It extends BaseObject, with plain accessors and no checks, and each field is null until
 * set.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class MsgBabyTask extends BaseObject {
	private Integer taskId;
	private MsgTimeline timeline;
	private List<MsgTaskItem> items;

	public Integer getTaskId() {
		return taskId;
	}

	public void setTaskId(Integer taskId) {
		this.taskId = taskId;
	}
	
	public MsgTimeline getTimeline() {
		return timeline;
	}

	public void setTimeline(MsgTimeline timeline) {
		this.timeline = timeline;
	}

	public List<MsgTaskItem> getItems() {
		return items;
	}

	public void setItems(List<MsgTaskItem> items) {
		this.items = items;
	}
}
