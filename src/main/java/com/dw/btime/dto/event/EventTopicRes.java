/*
 * Bundles a single EventTopic with a list of EventPost and a list of UserData in a CommonRes
 * response. The three fields are independent and held by reference, and nothing here ties the
 * posts or users to the topic.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.uc.dto.UserData;

import java.util.List;

public class EventTopicRes extends CommonRes {
    private EventTopic topic;
    private List<EventPost> postList;
    private List<UserData> userList;

    public void setTopic(EventTopic topic) {
        this.topic = topic;
    }

    public EventTopic getTopic() {
        return topic;
    }

    public void setPostList(List<EventPost> postList) {
        this.postList = postList;
    }

    public List<EventPost> getPostList() {
        return postList;
    }

    public void setUserList(List<UserData> userList) {
        this.userList = userList;
    }

    public List<UserData> getUserList() {
        return userList;
    }
}
