/*
 * Response carrying a list of HDSleepAlbum entries plus the fields inherited from CommonRes.
 */
package com.dw.btime.dto.hardware.sleep;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class HDSleepAlbumListRes extends CommonRes {

    /**
     * Stays null until setList is called.
     */
    private List<HDSleepAlbum> list;

    public List<HDSleepAlbum> getList() {
        return list;
    }

    public void setList(List<HDSleepAlbum> list) {
        this.list = list;
    }
}
