/*
 * Response with a list of IMRoomMessage entries, the IMRoom they belong to, and a process value
 * that the field note calls the latest sync time.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class IMRoomMessageListRes extends CommonRes {
    private List<IMRoomMessage> list;
    //最新同步时间
    private Integer process;
    private IMRoom imRoom;

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public List<IMRoomMessage> getList() {
        return list;
    }

    public void setList(List<IMRoomMessage> list) {
        this.list = list;
    }

    public IMRoom getImRoom() {
        return imRoom;
    }

    public void setImRoom(IMRoom imRoom) {
        this.imRoom = imRoom;
    }
}
