/*
 * Renders one community post as a card: avatar, author name with level label, time or user
 * description, body text with tag links, like and comment counts, and a picture grid. setInfo is
 * the entry point; it stores the post and then fills each part in turn. The click handlers
 * installed in the constructor read that stored post, so avatar and name taps do nothing until
 * setInfo has run. Whether the body needs a five-line cap is worked out once and written back onto
 * the post item, so binding the same item again reuses the result instead of measuring again. The
 * view is itself an image-loading target for thumbnails, which it matches to the post's file items
 * by request tag, while avatar images go through a separate target.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.RegexUtils;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.item.PgntCommunityPostItem;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.provider.view.SimplePictureGridView;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.core.utils.ArrayUtils;

import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Implements ITarget<Drawable> so the view can receive picture-grid thumbnails directly; avatar
 * loads use avatarTarget instead, keeping the two image streams apart.
 */
public class PgntTopicView extends LinearLayout implements ITarget<Drawable> {
    private ImageView avatarImg;
    private ImageView topDivider;
    private TextView fullTextView;
    private MonitorTextView nameView;
    private TextView timeView;
    private BTClickSpanTextView contentView;
    private TextView zanNumView;
    private TextView commentNumView;
    private SimplePictureGridView pictureGridView;
    private OnClickListener onTopicClickListener;
    private PgntCommunityPostItem postItem;
    /**
     * Resolved once in the constructor and used for every tag span, both the appended share-tag
     * links and the regex-matched tags in the body.
     */
    private final int linkColor;
    /**
     * Holds the bound post's file list; loadResult scans it to map an image request tag to a grid
     * index.
     */
    private List<FileItem> fileItems;
    /**
     * Separate target for avatar loads; a null result reaches setAvatarImg and falls back to the
     * default avatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable bm, int requestTag) {
            onAvatarLoaded(bm, requestTag);
        }

        public void onAvatarLoaded(Drawable bd, int requestTag) {
            setAvatarImg(bd);
        }
    };

    public PgntTopicView(Context context) {
        this(context, null);
    }

    public PgntTopicView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout is inflated into this view with attachToRoot true, so the lookups below resolve
     * against its children. The padding uses a dimension resource on both sides and a 17dp bottom
     * gap converted to pixels.
     */
    public PgntTopicView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_pgnt_topic_item, this, true);
        int leftRightMargin = getResources().getDimensionPixelOffset(R.dimen.pgnt_remind_padding_left_right);
        int bottomMargin = BTScreenUtils.dp2px(context, 17);

        setOrientation(LinearLayout.VERTICAL);
        setPadding(leftRightMargin, 0, leftRightMargin, bottomMargin);
        linkColor = getResources().getColor(R.color.text_link);
        avatarImg = findViewById(R.id.img_pgnt_topic_avatar);
        topDivider = findViewById(R.id.img_pgnt_topic_top_divider);
        fullTextView = findViewById(R.id.tv_pgnt_topic_full_text);
        nameView = findViewById(R.id.tv_pgnt_topic_name);
        timeView = findViewById(R.id.tv_pgnt_topic_time);
        contentView = findViewById(R.id.tv_pgnt_topic_content);
        zanNumView = findViewById(R.id.tv_pgnt_topic_zan_num);
        commentNumView = findViewById(R.id.tv_pgnt_topic_comment_num);
        pictureGridView = findViewById(R.id.vs_pgnt_topic_photos);

        setBackgroundResource(R.color.bg_card_item);
        // Listeners are bound only after every child is looked up, because they reference
        // avatarImg, nameView and pictureGridView.
        bindClickListeners();
    }

    private void bindClickListeners() {
        avatarImg.setClickable(true);
        avatarImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both a listener and a bound post are required, so taps before setInfo are
                // ignored.
                if (onTopicClickListener != null && postItem != null) {
                    onTopicClickListener.onClickToUser(postItem);
                }
            }
        });
        nameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onTopicClickListener != null && postItem != null) {
                    onTopicClickListener.onClickToUser(postItem);
                }
            }
        });
        // Unlike the avatar and name handlers, this checks only the listener, so postItem may
        // still be null if a thumb is tapped before setInfo.
        pictureGridView.setOnThumbClickListener(new SimplePictureGridView.OnThumbClickListener() {
            @Override
            public void onThumbClick(int index) {
                if (onTopicClickListener != null) {
                    onTopicClickListener.onClickToPic(index, postItem);
                }
            }
        });
    }

    /**
     * A null drawable, such as one from a failed avatar load, shows the default avatar instead of
     * keeping the previous image.
     */
    public void setAvatarImg(Drawable avatarImg) {
        if (null != avatarImg) {
            this.avatarImg.setImageDrawable(avatarImg);
        } else {
            setDefaultAvatar();
        }
    }

    /**
     * Despite its name, this returns the avatar load target, not an image; hand it to the image
     * loader so results are applied to avatarImg.
     */
    public ITarget<Drawable> getAvatarImg() {
        return avatarTarget;

    }

    private void setDefaultAvatar() {
        this.avatarImg.setImageResource(R.drawable.ic_relative_default_f);
    }

    /**
     * A null post leaves the view showing its previous content. The like and comment counts are
     * always made visible. Zero or negative counts show "0". The comment figure is commentNum plus
     * replyNum, so 3 comments and 4 replies show 7 after formatting.
     */
    public void setInfo(PgntCommunityPostItem postItem) {
        if (postItem == null) return;
        this.postItem = postItem;
        this.fileItems = postItem.fileItemList;

        // 重置 contentView 内自定义 SpannableString
        contentView.resetSpannableString();
        // Lines are reset to unlimited before setContentText so a previous post's five-line cap
        // does not carry over to this post's text or its measurement.
        contentView.setMaxLines(Integer.MAX_VALUE);
        contentView.setClickable(false);

        // The first post hides the divider as invisible rather than gone, so the row keeps its
        // height.
        if (postItem.isFirst) {
            IdeaViewUtils.setViewInVisible(topDivider);
        } else {
            IdeaViewUtils.setViewVisible(topDivider);
        }

        setContentText(postItem);

        String name = null;
        String userDesc = null;
        if (postItem.userItem != null) {
            name = postItem.userItem.displayName;
            ProviderCommunityUtils.setLevelLabel(nameView, postItem.userItem.level);
            if (!TextUtils.isEmpty(postItem.userItem.userDesc)) {
                userDesc = postItem.userItem.userDesc;
            }
        }
        // An empty name clears the text and makes the view invisible, which keeps its space in the
        // layout.
        if (!TextUtils.isEmpty(name)) {
            nameView.setBTTextSmall(name);
            IdeaViewUtils.setViewVisible(nameView);
        } else {
            nameView.setText("");
            IdeaViewUtils.setViewInVisible(nameView);
        }
        setTimeAndAgeText(postItem, userDesc);

        IdeaViewUtils.setViewVisible(zanNumView);
        long likeNum = postItem.likeNum;
        if (likeNum > 0) {
            // Only the like count guards against a missing resource while formatting; on failure
            // it falls back to "0".
            try {
                String num = ConfigUtils.getCommunityFormatNum(getContext(), likeNum);
                zanNumView.setText(num);
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
                zanNumView.setText("0");
            }
        } else {
            zanNumView.setText("0");
        }

        long commentNum = postItem.commentNum + postItem.replyNum;
        IdeaViewUtils.setViewVisible(commentNumView);
        if (commentNum > 0) {
            String num = ConfigUtils.getCommunityFormatNum(getContext(), commentNum);
            commentNumView.setText(num);
        } else {
            commentNumView.setText("0");
        }

        setPictureGrid(postItem);
    }

    /**
     * Takes one of two render paths. If the post cannot expand and has share tags, each non-empty
     * tag is appended after a share-tag prefix string and then styled with spans. Otherwise the
     * plain body is set and only regex-matched tags are coloured. setup(false) runs only when
     * spans were actually added.
     */
    private void setContentText(final PgntCommunityPostItem postItem) {
        if (!TextUtils.isEmpty(postItem.charSequence)) {
            IdeaViewUtils.setViewVisible(contentView);
            // On the first binding, lines stay unlimited so the full text can be measured. Later
            // bindings reuse the stored canFullText to cap the body at five lines and to show or
            // hide the full-text toggle.
            if (!postItem.isInited) {
                contentView.setMaxLines(Integer.MAX_VALUE);
            } else if (postItem.canFullText) {
                contentView.setMaxLines(5);
                IdeaViewUtils.setViewVisible(fullTextView);
            } else {
                contentView.setMaxLines(5);
                IdeaViewUtils.setViewGone(fullTextView);
            }

            // When singleLineHeight is known, canFullText is set synchronously here and the check
            // below sees it. Otherwise the check below sees the value stored before the deferred
            // measurement runs.
            if (!postItem.isInited) updateFullTextState(postItem);
            if (!postItem.canFullText && postItem.shareTags != null && !postItem.shareTags.isEmpty()) {
                StringBuffer buffer = new StringBuffer(postItem.charSequence);
                List<String> shareTags = postItem.shareTags;
                List<Integer> tagIds = postItem.tagIds;

                if (ArrayUtils.isNotEmpty(shareTags)) {
                    int length = shareTags.size();
                    for (int i = 0; i < length; i++) {
                        String shareTag = shareTags.get(i);
                        if (!TextUtils.isEmpty(shareTag)) {
                            buffer.append(getResources().getString(R.string.str_community_share_tag));
                            buffer.append(shareTag);
                        }
                    }
                    contentView.setBTText(buffer);
                    // Span offsets start at the end of the original body. For each tag, the prefix
                    // covers [start, end) and the tag covers [end, linkEnd). For example, with a
                    // 10-character body, a 1-character prefix and the tag "abc", the image span is
                    // 10 to 11, the link is 11 to 14, and the next tag starts at 14.
                    int start = postItem.charSequence.length();
                    for (int i = 0; i < length; i++) {
                        String shareTag = shareTags.get(i);
                        if (!TextUtils.isEmpty(shareTag)) {
                            int end = start +
                                    getResources().getString(R.string.str_community_share_tag).length();
                            int linkEnd = end + shareTag.length();
                            contentView.appendImageSpan(R.drawable.ic_community_share_tag, start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            contentView.addForegroundColorSpan(linkColor, end, linkEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                            // tagIds can be shorter than shareTags; a tag with no id at its index
                            // is coloured but not clickable.
                            if (i < tagIds.size()) {
                                contentView.addClickableSpan(linkColor, end, linkEnd,
                                        Spannable.SPAN_INCLUSIVE_INCLUSIVE, tagIds.get(i));
                            }
                            // Empty tags were left out of the buffer above, so they are skipped
                            // here too, which keeps the offsets in line with the text.
                            start = linkEnd;
                        }
                    }

                    // The regex pass sees only the original body, so the appended share tags are
                    // not matched a second time.
                    highlightTags(contentView, postItem.charSequence, postItem);
                    contentView.setup(false);
                }
            } else {
                contentView.setText(postItem.charSequence);
                if (highlightTags(contentView, postItem.charSequence, postItem)) {
                    contentView.setup(false);
                }
            }
        } else {
            contentView.setText("");
            IdeaViewUtils.setViewGone(contentView);
            IdeaViewUtils.setViewGone(fullTextView);
        }
    }

    /**
     * A non-empty userDesc is shown as given. Otherwise the time (only when showTime is set,
     * preferring createTime over updateTime) is joined to the baby age. With no time, the age is
     * shown alone, and with no user the age is empty.
     */
    private void setTimeAndAgeText(PgntCommunityPostItem postItem, CharSequence userDesc) {
        CharSequence timeSpan = "";
        String ageSpan = "";
        if (TextUtils.isEmpty(userDesc)) {
            if (postItem.showTime) {
                if (postItem.createTime != null) {
                    timeSpan = ConfigCommonUtils.getTimeSpan(getContext(), postItem.createTime);
                } else if (postItem.updateTime != null) {
                    timeSpan = ConfigCommonUtils.getTimeSpan(getContext(), postItem.updateTime);
                }
            }
            if (postItem.userItem != null) {
                Date birthday = postItem.postBabyBirthDay;
                int type = postItem.postBabyType;

                ageSpan = ConfigUtils.getBabyAge(getContext(), birthday, postItem.createTime, type);
            }

            if (!TextUtils.isEmpty(timeSpan)) {
                userDesc = timeSpan + getResources().getString(R.string.str_space_help) + ageSpan;
            } else {
                userDesc = ageSpan;
            }
        }
        timeView.setText(userDesc);
    }

    public void setNum(int num) {
        if (this.pictureGridView != null) {
            this.pictureGridView.setNumTv(num);
        }
    }

    /**
     * Colours each match of RegexUtils.POST_TAG in the given text and records on the post whether
     * any match was found. It returns that flag so callers know whether setup is needed. Empty
     * text leaves isHighlight as it was.
     */
    private boolean highlightTags(BTClickSpanTextView textView, CharSequence sequence, PgntCommunityPostItem postItem) {
        boolean isSet = false;
        if (textView != null && !TextUtils.isEmpty(sequence)) {
            Matcher m = RegexUtils.POST_TAG.matcher(sequence);
            while (m.find()) {
                int start = m.start();
                int end = m.end();
                textView.addForegroundColorSpan(linkColor, start, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                isSet = true;
            }
            postItem.isHighlight = isSet;
        }
        return isSet;
    }

    /**
     * A null or empty file list hides the grid; otherwise the grid receives the post's file list.
     */
    private void setPictureGrid(final PgntCommunityPostItem postItem) {
        List<FileItem> fileItemList = postItem.fileItemList;
        if (null == fileItemList || fileItemList.isEmpty()) {
            IdeaViewUtils.setViewGone(pictureGridView);
        } else {
            if (this.pictureGridView != null) {
                this.pictureGridView.setInfo(postItem.getFileItemList());
            }
        }
    }

    /**
     * Decides whether the body exceeds five lines. With a known singleLineHeight, the text is
     * measured off-screen at screen width and the height divided by the line height; for example,
     * 360 px over 60 px gives 6 lines, so the body is capped and the toggle shown. Without it, the
     * check is posted to run after layout and uses the real line count.
     */
    private void updateFullTextState(final PgntCommunityPostItem post) {
        if (contentView == null || fullTextView == null) return;
        if (post.singleLineHeight > 0) {
            int count = IdeaViewUtils.measureTextViewHeight(getContext(), post.charSequence.toString(),
                    contentView.getTextSize(), BTScreenUtils.getScreenWidth(getContext()));
            float lineNum = (float) count / (float) post.singleLineHeight;

            if (lineNum > 5) {
                contentView.setMaxLines(5);
                IdeaViewUtils.setViewVisible(fullTextView);
                post.canFullText = true;
            } else {
                IdeaViewUtils.setViewGone(fullTextView);
                post.isFullText = false;
                post.canFullText = false;
            }
        } else {
            contentView.post(new Runnable() {
                @Override
                public void run() {
                    // If the view was bound to another post before this runs, the line count
                    // belongs to different text, so the old post is marked uninitialized and will
                    // be measured again on its next binding.
                    if (post != postItem) {
                        post.isInited = false;
                        return;
                    }
                    if (contentView.getLineCount() > 5) {
                        contentView.setMaxLines(5);
                        IdeaViewUtils.setViewVisible(fullTextView);
                        post.canFullText = true;
                    } else {
                        IdeaViewUtils.setViewGone(fullTextView);
                        post.isFullText = false;
                        post.canFullText = false;
                    }
                }
            });
        }
        // Set right away, even when the check is deferred, so binding the same post again before
        // the runnable runs does not start a second measurement.
        post.isInited = true;
    }

    public void setThumb(Drawable target, int index) {
        if (this.pictureGridView != null) {
            this.pictureGridView.setThumb(index, target);
        }
    }

    public void setOnTopicClick(OnClickListener onTopicClick) {
        this.onTopicClickListener = onTopicClick;
    }

    public void onFontChanged() {
    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int requestTag) {
    }

    /**
     * A failed thumbnail load is passed on as a null drawable to the matching grid slot.
     */
    @Override
    public void loadError(Drawable target, int requestTag) {
        loadResult(null, requestTag);
    }

    @Override
    public void loadResult(Drawable target, int requestTag) {
        // Applies the drawable to the grid index of the file item whose request tag matches.
        // Results with unknown tags are dropped, such as a late result arriving after the view was
        // bound to another post.
        if (this.fileItems != null) {
            for (FileItem fileItem : this.fileItems) {
                if (fileItem != null && fileItem.requestTag == requestTag) {
                    setThumb(target, fileItem.index);
                    return;
                }
            }
        }
    }

    /**
     * Callbacks for taps on the author (avatar or name) and on a thumbnail; the thumbnail callback
     * also gets the tapped grid index.
     */
    public interface OnClickListener {
        void onClickToUser(PgntCommunityPostItem postItem);

        void onClickToPic(int index, PgntCommunityPostItem postItem);
    }
}
