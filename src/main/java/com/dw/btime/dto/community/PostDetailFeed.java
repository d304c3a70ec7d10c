/*
 * Aggregates what a post's detail view is built from: the post, its host user, the requesting
 * user, the users who liked it, a hot comment feed list with its own count, and the regular
 * comment feed list. The hot comment count is a separate field from the hot comment list. Nothing
 * here keeps the two in step, so whoever fills one must set the other to match.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.base.BaseObject;

import java.util.List;

public class PostDetailFeed extends BaseObject {
    private Post post;
    private User host;
    private User userSelf;

    private List<User> likedUserList;
    private CommentFeedList hotCommentFeedList;
    /**
     * This value is independent of hotCommentFeedList and may differ from that list's size, for
     * example when only some of the hot comments are included.
     */
    private Integer hotCommentCount;
    //评论列表
    private CommentFeedList commentFeedList;

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public User getHost() {
        return host;
    }

    public void setHost(User host) {
        this.host = host;
    }

    public User getUserSelf() {
        return userSelf;
    }

    public void setUserSelf(User userSelf) {
        this.userSelf = userSelf;
    }

    public List<User> getLikedUserList() {
        return likedUserList;
    }

    public void setLikedUserList(List<User> likedUserList) {
        this.likedUserList = likedUserList;
    }

    public CommentFeedList getHotCommentFeedList() {
        return hotCommentFeedList;
    }

    public void setHotCommentFeedList(CommentFeedList hotCommentFeedList) {
        this.hotCommentFeedList = hotCommentFeedList;
    }

    public Integer getHotCommentCount() {
        return hotCommentCount;
    }

    public void setHotCommentCount(Integer hotCommentCount) {
        this.hotCommentCount = hotCommentCount;
    }

    public CommentFeedList getCommentFeedList() {
        return commentFeedList;
    }

    public void setCommentFeedList(CommentFeedList commentFeedList) {
        this.commentFeedList = commentFeedList;
    }

}
