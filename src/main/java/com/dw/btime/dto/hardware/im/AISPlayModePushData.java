/*
 * Carries a request to change the play mode. It holds the mode code, an album id, an item id and a
 * list of AISAudioData entries. setList stores the caller's list reference and getList returns
 * that same reference, so later changes to the list show through.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;

public class AISPlayModePushData {
    private Integer playMode;
    private Long albumId;
    private Integer aId;
    private List<AISAudioData> list;

    public Integer getPlayMode() {
        return playMode;
    }

    public void setPlayMode(Integer playMode) {
        this.playMode = playMode;
    }

    public Long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(Long albumId) {
        this.albumId = albumId;
    }

    public Integer getaId() {
        return aId;
    }

    public void setaId(Integer aId) {
        this.aId = aId;
    }

    public List<AISAudioData> getList() {
        return list;
    }

    public void setList(List<AISAudioData> list) {
        this.list = list;
    }
}
