/*
 * Renders one comment row: avatar, name with level label, baby-age line, text with an optional
 * share-tag link, images and a like button. It forwards taps to listeners the host sets.
 * onFinishInflate binds the child views and click handlers once. setInfo then copies a
 * ParentTaskCommentItem's ids, tracking data and flags into fields those handlers read, so it must
 * run before taps are handled. The view is also an image-loader target: loadResult matches each
 * drawable's request tag against the item's file list and fills either the avatar or a thumbnail.
 * The like and full-text toggles write back into the shared item object.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentTaskCommentItem;
import com.dw.btime.parent.utils.IdeaUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;
import java.util.List;

/**
 * Implements ITarget<Drawable> so the image loader can deliver avatar and thumbnail drawables
 * straight to this row, keyed by request tag.
 */
public class ParentTaskCommentItemView extends LinearLayout implements ITarget<Drawable> {
    private Context context;
    private MultiImageView multiImageView;
    private TextView zanTextView;
    private ImageView zanIconView;
    private View zanButton;
    private ImageView avatarView;
    private MonitorTextView nameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private View divView;
    private TextView deleteView;
    private MultiImageView.OnImageOperationListener imageOperationListener;
    /**
     * Copy of the item's like state; it decides which icon the tap animation shows and the value
     * requested in onLike.
     */
    private boolean liked;
    /**
     * The bound item, shared with the caller; the zaning and isFullText flags are written back
     * into it, so they persist when the row is rebound.
     */
    private ParentTaskCommentItem item;
    private OnOperListener operListener;
    private TextView allTextView;
    /**
     * List position from setInfo, reported to onAllTopicClick and onDelete.
     */
    private int position;
    private String logTrackInfo;
    private List<AdTrackApi> adTrackApis;
    /**
     * commentId, userId, logTrackInfo and adTrackApis are cached in setInfo so the click handlers
     * can report them without reading the item.
     */
    private long commentId;
    private long userId;
    private Animation zanAnimation;
    private int linkColor;
    private String gender;
    /**
     * Every file of the item (avatar and images), searched by loadResult to route a finished load
     * to the right child view.
     */
    private List<FileItem> allFileList;
    private OnContentLongClickListener contentLongClickListener;
    private OnReUploadListener reUploadListener;
    public interface OnOperListener {
        void onAvatarClick(long userId, String trackInfo);
        void onLike(long commentId, boolean likeTrue, String trackInfo);
        void onContentClick(long commentId, String trackInfo);
        void onAllTopicClick(long commentId, int position, boolean isFullText);
    }

    public interface OnContentLongClickListener {
        void onLongClick();
    }

    public interface OnReUploadListener {
        void onDelete(long localId, int type);
        void onReUpload();
    }

