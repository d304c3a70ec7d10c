/*
 * Carries one course chapter: chapter and course ids, course name, cover, several url fields, a
 * secret string, length and size values, a try flag and a list of CourseDurationBean seek entries.
 * Every member is a private field with a matching getter and setter that store and return values
 * unchanged, and no method derives one field from another.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class ParentingCourseChapter extends BaseObject {
    /**
     * allowTry is an Integer rather than a Boolean, so any number or null may be stored; the class
     * gives no meaning to particular values.
     */
    private Integer allowTry;
    private Long chapterId;
    private String contentUrl;
    private Long courseId;
    private String courseName;
    private String cover;
    /**
     * duration and seekDuration are separate Integers with no unit stated here, and nothing checks
     * that seekDuration stays within duration.
     */
    private Integer duration;
    private String mediaUrl;
    private String name;
    private String qbb6Url;
    /**
     * secret is an ordinary String property with a public getter, so its value is returned to any
     * caller that holds the object.
     */
    private String secret;
    private Integer seekDuration;
    /**
     * seekList keeps the caller's list; the getter returns that same list, and the class neither
     * sorts it nor relates its entries to seekDuration.
     */
    private List<CourseDurationBean> seekList;
    private String url;
    private Long videoSize;

    public Integer getAllowTry() {
        return allowTry;
    }

    public void setAllowTry(Integer allowTry) {
        this.allowTry = allowTry;
    }

    public Long getChapterId() {
        return chapterId;
    }

    public void setChapterId(Long chapterId) {
        this.chapterId = chapterId;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Long getCourseId() {
        return courseId;
    }

    public void setCourseId(Long courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public Integer getSeekDuration() {
        return seekDuration;
    }

    public void setSeekDuration(Integer seekDuration) {
        this.seekDuration = seekDuration;
    }

    public List<CourseDurationBean> getSeekList() {
        return seekList;
    }

    public void setSeekList(List<CourseDurationBean> seekList) {
        this.seekList = seekList;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(Long videoSize) {
        this.videoSize = videoSize;
    }
}
