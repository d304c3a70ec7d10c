/*
 * Audio payload with the same title, play mode, theme style, sub-mode, albumId and aId fields as
 * AISAlbumPushData. Its list, however, holds AISBaseAudioData entries, each an aId with a secret
 * and an optional play count.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAudioPushData {
    private String albumTitle;
    private Integer playMode;
    private Integer themeStyle;
    private Integer subMode;

    /**
     * albumId is a Long and aId is an Integer. They are separate fields, and neither is filled
     * from the other.
     */
    private Long albumId;
    private Integer aId;
    /**
     * AISBaseAudioData has no no-argument constructor, so every entry put in this list must be
     * built with its aId and secret.
     */
    private List<AISBaseAudioData> list;

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public List<AISBaseAudioData> getList() {
        return list;
    }

    public void setList(List<AISBaseAudioData> list) {
        this.list = list;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    public Integer getThemeStyle() {
        return themeStyle;
    }

    public void setThemeStyle(Integer themeStyle) {
        this.themeStyle = themeStyle;
    }

    public Integer getSubMode() {
        return subMode;
    }

    public void setSubMode(Integer subMode) {
        this.subMode = subMode;
    }
}