    public ParentTaskCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        // The link color and the like animation are loaded once per view, not on each bind.
        linkColor = getResources().getColor(R.color.text_link);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        multiImageView = findViewById(R.id.post_imgview);
        bindZanViews();
        avatarView = findViewById(R.id.user_avatar);
        nameView = findViewById(R.id.displayName);
        timeView = findViewById(R.id.time_tv);
        deleteView = findViewById(R.id.tv_delete);
        contentView = findViewById(R.id.content_tv);
        allTextView = findViewById(R.id.all_tv);
        divView = findViewById(R.id.view_div);
        // Each click handler logs the monitor event (action 2) only when a listener is set, then
        // reports the cached ids and track info.
        contentView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    ConfigUtils.addMonitorLog(context, adTrackApis, 2);
                    operListener.onContentClick(commentId, logTrackInfo);
                }
            }
        }));
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Always returns true to consume the long press, even with no listener, so a long
                // press never falls through to the click handler.
                if (contentLongClickListener != null)
                    contentLongClickListener.onLongClick();
                return true;
            }
        });
        allTextView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    // The flag is flipped on the item before the listener is told, so the listener
                    // receives the new state, and the same state re-renders the view right after.
                    item.isFullText = !item.isFullText;
                    operListener.onAllTopicClick(commentId, position, item.isFullText);
                    ConfigUtils.addMonitorLog(context, adTrackApis, 2);
                    setFullText(item.isFullText);
                }
            }
        }));
        avatarView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    ConfigUtils.addMonitorLog(context, adTrackApis, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        }));
        nameView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    ConfigUtils.addMonitorLog(context, adTrackApis, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        }));
        deleteView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reUploadListener != null) {
                    // Hands onDelete the current commentId and position.
                    reUploadListener.onDelete(commentId, position);
                }
            }
        });
    }

    /**
     * Shows the icon for the state being requested, which is the opposite of liked: when liked is
     * false the liked icon appears. Any running animation is cancelled and cleared first so a
     * repeat tap restarts it cleanly.
     */
    private void startLikeAnimation() {
        if (zanIconView != null && zanAnimation != null) {
            if (liked) {
                zanIconView.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanIconView.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnimation.cancel();
            zanIconView.clearAnimation();
            zanIconView.startAnimation(zanAnimation);
            // Marks a like request as in flight; the zan button ignores taps while this is true,
            // and nothing in this view resets it.
            item.zaning = true;
        }
    }

    public void setOnOperListener(OnOperListener operListener) {
        this.operListener = operListener;
    }

    public void setOnImageOperationListener(MultiImageView.OnImageOperationListener imageOperationListener) {
        this.imageOperationListener = imageOperationListener;
    }

    public void setOnContentLongClickListener(OnContentLongClickListener contentLongClickListener) {
        this.contentLongClickListener = contentLongClickListener;
    }

    public void setOnReuploadListener(OnReUploadListener listener) {
        this.reUploadListener = listener;
    }
    private void bindZanViews() {
        zanButton = findViewById(R.id.btn_zan);
        // A tap only counts when an item is bound and no like is in flight. It animates first,
        // then asks the listener for the opposite of the current liked state. For example, liked
        // false leads to onLike(commentId, true, trackInfo).
        zanButton.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null && !item.zaning) {
                    startLikeAnimation();
                    if (operListener != null) {
                        ConfigUtils.addMonitorLog(context, adTrackApis, 2);
                        operListener.onLike(commentId, !liked, logTrackInfo);
                    }
                }
            }
        }));
        zanTextView = findViewById(R.id.zan_tv);
        zanIconView = findViewById(R.id.zan_iv);
    }

    /**
     * When IdeaUtils treats the state as local, the delete label is hidden for every state except
     * 3. Non-local states leave the visibility set by updateDeleteVisibility unchanged.
     */
    private void setUploadBarInfo(int localState) {
        if (IdeaUtils.isLocal(localState)) {
            if (localState != 3) {
                DWViewUtils.setViewGone(deleteView);
                return;
            } else {
                return;
            }
        }
        return;
    }

    /**
     * info may be null, in which case only the position and content padding change and the rest of
     * the row keeps its earlier binding. Delete visibility is set from ownership first, so
     * setUploadBarInfo can then override it for local items.
     */
    public void setInfo(ParentTaskCommentItem info, boolean fromAdd, int position) {
        this.position = position;
        int padding = BTScreenUtils.dp2px(getContext(), 6);
        BTScreenUtils.dp2px(getContext(), 6);
        contentView.setPadding(padding, 0, padding, 0);
        if (info != null) {
            item = info;
            allFileList = info.getAllFileList();
            updateDeleteVisibility(info);
            setUploadBarInfo(info.localState);
            logTrackInfo = info.logTrackInfoV2;
            adTrackApis = info.adTrackApiListV2;
            commentId = info.cid;
            userId = info.uid;
            liked = info.isLiked;
            Date babyBirthDay = info.postBabyBirthDay;
            int babyType = info.postBabyType;
            gender = info.gender;

            String displayName = info.displayName;
            // Marks the avatar file as a square avatar at the 40dp avatar size, so the loader
            // sizes the request and loadResult routes it to setAvatar.
            if (info.avatarItem != null) {
                info.avatarItem.isAvatar = true;
                info.avatarItem.isSquare = true;
                info.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.item_avatar_size_40);
                info.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.item_avatar_size_40);
            }
            ProviderCommunityUtils.setLevelLabel(nameView, info.level);
            if (!TextUtils.isEmpty(displayName)) {
                nameView.setBTTextSmall(displayName);
                nameView.setVisibility(VISIBLE);
            } else {
                nameView.setText("");
                nameView.setVisibility(INVISIBLE);
            }

            String babyAge = ConfigUtils.getBabyAge(context, babyBirthDay, info.createTime, babyType);
            if (!TextUtils.isEmpty(babyAge)) {
                // The text and visibility are only touched when the age string changed, so a
                // rebind with the same age leaves the view as it was.
                if (!TextUtils.equals(timeView.getText(), babyAge)) {
                    timeView.setText(babyAge);
                    DWViewUtils.setViewVisible(timeView);
                }
            } else {
                timeView.setText("");
                DWViewUtils.setViewGone(timeView);
            }

            // operator
            if (ConfigUtils.isOperator()) {
                DWViewUtils.setViewVisible(timeView);
                String timeString = timeView.getText().toString();
                timeView.setText("cid : " + commentId + ", uid : " + userId + "#" + timeString);
            }

            // Old spans are cleared before rebinding, because recycled rows would otherwise keep
            // the previous comment's links.
            contentView.resetSpannableString();
            // Must follow the assignment of item, since setFullText reads item.canFullText.
            setFullText(info.isFullText);
            if (!TextUtils.isEmpty(info.charSequence)) {
                // The share tag is appended only when the text cannot expand and a tag exists. The
                // offsets mark three ranges of the joined text: the tag marker string sits from
                // start to end and shows an icon, and shareTag sits from end to last in link
                // color. One clickable span covers both, carrying the cid. Example: text of length
                // 10, a marker of length 1 and shareTag "abc" give start 10, end 11 and last 14.
                if (!info.canFullText && !TextUtils.isEmpty(info.shareTag)) {
                    int start = info.charSequence.length();
                    int end = (info.charSequence + getResources().getString(R.string.str_community_share_tag)).length();
                    int last = (info.charSequence + getResources().getString(R.string.str_community_share_tag) + info.shareTag).length();
                    contentView.setBTText(info.charSequence + getResources().getString(R.string.str_community_share_tag) + info.shareTag);
                    contentView.addImageSpan(R.drawable.ic_community_share_tag, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentView.addForegroundColorSpan(linkColor, end, last, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                    contentView.addClickableSpan(linkColor, start, last, Spannable.SPAN_INCLUSIVE_INCLUSIVE, info.cid);
                    contentView.setup(false);
                } else {
                    contentView.setText(info.charSequence);
                }
                DWViewUtils.setViewVisible(contentView);
            } else {
                contentView.setText("");
                DWViewUtils.setViewGone(contentView);
                DWViewUtils.setViewGone(allTextView);
            }

            if (info.showBottom) {
                DWViewUtils.setViewVisible(divView);
            } else {
                // Uses INVISIBLE rather than GONE, so the divider's space is kept when the bottom
                // is not shown.
                DWViewUtils.setViewInVisible(divView);
            }

            updateImages(info.fileItemList, info.itemType, false);
            notifyLike(info);
        }
    }

    /**
     * Expanded text drops the line limit and offers the collapse label. Collapsed text is capped
     * at 3 lines, and the expand toggle shows only when the item says it can expand.
     */
    private void setFullText(boolean isFullText) {
        if (isFullText) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            allTextView.setText(R.string.pick_up);
            DWViewUtils.setViewVisible(allTextView);
        } else {
            if (item.canFullText) {
                contentView.setMaxLines(3);
                allTextView.setText(R.string.str_community_all_text);
                DWViewUtils.setViewVisible(allTextView);
            } else {
                contentView.setMaxLines(3);
                DWViewUtils.setViewGone(allTextView);
            }
        }
    }

    /**
     * The delete label shows only on the signed-in user's own comments, compared by uid.
     */
    private void updateDeleteVisibility(ParentTaskCommentItem item) {
        long uid = UserDataMgr.getInstance().getUID();
        if (item.uid == uid) {
            DWViewUtils.setViewVisible(deleteView);
        } else {
            DWViewUtils.setViewGone(deleteView);
        }
    }

    /**
     * Public so a host can refresh only the like area after a like result, without rebinding the
     * whole row. Locally pending comments get a disabled, gray, untappable like button whatever
     * isLiked says.
     */
    public void notifyLike(ParentTaskCommentItem info) {
        this.liked = info.isLiked;
        if (IdeaUtils.isLocal(info.localState)) {
            zanIconView.setImageResource(R.drawable.ic_community_item_like_disable);
            zanTextView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            zanButton.setEnabled(false);
        } else {
            if (info.isLiked) {
                zanIconView.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                zanIconView.setImageResource(R.drawable.ic_community_item_like);
            }
            zanTextView.setTextColor(getResources().getColor(R.color.text_normal));
            zanButton.setEnabled(true);
        }
        if (info.likeNum > 0) {
            // If formatting throws NotFoundException, the stack trace is printed and the count
            // text keeps its previous value.
            try {
                zanTextView.setText(ConfigUtils.getCommunityFormatNum(getContext(), info.likeNum));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }

        } else {
            // Zero or negative counts show the generic like label instead of a number.
            zanTextView.setText(R.string.str_community_zan);
        }
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The list is still passed to setInfo even when it is empty or null and the view is hidden, so
     * the image view can reset itself. Every caller here passes isPreview false.
     */
    private void updateImages(List<FileItem> imageList, int itemType, boolean isPreview) {
        if (multiImageView == null) {
            return;
        }
        if (imageList == null || imageList.isEmpty()) {
            DWViewUtils.setViewGone(multiImageView);
        } else {
            DWViewUtils.setViewVisible(multiImageView);
        }
        multiImageView.setShowAllPic(isPreview);

        multiImageView.setListener(imageOperationListener);
        multiImageView.setInfo(imageList, commentId, itemType);
    }

    public void setAvatar(Drawable drawable) {
        if (avatarView == null) {
            return;
        }
        // A null drawable, which includes a failed load routed through loadError, falls back to a
        // default avatar chosen from the gender stored by setInfo.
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

    public void setThumb(Drawable drawable, int index) {
        if (multiImageView == null) {
            return;
        }
        multiImageView.setThumb(index, drawable);
    }

    /**
     * Placeholders are ignored; the row keeps showing whatever it had until a result or error
     * arrives.
     */
    @Override
    public void loadPlaceholder(Drawable placeholder, int requestTag) {

    }

    @Override
    public void loadError(Drawable error, int requestTag) {
        // An error is treated as a null result, so an avatar falls back to its default and a
        // thumbnail gets null.
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable result, int requestTag) {
        if (allFileList == null) {
            return;
        }
        for (FileItem item : allFileList) {
            if (item.requestTag == requestTag) {
                if (item.isAvatar) {
                    setAvatar(result);
                } else {
                    setThumb(result, item.index);
                }
                break;
            }
        }
    }
}
