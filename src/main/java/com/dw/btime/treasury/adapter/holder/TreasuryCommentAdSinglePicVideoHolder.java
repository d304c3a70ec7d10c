/*
 * Renders a single-picture or video ad row in a comment list: setInfo fills the author header, a
 * title followed by a share-tag icon and colored description, a cover image sized to the row
 * width, an optional tag label and the divider. Avatar and cover images load asynchronously
 * through two ITarget callbacks that write into the holder's views and fall back to default images
 * on error. Clicks go to an OnAdClickListener and an OnCloseClickCallback kept in fields; the
 * listeners installed by setInfo read those fields when clicked, so the setters can be called
 * before or after binding. For autoplay, getVideoView attaches the flag, cover and progress views
 * to the texture view as tags, and resetVideoImage reads those same tags back to hide the video
 * and show the cover again.
 */
package com.dw.btime.treasury.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.base_library.view.text.VerticalImageSpan;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.btime.treasury.item.TreasuryCommentAdItem;
import com.dw.core.imageloader.request.target.ITarget;

public class TreasuryCommentAdSinglePicVideoHolder extends BaseRecyclerHolder {
    private ImageView avatarView;
    private MonitorTextView displayNameView;
    private MonitorTextView descView;
    private MonitorTextView contentView;
    //封面
    private ImageView picView;
    //视频标志
    private ImageView videoFlagView;
    private TextView tagView;
    private ImageView closeView;
    private View dividerView;
    // 自动播放的进度条
    private View autoPlayProView;
    // 自动播放
    private AutoFixedTextureView videoView;
    private View picLayout;

    private TreasuryCommentAdItem adItem;
    /**
     * Resolved once in the constructor and used to color the urlDes part of the title line.
     */
    private int linkColor;
    /**
     * Together with horizontalPadding and avatarAndPadding, gives the width used to size a cover
     * whose display size is unknown.
     */
    private int screenWidth;
    private int horizontalPadding;
    private int avatarAndPadding;

    private OnAdClickListener adClickListener;
    private OnCloseClickCallback closeClickCallback;

