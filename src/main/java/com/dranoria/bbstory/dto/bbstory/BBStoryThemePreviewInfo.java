/*
 * Theme preview entry extending BaseObject: a template id, a name, a thumbnail, the file count
 * range it accepts, a version, and three video-related strings. It repeats the minFileCount,
 * maxFileCount and version fields of BBStoryTemplateSampleInfo. Neither type references the other,
 * so converting between them means copying the fields one by one.
 */
package com.dranoria.bbstory.dto.bbstory;

import com.dw.btime.dto.base.BaseObject;

public class BBStoryThemePreviewInfo extends BaseObject{

    /**
     * tmpId is a boxed Long and stays null until the setter is called.
     */
    private Long tmpId;

    private String name;

    private String thumb;

    private Integer minFileCount;

    private Integer maxFileCount;

    private Integer version;


    /**
     * videoResources, videoCover and videoCornerMark are opaque strings, stored and returned
     * without parsing or validation.
     */
    private String videoResources;

    private String videoCover;

    private String videoCornerMark;

    public Long getTmpId() {
        return tmpId;
    }

    public void setTmpId(Long tmpId) {
        this.tmpId = tmpId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Integer getMinFileCount() {
        return minFileCount;
    }

    public void setMinFileCount(Integer minFileCount) {
        this.minFileCount = minFileCount;
    }

    public Integer getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(Integer maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }

    public String getVideoResources() {
        return videoResources;
    }

    public void setVideoResources(String videoResources) {
        this.videoResources = videoResources;
    }

    public String getVideoCover() {
        return videoCover;
    }

    public void setVideoCover(String videoCover) {
        this.videoCover = videoCover;
    }

    public String getVideoCornerMark() {
        return videoCornerMark;
    }

    public void setVideoCornerMark(String videoCornerMark) {
        this.videoCornerMark = videoCornerMark;
    }
}
