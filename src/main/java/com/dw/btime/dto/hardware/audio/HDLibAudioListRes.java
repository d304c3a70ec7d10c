/*
 * Response that extends CommonRes with a list of HDLibAudio items, a count and an update time, all
 * boxed values that stay null until set.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDLibAudioListRes extends CommonRes {

    private Long count;

    private List<HDLibAudio> list;

    private Long updateTime;

    public Long getCount() {
        return count;
    }

    public void setCount(Long count) {
        this.count = count;
    }

    /**
     * The list accessors are final, so a subclass cannot change how the list is read or replaced.
     */
    public final List<HDLibAudio> getList() {
        return list;
    }

    public final void setList(List<HDLibAudio> list) {
        this.list = list;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
