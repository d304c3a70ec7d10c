/*
 * Binds one tile of a video feed grid: an animated WebP preview, a static thumbnail behind it, a
 * tag, content text, nickname, badge, avatar and a like button. setItem stores the item and runs
 * bindWebp, bindThumb, bindTagAndContent and bindAvatar in that order. bindThumb reads whether the
 * WebP view ended up visible, so bindWebp must run first. Images load through ImageLoaderUtil into
 * three ITarget fields that are reused across binds. A like tap starts an animation and snapshots
 * the pressed item and its like state; the toggle request is sent only when the animation ends.
 */
package com.dw.btime.community.adapter.holder;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dw.aniwebp.FrameSequenceDrawable;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWNetWorkUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.BTClickSpanTextView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.mgr.CommunityMgr;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.community.PictureInfo;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.core.imageloader.request.target.ITarget;

import java.io.File;
import java.util.HashMap;

public class CommunityVideoListHolder extends BaseRecyclerHolder{
    /**
     * Looks up every child view once and fixes the tile width from the screen width, so a holder
     * keeps the same size for every item it binds.
     */
    public CommunityVideoListHolder(View v, String trackPage, long userId) {
        super(v);
        mTrackPage = trackPage;
        mUserId = userId;
        mWebpImage = v.findViewById(R.id.image);
        mThumbImage = v.findViewById(R.id.iv_thumb);
        mVlogVideoIcon = v.findViewById(R.id.iv_vlog_video);
        mContentText = v.findViewById(R.id.community_video_content);
        mAvatarImage = v.findViewById(R.id.img_community_video_user_avatar);
        mTagIcon = v.findViewById(R.id.iv_tag);
        mNickText = v.findViewById(R.id.tv_community_video_user_nick);
        mLikeLayout = v.findViewById(R.id.view_community_video_operation_like);
        mLikeImage = v.findViewById(R.id.img_community_video_like);
        mLikeNumText = v.findViewById(R.id.tv_community_video_like_num);
        mTagText = v.findViewById(R.id.tv_ad_title);
        int w = BTScreenUtils.getScreenWidth(v.getContext());
        mInnerGap = BTScreenUtils.dp2px(v.getContext(), 7);
        mSidePadding = BTScreenUtils.dp2px(v.getContext(), 10);
        // Two tiles per row: subtract one inner gap and both side paddings, then halve with
        // integer division. If dp2px gives 21 and 30 on a 1080 px screen, the width is (1080 - 21
        // - 60) / 2 = 499.
        mItemWidth = (w - mInnerGap - mSidePadding * 2) / 2;

        initLikeAnimation();
    }

    /**
     * The animation is loaded once per holder. Its end callback is the only caller of requestLike,
     * so a like request goes out after the animation finishes, not on the tap itself.
     */
    private void initLikeAnimation() {
        mLikeAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.community_zan_anim);
        mLikeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                requestLike();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private ImageView mWebpImage;
    private ImageView mThumbImage;
    private ImageView mVlogVideoIcon;
    private BTClickSpanTextView mContentText;
    private ImageView mAvatarImage;
    private ImageView mTagIcon;
    private MonitorTextView mNickText;
    private LinearLayout mLikeLayout;
    private ImageView mLikeImage;
    private MonitorTextView mLikeNumText;
    private MonitorTextView mTagText;

    private Animation mLikeAnimation;
    private FeedsVideoItem mCurrentItem;
    private String mTrackPage;
    private long mUserId;

    /**
     * Like state shown on screen, set from the item in notifyByLike and read when a tap picks the
     * icon, the analytics state and the request.
     */
    private boolean mLiked;

    /**
     * Item and like state captured at tap time. The holder may be rebound to another item before
     * the animation ends, so requestLike uses these instead of mCurrentItem. Clearing them after
     * the request means a later animation end sends nothing.
     */
    private FeedsVideoItem mPressedItem;
    private boolean mPressedLiked;

    private int mInnerGap;
    private int mSidePadding;
    private int mItemWidth;

    /**
     * Null items are ignored, which leaves the previous binding on screen.
     */
    public void setItem(FeedsVideoItem item) {
        if (item == null) {
            return;
        }
        mCurrentItem = item;
        bindWebp(item);
        bindThumb(item);
        bindTagAndContent(item);
        bindAvatar(item);
    }

    /**
     * Items with itemType 4 have no like UI and are skipped. A count of 0 or less shows the
     * generic like string instead of a number.
     */
    public void notifyByLike(FeedsVideoItem item) {
        if (item == null) {
            return;
        }

        if (item.itemType == 4) {
            return;
        }

        if (item.likeNum > 0) {
            mLikeNumText.setText(ConfigUtils.getCommunityFormatNum(getContext(), item.likeNum));
        } else {
            mLikeNumText.setText(R.string.str_like);
        }
        mLiked = item.liked;
        updateLikeIcon();
    }

