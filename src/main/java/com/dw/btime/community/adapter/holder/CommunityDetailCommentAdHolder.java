/*
 * Binds one ad entry in a community detail comment list. setInfo fills in the avatar, the name
 * with its level label, the description, the title with an optional share tag and link text, one
 * picture or video cover, the first tag and the divider, and then sets up the clicks. Clicks on
 * the avatar, name and description call OnAdClickListener.onAdAvatarClick, clicks on the picture
 * area call onVideoOrPicClick, and the close button calls OnCloseClickCallback. Both listeners are
 * read at click time, so they can be set before or after binding. getVideoView stores the play
 * flag, thumbnail and progress views as tags on the texture view, and resetVideoImage reads those
 * tags back, so getVideoView must run first.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.videoauto.ThumbnailView;

/**
 * Business:广告评论类型
 */
public class CommunityDetailCommentAdHolder extends BaseRecyclerHolder {
    private ImageView avatarView, videoFlag;
    private MonitorTextView nameText, descText, contentText;
    private ThumbnailView picView;
    private TextView tagText;
    private ImageView closeView;
    private View dividerView;
    private View progressView;
    private AutoFixedTextureView videoView;
    private View picLayout;

    /**
     * Holds the last item passed to setInfo. The click handlers capture the item given to each
     * setInfo call, not this field.
     */
    private CommunityAdItem adItem;
    /**
     * Colour applied to the urlDes part of the content text.
     */
    private int linkColor;
    private int screenWidth;
    private int horizontalPadding;
    private int avatarAndPadding;
    /**
     * Both callbacks may be null. Each click handler checks for null before calling, so a click
     * with no listener set does nothing.
     */
    private OnAdClickListener adClickListener;
    private OnCloseClickCallback closeCallback;

