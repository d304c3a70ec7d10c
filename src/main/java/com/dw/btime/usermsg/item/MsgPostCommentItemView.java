/*
 * Shows one community message as a user row (CommunityMsgUserInfoView) above a content card
 * (MsgPostInfoView). Host code registers click listeners, then calls one setInfo overload per
 * bind. Each overload fills both parts, stores the ids that a card click will report, and chooses
 * which listener the card click goes to. The overloads that show a post reinstall the default
 * post-detail click, because the question, answer and parent-task overloads replace it with their
 * own. The remaining getters and setters expose image-loader targets and direct setters for the
 * avatar, comment and post thumbnails.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.im.view.MsgParentTaskLikeItem;
import com.dw.btime.im.view.TreasuryMsgCommentItem;
import com.dw.core.imageloader.request.target.ITarget;

/**
 * The layout must contain R.id.user_view and R.id.post_view, and inflation must finish before any
 * setInfo call, because most overloads use both child views directly.
 */
public class MsgPostCommentItemView extends LinearLayout {
    private CommunityMsgUserInfoView userInfoView;
    private MsgPostInfoView postInfoView;

    /**
     * These listeners are read only when a click happens, so setting them after setInfo still
     * takes effect; the one exception is the brand-post overload, which hands
     * postDetailClickListener to the user row at bind time.
     */
    private MsgPostInfoView.OnPostDetailClickListener postDetailClickListener;
    private MsgPostInfoView.OnQuestionDetailClickListener questionDetailClickListener;
    private MsgPostInfoView.OnQbbClickListener qbbClickListener;

    /**
     * These ids are cached from the latest setInfo and read at click time; they are never reset,
     * so an item that lacks a value keeps the previous bind's id.
     */
    private long postId;
    private long questionId;
    private long answerId;
    /**
     * Only the brand-post overload assigns this; the other overloads leave whatever value it
     * already held.
     */
    private String logTrackInfo;


    public MsgPostCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPostDetailClickListener(MsgPostInfoView.OnPostDetailClickListener listener) {
        postDetailClickListener = listener;
    }

    public void setOnQuestionDetailClickListener(MsgPostInfoView.OnQuestionDetailClickListener questionDetailClickListener) {
        this.questionDetailClickListener = questionDetailClickListener;
    }

