/*
 * Response that carries a single LibAudio in audio, on top of the CommonRes fields.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

public class LibAudioUrlRes extends CommonRes {

    private LibAudio audio;

    public LibAudio getAudio() {
        return audio;
    }

    public void setAudio(LibAudio audio) {
        this.audio = audio;
    }

}
