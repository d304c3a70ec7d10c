/*
 * Response with a list of IMUserMessage entries, an IMUser, and an Integer process value that the
 * field note calls the latest sync time, alongside the shared CommonRes fields.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class IMUserMessageListRes extends CommonRes {
    private List<IMUserMessage> list;
    //最新同步时间
    private Integer process;
    private IMUser imUser;

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }

    public List<IMUserMessage> getList() {
        return list;
    }

    public void setList(List<IMUserMessage> list) {
        this.list = list;
    }

    public IMUser getImUser() {
        return imUser;
    }

    public void setImUser(IMUser imUser) {
        this.imUser = imUser;
    }
}
