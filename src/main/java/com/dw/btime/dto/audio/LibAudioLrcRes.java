/*
 * Response that adds one string field, audioLrc, to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

public class LibAudioLrcRes extends CommonRes {
    private String audioLrc;

    public String getAudioLrc() {
        return audioLrc;
    }

    public void setAudioLrc(String audioLrc) {
        this.audioLrc = audioLrc;
    }

}
