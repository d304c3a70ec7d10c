/*
 * Binds one row of a message list (a comment, reply, like, follow, answer or brand-post notice
 * from the community, idea or library features) into a RelativeLayout inflated from XML.
 * onFinishInflate looks up the child views and installs the click handlers once. Each setInfo
 * overload then calls resetInfo, copies ids, labels and log-track data from its item into fields,
 * and sets the texts and visibilities for that kind of message. The handlers read those fields at
 * tap time, so a tap reports whatever the latest bindings and setIdAndType left behind. Images are
 * loaded by the caller through the targets from getAvatarTarget and getCommentTarget, whose
 * results land in setAvatar and setCommentThumb. setInfo must not run before inflation finishes,
 * because the child view fields are null until then.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.community.view.BTMovementMethodNoSelection;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.idea.IDeaMgr;
import com.dw.btime.im.view.LibMsgUserItem;
import com.dw.btime.im.view.MsgReplyItem;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.lang.ref.SoftReference;
import java.util.Date;

/**
 * Implements the clickable-span listener so that a share tag appended to comment text in
 * setInfo(CommunityMsgCommentItem) can report back through onSpanClick. All other taps go through
 * the plain click listeners set in onFinishInflate and the interfaces declared below.
 */
public class CommunityMsgUserInfoView extends RelativeLayout implements BTClickSpanTextView.OnClickableSpanListener {
    /**
     * Child views are resolved by id in onFinishInflate and stay null until then, which is why the
     * two image setters check their views for null.
     */
    private MonitorTextView nameView;
    private TextView actionView;
    private TextView timeView;
    private MonitorTextView replyView;
    private BTClickSpanTextView contentView;
    private ImageView avatarView;
    private ImageView commentPicView;
    /**
     * The user reported by avatar and name taps and passed to onMsgReply. Each overload that has a
     * user id assigns it, but resetInfo does not clear it, so a binding without a user keeps the
     * previous value.
     */
    private long userId;
    /**
     * commentId appears both in the onMsgReply arguments and in the idea reply routing, where zero
     * means replying to the idea itself. resetInfo zeroes commentId but leaves replyId untouched.
     */
    private long commentId;
    private long replyId;
    /**
     * The pid of the last CommunityMsgCommentItem. onSpanClick accepts a span only when its tag
     * equals this value, because that overload tags the share span with the same pid.
     */
    private long postId;
    /**
     * Opaque values stored by setIdAndType and handed back unchanged to onMsgReply. No setInfo
     * overload and not resetInfo touches them.
     */
    private int type;
    private int id;
    /**
     * A prompt built from str_reply_format with the replier's name. It is passed to onMsgReply as
     * the label.
     */
    private String replyLabel;
    /**
     * Chooses the default avatar in setAvatar when loading yields no drawable. The idea overloads
     * set it to null, which falls to the female default.
     */
    private String gender;
    private ImageView lineView;
    private ImageView topLineView;


    /**
     * Share link and log-track data of the last post-style binding. onShareTagClick receives both,
     * and avatar and name taps also pass logTrackInfo.
     */
    private String shareUrl;
    private String logTrackInfo;
    //移动社区 视频版动态 二级评论 属性
    private long ideaId;
    /**
     * Both idea reply overloads set this from rid. When it is positive, the reply tap calls
     * onReply2Reply. When it is zero and a comment and a user are present, the tap calls
     * onReply2Comment.
     */
    private long rootReplyId;
    private long replyUserId;
    /**
     * The prompt forwarded to the idea reply callbacks. resetInfo sets it to an empty string
     * rather than null.
     */
    private String replyTitle;
    //移动社区品牌版动态Id
    private long brandPostId;

