/*
 * Renders one community post card that links to an article: author header, follow button, optional
 * identification badge, post text with share-tag and post-tag spans, article thumbnail and title,
 * and a like/comment/share bar. setInfo is the entry point. It copies ids and flags from a
 * CommunityPostForceBannerItem into fields, and the click listeners wired in onFinishInflate read
 * those fields when tapped, so a bind must happen before clicks carry meaningful ids. Each user
 * action logs an AdMonitor event with code 2 for the stored adTrackList, then forwards to the
 * OnOperListener or OnItemArticleClickListener if one is set. Image loads return through the
 * ITarget callbacks, which match the request tag against the bound item's file list to pick the
 * avatar or the article thumbnail as the target.
 */
package com.dw.btime.community.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.MovementMethod;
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
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityShareTagItem;
import com.dw.btime.community.item.CommunityUserItem;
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

public class CommunityPostArticleItemView extends LinearLayout implements BTClickSpanTextView.OnClickableSpanListener,
        BTClickSpanTextView.OnNewClickableSpanListener, ITarget<Drawable> {
    public static final int CONTENT_TV_SIZE = 15;
    private boolean enabled = false;
    private ImageView avatarView;
    private TextView followButton;
    private MonitorTextView displayNameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView allTextView;
    private View operBar;
    private View zanButton;
    private View commentButton;
    private View shareButton;
    private TextView commentText;
    private TextView shareText;
    private TextView zanText;
    private ImageView zanIcon;
    private Animation zanAnimation;

    private ImageView articleThumb;
    private TextView articleTag;
    private TextView articleTitle;

    private ViewStub identificationStub;//身份标识

    /**
     * Per-post values copied from the item in setInfo; the click handlers read these fields at
     * click time instead of holding the item, so they always act on the latest bind.
     */
    private long contentId;
    private String logTrackInfo;
    private List<AdTrackApi> adTrackList;
    private long postId;
    private long userId;
    private String articleUrl;
    private boolean liked;
    private boolean commentDisabled;
    /**
     * gender and userRelation are only reassigned when the bound item has a userItem; otherwise
     * they keep the values from the previous setInfo call.
     */
    private String gender;
    private CommunityPostItemView.OnOperListener operListener;
    private OnItemArticleClickListener itemArticleListener;
    private CommunityPostItemView.OnContentLongClickListener contentLongClickListener;
    private int userRelation = 0;
    /**
     * All files of the bound item; loadResult scans this list to route a finished image load by
     * its requestTag.
     */
    private List<FileItem> fileItems;
    /**
     * While true, the like button ignores taps; set by playZanAnimation and overwritten from
     * item.zaning on each setInfo.
     */
    private boolean zaning = false;
    private int screenWidth = getResources().getDisplayMetrics().widthPixels;

    //post identification
    private View identificationView;
    private ImageView identificationThumb;
    private MonitorTextView identificationDes;
    /**
     * Last bound item, assigned by both setPostIdentification and setInfo; onSpanClick(long)
     * searches its share tag items.
     */
    private CommunityPostItem postItem;
    private Context context;

    //content
    private int linkColor;

    /**
     * The link color and like animation are loaded once per view and reused across every rebind;
     * this two-argument constructor is the one used when inflating from XML.
     */
    public CommunityPostArticleItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        linkColor = getResources().getColor(R.color.text_link);
        zanAnimation = AnimationUtils.loadAnimation(context, R.anim.community_zan_anim);
    }

    @Override
    protected void onFinishInflate() {
        // Children can only be found after inflation, so every lookup and listener hookup lives
        // here rather than in the constructor.
        super.onFinishInflate();
        identificationStub = (ViewStub) findViewById(R.id.vs_community_post_identification);
        operBar = findViewById(R.id.oper_bar);
        // initOperBar reads operBar, so the bar must be looked up first; if the layout has no
        // oper_bar view it returns without wiring the like, comment or share buttons.
        initOperBar();

        avatarView = (ImageView) findViewById(R.id.user_avatar);
        followButton = (TextView) findViewById(R.id.btn_follow);
        displayNameView = (MonitorTextView) findViewById(R.id.displayName);
        timeView = (TextView) findViewById(R.id.time_tv);
        contentView = (BTClickSpanTextView) findViewById(R.id.content_tv);
        allTextView = (TextView) findViewById(R.id.all_tv);

        articleThumb = (ImageView) findViewById(R.id.iv_community_post_article);
        articleTag = (TextView) findViewById(R.id.tv_community_post_article_tag);
        articleTitle = (TextView) findViewById(R.id.tv_community_post_article_tittle);

        // Tapping the post text logs the event and opens the post through onContentClick with the
        // stored postId.
        contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onContentClick(postId, logTrackInfo);
                }
            }
        });
        // Returning true consumes the long press even when no listener is set, so the ordinary
        // content click does not also fire afterwards.
        contentView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (null != contentLongClickListener) {
                    contentLongClickListener.onLongClick();
                }
                return true;
            }
        });
        allTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != operListener) {
                    operListener.onAllTopicClick(postId, logTrackInfo);
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                }
            }
        });
        // Both the avatar and the display name lead to onAvatarClick with the author's userId.
        avatarView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        });
        displayNameView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onAvatarClick(userId, logTrackInfo);
                }
            }
        });

        // The thumbnail, tag and title all require a listener and a non-empty articleUrl, so for
        // an item without an article URL these taps do nothing; the thumbnail and tag pass their
        // listener through DWViewUtils.createInternalClickListener while the title uses it
        // directly.
        articleThumb.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemArticleListener && !TextUtils.isEmpty(articleUrl)) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    itemArticleListener.onItemArticleClick(articleUrl, logTrackInfo);
                }
            }
        }));

        articleTag.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemArticleListener && !TextUtils.isEmpty(articleUrl)) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    itemArticleListener.onItemArticleClick(articleUrl, logTrackInfo);
                }
            }
        }));

        articleTitle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != itemArticleListener && !TextUtils.isEmpty(articleUrl)) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    itemArticleListener.onItemArticleClick(articleUrl, logTrackInfo);
                }
            }
        });
    }

    /**
     * Acts only while userRelation is 0. updateFollowButton attaches this listener only in that
     * state, and the check also ignores a tap that arrives after the relation has changed.
     */
    private OnClickListener followClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (userRelation == 0) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onFollow(userId, postId, logTrackInfo);
                }
            }
        }
    };

    public void setOnOperListener(CommunityPostItemView.OnOperListener l) {
        operListener = l;
    }

    public void setOnItemArticleClickListener(OnItemArticleClickListener l) {
        itemArticleListener = l;
    }

    public void setOnContentLongClickListener(CommunityPostItemView.OnContentLongClickListener l) {
        contentLongClickListener = l;
    }

    /**
     * Shows the icon of the state the tap is switching to: if liked is true the unliked icon
     * appears, and the reverse. Cancelling and clearing first lets a new tap restart the animation
     * from its beginning, and zaning is then set so further taps are ignored.
     */
    private void playZanAnimation() {
        if (zanIcon != null && zanAnimation != null) {
            if (liked) {
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            } else {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            }
            zanAnimation.cancel();
            zanIcon.clearAnimation();
            zanIcon.startAnimation(zanAnimation);
            zaning = true;
        }
    }

    /**
     * Each button is assumed to exist inside operBar; their findViewById results are used without
     * null checks.
     */
    private void initOperBar() {
        if (operBar == null) {
            return;
        }
        zanButton = operBar.findViewById(R.id.btn_zan);
        zanButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // onLike receives !liked, the requested new state; the liked field itself is not
                // changed here and is only refreshed by the next setInfo.
                if (!zaning) {
                    playZanAnimation();
                    if (null != operListener) {
                        AdMonitor.addMonitorLog(context, adTrackList, 2);
                        operListener.onLike(contentId, postId, !liked, logTrackInfo);
                    }
                }
            }
        });

        commentButton = operBar.findViewById(R.id.btn_comment);
        commentButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    // commentDisabled comes from setInfo and is true when the item's commentNum is
                    // zero or below.
                    operListener.onComment(postId, commentDisabled, logTrackInfo);
                }
            }
        });

        shareButton = operBar.findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != operListener) {
                    AdMonitor.addMonitorLog(context, adTrackList, 2);
                    operListener.onMoreClick(contentId, postId);
                }
            }
        });
        shareText = (TextView) operBar.findViewById(R.id.share_tv);
        zanText = (TextView) operBar.findViewById(R.id.zan_tv);
        zanIcon = (ImageView) operBar.findViewById(R.id.zan_iv);
        commentText = (TextView) operBar.findViewById(R.id.comment_tv);
    }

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

    /**
     * A null item still reaches setPostIdentification, which hides the badge, but then returns,
     * leaving every other view showing the previous bind. Fields are assigned before setTimeText
     * and updateContent because those helpers read contentId, postId and userId.
     */
    public void setInfo(CommunityPostForceBannerItem item, boolean isTopic, boolean hideOperBar, boolean supportPlus) {
        setPostIdentification(item);

        if (item == null) {
            return;
        }
        postItem = item;
        fileItems = item.getAllFileList();

        // The oper bar is shown only when the card is not in topic mode and the caller did not ask
        // to hide it.
        setOperBarVisible(!isTopic && !hideOperBar);

        zaning = item.zaning;
        contentId = item.cid;
        logTrackInfo = item.logTrackInfoV2;
        adTrackList = item.adTrackApiListV2;
        postId = item.pid;
        userId = item.uid;
        articleUrl = item.articleQbb6Url;
        liked = item.isLiked;
        // Only commentNum is checked here, while the displayed count below adds replyNum; e.g.
        // commentNum 0 and replyNum 3 shows 3 but passes commentDisabled true to onComment.
        commentDisabled = item.commentNum <= 0;
        setDisplayName(item);
        // The avatar FileItem is sized and flagged isAvatar before loading, which is what later
        // lets loadResult send its drawable to setAvatar instead of setThumb.
        if (item.userItem != null) {
            if (item.userItem.avatarItem != null) {
                item.userItem.avatarItem.isAvatar = true;
                item.userItem.avatarItem.isSquare = true;
                item.userItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_width);
                item.userItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_avatar_height);
            }

            // setAvatar uses gender to choose the default picture when no avatar drawable arrives.
            gender = item.userItem.gender;
            userRelation = item.userItem.relation;
        }

        setTimeText(item);

        updateContent(item, isTopic);

        // Items that CommunityMgr reports as local, or operate items, get disabled icons, gray
        // text and disabled buttons. Both branches set every icon, color and enabled flag, so a
        // recycled view never carries the other state over.
        if (CommunityMgr.isLocal(item.localState)
                || item.isOperate) {
            zanIcon.setImageResource(R.drawable.ic_community_item_like_disable);
            shareText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_community_item_share_disable), null, null, null);
            commentText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_community_item_comment_disable), null, null, null);
            zanText.setTextColor(getResources().getColor(R.color.text_disable_gray));
            commentText.setTextColor(getResources().getColor(R.color.text_disable_gray));
            shareText.setTextColor(getResources().getColor(R.color.text_disable_gray));
            zanButton.setEnabled(false);
            commentButton.setEnabled(false);
            shareButton.setEnabled(false);
        } else {
            if (item.isLiked) {
                zanIcon.setImageResource(R.drawable.ic_community_item_liked);
            } else {
                zanIcon.setImageResource(R.drawable.ic_community_item_like);
            }

            shareText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_community_item_share), null, null, null);
            commentText.setCompoundDrawablesWithIntrinsicBounds(getResources()
                    .getDrawable(R.drawable.ic_community_item_comment), null, null, null);
            zanText.setTextColor(getResources().getColor(R.color.text_normal));
            commentText.setTextColor(getResources().getColor(R.color.text_normal));
            shareText.setTextColor(getResources().getColor(R.color.text_normal));
            zanButton.setEnabled(true);
            commentButton.setEnabled(true);
            shareButton.setEnabled(true);
        }

        setLikeStatus(item);

        // Comments and replies are summed for display; e.g. commentNum 4 and replyNum 2 shows the
        // formatted 6, while a total of 0 shows the plain comment label.
        long commentNum = item.commentNum + item.replyNum;
        if (commentNum > 0) {
            commentText.setText(ConfigUtils.getCommunityFormatNum(getContext(), commentNum));
        } else {
            commentText.setText(R.string.str_community_detail_comment);
        }

        updateFollowButton(item, supportPlus);
    }

    /**
     * Number formatting is wrapped because it may throw Resources.NotFoundException; in that case
     * zanText keeps whatever text it had from the previous bind.
     */
    private void setLikeStatus(CommunityPostForceBannerItem item) {
        if (item.likeNum > 0) {
            try {
                String likeStr = ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum);
                zanText.setText(likeStr);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        } else {
            zanText.setText(R.string.str_community_zan);
        }
    }

    /**
     * Hidden for the signed-in user's own post, when supportPlus is false, or when the item is a
     * relation post whose relationPostUid equals a positive author id. Relation 0 shows a
     * clickable follow button; relations 1 and 2 show the followed style, hidden while
     * item.isRefresh is true; any other value leaves the button as the previous bind left it.
     */
    private void updateFollowButton(CommunityPostForceBannerItem item, boolean supportPlus) {
        boolean relationOwner = item.relationPost && userId > 0 && userId == item.relationPostUid;
        if (userId == UserDataMgr.getInstance().getUID() || !supportPlus
                || relationOwner) {
            followButton.setVisibility(View.GONE);
            followButton.setOnClickListener(null);
        } else if (userRelation == 0) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setOnClickListener(followClickListener);
            followButton.setClickable(true);
            followButton.setText(R.string.str_community_follow);
            followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
            followButton.setTextColor(getResources().getColor(R.color.text_assist));
        } else if (userRelation == 1) {
            // Padding is zeroed only in the followed branches; the follow branch does not restore
            // it.
            followButton.setVisibility(item.isRefresh ? View.GONE : View.VISIBLE);
            followButton.setOnClickListener(null);
            followButton.setClickable(false);
            followButton.setPadding(0, 0, 0, 0);
            followButton.setText(R.string.str_community_followed);
            followButton.setBackgroundResource(R.drawable.bg_community_followed);
            followButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
        } else if (userRelation == 2) {
            followButton.setVisibility(item.isRefresh ? View.GONE : View.VISIBLE);
            followButton.setOnClickListener(null);
            followButton.setClickable(false);
            followButton.setPadding(0, 0, 0, 0);
            followButton.setText(R.string.str_community_followed);
            followButton.setBackgroundResource(R.drawable.bg_community_followed);
            followButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
        }
    }

    /**
     * allText receives isTopic from setInfo. In collapsed mode (not topic and not operate) the
     * text is capped at 5 lines with the all-text link shown per canFullText, and share tags are
     * appended only when the text cannot be expanded; in full mode share tags are appended
     * whenever present.
     */
    private void updateContent(CommunityPostForceBannerItem item, boolean allText) {
        // The link is hidden and old spans are reset first, so nothing from the previous post
        // survives on a recycled view.
        DWViewUtils.setViewGone(allTextView);
        contentView.resetSpannableString();
        if (!allText && !item.isOperate) {
            DWViewUtils.setViewVisibleOrGone(allTextView, item.canFullText);
            // total line
            contentView.setMaxLines(5);
            if (item.canFullText) {
                allTextView.setText(R.string.str_community_all_text);
            }
            if (!TextUtils.isEmpty(item.charSequence)) {
                //sharetag
                if (!item.canFullText && !ArrayUtils.isEmpty(item.shareTags)) {
                    // Builds the body followed by, for each non-empty tag, the share-tag prefix
                    // string and the tag; e.g. body "Hi" with tags "a" and "bc" gives Hi, prefix,
                    // a, prefix, bc. appendShareTagSpans skips empty tags the same way so its
                    // offsets match this text.
                    final StringBuffer sb = new StringBuffer(item.charSequence);
                    List<String> shareTags = item.shareTags;
                    List<Integer> tagIds = item.tagIds;
                    if (ArrayUtils.isNotEmpty(shareTags)) {
                        int size = shareTags.size();
                        for (int i = 0; i < size; i++) {
                            String tag = shareTags.get(i);
                            if (!TextUtils.isEmpty(tag)) {
                                sb.append(getResources().getString(R.string.str_community_share_tag));
                                sb.append(tag);
                            }
                        }

                        // The text is set before any span is added because the spans index into
                        // it; setup(false) runs once after both share-tag spans and post-tag
                        // matches are added.
                        contentView.setBTText(sb);
                        appendShareTagSpans(item, shareTags, tagIds, size);
                        contentView.setOnClickableSpanListener(this);
                        CommunityMgr.matchPostTags(contentView, item, linkColor);
                        contentView.setup(false);

                        // Clickable spans on a TextView only receive touches when a movement
                        // method is installed, so one is set whenever spans were added.
                        MovementMethod mmNoSelection = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(mmNoSelection);
                    }
                } else {
                    contentView.setText(item.charSequence);
                    //tag
                    if (CommunityMgr.matchPostTags(contentView, item, linkColor)) {
                        contentView.setup(false);
                        MovementMethod mmNoSelection = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(mmNoSelection);
                    }
                }

                contentView.setOnNewClickableSpanListener(this);
                DWViewUtils.setViewVisible(contentView);
            } else {
                // With no text, both the content and the all-text link are hidden; in the
                // full-mode branch below only the content is hidden, since the link was already
                // made gone at the top.
                contentView.setText("");
                DWViewUtils.setViewGone(contentView);
                DWViewUtils.setViewGone(allTextView);
            }
        } else {
            // Full mode removes the line cap so the whole text shows.
            contentView.setMaxLines(Integer.MAX_VALUE);
            if (!TextUtils.isEmpty(item.charSequence)) {
                //sharetag
                if (!ArrayUtils.isEmpty(item.shareTags)) {
                    final StringBuffer sb = new StringBuffer(item.charSequence);
                    List<String> shareTags = item.shareTags;
                    List<Integer> tagIds = item.tagIds;
                    if (ArrayUtils.isNotEmpty(shareTags)) {
                        int size = shareTags.size();
                        for (int i = 0; i < size; i++) {
                            String tag = shareTags.get(i);
                            if (!TextUtils.isEmpty(tag)) {
                                sb.append(getResources().getString(R.string.str_community_share_tag));
                                sb.append(tag);
                            }
                        }

                        contentView.setBTText(sb);
                        appendShareTagSpans(item, shareTags, tagIds, size);
                        contentView.setOnClickableSpanListener(this);
                        CommunityMgr.matchPostTags(contentView, item, linkColor);
                        contentView.setup(false);

                        MovementMethod mmNoSelection = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(mmNoSelection);
                    }
                } else {
                    contentView.setText(item.charSequence);
                    //tag
                    if (CommunityMgr.matchPostTags(contentView, item, linkColor)) {
                        contentView.setup(false);
                        MovementMethod mmNoSelection = BTMovementMethodNoSelection.getInstance();
                        contentView.setMovementMethod(mmNoSelection);
                    }
                }

                DWViewUtils.setViewVisible(contentView);
                contentView.setOnNewClickableSpanListener(this);
            } else {
                contentView.setText("");
                contentView.setVisibility(View.GONE);
            }
        }

        //文章
        setArticle(item);
    }

    /**
     * start begins at the body length and advances past each non-empty tag. Example: body length
     * 10, prefix length 1, tags "ab", "", "cde", tagIds [7, 8]: i=0 puts the image on 10..11 and
     * color plus click id 7 on 11..13; i=1 is skipped; i=2 puts the image on 13..14 and color on
     * 14..17, but index 2 is not below tagIds size 2, so no clickable span is added.
     */
    private void appendShareTagSpans(CommunityPostForceBannerItem item, List<String> shareTags, List<Integer> tagIds, int size) {
        int start = item.charSequence.length();
        int end;
        for (int i = 0; i < size; i++) {
            String tag = shareTags.get(i);
            if (!TextUtils.isEmpty(tag)) {
                int tagStart = start + getResources()
                        .getString(R.string.str_community_share_tag).length();
                end = tagStart + tag.length();
                contentView.appendImageSpan(R.drawable.ic_community_share_tag, start, tagStart, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                contentView.addForegroundColorSpan(linkColor, tagStart, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // tagIds is indexed by the tag's position in shareTags, including skipped empty
                // tags, and only while that position is within tagIds.
                if (i < tagIds.size()) {
                    contentView.addClickableSpan(linkColor, tagStart, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE, tagIds.get(i));
                }
                start = end;
            }
        }
    }

    /**
     * The first file is sized to the screen width minus twice the side padding, with height at
     * 0.5625 of that width; e.g. 1080 minus 2 times 32 gives 1016 wide and 571 high after the int
     * cast. A missing file still reaches adjustViewSizeWithFileItem as null.
     */
    private void setArticle(CommunityPostForceBannerItem item) {
        articleTitle.setText(TextUtils.isEmpty(item.bannerTitle) ? "" : item.bannerTitle);
        FileItem fileItem = null;
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            fileItem = item.fileItemList.get(0);
            if (fileItem != null) {
                // This writes into the item's own FileItem, so the computed size stays on the data
                // object after binding.
                fileItem.displayWidth = BTScreenUtils.getScreenWidth(context) - context.getResources().getDimensionPixelSize(R.dimen.topic_tag_detail_padding_left_right) * 2;
                fileItem.displayHeight = (int) (fileItem.displayWidth * 0.5625f);
            }
        }

        FileDataUtils.adjustViewSizeWithFileItem(articleThumb, fileItem);
    }


    /**
     * A non-empty user description wins unless the item comes from my community; otherwise the
     * line is built from the post time span and the baby's age at posting. Operate items and
     * operator mode then add prefixes.
     */
    private void setTimeText(CommunityPostForceBannerItem item) {
        Date postBabyBirthDay = item.postBabyBirthDay;
        int postBabyType = item.postBabyType;
        String designer = item.userItem != null && !TextUtils.isEmpty(item.userItem.userDesc) && !item.isFromMyCommunity ?
                item.userItem.userDesc : null;

        if (TextUtils.isEmpty(designer)) {
            CharSequence timespan = null;
            if (item.showTime && item.createTime != null) {
                timespan = ConfigCommonUtils.getTimeSpan(context, item.createTime);
            }

            String age = ConfigUtils.getBabyAge(context, postBabyBirthDay, item.createTime, postBabyType);

            // ageFlags stays -1 when either date is missing, becomes 0 when postBabyType is 1 or
            // the birthday is after the post time, and 1 otherwise. For English, any value other
            // than 0 adds the baby prefix string, and both cases add two leading spaces.
            int ageFlags = -1;
            if (postBabyBirthDay != null && item.createTime != null) {
                if (postBabyType == 1
                        || postBabyBirthDay.getTime() > item.createTime.getTime()) {
                    ageFlags = 0;
                } else {
                    ageFlags = 1;
                }
            }

            if (LanguageConfig.isEnglish() && !TextUtils.isEmpty(age)) {
                if (ageFlags != 0) {
                    age = "  " + getResources().getString(R.string.str_community_english_baby) + age;
                } else {
                    age = "  " + age;
                }
            }

            // When a time span exists and isCommunityShowTime is set, it is prepended with a space
            // string; otherwise the age is trimmed, e.g. two spaces plus 3m becomes 3m. Without a
            // time span the leading spaces are kept.
            if (!TextUtils.isEmpty(timespan)) {
                if (item.isCommunityShowTime) {
                    age = timespan + getResources().getString(R.string.str_space_help) + age;
                } else {
                    age = age.trim();
                }
            }

            designer = age;
        }

        if (item.isOperate) {
            designer = CommunityMgr.getInstance().getOperTag(contentId) + ", " + designer;
        }

        if (!TextUtils.isEmpty(designer)) {
            // The text is only reset when it differs from what is shown; when it is equal, the
            // visibility is also left untouched.
            if (!TextUtils.equals(timeView.getText(), designer)) {
                timeView.setText(designer);
                DWViewUtils.setViewVisible(timeView);
            }
        } else {
            timeView.setText("");
            DWViewUtils.setViewInVisible(timeView);
        }
        // Operator mode always shows the view and prefixes ids to whatever text it holds; e.g. pid
        // 12, uid 34 and text 2h gives pid : 12, uid : 34#2h.
        if (ConfigUtils.isOperator()) {
            DWViewUtils.setViewVisible(timeView);
            String topic = timeView.getText().toString();
            topic = "pid : " + postId + ", uid : " + userId + "#" + topic;
            timeView.setText(topic);
        }
    }

    /**
     * Without a userItem the compound drawables are cleared so a level label from an earlier bind
     * disappears. An empty name makes the view INVISIBLE rather than GONE, so it keeps its layout
     * space.
     */
    private void setDisplayName(CommunityPostForceBannerItem item) {
        String displayName = null;
        if (item.userItem != null) {
            displayName = item.userItem.displayName;
            ProviderCommunityUtils.setLevelLabel(displayNameView, item.userItem.level);
        } else {
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        if (!TextUtils.isEmpty(displayName)) {
            displayNameView.setBTTextSmall(displayName);
            displayNameView.setVisibility(VISIBLE);
        } else {
            displayNameView.setText("");
            displayNameView.setVisibility(INVISIBLE);
        }
    }

    public void hidePostIdentification() {
        DWViewUtils.setViewGone(identificationView);
    }

    public void showPostIdentification() {
        DWViewUtils.setViewVisible(identificationView);
    }

    /**
     * The badge is shown when the mark title is non-empty or the mark icon is set. A malformed
     * mMarkColor is swallowed and the text falls back to black. The thumb is only shown or hidden
     * here; no image is set on it, and it is exposed through getPostIdThumbView.
     */
    public void setPostIdentification(CommunityPostForceBannerItem item) {
        if (item == null) {
            hidePostIdentification();
            return;
        }
        postItem = item;
        if (TextUtils.isEmpty(item.mMarkTitle) && item.mMarkIcon == null) {
            hidePostIdentification();
            return;
        }
        inflateIdentificationView();
        showPostIdentification();
        if (identificationDes != null) {
            int descolor = Color.BLACK;
            if (!TextUtils.isEmpty(item.mMarkColor)) {
                try {
                    descolor = Color.parseColor(item.mMarkColor);
                } catch (Exception e) { }
            }
            identificationDes.setTextColor(descolor);
            identificationDes.setText(item.mMarkTitle);
        }
        if (item.mMarkIcon == null) {
            DWViewUtils.setViewGone(identificationThumb);
        } else {
            DWViewUtils.setViewVisible(identificationThumb);
        }
    }

    /**
     * A ViewStub can only be inflated once, so the stub is cleared after inflating and later calls
     * reuse identificationView and its children.
     */
    private void inflateIdentificationView() {
        if (identificationStub != null) {
            identificationView = identificationStub.inflate();
            identificationStub = null;
            identificationThumb = (ImageView) identificationView.findViewById(R.id.img_post_identification_thumb);
            identificationDes = (MonitorTextView) identificationView.findViewById(R.id.tv_post_identification_des);
        }
    }

    public ImageView getPostIdThumbView() {
        return identificationThumb;
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * With a null drawable, for example after a failed load, a default picture chosen by gender is
     * shown.
     */
    public void setAvatar(Drawable avatar) {
        if (avatarView == null) {
            return;
        }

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
     * A null drawable falls back to the thumb_color resource so the area is never left showing the
     * previous post's image.
     */
    public void setThumb(Drawable thumb) {
        if (articleThumb == null) {
            return;
        }

        if (thumb != null) {
            articleThumb.setImageDrawable(thumb);
        } else {
            Drawable drawable = getResources().getDrawable(R.color.thumb_color);
            articleThumb.setImageDrawable(drawable);
        }
    }

    /**
     * Finds the first share tag item whose index equals the clicked span's id, as attached in
     * appendShareTagSpans, and reports it with the item's track info. The event is logged whenever
     * a listener is set, even if no tag matches.
     */
    @Override
    public void onSpanClick(long tagId) {
        if (null != operListener) {
            AdMonitor.addMonitorLog(context, adTrackList, 2);
            if (postItem != null) {
                List<CommunityShareTagItem> list = postItem.communityShareTagItemList;
                if (list != null && !list.isEmpty()) {
                    int size = list.size();
                    for (int j = 0; j < size; j++) {
                        CommunityShareTagItem tagItem = list.get(j);
                        if (tagItem != null && tagItem.index == tagId) {
                            operListener.onShareTagClick(tagItem, postItem.logTrackInfoV2);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * The event is logged before the listener check. A PostTag with a null tid is reported with id
     * 0; a plain String is reported as a title with a null URL, id 0 and type -1.
     */
    @Override
    public void onSpanClick(Object obj) {
        AdMonitor.addMonitorLog(context, adTrackList, 2);
        if (obj != null) {
            if (obj instanceof PostTag) {
                if (null != operListener) {
                    PostTag tag = (PostTag) obj;
                    long tid = tag.getTid() != null ? tag.getTid() : 0;
                    operListener.onPostTagClick(tag.getUrl(), tid, tag.getTitle(), tag.getType());
                }
            } else if (obj instanceof String) {
                if (null != operListener) {
                    String tag = (String) obj;
                    operListener.onPostTagClick(null, 0, tag, -1);
                }
            }
        }
    }

    /**
     * Errors are treated as a null result, so the avatar or thumb falls back to its default image.
     */
    @Override
    public void loadError(Drawable drawable, int tag) {
        loadResult(null, tag);
    }

    /**
     * Routes the drawable to the first file whose requestTag matches: avatar files go to
     * setAvatar, all others to setThumb. Tags with no match, or a call with no bound files, are
     * ignored.
     */
    @Override
    public void loadResult(Drawable drawable, int tag) {
        if (fileItems != null) {
            for (FileItem item : fileItems) {
                if (item.requestTag == tag) {
                    if (item.isAvatar) {
                        setAvatar(drawable);
                    } else {
                        setThumb(drawable);
                    }
                    return;
                }
            }
        }
    }

    /**
     * Placeholders are ignored, so each view keeps its current image until the result or error
     * arrives.
     */
    @Override
    public void loadPlaceholder(Drawable drawable, int tag) {

    }

    /**
     * Receives the article URL and track info when the thumbnail, tag or title is tapped and the
     * URL is non-empty.
     */
    public interface OnItemArticleClickListener {
        void onItemArticleClick(String url, String logTrackInfo);
    }
}