    /**
     * Receives the avatar load; on error shows the default avatar, and because loadPlaceholder
     * does nothing, the default set in setInfo stays visible while loading.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int requestId) {
            applyDrawable(resource, requestId);
        }

        @Override
        public void loadError(Drawable error, int requestId) {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {
        }

        public void applyDrawable(Drawable drawable, int requestId) {
            if (avatarView != null) {
                avatarView.setImageDrawable(drawable);
            }
        }
    };
    /**
     * Receives the cover load; on error the cover falls back to the plain thumb color set in
     * setInfo.
     */
    private ITarget<Drawable> picTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable resource, int requestId) {
            applyDrawable(resource, requestId);
        }

        @Override
        public void loadError(Drawable error, int requestId) {
            if (picView != null) {
                picView.setImageResource(R.color.thumb_color);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestId) {
        }

        public void applyDrawable(Drawable drawable, int requestId) {
            if (picView != null) {
                picView.setImageDrawable(drawable);
            }
        }
    };

    public TreasuryCommentAdSinglePicVideoHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
        displayNameView = (MonitorTextView) itemView.findViewById(R.id.tv_ad_displayName);
        descView = (MonitorTextView) itemView.findViewById(R.id.tv_ad_des);
        contentView = (MonitorTextView) itemView.findViewById(R.id.tv_ad_content);
        picView = (ImageView) itemView.findViewById(R.id.img_ad_pic);
        videoFlagView = (ImageView) itemView.findViewById(R.id.img_ad_video_flag);
        tagView = (TextView) itemView.findViewById(R.id.tv_ad_tag);
        closeView = (ImageView) itemView.findViewById(R.id.img_ad_close);
        dividerView = itemView.findViewById(R.id.view_div);

        // These three views are looked up through the holder's findViewById rather than
        // itemView's; getVideoView and resetVideoImage work with them.
        autoPlayProView = findViewById(R.id.auto_play_pro_view);
        videoView = (AutoFixedTextureView) findViewById(R.id.auto_play_video_view);

        picLayout = findViewById(R.id.layout_vertical_ad_view_pic);

        linkColor = getResources().getColor(R.color.text_link);

        screenWidth = BTScreenUtils.getScreenWidth(getContext());
        horizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_16);
        avatarAndPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.treasury_comment_avatar_and_padding);
    }

    /**
     * A null item returns at once and leaves the row showing whatever it was last bound to.
     */
    public void setInfo(final TreasuryCommentAdItem item) {
        if (item == null) {
            return;
        }

        adItem = item;

        // Reset before loading so a recycled row does not show the previous ad's avatar until the
        // new image arrives.
        avatarView.setImageResource(R.drawable.ic_relative_default_m);
        if (item.avatarItem != null) {
            // Mutates the item's own avatar FileItem so the loader requests a square image at the
            // ad avatar width.
            item.avatarItem.isSquare = true;
            item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.treasury_comment_ad_avatar_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.treasury_comment_ad_avatar_width);
            ImageLoaderUtil.loadImage(getContext(), item.avatarItem, avatarTarget);
        }
        bindClickListener(avatarView, item);

        String displayName = item.displayName;
        if (!TextUtils.isEmpty(displayName)) {
            displayNameView.setBTText(displayName);
            ProviderCommunityUtils.setLevelLabel(displayNameView, item.level);
        } else {
            displayNameView.setBTText("");
            // Clearing compound drawables keeps a recycled row from showing a leftover icon next
            // to an empty name.
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        bindClickListener(displayNameView, item);

        String displayDes = item.displayDesc;
        if (!TextUtils.isEmpty(displayDes)) {
            descView.setBTText(displayDes);
        } else {
            descView.setBTText("");
        }
        bindClickListener(descView, item);

        if (!TextUtils.isEmpty(item.title)) {
            if (!TextUtils.isEmpty(item.urlDes)) {
                // Example: title "Hi" (length 2), a one-char share tag string and urlDes "abc"
                // give content of length 6; the tag icon spans [2,3) and the link color spans
                // [3,6).
                String content = item.title + getResources().getString(R.string.str_community_share_tag) + item.urlDes;
                int startUrlDes = item.title.length();
                int endUrlDes = (item.title + getResources().getString(R.string.str_community_share_tag)).length();
                int endContent = (item.title + getResources().getString(R.string.str_community_share_tag) + item.urlDes).length();
                SpannableString contentSp;
                // Any failure while building the spans falls back to showing the plain title.
                try {
                    contentSp = new SpannableString(content);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_community_share_tag);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
                    // The image span draws the share-tag drawable in place of the share-tag
                    // string's characters.
                    contentSp.setSpan(imageSpan, startUrlDes, endUrlDes, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentSp.setSpan(new ForegroundColorSpan(linkColor), endUrlDes, endContent,
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentView.setBTText(contentSp);
                } catch (Exception e) {
                    e.printStackTrace();
                    contentView.setBTText(item.title);
                }
            } else {
                contentView.setBTText(item.title);
            }
        } else {
            contentView.setBTText("");
        }


        boolean video = false;
        // 202: video ad
        if (item.flowType == 202) {
            video = true;
            IdeaViewUtils.setViewVisible(videoFlagView);
        } else {
            IdeaViewUtils.setViewGone(videoFlagView);
        }
        // Cleared to the thumb color first so the old cover never shows while the new one loads.
        picView.setImageResource(R.color.thumb_color);

        FileItem picFile = null;
        // Only the first file is used as the cover; an empty or null list leaves just the thumb
        // color.
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            picFile = item.fileItemList.get(0);
        }

        if(picFile != null) {
            // The height is derived only when the file lacks a display size. The width is the
            // screen width minus both side paddings and the avatar column, e.g. 1080 - 2*48 - 150
            // = 834 px, and the factor passed with it depends on whether this is a video ad.
            if (picFile.displayWidth == 0 || picFile.displayHeight == 0) {
                picFile.index = 0;
                FileDataUtils.adjustFileItemHeightWithFixWidth(picFile,
                        screenWidth - horizontalPadding * 2 - avatarAndPadding,
                        video ? 0.49854228f : 0.32361516f);
            }
            FileDataUtils.adjustViewSizeWithFileItem(picView, picFile);
            // The cast requires picView to sit in a FrameLayout; the container then copies
            // picView's adjusted height and fills the width.
            FrameLayout.LayoutParams picViewParams = (FrameLayout.LayoutParams) picView.getLayoutParams();
            ViewGroup.LayoutParams picLayoutParams = picLayout.getLayoutParams();
            if (picLayoutParams != null && picViewParams != null) {
                picLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                picLayoutParams.height = picViewParams.height;
                picLayout.setLayoutParams(picLayoutParams);
            }
            picFile.fitType = 2;
            ImageLoaderUtil.loadImage(getContext(), picFile, picTarget);
        }

        // Bound even when there is no cover file, so the click area still reports
        // onVideoOrPicClick.
        bindClickListener(picLayout, item);

        // Only the first tag is shown; without tags the label is hidden.
        if (item.tagList != null && item.tagList.size() > 0) {
            tagView.setText(item.tagList.get(0));
            IdeaViewUtils.setViewVisible(tagView);
        } else {
            IdeaViewUtils.setViewGone(tagView);
        }

        // A new listener per bind captures the current item, so a recycled row reports the ad it
        // now shows.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (closeClickCallback != null) {
                    closeClickCallback.onCloseClick(item);
                }
            }
        });

        // The last row in the list hides its divider.
        if (item.isBottom){
            DWViewUtils.setViewGone(dividerView);
        }else {
            DWViewUtils.setViewVisible(dividerView);
        }
    }

    /**
     * Each call attaches the flag, cover and progress views to the texture view by tag ids, plus a
     * fit flag set to true, then hands it out.
     */
    public AutoFixedTextureView getVideoView() {
        videoView.setTag(R.id.tag_video_play_btn_view, videoFlagView);
        videoView.setTag(R.id.tag_video_thumbnail_view, picView);
        videoView.setTag(R.id.tag_video_progressbar_view, autoPlayProView);
        videoView.setTag(R.id.tag_video_fit_out, true);
        return videoView;
    }

    /**
     * Reverses playback visuals by reading back the tags set in getVideoView: hides the video,
     * progress and play flag and shows the cover again.
     */
    public void resetVideoImage() {
        View progressView = (View) videoView.getTag(R.id.tag_video_progressbar_view);
        View playBtn = (View) videoView.getTag(R.id.tag_video_play_btn_view);
        View thumbView = (View) videoView.getTag(R.id.tag_video_thumbnail_view);
        DWViewUtils.setViewGone(videoView);
        DWViewUtils.setViewGone(progressView);
        DWViewUtils.setViewGone(playBtn);
        DWViewUtils.setViewVisible(thumbView);
    }

    /**
     * Picks the action by view identity: avatar, name and description share onAdAvatarClick, the
     * cover container gets onVideoOrPicClick, and any other view is left unchanged.
     */
    private void bindClickListener(View view, final TreasuryCommentAdItem item) {
        if (view == null) {
            return;
        }
        if (view.equals(avatarView) || view.equals(displayNameView) || view.equals(descView)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adClickListener.onAdAvatarClick(item);
                }
            });
        } else if (view.equals(picLayout)) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adClickListener != null) {
                        adClickListener.onVideoOrPicClick(item);
                    }
                }
            });
        }
    }

    /**
     * Implemented by the adapter's owner to react to header or cover clicks on an ad.
     */
    public interface OnAdClickListener {
        void onAdAvatarClick(TreasuryCommentAdItem item);

        void onVideoOrPicClick(TreasuryCommentAdItem item);
    }

    /**
     * Called with the bound item when the close icon is tapped.
     */
    public interface OnCloseClickCallback {
        void onCloseClick(TreasuryCommentAdItem item);
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        adClickListener = listener;
    }

    public void setOnCloseClickCallback(OnCloseClickCallback callback) {
        closeClickCallback = callback;
    }
}
