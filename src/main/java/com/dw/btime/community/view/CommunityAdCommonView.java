/*
 * A vertical LinearLayout that shows a community feed ad card. The card has an avatar, a name, an
 * optional description and follow button, a title with a share tag and link text, the first tag,
 * and one picture or video area. The question flag picks one of two layouts. In the question
 * layout followButton and descView stay null, and the code that uses them checks for null. setInfo
 * fills the views from a CommunityAdItem and attaches click handlers only if setOnAdClickListener
 * was called first. Loaded images arrive through getAvatarTarget and getAdTarget. getVideoView
 * tags the video view with its thumbnail, play flag and progress views, which resetVideoImage
 * reads back.
 */
package com.dw.btime.community.view;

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

import androidx.recyclerview.widget.RecyclerView;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.AllowBannerClose;
import com.dw.btime.base_library.view.AutoFixedTextureView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.base_library.view.text.VerticalImageSpan;
import com.dw.btime.community.R;
import com.dw.btime.community.item.CommunityAdItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.utils.ArrayUtils;
import com.dw.uc.mgr.UserDataMgr;

public class CommunityAdCommonView extends LinearLayout implements AllowBannerClose {
    public interface OnAdViewListener{
        void onAdView(CommunityAdItem item);
    }

    public interface OnAdClickListener{
        void onAdAvatarClick(CommunityAdItem item);
        void onFollow(CommunityAdItem item);
        void onVideoOrPicClick(CommunityAdItem item);
    }

    private Context context;
    private int adPadding;
    private FrameLayout avatarLayout;
    private ImageView avatarView;
    private MonitorTextView displayNameView;
    private MonitorTextView descView;
    /**
     * Copied from the item on each notifyFollow call, where 0 means not followed. The follow click
     * handler reads it at click time.
     */
    private int relation = 0;
    private MonitorTextView followButton;
    private CommunityAdItem currentItem;
    private MonitorTextView contentView;
    private TextView tagView;

    private View picLayout;
    private ImageView videoFlagView;
    private AutoFixedTextureView videoView;
    private ImageView picView;
    private ImageView closeView;
    private View autoPlayProView;

    /**
     * Colour applied to the urlDes part of the title.
     */
    private int linkColor;
    private OnAdViewListener adViewListener;
    private OnAdClickListener adClickListener;
    private int screenWidth;


