/*
 * Response that extends CommonRes to carry one HDAudioFull object through a plain getter and
 * setter.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

public class HDAudioFullRes extends CommonRes {
    private HDAudioFull hdAudioFull;

    public HDAudioFull getHdAudioFull() {
        return hdAudioFull;
    }

    public void setHdAudioFull(HDAudioFull hdAudioFull) {
        this.hdAudioFull = hdAudioFull;
    }
}
