/*
 * Adds an HDTheme to the audio list and week inherited from HDBaseAudioResData.
 */
package com.dw.btime.dto.hardware.audio;

public class HDDailyListenData extends HDBaseAudioResData {
    private HDTheme theme;

    public HDTheme getTheme() {
        return theme;
    }

    public void setTheme(HDTheme theme) {
        this.theme = theme;
    }
}
