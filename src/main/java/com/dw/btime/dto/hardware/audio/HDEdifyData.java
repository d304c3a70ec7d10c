/*
 * Pairs an HDTheme with the audio list and week number inherited from HDBaseAudioResData.
 */
package com.dw.btime.dto.hardware.audio;

public class HDEdifyData extends HDBaseAudioResData {
    private HDTheme theme;

    public HDTheme getTheme() {
        return theme;
    }

    public void setTheme(HDTheme theme) {
        this.theme = theme;
    }
}
