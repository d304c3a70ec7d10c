/*
 * Response wrapper that adds one PostItemDataList payload to the CommonRes base; the field starts
 * null and is filled only through the setter.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

public class PostItemDataListRes extends CommonRes {
    private PostItemDataList postItemDataList;

    public PostItemDataList getPostItemDataList() {
        return postItemDataList;
    }

    public void setPostItemDataList(PostItemDataList postItemDataList) {
        this.postItemDataList = postItemDataList;
    }
}
