/*
 * Holds two results of the same HDThemeSearch type, one for themes and one for audio, so both
 * travel in one object.
 */
package com.dw.btime.dto.hardware.search;

public class HDThemeSearchMultiple {

    private HDThemeSearch themeSearch;
    /**
     * Same type as themeSearch, so only the field used tells the two apart.
     */
    private HDThemeSearch audioSearch;

    public HDThemeSearch getThemeSearch() {
        return themeSearch;
    }

    public void setThemeSearch(HDThemeSearch themeSearch) {
        this.themeSearch = themeSearch;
    }

    public HDThemeSearch getAudioSearch() {
        return audioSearch;
    }

    public void setAudioSearch(HDThemeSearch audioSearch) {
        this.audioSearch = audioSearch;
    }
}
