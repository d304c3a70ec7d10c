/*
 * Response for a single post: extends CommonRes with one EventPost, one EventTopic and a list of
 * UserData, all stored and returned as the same references. Nothing here checks that eventTopic
 * matches the post's tid.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class EventPostRes extends CommonRes {
    private EventPost eventPost;
    private EventTopic eventTopic;
    private List<UserData> userList;
    public EventPost getEventPost() {
        return eventPost;
    }
    public void setEventPost(EventPost eventPost) {
        this.eventPost = eventPost;
    }
    public EventTopic getEventTopic() {
        return eventTopic;
    }
    public void setEventTopic(EventTopic eventTopic) {
        this.eventTopic = eventTopic;
    }
    public List<UserData> getUserList() {
        return userList;
    }
    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

}
