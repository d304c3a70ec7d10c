/*
 * Card object based on BaseObject that holds a list of HDTools entries, passed through its getter
 * and setter unchanged.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class HDDailyListenToolCard extends BaseObject {
    private List<HDTools> list;

    public List<HDTools> getList() {
        return list;
    }

    public void setList(List<HDTools> list) {
        this.list = list;
    }
}
