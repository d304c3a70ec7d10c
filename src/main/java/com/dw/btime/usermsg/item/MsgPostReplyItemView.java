/*
 * A list-row view for community and treasury messages that splits each message between two child
 * views found after inflation: a user header and a post/reply body. Each setInfo overload unpacks
 * one message item type. It sends the acting user's data to the header and the post, article or
 * comment data to the body. For treasury comment and reply items it also gives the header the
 * article id and library type. Listener setters and image-target getters forward to the matching
 * child. Those skip or return null before inflation, while setInfo uses the children without a
 * null check, so binding must wait until onFinishInflate has run.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.im.view.MsgParentTaskLikeItem;
import com.dw.btime.im.view.TreasuryMsgCommentItem;
import com.dw.btime.im.view.TreasuryMsgLikeItem;
import com.dw.btime.im.view.TreasuryMsgReplyItem;
import com.dw.core.imageloader.request.target.ITarget;

public class MsgPostReplyItemView extends LinearLayout {
    /**
     * Header child holding the avatar and user info; null until onFinishInflate runs.
     */
    private CommunityMsgUserInfoView userView;
    /**
     * Body child showing the post, article or comment the message refers to; null until
     * onFinishInflate runs.
     */
    private MsgReplyInfoView postReplyView;

    /**
     * Called before inflation, these forwarding setters do nothing, so the listener is dropped
     * rather than kept for later.
     */
    public void setOnPostDetailClickListener(MsgPostInfoView.OnPostDetailClickListener listener) {
        if(postReplyView!=null){
            postReplyView.setOnPostDetailClickListener(listener);
        }
    }

    public void setOnArtDetailClickListener(MsgPostInfoView.OnArtDetailClickListener listener) {
        if(postReplyView!=null){
            postReplyView.setOnArtDetailClickListener(listener);
        }
    }

    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener listener) {
        if(postReplyView!=null){
            postReplyView.setOnCommunityMsgThumbClickListener(listener);
        }
    }

    /**
     * Unlike the other three listener setters, this one goes to the header, not the body.
     */
    public void setIdeaMsgReplyClickListener(CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener listener) {
        if(userView !=null){
            userView.setIdeaMsgReplyClickListener(listener);
        }
    }

    public MsgPostReplyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The cast throws ClassCastException if the view under this id in the inflated layout is
        // of another type.
        userView = (CommunityMsgUserInfoView) findViewById(R.id.user_view);
        postReplyView = (MsgReplyInfoView) findViewById(R.id.post_reply_view);
    }

    /**
     * Reply-to-reply message: the replier goes in the header, and the body pairs the post with the
     * reply being answered.
     */
    public void setInfo(MsgDoubleReplyItem item) {
        if (item != null) {
            userView.setInfo(item.replyItem);
            postReplyView.setInfo(item.postItem, item.toReplyItem);
        }
    }

    public void setInfo(MsgPostCommentReplyItem item) {
        if (item != null) {
            userView.setInfo(item.replyItem);
            postReplyView.setInfo(item.postItem, item.commentItem);
        }
    }

    public void setInfo(TreasuryMsgCommentItem item) {
        if (item != null) {
            userView.setInfo(item.replyItem);
            postReplyView.setInfo(item.artItem, item.commentItem);
            // The id and library type are passed to the header only when an article is present.
            if(item.artItem != null){
                userView.setIdAndType(item.artItem.itemId, item.artItem.libType);
            }
        }
    }

    public void setInfo(MsgCommentLikeItem item) {
        if (item != null) {
            // Comment likes pass the creation time alongside the liking user.
            userView.setInfo(item.userItem, item.createTime);
            postReplyView.setInfo(item.postItem, item.commentItem);
        }
    }

    public void setInfo(TreasuryMsgReplyItem item) {
        if (item != null) {
            userView.setInfo(item.replyItem);
            postReplyView.setInfo(item.artItem, item.toReplyItem);
            if(item.artItem != null){
                userView.setIdAndType(item.artItem.itemId, item.artItem.libType);
            }
        }
    }

    public void setInfo(TreasuryMsgLikeItem item) {
        if (item != null) {
            // Treasury likes give the header the baby birthday and type together with the like
            // time.
            userView.setInfo(item.libUserItem, item.babyBirthday, item.babyType, item.likeTime);
            postReplyView.setInfo(item.libArtItem, item.libCommentItem);
        }
    }

    public void setInfo(MsgParentTaskLikeItem item) {
        if (item != null) {
            userView.setInfo(item.libUserItem, item.babyBirthday, item.babyType, item.likeTime);
            // Parent-task likes show only the liked comment in the body, with no article.
            postReplyView.setInfo(item.libCommentItem);
        }
    }

    public void setInfo(MsgIdeaLikeCommentItem item) {
        if (item != null) {
            // Idea items are passed whole to both children, which each read the fields they need.
            userView.setInfo(item);
            postReplyView.setInfo(item);
        }
    }

    public void setListener(CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener listener) {
       if(userView!=null){
           userView.setOnCommunityMsgAvatarClickListener(listener);
       }
    }

    /**
     * Returns the header's image-loading target so a loader can deliver the avatar; null before
     * inflation.
     */
    public ITarget<Drawable> getAvatar() {
        if(userView !=null){
            return userView.getAvatarTarget();
        }
        return null;
    }

    public void setAvatar(Bitmap bitmap) {
        if(userView !=null){
            // Wraps the bitmap with this view's resources so its density scaling matches the
            // display.
            userView.setAvatar(new BitmapDrawable(getResources(), bitmap));
        }
    }

    public ITarget<Drawable> getPostPic() {
        if(postReplyView!=null){
            return postReplyView.getPostPicTarget();
        }
        return null;
    }

    public void setPostPic(Drawable pic) {
        if(postReplyView!=null){
            postReplyView.setPostPic(pic);
        }
    }

    /**
     * Target for the comment image taken from the body, or null before inflation.
     */
    public ITarget<Drawable> getCommentPic() {
        if(postReplyView!=null){
            return postReplyView.getCommentPic();
        }
        return null;
    }

    public void setCommentPic(Drawable pic) {
        if(postReplyView!=null){
            postReplyView.setCommentPic(pic);
        }
    }

    public void setInfo(MsgIdeaReply2CommentItem item) {
        if (item != null) {
            userView.setInfo(item);
            postReplyView.setInfo(item);
        }
    }

    public void setInfo(MsgIdeaReply2ReplyItem item) {
        if (item != null) {
            userView.setInfo(item);
            postReplyView.setInfo(item);
        }
    }
}
