/*
 * Response pairing one LibAudio with one LibAlbum. Nothing here checks that the audio's albumId
 * matches the album.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

public class LibAudioRes extends CommonRes{
    private static final long serialVersionUID = 1L;

    private LibAudio audio;
    private LibAlbum album;

    public LibAudio getAudio() {
        return audio;
    }

    public void setAudio(LibAudio audio) {
        this.audio = audio;
    }

    public LibAlbum getAlbum() {
        return album;
    }

    public void setAlbum(LibAlbum album) {
        this.album = album;
    }

}
