/*
 * Carries a list of EventTopic objects in a CommonRes response, with start, startId and listId
 * stored alongside as separate Long values. The class only stores and returns these and never
 * fills or checks them.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class EventTopicListRes extends CommonRes {
    private List<EventTopic> list;
    private Long start;
    private Long startId;
    private Long listId;

    public List<EventTopic> getList() {
        return list;
    }

    public void setList(List<EventTopic> list) {
        this.list = list;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
}
