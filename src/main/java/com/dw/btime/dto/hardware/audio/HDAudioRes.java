/*
 * Response that extends CommonRes to carry one HDAudio through a getter and setter.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

public class HDAudioRes extends CommonRes {
    private HDAudio hdAudio;

    public HDAudio getHdAudio() {
        return hdAudio;
    }

    public void setHdAudio(HDAudio hdAudio) {
        this.hdAudio = hdAudio;
    }
}