    public CommunityDetailCommentAdHolder(View itemView) {
        super(itemView);
        avatarView = (ImageView) itemView.findViewById(R.id.user_avatar);
        nameText = (MonitorTextView) itemView.findViewById(R.id.tv_ad_displayName);
        descText = (MonitorTextView) itemView.findViewById(R.id.tv_ad_des);
        contentText = (MonitorTextView) itemView.findViewById(R.id.tv_ad_content);
        picView = (ThumbnailView) itemView.findViewById(R.id.img_ad_pic);
        videoFlag = (ImageView) itemView.findViewById(R.id.img_ad_video_flag);
        tagText = (TextView) itemView.findViewById(R.id.tv_ad_tag);
        closeView = (ImageView) itemView.findViewById(R.id.img_ad_close);
        dividerView = itemView.findViewById(R.id.view_div);

        progressView = findViewById(R.id.auto_play_pro_view);
        videoView = (AutoFixedTextureView) findViewById(R.id.auto_play_video_view);
        picLayout = findViewById(R.id.layout_vertical_ad_view_pic);

        linkColor = getResources().getColor(R.color.text_link);

        // The screen width, side padding and avatar-plus-padding width are fixed here. setInfo
        // uses them to find the width left for the ad picture when the item carries no size.
        screenWidth = BTScreenUtils.getScreenWidth(getContext());
        horizontalPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.dp_16);
        avatarAndPadding = getContext().getResources().getDimensionPixelOffset(R.dimen.community_comment_avatar_and_padding);
    }

    /**
     * A null item returns at once and leaves the views as a previous bind left them. Every other
     * branch sets each view, so a recycled row shows nothing from its last ad.
     */
    public void setInfo(final CommunityAdItem adItem){
        if (adItem == null){
            return;
        }
        this.adItem = adItem;
        // Sets the default image before loading, so a recycled row does not show the previous ad's
        // avatar while the new one loads. A load error puts the same image back.
        avatarView.setImageResource(R.drawable.ic_relative_default_m);
        if (adItem.avatarItem != null){
            // Changes the caller's avatar item in place to ask for a square image at a fixed size
            // before the load starts.
            adItem.avatarItem.isSquare = true;
            adItem.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_comment_ad_avatar_width);
            adItem.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_comment_ad_avatar_width);
            ImageLoaderUtil.loadImage(getContext(), adItem.avatarItem, avatarTarget);
        }
        bindClickListener(avatarView, adItem);

        String displayName = adItem.displayName;
        if (!TextUtils.isEmpty(displayName)){
            nameText.setBTText(displayName);
            ProviderCommunityUtils.setLevelLabel(nameText, adItem.level);
        }else {
            nameText.setBTText("");
            nameText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        bindClickListener(nameText, adItem);

        String displayDesc = adItem.displayDesc;
        if (!TextUtils.isEmpty(displayDesc)) {
            descText.setBTText(displayDesc);
        }else {
            descText.setBTText("");
        }
        bindClickListener(descText, adItem);


        // The content becomes title, then the share tag string, then urlDes. The tag string is
        // drawn as an icon and urlDes in the link colour. With no urlDes only the title is shown,
        // and with no title the text is cleared.
        if (!TextUtils.isEmpty(adItem.title)){
            if (!TextUtils.isEmpty(adItem.urlDes)){
                String content = adItem.title + getResources().getString(R.string.str_community_share_tag) + adItem.urlDes;
                // Example: title "Hi", a one-character tag string and urlDes "abc" give
                // iconStartPos 2, iconEndPos 3 and urlDesEndPos 6. The icon span then covers [2,3)
                // and the colour span covers [3,6).
                int iconStartPos = adItem.title.length();
                int iconEndPos = (adItem.title + getResources().getString(R.string.str_community_share_tag)).length();
                int urlDesEndPos = (adItem.title + getResources().getString(R.string.str_community_share_tag) + adItem.urlDes).length();
                try {
                    SpannableString spannableStringBuilder = new SpannableString(content);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_community_share_tag);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    spannableStringBuilder.setSpan(new VerticalImageSpan(drawable), iconStartPos, iconEndPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    spannableStringBuilder.setSpan(new ForegroundColorSpan(linkColor), iconEndPos, urlDesEndPos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentText.setBTText(spannableStringBuilder);
                }catch (Exception e){
                    e.printStackTrace();
                    contentText.setBTText(adItem.title);
                }
            }else {
                contentText.setBTText(adItem.title);
            }
        }else {
            contentText.setBTText("");
        }


        // flowType 202 is a video ad
        boolean isVideo = adItem.flowType == 202;


        // The play flag icon shows only on video ads and is hidden on all others.
        if (isVideo) {
            DWViewUtils.setViewVisible(videoFlag);
        } else {
            DWViewUtils.setViewGone(videoFlag);
        }

        // Resets the picture to the placeholder colour, so a recycled row does not keep the
        // previous ad's image while the new one loads.
        picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        FileItem adItemPic = null;
        // Only the first file item is used. A null or empty list skips sizing and loading and
        // leaves the placeholder showing.
        if (adItem.fileItemList != null && !adItem.fileItemList.isEmpty()) {
            adItemPic = adItem.fileItemList.get(0);
        }
        if (adItemPic != null) {
            // The size is computed only when either display dimension is 0. The result is written
            // back onto the item, so later binds reuse it. Example: screen 1080, padding 48 and
            // avatar block 150 give a width of 1080 - 96 - 150 = 834. The ratio passed to the
            // helper depends on isVideo.
            if ((adItemPic.displayWidth == 0 || adItemPic.displayHeight == 0)) {
                adItemPic.index = 0;
                float relatedWScale = isVideo ? 0.49854228F : 0.32361516F;
                int width = screenWidth - horizontalPadding * 2 - avatarAndPadding;
                FileDataUtils.adjustFileItemHeightWithFixWidth(adItemPic, width, relatedWScale);
            }
            FileDataUtils.adjustViewSizeWithFileItem(picView, adItemPic);
            adItemPic.fitType = 2;
            // Copies picView's layout height onto the enclosing picLayout at full width, so the
            // container matches the sized picture. This is skipped if either layout params object
            // is null.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) picView.getLayoutParams();
            ViewGroup.LayoutParams picLayoutParams = picLayout.getLayoutParams();
            if (picLayoutParams != null && layoutParams != null) {
                picLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                picLayoutParams.height = layoutParams.height;
                picLayout.setLayoutParams(picLayoutParams);
            }
            ImageLoaderUtil.loadImage(getContext(), adItemPic, picTarget);
        }
        // The picture area gets its click listener even when there is no picture.
        bindClickListener(picLayout, adItem);

        // Only the first tag is shown. A null or empty tag list hides the tag view.
        if (adItem.tagList != null && adItem.tagList.size() > 0) {
            tagText.setText(adItem.tagList.get(0));
            DWViewUtils.setViewVisible(tagText);
        } else {
            DWViewUtils.setViewGone(tagText);
        }

        // The listener is replaced on every bind and captures this call's item, so a close click
        // always reports the ad currently shown.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeCallback != null) {
                    closeCallback.onCloseClick(adItem);
                }
            }
        });

        // The last entry in the list hides its divider.
        if (adItem.isBottom){
            DWViewUtils.setViewGone(dividerView);
        }else {
            DWViewUtils.setViewVisible(dividerView);
        }
    }

    /**
     * Chooses the callback by view identity. The avatar, name and description go to
     * onAdAvatarClick, picLayout goes to onVideoOrPicClick, and any other view gets no listener. A
     * null view is ignored.
     */
    private void bindClickListener(View v, final CommunityAdItem adItem){
        if (v == null){
            return;
        }
        if (v.equals(avatarView) || v.equals(nameText) || v.equals(descText)){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adClickListener != null) {
                        adClickListener.onAdAvatarClick(adItem);
                    }
                }
            });
        } else if (v.equals(picLayout)){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adClickListener != null) {
                        adClickListener.onVideoOrPicClick(adItem);
                    }
                }
            });
        }
    }

    /**
     * Receives the avatar load. A result replaces the image, an error restores the default avatar,
     * and the placeholder callback does nothing, so the default set in setInfo stays until a
     * result arrives.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int requestId) {
            showResult(data, requestId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            if (avatarView != null) {
                avatarView.setImageResource(R.drawable.ic_relative_default_m);
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int requestId) {
        }

        public void showResult(Drawable bitmap, int requestId) {
            if (avatarView != null) {
                avatarView.setImageDrawable(bitmap);
            }
        }
    };

    /**
     * Receives the picture load in the same way. An error restores the placeholder colour set in
     * setInfo.
     */
    private ITarget<Drawable> picTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable data, int requestId) {
            showResult(data, requestId);
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestId) {
            if (picView != null) {
                picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            }
        }

        @Override
        public void loadPlaceholder(Drawable placeholderDrawable, int requestId) {
        }

        public void showResult(Drawable bitmap, int requestId) {
            if (picView != null) {
                picView.setImageDrawable(bitmap);
            }
        }
    };

    /**
     * Before returning the texture view, attaches the play flag, thumbnail and progress views as
     * tags, plus a true value under the fit-out key, so code holding only the texture view can
     * reach them.
     */
    public AutoFixedTextureView getVideoView() {
        videoView.setTag(R.id.tag_video_play_btn_view, videoFlag);
        videoView.setTag(R.id.tag_video_thumbnail_view, picView);
        videoView.setTag(R.id.tag_video_progressbar_view, progressView);
        videoView.setTag(R.id.tag_video_fit_out, true);
        return videoView;
    }

    /**
     * Puts the row back into its still-cover state: it hides the video, the progress view and the
     * play flag, and shows the thumbnail. It finds those views through the tags set by
     * getVideoView.
     */
    public void resetVideoImage(){
        View pllayVideoPro = (View) videoView.getTag(R.id.tag_video_progressbar_view);
        View playVideoBtn = (View) videoView.getTag(R.id.tag_video_play_btn_view);
        View imagePlay = (View) videoView.getTag(R.id.tag_video_thumbnail_view);
        DWViewUtils.setViewGone(videoView);
        DWViewUtils.setViewGone(pllayVideoPro);
        DWViewUtils.setViewGone(playVideoBtn);
        DWViewUtils.setViewVisible(imagePlay);
    }

    public void setOnAdClickListener(OnAdClickListener l){
        adClickListener = l;
    }

    public interface OnAdClickListener{
        void onAdAvatarClick(CommunityAdItem adItem);   //点击广告的头像、Name、Des时回调
        void onVideoOrPicClick(CommunityAdItem adItem); //点击广告的视频、图片时回调
    }

    /**
     * The callback is read only when the close button is clicked, so replacing it takes effect on
     * the next click.
     */
    public void setOnCloseClickCallback(OnCloseClickCallback closeCallback) {
        this.closeCallback = closeCallback;
    }

    public interface OnCloseClickCallback {
        void onCloseClick(CommunityAdItem adItem);
    }
}
