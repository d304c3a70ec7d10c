/*
 * Renders one community post card as a vertical LinearLayout: an author header with a follow
 * button, an optional identification mark, text with share-tag and post-tag spans, images or video
 * through CommunityPostImgView, an optional post window, and either the like/comment/share bar or
 * the upload-status bar. onFinishInflate must run first, because it finds the child views and
 * attaches click handlers. setInfo then copies ids and flags from a CommunityPostItem into fields,
 * and the handlers read those fields at click time. Taps are forwarded to the registered
 * listeners, and most of them first log an ad monitor event with code 2. As an image-loader
 * target, loaded drawables are matched by request tag against the file list saved in setInfo and
 * sent to the avatar or to a thumbnail.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.uc.mgr.UserDataMgr;

import java.util.Date;
import java.util.List;

/**
 * Implements both clickable-span listener interfaces so the content text can report share-tag taps
 * by numeric id and post-tag taps by object, and implements ITarget so image requests can deliver
 * drawables straight to this card.
 */
public class CommunityPostItemView extends LinearLayout implements
                BTClickSpanTextView.OnClickableSpanListener, BTClickSpanTextView.OnNewClickableSpanListener, ITarget<Drawable> {
    public final static int CONTENT_TV_SIZE = 20;
    private Context context;

    /**
     * Link color read once in the constructor; used for both the foreground-color spans and the
     * clickable spans on tags.
     */
    private int tagColor;

    /**
     * Copied from postItem.cid in setInfo; passed to onLike and onMoreClick and used to look up
     * the operator tag in updateSubtitle.
     */
    private long communityId;

    private CommunityPostWindowView postWindowView;

    private TextView commentCountView;

    private CommunityPostImgView postImgView;

    private ImageView avatarView;
    private TextView followButton;
    /**
     * Refreshed in setInfo and notifyFollow; 0 shows a clickable follow button, 1 and 2 show the
     * followed state. followClickListener reads it again at tap time.
     */
    private int relation = 0;
    private MonitorTextView displayNameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView allTopicView;
    private TextView zanCountView;
    private TextView shareCountView;
    /**
     * postId and userId are overwritten on every setInfo with a non-null item, so handlers
     * attached once in onFinishInflate always report the post currently bound to a reused view.
     */
    private long postId;
    private long userId;
    /**
     * Set from postItem.isLiked; a zan tap sends !liked to onLike as the requested new state, and
     * startZanAnimation shows the icon of that new state.
     */
    private boolean liked;
    /**
     * True when commentNum <= 0, even if replyNum is positive; handed unchanged to onComment.
     */
    private boolean commentDisabled;
    private ImageView zanIcon;
    private String gender;

    private View operBar;
    private View dividerView;
    private View zanButton;
    private View commentButton;
    private View shareButton;

    private OnOperListener operListener;
    private OnContentLongClickListener contentLongClickListener;
    private CommunityPostWindowView.OnPostWindowClickCallback postWindowClickCallback;
    private String logTrackInfo;
    /**
     * Passed to AdMonitor.addMonitorLog with event code 2 before most listener calls.
     */
    private List<AdTrackApi> adTrackApis;
    private OnReuploadListener reuploadListener;

    /**
     * Last non-null item bound by setInfo; the zan button ignores taps while it is still null.
     */
    private CommunityPostItem postItem;

    /**
     * Inflated lazily on the first post that has a mark, then set to null so later binds reuse
     * postIdentificationView instead of inflating again.
     */
    private ViewStub identificationStub;
    private View postIdentificationView;
    private ImageView postIdThumb;
    private MonitorTextView postIdDesc;

    /**
     * Loaded once in the constructor and restarted from the beginning on every accepted like tap.
     */
    private Animation zanAnimation;

    private View uploadBar;
    private TextView uploadFailedText;
    private TextView uploadStateText;
    private ImageView uploadProgressIcon;
    private ImageView uploadDoneIcon;
    private TextView deleteText;
    private TextView resendText;
    private ImageView uploadDivider;
    /**
     * The progress icon's drawable cast to AnimationDrawable; started only while a local post is
     * uploading and stopped in every other upload state.
     */
    private AnimationDrawable uploadAnimation;

    /**
     * Used when the card is inflated from XML. Child views do not exist yet at this point, so only
     * orientation, the link color and the like animation are set up here.
     */
    public CommunityPostItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

        getResources().getDisplayMetrics();

        setOrientation(LinearLayout.VERTICAL);

        this.context = context;
        this.tagColor = getResources().getColor(R.color.text_link);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    @Override
    protected void onFinishInflate() {
        // Child lookups must come before initOperBar and initUploadBar, since both return early
        // when their bar was not found.
        super.onFinishInflate();

        postImgView = (CommunityPostImgView) findViewById(R.id.post_imgview);
        postWindowView = (CommunityPostWindowView) findViewById(R.id.post_window);
        identificationStub = (ViewStub) findViewById(R.id.vs_community_post_identification);
        operBar = findViewById(R.id.oper_bar);
        initOperBar();

        uploadBar = findViewById(R.id.upload_bar);
        initUploadBar();

        avatarView = (ImageView) findViewById(R.id.user_avatar);
        followButton = (TextView) findViewById(R.id.btn_follow);
        displayNameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);

        contentView = (BTClickSpanTextView) findViewById(R.id.content_tv);
        allTopicView = (TextView) findViewById(R.id.all_tv);
        dividerView = findViewById(R.id.view_div);

        // Content taps log the ad event and then open the post; the handler is wrapped by
        // DWViewUtils.createInternalClickListener.
        contentView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onContentClick(postId, logTrackInfo);
                }
            }
        }));

        // Returns true even without a listener, so a long press is always consumed and is not
        // followed by the content click.
        contentView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (contentLongClickListener != null) {
                    contentLongClickListener.onLongClick();
                }
                return true;
            }
        });

        // The full-text link calls onAllTopicClick before logging the ad event, the reverse of the
        // other handlers.
        allTopicView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    operListener.onAllTopicClick(postId, logTrackInfo);
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                }
            }
        }));

        // Avatar and display name share the same action: both call onAvatarClick with the bound
        // userId.
        avatarView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        }));

        displayNameView.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (operListener != null) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        }));
    }

    /**
     * Shows the opposite icon of the current liked state (liked true gives the unliked icon), then
     * cancels and clears any running animation so it replays from the start. It sets
     * postItem.zaning, which blocks further zan taps while it stays true; nothing in this class
     * resets it. The caller must ensure postItem is non-null.
     */
    private void startZanAnimation() {
        if (zanIcon != null && zanAnimation != null) {
            if (liked) {
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnimation.cancel();
            zanIcon.clearAnimation();
            zanIcon.startAnimation(zanAnimation);
            postItem.zaning = true;
        }
    }

    /**
     * Each listener setter replaces the single stored listener; handlers skip the call while the
     * field is null.
     */
    public void setOnOperListener(OnOperListener listener) {
        operListener = listener;
    }

    public void setOnContentLongClickListener(OnContentLongClickListener listener) {
        this.contentLongClickListener = listener;
    }

    public void setOnReuploadListener(OnReuploadListener listener) {
        reuploadListener = listener;
    }

    public void setOnPostWindowClickCallback(CommunityPostWindowView.OnPostWindowClickCallback callback) {
        this.postWindowClickCallback = callback;
    }

    /**
     * Returns quietly when the layout has no upload bar. Otherwise every child id below is
     * expected to exist, and the progress icon's drawable must be an AnimationDrawable or the cast
     * fails.
     */
    private void initUploadBar() {
        if (uploadBar == null) {
            return;
        }
        uploadFailedText = (TextView) uploadBar.findViewById(R.id.tv_upload_failed);
        uploadStateText = (TextView) uploadBar.findViewById(R.id.tv_upload_state);
        uploadProgressIcon = (ImageView) uploadBar.findViewById(R.id.upload_pro);
        uploadDoneIcon = (ImageView) uploadBar.findViewById(R.id.iv_upload_done);
        deleteText = (TextView) uploadBar.findViewById(R.id.tv_delete);
        resendText = (TextView) uploadBar.findViewById(R.id.tv_resend);
        uploadDivider = (ImageView) uploadBar.findViewById(R.id.line);
        uploadAnimation = (AnimationDrawable) uploadProgressIcon.getDrawable();

        // Delete and resend pass the postId bound at tap time, not the id at attach time.
        deleteText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reuploadListener != null) {
                    reuploadListener.onDelete(postId);
                }
            }
        });

        resendText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reuploadListener != null) {
                    reuploadListener.onReupload(postId);
                }
            }
        });
    }

    /**
     * Finds the like, comment and share buttons and their count views inside the operation bar;
     * notifyLike later relies on all of them being present.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }
        zanButton = operBar.findViewById(R.id.btn_zan);
        // A tap is ignored before any item is bound and while the like animation flag is set. The
        // animation starts before onLike is called, and liked is not flipped here; it changes only
        // when notifyLike or setInfo runs with updated item state.
        zanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (postItem == null) {
                    return;
                }
                if (!postItem.zaning) {
                    startZanAnimation();
                    if (null != operListener) {
                        AdMonitor.addMonitorLog(context, adTrackApis, 2);
                        operListener.onLike(communityId, postId, !liked, logTrackInfo);
                    }
                }
            }
        });

        commentButton = operBar.findViewById(R.id.btn_comment);
        // Sends commentDisabled so the receiver can react when the post has no comments yet.
        commentButton.setOnClickListener(DWViewUtils.createInternalClickListener(new
                                                                                         OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (null != operListener) {
                            AdMonitor.addMonitorLog(context, adTrackApis, 2);
                            operListener.onComment(postId, commentDisabled, logTrackInfo);
                        }
                    }
                }));

        shareButton = operBar.findViewById(R.id.btn_share);
        // Share calls onMoreClick with only the community and post ids, without logTrackInfo, and
        // is not wrapped in the internal click listener.
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onMoreClick(communityId, postId);
                }
            }
        });

        shareCountView = (TextView) operBar.findViewById(R.id.share_tv);

        zanCountView = (TextView) operBar.findViewById(R.id.zan_tv);
        zanIcon = (ImageView) operBar.findViewById(R.id.zan_iv);
        commentCountView = (TextView) operBar.findViewById(R.id.comment_tv);
    }

    /**
     * No-op when the layout has no operation bar; the same pattern guards the upload bar below.
     */
    private void setOperBarVisible(boolean visible) {
        if (operBar == null) {
            return;
        }

        if (visible) {
            DWViewUtils.setViewVisible(operBar);
        } else {
            DWViewUtils.setViewGone(operBar);
        }
    }

    private void setUploadBarVisible(boolean visible) {
        if (uploadBar == null) {
            return;
        }

        if (visible) {
            DWViewUtils.setViewVisible(uploadBar);
        } else {
            DWViewUtils.setViewGone(uploadBar);
        }
    }

    /**
     * Chooses between three displays: a local post with state 3 (failed), any other local state
     * (uploading), and a non-local post (uploaded). It returns without change if any upload-bar
     * child is missing. For example, localState 3 that CommunityMgr.isLocal accepts shows the
     * failure text, resend, divider and delete, and hides the progress icon with its animation
     * stopped.
     */
    private void setUploadBarInfo(int localState) {
        if (uploadProgressIcon == null || uploadDoneIcon == null || uploadStateText == null || deleteText == null || uploadDivider == null
                || uploadFailedText == null || resendText == null) {
            return;
        }
        if (CommunityMgr.isLocal(localState)) {
            // Delete is offered for every local state, both failed and in progress.
            deleteText.setVisibility(View.VISIBLE);
            // local state 3: upload failed
            if (localState == 3) {
                uploadProgressIcon.setVisibility(View.GONE);
                if (uploadAnimation != null) {
                    uploadAnimation.stop();
                }
                uploadFailedText.setVisibility(View.VISIBLE);
                resendText.setVisibility(View.VISIBLE);
                uploadDivider.setVisibility(View.VISIBLE);
                uploadStateText.setVisibility(View.GONE);
                uploadDoneIcon.setVisibility(View.GONE);
            } else {
                // Uploading: shows the animated progress icon and the "uploading" text, and hides
                // the failure, resend, divider and done views.
                uploadProgressIcon.setVisibility(View.VISIBLE);
                if (uploadAnimation != null) {
                    uploadAnimation.start();
                }
                uploadStateText.setVisibility(View.VISIBLE);
                uploadStateText.setText(R.string.str_community_post_uploading);
                uploadFailedText.setVisibility(View.GONE);
                resendText.setVisibility(View.GONE);
                uploadDivider.setVisibility(View.GONE);
                uploadDoneIcon.setVisibility(View.GONE);
            }
        } else {
            // Published post: delete, progress and failure controls are hidden, and the done icon
            // is shown with the "uploaded" text.
            deleteText.setVisibility(View.GONE);
            uploadProgressIcon.setVisibility(View.GONE);
            if (uploadAnimation != null) {
                uploadAnimation.stop();
            }
            uploadFailedText.setVisibility(View.GONE);
            resendText.setVisibility(View.GONE);
            uploadDivider.setVisibility(View.GONE);
            uploadStateText.setText(R.string.str_community_post_uploaded);
            uploadStateText.setVisibility(View.VISIBLE);
            uploadDoneIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds a post to the card. The identification mark and content padding are reset first, even
     * for a null item. With a null item, nothing else changes and all fields keep the previous
     * post's values. hideBars hides both bars, isReupload picks the upload bar over the operation
     * bar, and fromHome allows the follow button.
     */
    public void setInfo(CommunityPostItem postItem, boolean hideBars, boolean isReupload, boolean fromHome) {
        setPostIdentification(postItem);

        // Horizontal padding and the extra bottom padding are each 6dp converted to pixels;
        // padding is reapplied on every bind so a reused view does not keep a previous bottom
        // inset.
        int left = BTScreenUtils.dp2px(getContext(), 6);
        int right = BTScreenUtils.dp2px(getContext(), 6);
        int bottomMargin = BTScreenUtils.dp2px(getContext(), 6);
        contentView.setPadding(left, 0, right, 0);

        if (postItem != null) {
            this.postItem = postItem;
            // Saved for loadResult, which matches incoming drawables by request tag against this
            // list.
            fileItems = postItem.getAllFileList();
            // With bars hidden, the text gets bottom padding only when there are no files, since
            // no image area follows it.
            if (hideBars) {
                setOperBarVisible(false);
                setUploadBarVisible(false);
                if (ArrayUtils.isEmpty(postItem.fileItemList)) {
                    contentView.setPadding(left, 0, right, bottomMargin);
                }
            } else {
                setOperBarVisible(!isReupload);
                setUploadBarVisible(isReupload);
            }

            // Upload state is refreshed even when the upload bar is hidden, so its animation is
            // started or stopped to match the post.
            setUploadBarInfo(postItem.localState);

            communityId = postItem.cid;
            logTrackInfo = postItem.logTrackInfoV2;
            adTrackApis = postItem.adTrackApiListV2;

            postId = postItem.pid;
            userId = postItem.uid;

            liked = postItem.isLiked;
            commentDisabled = postItem.commentNum <= 0;

            String desc = null;
            if (postItem.userItem != null) {
                gender = postItem.userItem.gender;
                relation = postItem.userItem.relation;
                // The user description is kept only when non-empty and the post is not from the
                // user's own community; a non-empty value replaces the time and age subtitle in
                // updateSubtitle.
                if (!TextUtils.isEmpty(postItem.userItem.userDesc) && !postItem.isFromMyCommunity)
                    desc = postItem.userItem.userDesc;
                if (postItem.userItem.avatarItem != null) {
                    postItem.userItem.avatarItem.isAvatar = true;
                    postItem.userItem.avatarItem.isSquare = true;
                    postItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_post_item_avatar_width);
                    postItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_post_item_avatar_height);
                }
            }

            setDisplayName(postItem);

            updateSubtitle(postItem, desc);

            updateContent(postItem, hideBars);

            DWViewUtils.setViewVisibleOrGone(dividerView, postItem.showDiv);

            // All pictures are shown when bars are hidden or the item asks for it.
            updateImages(postItem.fileItemList, postItem.itemType,
                    hideBars || postItem.showAllPic ? true : false);

            // notifyLike and notifyFollow are also public, so callers can refresh counts or the
            // follow button without a full rebind; both read fields set above.
            notifyLike(postItem);

            notifyFollow(postItem, fromHome);

            // Post-window clicks report the item passed to this bind, because the listener is
            // recreated each time.
            if (postItem.communityPostWindowItem == null) {
                DWViewUtils.setViewGone(postWindowView);
            } else {
                DWViewUtils.setViewVisible(postWindowView);
                postWindowView.setInfo(postItem.communityPostWindowItem);
                postWindowView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != postWindowClickCallback) {
                            postWindowClickCallback.OnPostWindowClick(postItem);
                        }
                    }
                });
            }
        }
    }

    /**
     * Two display modes. Full mode (bars hidden or operator post) has unlimited lines and always
     * appends share tags. Collapsed mode caps the text at 5 lines, shows the full-text link when
     * canFullText is set, and appends share tags only when canFullText is false. Old spans are
     * cleared first so a reused view does not keep tags from a previous post.
     */
    private void updateContent(CommunityPostItem postItem, boolean hideBars) {
        DWViewUtils.setViewGone(allTopicView);
        contentView.resetSpannableString();
        if (hideBars || postItem.isOperate) {
            contentView.setMaxLines(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(postItem.charSequence)) {
                // Each non-empty tag adds the share-tag marker string followed by the tag text;
                // appendShareTagSpans must skip exactly the same empty tags, or its offsets drift.
                final StringBuffer buffer = new StringBuffer(postItem.charSequence);
                final List<String> shareTagTitles = postItem.shareTags;
                final List<Integer> tagIdList = postItem.tagIds;
                if (shareTagTitles != null && !shareTagTitles.isEmpty()) {
                    final int size = shareTagTitles.size();
                    for (int i = 0; i < size; i++) {
                        String tag = shareTagTitles.get(i);
                        if (!TextUtils.isEmpty(tag)) {
                            buffer.append(getResources().getString(R.string.str_community_share_tag));
                            buffer.append(tag);
                        }
                    }
                    contentView.setBTText(buffer);
                    appendShareTagSpans(postItem, shareTagTitles,  tagIdList, size);
                } else {
                    contentView.setText(postItem.charSequence);
                    // Without share tags, span handling and the no-selection movement method are
                    // set up only when matchPostTags reports a post-tag match.
                    if (CommunityMgr.matchPostTags(contentView, postItem, tagColor)) {
                        contentView.setup(false);
                        BTMovementMethodNoSelection bTMovementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(bTMovementMethodNoSelection);
                    }

                }
                DWViewUtils.setViewVisible(contentView);
                contentView.setOnNewClickableSpanListener(this);
            } else {
                // Empty text hides the content view entirely.
                contentView.setText("");
                contentView.setVisibility(GONE);
            }
        } else {
            if (postItem.canFullText) {
                contentView.setMaxLines(5);
                allTopicView.setText(R.string.str_community_all_text);
                DWViewUtils.setViewVisible(allTopicView);
            } else {
                contentView.setMaxLines(5);
                DWViewUtils.setViewGone(allTopicView);
            }

            if (!TextUtils.isEmpty(postItem.charSequence)) {
                // When the text can be expanded, share tags are not appended even if present, and
                // the plain text is shown.
                if (postItem.canFullText || postItem.shareTags == null || postItem.shareTags.isEmpty()) {
                    contentView.setText(postItem.charSequence);
                    if (CommunityMgr.matchPostTags(contentView, postItem, tagColor)) {
                        contentView.setup(false);
                        BTMovementMethodNoSelection bTMovementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(bTMovementMethodNoSelection);
                    }
                } else {
                    final StringBuffer buffer = new StringBuffer(postItem.charSequence);
                    final List<String> shareTagTitles = postItem.shareTags;
                    final List<Integer> tagIdList = postItem.tagIds;
                    if (shareTagTitles != null && !shareTagTitles.isEmpty()) {
                        final int size = shareTagTitles.size();
                        for (int i = 0; i < size; i++) {
                            String tag = shareTagTitles.get(i);
                            if (!TextUtils.isEmpty(tag)) {
                                buffer.append(getResources().getString(R.string.str_community_share_tag));
                                buffer.append(tag);
                            }
                        }
                        contentView.setBTText(buffer);
                        appendShareTagSpans(postItem, shareTagTitles,  tagIdList, size);
                    }
                }
                contentView.setOnNewClickableSpanListener(this);
                DWViewUtils.setViewVisible(contentView);
            } else {
                contentView.setText("");
                DWViewUtils.setViewGone(contentView);
                DWViewUtils.setViewGone(allTopicView);
            }
        }
    }

    /**
     * Walks offsets from the end of the body text. For example, with a 10-character body, a
     * 1-character marker and tags "ab" and "cde": the first marker span covers 10 to 11 and its
     * tag 11 to 13; the second marker covers 13 to 14 and its tag 14 to 17. The marker gets an
     * image span, and the tag gets the link color.
     */
    private void appendShareTagSpans(CommunityPostItem postItem, List<String> shareTagTitles, List<Integer> tagIds, int size) {
        int start = postItem.charSequence.length();
        int end;
        for (int i = 0; i < size; i++) {
            String tag = shareTagTitles.get(i);
            if (!TextUtils.isEmpty(tag)) {
                start += getResources().getString(R.string.str_community_share_tag).length();
                end = start + tag.length();
                contentView.appendImageSpan(R.drawable.ic_community_share_tag, start - getResources().getString(R.string.str_community_share_tag).length(), start, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.addForegroundColorSpan(tagColor, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                // A clickable span is added only when an id exists at the same list index; a tag
                // without an id is still colored. Because i also counts skipped empty tags, ids
                // pair with list positions, not with appended tags.
                if (i < tagIds.size()) {
                    contentView.addClickableSpan(tagColor, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE, tagIds.get(i));
                }
                start = end;
            }
        }
        // Post tags inside the body are matched after the share tags, and setup plus the
        // no-selection movement method make all the spans tappable.
        contentView.setOnClickableSpanListener(this);
        CommunityMgr.matchPostTags(contentView, postItem, tagColor);
        contentView.setup(false);
        BTMovementMethodNoSelection bTMovementMethodNoSelection = BTMovementMethodNoSelection.getInstance();
        contentView.setMovementMethod(bTMovementMethodNoSelection);
    }

    /**
     * The second argument is the user description from setInfo; when non-empty it becomes the
     * whole subtitle. Otherwise the subtitle is built from the relative post time and the baby's
     * age at posting.
     */
    private void updateSubtitle(CommunityPostItem postItem, CharSequence displayName) {
        CharSequence subTitle = null;
        Date babyDate = postItem.postBabyBirthDay;
        int babyType = postItem.postBabyType;
        String border = getResources().getString(R.string.str_space_help);

        if (TextUtils.isEmpty(displayName)) {
            if (postItem.showTime && postItem.createTime != null) {
                subTitle = ConfigCommonUtils.getTimeSpan(context, postItem.createTime);
            }

            String age = ConfigUtils.getBabyAge(context, babyDate, postItem.createTime, babyType);
            boolean before = false;
            // The age counts as "before" when the baby type is 1 or the birthday falls after the
            // post time; in English this suppresses the baby label prefix.
            if (babyDate != null && postItem.createTime != null &&
                    (babyType == 1 || babyDate.getTime() > postItem.createTime.getTime())) {
                before = true;
            }

            if (LanguageConfig.isEnglish()) {
                if (!TextUtils.isEmpty(age)) {
                    if (!before) {
                        age = "  " + getResources().getString(R.string.str_community_english_baby)
                                + age;
                    } else {
                        age = "  " + age;
                    }
                }
            }

            // With a time available, isCommunityShowTime joins time, the spacer string and the
            // age; without that flag, only the trimmed age is kept and the time is dropped. With
            // no time, the age alone is used.
            if (!TextUtils.isEmpty(subTitle)) {
                if (postItem.isCommunityShowTime) {
                    subTitle = subTitle + border + age;
                } else {
                    subTitle = age.trim();
                }
            } else {
                subTitle = age;
            }
        } else {
            subTitle = displayName;
        }
        if (postItem.isOperate) {
            //获取官方标签字符串
            String tagString = CommunityMgr.getInstance().getOperTag(communityId);
            // Operator posts get the tag string and ", " in front of whatever subtitle was built.
            subTitle = tagString + ", " + subTitle;
        }
        if (!TextUtils.isEmpty(subTitle)) {
            // An unchanged subtitle is not set again, and visibility is left as it was.
            if (TextUtils.equals(timeView.getText(), subTitle)) {
            } else {
                timeView.setText(subTitle);
                DWViewUtils.setViewVisible(timeView);
            }
        } else {
            timeView.setText("");
            // INVISIBLE rather than GONE keeps the header height stable when there is no subtitle.
            DWViewUtils.setViewInVisible(timeView);
        }

        // Operator mode prepends the ids and forces the view visible; for example, pid 5, uid 7
        // and subtitle "x" give "pid : 5, uid : 7#x".
        if (ConfigUtils.isOperator()) {
            DWViewUtils.setViewVisible(timeView);
            String tem = timeView.getText().toString();
            tem = "pid : " + postId + ", uid : " + userId + "#" + tem;
            timeView.setText(tem);
        }
    }

    /**
     * Shows the user's display name with a level label from ProviderCommunityUtils. Without a user
     * item, the compound drawables are cleared so an old label does not remain on a reused view.
     */
    private void setDisplayName(CommunityPostItem postItem) {

        String desc = null;
        if (postItem.userItem != null) {
            desc = postItem.userItem.displayName;
            // Marks the avatar file item as a square avatar and sets its display size from the
            // post-item avatar dimensions.
            if (postItem.userItem.avatarItem != null) {
                postItem.userItem.avatarItem.isAvatar = true;
                postItem.userItem.avatarItem.isSquare = true;
                postItem.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_post_item_avatar_width);
                postItem.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_post_item_avatar_height);
            }

            ProviderCommunityUtils.setLevelLabel(displayNameView, postItem.userItem.level);
        } else {
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (!TextUtils.isEmpty(desc)) {
            displayNameView.setBTTextSmall(desc);
            displayNameView.setVisibility(VISIBLE);
        } else {
            displayNameView.setText("");
            // An empty name leaves the view INVISIBLE, so it keeps its place in the header.
            displayNameView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Uses the userId field, so it must run after setInfo has bound the same post. The button
     * appears only for another user's post, when fromHome is set, and when this is not a related
     * post by the same author. Relation values other than 0, 1 or 2 leave the button as it was.
     */
    public void notifyFollow(CommunityPostItem postItem, boolean fromHome) {
        if (postItem.userItem != null) {
            relation = postItem.userItem.relation;
        }

        boolean own = false;
        long relationPostUid = postItem.relationPostUid;
        // own requires a related post whose positive relationPostUid equals the author id; for
        // example, relationPostUid 0 never counts as own.
        if (postItem.relationPost && relationPostUid > 0
                && userId == relationPostUid) {
            own = true;
        }

        if (userId != UserDataMgr.getInstance().getUID() && fromHome && !own) {
            if (relation == 0) {
                followButton.setVisibility(View.VISIBLE);
                followButton.setOnClickListener(followClickListener);
                followButton.setClickable(true);
                followButton.setText(R.string.str_community_follow);
                followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
                followButton.setTextColor(getResources().getColor(R.color.text_assist));
            } else if (relation == 1) {
                // Followed states hide the button on refresh binds and make it non-clickable with
                // zero padding; relations 1 and 2 look identical.
                followButton.setVisibility(postItem.isRefresh ? View.GONE : View.VISIBLE);
                followButton.setOnClickListener(null);
                followButton.setClickable(false);
                followButton.setPadding(0, 0, 0, 0);
                followButton.setText(R.string.str_community_followed);
                followButton.setBackgroundResource(R.drawable.bg_community_followed);
                followButton.setTextColor(getResources().getColor(R.color.text_disable_gray));
            } else if (relation == 2) {
                followButton.setVisibility(postItem.isRefresh ? View.GONE : View.VISIBLE);
                followButton.setOnClickListener(null);
                followButton.setClickable(false);
                followButton.setPadding(0, 0, 0, 0);
                followButton.setText(R.string.str_community_followed);
                followButton.setBackgroundResource(R.drawable.bg_community_followed);
                followButton.setTextColor(getResources().getColor(R.color.text_disable_gray));
            }
        } else {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        }
    }

    /**
     * Local (unpublished) and operator posts get grey icons and text, and all three buttons are
     * disabled. Others show the liked or unliked icon with normal colors. Counts fall back to
     * label strings when zero.
     */
    public void notifyLike(CommunityPostItem postItem) {
        liked = postItem.isLiked;
        commentDisabled = postItem.commentNum <= 0;

        if (CommunityMgr.isLocal(postItem.localState) || postItem.isOperate) {
            zanIcon.setImageResource(R.drawable.ic_community_item_like_disable);
            shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share_disable),
                    null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment_disable),
                    null, null, null);
            zanCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            commentCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            shareCountView.setTextColor(getResources().getColor(R.color.text_disable_gray));
            zanButton.setEnabled(false);
            commentButton.setEnabled(false);
            shareButton.setEnabled(false);
        } else {
            if (postItem.isLiked) {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            }
            shareCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_share),
                    null, null, null);
            commentCountView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_community_item_comment),
                    null, null, null);
            zanCountView.setTextColor(getResources().getColor(R.color.text_normal));
            commentCountView.setTextColor(getResources().getColor(R.color.text_normal));
            shareCountView.setTextColor(getResources().getColor(R.color.text_normal));
            zanButton.setEnabled(true);
            commentButton.setEnabled(true);
            shareButton.setEnabled(true);
        }
        if (postItem.likeNum > 0) {
            // If formatting throws Resources.NotFoundException, the like count keeps its previous
            // text.
            try {
                zanCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), postItem.likeNum));
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            zanCountView.setText(R.string.str_community_zan);
        }
        // The discussion count adds comments and replies; commentNum 2 and replyNum 3 show 5,
        // while commentDisabled still depends on commentNum alone.
        long discCount =
                postItem.commentNum + postItem.replyNum;
        if (discCount > 0) {
            commentCountView.setText(ConfigUtils.getCommunityFormatNum(getContext(), discCount));
        } else {
            commentCountView.setText(R.string.str_community_detail_comment);
        }

    }

    /**
     * Checks relation again at tap time, so only the unfollowed state calls onFollow. The button
     * itself does not change here; it updates when notifyFollow runs again.
     */
    private View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (relation == 0) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackApis, 2);
                    operListener.onFollow(userId, postId, logTrackInfo);
                }

            }
        }
    };

    /**
     * postIdentificationView stays null until the stub is first inflated.
     */
    public void hidePostIdentification() {
        DWViewUtils.setViewGone(postIdentificationView);
    }

    public void showPostIdentification() {
        DWViewUtils.setViewVisible(postIdentificationView);
    }

    /**
     * Hides the mark for a null item or when it has neither a title nor an icon. Otherwise it
     * inflates the stub if needed and applies the title and color. The icon flag only toggles
     * thumbnail visibility; the image is loaded through getPostIdThumbView.
     */
    public void setPostIdentification(CommunityPostItem postItem) {
        if (postItem == null) {
            hidePostIdentification();
            return;
        }

        if (TextUtils.isEmpty(postItem.mMarkTitle) && postItem.mMarkIcon == null) {
            hidePostIdentification();
            return;
        }

        inflateIdentification();
        showPostIdentification();
        if (postIdDesc != null) {
            int color = getResources().getColor(R.color.text_primary);
            // Color.parseColor throws on an unparseable string; the exception is swallowed so the
            // default primary text color is kept.
            if (!TextUtils.isEmpty(postItem.mMarkColor)) {
                try {
                    color = Color.parseColor(postItem.mMarkColor);
                } catch (Exception e) {
                }
            }

            postIdDesc.setTextColor(color);
            postIdDesc.setText(postItem.mMarkTitle);
        }

        if (postItem.mMarkIcon == null) {
            DWViewUtils.setViewGone(postIdThumb);
        } else {
            DWViewUtils.setViewVisible(postIdThumb);
        }
    }

    /**
     * Inflates at most once, because the stub reference is cleared right after inflation.
     */
    private void inflateIdentification() {
        if (identificationStub != null) {
            postIdentificationView = identificationStub.inflate();
            identificationStub = null;
            postIdThumb = (ImageView) postIdentificationView.findViewById(R.id.img_post_identification_thumb);
            postIdDesc = (MonitorTextView) postIdentificationView.findViewById(R.id.tv_post_identification_des);
        }
    }

    public ImageView getPostIdThumbView() {
        return postIdThumb;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The image view is updated even for an empty list, so a reused card can reset its thumbnails;
     * the operation listener is passed along for image taps.
     */
    private void updateImages(List<FileItem> fileItemList, int itemType, boolean showAll) {
        if (postImgView == null) {
            return;
        }

        if (fileItemList == null || fileItemList.isEmpty()) {
            DWViewUtils.setViewGone(postImgView);
        } else {
            DWViewUtils.setViewVisible(postImgView);
        }
        postImgView.setShowAllPic(showAll);
        postImgView.setListener(operListener);
        postImgView.setInfo(fileItemList, postId, itemType);
    }

    public void setAvatar(Drawable avatar) {
        if (avatarView == null) {
            return;
        }

        // A failed or missing avatar falls back to a male or female default chosen by
        // ConfigUtils.isMan on the author's gender.
        if (avatar == null) {
            if (ConfigUtils.isMan(gender)) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f);
            }
        } else {
            avatarView.setImageDrawable(avatar);
        }
    }

    /**
     * Forwards a loaded drawable to the thumbnail at the FileItem's index.
     */
    public void setThumb(Drawable thumb, int index) {
        if (postImgView == null) {
            return;
        }

        postImgView.setThumb(index, thumb);
    }

    /**
     * Handles share-tag taps. superId is the tag id attached in appendShareTagSpans and is
     * compared with CommunityShareTagItem.index; the first match triggers onShareTagClick. The ad
     * event is logged before the search, even if nothing matches.
     */
    @Override
    public void onSpanClick(long superId) {
        if (operListener != null) {
            AdMonitor.addMonitorLog(context, adTrackApis, 2);
            if (postItem != null) {
                List<CommunityShareTagItem> communityShareTagItemList = postItem.communityShareTagItemList;
                if (communityShareTagItemList != null && !communityShareTagItemList.isEmpty()) {
                    final int size = communityShareTagItemList.size();
                    for (int i = 0; i < size; i++) {
                        CommunityShareTagItem item = communityShareTagItemList.get(i);
                        if (item != null) {
                            if (item.index == superId) {
                                operListener.onShareTagClick(item, postItem.logTrackInfoV2);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onSpanClick(Object object) {
        AdMonitor.addMonitorLog(context, adTrackApis, 2);
        if (object != null) {
            if (object instanceof PostTag) {
                if (operListener != null) {
                    PostTag postTag = (PostTag) object;
                    operListener.onPostTagClick(postTag.getUrl(), postTag.getTid() != null ? postTag.getTid() : 0,
                            postTag.getTitle(), postTag.getType());

                }
            } else if (object instanceof String) {
                if (operListener != null) {
                    operListener.onPostTagClick(null, 0, (String) object, -1);
                }
            }
        }
    }

    /**
     * Placeholders are ignored, so the previous image stays until a result or error arrives.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int requestTag) {
    }

    /**
     * Errors are handled as a null result, so an avatar request falls back to the gender default.
     */
    @Override
    public void loadError(Drawable drawable, int requestTag) {
        loadResult(null, requestTag);
    }

    /**
     * The first file whose request tag matches receives the drawable: avatar items go to
     * setAvatar, others to setThumb at their index. Nothing happens before setInfo has stored the
     * file list.
     */
    @Override
    public void loadResult(Drawable drawable, int requestTag) {
        if (fileItems != null) {
            for (FileItem fileItem : fileItems) {
                if (fileItem.requestTag == requestTag) {
                    if (fileItem.isAvatar) {
                        setAvatar(drawable);
                        return;
                    }
                    setThumb(drawable, fileItem.index);
                    return;
                }
            }
        }
    }

    /**
     * Every file of the bound post from getAllFileList, the lookup table for loadResult.
     */
    private List<FileItem> fileItems;

    /**
     * Delegates to ConfigUtils.isOverHafHeight with the image view and false.
     */
    public boolean isOverHafHeight() {
        return ConfigUtils.isOverHafHeight(postImgView, false);
    }

    /**
     * Returns null when the layout has no image view.
     */
    public AutoFixedTextureView getVideoView() {
        if (postImgView != null) {
            return postImgView.getVideoView();
        }
        return null;
    }

    /**
     * Reads the progress bar, play button and thumbnail stored as tags on the texture view. It
     * hides the video, progress bar and play button and shows the thumbnail again.
     */
    public void resetVideoImage() {
        AutoFixedTextureView videoView = getVideoView();
        if (videoView != null) {
            View pbVideo = (View)videoView.getTag(R.id.tag_video_progressbar_view);
            View playBtnVideo = (View)videoView.getTag(R.id.tag_video_play_btn_view);
            View imgVideo = (View) videoView.getTag(R.id.tag_video_thumbnail_view);
            DWViewUtils.setViewGone(videoView);
            DWViewUtils.setViewGone(pbVideo);
            DWViewUtils.setViewGone(playBtnVideo);
            DWViewUtils.setViewVisible(imgVideo);
        }
    }

    /**
     * Actions raised by the card. onSingleClick and onThumbClick are not called in this class; the
     * same listener is also handed to postImgView.
     */
    public interface OnOperListener {
        void onLike(long communityId, long postId, boolean like, String logTrackInfo);

        void onComment(long postId, boolean commentDisabled, String logTrackInfo);

        void onContentClick(long postId, String logTrackInfo);

        void onAllTopicClick(long postId, String logTrackInfo);

        void onSingleClick(int position, long postId);

        void onThumbClick(int index, long pid, int type);

        void onPostTagClick(String postTagUrl, long tagId, String tagTitle, Integer tagType);

        void onFollow(long userId, long postId, String logTrackInfo);

        void onAvatarClick(long userId, String logTrackInfo);

        void onMoreClick(long communityId, long postId);

        void onShareTagClick(CommunityShareTagItem item, String logTrackInfo);
    }

    public interface OnContentLongClickListener {
        void onLongClick();
    }

    /**
     * Receives the bound post id from the upload bar's delete and resend buttons.
     */
    public interface OnReuploadListener {
        void onDelete(long pid);

        void onReupload(long pid);
    }
}
