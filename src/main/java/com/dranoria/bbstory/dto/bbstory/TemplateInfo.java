/*
 * Carries one story template as a plain bean: its identity and status, the story type, display
 * text and thumbnail, URLs for the template package, music and font, clip and file-count settings,
 * an encode choice, loading material and a list of Android text entries. Each getter returns its
 * field as stored, and each setter replaces that field without validation or copying. Lists and
 * objects handed in or out are therefore the same instances the caller holds.
 */
package com.dranoria.bbstory.dto.bbstory;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class TemplateInfo extends BaseObject {

    /**
     * Fixed serialization id; changing it stops Java serialization from reading instances written
     * with the old value.
     */
    private static final long serialVersionUID = 2498972570086328407L;

    /**
     * Wrapper types such as Long and Integer let every numeric field be null, so callers must
     * check for null before unboxing to a primitive.
     */
    private Long tmpId;

    private Integer status;

    private Integer storyType;

    private String name;

    private String desc;

    private String thumb;

    private Integer thumbTiming;

    private String templateUrl;

    private String musicUrl;

    /**
     * The list is shared, not copied: any change made through the list returned by getFileClipList
     * alters this template's state.
     */
    private List<FileClip> fileClipList;

    private Integer fileCustomType;

    private Integer fileClipSortType;

    private String fontUrl;

    /**
     * minFileCount and maxFileCount are stored independently, and nothing here keeps the minimum
     * at or below the maximum.
     */
    private Integer minFileCount;

    private Integer maxFileCount;

    private Integer version;

    private Integer encode;

    /**
     * Nested TemplateMaterial object; it stays null unless set and is shared by reference with
     * whoever set it.
     */
    private TemplateMaterial material;

    private List<BBStoryTextInfoAndroid> textInfoAndroidList;

    public Integer getThumbTiming() {
        return thumbTiming;
    }

    public void setThumbTiming(Integer thumbTiming) {
        this.thumbTiming = thumbTiming;
    }

    public Integer getFileCustomType() {
        return fileCustomType;
    }

    public void setFileCustomType(Integer fileCustomType) {
        this.fileCustomType = fileCustomType;
    }

    public Integer getStoryType() {
        return storyType;
    }

    public void setStoryType(Integer storyType) {
        this.storyType = storyType;
    }

    public Long getTmpId() {
        return tmpId;
    }

    public void setTmpId(Long tmpId) {
        this.tmpId = tmpId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getMusicUrl() {
        return musicUrl;
    }

    public void setMusicUrl(String musicUrl) {
        this.musicUrl = musicUrl;
    }

    public List<FileClip> getFileClipList() {
        return fileClipList;
    }

    public void setFileClipList(List<FileClip> fileClipList) {
        this.fileClipList = fileClipList;
    }

    public String getFontUrl() {
        return fontUrl;
    }

    public void setFontUrl(String fontUrl) {
        this.fontUrl = fontUrl;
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

    public Integer getEncode() {
        return encode;
    }

    public void setEncode(Integer encode) {
        this.encode = encode;
    }

    public TemplateMaterial getMaterial() {
        return material;
    }

    public void setMaterial(TemplateMaterial material) {
        this.material = material;
    }

    public List<BBStoryTextInfoAndroid> getTextInfoAndroidList() {
        return textInfoAndroidList;
    }

    public void setTextInfoAndroidList(List<BBStoryTextInfoAndroid> textInfoAndroidList) {
        this.textInfoAndroidList = textInfoAndroidList;
    }

    public Integer getFileClipSortType() {
        return fileClipSortType;
    }

    public void setFileClipSortType(Integer fileClipSortType) {
        this.fileClipSortType = fileClipSortType;
    }
}
