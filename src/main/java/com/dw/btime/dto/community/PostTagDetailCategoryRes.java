/*
 * Response that pairs one PostTag with a list of PostTagCategory entries on top of CommonRes; both
 * start null, and either may be absent independently.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PostTagDetailCategoryRes extends CommonRes {
    private PostTag postTag;
    private List<PostTagCategory> list;

    public PostTag getPostTag() {
        return postTag;
    }

    public void setPostTag(PostTag postTag) {
        this.postTag = postTag;
    }

    public List<PostTagCategory> getList() {
        return list;
    }

    public void setList(List<PostTagCategory> list) {
        this.list = list;
    }
}
