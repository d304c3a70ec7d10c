/*
 * Card object based on BaseObject that holds a list of HDDailyListenData entries, each carrying a
 * theme, an audio list and a week.
 */
package com.dw.btime.dto.hardware.audio;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class HDDailyListenDataCard extends BaseObject {
    private List<HDDailyListenData> list;

    public List<HDDailyListenData> getList() {
        return list;
    }

    public void setList(List<HDDailyListenData> list) {
        this.list = list;
    }
}
