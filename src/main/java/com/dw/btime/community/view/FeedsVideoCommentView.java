/*
 * Binds one community comment to an inflated row: the avatar, the name with a level label, a
 * secondary line, the comment text with an optional clickable share tag, a like button and up to
 * two reply previews. Child views are looked up once in onFinishInflate, and after that setInfo
 * can be called for each item. setInfo stores the comment's pid, id and share URL in fields that
 * the click handlers and onSpanClick read later. Each user action is forwarded to the
 * FeedsVideoCommentListener and dropped when none is set. The like count and state are kept
 * locally, so a tap updates the row without rebinding.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

/**
 * Registers itself as the span listener on the content text and on every reply text, so share-tag
 * taps and reply-name taps all arrive in onSpanClick.
 */
public class FeedsVideoCommentView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener{
    private ImageView avatarView;
    private View zanButton;
    private ImageView zanIcon;
    private TextView zanCount;
    private MonitorTextView nameView;
    private MonitorTextView timeView;
    private BTClickSpanTextView contentView;
    private LinearLayout replyView;

    /**
     * May be null; every callback checks it before use, so taps do nothing until
     * setVideoCommentListener is called.
     */
    private FeedsVideoCommentListener listener;

    /**
     * Holds the bound comment's pid; it is handed to every reply click and long-click listener
     * built in createReplyView.
     */
    private long replyTargetPid;
    private long commentId;


    //链接高亮色
    private int linkColor;

