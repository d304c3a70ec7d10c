/*
 * Renders one community post whose media is a video, as a vertical list item with an author
 * header, the post text with tag spans, a video thumbnail area and a like/comment/share bar.
 * onFinishInflate finds the child views and attaches tap handlers that record an AdMonitor entry
 * and pass the post's ids to the listeners given through the setters. setInfo copies ids, flags
 * and counts from a CommunityPostForceBannerItem into fields that those handlers read at tap time,
 * then fills every section; notifyLike and notifyFollow can also be called alone to refresh the
 * bar or the follow button. Images arrive through the ITarget callbacks and are matched to the
 * bound item's files by request tag. getVideoView stores the play button, thumbnail and progress
 * view as tags on the texture view, and resetVideoImage reads them back to restore the thumbnail.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.ad.utils.AdMonitor;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;
import java.util.List;

/**
 * Serves as the listener for two kinds of span taps in the content text, share-tag spans that
 * carry an index and post-tag spans that carry an object, and as the image-load target for the
 * avatar and the video thumbnail.
 */
public class CommunityPostVideoItemView extends LinearLayout  implements BTClickSpanTextView.OnClickableSpanListener,BTClickSpanTextView.OnNewClickableSpanListener,
        ITarget<Drawable> {
    public static final int CONTENT_TV_SIZE = 15;

    /**
     * All files of the bound item. loadResult scans this list to route a finished load by request
     * tag; it stays null until setInfo gets a non-null item, and until then results are dropped.
     */
    private List<FileItem> fileItems;
    private OnItemVideoClickListener videoClickListener;
    /**
     * Video of the bound item. A container tap is forwarded only when this is non-null; setInfo
     * parses its fileData from gsonData the first time it is needed.
     */
    private FileItem videoFile;
    private CommunityPostItemView.OnOperListener operListener;
    private CommunityPostItemView.OnContentLongClickListener contentLongClickListener;
    /**
     * True only when the bound item's commentNum is zero or less; passed unchanged to onComment.
     */
    private boolean commentEnabled = false;
    private long communityId;
    private long postId;
    private String logTrackInfo;
    private long userId;
    private List<AdTrackApi> adTrackList;
    /**
     * Like state taken from the item at bind time. A like tap asks for the opposite value; this
     * field itself changes only when setInfo or notifyLike reads the item again.
     */
    private boolean liked;
    private String gender;
    private Animation zanAnim;

    private ImageView avatarView;
    private TextView followBtn;
    /**
     * Follow relation of the viewer to the author. 0 is the followable state; 1 and 2 both get the
     * followed style in notifyFollow.
     */
    private int relation = 0;
    private MonitorTextView nameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView allTextView;
    private ImageView videoThumb;
    private ImageView playBtn;
    private ImageView coverMask;
    private TextView zanCountView;
    private ImageView zanIcon;
    private TextView commentCountView;
    private TextView shareCountView;
    private View operBar;
    private View zanBtn;
    private View commentBtn;
    private View shareBtn;
    /**
     * Like-tap guard. It is set when the like animation starts and is otherwise taken from
     * item.zaning in setInfo and notifyLike; while it is true, taps on the like button do nothing.
     */
    private boolean isZaning = false;

    private int linkColor;
    /**
     * Stub for the post mark. inflateIdentification sets it to null after the single inflation,
     * and the inflated view is kept in identificationView.
     */
    private ViewStub identificationStub;
    private View identificationView;
    private ImageView identificationThumb;
    private MonitorTextView identificationDes;
    /**
     * Last item passed to setInfo or setPostIdentification; onSpanClick looks up share-tag items
     * through it.
     */
    private CommunityPostItem postItem;
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;
    private Context context;

    /**
     * Only the XML constructor exists, so the view is built by inflation. The link color and the
     * like animation are loaded once here and reused on every bind.
     */
    public CommunityPostVideoItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        this.context = context;
        linkColor = getResources().getColor(R.color.text_link);
        zanAnim = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    /**
     * Attached only in notifyFollow's relation 0 branch. It still checks relation at tap time, so
     * it does nothing once relation has moved away from 0.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (relation == 0) {
                if (operListener != null) {
                    operListener.onFollow(userId, postId, logTrackInfo);
                }
            }
        }
    };
    private View videoContainer;
    private AutoFixedTextureView videoView;
    private View progressView;

    /**
     * The layout must contain every id looked up here. Each handler reads the bound fields when
     * the tap happens rather than when it is attached, so taps always use the values from the
     * latest setInfo.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressView = findViewById(R.id.auto_play_pro_view);
        videoContainer = findViewById(R.id.fl_community_post_video);
        videoView = findViewById(R.id.auto_play_video_view);
        identificationStub = findViewById(R.id.vs_community_post_identification);
        operBar = findViewById(R.id.oper_bar);
        bindOperBar();
        avatarView = findViewById(R.id.user_avatar);
        followBtn = findViewById(R.id.btn_follow);
        nameView = findViewById(R.id.displayName);
        timeView = findViewById(R.id.time_tv);
        contentView = findViewById(R.id.content_tv);
        allTextView = findViewById(R.id.all_tv);
        videoThumb = findViewById(R.id.iv_community_post_video);
        playBtn = findViewById(R.id.iv_community_post_video_play);
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    // Each forwarded tap first records an AdMonitor entry with code 2 for the
                    // item's track list. The all-text handler below logs after forwarding instead.
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onContentClick(postId, logTrackInfo);
                }
            }
        });
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if(contentLongClickListener != null){
                    contentLongClickListener.onLongClick();
                }
                // Returning true consumes the long press, so Android does not also deliver the
                // click handler above for the same gesture.
                return true;
            }
        });
        allTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAllTopicClick(postId, logTrackInfo);
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                }
            }
        });
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        });
        nameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        });
        videoContainer.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarded only when both a video listener and the bound video file exist.
                // Otherwise the tap is dropped and nothing is logged.
                if (videoClickListener != null && videoFile != null) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    videoClickListener.onItemVideoClick(videoFile, logTrackInfo);
                }
            }
        }));
    }
    /**
     * Shows the icon for the state the pending request will produce. For example, when liked is
     * true the unliked icon is shown. Cancelling and clearing first makes a repeated tap restart
     * the animation from its start. The method does nothing when the icon or the animation is
     * missing.
     */
    private void playZanAnimation() {
        if (zanIcon != null && zanAnim != null) {
            if(liked){
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            }else{
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnim.cancel();
            zanIcon.clearAnimation();
            zanIcon.startAnimation(zanAnim);
            isZaning = true;
        }
    }
    public void setOnOperListener(CommunityPostItemView.OnOperListener l) {
        this.operListener = l;
    }
    public void setOnVideoClickListener(OnItemVideoClickListener l) {
        this.videoClickListener = l;
    }
    public void setOnContentLongClickListener(CommunityPostItemView.OnContentLongClickListener l) {
        this.contentLongClickListener = l;
    }
    /**
     * Finds the three buttons and the count views inside the operation bar and attaches their tap
     * handlers. It returns early when the layout has no operation bar.
     */
    private void bindOperBar() {
        if (operBar == null) return;
        zanBtn = operBar.findViewById(R.id.btn_zan);
        zanBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The animation plays before the request is sent, and the request asks for !liked.
                // liked is not flipped here; the caller is expected to update the item and call
                // notifyLike.
                if (!isZaning) {
                    playZanAnimation();
                    if (operListener != null) {
                        AdMonitor.addMonitorLog(context, adTrackList, 2);
                        operListener.onLike(communityId, postId, !liked, logTrackInfo);
                    }
                }
            }
        });

        commentBtn = operBar.findViewById(R.id.btn_comment);
        commentBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    // Passes commentEnabled, which is true only for posts without comments.
                    operListener.onComment(postId, commentEnabled, logTrackInfo);
                }
            }
        });

        shareBtn = operBar.findViewById(R.id.btn_share);
        shareBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    // The share button is reported as a "more" action with community and post ids
                    // only; no log track info is passed.
                    operListener.onMoreClick(communityId, postId);
                }
            }
        });
        shareCountView = (TextView) operBar.findViewById(R.id.share_tv);
        zanCountView = (TextView) operBar.findViewById(R.id.zan_tv);
        zanIcon = operBar.findViewById(R.id.zan_iv);
        commentCountView = (TextView) operBar.findViewById(R.id.comment_tv);
    }
    /**
     * Shows or hides the whole operation bar; it does nothing when the layout has none.
     */
    private void setOperBarVisible(boolean visible) {
        if (operBar == null) return;
        if (visible) {
            DWViewUtils.setViewVisible(operBar);
        } else {
            DWViewUtils.setViewGone(operBar);
        }
    }
    /**
     * Binds an item to the view. hideAll hides the operation bar and shows the full text,
     * hidePraiseShare hides only the bar, and isSpecial lets notifyFollow show the follow button.
     * The mark is handled before the null check, so a null item only hides the mark and leaves
     * every other field as the previous bind set it.
     */
    public void setInfo(CommunityPostForceBannerItem item, boolean hideAll, boolean hidePraiseShare, boolean isSpecial) {
        DWViewUtils.setViewVisible(videoThumb);
        setPostIdentification(item);
        if(item == null){
            return;
        }
        postItem = item;
        fileItems = item.getAllFileList();
        DWViewUtils.setViewVisibleOrGone(coverMask, hideAll);
        setOperBarVisible(!hideAll && !hidePraiseShare);
        isZaning = item.zaning;
        communityId = item.cid;
        logTrackInfo = item.logTrackInfoV2;
        adTrackList = item.adTrackApiListV2;
        postId = item.pid;
        userId = item.uid;
        liked = item.isLiked;
        // For example, commentNum 0 gives true and commentNum 3 gives false.
        commentEnabled = item.commentNum <= 0;
        if (item.userItem != null) {
            gender = item.userItem.gender;
            relation = item.userItem.relation;
            // Flags the avatar file and gives it a display size from dimension resources, so a
            // later load of that file is sized and then routed to setAvatar by its isAvatar flag.
            if (item.userItem.avatarItem != null) {
                item.userItem.avatarItem.isAvatar = true;
                item.userItem.avatarItem.isSquare = true;
                item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_width);
                item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_height);
            }
        }
        setDisplayName(item);
        setTimeText(item);
        setContentText(item,hideAll);
        videoFile = item.mVideoItem;
        // Parses once: the step is skipped when fileData already exists or when there is no
        // gsonData. The local flag chooses the parser for on-device or remote data.
        if(videoFile != null && videoFile.fileData == null && !TextUtils.isEmpty(videoFile.gsonData)){
            if(videoFile.local){
                videoFile.fileData = FileDataUtils.createLocalFileData(videoFile.gsonData);
            }else{
                videoFile.fileData = FileDataUtils.createFileData(videoFile.gsonData);
            }
        }
        FileItem firstFileItem = null;
        if(item.fileItemList != null && !item.fileItemList.isEmpty()){
            firstFileItem = item.fileItemList.get(0);
            if(firstFileItem != null){
                // Width is the screen width minus the horizontal padding on both sides, and height
                // is 9/16 of it. For example, a 1080 px screen with 30 px padding gives 1020 x
                // (int) 573.75 = 573.
                firstFileItem.displayWidth = BTScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right) * 2;
                firstFileItem.displayHeight = (int) (firstFileItem.displayWidth * 0.5625f);
            }
        }
        // The thumbnail is sized from the first file item, which may be null. The container then
        // takes full width (-1) and the thumbnail's height so that its tap area matches the image.
        // The casts require the thumbnail's parent to be a FrameLayout and the container's parent
        // to be this LinearLayout.
        FileDataUtils.adjustViewSizeWithFileItem(videoThumb, firstFileItem);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoThumb.getLayoutParams();
        LinearLayout.LayoutParams containerParams = (LayoutParams) videoContainer.getLayoutParams();
        if(containerParams != null && layoutParams != null){
            containerParams.width = -1;
            containerParams.height = layoutParams.height;
            videoContainer.setLayoutParams(containerParams);
        }
        // These run last because notifyFollow compares the userId assigned above, and both read
        // the views sized and filled before them.
        notifyLike(item);
        notifyFollow(item, isSpecial);
    }

    /**
     * Two modes. With hideAll or an operated post the text has no line limit and no "all text"
     * link, and share tags are always appended. Otherwise the text is capped at 5 lines, the link
     * appears when canFullText is set, and share tags are appended only when the full-text link is
     * not offered.
     */
    private void setContentText(CommunityPostForceBannerItem item,boolean hideAll) {
        DWViewUtils.setViewGone(allTextView);
        // Recycled views keep earlier spans, so they are cleared before every bind.
        contentView.resetSpannableString();
        if(hideAll || item.isOperate){
            contentView.setMaxLines(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(item.charSequence)) {
                if (ArrayUtils.isNotEmpty(item.shareTags)) {
                    // The text is charSequence followed by the share-tag marker string and the tag
                    // for each non-empty tag. Empty tags are skipped here by the same rule that
                    // applyShareTagSpans uses, so the span offsets it computes line up with this
                    // text.
                    StringBuffer stringBuffer = new StringBuffer(item.charSequence);
                    List<String> shareTags = item.shareTags;
                    List<Integer> tagIds = item.tagIds;
                    int size = shareTags.size();
                    String shareTag;
                    for (int i = 0; i < size; i++) {
                        shareTag = shareTags.get(i);
                        if (!TextUtils.isEmpty(shareTag)) {
                            stringBuffer.append(getResources().getString(R.string.str_community_share_tag));
                            stringBuffer.append(shareTag);
                        }
                    }
                    contentView.setBTText(stringBuffer);
                    applyShareTagSpans(item, shareTags, tagIds, size);
                }else {
                    contentView.setText(item.charSequence);
                    // Span setup and the movement method are installed only when matchPostTags
                    // reports a post-tag match.
                    boolean isMatch = CommunityMgr.matchPostTags(contentView,item,linkColor);
                    if(isMatch) {
                        contentView.setup(false);
                        BTMovementMethodNoSelection bTmethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(bTmethod);
                    }

                }
                DWViewUtils.setViewVisible(contentView);
                contentView.setOnNewClickableSpanListener(this);
            } else {
                // With no text, the content is emptied and hidden; the all-text link was already
                // hidden at the top.
                contentView.setText("");
                contentView.setVisibility(GONE);
            }
        }else{
            if (item.canFullText) {
                contentView.setMaxLines(5);
                allTextView.setText(R.string.str_community_all_text);
                DWViewUtils.setViewVisible(allTextView);
            } else {
                contentView.setMaxLines(5);
                DWViewUtils.setViewGone(allTextView);
            }
            if (!TextUtils.isEmpty(item.charSequence)) {
                // Plain text is used either when the full-text link is offered or when there are
                // no share tags.
                if (item.canFullText || ArrayUtils.isEmpty(item.shareTags)) {
                    contentView.setText(item.charSequence);
                    boolean isMatch = CommunityMgr.matchPostTags(contentView,item,linkColor);
                    if(isMatch) {
                        contentView.setup(false);
                        BTMovementMethodNoSelection bTmethod = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(bTmethod);
                    }
                } else {
                    StringBuffer stringBuffer = new StringBuffer(item.charSequence);
                    List<String> shareTags = item.shareTags;
                    List<Integer> tagIds = item.tagIds;
                    if (ArrayUtils.isNotEmpty(shareTags)) {
                        int size = shareTags.size();
                        String shareTag;
                        for (int i = 0; i < size; i++) {
                            shareTag = shareTags.get(i);
                            if (!TextUtils.isEmpty(shareTag)) {
                                stringBuffer.append(getResources().getString(R.string.str_community_share_tag));
                                stringBuffer.append(shareTag);
                            }
                        }
                        contentView.setBTText(stringBuffer);
                        applyShareTagSpans(item, shareTags, tagIds, size);
                    }
                }
                contentView.setOnNewClickableSpanListener(this);
                DWViewUtils.setViewVisible(contentView);
            } else {
                contentView.setText("");
                // Both views are hidden so that an empty post shows no lone all-text link.
                DWViewUtils.setViewGone(contentView);
                DWViewUtils.setViewGone(allTextView);
            }
        }
    }
    /**
     * Walks the tags in the same order that setContentText appended them, starting at the end of
     * charSequence. Each marker string becomes an image span and each tag gets a link color. For
     * example, with text length 10, a marker of length 1 and tags "ab" and "cde", the images cover
     * 10-11 and 13-14 and the colors cover 11-13 and 14-17.
     */
    private void applyShareTagSpans(CommunityPostForceBannerItem item, List<String> shareTags, List<Integer> tagIds, int size) {
        String shareTag;
        int shareTagStartPosition;
        int shareTagEndPosition;
        int startPosition = item.charSequence.length();
        for (int i = 0; i < size; i++) {
            shareTag = shareTags.get(i);
            if (!TextUtils.isEmpty(shareTag)) {
                shareTagStartPosition = startPosition + getResources().getString(R.string.str_community_share_tag).length();
                shareTagEndPosition = shareTagStartPosition + shareTag.length();
                contentView.appendImageSpan(R.drawable.ic_community_share_tag, startPosition, shareTagStartPosition, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.addForegroundColorSpan(
                        linkColor,
                        shareTagStartPosition,
                        shareTagEndPosition,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // tagIds is matched to shareTags by position, including empty tags. A tag becomes
                // clickable only when an id exists at its index, and that id is what
                // onSpanClick(long) later receives.
                if(i < tagIds.size()) {
                    int id = tagIds.get(i).intValue();
                    contentView.addClickableSpan(linkColor,shareTagStartPosition,shareTagEndPosition,Spannable.SPAN_INCLUSIVE_INCLUSIVE,id);
                }
                startPosition = shareTagEndPosition;
            }
        }
        // Post tags are matched after the share-tag spans, and span setup plus the movement method
        // are installed without condition on this path.
        contentView.setOnClickableSpanListener(this);
        CommunityMgr.matchPostTags(contentView,item,linkColor);
        contentView.setup(false);
        BTMovementMethodNoSelection bTmethod = BTMovementMethodNoSelection.getInstance();
        contentView.setMovementMethod(bTmethod);
    }

    /**
     * Builds the subtitle under the name. A user description wins unless the item is from the
     * user's own community; otherwise the time span and the baby age are used. Operated posts get
     * the operation tag prefix, and operator accounts see the ids in front.
     */
    private void setTimeText(CommunityPostForceBannerItem item) {
        Date boyBirthday = item.postBabyBirthDay;
        int type = item.postBabyType;
        String localJob = null;
        if (item.userItem != null && !TextUtils.isEmpty(item.userItem.userDesc) && !item.isFromMyCommunity) {
            localJob = item.userItem.userDesc;
        }
        if (TextUtils.isEmpty(localJob)) {
            CharSequence date = null;
            if (item.showTime && item.createTime != null) {
                date = ConfigCommonUtils.getTimeSpan(context, item.createTime);
            }
            // needFuture stays true unless both dates exist and either type is 1 or the birthday
            // is after the post time. It only matters in English, where true puts the baby prefix
            // string in front of the age.
            String age = ConfigUtils.getBabyAge(context, boyBirthday, item.createTime, type);
            boolean needFuture = true;
            if (boyBirthday != null && item.createTime != null) {
                if (type == 1 || boyBirthday.getTime() > item.createTime.getTime()) {
                    needFuture = false;
                }
            }
            if (LanguageConfig.isEnglish() && !TextUtils.isEmpty(age)) {
                if (needFuture) {
                    // The two leading spaces separate the age from the text before it; the branch
                    // that hides the time trims them off.
                    age = "  " + getResources().getString(R.string.str_community_english_baby) + age;
                } else {
                    age = "  " + age;
                }
            }
            // With no time span, the age is used as is. With one, isCommunityShowTime gives, for
            // example, "2h" + space + age; without that flag only the trimmed age is kept.
            localJob = age;
            if(!TextUtils.isEmpty(date)){
                if (item.isCommunityShowTime) {
                    localJob = date + getResources().getString(R.string.str_space_help) + age;
                } else {
                    localJob = age.trim();
                }
            }
        }
        if (item.isOperate) {
            localJob = CommunityMgr.getInstance().getOperTag(communityId) + ", " + localJob;
        }
        if (!TextUtils.isEmpty(localJob)) {
            // Text is reassigned only when it differs from what the view shows, so rebinding the
            // same subtitle skips a setText.
            if (!TextUtils.equals(timeView.getText(), localJob)) {
                timeView.setText(localJob);
                DWViewUtils.setViewVisible(timeView);
            }
        } else {
            timeView.setText("");
            DWViewUtils.setViewInVisible(timeView);
        }
        // Operator accounts always see the ids. For example, pid 12, uid 34 and the subtitle "2h"
        // give "pid : 12, uid : 34#2h".
        if (ConfigUtils.isOperator()) {
            DWViewUtils.setViewVisible(timeView);
            CharSequence text = timeView.getText();
            String timeStr = "";
            if (text != null) {
                timeStr = text.toString();
            }
            timeView.setText("pid : " + postId + ", uid : " + userId + "#" + timeStr);
        }
    }

    /**
     * The level label is set from the user's level. Without a user item the compound drawables are
     * cleared. An empty name makes the view invisible rather than gone, so the header keeps its
     * height.
     */
    private void setDisplayName(CommunityPostForceBannerItem item) {
        String displayName = null;
        if (item.userItem != null) {
            displayName = item.userItem.displayName;
            ProviderCommunityUtils.setLevelLabel(nameView, item.userItem.level);
        } else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        if (!TextUtils.isEmpty(displayName)) {
            nameView.setBTTextSmall(displayName);
            nameView.setVisibility(VISIBLE);
        } else {
            nameView.setText("");
            nameView.setVisibility(INVISIBLE);
        }
    }

    /**
     * The button appears only when the author is not the current user, isSpecial is set and the
     * post is not a relation post by this same author. For relation values other than 0, 1 and 2,
     * the button keeps whatever the previous bind left.
     */
    public void notifyFollow(CommunityPostForceBannerItem item, boolean isSpecial) {
        if (item.userItem != null) {
            relation = item.userItem.relation;
        }
        boolean isUserPost = false;
        // isUserPost is true only for relation posts whose author id is positive and equal to
        // relationPostUid.
        if (item.relationPost && userId > 0) {
            if (userId == item.relationPostUid) {
                isUserPost = true;
            }
        }
        if (userId != UserDataMgr.getInstance().getUID() && isSpecial && !isUserPost) {
            if (relation == 0) {
                followBtn.setVisibility(View.VISIBLE);
                followBtn.setOnClickListener(followClickListener);
                followBtn.setClickable(true);
                followBtn.setText(R.string.str_community_follow);
                followBtn.setBackgroundResource(R.drawable.bg_community_unfollow);
                followBtn.setTextColor(getResources().getColor(R.color.text_assist));
            } else if (relation == 1) {
                // Followed states are hidden on refresh binds and shown otherwise. Relations 1 and
                // 2 share the same text and style, and their tap handler is removed.
                followBtn.setVisibility(item.isRefresh ? View.GONE : View.VISIBLE);
                followBtn.setOnClickListener(null);
                followBtn.setClickable(false);
                followBtn.setText(R.string.str_community_followed);
                followBtn.setPadding(0, 0, 0, 0);
                followBtn.setBackgroundResource(R.drawable.bg_community_followed);
                followBtn.setTextColor(getResources().getColor(R.color.text_prompt_2));
            } else if (relation == 2) {
                followBtn.setVisibility(item.isRefresh ? View.GONE : View.VISIBLE);
                followBtn.setOnClickListener(null);
                followBtn.setClickable(false);
                followBtn.setText(R.string.str_community_followed);
                followBtn.setPadding(0, 0, 0, 0);
                followBtn.setBackgroundResource(R.drawable.bg_community_followed);
                followBtn.setTextColor(getResources().getColor(R.color.text_prompt_2));
            }
        } else {
            followBtn.setVisibility(View.GONE);
            followBtn.setOnClickListener(null);
        }
    }

    /**
     * Refreshes the operation bar from the item and also reloads liked, commentEnabled and
     * isZaning, so it can be called on its own after a like or comment change. Posts that
     * CommunityMgr.isLocal reports as local, and operated posts, get grey icons and all three
     * buttons disabled.
     */
    public void notifyLike(CommunityPostForceBannerItem item) {
        liked = item.isLiked;
        commentEnabled = item.commentNum <= 0;
        isZaning = item.zaning;
        if (CommunityMgr.isLocal(item.localState) || item.isOperate) {
            zanIcon.setImageResource(R.drawable.ic_community_item_like_disable);
            shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share_disable), null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
            zanCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            commentCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            shareCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            zanBtn.setEnabled(false);
            commentBtn.setEnabled(false);
            shareBtn.setEnabled(false);
        } else {
            if (item.isLiked) {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            }
            shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share), null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment), null, null, null);
            zanCountView.setTextColor(getResources().getColor(R.color.text_normal));
            commentCountView.setTextColor(getResources().getColor(R.color.text_normal));
            shareCountView.setTextColor(getResources().getColor(R.color.text_normal));
            zanBtn.setEnabled(true);
            commentBtn.setEnabled(true);
            shareBtn.setEnabled(true);
        }
        // Positive counts are formatted by ConfigUtils; zero shows the like label. If the resource
        // lookup fails, the exception is printed and the previous text stays.
        if (item.likeNum > 0) {
            try {
                zanCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            zanCountView.setText(R.string.str_community_zan);
        }
        // Comments and replies are summed, so 3 comments and 4 replies show 7; a sum of zero shows
        // the comment label.
        long comment = item.commentNum + item.replyNum;
        if (comment > 0) {
            commentCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), comment));
        } else {
            commentCountView.setText(R.string.str_community_detail_comment);
        }
    }

    public void hidePostIdentification() {
        DWViewUtils.setViewGone(identificationView);
    }
    public void showPostIdentification() {
        DWViewUtils.setViewVisible(identificationView);
    }
    /**
     * The mark is shown when it has a title or an icon. Its text color comes from mMarkColor, and
     * an empty or unparsable color falls back to black silently. Only the icon view's visibility
     * is set here; the image goes through the view returned by getPostIdThumbView.
     */
    public void setPostIdentification(CommunityPostForceBannerItem item) {
        if(item == null){
            hidePostIdentification();
            return;
        }
        postItem = item;
        if (TextUtils.isEmpty(item.mMarkTitle) &&
                item.mMarkIcon == null) {
            hidePostIdentification();
            return;
        }

        inflateIdentification();
        showPostIdentification();
        if (identificationDes != null) {
            int color = Color.BLACK;
            if (!TextUtils.isEmpty(item.mMarkColor)) {
                try {
                    color = Color.parseColor(item.mMarkColor);
                } catch (Exception e) {
                }
            }
            identificationDes.setTextColor(color);
            identificationDes.setText(item.mMarkTitle);
        }

        if(item.mMarkIcon==null){
            DWViewUtils.setViewGone(identificationThumb);
        }else{
            DWViewUtils.setViewVisible(identificationThumb);
        }
    }
    /**
     * A ViewStub can be inflated only once, since it leaves the hierarchy. Clearing the field
     * makes later calls reuse the views found here instead of inflating again.
     */
    private void inflateIdentification(){
        if(identificationStub != null){
            identificationView = identificationStub.inflate();
            identificationStub = null;
            identificationThumb = identificationView.findViewById(R.id.img_post_identification_thumb);
            identificationDes = identificationView.findViewById(R.id.tv_post_identification_des);
        }
    }

    public ImageView getPostIdThumbView(){
        return identificationThumb;
    }

    /**
     * A null drawable, as from a failed load, selects the male or female default avatar by the
     * bound gender.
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
     * A null drawable falls back to the thumb_color resource, so the thumbnail never stays empty.
     */
    public void setThumb(Drawable drawable) {
        if (videoThumb == null) {
            return;
        }
        if (drawable != null) {
            videoThumb.setImageDrawable(drawable);
        } else {
            videoThumb.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }
    }

    /**
     * The index comes from a clickable share-tag span, whose id was taken from tagIds. The first
     * CommunityShareTagItem with an equal index is forwarded. The monitor entry is recorded before
     * the lookups, so it is written even when nothing matches.
     */
    @Override
    public void onSpanClick(long index) {
        if (operListener != null) {
            AdMonitor.addMonitorLog(context, adTrackList, 2);
            if(postItem == null){
                return;
            }
            List<CommunityShareTagItem> shareTagItemList = postItem.communityShareTagItemList;
            if(shareTagItemList == null || shareTagItemList.isEmpty()){
                return;
            }

            CommunityShareTagItem shareTagItem = null;
            int size = shareTagItemList.size();
            for(int i = 0; i < size; i ++){
                shareTagItem = shareTagItemList.get(i);
                if(shareTagItem != null){
                    if(shareTagItem.index == index){
                        operListener.onShareTagClick(shareTagItem, postItem.logTrackInfoV2);
                        return;
                    }
                }
            }

        }
    }

    /**
     * A PostTag forwards its url, tid (0 when absent), title and type. A plain String forwards
     * only the title, with null url, 0 and -1. Other span objects are ignored, but the monitor
     * entry is still recorded.
     */
    @Override
    public void onSpanClick(Object span) {
        AdMonitor.addMonitorLog(context, adTrackList, 2);
        if(span != null){
            if(span instanceof PostTag){
                if(operListener != null){
                    PostTag tag = (PostTag) span;
                    long tid = 0;
                    if(tag.getTid() != null){
                        tid = tag.getTid();
                    }
                    operListener.onPostTagClick(tag.getUrl(), tid, tag.getTitle(), tag.getType());
                }
            }else if(span instanceof String){
                if(operListener != null){
                    String title = (String) span;
                    operListener.onPostTagClick(null, 0, title, -1);
                }
            }
        }
    }
    public interface OnItemVideoClickListener{
        public void onItemVideoClick(FileItem videoFile, String logTrackInfo);
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void loadError(Drawable errorDrawable,int requestTag) {
        // A failed load is routed like a finished one with a null drawable, so setAvatar or
        // setThumb shows its fallback image.
        loadResult(null
                ,requestTag);
    }

    /**
     * Routes the image to the first bound file whose request tag matches. The file's isAvatar flag
     * chooses the avatar or the thumbnail, and an unmatched tag is ignored.
     */
    @Override
    public void loadResult(Drawable target,int requestTag) {
        if(fileItems == null){
            return;
        }
        for(FileItem item : fileItems){
            if(item.requestTag == requestTag){
                if(item.isAvatar){
                    setAvatar(target);
                }else{
                    setThumb(target);
                }
                break;
            }
        }
    }

    @Override
    public void loadPlaceholder(Drawable placeHolderDrawable, int requestTag) {
    }
    public boolean isOverHafHeight(){
        // Delegates the half-height check for the video container to ConfigUtils.
        return ConfigUtils.isOverHafHeight(videoContainer, false);
    }
    /**
     * Stores the play button, thumbnail and progress view as tags on the texture view, so code
     * holding only the texture view can reach them during playback.
     */
    public AutoFixedTextureView getVideoView(){
        videoView.setTag(R.id.tag_video_play_btn_view, playBtn);
        videoView.setTag(R.id.tag_video_thumbnail_view, videoThumb);
        videoView.setTag(R.id.tag_video_progressbar_view, progressView);
        return videoView;
    }
    /**
     * Reads the tags that getVideoView stored, so getVideoView must already have run on this view.
     * It hides the video, progress and play views and shows the thumbnail again.
     */
    public void resetVideoImage(){
        View proView = (View) videoView.getTag(R.id.tag_video_progressbar_view);
        View playView = (View) videoView.getTag(R.id.tag_video_play_btn_view);
        View imageView = (View) videoView.getTag(R.id.tag_video_thumbnail_view);
        DWViewUtils.setViewGone(videoView);
        DWViewUtils.setViewGone(proView);
        DWViewUtils.setViewGone(playView);
        DWViewUtils.setViewVisible(imageView);
    }
}
