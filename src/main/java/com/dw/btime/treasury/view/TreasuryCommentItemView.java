/*
 * Binds one comment record to a row that shows the author, an age or time line, the comment text,
 * the like state, an optional photo thumbnail and up to two inline replies, and forwards every tap
 * to an OnCommentOperListener. Child views are looked up in onFinishInflate, so the row must be
 * inflated from a layout before setInfo is called. setInfo copies the comment id, like flag, user
 * id, gender and tracking info into fields that the click handlers and image callbacks read later,
 * then fills each section through private helpers. Drawables reach the row through the avatar and
 * thumb targets, which fall back to a gender or color placeholder when the drawable is null.
 */
package com.dw.btime.treasury.view;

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
import com.dw.btime.base_library.view.BTMovementMethod;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigDateUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.treasury.item.TreasuryCommentItem;
import com.dw.btime.treasury.item.TreasuryReplyItem;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Date;
import java.util.List;

public class TreasuryCommentItemView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener{

    /**
     * Clickable name spans in the reply views report their uid here, so tapping a name in a reply
     * goes to the same onAvatar callback as tapping the avatar.
     */
    @Override
    public void onSpanClick(long uid) {
        if (operListener != null) operListener.onAvatar(uid);
    }

    /**
     * Only fired when a listener is set; ids and tracking info come from the last setInfo call,
     * except the reply ids, which are fixed when each reply view is built.
     */
    public static interface OnCommentOperListener{
        public void onReply(long suid, long replyId, String userName, long commentId);
        public void onLongReplyClick(long commentId, long replyId);
        public void onCommentLiked(long commentId, boolean like, String logTrackInfo);
        public void onReplyMoreClick(long id);
        public void onCommentThumbClick(FileItem fileItem, String logTrackInfo);
        public void onAvatar(long uid);
    }

    /**
     * Loaded once in init and restarted on each like tap, not recreated per tap.
     */
    private Animation likeAnimation;
    private ImageView avatarView;
    private ImageView thumbView;
    private ImageView likeIconView;
    private MonitorTextView nameView;
    private MonitorTextView contentView;
    private TextView timeView;
    private TextView likeCountView;
    private ImageView dividerView;
    private LinearLayout replyContainer;
    /**
     * Like state from the last setInfo; the like click reports the opposite value as the requested
     * new state, and this field itself is not flipped here.
     */
    private boolean liked = false;
    /**
     * First file item of the comment's photo list, handed to onCommentThumbClick when the
     * thumbnail is tapped.
     */
    private FileItem photoItem = null;
    private int linkColor;
    private long commentId;
    private Context context;
    private OnCommentOperListener operListener;
    /**
     * Set once a like animation starts and blocks further like taps; only setInfo resets it, from
     * item.zaning, so the model must carry this flag across rebinds.
     */
    private boolean zaning = false;
    private int replyPaddingTop;
    private int replyPaddingBottom;
    private int replyMorePaddingLeft;
    private int replyMorePaddingRight;
    /**
     * 0 when the comment has no user; used by the avatar click and by the operator debug text.
     */
    private long uid;
    /**
     * Set in setInfo and read later by setAvatar to pick a default picture when the loaded
     * drawable is null.
     */
    private String gender;
    private String logTrackInfo;

    public TreasuryCommentItemView(Context context) {
        super(context);
        init(context);
    }

