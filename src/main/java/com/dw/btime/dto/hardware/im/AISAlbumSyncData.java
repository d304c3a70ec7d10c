/*
 * Carries a play mode and a list of AISAudioData. Its fields are a subset of AISAlbumPushData's,
 * with no title, ids, theme style or sub-mode.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISAlbumSyncData {
    private Integer playMode;

    private List<AISAudioData> list;

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public List<AISAudioData> getList() {
        return list;
    }

    public void setList(List<AISAudioData> list) {
        this.list = list;
    }
}
