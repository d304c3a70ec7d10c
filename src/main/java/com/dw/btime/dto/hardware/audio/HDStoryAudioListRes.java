/*
 * Response that extends CommonRes with a list of HDAudio items, stored and returned as given.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDStoryAudioListRes extends CommonRes {
    private List<HDAudio> list;

    public List<HDAudio> getList() {
        return list;
    }

    public void setList(List<HDAudio> list) {
        this.list = list;
    }
}
