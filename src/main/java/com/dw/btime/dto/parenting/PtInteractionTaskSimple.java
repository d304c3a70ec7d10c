/*
 * Describes one task as thirteen fields, each read and written through a paired getter and setter,
 * on top of whatever BaseObject supplies. Counts, status codes, and media and repeat kinds are
 * boxed Integer values, so an unset one is null rather than zero. Age scope is a free string, not
 * a numeric range, and nothing here parses or validates it.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

public class PtInteractionTaskSimple extends BaseObject {
    /**
     * A null here means the count was never set. Unboxing it into an int would then throw
     * NullPointerException.
     */
    private Integer allCount;
    private String content;
    private String icon;
    private Integer mediaType;
    private Integer recordStatus;
    private Integer repeatType;
    private String scopeAge;
    private String shortTitle;
    /**
     * The task identifier is a String, unlike the Long identifiers in several sibling types, so
     * compare it with equals rather than ==.
     */
    private String taskId;
    private String taskMark;
    /**
     * Status codes are stored without any range check. Whatever value the setter receives,
     * including null, is kept as is.
     */
    private Integer taskStatus;
    private String title;
    private String url;

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getMediaType() {
        return mediaType;
    }

    public void setMediaType(Integer mediaType) {
        this.mediaType = mediaType;
    }

    public Integer getRecordStatus() {
        return recordStatus;
    }

    public void setRecordStatus(Integer recordStatus) {
        this.recordStatus = recordStatus;
    }

    public Integer getRepeatType() {
        return repeatType;
    }

    public void setRepeatType(Integer repeatType) {
        this.repeatType = repeatType;
    }

    public String getScopeAge() {
        return scopeAge;
    }

    public void setScopeAge(String scopeAge) {
        this.scopeAge = scopeAge;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskMark() {
        return taskMark;
    }

    public void setTaskMark(String taskMark) {
        this.taskMark = taskMark;
    }

    public Integer getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(Integer taskStatus) {
        this.taskStatus = taskStatus;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
