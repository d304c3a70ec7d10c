/*
 * Pairs one HDTheme with one HDAudioFull in a single object built on HDBaseObj, so one search line
 * can carry both.
 */
package com.dw.btime.dto.hardware.search;

import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.base.HDBaseObj;
import com.dw.btime.dto.hardware.theme.HDTheme;

public class HDThemeAudioLine extends HDBaseObj {

    /**
     * Either field may be null, and nothing here requires both to be set.
     */
    private HDTheme hdTheme;
    private HDAudioFull hdAudioFull;

    public HDTheme getHdTheme() {
        return hdTheme;
    }

    public void setHdTheme(HDTheme hdTheme) {
        this.hdTheme = hdTheme;
    }

    public HDAudioFull getHdAudioFull() {
        return hdAudioFull;
    }

    public void setHdAudioFull(HDAudioFull hdAudioFull) {
        this.hdAudioFull = hdAudioFull;
    }
}
