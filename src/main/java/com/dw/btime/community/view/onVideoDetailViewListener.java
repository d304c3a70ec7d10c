/*
 * Callbacks a video detail view raises for comment, avatar, like, share, follow and ad actions,
 * passing the post or user ids, the item or the link each action needs.
 */
package com.dw.btime.community.view;

import com.dw.btime.community.item.FeedsVideoItem;

public interface onVideoDetailViewListener {

    public void addCommentClick(long postId);

    public void onCommentClick(long postId, int position);

    public void onAvatarClick(long userId);

    public void onLikeClick(long postId, long uid, boolean isLike);

    public void onShareClick(FeedsVideoItem item);

    public void onFollowClick(long followStatus, long followedUid);

    public void onAdClose();

    public void onAdJump(String link);

}
