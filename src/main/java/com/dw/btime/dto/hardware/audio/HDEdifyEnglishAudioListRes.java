/*
 * Response that extends CommonRes with a list of HDAudio items and a current theme id; it has the
 * same fields and accessors as HDEdifySinologyAudioListRes.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDEdifyEnglishAudioListRes extends CommonRes {
    private List<HDAudio> list;
    private Long currentThemeId;

    public Long getCurrentThemeId() {
        return currentThemeId;
    }

    public void setCurrentThemeId(Long currentThemeId) {
        this.currentThemeId = currentThemeId;
    }

    public List<HDAudio> getList() {
        return list;
    }

    public void setList(List<HDAudio> list) {
        this.list = list;
    }
}
