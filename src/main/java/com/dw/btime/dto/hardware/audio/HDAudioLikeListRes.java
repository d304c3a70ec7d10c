/*
 * Response that extends CommonRes with a list of HDAudioFull items, a count and an update time,
 * all held as boxed values that stay null until set.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDAudioLikeListRes extends CommonRes {
    private Long count;

    private List<HDAudioFull> list;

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
    public final List<HDAudioFull> getList() {
        return list;
    }

    public final void setList(List<HDAudioFull> list) {
        this.list = list;
    }

    public Long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Long updateTime) {
        this.updateTime = updateTime;
    }
}
