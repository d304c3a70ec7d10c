/*
 * Callback contract for user actions on community comments and replies, such as taps, likes, long
 * presses and closing. Implementers receive the comment, reply or user ids, or a jump URL, and
 * decide how to respond.
 */
package com.dw.btime.community.view;

import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;

public interface FeedsVideoCommentListener {
    //评论点击事件
    void onItemClick(CommunityCommentItem commentItem);

    //回复点击事件
    void onReply(long commentId, String commentTo, CommunityReplyItem replyItem);

    //评论点赞事件
    void onCommentLiked(long cmtId, long replyId, boolean liked);

    //长按回复点击事件
    void onLongReplyClick(long commentId, CommunityReplyItem reply);

    //回复"共几条回复"点击
    void onReplyMoreClick(long commentId);
    //点击关闭
    void onCloseClick();

    void onShareTagClick(String jumpUrl);

    void onAvatar(long userId);

}