    public CommunityAdCommonView(Context context, boolean question) {
        this(context, null, question);

        // Sets match-parent width and wrap-content height as RecyclerView params, creating new
        // params when none are attached yet.
        RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) this.getLayoutParams();
        if (lp == null) {
            lp = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        } else {
            lp.width = RecyclerView.LayoutParams.MATCH_PARENT;
            lp.height = RecyclerView.LayoutParams.WRAP_CONTENT;
        }
        this.setLayoutParams(lp);
    }


    public CommunityAdCommonView(Context context, AttributeSet attr, boolean question) {
        this(context, attr, 0, question);
    }

    public CommunityAdCommonView(Context context, AttributeSet attr, int def, boolean question) {
        super(context, attr, def);

        if (question) {
            // Inflating into this makes the layout's children direct children of this view, so
            // findViewById below can find them.
            inflate(context, R.layout.community_question_ad_item_of_pic_or_video, this);
        } else {
            inflate(context, R.layout.community_recommend_ad_item_of_pic_or_video, this);
        }
        setOrientation(LinearLayout.VERTICAL);

        this.context = context;
        picLayout = findViewById(R.id.layout_vertical_ad_view_pic);
        autoPlayProView = findViewById(R.id.auto_play_pro_view);
        videoView = (AutoFixedTextureView) findViewById(R.id.auto_play_video_view);

        displayNameView = (MonitorTextView) findViewById(R.id.ad_displayName);
        contentView = (MonitorTextView) findViewById(R.id.tv_ad_content_style_1);

        tagView = (TextView) findViewById(R.id.tv_ad_tag);
        videoFlagView = (ImageView) findViewById(R.id.img_ad_video_flag);
        picView = (ImageView) findViewById(R.id.img_ad_pic);
        closeView = (ImageView) findViewById(R.id.img_ad_close);
        // Only the recommend layout has a follow button and a description.
        if (!question) {
            followButton = (MonitorTextView) findViewById(R.id.btn_follow);
            descView = (MonitorTextView) findViewById(R.id.ad_display_des);
        }
        avatarLayout = (FrameLayout) findViewById(R.id.ll_avatar);
        avatarView = (ImageView) findViewById(R.id.user_avatar);

        linkColor = getResources().getColor(R.color.text_link);
        screenWidth = BTScreenUtils.getScreenWidth(context);
        // Used to compute the picture width as the screen width minus this padding on both sides.
        adPadding = context.getResources().getDimensionPixelOffset(R.dimen.dp_16);
    }

    public void setInfo(CommunityAdItem item, long uid) {
        // The picture is made visible even when item is null.
        DWViewUtils.setViewVisible(picView);
        if (item == null) {
            return;
        }
        boolean isVideo = false;
        if (item.avatarItem != null) {
            // These sizes are written into the item itself, so the same item object carries them
            // afterwards.
            item.avatarItem.isSquare = true;
            item.avatarItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.community_user_post_item_avatar_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.community_user_post_item_avatar_height);
        }
        // setOnClick does nothing when no OnAdClickListener has been set.
        setOnClick(avatarLayout, item);
        setOnClick(displayNameView, item);

        String userName = item.displayName;
        String desc = item.displayDesc;

        if (!TextUtils.isEmpty(userName)) {
            displayNameView.setBTText(userName);
            if (descView != null) {
                descView.setBTText(!TextUtils.isEmpty(desc) ? desc : "");
            }
            //展示社区等级
            ProviderCommunityUtils.setLevelLabel(displayNameView, item.level);
        } else {
            // A view reused for an item without a name must lose the previous name, description
            // and level-label drawables.
            displayNameView.setBTText("");
            DWViewUtils.setTextView(descView, "");
            displayNameView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }

        notifyFollow(item, uid);

        contentView.setBTText(!TextUtils.isEmpty(item.title) ? item.title : "");

        String linkTag = context.getResources().getString(R.string.str_community_share_tag);
        if (!TextUtils.isEmpty(item.title)) {
            if (!TextUtils.isEmpty(item.urlDes)) {
                // Example: if title is "Hi", linkTag has length 1 and urlDes is "more", then
                // tagStart is 2, tagEnd is 3 and urlEnd is 7. The tag character is drawn as the
                // share icon and "more" takes linkColor.
                String str = item.title + linkTag + item.urlDes;
                int tagStart = item.title.length();
                int tagEnd = (item.title + linkTag).length();
                int urlEnd = (item.title + linkTag + item.urlDes).length();
                try {
                    SpannableString ss = new SpannableString(str);
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_community_share_tag);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    ss.setSpan(new VerticalImageSpan(drawable), tagStart, tagEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(new ForegroundColorSpan(linkColor), tagEnd, urlEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    contentView.setBTText(ss);
                } catch (Exception e) {
                    // If building the spanned text fails, for example while loading the drawable,
                    // the plain title is shown.
                    e.printStackTrace();
                    contentView.setBTText(item.title);
                }
            } else {
                contentView.setBTText(item.title);
            }
        } else {
            contentView.setBTText("");
        }

        if (ArrayUtils.isNotEmpty(item.tagList)) {
            // Only the first tag is shown.
            String tag = item.tagList.get(0);
            tagView.setText(tag);
            DWViewUtils.setViewVisible(tagView);
        } else {
            DWViewUtils.setViewGone(tagView);
        }
        FileItem fileItem = null;
        // flow type 202: video ad
        if (item.flowType == 202) {
            isVideo = true;
            DWViewUtils.setViewVisible(videoFlagView);
        } else {
            DWViewUtils.setViewGone(videoFlagView);
        }
        if (ArrayUtils.isNotEmpty(item.fileItemList)) {
            fileItem = item.fileItemList.get(0);
        }
        if (fileItem != null) {
            // A file item with no display size gets its height computed for a fixed width of
            // screenWidth - 2 * adPadding, for example 1080 - 96 = 984 px. The ratio constant
            // passed differs between video and picture ads.
            if (fileItem.displayWidth == 0 || fileItem.displayHeight == 0) {
                fileItem.index = 0;
                FileDataUtils.adjustFileItemHeightWithFixWidth(
                        fileItem,
                        screenWidth - 2 * adPadding,
                        isVideo ? 0.49854228F :
                                0.32361516F);
            }
            FileDataUtils.adjustViewSizeWithFileItem(picView, fileItem);

            // After picView is sized, picLayout copies its height so the container matches the
            // picture. The casts expect picView inside a FrameLayout and picLayout inside a
            // LinearLayout.
            FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) picView.getLayoutParams();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) picLayout.getLayoutParams();
            if (params != null && frameLayoutParams != null) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
                params.height = frameLayoutParams.height;
                picLayout.setLayoutParams(params);
            }
        }
        setOnClick(picLayout, item);
    }

    /**
     * item must not be null, because item.relation is read at once. The button is hidden when the
     * ad's uid is the current user's, or when uid is 1 and the relation is non-zero. Otherwise an
     * unfollowed ad gets a clickable follow style, and a followed ad gets an inert followed style
     * that is hidden when item.isRefresh is set.
     */
    public void notifyFollow(final CommunityAdItem item, long uid) {
        currentItem = item;
        relation = item.relation;
        boolean isCloseFollow = (uid == 1) && relation != 0;
        if (followButton != null) {
            if (item.uid == UserDataMgr.getInstance().getUID() || isCloseFollow) {
                followButton.setVisibility(View.GONE);
                followButton.setOnClickListener(null);
            } else {
                if (relation == 0) {//去关注
                    followButton.setVisibility(View.VISIBLE);
                    setOnClick(followButton, item);
                    followButton.setClickable(true);
                    followButton.setText(R.string.str_community_follow);
                    followButton.setBackgroundResource(R.drawable.bg_community_unfollow);
                    followButton.setTextColor(getResources().getColor(R.color.text_assist));
                } else {//已关注
                    followButton.setVisibility(item.isRefresh ? View.GONE : View.VISIBLE);
                    followButton.setOnClickListener(null);
                    followButton.setClickable(false);
                    followButton.setPadding(0, 0, 0, 0);
                    followButton.setText(context.getResources().getString(R.string.str_community_followed));
                    followButton.setBackgroundResource(R.drawable.bg_community_followed);
                    followButton.setTextColor(getResources().getColor(R.color.text_prompt_2));
                }
            }
        }
    }

    /**
     * The placeholder is ignored and the tag argument is unused. A result is shown as is, and an
     * error shows the default avatar.
     */
    private ITarget<Drawable> avatarTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {

        }

        @Override
        public void loadResult(Drawable result, int tag) {
            applyAvatar(result, tag);
        }

        @Override
        public void loadError(Drawable error, int tag) {
            avatarView.setImageResource(R.drawable.ic_relative_default_m);
        }

        public void applyAvatar(Drawable result, int falg) {
            avatarView.setImageDrawable(result);
        }
    };

    /**
     * A null result and a load error both show the thumb_color drawable in place of the picture.
     */
    private ITarget<Drawable> adTarget = new ITarget<Drawable>() {
        @Override
        public void loadPlaceholder(Drawable placeholder, int tag) {
        }

        @Override
        public void loadResult(Drawable result, int tag) {
            applyAdImage(result, tag);
        }

        @Override
        public void loadError(Drawable error, int tag) {
            picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        }

        public void applyAdImage(Drawable drawable, int falg) {
            if (drawable == null) {
                picView.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
            } else {
                picView.setImageDrawable(drawable);
            }
        }
    };

    public ITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    public ITarget<Drawable> getAdTarget() {
        return adTarget;
    }

    /**
     * Picks a callback by comparing the view with known fields. Avatar and name open the profile,
     * follow calls onFollow, and the picture area calls onVideoOrPicClick. Any other view gets no
     * listener.
     */
    public void setOnClick(View view, final CommunityAdItem item) {
        if (adClickListener == null || view == null) {
            return;
        }
        if (view.equals(avatarLayout) || view.equals(displayNameView)) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    adClickListener.onAdAvatarClick(item);
                }
            });
        } else if (view.equals(followButton)) {
            followButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at click time, so a button still wired after the item became
                    // followed does nothing.
                    if (relation == 0 && adClickListener != null) {
                        adClickListener.onFollow(item);
                    }
                }
            });
        } else if (view.equals(picLayout)) {
            picLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (adClickListener != null) {
                        adClickListener.onVideoOrPicClick(item);
                    }
                }
            }));
        }
    }

    @Override
    public void setOnCloseBtnClick(OnClickListener listener) {
        if (closeView != null) {
            closeView.setOnClickListener(listener);
        }
    }

    @Override
    public void setCloseable(boolean closable) {
    }


    public void setOnAdViewListener(OnAdViewListener listener) {
        adViewListener = listener;
    }

    public void setOnAdClickListener(OnAdClickListener listener) {
        adClickListener = listener;
    }

    public boolean isOverHafHeight() {
        return ConfigUtils.isOverHafHeight(picLayout, false);
    }

    public AutoFixedTextureView getVideoView() {
        // The tags are set again on every call. resetVideoImage reads them back, so it relies on
        // this method having run first.
        videoView.setTag(R.id.tag_video_play_btn_view, videoFlagView);
        videoView.setTag(R.id.tag_video_thumbnail_view, picView);
        videoView.setTag(R.id.tag_video_progressbar_view, autoPlayProView);
        videoView.setTag(R.id.tag_video_fit_out, true);//视频是否填充整个view  true：填充
        return videoView;
    }

    /**
     * Hides the video, progress and play-flag views and shows the thumbnail again, using the views
     * stored in the video view's tags.
     */
    public void resetVideoImage() {
        View progressBar = (View) videoView.getTag(R.id.tag_video_progressbar_view);
        View playBtn = (View) videoView.getTag(R.id.tag_video_play_btn_view);
        View thumbnail = (View) videoView.getTag(R.id.tag_video_thumbnail_view);

        DWViewUtils.setViewGone(videoView);
        DWViewUtils.setViewGone(progressBar);
        DWViewUtils.setViewGone(playBtn);
        DWViewUtils.setViewVisible(thumbnail);
    }
}
