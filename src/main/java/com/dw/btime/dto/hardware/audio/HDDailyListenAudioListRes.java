/*
 * Response that extends CommonRes with a list of HDAudio items and a current theme id; the two
 * fields are independent, and the setters store any value, null included, unchecked.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDDailyListenAudioListRes extends CommonRes {
    private List<HDAudio> list;
    private Long curThemeId;

    public Long getCurThemeId() {
        return curThemeId;
    }

    public void setCurThemeId(Long curThemeId) {
        this.curThemeId = curThemeId;
    }

    public List<HDAudio> getList() {
        return list;
    }

    public void setList(List<HDAudio> list) {
        this.list = list;
    }
}
