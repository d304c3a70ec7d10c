/*
 * Plain data object for one task entry in a PtInteractionTaskPlan task list. It holds the entry's
 * id, title, status, participating Relative, URL, done and total counts, display strings and
 * icons, a media type and a brand type. Every field has an unchecked getter and setter, and none
 * is computed from another.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.base.BaseObject;

public class PtPlanTaskSimple extends BaseObject {

    private String taskId;
    private String title;
    private Integer status;
    private Relative participator;
    private String url;
    /**
     * doneCount and allCount are separate Integers with no check between them, and completedString
     * is not built from them; the caller sets all three.
     */
    private Integer doneCount;
    private Integer allCount;
    private String completedString;
    private String icon;
    /**
     * mediaType and taskBrandType are Integer codes whose values this class neither defines nor
     * checks; null means never set.
     */
    private Integer mediaType;
    /**
     * titleV2, contentV2 and iconV2 are separate fields next to title and icon; setting one group
     * leaves the other unchanged, so both may be filled at once.
     */
    private String titleV2;
    private String contentV2;
    private String iconV2;
    /**
     * webp is a plain String like the icon fields, and no format check is made on it.
     */
    private String webp;
    private Integer taskBrandType;


    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Relative getParticipator() {
        return participator;
    }

    public void setParticipator(Relative participator) {
        this.participator = participator;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Integer getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(Integer doneCount) {
        this.doneCount = doneCount;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public String getCompletedString() {
        return completedString;
    }

    public void setCompletedString(String completedString) {
        this.completedString = completedString;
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

    public String getTitleV2() {
        return titleV2;
    }

    public void setTitleV2(String titleV2) {
        this.titleV2 = titleV2;
    }

    public String getContentV2() {
        return contentV2;
    }

    public void setContentV2(String contentV2) {
        this.contentV2 = contentV2;
    }

    public String getIconV2() {
        return iconV2;
    }

    public void setIconV2(String iconV2) {
        this.iconV2 = iconV2;
    }

    public String getWebp() {
        return webp;
    }

    public void setWebp(String webp) {
        this.webp = webp;
    }

    public Integer getTaskBrandType() {
        return taskBrandType;
    }

    public void setTaskBrandType(Integer taskBrandType) {
        this.taskBrandType = taskBrandType;
    }
}
