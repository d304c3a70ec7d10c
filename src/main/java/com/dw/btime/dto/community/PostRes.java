/*
 * Response that adds a single Post to CommonRes; post stays null until set.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class PostRes extends CommonRes {
    private Post post;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }
}
