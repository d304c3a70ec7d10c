/*
 * Response with a list of IMServiceMessage entries and an Integer process value that the field
 * note calls the latest sync time, alongside the shared CommonRes fields.
 */
package com.dw.btime.dto.im;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class IMServiceMessageListRes extends CommonRes {
    private List<IMServiceMessage> list;
    //最新同步时间
    private Integer process;

    public List<IMServiceMessage> getList() {
        return list;
    }

    public void setList(List<IMServiceMessage> list) {
        this.list = list;
    }

    public Integer getProcess() {
        return process;
    }

    public void setProcess(Integer process) {
        this.process = process;
    }
}
