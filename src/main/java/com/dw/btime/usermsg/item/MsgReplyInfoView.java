/*
 * Binds one of several community or idea message models into a compound row made of a
 * reply/comment text line, an optional comment picture and an embedded MsgPostInfoView for the
 * parent post, article or answer. Each setInfo overload builds a SpannableString with colored name
 * segments, toggles the picture and stores the ids or item that the click handlers later read.
 * infoType and ideaMode are shared state: setInfo sets them, and the click handler and the
 * post-picture fallback read them afterwards. Image loading is asynchronous, so the view exposes
 * two loader targets that route loaded drawables back into the post thumb and the comment picture.
 */
package com.dw.btime.usermsg.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.bridge.utils.CommunityUtils;
import com.dw.btime.im.view.LibArtItem;
import com.dw.btime.im.view.MsgCommentItem;
import com.dw.btime.im.view.MsgParentTaskCommentItem;
import com.dw.btime.im.view.MsgReplyItem;
import com.dw.btime.treasury.TreasuryMgr;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ScreenUtils;

/**
 * Expects its layout to contain views with ids reply_info, reply_pic and post_view.
 * onFinishInflate must run before any setInfo call, because every overload dereferences the child
 * views it finds.
 */
public class MsgReplyInfoView extends RelativeLayout {
    private MonitorTextView infoView;
    private ImageView picView;
    private MsgPostInfoView postView;

    /**
     * Listeners are optional and may stay null; every call site null-checks them, so an unset
     * listener just makes the click do nothing.
     */
    private MsgPostInfoView.OnPostDetailClickListener postDetailClickListener;
    private MsgPostInfoView.OnArtDetailClickListener artDetailClickListener;
    private CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener msgThumbClickListener;

    /**
     * postId, qid, aid, artItem and thumbFile are kept across setInfo calls and are only
     * overwritten by the overloads that read them, so a recycled row keeps older values until the
     * matching overload runs again.
     */
    private long postId;
    private long qid;
    private long aid;
    // 1: idea answer message, 0: post / article message
    private int infoType = 0;

    private LibArtItem artItem;
    private FileItem thumbFile;
    /**
     * When true, a null post picture is replaced with the idea default drawable in setPostPic;
     * only the three idea overloads set it.
     */
    private boolean ideaMode;
    /**
     * Padding of infoView exactly as inflated, captured once so the non-deleted branches can undo
     * the tighter padding applied to deleted messages.
     */
    private int infoPaddingLeft;
    private int infoPaddingTop;
    private int infoPaddingRight;
    private int infoPaddingBottom;

