/*
 * Playback sources, each with a numeric code from 1 to 3 and a display name.
 */
package com.dw.btime.config.music;

public enum BBSource {
    FM(1, "FM"),
    Chapter(2, "Chapter"),
    None(3, "None");
    public int code;
    public String name;
    BBSource(int code, String name) {
        this.code = code;
        this.name = name;
    }
}
