/*
 * Response wrapper that adds one event post to the common response fields.
 */
package com.dw.btime.dto.event;

import com.dw.btime.dto.commons.CommonRes;

public class NewEventPostRes extends CommonRes {
    private EventPost post;

    public void setPost(EventPost post){
        this.post = post;
    }

    public EventPost getPost() {
        return post;
    }
}
