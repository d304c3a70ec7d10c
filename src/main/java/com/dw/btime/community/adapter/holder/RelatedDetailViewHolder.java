/*
 * Binds one related post into a list row: author avatar and nickname with level label, the post
 * text with tag links, an optional first image with a play icon for video, and a line with like
 * and reply counts. setInfo copies the post and user ids into fields that the click listeners read
 * later, so taps before the first bind, or on a row without a user, are dropped. bindContentText
 * builds the text with spans, and the span callbacks send taps either to the hosting
 * BTListBaseActivity's onQbb6Click or to one of two tag activities. Those callbacks cast the text
 * view's context to BTListBaseActivity, so the holder has to be shown inside such an activity.
 */
package com.dw.btime.community.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.controller.PostTagHostActivity;
import com.dw.btime.community.controller.VideoPostTagActivity;
import com.dw.btime.community.item.CommunityPostForceBannerItem;
import com.dw.btime.community.item.CommunityPostItem;
import com.dw.btime.community.item.CommunityUserItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.community.view.BTMovementMethodNoSelection;
import com.dw.btime.config.life.BTListBaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.community.PostTag;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.utils.ArrayUtils;

import java.util.List;

/**
 * 相关信息
 */
public class RelatedDetailViewHolder extends BaseRecyclerHolder implements BTClickSpanTextView.OnClickableSpanListener,
        BTClickSpanTextView.OnNewClickableSpanListener {
    /**
     * Receives content and avatar taps; while it is unset every tap is ignored.
     */
    private OnRelatedChildClickListener childClickListener;
    private ImageView avatarView;
    private TextView nickView;
    private FrameLayout contentContainer;
    private ImageView contentImage;
    private ImageView playIcon;
    private BTClickSpanTextView contentText;
    private TextView summaryView;
    /**
     * -1 means unbound, and the click handlers ignore it. postId is taken from every item, and
     * userId is -1 for an item without a user. shareUrl is only overwritten when the new item has
     * share URLs; otherwise the previous binding's value stays.
     */
    private long postId = -1;
    private long userId = -1;
    private String shareUrl;
    /**
     * Read once from resources and used for the share-tag text, the clickable ranges and the
     * matched post tags.
     */
    private int linkColor;
    private View bottomLineView;

    public RelatedDetailViewHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_topic_related_detail_head_img);
        nickView = (TextView) itemView.findViewById(R.id.tv_topic_related_detail_nick);
        contentContainer = (FrameLayout) itemView.findViewById(R.id.fl_topic_related_detail);
        contentImage = (ImageView) itemView.findViewById(R.id.iv_topic_related_detail_content_img);
        playIcon = (ImageView) itemView.findViewById(R.id.iv_topic_related_detail_play);
        contentText = (BTClickSpanTextView) itemView.findViewById(R.id.tv_topic_related_detail_content);
        summaryView = (TextView) itemView.findViewById(R.id.tv_topic_related_detail_sum);
        linkColor = itemView.getContext().getResources().getColor(R.color.text_link);
        bottomLineView = itemView.findViewById(R.id.view_bottom_line);
        // Plain taps on the text report the bound post id, while taps on the avatar and on the
        // nickname both report the same user id.
        contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(childClickListener != null && postId != -1){
                    childClickListener.onContentTextClick(postId);
                }
            }
        });
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(childClickListener != null && userId != -1){
                    childClickListener.onAvatarClick(userId);
                }
            }
        });
        nickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(childClickListener != null && userId != -1){
                    childClickListener.onAvatarClick(userId);
                }
            }
        });
    }

    public interface OnRelatedChildClickListener{
        public void onContentTextClick(long postId);
        public void onAvatarClick(long userId);

    }
    public void setOnChildClickListener(OnRelatedChildClickListener listener){
        this.childClickListener = listener;
    }

    public void setInfo(CommunityPostItem item){
        if(item == null)    return;
        DWViewUtils.setViewVisibleOrInVisible(bottomLineView, item.needBottomLine);
        // userItem stays null for a post without a user, which sends setInfo into the branch below
        // that resets userId to -1 and clears the nickname.
        CommunityUserItem userItem = null;
        postId = item.pid;
        if(item.userItem != null){
            userItem = item.userItem;
        }
        List<String> btUrls = item.shareBTUrls;
        if(ArrayUtils.isNotEmpty(btUrls)) {
            shareUrl = btUrls.get(0);
        }
        FileItem avatarFileItem = null;
        if(userItem != null){
            userId = userItem.uid;
            // The user's avatar FileItem is marked as a square avatar and given the related-detail
            // head size in place before it is handed to the loader.
            if(userItem.avatarItem != null){
                avatarFileItem = item.userItem.avatarItem;
                avatarFileItem.isAvatar = true;
                avatarFileItem.isSquare = true;
                avatarFileItem.displayHeight = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_head_img_width);
                avatarFileItem.displayWidth = avatarView.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_head_img_height);
            }
            // An empty display name clears and hides the nickname instead of leaving the previous
            // row's text visible.
            if(!TextUtils.isEmpty(userItem.displayName)){
                nickView.setText(userItem.displayName);
                DWViewUtils.setViewVisible(nickView);
            }else{
                nickView.setText("");
                DWViewUtils.setViewInVisible(nickView);
            }
            ProviderCommunityUtils.setLevelLabel(nickView, userItem.level);
        } else{
            // Resetting userId and clearing the nickname's compound drawables keeps a recycled row
            // from holding the old user's tap target or label drawables.
            userId = -1;
            nickView.setText("");
            nickView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        ImageLoaderUtil.loadImage(avatarView.getContext(), avatarFileItem, avatarView);
        bindContentText(item);
        // The play icon shows for a video post, and also for a force-banner item that carries a
        // video item even when isVideo is false.
        if(item.isVideo || (item instanceof CommunityPostForceBannerItem && ((CommunityPostForceBannerItem) item).mVideoItem != null)){
            DWViewUtils.setViewVisible(playIcon);
        } else{
            DWViewUtils.setViewGone(playIcon);
        }
        FileItem fileItem = null;
        // Only the first file of the post is shown; with no files the image container is gone.
        if (ArrayUtils.isNotEmpty(item.getFileItemList())) {
            fileItem = item.getFileItemList().get(0);
        }
        if(fileItem != null){
            DWViewUtils.setViewVisible(contentContainer);
            fileItem.index = 1;
            fileItem.displayWidth = contentImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_img_width);
            fileItem.displayHeight = contentImage.getContext().getResources().getDimensionPixelOffset(R.dimen.topic_tag_related_detail_img_height);
        } else{
            DWViewUtils.setViewGone(contentContainer);
        }
        ImageLoaderUtil.loadImage(contentImage.getContext(), fileItem, contentImage);
        int like = item.likeNum;
        // The reply figure adds comments and replies, so 3 comments and 2 replies give 5.
        // checkPlurals picks the plural quantity, the raw count fills the format, and the like and
        // reply strings are joined by a middle dot.
        int reply = item.commentNum + item.replyNum;
        Context context = summaryView.getContext();
        String replyStr = context.getResources().getQuantityString(R.plurals.str_community_zan_format_comment,
                ConfigCommonUtils.checkPlurals(reply), reply);
        String likeStr = context.getResources().getQuantityString(R.plurals.str_community_zan_format,
                ConfigCommonUtils.checkPlurals(like), like);
        String summaryStr = likeStr + " \u00b7 " + replyStr;
        DWViewUtils.setViewVisible(summaryView);
        summaryView.setText(summaryStr);
    }

    private void bindContentText(CommunityPostItem item) {
        // Spans are reset first so links and images from a previously bound post never carry over
        // to this one.
        contentText.resetSpannableString();
        if (!TextUtils.isEmpty(item.charSequence)) {
            String shareTag = null;
            if (ArrayUtils.isNotEmpty(item.shareTags)){
                shareTag = item.shareTags.get(0);
            }
            // Without a share tag only post tags are matched, and the span setup and movement
            // method are installed only when matchPostTags reports a match, so plain text keeps
            // its default touch handling.
            if (TextUtils.isEmpty(shareTag)) {
                contentText.setBTTextSmaller(item.charSequence);
                //match bt<>
                if (CommunityMgr.matchPostTags(contentText, item, linkColor)) {
                    contentText.setup(false);
                    BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                    contentText.setMovementMethod(movementMethod);
                }
            } else {
                // Offsets come from the joined string. With text of length 10, a share-tag marker
                // string of length 2 and a tag of length 4, start is 10, iconEnd 12 and end 16:
                // the marker range becomes the share-tag icon, the tag name is coloured, and the
                // whole range from 10 to 16 is one clickable span carrying pid.
                int start = item.charSequence.length();
                Resources resources = contentText.getContext().getResources();
                int iconEnd = (item.charSequence + resources.getString(R.string.str_community_share_tag)).length();
                int end = (item.charSequence + resources.getString(R.string.str_community_share_tag) + shareTag).length();
                contentText.setBTTextSmaller(item.charSequence + resources.getString(R.string.str_community_share_tag) + shareTag);
                // Registers this holder so that the share-tag clickable span arrives in
                // onSpanClick(long).
                contentText.setOnClickableSpanListener(this);
                contentText.addImageSpan(R.drawable.ic_community_share_tag, start, iconEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentText.addForegroundColorSpan(linkColor, iconEnd, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                contentText.addClickableSpan(linkColor, start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE, item.pid);
                // Post tags are still matched here, but setup and the movement method are
                // installed whatever the result, since the share-tag span added above needs them.
                CommunityMgr.matchPostTags(contentText, item, linkColor);
                contentText.setup(false);
                BTMovementMethodNoSelection movementMethod = BTMovementMethodNoSelection.getInstance();
                contentText.setMovementMethod(movementMethod);
            }
            // Both text paths register this holder for the new span callback, which arrives in
            // onSpanClick(Object).
            contentText.setOnNewClickableSpanListener(this);
            DWViewUtils.setViewVisible(contentText);
        } else {
            // Empty text is cleared and the view removed from the layout.
            contentText.setText("");
            DWViewUtils.setViewGone(contentText);
        }
    }

    @Override
    public void onSpanClick(long pid) {
        // The pid argument is not read; a share-tag tap opens shareUrl through the host activity,
        // so it uses the value from the latest setInfo that had share URLs.
        BTListBaseActivity activity = (BTListBaseActivity) contentText.getContext();
        activity.onQbb6Click(shareUrl);
    }

    @Override
    public void onSpanClick(Object o) {
        // Null is ignored, and objects that are neither a PostTag nor a String do nothing.
        if (o == null) {
            return;
        }
        if (o instanceof PostTag) {
            PostTag tag = (PostTag) o;
            // A null tag id becomes 0, and the tag's url, title and type are passed on unchanged.
            long tid = 0;
            if (tag.getTid() != null) {
                tid = tag.getTid();
            }
            openTagPage(tag.getUrl(), tid, tag.getTitle(), tag.getType());
        } else if (o instanceof String) {
            // A bare String is taken as a tag title with no url, tid 0 and type -1, so openTagPage
            // sends it to PostTagHostActivity.
            openTagPage(null, 0, (String) o, -1);
        }
    }

    private void openTagPage(String url, long tid, String title, Integer type) {
        // A non-empty url goes to the host activity's onQbb6Click. Without one, type 1 opens
        // VideoPostTagActivity, and any other type, including null, opens PostTagHostActivity;
        // both intents are built from tid and title.
        if (TextUtils.isEmpty(url)) {
            if (type != null && type == 1) {
                Intent intent = VideoPostTagActivity.buildIntent(contentText.getContext(), tid, title);
                contentText.getContext().startActivity(intent);
            } else {
                Intent intent = PostTagHostActivity.buildIntent(contentText.getContext(), tid, title);
                contentText.getContext().startActivity(intent);
            }
        } else {
            BTListBaseActivity activity = (BTListBaseActivity) contentText.getContext();
            activity.onQbb6Click(url);
        }
    }
}
