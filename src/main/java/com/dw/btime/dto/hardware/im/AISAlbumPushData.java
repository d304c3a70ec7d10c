/*
 * Album payload holding a title, play mode, theme style, sub-mode, albumId, aId and a list of
 * AISAudioData. It has the same fields as AISAudioPushData except for the list element type, which
 * there is AISBaseAudioData. Moving data between the two classes therefore needs the list
 * converted.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAlbumPushData {
    private String albumTitle;
    /**
     * playMode, themeStyle and subMode are boxed Integers, so null means not set. Their codes are
     * not defined in this class.
     */
    private Integer playMode;
    private Integer themeStyle;
    private Integer subMode;

    private Long albumId;
    private Integer aId;
    private List<AISAudioData> list;

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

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

    public List<AISAudioData> getList() {
        return list;
    }

    public void setList(List<AISAudioData> list) {
        this.list = list;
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
