/*
 * Response that adds a list of Post and a map of User keyed by Long to CommonRes.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.commons.CommonRes;

import java.util.HashMap;
import java.util.List;

public class PostListRes extends CommonRes {
    private List<Post>          postList;
    /**
     * A HashMap holds one User per key, so putting a second User under the same id replaces the
     * first.
     */
    private HashMap<Long, User> userHashMap;

    public List<Post> getPostList() {
        return postList;
    }

    public void setPostList(List<Post> postList) {
        this.postList = postList;
    }

    public HashMap<Long, User> getUserHashMap() {
        return userHashMap;
    }

    public void setUserHashMap(HashMap<Long, User> userHashMap) {
        this.userHashMap = userHashMap;
    }
}
