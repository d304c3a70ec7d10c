/*
 * Extends BaseObject with a post body held as a list of ContentData, three Integer counters for
 * comments, likes and replies, an inner URL and a uid. The counters are independent fields, and
 * nothing here keeps them consistent with the content or with each other.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.base.BaseObject;
import com.dw.btime.dto.idea.ContentData;

import java.util.List;

public class SearchPost extends BaseObject {
    /**
     * The counters are boxed, so a missing count is null rather than 0.
     */
    private Integer commentNum;
    private String innerUrl;
    private Integer likeNum;
    /**
     * The list is stored by reference and may be null or empty. Its elements keep the order they
     * were supplied in.
     */
    private List<ContentData> postDataList;
    private Integer replyNum;
    private Long uid;

    public Integer getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(Integer commentNum) {
        this.commentNum = commentNum;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public Integer getLikeNum() {
        return likeNum;
    }

    public void setLikeNum(Integer likeNum) {
        this.likeNum = likeNum;
    }

    public List<ContentData> getPostDataList() {
        return postDataList;
    }

    public void setPostDataList(List<ContentData> postDataList) {
        this.postDataList = postDataList;
    }

    public Integer getReplyNum() {
        return replyNum;
    }

    public void setReplyNum(Integer replyNum) {
        this.replyNum = replyNum;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }
}
