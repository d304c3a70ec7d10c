/*
 * Festival card on HDBaseObj bundling a themeId, a title, a background string and the HDAudioFull
 * list for that card. All fields are nullable and unchecked. The audios list is stored and handed
 * out by reference, so callers share it with this object.
 */
package com.dw.btime.dto.hardware.home;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.base.HDBaseObj;

import java.util.List;

public class HDHomeFestivalCard extends HDBaseObj {
    private List<HDAudioFull> audios;
    private String            background;
    private Long              themeId;
    private String            title;

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudioFull> audios) {
        this.audios = audios;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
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
