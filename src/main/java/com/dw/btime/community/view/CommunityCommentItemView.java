/*
 * Binds one community comment to a list row. setInfo copies ids, like state and share data from a
 * CommunityCommentItem into fields, then fills in the name, time, like count and content text. The
 * content can carry a clickable share tag, and the row can show up to two reply lines, a "more"
 * row and a photo thumbnail. Taps on the like button, avatar, name, thumbnail and reply lines go
 * to an OnCommentOperListener using those stored fields, so setInfo must run first. Images arrive
 * through the ITarget callbacks, which match the request tag against the item's file list and send
 * the drawable to the avatar or the thumbnail.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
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
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityCommentItem;
import com.dw.btime.community.item.CommunityReplyItem;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Date;
import java.util.List;

public class CommunityCommentItemView extends LinearLayout implements
        BTClickSpanTextView.OnClickableSpanListener, ITarget<Drawable> {
    private ImageView avatarView;
    private ImageView thumbView;
    private ImageView lineView;
    private MonitorTextView nameView;
    private TextView timeView;
    private TextView zanCountView;
    private ImageView zanIconView;
    private BTClickSpanTextView contentView;
    private LinearLayout replyContainer;
    /**
     * Read by setAvatar to pick the male or female default picture when no avatar drawable is
     * available.
     */
    private String gender;
    private long userId;
    private long commentId;
    /**
     * Like state as it was last bound by setInfo; a tap does not flip it here, it only asks the
     * listener for the opposite state.
     */
    private boolean liked = false;
    /**
     * Every file of the bound item (avatar and photos); loadResult searches it by request tag to
     * decide which image view a loaded drawable belongs to.
     */
    private List<FileItem> fileItems;
    /**
     * First photo of the comment, kept so the thumbnail tap can hand the same FileItem to the
     * listener.
     */
    private FileItem thumbFile = null;
    private Context context;
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int morePaddingLeft;
    private int morePaddingRight;
    private OnCommentOperListener operListener;
    private int linkColor;
    /**
     * True once the like animation has started; while true, further like taps are ignored, and
     * setInfo resets it from item.zaning.
     */
    private boolean zaning = false;
    private Animation zanAnimation;
    private String logTrackInfo;
    private int spanColor;
    private String shareUrl;
    /**
     * Post id of the share tag; onSpanClick compares a clicked span's id with it to tell the share
     * tag apart from user-name spans.
     */
    private long pid;

    public void setOnCommentOperListener(OnCommentOperListener operListener) {
        this.operListener = operListener;
    }

    /**
     * Switches the icon to the state the tap is asking for (the filled icon when not yet liked),
     * then restarts the shared animation from the beginning and marks the like as in progress.
     */
    private void playZanAnimation() {
        if (zanIconView == null || zanAnimation == null) {
            return;
        }
        if (liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        }
        // Cancelling and clearing first lets the same Animation instance restart cleanly even if a
        // previous run is still attached to the view.
        zanAnimation.cancel();
        zanIconView.clearAnimation();
        zanIconView.startAnimation(zanAnimation);
        zaning = true;
    }

    public CommunityCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        replyPaddingTop = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_bottom);
        morePaddingLeft = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        morePaddingRight = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        linkColor = getResources().getColor(R.color.text_link);
        // Loaded once per view and reused on every like tap instead of being reloaded each time.
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
        spanColor = getResources().getColor(R.color.text_link);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        lineView = (ImageView) findViewById(R.id.line);
        nameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);
        zanCountView = (TextView) findViewById(R.id.zan_tv);
        zanIconView = (ImageView) findViewById(R.id.zan_iv);
        contentView = (BTClickSpanTextView) findViewById(R.id.content_tv);
        replyContainer = (LinearLayout) findViewById(R.id.replay_view);

        // Passes !liked so the listener receives the requested new state. The zaning guard means a
        // quick double tap sends only one request.
        findViewById(R.id.btn_zan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!zaning) {
                    playZanAnimation();
                    if (operListener != null) {
                        operListener.onCommentLiked(commentId, !liked,logTrackInfo);
                    }
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAvatar(userId);
                }
            }
        });
        thumbView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onCommentThumbClick(thumbFile, commentId, logTrackInfo);
                }
            }
        });
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAvatar(userId);
                }
            }
        });
    }

    /**
     * Used for the last row in the list, so that row shows neither a divider nor replies.
     */
    private void hideDividerAndReplies(){
        if(lineView == null || thumbView == null || replyContainer == null){
            return;
        }
        lineView.setVisibility(View.GONE);
        replyContainer.setVisibility(View.GONE);
    }

    /**
     * Fills the row from item. A null item leaves the previous contents in place. isLast hides the
     * divider and replies, and item.isBottom makes the divider transparent instead of
     * divider-colored.
     */
    public void setInfo(CommunityCommentItem item, boolean isLast) {
        if (item == null) {
            return;
        }
        // Stored before any image can load, because loadResult can only route a drawable whose
        // request tag appears in this list.
        fileItems = item.getAllFileList();
        zaning = item.zaning;
        this.commentId = item.commentId;
        logTrackInfo = item.logTrackInfoV2;
        liked = item.isLiked;
        shareUrl = item.shareBTUrl;
        pid = item.pid;
        if (item.isBottom) {
            lineView.setImageDrawable(new ColorDrawable(0));
        } else {
            lineView.setImageResource(R.color.divider);
        }
        // A non-empty user description takes the place of the time line; otherwise timeStr is
        // built further down from the creation time and the baby's age.
        String timeStr = null;
        Date birthday = item.babyBirthday;
        int babyType = item.babyType;
        if (item.userItem != null) {
            gender = item.userItem.gender;
            userId = item.userItem.uid;
            if (!TextUtils.isEmpty(item.userItem.userDesc)) {
                timeStr = item.userItem.userDesc;
            }
            if (!TextUtils.isEmpty(item.userItem.displayName)) {
                nameView.setBTTextSmall(item.userItem.displayName);
            } else {
                nameView.setText("");
            }
            if ((item.userItem != null) &&
                    (item.userItem.avatarItem != null)) {
                // Sets the avatar file item's display size to the list avatar dimensions.
                item.userItem.avatarItem.displayWidth =
                        getResources().getDimensionPixelSize(R.dimen.community_detail_comment_list_avatar_width);
                item.userItem.avatarItem.displayHeight =
                        getResources().getDimensionPixelSize(R.dimen.community_detail_comment_list_avatar_height);
            }
            ProviderCommunityUtils.setLevelLabel(nameView, item.userItem.level);
        }
        else {
            // With no user, a tap on the avatar or name reports uid 0, and the level drawable
            // beside the name is cleared.
            userId = 0;
            nameView.setText("");
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (TextUtils.isEmpty(timeStr)) {
            // Example: a time span "3 days ago" and an age string are joined with the
            // str_space_help separator, giving span, separator, age. If the span is empty, only
            // the age is used.
            CharSequence timeSpan = ConfigCommonUtils.getTimeSpan(context, item.createTime);
            String ageStr = ConfigUtils.getBabyAge(context, birthday, item.createTime, babyType);
            if (!TextUtils.isEmpty(timeSpan)) {
                ageStr = timeSpan + getResources().getString(R.string.str_space_help) + ageStr;
            }
            timeStr = ageStr;
        }

        setTimeTv(timeStr);
        if (liked) {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            zanIconView.setImageResource(R.drawable.ic_comment_common_praise);
        }
        // A zero or negative count hides the number and leaves only the icon.
        if (item.likeNum > 0) {
            DWViewUtils.setViewVisible(zanCountView);
            zanCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum));
        } else {
            DWViewUtils.setViewGone(zanCountView);
            zanCountView.setText("");
        }

        // Content pieces are joined with no separator, skipping null or empty ones; if nothing is
        // left, the content view is hidden.
        StringBuilder sb = new StringBuilder();
        if (item.contents != null) {
            for (String content : item.contents) {
                if (!TextUtils.isEmpty(content)) {
                    sb.append(content);
                }
            }
        }

        if (!TextUtils.isEmpty(sb)) {
            contentView.setBTText(sb.toString().trim());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        }

        // Appends a space string and the share tag after the shown content, then makes only the
        // tag clickable. For example, with content "Hi" and a one-character space string, the span
        // starts at 3 and, for a four-character tag, ends at 7. The span carries item.pid, which
        // onSpanClick uses to recognise it.
        if (!TextUtils.isEmpty(item.shareTag)) {
            CharSequence text = contentView.getText() +
                    getResources().getString(R.string.community_space_1);
            int startLenth = text.length();
            text = text + item.shareTag;
            int length = text.length();
            contentView.setBTText(text.toString());
            contentView.setOnClickableSpanListener(this);
            contentView.addClickableSpan(spanColor, startLenth, length, Spannable.SPAN_INCLUSIVE_INCLUSIVE, item.pid);
            // Uses the no-selection movement method so tapping the tag does not leave selection
            // highlighting on the content.
            BTMovementMethodNoSelection movementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
            contentView.setup(false);
            contentView.setMovementMethod(movementMethodNoSelection);
            contentView.setVisibility(View.VISIBLE);
        }

        // Made visible before the isLast check so a recycled row that was last before gets its
        // divider back.
        lineView.setVisibility(View.VISIBLE);
        if(isLast){
            hideDividerAndReplies();
        }else if (ArrayUtils.isEmpty(item.replyList)) {
            replyContainer.setVisibility(GONE);
        } else {
            // The larger of the two counts decides whether the "more" row appears. For example,
            // replyListSize 2 and replyNum 7 give 7, so two reply lines are followed by a row
            // saying there are 7 replies.
            int count = Math.max(item.replyListSize, item.replyNum);
            showReplies(count, item.replyList);
            replyContainer.setVisibility(VISIBLE);
        }
        setDetailItemPhoto(item.fileItemList);
    }

    /**
     * An empty string keeps the view INVISIBLE rather than GONE, so its space in the layout is
     * kept.
     */
    private void setTimeTv(CharSequence timeStr) {
        if (!TextUtils.isEmpty(timeStr)) {
            timeView.setText(timeStr);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setText("");
            timeView.setVisibility(View.INVISIBLE);
        }

        //For operators, show commentId and uid
        if (ConfigUtils.isOperator()){
            String oldStr = timeView.getText().toString().trim();
            // The trimmed old text is appended after the ids, so an empty time still gives
            // "commentId : 5, uid : 9, " with a trailing separator.
            String newStr = "commentId : "+commentId+", uid : "+userId+", "+oldStr;
            timeView.setText(newStr);
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the first file is shown as the thumbnail. Its display size is set to the
     * comment-picture dimensions, and it is kept in thumbFile for the tap callback.
     */
    private void setDetailItemPhoto(List<FileItem> fileItemList) {
        if (fileItemList == null || fileItemList.isEmpty()) {
            thumbView.setVisibility(GONE);
        } else {
            thumbView.setVisibility(VISIBLE);
            FileItem item = fileItemList.get(0);
            if (item != null) {
                thumbFile = item;
                item.displayWidth = getResources().
                        getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
                item.displayHeight = getResources().
                        getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
            }
        }
    }

    /**
     * Rebuilds the reply area from scratch each time. At most two replies are drawn. The "more"
     * row is added only when replyTotalCount is above 2; in that case the container padding is
     * also changed to the reply padding values.
     */
    private void showReplies(int replyTotalCount, List<CommunityReplyItem> replies) {
        if (replyContainer == null || replies == null || replies.isEmpty()) {
            return;
        }
        replyContainer.removeAllViews();
        boolean merge = (replyTotalCount > 2);
        int realCount = Math.min(replies.size(), 2);
        for (int i = 0; i < realCount; i++) {
            CommunityReplyItem reply = replies.get(i);
            if (reply != null) {
                View view = createReplyView(reply);
                if (view != null) {
                    replyContainer.addView(view);
                }
            }
        }
        if (!merge) {
            return;
        }
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        LinearLayout moreLayout =
                (LinearLayout) LayoutInflater.from(context).inflate(R.layout.community_reply_more,
                        null);
        MonitorTextView moreTextView = (MonitorTextView) moreLayout.findViewById(R.id.more_reply_tv);
        // The total count picks the plural form and also fills the number in the text.
        String replyFormat = context.getResources().getQuantityString(R.plurals.str_community_reply_more_tip,
                replyTotalCount, replyTotalCount);
        moreTextView.setText(replyFormat);
        replyContainer.setPadding(morePaddingLeft, replyPaddingTop,
                morePaddingRight, replyPaddingBottom);
        replyContainer.addView(moreLayout, layoutParams);
        moreLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onReplyMoreClick(commentId);
                }
            }
        });
    }

    /**
     * Builds one reply line with the name and, when replying to someone, the other person's name
     * colored and clickable. A missing name becomes two separator strings so the spans still cover
     * something that can be tapped.
     */
    private View createReplyView(CommunityReplyItem reply) {
        if (reply == null) {
            return null;
        }
        String space = getResources().getString(R.string.str_space_help);
        final BTClickSpanTextView replyView =
                (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_reply_item,
                        null);
        int replyInnerPadding = getResources().getDimensionPixelSize(R.dimen.community_reply_nomal_padding);
        replyView.setPadding(0, replyInnerPadding, 0, replyInnerPadding);
        String name = reply.userName;
        String toName = reply.userToName;
        String to = getResources().getString(R.string.str_community_reply);
        String content = getResources().getString(R.string.str_community_maohao) + reply.data;
        if (TextUtils.isEmpty(name)) {
            name = space + space;
        }
        if (TextUtils.isEmpty(toName)) {
            toName = space + space;
        }

        if (!TextUtils.isEmpty(content)) {
            int nameLenth = name.length();
            // fromLength is where the second name starts. For example, name "Ann" (3) with a
            // two-character reply word gives 5, and toName "Bo" is then spanned from 5 to 7.
            int fromLength = (name + to).length();
            int toNameLength = toName.length();
            if (reply.replyTo == 0) {//人名+：+内容
                replyView.setSpannableString(name + content.trim());
                replyView.setOnClickableSpanListener(this);
                replyView.addForegroundColorSpan(linkColor, 0, nameLenth, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The clickable span carries the replier's uid, which onSpanClick passes on as an
                // avatar tap.
                replyView.addClickableSpan(linkColor, 0, nameLenth, Spannable.SPAN_INCLUSIVE_INCLUSIVE, reply.uid);
            } else {//人名+回复+对方人名+：+内容
                replyView.setSpannableString(name + to + toName + content.trim());
                replyView.setOnClickableSpanListener(this);
                replyView.addForegroundColorSpan(linkColor, 0, nameLenth, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                replyView.addClickableSpan(linkColor, 0, nameLenth, Spannable.SPAN_INCLUSIVE_INCLUSIVE, reply.uid);
                replyView.addForegroundColorSpan(linkColor, fromLength, fromLength + toNameLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                replyView.addClickableSpan(linkColor, fromLength, fromLength + toNameLength, Spannable.SPAN_INCLUSIVE_INCLUSIVE, reply.uidTo);
            }
            replyView.setup(true);
            // The replyText is built from the shown name, so a missing name produces the reply
            // prompt with the placeholder spaces.
            replyView.setOnClickListener(new ReplyClickListener(reply.uid, reply.replyId, name));
            replyView.setOnLongClickListener(new ReplyLongClickListener(reply.replyId));
            BTMovementMethod movementMethod = BTMovementMethod.getInstance();
            replyView.setMovementMethod(movementMethod);
            replyView.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
            return replyView;
        }
        return null;
    }

    /**
     * A null drawable (a failed load) shows the default avatar picked by the stored gender.
     */
    public void setAvatar(Drawable drawable) {
        if (avatarView == null) {
            return;
        }
        if (drawable == null) {
            if (ConfigUtils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageDrawable(drawable);
        }
    }

    /**
     * A null drawable shows the thumb_color placeholder instead of leaving the last image in
     * place.
     */
    public void setThumb(Drawable drawable) {
        if (thumbView == null) {
            return;
        }
        if (drawable == null) {
            thumbView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        } else {
            thumbView.setImageDrawable(drawable);
        }
    }

    @Override
    public void onSpanClick(long uid) {
        if (operListener != null){
            if (uid == pid && !TextUtils.isEmpty(shareUrl)){
                operListener.onShareTagClick(shareUrl, logTrackInfo);
            }
            else {
                operListener.onAvatar(uid);
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
    }

    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (fileItems == null) {
            return;
        }
        for (FileItem item : fileItems) {
            if (item.requestTag == requestTag) {
                if (item.isAvatar) {
                    setAvatar(drawable);
                } else {
                    setThumb(drawable);
                }
                break;
            }
        }
    }

    /**
     * Callbacks for every tap this row handles. The view holds no data of its own beyond the ids
     * and strings copied in setInfo.
     */
    public interface OnCommentOperListener {
        public void onCommentLiked(long commentId, boolean like, String logTrackInfo);

        public void onCommentThumbClick(FileItem thumbFile, long commentId, String logTrackInfo);

        public void onAvatar(long uid);

        public void onReplyMoreClick(long commentId);

        public void onReply(long replyUid, long replyId, String replyText, long commentId);

        public void onShareTagClick(String shareUrl, String logTrackInfo);

        public void onLongReplyClick(long commentId, long replyId);
    }

    /**
     * Captures the replyId when the reply line is built, and reads commentId from the enclosing
     * view when the long press happens.
     */
    class ReplyLongClickListener implements OnLongClickListener {
        private long replyId;

        public ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View v) {
            if (operListener != null) {
                operListener.onLongReplyClick(commentId, replyId);
                return true;
            }
            return false;
        }
    }

    /**
     * Captures the reply's author uid, replyId and a formatted reply prompt when the reply line is
     * built.
     */
    class ReplyClickListener implements OnClickListener {
        private long replyUid;
        private String replyText;
        private long replyId;

        public ReplyClickListener(long replyUid, long replyId, String name) {
            replyText = getResources().getString(R.string.str_reply_format, name);
            this.replyId = replyId;
            this.replyUid = replyUid;
        }

        @Override
        public void onClick(View v) {
            if (operListener != null) {
                operListener.onReply(replyUid, replyId, replyText, commentId);
            }
        }
    }
}
