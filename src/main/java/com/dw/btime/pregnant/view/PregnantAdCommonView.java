/*
 * Shows one community ad card, with author avatar and name, a title that can carry a link-style
 * tag, an optional first tag, and a picture or video cover. setInfo fills the text, sizes the
 * cover and attaches click handlers. The images themselves are delivered later by an image loader
 * through the two ITarget objects exposed by getAvatarTarget and getAdTarget. Click handlers are
 * only attached when an OnAdClickListener is already set, so setOnAdClickListener must be called
 * before setInfo. addViewLog reports an impression for the item last passed to setInfo.
 */
package com.dw.btime.pregnant.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.base_library.view.text.VerticalImageSpan;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.btime.pregnant.item.PgntCommunityAdItem;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;

public class PregnantAdCommonView extends LinearLayout implements AllowBannerClose {
    private Context context;
    private FrameLayout avatarLayout;
    private ImageView avatarView;
    private MonitorTextView displayNameView;
    private MonitorTextView displayDescView;
    private ImageView picView;
    private ImageView videoFlagView;
    private MonitorTextView contentView;
    private TextView tagView;
    private ImageView closeView;
    /**
     * Screen width, read once at construction. setInfo subtracts horizontalPadding on both sides
     * from it to get the cover width when the file item has no size.
     */
    private int screenWidth;
    private int horizontalPadding;
    private int linkColor;


    private OnAdViewListener adViewListener;
    private OnAdClickListener adClickListener;
    /**
     * The item last passed to setInfo; addViewLog reports this item, and nothing is reported
     * before setInfo has run.
     */
    private PgntCommunityAdItem adItem;

    public interface OnAdViewListener {
        void onAdView(PgntCommunityAdItem ad);
    }

    public interface OnAdClickListener {
        void onAdAvatarClick(PgntCommunityAdItem ad);

        void onVideoOrPicClick(PgntCommunityAdItem ad);
    }

    public PregnantAdCommonView(Context context) {
        this(context, null);
    }