    /**
     * Only the XML-inflation constructor exists, so the view is created from a layout. linkColor
     * and the two image targets are field initialisers that run after super returns. Child lookups
     * wait for onFinishInflate.
     */
    public CommunityMsgUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // Children are resolved here, after the layout has added them. If the avatar, name,
        // picture or reply id is missing from the layout, findViewById returns null and the
        // listener setup below throws a NullPointerException.
        super.onFinishInflate();
        nameView = findViewById(R.id.comment_display_name);
        actionView = findViewById(R.id.comment_action);
        timeView = findViewById(R.id.time_tv);
        replyView = findViewById(R.id.reply_tv);
        contentView = findViewById(R.id.comment_tv);
        avatarView = findViewById(R.id.avatar);
        commentPicView = findViewById(R.id.comment_pic);
        lineView = findViewById(R.id.line);
        topLineView = findViewById(R.id.top_line);
        titleLayout = findViewById(R.id.layout_title);
        // Avatar and name share one behaviour: both report the bound userId and logTrackInfo.
        // These values are read when the tap happens, not captured here.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onMsgAvatarClick(userId, logTrackInfo);
                }
            }
        });
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null) {
                    avatarClickListener.onMsgAvatarClick(userId, logTrackInfo);
                }
            }
        });
        // Hands over the photo field. It is null until an overload with a picture assigns it, and
        // it is not cleared between bindings. Most overloads keep this view hidden.
        commentPicView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (thumbClickListener != null) {
                    thumbClickListener.onMsgThumbClick(photo);
                }
            }
        });

        // The plain callback fires only while ideaId is zero or below, which means non-idea rows.
        // The idea callback is then checked separately. With ideaId at zero none of its branches
        // match, so at most one path acts on a tap.
        replyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (avatarClickListener != null && ideaId <=0) {
                    avatarClickListener.onMsgReply(replyLabel, commentId, replyId, userId, type, id);
                }
                // Worked routing: an answer row sets ideaId to aid and leaves commentId at zero,
                // so ideaId 5 gives onComment(5). An idea comment with ideaId 5, commentId 7,
                // replyUserId 9 and rootReplyId 0 gives onReply2Comment. The same with rootReplyId
                // 3 gives onReply2Reply. A positive commentId with replyUserId zero matches no
                // branch, so the tap does nothing.
                if (ideaReplyClickListener != null) {
                    //1.评论评论
                    //2.回复评论
                    //3.二层评论
                    if (ideaId > 0 && commentId == 0) {
                        ideaReplyClickListener.onComment(ideaId);
                    }else if (ideaId > 0 && commentId > 0 && replyUserId > 0
                            && rootReplyId == 0 ) {
                        ideaReplyClickListener.onReply2Comment(ideaId, commentId, replyUserId, replyTitle);
                    }else if (ideaId > 0 && commentId > 0 && rootReplyId > 0 && replyUserId > 0) {
                        ideaReplyClickListener.onReply2Reply(ideaId, commentId, rootReplyId, replyTitle,replyUserId);
                    }

                }
            }
        });

    }

    /**
     * All callbacks are optional. Every handler checks its listener for null first, so an unset
     * listener turns the matching tap into a no-op.
     */
    private OnCommunityMsgAvatarClickListener avatarClickListener;
    private OnCommunityMsgThumbClickListener thumbClickListener;
    private OnIdeaMsgReplyClickListener ideaReplyClickListener;
    private OnShareTagClickListener shareTagClickListener;
    private MsgPostInfoView.OnPostDetailClickListener postDetailClickListener;
    /**
     * Resolved once per view when the field initialiser runs, after the super constructor, so
     * getResources is already available. Used as the colour of the share-tag span.
     */
    private int linkColor = getResources().getColor(R.color.text_link);

    /**
     * Receives avatar and name taps, and reply taps for non-idea rows. onMsgReply gets replyLabel,
     * commentId, replyId, userId, and the type and id stored by setIdAndType.
     */
    public interface OnCommunityMsgAvatarClickListener {
        void onMsgAvatarClick(long userId, String logTrackInfo);

        void onMsgReply(String label, long commentId, long replyId,
                        long userId, int type, int id);
    }

    /**
     * Handles reply taps on idea rows, split into three cases: commenting on the idea, replying to
     * a comment, and replying inside a comment's reply thread. The id fields checked in the reply
     * handler decide which method fires.
     */
    public interface OnIdeaMsgReplyClickListener {
        void onComment(long ideaId);
        void onReply2Comment(long ideaId, long commentId, long replyUid, String replyTitle);
        void onReply2Reply(long ideaId, long commentId, long rootReplyId, String replyTitle,long replyUid);
    }

    /**
     * Fired from onSpanClick when the share tag appended to a community comment is tapped and a
     * share URL is known.
     */
    public interface OnShareTagClickListener {
        void onShareTagClick(String url, String logTrackInfo);
    }

    /**
     * Receives the FileItem of the bound picture, which may be null or left over from an earlier
     * binding.
     */
    public interface OnCommunityMsgThumbClickListener {
        void onMsgThumbClick(FileItem photo);
    }

    /**
     * Each setter replaces any previous listener. Passing null disables the matching taps.
     */
    public void setOnCommunityMsgAvatarClickListener(OnCommunityMsgAvatarClickListener l) {
        avatarClickListener = l;
    }

    public void setOnCommunityMsgThumbClickListener(OnCommunityMsgThumbClickListener l) {
        thumbClickListener = l;
    }

    public void setIdeaMsgReplyClickListener(OnIdeaMsgReplyClickListener l) {
        ideaReplyClickListener = l;
    }

    public void setOnShareTagClickListener(OnShareTagClickListener l) {
        shareTagClickListener = l;
    }

    /**
     * Used only by the brand-post binding. Its title-area handler reads this field at tap time, so
     * the listener can be set before or after setInfo.
     */
    public void setOnPostDetailClickListener(MsgPostInfoView.OnPostDetailClickListener l) {
        postDetailClickListener = l;
    }

    /**
     * Binds a reply posted inside an idea comment's thread. ideaId comes from aid, rootReplyId and
     * replyId from rid, and replyUserId and userId from replyUid. So a positive rid with positive
     * comment and user ids routes the reply tap to onReply2Reply.
     */
    public void setInfo(MsgIdeaReply2ReplyItem item) {
        resetInfo();
        if (item != null) {
            // Idea items carry no gender, so the default avatar for these rows is the female
            // image.
            gender = null;
            //移动社区视频版动态 二层评论消息
            ideaId = item.aid;
            rootReplyId = item.rid;
            replyUserId = item.replyUid;
            replyTitle = getContext().getResources().getString(R.string
                    .str_reply_format, item.replyUserName);
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            commentId = item.commentId;
            replyId = item.rid;
            userId = item.replyUid;
            String labelName = item.replyUserName;
            long levelTag = item.replyUserLevel;
            Date babyBirthday = item.babyBirthday;
            int babyType = item.babyType;
            replyLabel = getResources().getString(R.string.str_reply_format, labelName);

            // Writes the head-size dimensions into the item's avatar FileItem, which changes the
            // caller's object. The same sizing step appears in every overload that has an avatar.
            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }
            // An empty name clears the name view and hides the action text. Otherwise the name
            // gets the str_idea_vector suffix when the replier's id equals item.quid.
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.reply_me);
                if (userId == item.quid) {
                    labelName += getResources().getString(R.string.str_idea_vector);
                }
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            // Joins the relative time and the baby age with the str_space_help separator. When the
            // time span is empty, the age stands alone. When the result is empty, the view becomes
            // INVISIBLE, which keeps its space in the layout instead of collapsing as GONE would.
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday, item.createTime,
                    babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            // A deleted reply hides the reply button, so no reply tap is possible. The content
            // shows the aite string followed by the deleted notice, sized by
            // CommunityUtils.fitTextView.
            if (item.isReplyDeleted) {
                BTViewUtils.setViewGone(replyView);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_community_msg_deleted);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                BTViewUtils.setViewVisible(replyView);
                if (!TextUtils.isEmpty(item.replyContent)) {
                    // The line limit is lifted because the same view may earlier have been bound
                    // by setInfo(MsgIdeaAnswerItem), which sets a three-line cap. Without this,
                    // the cap would carry over to this row.
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(item.replyContent.trim());
                } else {
                    contentView.setText("");
                }
            }
        }
    }

    /**
     * Same layout as the reply-to-reply binding, with one difference: the baby age gets a "Baby "
     * prefix when the language is not Chinese. The reply tap routes by rid: zero gives
     * onReply2Comment, positive gives onReply2Reply.
     */
    public void setInfo(MsgIdeaReply2CommentItem item) {
        resetInfo();
        if (item != null) {
            gender = null;
            //移动社区视频版动态 二层评论消息
            ideaId = item.aid;
            commentId = item.commentId;
            rootReplyId = item.rid;
            replyUserId = item.replyUid;
            replyTitle = getContext().getResources().getString(R.string
                    .str_reply_format, item.replyUserName);
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            replyId = item.rid;
            userId = item.replyUid;
            String labelName = item.replyUserName;
            long levelTag = item.replyUserLevel;
            Date babyBirthday = item.babyBirthday;
            int babyType = item.babyType;
            replyLabel = getResources().getString(R.string.str_reply_format, labelName);

            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.reply_me);
                if (userId == item.quid) {
                    labelName += getResources().getString(R.string.str_idea_vector);
                }
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday, item.createTime,
                    babyType);
            // The prefix is added before the time span is joined, so the line reads time,
            // separator, then the prefixed age. Even an empty age yields a non-empty line here.
            if (!LanguageConfig.isChinese()) {
                birthDes = "Baby " + birthDes;
            }
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            if (item.isReplyDeleted) {
                replyView.setVisibility(GONE);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_community_msg_deleted);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                replyView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(item.replyContent)) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(item.replyContent.trim());
                } else {
                    contentView.setText("");
                }
            }
        }
    }

    /**
     * A like on an idea answer shows only avatar, name, action and time. It is the only overload
     * that hides the reply, content, picture and separator views before the null check, so a null
     * item still leaves them hidden.
     */
    public void setInfo(MsgIdeaLikeAnswerItem item) {
        resetInfo();
        replyView.setVisibility(GONE);
        contentView.setVisibility(GONE);
        commentPicView.setVisibility(GONE);
        lineView.setVisibility(GONE);
        topLineView.setVisibility(GONE);
        if (item != null) {
            gender = null;
            userId = item.likeAnswerUserId;
            String labelName = item.likeAnswerUserName;
            Date babyBirthday = item.babyBirthday;
            int babyType = item.babyType;
            long levelTag = item.likeAnswerUserLevel;

            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }

            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.str_community_msg_zan);
                // The suffix marks the liker when their id equals item.quid.
                if (item.quid == item.likeAnswerUserId) {
                    labelName += getResources().getString(R.string.str_idea_vector);
                }
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday, item.createTime,
                    babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Delegates the level badge on the name to ProviderCommunityUtils.setLevelLabel. Overloads
     * without a user item pass -1, and setInfo(MsgReplyItem) passes 0 when libUserItem is absent.
     */
    private void setBigVBrand(long tag) {
        ProviderCommunityUtils.setLevelLabel(nameView, tag);
    }

    /**
     * A like on an idea comment. No idea-vector suffix is added, and ideaId stays at zero after
     * resetInfo, so the reply routing does nothing; the reply view is hidden anyway.
     */
    public void setInfo(MsgIdeaLikeCommentItem item) {
        resetInfo();
        if (item != null) {
            replyView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);
            gender = null;
            userId = item.likeUid;
            String labelName = item.likeUserName;
            Date babyBirthday = item.babyBirthday;
            int babyType = item.babyType;
            long levelTag = item.likeUserLevel;

            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }

            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.str_community_msg_zan);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday, item.createTime,
                    babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A comment on one of the user's ideas. replyUserId and userId both come from commentUserId,
     * and rootReplyId stays zero. So a reply tap goes to onReply2Comment when cid and the
     * commenter id are positive, and to onComment when cid is zero.
     */
    public void setInfo(MsgIdeaCommentItem item) {
        resetInfo();
        if (item != null) {
            gender = null;
            ideaId = item.aid;
            commentId = item.cid;
            replyUserId = item.commentUserId;
            replyTitle = getContext().getResources().getString(R.string
                    .str_reply_format, item.commentUserName);
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            userId = item.commentUserId;
            String labelName = item.commentUserName;
            long levelTag = item.commentUserLevel;
            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }

            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.comment_me);
                if (userId == item.quid) {
                    labelName += getResources().getString(R.string.str_idea_vector);
                }
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), item.babyBirthday,
                    item.createTime, item.babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            // Content goes through a StringBuilder, so a null commentContent leaves the builder
            // empty. The TextUtils.isEmpty check below then treats that as no text.
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(item.commentContent)) {
                sb.append(item.commentContent);
            }
            replyView.setVisibility(VISIBLE);
            if (item.isDelete) {
                replyView.setVisibility(GONE);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_community_msg_deleted);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                replyView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(sb)) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(sb.toString().trim());
                } else {
                    contentView.setText("");
                }
            }
            // The picture shows only when the comment has a photo and is not deleted. The photo
            // gets the thumbnail sizes and becomes the value a thumb tap reports. With no
            // commentPhoto, the field keeps whatever an earlier binding left.
            if (item.commentPhoto != null) {
                photo = item.commentPhoto;
                photo.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_comment_pic_width);
                photo.displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_comment_pic_height);
                if (item.isDelete) {
                    BTViewUtils.setViewGone(commentPicView);
                } else {
                    commentPicView.setVisibility(VISIBLE);
                }
            } else {
                commentPicView.setVisibility(GONE);
            }

        }
    }

    /**
     * An answer to an idea. ideaId is set but commentId stays zero, so when aid is positive the
     * reply tap calls onComment(aid) and never onMsgReply.
     */
    public void setInfo(MsgIdeaAnswerItem item) {
        resetInfo();
        if (item != null) {
            ideaId = item.aid;
            gender = null;
            contentView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            userId = item.answerUserId;
            String labelName = item.answerUserName;
            long levelTag = item.answerLevel;

            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }


            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.answer_me);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), item.mAnswerBabyBirthday,
                    item.createTime, item.mAnswerBabyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(item.answerContent)) {
                sb.append(item.answerContent);
            }
            replyView.setVisibility(VISIBLE);
            // Deletion is judged by IDeaMgr.isDeleted on the status code, and the answer-specific
            // deleted string is shown.
            if (IDeaMgr.isDeleted(item.status)) {
                replyView.setVisibility(GONE);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_answer_msg_deleted);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                if (!TextUtils.isEmpty(sb)) {
                    // Answers are capped at three lines with a trailing ellipsis. The other
                    // overloads restore the line limit, but only this one sets ellipsize.
                    contentView.setMaxLines(3);
                    contentView.setEllipsize(TextUtils.TruncateAt.END);
                    contentView.setBTText(sb.toString().trim());
                } else {
                    contentView.setText("");
                }
            }

            // Sizes the answer photo to the comment-thumbnail dimensions and stores it as the
            // value a thumb tap reports.
            if (item.answerPhoto != null) {
                photo = item.answerPhoto;
                photo.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_comment_pic_width);
                photo.displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_comment_pic_height);
            }

            BTViewUtils.setViewGone(commentPicView);
        }
    }

    /**
     * A community user who liked something, with the event date supplied by the caller rather than
     * taken from the item. The baby age comes from ConfigDateUtils.getBabyAge without a reference
     * time, unlike the overloads that pass createTime. Gender is taken from the item for the
     * default avatar.
     */
    public void setInfo(MsgCommunityUserItem item, Date date) {
        resetInfo();
        if (item != null) {
            replyView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);
            userId = item.uid;
            String labelName = item.displayName;
            gender = item.gender;
            Date babyBirthday = item.babyBirth;
            int babyType = item.babyType;
            long levelTag = item.level;
            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }

            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.str_community_msg_zan);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), date);
            String birthDes = ConfigDateUtils.getBabyAge(getContext(), babyBirthday,
                    babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Library-side variant with the same like layout. It uses screenName and
     * BTDateUtils.getBabyAge, again without a reference time.
     */
    public void setInfo(LibMsgUserItem item, Date date) {
        resetInfo();
        if (item != null) {
            replyView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);
            userId = item.uid;
            String labelName = item.screenName;
            gender = item.gender;
            Date babyBirthday = item.babyBirth;
            int babyType = item.babyType;
            long levelTag = item.level;
            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }

            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.str_community_msg_zan);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), date);
            String birthDes = BTDateUtils.getBabyAge(getContext(), babyBirthday,
                    babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * Variant where the caller supplies the baby's birthday and type separately. The age is
     * computed relative to the given date, which is also used for the time span.
     */
    public void setInfo(LibMsgUserItem item, Date babyBirthday, int babyType, Date date) {
        resetInfo();
        if (item != null) {
            replyView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);
            userId = item.uid;
            String labelName = item.screenName;
            gender = item.gender;
            long levelTag = item.level;
            if(item.avatarItem != null) {
                item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_width);
                item.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen
                        .community_msg_list_item_head_height);
            }

            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.str_community_msg_zan);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), date);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday,
                    date, babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A follow notice, and the only overload that shows lineView and topLineView. User data comes
     * from userItem. When userItem is null, the name is cleared, the action is hidden and level -1
     * is passed, while userId and gender are not reassigned.
     */
    public void setInfo(CommunityFollowItem item) {
        resetInfo();
        if (item != null) {
            replyView.setVisibility(GONE);
            contentView.setVisibility(GONE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(VISIBLE);
            topLineView.setVisibility(VISIBLE);
            String labelName = null;
            Date babyBirthday = item.followBabyBirthDay;
            int babyType = item.followBabyType;
            long levelTag = -1;
            if (item.userItem != null) {
                gender = item.userItem.gender;
                labelName = item.userItem.displayName;
                levelTag = item.userItem.level;
                userId = item.userItem.uid;
                if(item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_list_item_head_width);
                    item.userItem.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen.
                            community_msg_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.str_community_msg_follow);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);
            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday,
                    item.createTime, babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
        }
    }

    /**
     * A comment on a community post. It records shareUrl, postId and logTrackInfo for the share
     * tag and avatar taps, and zeroes replyId so onMsgReply targets the comment itself. commentId,
     * userId, gender and replyLabel are assigned only when userItem is present.
     */
    public void setInfo(CommunityMsgCommentItem item) {
        resetInfo();
        if (item != null) {
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(VISIBLE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            shareUrl = item.shareBTUrl;
            postId = item.pid;
            logTrackInfo = item.logTrackInfoV2;
            String labelName = null;
            Date babyBirthday = item.babyBirthday;
            int babyType = item.babyType;
            long levelTag = -1;
            if (item.userItem != null) {
                gender = item.userItem.gender;
                userId = item.userItem.uid;
                commentId = item.commentId;
                replyId = 0;
                labelName = item.userItem.displayName;
                levelTag = item.userItem.level;
                replyLabel = getResources().getString(R.string.str_reply_format, labelName);
                if(item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_list_item_head_width);
                    item.userItem.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen.
                            community_msg_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.comment_me);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday,
                    item.createTime, babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            StringBuilder sb = new StringBuilder();
            // Content segments are joined with no separator. A null list gives empty content.
            if (item.contents != null) {
                for (String str : item.contents) {
                    sb.append(str);
                }
            }
            boolean deleted = CommunityUtils.isDeleted(item.status);
            if (deleted) {
                replyView.setVisibility(GONE);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_community_msg_deleted);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                replyView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(sb)) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(sb.toString().trim());
                } else {
                    contentView.setText("");
                }

                // The tag is appended after the community_space_1 spacer, and only the tag's own
                // characters become clickable. For example, with 10 characters already shown and a
                // one-character spacer, start is 11 and end is 11 plus the tag length. The span
                // carries item.pid, which onSpanClick compares against postId.
                if(!TextUtils.isEmpty(item.shareTag)){
                    CharSequence contents = contentView.getText();
                    CharSequence show = contents + getResources().getString(R.string
                            .community_space_1);
                    int start = show.length();
                    int end = (show + item.shareTag).length();
                    contentView.setBTText(show + item.shareTag);
                    // This view becomes the span listener. The spannable reset comes after the new
                    // text is set, so the span offsets computed above refer to that text.
                    contentView.setOnClickableSpanListener(this);
                    contentView.resetSpannableString();
                    contentView.addClickableSpan(linkColor, start, end,
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE, item.pid);
                    // The shared BTMovementMethodNoSelection instance is installed after
                    // setup(false), and it handles taps on the span.
                    BTMovementMethodNoSelection mNoSelection = BTMovementMethodNoSelection.getInstance();
                    contentView.setup(false);
                    contentView.setMovementMethod(mNoSelection);
                }
            }

            // Only the first entry of fileItemList becomes the thumbnail, and none is shown for
            // deleted comments. The local photo shadows the field; this.photo is what thumb taps
            // report.
            if (!deleted && item.fileItemList != null && !item.fileItemList.isEmpty()) {
                FileItem photo = item.fileItemList.get(0);
                this.photo = photo;
                if (photo != null) {
                    photo.displayWidth = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_comment_pic_width);
                    photo.displayHeight = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_comment_pic_height);
                }
                commentPicView.setVisibility(VISIBLE);
            } else {
                commentPicView.setVisibility(GONE);
            }
        }
    }

    /**
     * A reply in a community thread. commentId and replyId come straight from the item, so
     * onMsgReply can target the reply. userId, the level and replyLabel are set only when userItem
     * is present. The content comes from item.data.
     */
    public void setInfo(CommunityMsgReplyItem item) {
        resetInfo();
        if (item != null) {
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            String labelName = null;
            long levelTag = -1;
            Date babyBirthday = item.babyBirthday;
            int babyType = item.babyType;
            commentId = item.commentId;
            replyId = item.replyId;

            if (item.userItem != null) {
                userId = item.userItem.uid;
                labelName = item.userItem.displayName;
                levelTag = item.userItem.level;
                replyLabel = getResources().getString(R.string.str_reply_format, labelName);
                if(item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_list_item_head_width);
                    item.userItem.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen.
                            community_msg_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.reply_me);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday,
                    item.createTime, babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            if (CommunityUtils.isDeleted(item.status)) {
                replyView.setVisibility(GONE);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_community_msg_deleted);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                replyView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(item.data)) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(item.data.trim());
                } else {
                    contentView.setText("");
                }
            }
        }
    }

    /**
     * The title area, found in onFinishInflate. Only the brand-post binding attaches a click
     * handler to it.
     */
    private View titleLayout;
    /**
     * A brand-post notice. It shows only the relative time, without baby age, and hides the
     * content and reply views after the common setup. Its title area opens the post through
     * onPostDetailClick.
     */
    public void setInfo(MsgCommunityBrandPostItem item) {
        resetInfo();
        if (item != null) {
            logTrackInfo = item.brandPostLogTrackInfo;
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);
            String labelName = null;
            long levelTag = -1;
            if (item.userItem != null) {
                userId = item.userItem.uid;
                labelName = item.userItem.displayName;
                levelTag = item.userItem.level;
                if(item.userItem.avatarItem != null) {
                    item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_list_item_head_width);
                    item.userItem.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen.
                            community_msg_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.brand_post_me);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            if (!TextUtils.isEmpty(timeDes)) {
                timeView.setText(timeDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            replyView.setVisibility(GONE);
            BTViewUtils.setViewGone(contentView);
            if(item != null) {
                brandPostId = item.pid;
                // The handler reads brandPostId from the field and logTrackInfoV2 from the item
                // captured at bind time. Each brand-post binding replaces the previous handler.
                titleLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (postDetailClickListener != null) {
                            postDetailClickListener.onPostDetailClick(brandPostId, item.logTrackInfoV2);
                        }
                    }
                });
            }
        }
    }

    /**
     * Values stored here survive every setInfo call and resetInfo. They reach the outside only
     * through onMsgReply.
     */
    public void setIdAndType(int id, int type) {
        this.type = type;
        this.id = id;
    }

    /**
     * A library reply message. Baby birthday, baby type, gender and level come from libUserItem,
     * and default to null, 0 and 0 when it is absent. Deletion is judged by
     * TreasuryMgr.isMsgDelete.
     */
    public void setInfo(MsgReplyItem item) {
        resetInfo();
        if (item != null) {
            contentView.setVisibility(VISIBLE);
            commentPicView.setVisibility(GONE);
            lineView.setVisibility(GONE);
            topLineView.setVisibility(GONE);

            String labelName = null;
            long levelTag = 0;
            Date babyBirthday = null;
            int babyType = 0;
            commentId = item.commentId;
            replyId = item.replyId;

            if (item.libUserItem != null) {
                userId = item.libUserItem.uid;
                labelName = item.libUserItem.screenName;
                gender = item.libUserItem.gender;
                babyBirthday = item.libUserItem.babyBirth;
                babyType = item.libUserItem.babyType;
                replyLabel = getResources().getString(R.string.str_reply_format, labelName);
                levelTag = item.libUserItem.level;
                if(item.libUserItem.avatarItem != null) {
                    item.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen
                            .community_msg_list_item_head_width);
                    item.libUserItem.avatarItem .displayHeight = getResources().getDimensionPixelSize(R.dimen.
                            community_msg_list_item_head_height);
                }
            }
            if (!TextUtils.isEmpty(labelName)) {
                actionView.setText(R.string.reply_me);
                nameView.setBTTextSmall(labelName);
                BTViewUtils.setViewVisible(actionView);
            } else {
                nameView.setText("");
                BTViewUtils.setViewGone(actionView);
            }
            setBigVBrand(levelTag);

            CharSequence timeDes = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String birthDes = ConfigUtils.getBabyAge(getContext(), babyBirthday,
                    item.createTime, babyType);
            if (!TextUtils.isEmpty(timeDes)) {
                birthDes = timeDes + getResources().getString(R.string.str_space_help) + birthDes;
            }
            if (!TextUtils.isEmpty(birthDes)) {
                timeView.setText(birthDes);
                timeView.setVisibility(VISIBLE);
            } else {
                timeView.setText("");
                timeView.setVisibility(INVISIBLE);
            }
            if (TreasuryMgr.isMsgDelete(item.status)) {
                replyView.setVisibility(GONE);
                String deletedStr = getResources().getString(R.string.aite) +
                        getResources().getString(R.string.str_community_msg_deleted);
                contentView.setMaxLines(Integer.MAX_VALUE);
                contentView.setText(deletedStr);
                CommunityUtils.fitTextView(getContext(), contentView, true);
            } else {
                replyView.setVisibility(VISIBLE);
                if (!TextUtils.isEmpty(item.data)) {
                    contentView.setMaxLines(Integer.MAX_VALUE);
                    contentView.setBTText(item.data.trim());
                } else {
                    contentView.setText("");
                }
            }
        }
    }

    /**
     * The image-loader target for the comment thumbnail. One instance is kept per view, so
     * getCommentTarget returns the same object each time. Every result, null included, goes to
     * setCommentThumb.
     */
    private SimpleITarget<Drawable> commentTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable loadItem, int type) {
            setCommentThumb(loadItem);
        }
    };

    public ITarget<Drawable> getCommentTarget() {
        return commentTarget;
    }

    /**
     * The null check covers results that arrive before onFinishInflate. A null drawable shows the
     * thumb_color placeholder in place of whatever image was there.
     */
    public void setCommentThumb(Drawable result) {
        if (commentPicView == null)
            return;
        if (result == null) {
            commentPicView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            commentPicView.setImageDrawable(result);
        }
    }

    /**
     * Returns this view's avatar target, whose results are passed to setAvatar.
     */
    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * A null result falls back to the default bitmap from getDefaultAvatar, chosen by the gender
     * left by the latest binding.
     */
    public void setAvatar(Drawable result) {
        if (avatarView == null)
            return;
        if (result == null) {
            avatarView.setImageBitmap(getDefaultAvatar(gender));
        } else {
            avatarView.setImageDrawable(result);
        }
    }

    // Cached default avatars: male for a male gender, female otherwise
    private Bitmap getDefaultAvatar(String gender) {
        // SoftReference lets the collector reclaim the bitmap under memory pressure. So each
        // branch decodes again when the reference is missing, cleared, or its bitmap is recycled.
        // The freshly decoded local is returned instead of rereading the reference, so the caller
        // gets the bitmap even if the reference is cleared at once.
        if (!TextUtils.isEmpty(gender)) {
            if (ConfigUtils.isMan(gender)) {
                if (null == manAvatarRef || null == manAvatarRef.get() || manAvatarRef.get().isRecycled()) {
                    Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_relative_default_m);
                    manAvatarRef = new SoftReference<>(defaultAvatar);
                    return defaultAvatar;
                }
                return manAvatarRef.get();
            } else {
                if (null == womanAvatarRef || null == womanAvatarRef.get() || womanAvatarRef.get().isRecycled()) {
                    Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_relative_default_f);
                    womanAvatarRef = new SoftReference<>(defaultAvatar);
                    return defaultAvatar;
                }
                return womanAvatarRef.get();
            }
        } else {
            if (null == womanAvatarRef || null == womanAvatarRef.get() || womanAvatarRef.get().isRecycled()) {
                Bitmap defaultAvatar = BitmapFactory.decodeResource(getResources(),
                        R.drawable.ic_relative_default_f);
                womanAvatarRef = new SoftReference<>(defaultAvatar);
                return defaultAvatar;
            }
            return womanAvatarRef.get();
        }
    }

    /**
     * The image-loader target for the avatar. Every result, null included, goes to setAvatar,
     * which substitutes the default image for null.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable loadItem, int type) {
            setAvatar(loadItem);
        }
    };

    /**
     * Per-instance caches, so two rows each decode and hold their own copy of a default bitmap.
     */
    private SoftReference<Bitmap> manAvatarRef;
    private SoftReference<Bitmap> womanAvatarRef;
    /**
     * The thumbnail FileItem last assigned by an overload that has a picture. It is passed as-is
     * to onMsgThumbClick.
     */
    private FileItem photo;

    /**
     * id is the tag given to addClickableSpan. The share callback fires only when that tag matches
     * the bound postId and shareUrl is non-empty.
     */
    @Override
    public void onSpanClick(long id) {
        if (shareTagClickListener != null && id == postId) {
            if (!TextUtils.isEmpty(shareUrl)) {
                shareTagClickListener.onShareTagClick(shareUrl, logTrackInfo);
            }
        }
    }

    /**
     * Clears only the idea reply-routing state, so taps are not routed with an earlier idea's ids;
     * ideaId back at zero re-enables the onMsgReply path. userId, replyId, postId, gender,
     * replyLabel, shareUrl, logTrackInfo, photo and the type/id pair are left as they were.
     */
    private void resetInfo() {
        ideaId = 0;
        commentId = 0;
        rootReplyId = 0;
        replyUserId = 0;
        replyTitle = "";
    }
}
