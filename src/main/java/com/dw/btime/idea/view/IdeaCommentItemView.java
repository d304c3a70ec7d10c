/*
 * Renders one comment row in an idea or answer discussion: author avatar and name, a description
 * line, like state and count, text content, an optional first photo, and up to REPLY_NUM inline
 * replies with a "more" footer. setInfo copies the fields it needs from a CommentItem into the
 * views and into a few fields (commentId, userId, liked, gender, logTrackInfo, thumbItem). Click
 * handlers read those fields later and forward them to an OnCommentOperListener. Images arrive
 * separately through the avatar and thumb targets, which fall back to placeholders when a load
 * yields null. The view references are only set in onFinishInflate, so the view must be inflated
 * from a layout before setInfo is called.
 */
package com.dw.btime.idea.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.idea.item.CommentItem;
import com.dw.btime.idea.item.ReplyItem;
import com.dw.btime.parent.R;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.ViewUtils;

import java.util.Date;
import java.util.List;

/**
 * Also acts as the span-click listener for every reply text view it creates, so a tap on a
 * highlighted name opens that user.
 */
public class IdeaCommentItemView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener{
    private ImageView avatarView;
    private ImageView  thumbView;
    private MonitorTextView nameView;
    private TextView  timeView;
    private TextView likeCountView;
    private ImageView likeIcon;
    private MonitorTextView contentView;
    private LinearLayout replyContainer;
    private View divider;
    private View mineView;
    private Animation zanAnimation;
    private TextView uidView;

    /**
     * Mirrors the bound item's like state; the like button reports its inverse to the listener but
     * never changes it here.
     */
    private boolean liked = false;
    private long commentId;
    private long userId;
    private Context context;
    private String gender;
    /**
     * The first photo of the bound comment, passed back to the listener when the thumbnail is
     * tapped.
     */
    private FileItem thumbItem = null;
    /**
     * True while a like animation is considered running; set by playZanAnimation and otherwise
     * only replaced when setInfo copies the item's own flag, so further like taps are ignored
     * until a rebind.
     */
    private boolean zaning = false;
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int replyMorePaddingLeft;
    private int replyMorePaddingRight;
    private String logTrackInfo;
    private OnCommentOperListener listener;
    private int linkColor;

