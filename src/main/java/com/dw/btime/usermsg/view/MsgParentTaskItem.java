/*
 * Holds the display state for one parent-task message, copied out of a MsgAssistantTask: the
 * title, detail and url texts, the nested task with its id, sub-items and timeline date, and the
 * baby's id and avatar. The constructor fills every field and builds an avatar FileItem keyed by
 * createKey(mid). update refreshes the same fields on an existing item but keeps mid and key.
 * update also clears babyBirth when the timeline date changes, so that
 * MsgParentTaskItemVIew.setInfo rebuilds the text. updateItemCompleteStatus flips the flag of one
 * entry in the shared taskItems list.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.msg.MsgAssistantTask;
import com.dw.btime.dto.msg.MsgBabyTask;
import com.dw.btime.dto.msg.MsgTaskItem;
import com.dw.btime.dto.msg.MsgTimeline;

import java.util.Date;
import java.util.List;

public class MsgParentTaskItem  extends BaseItem {
    public long mid;
    public long taskId;
    public long bid;
    public String title;
    public String detail;
    public String url;
    public MsgBabyTask assistantTask;
    public BabyData babyData;
    public Date createDate;
    /**
     * Cached birth text. When it is null or empty, MsgParentTaskItemVIew.setInfo builds it from
     * year, month and day and stores it back here.
     */
    public String babyBirth;
    /**
     * year, month and day hold the timeline date. A null part becomes 0, and all three stay at
     * their previous values when the task has no timeline.
     */
    public int year;
    public int month;
    public int day;
    /**
     * This is the same list object that getItems returned, not a copy, so updateItemCompleteStatus
     * changes the task's own items.
     */
    public List<MsgTaskItem> taskItems;
    /**
     * The URL the current avatarItem was built from. update compares against it so that it only
     * rebuilds the avatar when the URL changes.
     */
    private String avatarUrl;

    /**
     * A null task leaves every field at its default, and the key is not set either.
     */
    public MsgParentTaskItem(int type, long mid, MsgAssistantTask task, Date createDate) {
        super(type);
        if (task != null) {
            this.mid = mid;
            this.key = createKey(mid);
            this.title = task.getTitle();
            this.detail = task.getDetail();
            this.url = task.getUrl();
            this.assistantTask = task.getTask();
            this.babyData = task.getBabyData();
            this.createDate = createDate;

            if (this.assistantTask != null) {
                // A null task id maps to 0.
                this.taskId = (this.assistantTask.getTaskId() == null) ? 0
                        : this.assistantTask.getTaskId().intValue();
                taskItems = this.assistantTask.getItems();
                MsgTimeline timeline = this.assistantTask.getTimeline();
                if (timeline != null) {
                    this.year = (timeline.getYear() == null) ? 0
                            : timeline.getYear().intValue();
                    this.month = (timeline.getMonth() == null) ? 0
                            : timeline.getMonth().intValue();
                    this.day = (timeline.getDay() == null) ? 0
                            : timeline.getDay().intValue();
                }
            }
            if (this.babyData != null) {
                this.bid = (this.babyData.getBID() == null) ? 0
                        : this.babyData.getBID().longValue();
                this.avatarUrl = this.babyData.getAvatar();

                // The avatar FileItem is only created for a non-empty URL, so avatarItem stays
                // null for a baby without an avatar.
                if (!TextUtils.isEmpty(this.avatarUrl)) {
                    this.avatarItem = new FileItem(type, 0, this.key);
                    this.avatarItem.fitType = 2;
                    this.avatarItem.isAvatar = true;
                    this.avatarItem.setData(this.avatarUrl);
                }
            }
        }
    }

    /**
     * Applies the same mapping as the constructor but leaves mid and key untouched, so the item
     * keeps its identity. A null task changes nothing.
     */
    public void update(MsgAssistantTask task, Date createDate) {
        if (task != null) {
            this.title = task.getTitle();
            this.detail = task.getDetail();
            this.url = task.getUrl();
            this.assistantTask = task.getTask();
            this.babyData = task.getBabyData();
            this.createDate = createDate;

            if (this.assistantTask != null) {
                this.taskId = (this.assistantTask.getTaskId() == null) ? 0
                        : this.assistantTask.getTaskId().intValue();
                taskItems = this.assistantTask.getItems();
                MsgTimeline timeline = this.assistantTask.getTimeline();
                if (timeline != null) {
                    // These are locals rather than direct field writes, so that the new date can
                    // be compared with the stored one before it is overwritten.
                    int year = (timeline.getYear() == null) ? 0
                            : timeline.getYear().intValue();
                    int month = (timeline.getMonth() == null) ? 0
                            : timeline.getMonth().intValue();
                    int day = (timeline.getDay() == null) ? 0
                            : timeline.getDay().intValue();
                    // the cached birth text is rebuilt when the timeline date changes
                    if (year != this.year || month != this.month || day != this.day) {
                        this.babyBirth = null;
                    }
                    this.year = year;
                    this.month = month;
                    this.day = day;
                }
            }
            if (this.babyData != null) {
                this.bid = (this.babyData.getBID() == null) ? 0
                        : this.babyData.getBID().longValue();
                String avatarUrl = this.babyData.getAvatar();

                // An empty URL keeps the old avatar item, and an unchanged URL keeps the existing
                // FileItem. The replacement is built with the inherited itemType, because the
                // constructor's type parameter is not available here.
                if (!TextUtils.isEmpty(avatarUrl) && !TextUtils.equals(avatarUrl, this.avatarUrl)) {
                    this.avatarUrl = avatarUrl;
                    this.avatarItem = new FileItem(itemType, 0, this.key);
                    this.avatarItem.fitType = 2;
                    this.avatarItem.isAvatar = true;
                    this.avatarItem.setData(this.avatarUrl);
                }
            }
        }
    }

    /**
     * Finds the first sub-item whose id equals itemId and sets its complete flag to the result of
     * complete == 0. For example, complete 0 gives true and complete 1 gives false. Null items and
     * null ids are skipped, and if nothing matches, nothing changes.
     */
    public void updateItemCompleteStatus(int itemId, int complete) {
        if (taskItems != null) {
            for (MsgTaskItem item : taskItems) {
                if (item != null && item.getItemId() != null && item.getItemId().intValue() == itemId) {
                    item.setComplete(complete == 0);
                    break;
                }
            }
        }
    }
}
