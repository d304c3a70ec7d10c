/*
 * Wraps a single MsgPost in a serializable object that extends BaseObject, with one plain getter
 * and setter.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.base.BaseObject;

import java.io.Serializable;

public class MsgCommunityBrandPost extends BaseObject implements Serializable {
    private MsgPost post;

    public MsgPost getPost() {
        return post;
    }

    public void setPost(MsgPost post) {
        this.post = post;
    }
}