    /**
     * Only the (Context, AttributeSet) constructor exists, so the view is meant to be inflated
     * from XML, not built in code.
     */
    public MsgReplyInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        infoView = (MonitorTextView) findViewById(R.id.reply_info);
        // Read here, before any setInfo changes the padding, so the saved values are the layout's
        // originals.
        infoPaddingLeft = infoView.getPaddingLeft();
        infoPaddingTop = infoView.getPaddingTop();
        infoPaddingRight = infoView.getPaddingRight();
        infoPaddingBottom = infoView.getPaddingBottom();
        picView = (ImageView) findViewById(R.id.reply_pic);
        postView = (MsgPostInfoView) findViewById(R.id.post_view);
        // One handler serves every bound type; it decides at click time from infoType, so it
        // always follows the most recent setInfo call.
        postView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Idea messages open the answer identified by the qid and aid stored by the idea
                // overloads.
                if (infoType == 1) {
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onAnswerDetailClick(qid, aid);
                    }
                } else {
                    // For type 0 both listeners are notified when set: the post listener gets
                    // postId (0 if no MsgPostItem was ever bound) and the article listener gets
                    // artItem (null if no LibArtItem was ever bound).
                    if (postDetailClickListener != null) {
                        postDetailClickListener.onPostDetailClick(postId, null);
                    }
                    if (artDetailClickListener != null) {
                        artDetailClickListener.onArtDetailClick(artItem);
                    }
                }
            }
        });
        // Hands over thumbFile, the same FileItem object whose display size setInfo wrote, so the
        // receiver sees those sizes.
        picView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (msgThumbClickListener != null) {
                    msgThumbClickListener.onMsgThumbClick(thumbFile);
                }
            }
        });
    }

    public void setOnArtDetailClickListener(MsgPostInfoView.OnArtDetailClickListener l) {
        artDetailClickListener = l;
    }

    public void setOnPostDetailClickListener(MsgPostInfoView.OnPostDetailClickListener l) {
        postDetailClickListener = l;
    }

    public void setOnCommunityMsgThumbClickListener(CommunityMsgUserInfoView.OnCommunityMsgThumbClickListener l) {
        msgThumbClickListener = l;
    }

    /**
     * Shows "name:comment" for a community post comment. If commentItem is null only the post part
     * is updated and the text and picture keep whatever an earlier call set.
     */
    public void setInfo(MsgPostItem post, CommunityMsgCommentItem commentItem) {
        ideaMode = false;
        infoType = 0;
        // A null post leaves postId and the embedded post view unchanged from the previous bind.
        if (post != null) {
            postId = post.pid;
            postView.setInfo(post);
        }
        if (commentItem != null) {
            String userName = "";
            if (commentItem.userItem != null) {
                userName = commentItem.userItem.displayName;
            }

            // Only the first file of the list is used as the thumbnail; a list with several
            // pictures still shows one.
            if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                thumbFile = commentItem.fileItemList.get(0);
                if (thumbFile != null) {
                    int picWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    int picHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                    // Writes the display size onto the shared FileItem itself rather than a copy,
                    // so every holder of that object sees the comment-picture dimensions.
                    thumbFile.displayWidth = picWidth;
                    thumbFile.displayHeight = picHeight;
                }
                picView.setVisibility(VISIBLE);
            } else {
                picView.setVisibility(GONE);
            }

            // The name always ends with the str_community_maohao separator, even when no user is
            // attached and userName stays empty.
            String name = userName + getResources().getString(R.string.str_community_maohao);
            StringBuilder comments = new StringBuilder();
            if (commentItem.contents != null) {
                // All content fragments are joined with no separator between them.
                for (String comment : commentItem.contents) {
                    comments.append(comment);
                }
            }

            // A deleted comment hides the picture even if a file was attached and swaps the text
            // for R.string.aite followed by the deleted-message string.
            boolean isDelete = CommunityUtils.isDeleted(commentItem.status);
            if (isDelete) {
                picView.setVisibility(GONE);
                comments.setLength(0);
                comments.append(getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted));
            }
            if (!TextUtils.isEmpty(comments)) {
                // Only the comment is trimmed, so name.length() still marks exactly where the name
                // ends; for a name of length 4 the span covers indices 0 to 4 and the comment
                // starts at 4.
                String content = name + comments.toString().trim();
                int nameLen = name.length();
                SpannableString temp = new SpannableString(content);
                // The exclusive flag keeps the name color from spreading onto text inserted at its
                // edges; the string is not edited afterwards, so only the range matters.
                temp.setSpan(new ForegroundColorSpan(-10066330), 0,
                        nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                // Deleted text uses single line spacing and then goes through
                // CommunityUtils.fitTextView; normal text uses a 1.2 multiplier.
                if (isDelete) {
                    infoView.setLineSpacing(0F, 1.0f);
                    // The branch below puts back the padding the view was inflated with.
                    infoView.setPadding(ScreenUtils.dp2px(getContext(), 6), ScreenUtils.dp2px(getContext(), 1), 0, ScreenUtils.dp2px(getContext(), 3));
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                    infoView.setPadding(infoPaddingLeft, infoPaddingTop, infoPaddingRight, infoPaddingBottom);
                }
            } else {
                // Empty comment text clears and hides the line so a recycled row does not show
                // stale text.
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows "user reply toUser:text" for a community reply. The comment picture is always hidden
     * for replies, but thumbFile is left as it was.
     */
    public void setInfo(MsgPostItem post, CommunityMsgReplyItem replyItem) {
        ideaMode = false;
        infoType = 0;
        if (post != null) {
            postId = post.pid;
            postView.setInfo(post);
        }
        picView.setVisibility(GONE);

        if (replyItem != null) {
            // Empty names are replaced with two copies of R.string.str_space_help so each colored
            // segment keeps a nonzero width.
            String space = getResources().getString(R.string.str_space_help);
            String first = replyItem.userName;
            // Built before the emptiness check below, which replaces the whole segment when
            // userToName is null or empty, so a null name never reaches the screen as the text
            // "null".
            String second = replyItem.userToName
                    + getResources().getString(R.string.str_community_maohao);
            String third = getResources().getString(R.string.str_community_reply);
            String last = replyItem.data;
            if (TextUtils.isEmpty(first)) {
                first = space + space;
            }
            if (TextUtils.isEmpty(replyItem.userToName)) {
                second = space + space;
            }
            // Deletion only replaces the reply body; the user names stay visible.
            boolean isDelete = CommunityUtils.isDeleted(replyItem.status);
            if (isDelete) {
                last = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
            }
            // With no body text the line is cleared, but unlike the comment overloads its
            // visibility is left as it was.
            if (!TextUtils.isEmpty(last)) {
                int firstLen = first.length();
                int secondLen = second.length();
                // Segment boundaries in display order first, third, second: with first of length 3
                // and third of length 2, firstAndThird is 5 and second is colored from 5 to 5 plus
                // its own length.
                int firstAndThird = (first + third).length();
                String content = first + third + second + last.trim();
                SpannableString temp = new SpannableString(content);
                // Three spans color the two names alike and the reply word between them with a
                // second color; the body after them keeps the view's default color.
                temp.setSpan(new ForegroundColorSpan(-10066330), 0, firstLen,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(-15198184), firstLen, firstAndThird,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(-10066330), firstAndThird,
                        firstAndThird + secondLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                if (isDelete) {
                    infoView.setLineSpacing(0F, 1.0f);
                    infoView.setPadding(ScreenUtils.dp2px(getContext(), 6), ScreenUtils.dp2px(getContext(), 1), 0, ScreenUtils.dp2px(getContext(), 3));
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                    infoView.setPadding(infoPaddingLeft, infoPaddingTop, infoPaddingRight, infoPaddingBottom);
                }
            } else {
                infoView.setText("");
            }
        }
    }

    /**
     * Same layout as the post comment overload but for an article comment: the article item is
     * stored for the click handler, and deletion is tested with TreasuryMgr.isMsgDelete instead of
     * CommunityUtils.isDeleted.
     */
    public void setInfo(LibArtItem post, MsgCommentItem commentItem) {
        ideaMode = false;
        infoType = 0;
        if (post != null) {
            artItem = post;
            postView.setInfo(post);
        }
        if (commentItem != null) {
            String userName = "";
            // The display name comes from libUserItem.screenName, not from userItem.displayName.
            if (commentItem.libUserItem != null) {
                userName = commentItem.libUserItem.screenName;
            }

            if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                thumbFile = commentItem.fileItemList.get(0);
                if (thumbFile != null) {
                    int picWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    int picHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                    thumbFile.displayWidth = picWidth;
                    thumbFile.displayHeight = picHeight;
                }
                picView.setVisibility(VISIBLE);
            } else {
                picView.setVisibility(GONE);
            }

            String name = userName + getResources().getString(R.string.str_community_maohao);
            StringBuilder comments = new StringBuilder();
            if (commentItem.contents != null) {
                for (String comment : commentItem.contents) {
                    comments.append(comment);
                }
            }

            boolean isDelete = TreasuryMgr.isMsgDelete(commentItem.status);
            if (isDelete) {
                picView.setVisibility(GONE);
                comments.setLength(0);
                comments.append(getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted));
            }
            if (!TextUtils.isEmpty(comments)) {
                String content = name + comments.toString().trim();
                int nameLen = name.length();
                SpannableString temp = new SpannableString(content);
                temp.setSpan(new ForegroundColorSpan(-10066330), 0,
                        nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                // This branch sets only line spacing; it never calls setPadding, so the padding
                // stays at whatever an earlier call left on the view.
                if (isDelete) {
                    infoView.setLineSpacing(0F, 1.0f);
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                }
            } else {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Binds a parent-task comment with no parent item, so postView, postId and artItem all keep
     * their previous values.
     */
    public void setInfo(MsgParentTaskCommentItem commentItem) {
        ideaMode = false;
        infoType = 0;

        if (commentItem != null) {
            String userName = "";
            if (commentItem.libUserItem != null) {
                userName = commentItem.libUserItem.screenName;
            }

            if (commentItem.fileItemList != null && !commentItem.fileItemList.isEmpty()) {
                thumbFile = commentItem.fileItemList.get(0);
                if (thumbFile != null) {
                    int picWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    int picHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                    thumbFile.displayWidth = picWidth;
                    thumbFile.displayHeight = picHeight;
                }
                picView.setVisibility(VISIBLE);
            } else {
                picView.setVisibility(GONE);
            }

            String name = userName + getResources().getString(R.string.str_community_maohao);
            StringBuilder comments = new StringBuilder();
            if (commentItem.contents != null) {
                for (String comment : commentItem.contents) {
                    comments.append(comment);
                }
            }

            boolean isDelete = TreasuryMgr.isMsgDelete(commentItem.status);
            if (isDelete) {
                picView.setVisibility(GONE);
                comments.setLength(0);
                comments.append(getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted));
            }
            if (!TextUtils.isEmpty(comments)) {
                String content = name + comments.toString().trim();
                int nameLen = name.length();
                SpannableString temp = new SpannableString(content);
                temp.setSpan(new ForegroundColorSpan(-10066330), 0,
                        nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                if (isDelete) {
                    infoView.setLineSpacing(0F, 1.0f);
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                }
            } else {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Article reply counterpart of the community reply overload; it stores artItem and, like its
     * article comment sibling, sets only line spacing and never padding.
     */
    public void setInfo(LibArtItem post, MsgReplyItem replyItem) {
        ideaMode = false;
        infoType = 0;
        if (post != null) {
            artItem = post;
            postView.setInfo(post);
        }
        picView.setVisibility(GONE);

        if (replyItem != null) {
            String space = getResources().getString(R.string.str_space_help);
            String first = replyItem.userName;
            String second = replyItem.userToName
                    + getResources().getString(R.string.str_community_maohao);
            String third = getResources().getString(R.string.str_community_reply);
            String last = replyItem.data;
            if (TextUtils.isEmpty(first)) {
                first = space + space;
            }
            if (TextUtils.isEmpty(replyItem.userToName)) {
                second = space + space;
            }
            boolean isDelete = CommunityUtils.isDeleted(replyItem.status);
            if (isDelete) {
                last = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
            }
            if (!TextUtils.isEmpty(last)) {
                int firstLen = first.length();
                int secondLen = second.length();
                int firstAndThird = (first + third).length();
                String content = first + third + second + last.trim();
                SpannableString temp = new SpannableString(content);
                temp.setSpan(new ForegroundColorSpan(-10066330), 0, firstLen,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(-15198184), firstLen, firstAndThird,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(-10066330), firstAndThird,
                        firstAndThird + secondLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                if (isDelete) {
                    infoView.setLineSpacing(0F, 1.0f);
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                }
            } else {
                infoView.setText("");
            }
        }
    }

    /**
     * Idea overloads set infoType to 1 so a click opens the answer, and ideaMode to true so a null
     * post picture falls back to the idea default image.
     */
    public void setInfo(MsgIdeaLikeCommentItem commentItem) {
        ideaMode = true;
        infoType = 1;
        if (commentItem != null) {
            qid = commentItem.qid;
            aid = commentItem.aid;
            // postView gets the whole message item, not a separate post object, so the ids and the
            // embedded view always come from the same item.
            postView.setInfo(commentItem);

            String userName = "";
            if (commentItem.commentUserName != null) {
                userName = commentItem.commentUserName;
            }

            // The picture comes from a single commentPhoto field rather than a list, and is hidden
            // when it is null.
            if (commentItem.commentPhoto != null) {
                thumbFile = commentItem.commentPhoto;
                if (thumbFile != null) {
                    int picWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    int picHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                    thumbFile.displayWidth = picWidth;
                    thumbFile.displayHeight = picHeight;
                }
                picView.setVisibility(VISIBLE);
            } else {
                picView.setVisibility(GONE);
            }

            String name = userName + getResources().getString(R.string.str_community_maohao);
            // A null commentContent is treated as empty, so with no deletion flag the text line
            // ends up hidden.
            StringBuilder comments = new StringBuilder(commentItem.commentContent == null ? "" : commentItem.commentContent);

            // Deletion is read from the item's isCommentDeleted flag instead of a status code.
            if (commentItem.isCommentDeleted) {
                picView.setVisibility(GONE);
                comments.setLength(0);
                comments.append(getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted));
            }
            if (!TextUtils.isEmpty(comments)) {
                String content = name + comments.toString().trim();
                int nameLen = name.length();
                SpannableString temp = new SpannableString(content);
                temp.setSpan(new ForegroundColorSpan(-10066330), 0,
                        nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                if (commentItem.isCommentDeleted) {
                    infoView.setLineSpacing(0F, 1.0f);
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                }
            } else {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same handling as the idea like-comment overload, applied to a reply that targets a comment.
     */
    public void setInfo(MsgIdeaReply2CommentItem commentItem) {
        ideaMode = true;
        infoType = 1;
        if (commentItem != null) {
            qid = commentItem.qid;
            aid = commentItem.aid;
            postView.setInfo(commentItem);

            String userName = "";
            if (commentItem.commentUserName != null) {
                userName = commentItem.commentUserName;
            }

            if (commentItem.commentPhoto != null) {
                thumbFile = commentItem.commentPhoto;
                if (thumbFile != null) {
                    int picWidth = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_width);
                    int picHeight = getResources().getDimensionPixelSize(R.dimen.community_msg_comment_pic_height);
                    thumbFile.displayWidth = picWidth;
                    thumbFile.displayHeight = picHeight;
                }
                picView.setVisibility(VISIBLE);
            } else {
                picView.setVisibility(GONE);
            }

            String name = userName + getResources().getString(R.string.str_community_maohao);
            StringBuilder comments = new StringBuilder(commentItem.commentContent == null ? "" : commentItem.commentContent);

            if (commentItem.isCommentDeleted) {
                picView.setVisibility(GONE);
                comments.setLength(0);
                comments.append(getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted));
            }
            if (!TextUtils.isEmpty(comments)) {
                String content = name + comments.toString().trim();
                int nameLen = name.length();
                SpannableString temp = new SpannableString(content);
                temp.setSpan(new ForegroundColorSpan(-10066330), 0,
                        nameLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                if (commentItem.isCommentDeleted) {
                    infoView.setLineSpacing(0F, 1.0f);
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                }
            } else {
                infoView.setText("");
                infoView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Idea reply to reply: first is the reply-to user, second is that user's reply-to user, and
     * the deleted check applies to the replied-to content.
     */
    public void setInfo(MsgIdeaReply2ReplyItem replyItem) {
        ideaMode = true;
        infoType = 1;
        if (replyItem != null) {
            qid = replyItem.qid;
            aid = replyItem.aid;
            postView.setInfo(replyItem);

            picView.setVisibility(GONE);

            String space = getResources().getString(R.string.str_space_help);
            String first;
            // When quid equals answerUid, the R.string.str_idea_vector string is appended to the
            // first name.
            if (replyItem.quid == replyItem.answerUid) {
                first = replyItem.replyToUserName + getResources().getString(R.string.str_idea_vector);
            } else {
                first = replyItem.replyToUserName;
            }
            String second;
            // The same string is added to the second name when quid equals replyUid, placed before
            // the separator so it falls inside the colored range.
            if (replyItem.quid == replyItem.replyUid) {
                second = replyItem.replyToReplyToUserName + getResources().getString(R.string.str_idea_vector) + getResources().getString(R.string.str_community_maohao);
            } else {
                second = replyItem.replyToReplyToUserName + getResources().getString(R.string.str_community_maohao);
            }
            String third = getResources().getString(R.string.str_community_reply);
            String last = replyItem.replyToContent;
            if (TextUtils.isEmpty(first)) {
                first = space + space;
            }
            // Emptiness is checked on the raw field, not on second, because second always contains
            // at least the separator.
            if (TextUtils.isEmpty(replyItem.replyToReplyToUserName)) {
                second = space + space;
            }
            if (replyItem.isReplyToDeleted) {
                last = getResources().getString(R.string.aite) + getResources().getString(R.string.str_community_msg_deleted);
            }
            if (!TextUtils.isEmpty(last)) {
                int firstLen = first.length();
                int secondLen = second.length();
                int firstAndThird = (first + third).length();
                String content = first + third + second + last.trim();
                SpannableString temp = new SpannableString(content);
                temp.setSpan(new ForegroundColorSpan(-10066330), 0, firstLen,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(-15198184), firstLen, firstAndThird,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                temp.setSpan(new ForegroundColorSpan(-10066330), firstAndThird,
                        firstAndThird + secondLen, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                infoView.setBTText(temp);
                infoView.setVisibility(View.VISIBLE);

                if (replyItem.isReplyToDeleted) {
                    infoView.setLineSpacing(0F, 1.0f);
                    CommunityUtils.fitTextView(getContext(), infoView, true);
                } else {
                    infoView.setLineSpacing(0F, 1.2f);
                }
            } else {
                infoView.setText("");
            }
        }
    }

    /**
     * Loader callback for the post thumbnail; the load state is ignored and every result,
     * including null, goes to setPostPic.
     */
    private SimpleITarget<Drawable> postPicTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int state) {
            showPostPic(resource, state);
        }

        private void showPostPic(Drawable resource, int state) {
            setPostPic(resource);
        }
    };

    /**
     * Hands out the same target instance on every call, so a new load aimed at it drives the same
     * setPostPic path.
     */
    public ITarget<Drawable> getPostPicTarget() {
        return postPicTarget;
    }

    public void setPostPic(Drawable resource) {
        if (postView != null) {
            // ideaMode is read when the drawable arrives, not when the load started, so it
            // reflects whatever setInfo ran most recently.
            if (ideaMode) {
                if (resource == null) {
                    resource = getResources().getDrawable(R.drawable.ic_idea_msg_default_pic);
                }
            }
            // Outside idea mode a null drawable is passed through to the post view unchanged.
            postView.setPostThumb(resource);
        }
    }

    /**
     * Loader callback for the comment picture; like the post target it ignores the state and
     * routes every result to setCommentPic.
     */
    private SimpleITarget<Drawable> commentPicTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int state) {
            showCommentPic(resource, state);
        }

        private void showCommentPic(Drawable resource, int state) {
            setCommentPic(resource);
        }
    };

    public ITarget<Drawable> getCommentPic() {
        return commentPicTarget;
    }

    /**
     * Returns quietly if called before inflation found reply_pic.
     */
    public void setCommentPic(Drawable resource) {
        if (picView == null) {
            return;
        }
        if (resource == null) {
            // A null result shows a drawable made from the thumb_color color resource as a
            // placeholder instead of leaving the previous picture.
            picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            picView.setImageDrawable(resource);
        }
    }
}