    /**
     * The height defaults to the tile width. For itemType 4, type 1 gives a tile 4/3 as tall as it
     * is wide and any other type gives a square; e.g. 499 * 4 / 3 = 665 in integer math. Other
     * items use the icon's height/width ratio, clamped to between 1 and 4/3.
     */
    private void bindThumb(final FeedsVideoItem item) {
        if (mThumbImage == null) {
            return;
        }
        mThumbImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        int itemHeight = mItemWidth;
        String url = null;

        if (item.itemType == 4) {
            if (item.type == 1) {
                itemHeight = mItemWidth * 4 / 3;
            } else {
                itemHeight =  mItemWidth;
            }
            url = item.adImageUrl;

        } else if (item.icon != null) {
            Integer width = item.icon.getWidth();
            Integer height = item.icon.getHeight();
            if (width != null && width > 0 && height != null && height > 0) {
                // keep the height/width ratio between 1 and 4/3
                float r = height * 1.0f / (width * 1.0f);
                if (r > 4.0 / 3) {
                    r = 4f / 3;
                } else if (r < 1.0f) {
                    r = 1.0f;
                }
                // For a 600x900 icon, r = 1.5 is clamped to 4/3 and the height is (int)(499 *
                // 1.333) = 665. An 800x600 icon gives r = 0.75, raised to 1, so the height is 499.
                itemHeight = (int) (mItemWidth * r);
            } else {
                itemHeight = mItemWidth;
            }
            url = item.icon.getUrl();
        }

        // The thumbnail shows only when bindWebp has hidden the WebP view, so it serves as the
        // fallback image.
        if (mWebpImage.getVisibility() == View.VISIBLE) {
            DWViewUtils.setViewGone(mThumbImage);
        } else {
            DWViewUtils.setViewVisible(mThumbImage);
        }

        // Params are reassigned only when the size differs, so a rebind at the same size triggers
        // no new layout. The cast requires the view's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mThumbImage.getLayoutParams();
        if (lp.width != mItemWidth || lp.height != itemHeight) {
            lp.width = mItemWidth;
            lp.height = itemHeight;
            mThumbImage.setLayoutParams(lp);
        }

        // The FileItem is created once per item and cached on it, so later binds reuse the same
        // object; only its display size is refreshed.
        FileItem item2 = item.thumbFileItem;
        if (!TextUtils.isEmpty(url)){
            if (item2 == null){
                item2 = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                item2.setData(url);
                item2.fitType = 2;
                item.thumbFileItem = item2;
            }
            if (mItemWidth != 0 && itemHeight != 0){
                item2.displayWidth = mItemWidth;
                item2.displayHeight = itemHeight;
            }
        }
        ImageLoaderUtil.loadImage(getContext(), item2, getThumbTarget());
    }

    /**
     * Shared by every thumbnail load this holder starts. Placeholder and error are ignored, so the
     * thumb color set in bindThumb stays until a real drawable arrives.
     */
    private ITarget thumbTarget = new ITarget() {
        @Override
        public void loadResult(Object obj, int transitionType) {
            setDrawable((Drawable) obj, transitionType);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int transitionType) {

        }

        @Override
        public void loadError(Drawable drawable, int transitionType) {

        }

        public void setDrawable(Drawable resource, int transitionType) {
            if (null == resource) {
                return;
            }

            if (null != mThumbImage) {
                mThumbImage.setImageDrawable(resource);
            }
        }
    };

    private ITarget<Drawable> getThumbTarget() {
        return thumbTarget;
    }