    //评论列表间距
    private int paddingTop = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_top);
    private int paddingBottom = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_bottom);
    private int moreReplyPaddingLeft = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
    private int moreReplyPaddingRight = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
    private String shareUrl;
    /**
     * Same value as replyTargetPid; onSpanClick compares span ids against it to tell the share-tag
     * span apart from user-name spans.
     */
    private long pid;

    /**
     * Local like count and state, seeded from the item in setZanStatus and changed on each tap so
     * the display can update before the listener is told.
     */
    private int likeCount;
    private boolean liked = false;
    /**
     * Loaded on the first like tap and then reused for later taps on this view.
     */
    private Animation zanAnimation;
    public FeedsVideoCommentView(Context context) {
        super(context);
    }

    public FeedsVideoCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedsVideoCommentView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The find-by-id lookups need the inflated children, so the fields stay null if the view is
     * built in code without a layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
        initData();
    }

    public void setVideoCommentListener(FeedsVideoCommentListener listener){
        this.listener = listener;
    }
    public void initView(){
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        zanButton = findViewById(R.id.btn_zan);
        zanIcon = (ImageView) findViewById(R.id.zan_iv);
        zanCount = (TextView) findViewById(R.id.zan_tv);
        nameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (MonitorTextView) findViewById(R.id.time_tv);
        contentView = (BTClickSpanTextView) findViewById(R.id.content_tv);
        replyView = (LinearLayout) findViewById(R.id.reply_view);
    }

    public void initData(){
        linkColor = getResources().getColor(R.color.text_link);
    }

    /**
     * Order matters here: the id fields are set first because the listeners created below read
     * them when tapped, not at bind time.
     */
    public void setInfo(final CommunityCommentItem item){
        if(item == null){
            return;
        }
        replyTargetPid = item.pid;
        commentId = item.commentId;
        shareUrl = item.shareBTUrl;
        pid = item.pid;

        if(avatarView != null){
            FileItem avatarItem = null;
            if(item.userItem != null && item.userItem.avatarItem != null){
                avatarItem = item.userItem.avatarItem;
                // Width and height both use the avatar-width dimension, so the loader is asked for
                // a square image; the sizes are written into the item's own FileItem object.
                avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_list_avatar_width);
                avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_list_avatar_width);
            }
            // The loaded drawable reaches the avatar through thumbTarget, which falls back to a
            // default image when it gets null.
            ImageLoaderUtil.loadImage(getContext(), avatarItem, getThumb());
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onAvatar(item.uid);
                    }
                }
            });
        }


        setZanStatus(item);

        // bindUserName fills the name view but always returns null. The secondary line therefore
        // shows userDesc if present, and otherwise the time span followed by the baby age.
        CharSequence content = bindUserName(item);
        if (item.userItem != null && !TextUtils.isEmpty(item.userItem.userDesc)) {
            content = item.userItem.userDesc;
        }
        if (TextUtils.isEmpty(content)) {
            CharSequence time = ConfigCommonUtils.getTimeSpan(getContext(), item.createTime);
            String ageStr = ConfigUtils.getBabyAge(getContext(), item.babyBirthday, item.createTime, item.babyType);

            if (!TextUtils.isEmpty(time)) {
                // For example, a time text and an age text are joined with the space resource
                // between them; if the time is empty, only the age is shown.
                content = time + getResources().getString(R.string.str_space_help) + ageStr;
            } else {
                content = ageStr;
            }
        }
        if (!TextUtils.isEmpty(content)) {
            timeView.setText(content);
            timeView.setVisibility(View.VISIBLE);
        } else {
            timeView.setText("");
            timeView.setVisibility(View.INVISIBLE);
        }
        // For operator accounts the secondary line is rebuilt as "commentId : <id>, uid : <uid>, "
        // plus the text already shown, and it is forced visible even when empty.
        if (ConfigUtils.isOperator()) {
            String contentValue = timeView.getText().toString().trim();
            StringBuilder sb = new StringBuilder();
            sb.append("commentId : ").append(item.commentId).append(", uid : ").
                    append(item.uid).append(", ").append(contentValue);
            timeView.setText(sb.toString());
            timeView.setVisibility(VISIBLE);
        }
        // Content fragments are joined with no separator, and null or empty fragments are skipped.
        StringBuilder sb = new StringBuilder();
        if (item.contents != null) {
            for (String s : item.contents) {
                if (!TextUtils.isEmpty(s)) {
                    sb.append(s);
                }
            }
        }

        if(!TextUtils.isEmpty(sb)){
            contentView.setBTText(sb.toString().trim());
            contentView.setVisibility(VISIBLE);
        }else{
            contentView.setText("");
            contentView.setVisibility(GONE);
        }

        // The tag is appended after the current text and a space resource; start and end bound
        // only the tag. With text "Nice", a one-character space and tag "#go", start is 5 and end
        // is 8. The span's id is item.pid, which onSpanClick matches against pid.
        if (!TextUtils.isEmpty(item.shareTag)) {
            String text = String.valueOf(contentView.getText());
            text = text + getResources().getString(R.string.community_space_1);
            int start = text.length();
            text = text + item.shareTag;
            int end = text.length();
            contentView.setBTText(text);
            contentView.setOnClickableSpanListener(this);
            contentView.addClickableSpan(getResources().getColor(R.color.text_link), start, end, 18, item.pid);
            final BTMovementMethodNoSelection mm = BTMovementMethodNoSelection.getInstance();
            contentView.setup(false);
            contentView.setMovementMethod(mm);
        }

        // Replies are bound only when the list has entries; otherwise the whole reply block is
        // hidden.
        if(ArrayUtils.isEmpty(item.replyList)){
            replyView.setVisibility(View.GONE);
        }else {
            // The larger of the two counts is used as the total. With replyListSize 3 and replyNum
            // 5, two previews are shown, and the more row reports 5.
            bindReplies(Math.max(item.replyListSize, item.replyNum), item.replyList);
            replyView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Resets the like display from the item each bind. The count text is empty when likeNum is 0
     * or less.
     */
    private void setZanStatus(final CommunityCommentItem item) {
        if(zanCount == null){
            return;
        }
        likeCount = item.likeNum;
        if (item.likeNum > 0) {
            zanCount.setText(ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum));
        } else {
            zanCount.setText("");
        }
        if(zanIcon != null){
            if(item.isLiked){
                zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
            }else {
                zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
            }
        }
        liked = item.isLiked;
        zanButton.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
             // The state is flipped before the call, so updateZanState receives the new state;
             // repeated taps alternate between like and unlike.
             liked = !liked;
                updateZanState(item.commentId, item.pid, liked);
            }
        }));
    }

    private void updateZanState(final long commentId, final long pid, final boolean nowZaned) {
        if (zanIcon == null) {
            return;
        }
        if(zanAnimation == null){
            zanAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        }

        // Liking adds one to the count. Unliking never goes below zero: a count of 1 or less
        // becomes 0 with empty text, and 3 becomes 2.
        if (nowZaned) {
            likeCount++;
            zanIcon.setImageResource(R.drawable.ic_comment_common_praised);
            zanCount.setText(ConfigUtils.getCommunityFormatNum(getContext(), likeCount));
        } else {
            if (likeCount <= 1) {
                likeCount = 0;
                zanCount.setText("");
            } else {
                likeCount--;
                if (likeCount == 0) {
                    zanCount.setText("");
                } else {
                    zanCount.setText(ConfigUtils.getCommunityFormatNum(getContext(), likeCount));
                }
            }
            zanIcon.setImageResource(R.drawable.ic_comment_common_praise);
        }
        // Cancelling and clearing first lets a fast second tap restart the animation from the
        // beginning.
        zanAnimation.cancel();
        zanIcon.clearAnimation();
        zanIcon.startAnimation(zanAnimation);
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The listener hears about the change only when the animation ends, carrying the
                // state captured for this tap.
                if(listener != null){
                    listener.onCommentLiked(commentId, pid, nowZaned);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Level defaults to 0 when there is no user item, so the level label is still set, with 0.
     */
    private CharSequence bindUserName(CommunityCommentItem item) {
        long bv = 0;
        if (nameView != null) {
            if (item.userItem != null) {
                bv = item.userItem.level;
                if (!TextUtils.isEmpty(item.userItem.displayName)) {
                    nameView.setBTText(item.userItem.displayName);
                } else {
                    nameView.setText("");
                }
            } else {
                nameView.setText("");
            }
            setBigVBrand(bv);
        }
        return null;
    }

    private void setBigVBrand(long bv) {
        ProviderCommunityUtils.setLevelLabel(nameView, bv);
    }
    /**
     * Shows at most the first two non-null replies. A "more" row is added only when the total
     * passed in is above 2, whatever the list size is.
     */
    private void bindReplies(int replyNum, List<CommunityReplyItem> replies) {
        if(replyView == null || replies == null || replies.isEmpty()){
            return;
        }
        // Clears views from any previous bind, because this row can be bound again to another
        // item.
        replyView.removeAllViews();
        boolean hasMore = replyNum > 2;
        View view;
        CommunityReplyItem item;
        int replySize = replies.size();
        replySize = Math.min(replySize, 2);
        for (int i = 0; i < replySize; i ++) {
            item = replies.get(i);
            if(item != null){
                view = createReplyView(item);
                if(view != null){
                    replyView.addView(view);
                }
            }
        }
        if(hasMore){
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            View moreReplyView = LayoutInflater.from(getContext()).inflate(R.layout.community_reply_more, null);
            MonitorTextView tv = (MonitorTextView) moreReplyView.findViewById(R.id.more_reply_tv);
            tv.setText(getContext().getResources().getQuantityString(R.plurals.str_community_reply_more_tip,
                    replyNum, replyNum));
            // The extra padding is applied only on binds that add the more row.
            replyView.setPadding(moreReplyPaddingLeft, paddingTop, moreReplyPaddingRight, paddingBottom);
            replyView.addView(moreReplyView, lp);
            moreReplyView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(listener != null){
                        listener.onReplyMoreClick(commentId);
                    }
                }
            });
        }
    }

    /**
     * Builds one reply line with the author name and, when there is a target, the replied-to name
     * as colored, clickable spans. Empty names become two space resources so the spans still have
     * a length.
     */
    private View createReplyView(final CommunityReplyItem item) {
        if(item == null){
            return null;
        }
        String space = getResources().getString(R.string.str_space_help);
        BTClickSpanTextView tv = (BTClickSpanTextView) LayoutInflater.from(getContext()).inflate(R.layout.community_reply_item, null);
        int replyPadding = getResources().getDimensionPixelSize(R.dimen.community_reply_nomal_padding);
        tv.setPadding(0, replyPadding, 0, replyPadding);
        String nomalName = item.userName;
        String replyeeName = item.userToName;
        String tips = getResources().getString(R.string.str_community_reply);
        String fmt = getResources().getString(R.string.str_community_maohao) + item.data;
        if (TextUtils.isEmpty(nomalName)) {
            nomalName = space + space;
        }
        if (TextUtils.isEmpty(replyeeName)) {
            replyeeName = space + space;
        }
        if (!TextUtils.isEmpty(fmt)) {
            // Offsets follow the concatenation order. For author "Ann", a tips text of length 2
            // and replyee "Bo", the spans cover 0 to 3 and 5 to 7, and the trimmed reply text
            // follows.
            int nomalNameStart = 0;
            int nomalNameEnd = nomalName.length();
            int tipsStart = nomalNameEnd;
            int tipsEnd = nomalNameEnd + tips.length();
            int replyeeNameStart = tipsEnd;
            int replyeeNameEnd = tipsEnd + replyeeName.length();
            // When replyTo is 0, only the author name is a span; otherwise both names are, with
            // the uid and uidTo values as span ids.
            if (item.replyTo == 0) {
                tv.setSpannableString(nomalName + fmt.trim());
                tv.setOnClickableSpanListener(this);
                tv.addForegroundColorSpan(linkColor, nomalNameStart, nomalNameEnd, 18);
                tv.addClickableSpan(linkColor, nomalNameStart, nomalNameEnd, 18, item.uid);
            } else {
                tv.setSpannableString(nomalName + tips + replyeeName + fmt.trim());
                tv.setOnClickableSpanListener(this);
                tv.addForegroundColorSpan(linkColor, nomalNameStart, nomalNameEnd, 18);
                tv.addClickableSpan(linkColor, nomalNameStart, nomalNameEnd, 18, item.uid);
                tv.addForegroundColorSpan(linkColor, replyeeNameStart, replyeeNameEnd, 18);
                tv.addClickableSpan(linkColor, replyeeNameStart, replyeeNameEnd, 18, item.uidTo);
            }
            tv.setup(true);
            tv.setOnClickListener(new ReplyClickListener(nomalName, item));
            // Long presses pass the parent comment's pid together with the reply item.
            tv.setOnLongClickListener(new ReplyLongClickListener(replyTargetPid, item));
            BTMovementMethod mm = BTMovementMethod.getInstance();
            tv.setMovementMethod(mm);
            tv.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
            return tv;
        }
        return null;
    }

    /**
     * Receives the loaded avatar from the image loader and applies it through setThumb.
     */
    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable drawable, int ratio) {
            applyThumb(drawable, ratio);
        }

        public void applyThumb(Drawable darwable, int ratio) {
            if(darwable == null){
                setThumb(null);
            }else {
                setThumb(darwable);
            }
        }
    };

    /**
     * A null drawable falls back to the default avatar resource; the call is ignored before
     * initView has found the avatar view.
     */
    public void setThumb(Drawable darwable) {
        if(avatarView == null){
            return;
        }
        if(darwable == null){
            avatarView.setImageResource(R.drawable.ic_relative_default_f);
        }else {
            avatarView.setImageDrawable(darwable);
        }
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }
    /**
     * A span id equal to pid opens the share URL when one is set. Any other id, and the pid itself
     * when the URL is empty, is passed to onAvatar as a user id.
     */
    @Override
    public void onSpanClick(long txtId) {
        if(listener != null){
            if(txtId == pid && !TextUtils.isEmpty(shareUrl)){
                listener.onShareTagClick(shareUrl);
            }else {
                listener.onAvatar(txtId);
            }
        }
    }

    /**
     * Returns true only when a listener handled the press, which consumes the long click; with no
     * listener it returns false.
     */
    class ReplyLongClickListener implements View.OnLongClickListener{
        private long replyPid;
        private CommunityReplyItem reply;

        public ReplyLongClickListener(long pid, CommunityReplyItem reply) {
            replyPid = pid;
            this.reply = reply;
        }

        @Override
        public boolean onLongClick(View view) {
            if(listener != null){
                listener.onLongReplyClick(replyPid, reply);
                return true;
            }
            return false;
        }
    }

    /**
     * Gives the listener the comment pid, a prefilled text and the reply that was tapped.
     */
    class ReplyClickListener implements View.OnClickListener{
        private String replyFormatText;
        private CommunityReplyItem reply;

        public ReplyClickListener(String name, CommunityReplyItem reply) {
            // The text is built once, when the reply view is created, from the author name or its
            // space placeholder.
            replyFormatText = getResources().getString(R.string.str_reply_format, name);
            this.reply = reply;
        }

        @Override
        public void onClick(View view) {
            if(listener != null){
                listener.onReply(replyTargetPid, replyFormatText, reply);
            }
        }
    }
}
