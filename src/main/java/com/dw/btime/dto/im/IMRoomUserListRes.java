package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

/**
 * Response data of the IMRoomUserList request.
 * Fields the server leaves out stay null.
 */
public class IMRoomUserListRes extends CommonRes {
    private static final long serialVersionUID = 2644694547044665153L;

    private List<IMRoomUser> list;
    private Long startTime;

    public List<IMRoomUser> getList() {
        return list;
    }

    public void setList(List<IMRoomUser> list) {
        this.list = list;
    }

    public Long getStartTime() {
        return startTime;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }
}