    /**
     * The tag label and the like button never show together. For itemType 4 the tag falls back to
     * the advertisement string and the vlog icon is hidden.
     */
    private void bindTagAndContent(final FeedsVideoItem item) {
        String tag = item.tag;

        if (item.itemType == 4) {
            if (TextUtils.isEmpty(tag)) {
                mTagText.setText(R.string.advertisement);
            } else {
                mTagText.setText(tag);
            }
            DWViewUtils.setViewVisible(mTagText);
            DWViewUtils.setViewGone(mLikeLayout);
            DWViewUtils.setViewGone(mVlogVideoIcon);
        } else {
            if (TextUtils.isEmpty(tag)) {
                DWViewUtils.setViewGone(mTagText);
                DWViewUtils.setViewVisible(mLikeLayout);
            } else {
                DWViewUtils.setViewVisible(mTagText);
                DWViewUtils.setViewGone(mLikeLayout);
                mTagText.setText(tag);
            }
            notifyByLike(item);
            DWViewUtils.setViewVisible(mVlogVideoIcon);
        }

        // The listener is replaced on every bind and reads mCurrentItem at click time, so it acts
        // on the item bound last. trackLike runs even when playLikeAnimation returns early.
        mLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playLikeAnimation();
                trackLike();
            }
        });

        // Level 201 gets the pinpai badge, any other positive level gets the daren badge, and zero
        // or negative levels get no badge.
        long level = item.level;
        if (level == 201L) {
            mTagIcon.setImageResource(R.drawable.ic_community_video_pinpai);
            DWViewUtils.setViewVisible(mTagIcon);
        } else if (level > 0) {
            mTagIcon.setImageResource(R.drawable.ic_community_video_daren);
            DWViewUtils.setViewVisible(mTagIcon);
        } else {
            DWViewUtils.setViewGone(mTagIcon);
        }

        if (TextUtils.isEmpty(item.content)) {
            DWViewUtils.setViewGone(mContentText);
        } else {
            DWViewUtils.setViewVisible(mContentText);
            mContentText.setBTText(item.content);
        }
        String name = TextUtils.isEmpty(item.displayName) ? "" : item.displayName;
        mNickText.setBTText(name);
    }

    /**
     * Logs the action the tap asks for: State 0 when the post was liked (an unlike), 1 when it was
     * not. mLiked is still the pre-tap state here, because playLikeAnimation changes only the
     * icon.
     */
    private void trackLike() {
        HashMap<String, String> map = new HashMap<>();
        if (mLiked) {
            map.put("State", String.valueOf(0));
        } else {
            map.put("State", String.valueOf(1));
        }
        AliAnalytics.logCommunityV3(mTrackPage, "Like", mCurrentItem.logTrackInfoV2, map);
    }

    /**
     * Shows the new icon at once, before any request is sent, then starts the animation whose end
     * sends the request. A tap is ignored while the item's zaning flag is set, and this method
     * sets that flag, so repeated taps on one item start no second request.
     */
    private void playLikeAnimation() {
        if (mCurrentItem == null || mCurrentItem.zaning) {
            return;
        }
        if (mLikeImage == null || mLikeAnimation == null) {
            return;
        }
        if (mLiked) {
            mLikeImage.setImageResource(R.drawable.ic_community_video_list_praise);
        } else {
            mLikeImage.setImageResource(R.drawable.ic_community_video_list_praised);
        }
        // Cancelling and clearing first lets the animation restart from the beginning if one is
        // still attached to the icon.
        mLikeAnimation.cancel();
        mLikeImage.clearAnimation();
        mPressedItem = mCurrentItem;
        mPressedLiked = mLiked;
        mLikeImage.startAnimation(mLikeAnimation);
        mCurrentItem.zaning = true;
    }

    /**
     * Sends nothing when no press is pending. Because mPressedItem is cleared after sending, each
     * press produces at most one request.
     */
    private void requestLike() {
        if (mPressedItem != null) {
            // This requests the opposite of the state at press time: like when not liked, unlike
            // when liked.
            CommunityMgr.getInstance().requestPostLike(mUserId, mPressedItem.pid, !mPressedLiked);
            mPressedItem = null;
        }
    }

    private void updateLikeIcon() {
        if (mLiked) {
            mLikeImage.setImageResource(R.drawable.ic_community_video_list_praised);
        } else {
            mLikeImage.setImageResource(R.drawable.ic_community_video_list_praise);
        }
    }

    /**
     * The WebP view shows only when the animation can be played. Items with itemType 4 never get
     * one, and other items need a WebP URL. On any network type other than 1, the file must also
     * already be in the image cache. loadImage is always called on the same target, with a null
     * item when nothing should show.
     */
    private void bindWebp(final FeedsVideoItem item) {
        if (mWebpImage == null){
            return;
        }
        // Resetting to the thumb color first keeps a recycled view from showing the previous
        // item's frame while the new image loads.
        mWebpImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
        if (item.itemType == 4) {
            DWViewUtils.setViewGone(mWebpImage);
            ImageLoaderUtil.loadImage(getContext(), null, getWebpTarget());
            return;
        }

        DWViewUtils.setViewVisible(mWebpImage);

        int itemHeight = mItemWidth;
        String url = null;
        if (item.webp != null){
            Integer width = item.webp.getWidth();
            Integer height = item.webp.getHeight();
            if (width != null && width > 0 && height != null && height > 0){
                // keep the height/width ratio between 1 and 4/3
                float r = height * 1.0f / (width * 1.0f);
                if (r > 4.0 / 3){
                    r = 4f / 3;
                } else if (r < 1.0f){
                    r = 1.0f;
                }
                itemHeight = (int) (mItemWidth * r);
            }  else {
                itemHeight = mItemWidth;
            }
            url = item.webp.getUrl();
        }

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mWebpImage.getLayoutParams();
        if (lp.width != mItemWidth || lp.height != itemHeight) {
            lp.width = mItemWidth;
            lp.height = itemHeight;
            mWebpImage.setLayoutParams(lp);
        }

        FileItem item2 = item.webpFileItem;
        if (!TextUtils.isEmpty(url)){
            if (item2 == null){
                item2 = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                item2.setData(url);
                item2.fitType = 2;
                item.webpFileItem = item2;
            }
            item2.isThumb = false;
            if (mItemWidth != 0 && itemHeight != 0){
                item2.displayWidth = mItemWidth;
                item2.displayHeight = itemHeight;
            }
            boolean isCanPlay = true;
            // With network type 1 the WebP loads whether or not it is cached. Otherwise, an empty
            // cache path or a path missing on disk hides the view.
            if (DWNetWorkUtils.getNetworkType(getContext()) != 1){
                String path = ImageLoaderUtil.getCacheFile(item2);
                if (TextUtils.isEmpty(path) || !new File(path).exists()){
                    isCanPlay = false;
                }
            }
            if (!isCanPlay){
                DWViewUtils.setViewGone(mWebpImage);
                // nothing is loaded when the animation can't be played
                item2 = null;
            } else {
                DWViewUtils.setViewVisible(mWebpImage);
            }
        } else {
            DWViewUtils.setViewGone(mWebpImage);
            item2 = null;
        }
        ImageLoaderUtil.loadImage(getContext(), item2, getWebpTarget());
    }

    /**
     * Unlike the thumbnail target, placeholder and error both reset this view to the thumb color.
     */
    private ITarget<Drawable> webpTarget = new ITarget() {
        @Override
        public void loadResult(Object obj, int transitionType) {
            setDrawable((Drawable) obj, transitionType);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int transitionType) {
            setDrawable(null, transitionType);
        }

        @Override
        public void loadError(Drawable drawable, int transitionType) {
            setDrawable(null, transitionType);
        }

        public void setDrawable(Drawable resource, int transitionType) {
            if (null != resource && null != mWebpImage) {
                mWebpImage.setImageDrawable(resource);
            } else if (mWebpImage != null) {
                mWebpImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            }
        }
    };

    private ITarget<Drawable> getWebpTarget() {
        return webpTarget;
    }

    /**
     * Shows a local default image, then loads the avatar at the list's avatar dimens. The target
     * uses a different default avatar when the result is null.
     */
    private void bindAvatar(FeedsVideoItem item) {
        if (mAvatarImage == null){
            return;
        }

        mAvatarImage.setImageResource(R.drawable.ic_relative_default_f);
        FileItem item2 = item.avatarItem;
        if (item2 != null){
            item2.displayWidth = getContext().getResources().getDimensionPixelSize(R.dimen.community_video_list_avatar_w);
            item2.displayHeight = getContext().getResources().getDimensionPixelSize(R.dimen.community_video_list_avatar_h);
        }

        ImageLoaderUtil.loadImage(getContext(), item2, getAvatarTarget());
    }

    private ITarget avatarTarget = new ITarget() {
        @Override
        public void loadResult(Object obj, int transitionType) {
            setDrawable((Drawable) obj, transitionType);
        }

        @Override
        public void loadPlaceholder(Drawable drawable, int transitionType) {

        }

        @Override
        public void loadError(Drawable drawable, int transitionType) {

        }

        public void setDrawable(Drawable resource, int transitionType) {
            if (mAvatarImage == null) {
                return;
            }
            if (resource != null) {
                mAvatarImage.setImageDrawable(resource);
            } else {
                mAvatarImage.setImageResource(R.drawable.ic_default_avatar);
            }
        }
    };

    private ITarget getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Acts only when the view holds a FrameSequenceDrawable: a destroyed drawable is prepared
     * again before start. Other drawables are left alone.
     */
    public void resumeWebP(){
        if (mWebpImage != null){
            if (mWebpImage.getDrawable() instanceof FrameSequenceDrawable) {
                FrameSequenceDrawable drawable = (FrameSequenceDrawable) mWebpImage.getDrawable();
                if (drawable.isDestroyed()){
                    drawable.prepare();
                }
                drawable.start();
            }
        }
    }
}