    public void setOnQbbClickListener(MsgPostInfoView.OnQbbClickListener listener) {
        qbbClickListener = listener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        userInfoView = (CommunityMsgUserInfoView) findViewById(R.id.user_view);
        postInfoView = (MsgPostInfoView) findViewById(R.id.post_view);
        // The default card click opens post detail with whatever postId and logTrackInfo hold when
        // the tap happens, not when the listener is set.
        postInfoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postDetailClickListener != null) {
                    postDetailClickListener.onPostDetailClick(postId, logTrackInfo);
                }
            }
        });
    }

    /**
     * Reinstalls the same default click as onFinishInflate. The null check lets it run safely
     * before inflation has finished.
     */
    public void resetPostClickListener() {
        if(postInfoView != null) {
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onPostDetailClick(postId, logTrackInfo);
                    }
                }
            });
        }
    }

    public void setIdeaMsgReplyClickListener(CommunityMsgUserInfoView.OnIdeaMsgReplyClickListener listener) {
        if(userInfoView != null) {
            userInfoView.setIdeaMsgReplyClickListener(listener);
        }
    }

    public void setOnShareTagClickListener(CommunityMsgUserInfoView.OnShareTagClickListener listener) {
        if(userInfoView != null) {
            userInfoView.setOnShareTagClickListener(listener);
        }
    }

    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener listener) {
        if(userInfoView != null) {
            userInfoView.setOnCommunityMsgThumbClickListener(listener);
        }
    }

    public void setInfo(MsgIdeaAnswerItem item) {
        if (item != null) {
            questionId = item.qid;
            postInfoView.setInfo(item);
            // Sends the card click to the question-detail listener with the cached qid.
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (questionDetailClickListener != null) {
                        questionDetailClickListener.onQuestionDetailClick(questionId);
                    }
                }
            });
            userInfoView.setInfo(item);
        }
    }

    /**
     * Article messages set no postId. Instead, the user row receives the article's itemId and
     * libType.
     */
    public void setInfo(TreasuryMsgCommentItem item) {
        resetPostClickListener();
        if (item != null) {
            postInfoView.setInfo(item.artItem);
            userInfoView.setInfo(item.replyItem);
            if (item.artItem != null) {
                userInfoView.setIdAndType(item.artItem.itemId, item.artItem.libType);
            }
        }
    }

    public void setInfo(MsgPostCommItem item) {
        resetPostClickListener();
        if (item != null) {
            postInfoView.setInfo(item.postItem);
            userInfoView.setInfo(item.commentItem);
            if (item.postItem != null) {
                postId = item.postItem.pid;
            }
        }
    }

    public void setInfo(MsgPostLikeItem item) {
        resetPostClickListener();
        if (item != null) {
            postInfoView.setInfo(item.postItem);
            userInfoView.setInfo(item.userItem, item.createTime);
            if (item.postItem != null) {
                postId = item.postItem.pid;
            }
        }
    }

    /**
     * This is the only overload that checks postInfoView and that clears the card click when the
     * item is null. Clicks report item.itemData to the qbb listener, so the commentId stored in
     * postId is not used by this card's click.
     */
    public void setInfo(MsgParentTaskLikeItem item) {
        if (postInfoView != null) {
            if (item != null) {
                postInfoView.setInfo(item.libCommentItem);
                userInfoView.setInfo(item.libUserItem, item.likeTime);
                if (item.libCommentItem != null) {
                    postId = item.libCommentItem.commentId;
                }
                postInfoView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (qbbClickListener != null) {
                            qbbClickListener.onQbbClick(item.itemData);
                        }
                    }
                });
            } else {
                postInfoView.setOnClickListener(null);
            }
        }
    }

    public void setInfo(MsgIdeaLikeAnswerItem item) {
        if (item != null) {
            questionId = item.qid;
            answerId = item.aid;
            postInfoView.setInfo(item);
            // Both answer overloads send the card click to onAnswerDetailClick on the post-detail
            // listener, passing qid and aid, e.g. (12, 34).
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onAnswerDetailClick(questionId, answerId);
                    }
                }
            });
            userInfoView.setInfo(item);
        }
    }

    public void setInfo(MsgIdeaCommentItem item) {
        if (item != null) {
            questionId = item.qid;
            answerId = item.aid;
            postInfoView.setInfo(item);
            postInfoView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onAnswerDetailClick(questionId, answerId);
                    }
                }
            });
            userInfoView.setInfo(item);
        }
    }

    public void setInfo(MsgCommunityBrandPostItem item) {
        resetPostClickListener();
        if(item != null) {
            postInfoView.setInfo(item);
            userInfoView.setInfo(item);
            postId = item.pid;
            logTrackInfo = item.logTrackInfoV2;
            // The listener is passed at bind time, so setOnPostDetailClickListener must be called
            // before this overload for the user row to receive it.
            userInfoView.setOnPostDetailClickListener(postDetailClickListener);
        }
    }

    public void setListener(CommunityMsgUserInfoView.OnCommunityMsgAvatarClickListener listener) {
        if (userInfoView != null) {
            userInfoView.setOnCommunityMsgAvatarClickListener(listener);
        }
    }

    public void setAvatar(Bitmap bitmap) {
        if (userInfoView != null) {
            // Wrapping the bitmap with getResources() gives the drawable the display's density.
            userInfoView.setAvatar(new BitmapDrawable(getResources(), bitmap));
        }
    }

    /**
     * Returns null before inflation has finished. Otherwise it returns the user row's avatar
     * target so an image loader can deliver into it.
     */
    public ITarget<Drawable> getAvatar() {
        if (userInfoView != null) {
            return userInfoView.getAvatarTarget();
        }
        return null;
    }

    public void setCommentPic(Drawable drawable) {
        if (userInfoView != null) {
            userInfoView.setCommentThumb(drawable);
        }
    }

    public ITarget<Drawable> getCommentPic() {
        if (userInfoView != null) {
            return userInfoView.getCommentTarget();
        }
        return null;
    }

    public void setPostPic(Drawable drawable) {
        if (postInfoView != null) {
            postInfoView.setPostThumb(drawable);
        }
    }

    /**
     * Returns null if the card view was not found. Otherwise it returns the card's thumbnail
     * target for the image loader.
     */
    public ITarget<Drawable> getPostPic() {
        if (postInfoView != null) {
            return postInfoView.getPostThumbTarget();
        }
        return null;
    }
}
