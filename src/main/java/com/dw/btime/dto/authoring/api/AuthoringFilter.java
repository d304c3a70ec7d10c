/*
 * Describes one filter entry on top of the base object fields: its id, title, thumbnail, default
 * intensity, algorithm id, a property file reference, an extension object and an effect picture.
 * Every field is a boxed or reference type with a plain getter and setter. Null therefore means
 * unset, and no value is checked.
 */
package com.dw.btime.dto.authoring.api;

import com.dw.btime.dto.base.BaseObject;

public class AuthoringFilter extends BaseObject {
    private Long ftId;
    private String title;
    private String thumbnail;
    /**
     * Boxed Integer with no range enforced here, so callers must handle null and apply any bounds
     * themselves.
     */
    private Integer defaultIntensity;
    private Long filterAlgId;//滤镜算法ID
    private String propertyFile;
    /**
     * The extension object is stored by reference, so edits made to the object returned by the
     * getter change this filter's state too.
     */
    private AuthoringFilterPropertyExtend extend;
    private String specialEffectPicture;

    public String getSpecialEffectPicture() {
        return specialEffectPicture;
    }

    public void setSpecialEffectPicture(String specialEffectPicture) {
        this.specialEffectPicture = specialEffectPicture;
    }

    public Long getFtId() {
        return ftId;
    }

    public void setFtId(Long ftId) {
        this.ftId = ftId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Integer getDefaultIntensity() {
        return defaultIntensity;
    }

    public void setDefaultIntensity(Integer defaultIntensity) {
        this.defaultIntensity = defaultIntensity;
    }

    public Long getFilterAlgId() {
        return filterAlgId;
    }

    public void setFilterAlgId(Long filterAlgId) {
        this.filterAlgId = filterAlgId;
    }

    public String getPropertyFile() {
        return propertyFile;
    }

    public void setPropertyFile(String propertyFile) {
        this.propertyFile = propertyFile;
    }

    public AuthoringFilterPropertyExtend getExtend() {
        return extend;
    }

    public void setExtend(AuthoringFilterPropertyExtend extend) {
        this.extend = extend;
    }
}
