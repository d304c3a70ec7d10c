/*
 * Album response that carries the album in data and a track list in audios as two independent
 * fields. Filling audios does not set data.getAudioList(), and the reverse holds too.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibAlbumRes extends CommonRes{
    private static final long serialVersionUID = 1L;
    private LibAlbum data;
    private List<LibAudio> audios;

    public LibAlbum getData() {
        return data;
    }

    public void setData(LibAlbum data) {
        this.data = data;
    }

    public List<LibAudio> getAudios() {
        return audios;
    }

    public void setAudios(List<LibAudio> audios) {
        this.audios = audios;
    }
}
