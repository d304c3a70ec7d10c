/*
 * Album entry built on LibBaseItem. It adds a picture string, its own list of LibAudio, and boxed
 * play and song counts, which may be null.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.library.LibBaseItem;

import java.util.List;

public class LibAlbum extends LibBaseItem{
    private String picData;
    /**
     * Separate from the audios list that LibAlbumRes carries. Nothing here fills one from the
     * other.
     */
    private List<LibAudio> audioList;
    private Integer playNum;
    /**
     * No code ties songNum to audioList.size(), so the two can differ.
     */
    private Integer songNum;

    public String getPicData() {
        return picData;
    }

    public void setPicData(String picData) {
        this.picData = picData;
    }

    public List<LibAudio> getAudioList() {
        return audioList;
    }

    public void setAudioList(List<LibAudio> audioList) {
        this.audioList = audioList;
    }
    public void setPlayNum(Integer s) {
        this.playNum = s;
    }
    public Integer getPlayNum() {
        return this.playNum;
    }

    public Integer getSongNum() {
        return songNum;
    }

    public void setSongNum(Integer songNum) {
        this.songNum = songNum;
    }

}