    public PregnantAdCommonView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PregnantAdCommonView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.preg_ad_item_of_pic_or_video, this);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        displayNameView = (MonitorTextView) findViewById(R.id.ad_displayName);
        displayDescView = (MonitorTextView) findViewById(R.id.ad_display_des);
        contentView = (MonitorTextView) findViewById(R.id.tv_ad_content_style_1);
        tagView = (TextView) findViewById(R.id.tv_ad_tag);
        videoFlagView = (ImageView) findViewById(R.id.img_ad_video_flag);
        picView = (ImageView) findViewById(R.id.img_ad_pic);
        closeView = (ImageView) findViewById(R.id.img_ad_close);
        screenWidth = BTScreenUtils.getScreenWidth(context);
        avatarLayout = (FrameLayout) findViewById(R.id.ll_avatar);
        avatarView = (ImageView) findViewById(R.id.user_avatar);
        linkColor = getResources().getColor(R.color.text_link);

        horizontalPadding = context.getResources().getDimensionPixelOffset(R.dimen.dp_16);
    }

    /**
     * A null item leaves the view and adItem unchanged. The avatar item is changed in place to a
     * square of the avatar dimension, so whatever later loads it from this item gets that size.
     */
    public void setInfo(PgntCommunityAdItem item) {
        if (item == null) {
            return;
        }
        adItem = item;
        boolean isVideo = false;
        if (item.avatarItem != null) {
            item.avatarItem.isSquare = true;
            item.avatarItem.displayWidth = getResources()
                    .getDimensionPixelSize(R.dimen.pgnt_topic_item_avatar_width_height);
            item.avatarItem.displayHeight = getResources()
                    .getDimensionPixelSize(R.dimen.pgnt_topic_item_avatar_width_height);
        }
        setOnClick(avatarLayout, item);
        setOnClick(displayNameView, item);
        String displayName = item.displayName;
        String displayDesc = item.displayDesc;
        // The description is cleared first and only filled when there is both a display name and a
        // description, so a row recycled from an earlier ad never keeps an old description.
        if (displayDescView != null) {
            displayDescView.setBTText("");
        }
        if (!TextUtils.isEmpty(displayName)) {
            if (displayDescView != null && !TextUtils.isEmpty(displayDesc)) {
                displayDescView.setBTText(displayDesc);
            }
            displayNameView.setBTText(displayName);
            // With no name, the compound drawables are cleared so the name view shows no drawable.
            ProviderCommunityUtils.setLevelLabel(displayNameView, item.level);
        } else {
            displayNameView.setBTText("");
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        String title = "";
        if (!TextUtils.isEmpty(item.title)) {
            title = item.title;
        }
        contentView.setBTText(title);
        // When both title and urlDes are present, the text is built as title + tag string +
        // urlDes. An image span covers the tag string and the link colour covers urlDes. For
        // example, with title "Hi", a tag string of length 1 and urlDes "abc", the image span
        // covers 2..3 and the colour span covers 3..6. If building the spans throws, the plain
        // title is shown instead.
        if (!TextUtils.isEmpty(item.title)) {
            if (!TextUtils.isEmpty(item.urlDes)) {
                String tagTitle = item.title + getResources().getString(R.string.str_community_share_tag) + item.urlDes;
                int tagTagEndIndex = (item.title + getResources().getString(R.string.str_community_share_tag)).length();
                int tagEndIndex = tagTagEndIndex + item.urlDes.length();

                int tagTitleStartIndex = item.title.length();
                try {
                    SpannableString mSpannableString = new SpannableString(tagTitle);
                    Drawable tagDrawable = getResources().getDrawable(R.drawable.ic_community_share_tag);
                    tagDrawable.setBounds(0, 0,
                            tagDrawable.getIntrinsicWidth(), tagDrawable.getIntrinsicHeight());
                    VerticalImageSpan imageSpan = new VerticalImageSpan(tagDrawable);
                    mSpannableString.setSpan(imageSpan, tagTitleStartIndex, tagTagEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    mSpannableString.setSpan(new ForegroundColorSpan(linkColor), tagTagEndIndex, tagEndIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentView.setBTText(mSpannableString);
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

        // Only the first entry of tagList is shown; an empty or null list hides the tag view.
        if (item.tagList != null && item.tagList.size() > 0) {
            tagView.setText(item.tagList.get(0));
            IdeaViewUtils.setViewVisible(tagView);
        } else {
            IdeaViewUtils.setViewGone(tagView);
        }
        // flow type 202: video ad
        if (item.flowType == 202) {
            isVideo = true;
            IdeaViewUtils.setViewVisible(videoFlagView);
        } else {
            IdeaViewUtils.setViewGone(videoFlagView);
        }

        FileItem videoOrPice = null;

        if (item.fileItemList != null && !item.fileItemList.isEmpty()){
            videoOrPice = item.fileItemList.get(0);
        }

        if (videoOrPice != null) {
            // When the first file has no display size, its index is reset to 0 and it is sized
            // from the padded screen width, with a factor that differs for video. Files that
            // already have a size keep it, and only the picture view's size is set from them.
            if (videoOrPice.displayWidth == 0 || videoOrPice.displayHeight == 0) {
                videoOrPice.index = 0;
                float fix = 0.32361516F;
                if (isVideo) {
                    fix = 0.49854228F;
                }
                FileDataUtils.adjustFileItemHeightWithFixWidth(videoOrPice, screenWidth - (horizontalPadding * 2), fix);
            }
            FileDataUtils.adjustViewSizeWithFileItem(picView, videoOrPice);
        }

        // The cover always starts as the thumb colour, and adTarget replaces it when the loader
        // delivers the image.
        picView.setImageResource(R.color.thumb_color);
        setOnClick(picView, item);
    }

    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    public ITarget<Drawable> getAdTarget() {
        return adTarget;
    }

    /**
     * The avatar falls back to a default drawable on load error; placeholder callbacks leave the
     * current image as it is.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int targetIndex) {
            applyResult(result, targetIndex);
        }

        @Override
        public void loadError(Drawable defDrawable, int targetIndex) {
            avatarView.setImageResource(R.drawable.ic_relative_default_m);
        }

        @Override
        public void loadPlaceholder(Drawable defDrawable, int targetIndex) {

        }

        public void applyResult(Drawable result, int targetIndex) {
            avatarView.setImageDrawable(result);
        }
    };


    /**
     * On load error the cover goes back to the thumb colour set in setInfo.
     */
    private ITarget<Drawable> adTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int targetIndex) {
            applyResult(result, targetIndex);
        }

        @Override
        public void loadError(Drawable defDrawable, int targetIndex) {
            picView.setImageResource(R.color.thumb_color);

        }

        @Override
        public void loadPlaceholder(Drawable defDrawable, int targetIndex) {

        }

        public void applyResult(Drawable result, int targetIndex) {
            picView.setImageDrawable(result);
        }
    };

    /**
     * Does nothing without a click listener. Avatar and name taps report onAdAvatarClick. The
     * picture tap is wrapped by createInternalClickListener with 500L and reports
     * onVideoOrPicClick. Any other view gets no handler.
     */
    public void setOnClick(View fileView, PgntCommunityAdItem item) {
        if (adClickListener == null || fileView == null) {
            return;
        }
        if (fileView.equals(avatarLayout) || fileView.equals(displayNameView)) {
            fileView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    adClickListener.onAdAvatarClick(item);
                }
            });
        } else if (fileView.equals(picView)) {
            picView.setOnClickListener(IdeaViewUtils.createInternalClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adClickListener != null) {
                        adClickListener.onVideoOrPicClick(item);
                    }
                }
            }, 500L));
        }
    }

    /**
     * Reports the impression only when both an item and a view listener are set.
     */
    public void addViewLog() {
        if (adItem == null) {
            return;
        }
        if (adViewListener != null) {
            adViewListener.onAdView(adItem);
        }
    }

    @Override
    public void setCloseable(boolean isCloseable) {

    }

    /**
     * The close icon gets the caller's listener directly; a null listener is passed straight to
     * setOnClickListener.
     */
    @Override
    public void setOnCloseBtnClick(OnClickListener onClickListener) {
        if (closeView != null) {
            closeView.setOnClickListener(onClickListener);
        }
    }

    public void setOnAdViewListener(OnAdViewListener adViewListener) {
        this.adViewListener = adViewListener;
    }

    public void setOnAdClickListener(OnAdClickListener adClickListener) {
        this.adClickListener = adClickListener;
    }
}
