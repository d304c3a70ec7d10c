/*
 * Response carrying a playlist list, a title string and an Integer start, each null when absent,
 * on top of CommonRes.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the LibPlaylistList request.
 * Fields the server leaves out stay null.
 */
public class LibPlaylistListRes extends CommonRes {
    private static final long serialVersionUID = 8020334937825656076L;

    /**
     * Returned by reference, so changes a caller makes to the list show up in this object.
     */
    private List<LibPlaylist> libPlaylistList;
    private String playlistTitle;
    /**
     * Integer, not int: null means the value was not sent, and auto-unboxing it into an int throws
     * NullPointerException.
     */
    private Integer start;

    public List<LibPlaylist> getLibPlaylistList() {
        return libPlaylistList;
    }

    public void setLibPlaylistList(List<LibPlaylist> libPlaylistList) {
        this.libPlaylistList = libPlaylistList;
    }

    public String getPlaylistTitle() {
        return playlistTitle;
    }

    public void setPlaylistTitle(String playlistTitle) {
        this.playlistTitle = playlistTitle;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }
}