    public TreasuryCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TreasuryCommentItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Reads the dimensions, link color and animation once; the left and right padding for the
     * "more replies" row come from the same dimension.
     */
    private void init(Context context){
        this.context = context;
        replyPaddingTop = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_top);
        replyPaddingBottom = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_padding_bottom);
        replyMorePaddingLeft = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        replyMorePaddingRight = getResources().getDimensionPixelSize(R.dimen.community_comment_reply_more_padding_left_and_right);
        linkColor = getResources().getColor(R.color.text_link);
        likeAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    public void setOnCommentOperListener(OnCommentOperListener operListener){
        this.operListener = operListener;
    }


    /**
     * Shows the icon for the state the tap requests before the listener runs: if liked is true the
     * unpraised icon is shown, and if false the praised one. The old animation is cancelled and
     * cleared first so a new tap starts it from the beginning.
     */
    private  void playLikeAnimation(){
        if (likeIconView != null && likeAnimation != null){
            if (liked) {
                likeIconView.setImageResource(R.drawable.ic_comment_common_praise);
            } else {
                likeIconView.setImageResource(R.drawable.ic_comment_common_praised);
            }
            likeAnimation.cancel();
            likeIconView.clearAnimation();
            likeIconView.startAnimation(likeAnimation);
            zaning = true;
        }
    }

    /**
     * Looks up the children only after inflation; every later method uses these fields, and most
     * of them have no null check.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        thumbView = (ImageView) findViewById(R.id.thumb);
        dividerView = (ImageView) findViewById(R.id.line);
        nameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);
        likeCountView = (TextView) findViewById(R.id.zan_tv);
        likeIconView = (ImageView) findViewById(R.id.zan_iv);
        contentView = (MonitorTextView) findViewById(R.id.content_tv);
        replyContainer = (LinearLayout) findViewById(R.id.replay_view);
        findViewById(R.id.btn_zan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps while an earlier like is still pending.
                if (!zaning){
                    playLikeAnimation();
                    // The animation runs before the callback, and the callback gets !liked; e.g.
                    // with liked false it asks to like, and the row shows the new state only after
                    // setInfo runs again with the updated model.
                    if (operListener != null) operListener.onCommentLiked(commentId, !liked, logTrackInfo);
                }
            }
        });
        thumbView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) operListener.onCommentThumbClick(photoItem, logTrackInfo);
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) operListener.onAvatar(uid);
            }
        });
    }

    /**
     * Does nothing unless all three views exist, so it never hides only some of them.
     */
    private void hideDetailViews(){
        if (dividerView == null || thumbView == null || replyContainer == null) return;
        dividerView.setVisibility(GONE);
        thumbView.setVisibility(GONE);
        replyContainer.setVisibility(GONE);
    }

    /**
     * A null item leaves the row as it was. In simple mode the divider, thumbnail and replies are
     * hidden; otherwise they are filled from the item.
     */
    public void setInfo(TreasuryCommentItem item, boolean simple){
        if (item != null){
            this.zaning = item.zaning;
            commentId = item.commentId;
            logTrackInfo = item.logTrackInfoV2;
            liked = item.liked;
            String userDesc = "";
            // A present user supplies the name, level label and user description; the description,
            // if not empty, replaces the time line below.
            if(item.libUserItem != null){
                gender = item.libUserItem.gender;
                uid = item.libUserItem.uid;
                userDesc = item.libUserItem.userDesc;
                if (!TextUtils.isEmpty(item.libUserItem.screenName)){
                    nameView.setBTTextSmall(item.libUserItem.screenName);
                }else {
                    nameView.setText("");
                }
                if (item.libUserItem.avatarItem != null){
                    // Writes the avatar display size onto the model's own avatar item so that a
                    // later image request uses this size.
                    item.libUserItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_width);
                    item.libUserItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.baby_dynamic_list_item_head_height);
                }
                ProviderCommunityUtils.setLevelLabel(nameView, item.libUserItem.level);
            }else{
                uid = 0;
                gender = null;
                nameView.setText("");
                nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }
            setTimeInfo(item, userDesc);
            setLikeInfo(item);
            setCommentContent(item);
            if (simple){
                hideDetailViews();
            }else{
                // No replies: the container is hidden and its old child views stay unchanged.
                if (ArrayUtils.isEmpty(item.replyItemList)) replyContainer.setVisibility(GONE);
                else {
                    // The larger count decides whether the "more" row appears; e.g. replyNum 1
                    // with replyListSize 3 gives 3, so the row is added.
                    setReplyList(Math.max(item.replyNum, item.replyListSize), item.replyItemList);
                    replyContainer.setVisibility(VISIBLE);
                }
                setDetailItemPhoto(item.fileItemList);
            }

            // Hides the divider for the bottom item. Otherwise it is shown, except in simple mode.
            if (item.isBottom) setLastLineGone();
            else if (!simple && dividerView != null) IdeaViewUtils.setViewVisible(dividerView);
        }
    }

    /**
     * timeAgeStr is the user description; when it is empty the text is built from the create time
     * and the baby's age at that time.
     */
    private void setTimeInfo(TreasuryCommentItem commentItem, CharSequence timeAgeStr) {
        int babyType = commentItem.babyType;
        Date birthDay = commentItem.babyBirthday;
        if (TextUtils.isEmpty(timeAgeStr)) {
            String timeStr = "";
            if (commentItem.createTime != null) {
                timeStr = ConfigDateUtils.getTimeSpan4(context, commentItem.createTime.getTime());
            }
            String birthDayStr = ConfigUtils.getBabyAge(context, birthDay, commentItem.createTime, babyType);
            // subType 0 shows only the age; any other subType shows "time + space + age", or the
            // age alone when there is no create time.
            if (commentItem.subType == 0) {
                if (!TextUtils.isEmpty(birthDayStr)) {
                    timeAgeStr = birthDayStr;
                }
            } else {
                if (!TextUtils.isEmpty(timeStr)) {
                    timeAgeStr = timeStr + getResources().getString(R.string.str_space_help) + birthDayStr;
                } else if (!TextUtils.isEmpty(birthDayStr)) {
                    timeAgeStr = birthDayStr;
                }
            }
        }
        // INVISIBLE rather than GONE keeps the line's space when there is no text.
        if (!TextUtils.isEmpty(timeAgeStr)) {
            timeView.setText(timeAgeStr);
            timeView.setVisibility(VISIBLE);
        } else {
            timeView.setText("");
            timeView.setVisibility(INVISIBLE);
        }
        // Operator accounts see the comment id and uid before the normal text, and the line is
        // shown even when that text was empty.
        if (ConfigUtils.isOperator()) {
            String tempStr = timeView.getText().toString().trim();
            timeView.setText("commentId : " + commentId + ", uid : " + uid + ", " + tempStr);
            timeView.setVisibility(VISIBLE);
        }
    }

    /**
     * The icon follows the liked field from setInfo; the count is hidden at zero or below and
     * formatted by ConfigUtils above zero.
     */
    private void setLikeInfo(TreasuryCommentItem commentItem) {
        if (liked) {
            likeIconView.setImageResource(R.drawable.ic_comment_common_praised);
        } else {
            likeIconView.setImageResource(R.drawable.ic_comment_common_praise);
        }

        if (commentItem.likeNum > 0) {
            IdeaViewUtils.setViewVisible(likeCountView);
            likeCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), commentItem.likeNum));
        } else {
            IdeaViewUtils.setViewGone(likeCountView);
            likeCountView.setText("");
        }
    }

    /**
     * Joins the non-empty parts with no separator; e.g. ["Hi ", null, "there"] gives "Hi there". A
     * null list or only empty parts hides the text view.
     */
    private void setCommentContent(TreasuryCommentItem commentItem) {
        StringBuilder stringBuilder = new StringBuilder();
        if (commentItem.contents != null) {
            for (String item : commentItem.contents) {
                if (!TextUtils.isEmpty(item)) {
                    stringBuilder.append(item);
                }
            }
        }
        if (!TextUtils.isEmpty(stringBuilder)) {
            contentView.setBTText(stringBuilder.toString().trim());
            contentView.setVisibility(View.VISIBLE);
        } else {
            contentView.setText("");
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first file is shown. Its display size is set so that the caller's image request
     * matches the thumbnail, and it is kept in photoItem for the thumb click.
     */
    private void setDetailItemPhoto(List<FileItem> fileList) {
        if(fileList == null || fileList.isEmpty()){
            thumbView.setVisibility(GONE);
            return;
        }
        thumbView.setVisibility(VISIBLE);
        FileItem fileItem = fileList.get(0);
        if (fileItem != null) {
            this.photoItem = fileItem;
            fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_width);
            fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_detail_comment_pic_height);
        }
    }

    public void setLastLineGone(){
        if (dividerView != null) IdeaViewUtils.setViewGone(dividerView);
    }

    /**
     * Rebuilds the reply area from scratch each time; an empty or null list returns before the old
     * views are removed.
     */
    private void setReplyList(int numberOfReaies, List<TreasuryReplyItem> itemList) {
        if (replyContainer == null || itemList == null || itemList.isEmpty()) return;

        replyContainer.removeAllViews();
        //判断有没有折叠
        int maxNum = 2;
        // The "more" row depends on the total count, not on the list size; e.g. numberOfReaies 5
        // with 3 loaded replies shows 2 reply views and a "more" row for 5.
        boolean groupView = numberOfReaies > maxNum; //有折叠回复的控件
        int count = Math.min(itemList.size(), maxNum);
        for (int i = 0; i < count; i++) {
            TreasuryReplyItem item = itemList.get(i);
            if (item != null) {
                View replyView = createReplyView(item);
                if (replyView != null){
                    replyContainer.addView(replyView);
                }
            }
        }
        //有折叠回复时，添加一个查看所有回复的item
        if (groupView) {
            LinearLayout.LayoutParams moreParams =
                    new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            moreParams.gravity = Gravity.CENTER_HORIZONTAL;
            LinearLayout moreView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.community_reply_more, null);
            MonitorTextView moreTextView = (MonitorTextView) moreView.findViewById(R.id.more_reply_tv);
            // The plural form and the number shown both use the total count.
            String moreText = getResources().getQuantityString(R.plurals.str_community_reply_more_tip, numberOfReaies, numberOfReaies);
            moreTextView.setBTText(moreText);
            // The container padding is set only when the "more" row is added.
            replyContainer.setPadding(replyMorePaddingLeft, replyPaddingTop, replyMorePaddingRight, replyPaddingBottom);
            replyContainer.addView(moreView, moreParams);
            moreView.setOnClickListener(new OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                if (operListener != null) {
                                                    operListener.onReplyMoreClick(commentId);
                                                }
                                            }
                                        }

            );
        }
    }
    /**
     * Builds one reply line as "name: text" or "name reply target: text", with the names colored
     * and clickable. The long-press and click handlers carry this reply's own ids.
     */
    private View createReplyView(TreasuryReplyItem replyItem) {
        if (replyItem == null) return null;
        String helpStr = getResources().getString(R.string.str_space_help);
        BTClickSpanTextView replyView = (BTClickSpanTextView) LayoutInflater.from(context).inflate(R.layout.community_reply_item, null);

        String userName = replyItem.userName;
        String replyToStr = replyItem.userToName;
        String replyStr = getResources().getString(R.string.str_community_reply);
        String text = getResources().getString(R.string.str_community_maohao) + replyItem.data;
        // An empty name becomes two space strings, so the name span is never zero length and the
        // later indices stay valid.
        if (TextUtils.isEmpty(userName)) userName = helpStr + helpStr;
        if (TextUtils.isEmpty(replyToStr)) replyToStr = helpStr + helpStr;
        if (!TextUtils.isEmpty(text)) {
            // Span bounds come from the joined strings; e.g. name "Ann" (3 chars), a 2-char reply
            // word and target "Bob" give the name at 0–3 and the target at 5–8.
            int firstEndIndex = userName.length();
            int secondEndIndex = (userName + replyStr).length();
            int thirdEndIndex = (userName + replyStr + replyToStr).length();
            // replyTo 0 means the reply has no target, so only the author's name gets a span.
            if (replyItem.replyTo == 0) {
                replyView.setSpannableString(userName + text.trim());
                replyView.setOnClickableSpanListener(this);
                replyView.addForegroundColorSpan(linkColor, 0, firstEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                replyView.addClickableSpan(linkColor, 0, firstEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uid);
            }else {
                replyView.setSpannableString(userName + replyStr + replyToStr + text.trim());
                replyView.setOnClickableSpanListener(this);
                replyView.addForegroundColorSpan(linkColor, 0, firstEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                replyView.addClickableSpan(linkColor, 0, firstEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uid);
                replyView.addForegroundColorSpan(linkColor, secondEndIndex, thirdEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                replyView.addClickableSpan(linkColor, secondEndIndex, thirdEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE, replyItem.uidTo);
            }
            // The custom movement method is needed for the clickable spans to receive taps; the
            // highlight color marks a pressed name.
            replyView.setup(true);
            replyView.setOnClickListener(new ReplyClickListener(replyItem.uid, replyItem.replyId, userName));
            replyView.setOnLongClickListener(new ReplyLongClickListener(replyItem.replyId));
            replyView.setMovementMethod(BTMovementMethod.getInstance());
            replyView.setHighlightColor(getResources().getColor(R.color.community_reply_name_sel));
            return replyView;
        }

        return null;
    }

    /**
     * Consumes the long press only when a listener exists; otherwise it returns false so the event
     * is not consumed.
     */
    class ReplyLongClickListener implements OnLongClickListener {
        private long replyId;

        public ReplyLongClickListener(long replyId) {
            this.replyId = replyId;
        }

        @Override
        public boolean onLongClick(View view) {
            if (operListener != null) {
                operListener.onLongReplyClick(commentId, replyId);
                return true;
            }
            return false;
        }

    }

    /**
     * Callers pass these targets to the image loader; the results go to setAvatar and setThumb.
     */
    public ITarget<Drawable> getAvatar() {
        return avatarTarget;
    }

    public ITarget<Drawable> getThumb() {
        return thumbTarget;
    }

    /**
     * The load state is ignored; only the drawable, or null, is used.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadState) {
            setAvatarResult(result, loadState);
        }

        public void setAvatarResult(Drawable drawable, int loadState) {
            setAvatar(drawable);
        }

    };

    private SimpleITarget<Drawable> thumbTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadState) {
            setThumbResult(result, loadState);
        }

        public void setThumbResult(Drawable drawable, int loadState) {
            setThumb(drawable);
        }
    };

    /**
     * A null drawable shows the male or female default, chosen from the gender stored by the last
     * setInfo, so setInfo must run before the load result arrives.
     */
    public void setAvatar(Drawable drawable) {
        if (avatarView == null) return;
        if (drawable == null) {
            if (ConfigUtils.isMan(gender)){
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            }else{
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageDrawable(drawable);
        }
    }

    /**
     * A null drawable shows the thumb placeholder color instead of leaving an old image.
     */
    public void setThumb(Drawable drawable) {
        if (thumbView == null) return;
        if(drawable == null){
            thumbView.setImageResource(R.color.thumb_color);
        } else {
            thumbView.setImageDrawable(drawable);
        }
    }

    /**
     * Formats the reply prompt from the author name when the view is built, so it may hold the
     * two-space placeholder, and passes it to onReply in the userName slot.
     */
    class ReplyClickListener implements OnClickListener {
        private String replyText;
        private long uid;
        private long replyId;

        public ReplyClickListener(long uid, long replyId, String userName) {
            this.replyText = getResources().getString(R.string.str_reply_format, userName);
            this.replyId = replyId;
            this.uid = uid;
        }

        @Override
        public void onClick(View view) {
            if (operListener != null) {
                operListener.onReply(uid, replyId, replyText, commentId);
            }
        }
    }

}
