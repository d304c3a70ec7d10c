/*
 * Shows one community ad card from a ParentCommunityAdItem and passes taps to an
 * OnAdClickListener. The card holds an avatar, a display name with a level label, a title that can
 * carry a share tag and link text, the first tag, and a picture or video area. The caller sets the
 * listener first and then calls setInfo. setInfo fills the text views and sizes the picture area
 * from the first file item. Images are not loaded here: an image loader delivers them through the
 * ITarget objects from getAvatarTarget and getAdTarget. For video, getVideoView stores the play
 * flag, thumbnail and progress views as tags on the texture view, and resetVideoImage reads those
 * tags back to restore the thumbnail state.
 */
package com.dw.btime.parent.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.base_library.view.text.VerticalImageSpan;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentCommunityAdItem;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class ParentAdCommonView extends LinearLayout implements AllowBannerClose {

    private MonitorTextView displayNameView;
    private MonitorTextView contentView;
    private TextView tagView;
    private ImageView videoFlagView;
    private ImageView picView;
    private ImageView closeView;
    private FrameLayout avatarLayout;
    private ImageView avatarView;
    private View progressView;
    private AutoFixedTextureView videoView;
    private OnAdClickListener adClickListener;
    private ParentCommunityAdItem adItem;
    /**
     * Colour for the urlDes text that follows the share tag in the title.
     */
    private int linkColor;
    /**
     * screenWidth and paddingPx give the fixed picture width used when a file item has no display
     * size yet.
     */
    private int screenWidth;
    private int paddingPx;

    private View picLayout;

    public ParentAdCommonView(Context context) {
        this(context, null);
    }

    public ParentAdCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ParentAdCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The layout is inflated into this view first, so every findViewById below resolves
        // against it.
        inflate(context, R.layout.parent_ad_item_of_pic_or_video, this);
        setOrientation(LinearLayout.VERTICAL);
        displayNameView = findViewById(R.id.ad_displayName);
        contentView = findViewById(R.id.tv_ad_content_style_1);
        tagView = findViewById(R.id.tv_ad_tag);
        videoFlagView = findViewById(R.id.img_ad_video_flag);
        picView = findViewById(R.id.img_ad_pic);
        closeView = findViewById(R.id.img_ad_close);
        avatarLayout = findViewById(R.id.ll_avatar);
        avatarView = findViewById(R.id.user_avatar);
        progressView = findViewById(R.id.auto_play_pro_view);
        videoView = findViewById(R.id.auto_play_video_view);
        picLayout = findViewById(R.id.layout_vertical_ad_view_pic);
        linkColor = getResources().getColor(R.color.text_link);
        screenWidth = BTScreenUtils.getScreenWidth(context);
        paddingPx = context.getResources().getDimensionPixelOffset(R.dimen.dp_16);
    }

    /**
     * Binds every view from the item and keeps a reference to it; a null item leaves the views
     * showing whatever they held before. Click handlers are attached only if setOnAdClickListener
     * was called earlier, because setOnClick returns early without a listener.
     */
    public void setInfo(final ParentCommunityAdItem item) {
        if (item == null) {
            return;
        }
        this.adItem = item;
        // The avatar item is marked square and given the same width and height so the loader
        // renders it at that size.
        if (item.avatarItem != null) {
            item.avatarItem.isSquare = true;
            item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parent_task_emotion_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parent_task_emotion_width);
        }
        setOnClick(avatarLayout, item);
        setOnClick(displayNameView, item);
        // 202: video ad flow
        boolean videoFlow = item.flowType == 202;
        String displayName = item.displayName;
        if (!TextUtils.isEmpty(displayName)) {
            displayNameView.setBTText(displayName);
            // Adds the level label to the name view. The else branch removes compound drawables so
            // a reused view does not keep the previous item's label.
            ProviderCommunityUtils.setLevelLabel(displayNameView, item.level);
        } else {
            displayNameView.setBTText("");
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        contentView.setBTText((!TextUtils.isEmpty(item.title)) ? item.title : "");
        if (!TextUtils.isEmpty(item.title)) {
            if (!TextUtils.isEmpty(item.urlDes)) {
                // The content string is title + share-tag string + urlDes. For example, with title
                // "Hi", a one-character tag string and urlDes "link", the image span covers 2 to 3
                // and the link colour covers 3 to 7.
                String content = item.title + getResources().getString(R.string.str_community_share_tag) + item.urlDes;
                int tagIndex = item.title.length();
                int tagIndexEnd = (item.title + getResources().getString(R.string.str_community_share_tag)).length();
                int contentIndexEnd = (item.title + getResources().getString(R.string.str_community_share_tag) + item.urlDes).length();
                try {
                    SpannableString sp = new SpannableString(content);
                    Drawable shareDraw = getResources().getDrawable(R.drawable.ic_community_share_tag);
                    shareDraw.setBounds(0, 0, shareDraw.getIntrinsicWidth(), shareDraw.getIntrinsicHeight());
                    VerticalImageSpan imageSpan = new VerticalImageSpan(shareDraw);
                    // The image span replaces the tag characters with the share icon; the colour
                    // span marks only the urlDes part.
                    sp.setSpan(imageSpan, tagIndex, tagIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    sp.setSpan(new ForegroundColorSpan(linkColor), tagIndexEnd, contentIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentView.setBTText(sp);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If building the spans throws, the plain title is shown instead.
                    contentView.setBTText(item.title);
                }
            } else {
                contentView.setBTText(item.title);
            }
        } else {
            contentView.setBTText("");
        }
        if (item.tagList != null && item.tagList.size() > 0) {
            // Only the first tag is shown.
            String tagName = item.tagList.get(0);
            tagView.setText(tagName);
            IdeaViewUtils.setViewVisible(tagView);
        } else {
            IdeaViewUtils.setViewGone(tagView);
        }

        if (videoFlow) {
            IdeaViewUtils.setViewVisible(videoFlagView);
        } else {
            IdeaViewUtils.setViewGone(videoFlagView);
        }
        FileItem fileItem = null;
        if (item.fileItemList != null && !item.fileItemList.isEmpty()) {
            // Only the first file item decides the picture size.
            fileItem = item.fileItemList.get(0);
        }
        if (fileItem != null) {
            // The size is computed only when the item has none yet. The result is written onto the
            // shared FileItem, so later binds of the same item skip this step.
            if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                fileItem.index = 0;
                //如果FileItem尚未适配
                float div = 0.49854228f;
                // The video flow and the picture flow use different fixed ratios.
                if (!videoFlow) {
                    div = 0.32361516f;
                }
                //固长高长的比例
                FileDataUtils.adjustFileItemHeightWithFixWidth(fileItem
                        , screenWidth - paddingPx * 2
                        , div);
            }

            FileDataUtils.adjustViewSizeWithFileItem(picView, fileItem);

            // The cast requires picView to sit inside a FrameLayout. The container then takes the
            // picture's height and the full width, so the click area matches the image.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) picView.getLayoutParams();
            ViewGroup.LayoutParams paramContainer = picLayout.getLayoutParams();
            if (paramContainer != null && layoutParams != null) {
                paramContainer.width = ViewGroup.LayoutParams.MATCH_PARENT;
                paramContainer.height = layoutParams.height;
                picLayout.setLayoutParams(paramContainer);
            }
        }
        // Shows the placeholder colour until adTarget receives the loaded drawable.
        picView.setImageResource(R.color.thumb_color);
        setOnClick(picLayout, item);

    }

    /**
     * Load callbacks for the avatar image; on a load error the default avatar resource is shown.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int loadImageParams) {
            showDrawable(result, loadImageParams);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadImageParams) {

        }

        @Override
        public void loadError(Drawable error, int loadImageParams) {
            avatarView.setImageResource(R.drawable.ic_relative_default_m);
        }

        public void showDrawable(Drawable resource, int loadImageParams) {
            avatarView.setImageDrawable(resource);
        }
    };

    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Load callbacks for the ad picture; both the placeholder and the error cases show the thumb
     * colour.
     */
    private ITarget<Drawable> adTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int loadImageParams) {
            showDrawable(result, loadImageParams);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int loadImageParams) {
            picView.setImageResource(R.color.thumb_color);
        }

        @Override
        public void loadError(Drawable error, int loadImageParams) {
            picView.setImageResource(R.color.thumb_color);
        }

        public void showDrawable(Drawable resource, int loadImageParams) {
            picView.setImageDrawable(resource);
        }
    };

    public ITarget<Drawable> getAdTarget() {
        return adTarget;
    }

    /**
     * Chooses the click action by identity. The avatar container and the name view report
     * onAdAvatarClick, the picture container reports onVideoOrPicClick, and any other view gets no
     * listener.
     */
    public void setOnClick(View view, final ParentCommunityAdItem adItem) {
        if (adClickListener == null || view == null) {
            return;
        }
        if (view.equals(avatarLayout) || view.equals(displayNameView)) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickListener.onAdAvatarClick(adItem);
                }
            });
        } else if (view.equals(picLayout)) {
            picLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is checked again at tap time, not only when the handler is
                    // attached.
                    if (adClickListener != null) {
                        adClickListener.onVideoOrPicClick(adItem);
                    }
                }
            });
        }
    }

    /**
     * Each call stores the play flag, thumbnail and progress views as tags on the texture view, so
     * video code that holds only the texture view can find its companion views.
     */
    public AutoFixedTextureView getVideoView() {
        videoView.setTag(R.id.tag_video_play_btn_view, videoFlagView);
        videoView.setTag(R.id.tag_video_thumbnail_view, picView);
        videoView.setTag(R.id.tag_video_progressbar_view, progressView);
        videoView.setTag(R.id.tag_video_fit_out, true);
        return videoView;
    }

    /**
     * Reads the views back from the tags that getVideoView stored, so getVideoView must have been
     * called first. It hides the video, progress and play flag and shows the thumbnail.
     */
    public void resetVideoImage() {
        View progressBar = (View) videoView.getTag(R.id.tag_video_progressbar_view);
        View videoFlagView = (View) videoView.getTag(R.id.tag_video_play_btn_view);
        View picView = (View) videoView.getTag(R.id.tag_video_thumbnail_view);
        DWViewUtils.setViewGone(videoView);
        DWViewUtils.setViewGone(progressBar);
        DWViewUtils.setViewGone(videoFlagView);
        DWViewUtils.setViewVisible(picView);
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener onClick) {
        if (closeView != null) {
            closeView.setOnClickListener(onClick);
        }
    }

    @Override
    public void setCloseable(boolean closeable) {

    }

    /**
     * Both callbacks receive the item that was bound when setInfo attached the handler.
     */
    public interface OnAdClickListener {
        void onAdAvatarClick(ParentCommunityAdItem adItem);

        void onVideoOrPicClick(ParentCommunityAdItem adItem);
    }

    public void setOnAdClickListener(OnAdClickListener onAdClickListener) {
        this.adClickListener = onAdClickListener;
    }
}
