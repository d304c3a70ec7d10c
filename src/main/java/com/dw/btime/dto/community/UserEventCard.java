/*
 * Extends UserBaseCard with one list of CommunityEventTopic entries from the event subpackage; the
 * list stays null until setList is called.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.community.event.CommunityEventTopic;

import java.util.List;

public class UserEventCard extends UserBaseCard {

    private List<CommunityEventTopic> list;

    public List<CommunityEventTopic> getList() {
        return list;
    }

    public void setList(List<CommunityEventTopic> list) {
        this.list = list;
    }
}
