/*
 * Serializable card grouping a themeId and title with a list of HDAudioFull entries. Unlike the
 * festival card, it does not extend HDBaseObj. The audios list is shared by reference with
 * callers.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.audio.HDAudioFull;

import java.io.Serializable;
import java.util.List;

public class HDHomePreKnowledgeCard implements Serializable {
    private List<HDAudioFull> audios;
    private Long              themeId;
    private String            title;

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudioFull> audios) {
        this.audios = audios;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
