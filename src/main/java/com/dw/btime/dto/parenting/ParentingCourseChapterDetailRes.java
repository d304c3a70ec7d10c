/*
 * Response wrapper that adds three things to the CommonRes fields: a chapter list, the full
 * ParentingCourseDetail of the course and a content URL string.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ParentingCourseChapterDetailRes extends CommonRes {
    private List<ParentingCourseChapter> chapters;
    private ParentingCourseDetail course;
    /**
     * Boxed Long, so it can be null; nothing here checks it against the chapters list.
     */
    private Long currentChapterId;
    private String contentUrl;

    public Long getCurrentChapterId() {
        return currentChapterId;
    }

    public void setCurrentChapterId(Long currentChapterId) {
        this.currentChapterId = currentChapterId;
    }

    public List<ParentingCourseChapter> getChapters() {
        return chapters;
    }

    public void setChapters(List<ParentingCourseChapter> chapters) {
        this.chapters = chapters;
    }

    public ParentingCourseDetail getCourse() {
        return course;
    }

    public void setCourse(ParentingCourseDetail course) {
        this.course = course;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }
}
