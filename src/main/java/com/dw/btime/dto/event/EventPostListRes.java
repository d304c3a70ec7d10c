/*
 * Response that extends CommonRes with a list of EventPost objects plus separate UserData and
 * EventTopic lists. Nothing here links the lists by index or checks them against each other, so
 * matching a post to its user or topic is left to the readers.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class EventPostListRes extends CommonRes {
    private List<EventPost> list;
    private List<UserData> userList;
    private List<EventTopic> topicList;

    public List<EventPost> getList() {
        return list;
    }

    public void setList(List<EventPost> list) {
        this.list = list;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

    public List<UserData> getUserList() {
        return userList;
    }

    public void setTopicList(List<EventTopic> topicList) {
        this.topicList = topicList;
    }

    public List<EventTopic> getTopicList() {
        return topicList;
    }

}