    /**
     * Image-loader target for the avatar; every result, including null, is routed to setAvatar so
     * the gender placeholder can be chosen.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int method) {
            applyAvatar(result, method);
        }

        public void applyAvatar(Drawable result, int method) {
            setAvatar(result);
        }
    };

    /**
     * Image-loader target for the photo thumbnail; null results reach setThumb and show a solid
     * colour.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int method) {
            applyThumb(result, method);
        }

        public void applyThumb(Drawable result, int method) {
            setThumb(result);
        }
    };


    public IdeaCommentItemView(Context context) {
        super(context);

        init(context);
    }

    public IdeaCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IdeaCommentItemView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Resources are resolved once per instance here, because showReplies and createReplyView reuse
     * the paddings and link colour on every bind.
     */
    private void init(Context context) {
        this.context = context;
        replyPaddingTop = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_bottom);
        replyMorePaddingLeft = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        replyMorePaddingRight = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        linkColor = getResources().getColor(R.color.text_link);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    public void setOnCommentOperListener(OnCommentOperListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts the bounce by cancelling and clearing any running animation before starting it
     * again; the icon drawn is the current liked value, which setInfo will refresh when the item
     * is rebound.
     */
    private void playZanAnimation(){
        if (likeIcon != null && zanAnimation != null) {
            if (liked)
                likeIcon.setImageResource(R.drawable.ic_comment_common_praised);
            else
                likeIcon.setImageResource(R.drawable.ic_comment_common_praise);
            zanAnimation.cancel();
            likeIcon.clearAnimation();
            likeIcon.startAnimation(zanAnimation);
            zaning = true;
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        nameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);
        likeCountView = (TextView) findViewById(R.id.zan_tv);
        likeIcon = (ImageView) findViewById(R.id.zan_iv);
        contentView = (MonitorTextView) findViewById(R.id.content_tv);
        replyContainer = (LinearLayout) findViewById(R.id.replay_view);
        divider = findViewById(R.id.line);
        mineView = findViewById(R.id.mine);
        View zanView = findViewById(R.id.btn_zan);
        uidView = findViewById(R.id.tv_uid);

        // The listener receives !liked as the requested new state, and the like is dropped
        // entirely while zaning is true.
        zanView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!zaning) {
                    playZanAnimation();
                    if (listener != null) {
                        listener.onCommentLiked(commentId, !liked, logTrackInfo);
                    }
                }
            }
        });

        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentThumbClick(thumbItem, logTrackInfo);
                }
            }
        });

        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAvatar(userId);
                }
            }
        });
    }

    /**
     * Both views are hidden only when both references exist, which is the case after
     * onFinishInflate.
     */
    private void hideThumbAndReplies() {
        if (thumbView != null && replyContainer != null) {
            thumbView.setVisibility(GONE);
            replyContainer.setVisibility(GONE);
        }
    }

    /**
     * Precondition: the view has been inflated so the child views are non-null; a null item leaves
     * the previous content on screen.
     */
    public void setInfo(CommentItem commentItem, boolean hideRelies) {
        if (commentItem == null) {
            return;
        }
        zaning = commentItem.zaning;
        CharSequence time = null;
        CharSequence des = null;
        commentId = commentItem.commentId;
        logTrackInfo = commentItem.logTrackInfoV2;
        liked = commentItem.liked;
        Date birthday = commentItem.mBirthday;
        int babyType = commentItem.mBabyType;
        if (commentItem.libUserItem != null) {
            gender = commentItem.libUserItem.gender;
            userId = commentItem.libUserItem.uid;
            if(!TextUtils.isEmpty(commentItem.libUserItem.screenName)) {
                nameView.setBTTextSmall(commentItem.libUserItem.screenName);
                // The "mine" marker appears only when the author has a non-empty screen name and
                // the comment uid equals quid; otherwise it is hidden.
                if (commentItem.uid == commentItem.quid) {
                    DWViewUtils.setViewVisible(mineView);
                }else{
                    DWViewUtils.setViewGone(mineView);
                }
            }else {
                nameView.setText("");
                DWViewUtils.setViewGone(mineView);
            }
            // The display size is written onto the shared avatar item itself so that whoever loads
            // the image requests it at the list avatar size.
            if (commentItem.libUserItem.avatarItem != null) {
                commentItem.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.answer_detail_comment_list_avatar_width);
                commentItem.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.answer_detail_comment_list_avatar_width);
            }
            ProviderCommunityUtils.setLevelLabel(nameView, commentItem.libUserItem.level);
            if(!TextUtils.isEmpty(commentItem.libUserItem.userDesc)){
                des = commentItem.libUserItem.userDesc;
            }
        }else{
            // Without user data the level label drawables are cleared too, so a recycled row does
            // not keep the previous author's badge.
            userId = 0;
            gender = null;
            nameView.setText("");
            DWViewUtils.setViewGone(mineView);
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        // A user description wins; only when it is empty is the line built from time span and baby
        // age, e.g. time "2h" and age "3m" gives "2h" + space string + "3m", while an empty time
        // leaves just the age.
        if (TextUtils.isEmpty(des)) {
            time = ConfigCommonUtils.getTimeSpan(context, commentItem.createTime);
            des = ConfigUtils.getBabyAge(context, birthday, commentItem.createTime, babyType);
            if (!TextUtils.isEmpty(time)) {
                des = time + getResources().getString(R.string.str_space_help) + des;
            }
        }
        if (!TextUtils.isEmpty(des)) {
            timeView.setText(des);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            // INVISIBLE rather than GONE keeps the row height stable when there is no description.
            timeView.setVisibility(INVISIBLE);
        }
        if(liked) {
            likeIcon.setImageResource(R.drawable.ic_comment_common_praised);
        }else {
            likeIcon.setImageResource(R.drawable.ic_comment_common_praise);
        }
        if (commentItem.likeNum > 0) {
            DWViewUtils.setViewVisible(likeCountView);
            likeCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), commentItem.likeNum));
        } else {
            DWViewUtils.setViewGone(likeCountView);
            likeCountView.setText("");
        }
        // All non-empty content fragments are joined with no separator and the result is trimmed,
        // so whitespace-only text hides the content view.
        StringBuilder sb = new StringBuilder();
        if (commentItem.contents != null) {
            for (String content : commentItem.contents) {
                if (!TextUtils.isEmpty(content)) {
                    sb.append(content);
                }
            }
        }
        if (!TextUtils.isEmpty(sb)) {
            contentView.setBTText(sb.toString().trim());
            contentView.setVisibility(VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(GONE);
        }
        if (hideRelies) {
            hideThumbAndReplies();
        } else {
            if (ArrayUtils.isEmpty(commentItem.replyItemList)) {
                replyContainer.setVisibility(GONE);
            } else {
                // The larger of the reported reply count and the list size is passed on so the
                // "more" tip is not understated when one of them lags.
                showReplies(Math.max(commentItem.replyNum, commentItem.replyListSize), commentItem.replyItemList, commentItem.quid);
                replyContainer.setVisibility(VISIBLE);
            }
            // The photo is only considered when replies are not hidden, since hideThumbAndReplies
            // covers both.
            setDetailItemPhoto(commentItem.fileItemList);
        }
        if (commentItem.isBottom) {
            DWViewUtils.setViewGone(divider);
        } else {
            DWViewUtils.setViewVisible(divider);
        }

        // Operator accounts additionally see the raw comment uid, formatted through a string
        // resource.
        if (ConfigUtils.isOperator()){
            ViewUtils.setViewVisible(uidView);
            uidView.setText(context.getString(R.string.str_user_id_format, commentItem.uid));
        }else{
            ViewUtils.setViewGone(uidView);
        }
    }

    /**
     * Only the first file item is shown; its display size is set on the item so a later image load
     * uses the thumbnail dimensions, and thumbItem is only updated when that first item is
     * non-null.
     */
    private void setDetailItemPhoto(List<FileItem> items) {
        if (items != null && !items.isEmpty()) {
            thumbView.setVisibility(VISIBLE);
            FileItem item = items.get(0);
            if (item != null) {
                thumbItem = item;
                item.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                item.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
        } else {
            thumbView.setVisibility(GONE);
        }
    }

    /**
     * Rebuilds the reply area from scratch: at most REPLY_NUM reply views, plus a footer when the
     * total exceeds that. Example with REPLY_NUM 2: replyNum 5 and a list of 3 gives total 5, two
     * rows and a footer reading for 5 replies; replyNum 1 and a list of 2 gives total 2, two rows
     * and no footer.
     */
    private void showReplies(int replyNum, List<ReplyItem> replies, long quid) {
        if (replyContainer != null && replies != null && !replies.isEmpty()){
            // Removing old children first is required because the container is reused across
            // binds.
            replyContainer.removeAllViews();
            int replyTotalNum = Math.max(replyNum, replies.size());
            boolean hasMore = replyTotalNum > REPLY_NUM;
            int replyNumInComment = Math.min(replies.size(), REPLY_NUM);
            View replyView;
            for(int i = 0; i < replyNumInComment; i++){
                ReplyItem replyItem = replies.get(i);
                // Null entries and entries that produce no view are skipped, so fewer than
                // REPLY_NUM rows may appear.
                if (replyItem != null) {
                    replyView = createReplyView(replyItem, quid);
                    if (replyView != null) {
                        replyContainer.addView(replyView);
                    }
                }
            }
            if (hasMore) {
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                LinearLayout replyMoreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.idea_reply_more, null);
                MonitorTextView moreReplyTv = replyMoreView.findViewById(R.id.more_reply_tv);
                moreReplyTv.setBTText(getResources().getQuantityString(R.plurals.str_community_reply_more_tip, replyNum, replyNum));
                // Container padding is changed only on this branch, so it keeps the footer padding
                // on later binds that have no footer.
                replyContainer.setPadding(replyMorePaddingLeft, replyPaddingTop, replyMorePaddingRight, replyPaddingBottom);
                replyContainer.addView(replyMoreView, layoutParams);
                replyMoreView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onReplyMoreClick(commentId);
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds one reply line as "name: text" or "name + reply word + target + : text" and colours
     * the names. Empty names become two space strings so their coloured range is never empty.
     * Example: replyName "Ann" (3 chars) and a reply word of length 2 give s1 3 and s2 5; a target
     * of length 4 is coloured from 5 to 9. Returns null for a null item or when the colon-prefixed
     * content is empty.
     */
    private View createReplyView(ReplyItem item, long quid){
        View contentView = null;
        if (item == null) {
            return null;
        }
        String replyStr = getResources().getString(R.string.str_community_reply);
        String spaceStr = getResources().getString(R.string.str_space_help);
        String replyContent = getResources().getString(R.string.str_community_maohao) + item.data;
        // mark the question's author
        String replyName = item.userName;
        // The marker is appended before the span lengths are taken, so it is coloured as part of
        // the name.
        if (item.uid == quid) {
            replyName = replyName + "(提问者)";
        }
        String replyToName = item.userToName;
        if (item.uidTo == quid){
            replyToName = replyToName + "(提问者)";
        }
        replyName = TextUtils.isEmpty(replyName) ? spaceStr + spaceStr : replyName;
        replyToName = TextUtils.isEmpty(replyToName) ? spaceStr + spaceStr : replyToName;

        if (!TextUtils.isEmpty(replyContent)) {
            int s1 = replyName.length();
            int s2 = replyName.length() + replyStr.length();
            int s3 = replyToName.length();
            contentView = LayoutInflater.from(context).inflate(R.layout.community_reply_item, null);
            BTClickSpanTextView tv = (BTClickSpanTextView) contentView;
            // A replyTo of 0 means a direct reply to the comment, so no target name is shown.
            if (item.replyTo == 0) {
                tv.setSpannableString(replyName + replyContent.trim());
                tv.setOnClickableSpanListener(this);
                tv.addForegroundColorSpan(linkColor, 0, s1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                tv.setSpannableString(replyName + replyStr + replyToName + replyContent.trim());
                tv.setOnClickableSpanListener(this);
                tv.addForegroundColorSpan(linkColor, 0, s1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                tv.addForegroundColorSpan(linkColor, s2, s2 + s3, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            }
            // Span colours and the click-span listener are set before setup, and the movement
            // method is installed so that taps on spans are delivered.
            tv.setup(true);
            // The click listener receives the displayed name, including any marker, to build the
            // reply prompt text.
            tv.setOnClickListener(new ReplyClickListener(item.uid, item.replyId, replyName));
            tv.setOnLongClickListener(new ReplyLongClickListener(item.replyId));
            tv.setMovementMethod(BTMovementMethod.getInstance());
            tv.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
        }
        return contentView;
    }

    /**
     * Captures the reply's author and id at creation time; commentId is read from the outer view
     * when clicked, so it always reflects the current binding.
     */
    class ReplyClickListener implements OnClickListener{
        private String replyText;
        private long replyId;
        private long userId;
        public ReplyClickListener(long userId, long replyId, String replyName) {
            replyText = getResources().getString(R.string.str_reply_format, replyName);
            this.replyId = replyId;
            this.userId = userId;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onReply(userId, replyId, replyText, commentId);
            }
        }
    }

    class ReplyLongClickListener implements OnLongClickListener{
        private long replyId;

        public ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        /**
         * Consumes the long press only when a listener exists, letting the default handling run
         * otherwise.
         */
        @Override
        public boolean onLongClick(View v) {
            if (listener != null) {
                listener.onLongReplyClick(commentId, replyId);
                return true;
            }
            return false;
        }
    }

    /**
     * A null drawable selects the male or female default picture from the gender stored by
     * setInfo, so setInfo should run before the avatar load completes.
     */
    public void setAvatar(Drawable result) {
        if (avatarView == null) {
            return;
        }
        if (result == null) {
            if (ConfigUtils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageDrawable(result);
        }
    }

    /**
     * Handed to the image loader so avatar results are routed back into this view.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    /**
     * A null result fills the thumbnail with a plain colour resource instead of an image.
     */
    public void setThumb(Drawable result) {
        if (thumbView == null) {
            return;
        }
        if (result == null) {
            thumbView.setImageResource(R.color.thumb_color);
        } else {
            thumbView.setImageDrawable(result);
        }
    }


    @Override
    public void onSpanClick(long uid) {
        if (listener != null) {
            listener.onAvatar(uid);
        }
    }

    /**
     * Upper bound on inline reply rows; a larger total triggers the "more" footer.
     */
    public static final int REPLY_NUM = 2;
    /**
     * Callbacks for every user action on a comment row; all calls are skipped while no listener is
     * set.
     */
    public interface OnCommentOperListener {
        void onCommentLiked(long commentId, boolean liked, String logTrackInfo);
        void onReplyMoreClick(long commentId);
        void onReply(long userId, long replyId, String replyText, long commentId);
        void onLongReplyClick(long commentId, long replyId);
        void onAvatar(long userId);
        void onCommentThumbClick(FileItem fileItem, String logTrackInfo);
    }
}
