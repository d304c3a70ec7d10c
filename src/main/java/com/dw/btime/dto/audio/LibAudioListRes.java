/*
 * List response that adds a total count, a list of LibAudio and an update time to the CommonRes
 * fields.
 */
package com.dw.btime.dto.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class LibAudioListRes extends CommonRes {
    /**
     * Stored apart from the list. Nothing here ties count to list.size(), so neither can be
     * derived from the other.
     */
    private Long count;
    private List<LibAudio> list;
    private Long updateTime;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * Final, so a subclass cannot override how the list is read or stored. The other accessors can
     * still be overridden.
     */
    public final List<LibAudio> getList() {
        return list;
    }

    public final void setList(List<LibAudio> list) {
        this.list = list;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }

}
