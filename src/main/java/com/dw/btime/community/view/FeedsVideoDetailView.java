/*
 * Shows the overlay drawn over a feed video, filling in its author, description, post tags, like
 * and comment counts and an optional ad roll from a FeedsVideoItem. User taps go out to an
 * onVideoDetailViewListener, and tag taps go to a PostTagClickCallback. onFinishInflate binds the
 * child views and their click handlers once. setInfo then copies an item into the views and caches
 * liked, followed, commentNum, likeNum and isOwnVideo in fields that the handlers read, and it
 * also writes measured heights, toggle and ad state back into the item. loadAdRoll posts a delayed
 * swap of the user bar for the ad on LifeApplication.mHandler, and resetAdRoll removes that post
 * and restores the user bar.
 */
package com.dw.btime.community.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.recyclerview.OnItemClickListener;
import com.dw.btime.base_library.view.recyclerview.RecyclerListView;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.community.R;
import com.dw.btime.community.adapter.FeedsVideoPostAdapter;
import com.dw.btime.community.item.FeedsVideoItem;
import com.dw.btime.community.item.PostTagItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.provider.utils.ProviderCommunityUtils;
import com.dw.core.imageloader.request.target.SimpleITarget;
import com.dw.uc.mgr.UserDataMgr;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedsVideoDetailView extends RelativeLayout {
    private ImageView loadingImage;
    private ImageView adThumb;
    private MonitorTextView adTitle;
    private MonitorTextView adDes;
    private View adCloseView;
    private View userInfoView;
    private View adRollView;
    private TextView userNameText;
    private TextView userDesText;
    private FeedsScrollTextView scrollText;
    private View backgroundView;
    private RecyclerListView postList;
    private ImageView avatarImage;
    private TextView followText;
    private TextView commentText;
    private TextView shareText;
    private TextView addCommentText;
    private ProgressBar progressBar;
    private TextView likeText;
    private ImageView likeImage;
    private View detailParent;
    private View likeLayout;
    /**
     * The item last passed to setInfo. The follow, comment and share handlers read its pid and uid
     * directly, so a non-null item is expected to be bound before those views can be tapped.
     */
    private FeedsVideoItem feedItem;

    private Animation zanAnimation;

    /**
     * Cached from the item by setInfo. performLike and the follow handler read these copies rather
     * than the item itself.
     */
    private boolean liked;
    private boolean followed;
    private boolean isOwnVideo;

    /**
     * Sum of the item's commentNum and replyNum. When it is zero, a tap on the comment count opens
     * the compose path instead of the comment list.
     */
    private int commentNum;
    private int likeNum;
    private int mode = 1;

    private onVideoDetailViewListener listener;
    private ValueAnimator loadingAnimator;

    private FeedsVideoPostAdapter postAdapter;
    private List<BaseItem> postItems;

    public interface PostTagClickCallback {
        void onPostTagClick(final PostTagItem tagItem);
    }

    private PostTagClickCallback postTagClickCallback;

    public FeedsVideoDetailView(Context context) {
        super(context);
    }

    public FeedsVideoDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedsVideoDetailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();
    }

    /**
     * The animator is created on the first call and reused after that. Each call resets the bar to
     * zero width and then loops it from 0 to the screen width every 600 ms. For example, on a 1080
     * px screen the width reaches 540 halfway through a cycle under the default interpolator. The
     * video progress bar is also reset to 0.
     */
    public void startLoading() {
        setLoadingWidth(0);
        DWViewUtils.setViewVisible(loadingImage);
        if (loadingAnimator == null) {
            // The screen width is read only when the animator is built, so the end value stays
            // fixed for the life of this view.
            loadingAnimator = ValueAnimator.ofInt(0, BTScreenUtils.getScreenWidth(getContext()));
        }
        // The listener of an earlier call is removed first, so only one runs on each frame.
        loadingAnimator.removeAllUpdateListeners();
        loadingAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                try {
                    // ofInt produces Integer values, so the cast unboxes the current width. Any
                    // failure is printed and that frame is skipped.
                    int width = (int) animation.getAnimatedValue();
                    setLoadingWidth(width);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
        loadingAnimator.setDuration(600);
        loadingAnimator.start();
        setProgress(0);
    }

    /**
     * cancel leaves the bar at whatever width it had reached. The view is hidden here, and the
     * next startLoading sets the width back to zero.
     */
    public void stopLoading() {
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
        }
        DWViewUtils.setViewGone(loadingImage);
    }

    /**
     * The layout params are cast to FrameLayout.LayoutParams, so loading_iv has to sit directly
     * inside a FrameLayout or this cast throws.
     */
    private void setLoadingWidth(int width) {
        if (loadingImage != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) loadingImage.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = width;
                loadingImage.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Runs from onFinishInflate. Every view it looks up must exist in the inflated layout, because
     * listeners are attached to them without null checks.
     */
    public void initView() {
        loadingImage = (ImageView) findViewById(R.id.loading_iv);
        adThumb = (ImageView) findViewById(R.id.ad_thumb);
        adTitle = (MonitorTextView) findViewById(R.id.ad_title);
        adDes = (MonitorTextView) findViewById(R.id.ad_des);
        adCloseView = findViewById(R.id.ad_close);
        userInfoView = findViewById(R.id.user_info);
        adRollView = findViewById(R.id.ad_roll);
        userNameText = (TextView) findViewById(R.id.user_name_tv);
        userDesText = (TextView) findViewById(R.id.user_des_tv);
        scrollText = (FeedsScrollTextView) findViewById(R.id.scroll_text);
        postList = findViewById(R.id.post_list);
        avatarImage = (ImageView) findViewById(R.id.video_avatar_img);
        followText = (TextView) findViewById(R.id.video_follow_tv);
        addCommentText = (TextView) findViewById(R.id.add_comment_tv);
        shareText = (TextView) findViewById(R.id.video_share_tv);
        commentText = (TextView) findViewById(R.id.video_comment_tv);
        likeText = (TextView) findViewById(R.id.video_like_tv);
        backgroundView = findViewById(R.id.background_view);
        progressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
        likeImage = (ImageView) findViewById(R.id.like_img);
        likeLayout = findViewById(R.id.layout_like);
        detailParent = findViewById(R.id.detail_parent);
        followText.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored once the cached followed flag is true, which happens for
                // relation 1 or 2 in setFollowStatus.
                if (listener != null && !followed) {
                    listener.onFollowClick(feedItem.pid, feedItem.uid);
                }
            }
        }));

        likeLayout.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performLike();
            }
        }));

        commentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // With no comments or replies, the tap opens comment entry directly. Otherwise
                    // the listener gets the same sum that commentNum holds, recomputed from the
                    // item.
                    if (commentNum == 0) {
                        listener.addCommentClick(feedItem.pid);
                    } else {
                        listener.onCommentClick(feedItem.pid,
                                feedItem.commentNum + feedItem.replyNum);
                    }

                }
            }
        });

        shareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick(feedItem);
                }
            }
        });

        addCommentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.addCommentClick(feedItem.pid);
                }
            }
        });

        scrollText.setBackGroundStateListener(new FeedsScrollTextView.BackGroundStateListener() {
            @Override
            public void setBackground(boolean isToggled) {
                // The toggle is stored on the item so that a later setInfo for the same item
                // restores the dimmed background to match.
                if (feedItem != null) {
                    feedItem.isToggled = isToggled;
                }

                if (isToggled) {
                    DWViewUtils.setViewVisible(backgroundView);
                } else {
                    DWViewUtils.setViewGone(backgroundView);
                }
            }
        });

        OnClickListener avatarClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (feedItem != null && listener != null) {
                    listener.onAvatarClick(feedItem.uid);
                }
            }
        };

        avatarImage.setOnClickListener(avatarClickListener);
        userNameText.setOnClickListener(avatarClickListener);

        // Closing marks the item with isAdClosed, so later loadAdRoll calls for this item do not
        // schedule the swap again. The user bar is then put back.
        adCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onAdClose();
                }
                if (feedItem != null) {
                    feedItem.isAdClosed = true;
                }
                DWViewUtils.setViewVisible(userInfoView);
                DWViewUtils.setViewGone(adRollView);
            }
        });

        // Opens the ad's rollUrl only when both a listener and an item are present.
        adRollView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    if (feedItem != null) {
                        listener.onAdJump(feedItem.rollUrl);
                    }
                }
            }
        });

        // A tap on the dimmed background asks the scroll text to collapse.
        backgroundView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollText.setInVisible();
            }
        });
    }

    /**
     * Reports whether the dimmed background behind an expanded description is currently visible.
     */
    public boolean isBackShow() {
        return DWViewUtils.isViewVisible(backgroundView);
    }

    /**
     * A null argument is ignored, so a listener that has been set cannot be cleared through this
     * method.
     */
    public void setVideoDetailViewListener(onVideoDetailViewListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
    }

    /**
     * A null item returns at once and leaves the previous content in place. The ad roll is hidden
     * and the user bar shown before the new content is applied. isOwnVideo is computed first
     * because setFollowStatus reads it to hide the follow button. The pageName is only passed on
     * to the ad view monitoring call at the end.
     */
    public void setInfo(FeedsVideoItem item, String pageName) {
        if (item == null) {
            return;
        }
        // The video counts as the viewer's own when the item's uid equals the logged-in user's
        // UID.
        isOwnVideo = item.uid == UserDataMgr.getInstance().getUID();
        DWViewUtils.setViewVisible(userInfoView);
        DWViewUtils.setViewGone(adRollView);
        feedItem = item;
        setName(item);
        setDes(item);
        setFollowStatus(item);
        if (item.isToggled) {
            DWViewUtils.setViewVisible(backgroundView);
        } else {
            DWViewUtils.setViewGone(backgroundView);
        }
        if (scrollText != null) {
            if (!TextUtils.isEmpty(item.content)) {
                DWViewUtils.setViewVisible(scrollText);
                // The heights cached on the item are passed in, and the returned pair is stored
                // back, index 0 as showHeight and index 1 as hideHeight. The next bind of this
                // item therefore starts from the values already computed.
                int[] showHeightHideHeight = scrollText.setText(item.content, item.tag,
                        item.showAll, item.isToggled, item.showHeight, item.hideHeight);
                item.showHeight = showHeightHideHeight[0];
                item.hideHeight = showHeightHideHeight[1];
            } else {
                DWViewUtils.setViewGone(scrollText);
            }
        }
        setCommentNum(item);
        setZanStatus(item);
        if (postList != null) {
            setPostTags(item.postTagItemList, item.isLocalNotShowTag);
        }

        initAvatar(item);

        // Tags the ad roll view for monitoring with the item's rollId. trackInfo stays null when
        // the item carries no adRoll.
        HashMap<String, String> ext = new HashMap<String, String>();
        ext.put("itemType", "rollId");
        ext.put("itemId", String.valueOf(feedItem.rollId));
        String trackInfo = null;
        if (feedItem.adRoll != null) {
            trackInfo = feedItem.adRoll.getLogTrackInfo();
        }
        AliAnalytics.instance.monitorCommunityView(adRollView, pageName, trackInfo, ext);
    }

    /**
     * A likeNum above zero is shown formatted; zero or less shows the plain like label. The pink
     * icon marks an item the viewer has already liked.
     */
    private void setZanStatus(FeedsVideoItem item) {
        if (likeText != null) {
            liked = item.liked;
            likeNum = item.likeNum;

            if (likeNum > 0) {
                String numStr = ConfigUtils.getCommunityFormatNum(getContext(), likeNum);
                likeText.setText(numStr);
            } else {
                likeText.setText(getResources().getString(R.string.str_like));
            }

            if (liked) {
                likeImage.setImageResource(R.drawable.ic_video_like_pink);
            } else {
                likeImage.setImageResource(R.drawable.ic_video_like);
            }
        }
    }

    /**
     * For example, 3 comments plus 2 replies show a formatted 5, while 0 plus 0 shows the comment
     * label.
     */
    private void setCommentNum(FeedsVideoItem item) {
        if (commentText != null) {
            commentNum = item.commentNum + item.replyNum;
            if (commentNum == 0) {
                commentText.setText(R.string.comment);
            } else {
                String numStr = ConfigUtils.getCommunityFormatNum(getContext(), commentNum);
                commentText.setText(numStr);
            }
        }
    }

    private void setFollowStatus(FeedsVideoItem item) {
        if (followText != null) {
            // Only relation values 1 and 2 count as followed, and every other value shows the
            // follow button.
            followed = item.relation == 2 || item.relation == 1;
            if (followed) {
                // A followed author's button is shown only when the item asks for it with
                // isShowFollow. An unfollowed author's button is always made visible here.
                if (item.isShowFollow) {
                    DWViewUtils.setViewVisible(followText);
                } else {
                    DWViewUtils.setViewGone(followText);
                }
                // An ARGB literal: white text at alpha 0x99, about 60 percent, marks the muted
                // followed state.
                followText.setTextColor(0x99ffffff);
                followText.setBackground(getResources().getDrawable(R.drawable.community_video_view_sel));
                followText.setText(getResources().getString(R.string.str_community_followed));
            } else {
                DWViewUtils.setViewVisible(followText);
                followText.setTextColor(getResources().getColor(R.color.text_white));
                followText.setBackground(getResources().getDrawable(R.drawable.community_video_view_nor));
                followText.setText(getResources().getString(R.string.str_community_follow));
            }

            // Applied last so that it overrides both branches above. The viewer never sees a
            // follow button on their own video.
            if (isOwnVideo) {
                DWViewUtils.setViewGone(followText);
            }
        }

    }

    /**
     * userDesc takes priority. Only when it is empty and showBabyBirth is set is a baby age built
     * from the birthday, creation date and baby type. If neither yields text, the line is hidden
     * and cleared.
     */
    private void setDes(FeedsVideoItem item) {
        if (userDesText != null) {
            String age = null;
            if (!TextUtils.isEmpty(item.userDesc)) {
                age = item.userDesc;
            } else if (item.showBabyBirth) {
                age = ConfigUtils.getBabyAge(getContext(), item.babyBirthday, item.createDate, item.babyType);
            }
            if (TextUtils.isEmpty(age)) {
                DWViewUtils.setViewGone(userDesText);
                userDesText.setText("");
            } else {
                DWViewUtils.setViewVisible(userDesText);
                userDesText.setText(age);
            }
        }
    }

    /**
     * An empty displayName clears the text. The level label is applied afterwards in every case,
     * for the level on the item.
     */
    private void setName(FeedsVideoItem item) {
        if (userNameText != null) {
            if (!TextUtils.isEmpty(item.displayName)) {
                userNameText.setText(item.displayName);
            } else {
                userNameText.setText("");
            }
            long level = item.level;
            ProviderCommunityUtils.setLevelLabel(userNameText, level);
        }
    }

    /**
     * Does nothing unless an item is bound and its rollId is positive. Empty title or description
     * strings clear the matching view.
     */
    public void loadAdRoll() {
        if (feedItem != null && feedItem.rollId > 0) {
            if (!TextUtils.isEmpty(feedItem.rollTitle)) {
                adTitle.setBTText(feedItem.rollTitle);
            } else {
                adTitle.setText("");
            }
            if (!TextUtils.isEmpty(feedItem.rollDesc)) {
                adDes.setBTText(feedItem.rollDesc);
            } else {
                adDes.setText("");
            }
            if (!TextUtils.isEmpty(feedItem.rollPic)) {
                // The image item is built once per FeedsVideoItem and kept on it, so a later call
                // reuses the same key and the same 76 dp display size. With no picture, the
                // thumbnail gets the placeholder color instead.
                if (feedItem.adRollItem == null) {
                    feedItem.adRollItem = new FileItem(0, 0, 2, String.valueOf(System.currentTimeMillis()));
                    feedItem.adRollItem.setData(feedItem.rollPic);
                    feedItem.adRollItem.displayWidth = BTScreenUtils.dp2px(getContext(), 76);
                    feedItem.adRollItem.displayHeight = BTScreenUtils.dp2px(getContext(), 76);
                }
                ImageLoaderUtil.loadImage(getContext(), feedItem.adRollItem, adThumb);
            } else {
                setAdThumb(null);
            }

            // rollShowTime is the delay in milliseconds before the swap. A zero or negative value,
            // or an ad the user already closed, leaves the user bar in place.
            if (!feedItem.isAdClosed && feedItem.rollShowTime > 0) {
                LifeApplication.mHandler.postDelayed(adRollShowRunnable, feedItem.rollShowTime);
            }

        }
    }

    /**
     * Removes any pending swap before restoring the user bar, so a post from an earlier bind
     * cannot show the ad later.
     */
    public void resetAdRoll() {
        LifeApplication.mHandler.removeCallbacks(adRollShowRunnable);
        DWViewUtils.setViewVisible(userInfoView);
        DWViewUtils.setViewGone(adRollView);
    }

    // Swaps the user info bar for the ad roll, animated when the view is on screen
    private Runnable adRollShowRunnable = new Runnable() {
        @Override
        public void run() {
            final Animation enterAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.feeds_video_left_in);
            final Animation exitAnim = AnimationUtils.loadAnimation(getContext(),
                    R.anim.feeds_video_left_out);
            exitAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the end of the exit animation triggers the swap. The user bar is then
                    // hidden and the ad slides in with enterAnim.
                    if (animation == exitAnim) {
                        userInfoView.clearAnimation();
                        DWViewUtils.setViewGone(userInfoView);
                        adRollView.clearAnimation();
                        DWViewUtils.setViewVisible(adRollView);
                        adRollView.startAnimation(enterAnim);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            // When the view is not on screen, the swap happens at once without running either
            // animation.
            if (isShown()) {
                userInfoView.clearAnimation();
                DWViewUtils.setViewVisible(userInfoView);
                userInfoView.startAnimation(exitAnim);
            } else {
                DWViewUtils.setViewGone(userInfoView);
                DWViewUtils.setViewVisible(adRollView);
            }
        }
    };

    /**
     * A null bitmap shows a solid thumb_color placeholder rather than leaving an old image in
     * place.
     */
    private void setAdThumb(Bitmap bitmap) {
        if (adThumb != null) {
            if (bitmap == null) {
                adThumb.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.thumb_color)));
            } else {
                adThumb.setImageBitmap(bitmap);
            }
        }

    }

    /**
     * The display size is set on the avatar item before loading, so the loader works at the detail
     * avatar dimensions. The result arrives through the single shared avatarTarget.
     */
    public void initAvatar(FeedsVideoItem item) {
        if (item == null) {
            return;
        }

        if (item.getAvatarItem() != null){
            item.avatarItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.community_video_detail_avatar_width);
            item.avatarItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.community_video_detail_avatar_height);
        }

        ImageLoaderUtil.loadImage(getContext(), item.avatarItem, getAvatarTarget());
    }

    public void setProgress(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * One target is kept per view and reused for every load. The status code is ignored, and every
     * result goes to setAvatar.
     */
    private SimpleITarget<Drawable> avatarTarget = new SimpleITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int status) {
            setAvatarResult(result, status);
        }

        public void setAvatarResult(Drawable result, int status) {
            setAvatar(result);
        }
    };

    public SimpleITarget<Drawable> getAvatarTarget() {
        return avatarTarget;
    }

    /**
     * Any result that is not a BitmapDrawable, including null, falls back to the default avatar
     * resource. The bitmap is cropped to a circle; if cropping throws or returns null, the
     * previous avatar is left as it was.
     */
    private void setAvatar(Drawable drawable) {
        if (avatarImage == null) {
            return;
        }
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            bitmap = BitmapFactory.decodeResource(getResources(),
                    R.drawable.ic_relative_default_f);
        }
        if (bitmap != null) {
            try {
                Bitmap output = DWBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                if (output != null) {
                    avatarImage.setImageBitmap(output);
                }
            } catch (Exception e) {
            }
        }
    }

    private void performLike() {
        if (likeImage == null) {
            return;
        }

        // Any nonzero localState on the item blocks liking entirely: no icon change and no
        // callback.
        if (feedItem.localState != 0) {
            return;
        }

        if (zanAnimation == null) {
            zanAnimation = AnimationUtils.loadAnimation(getContext(),
                    R.anim.community_zan_anim);
        }
        // The icon flips right away from the cached liked value. The liked field itself is not
        // changed here, so the count and state are refreshed only by a later setInfo.
        if (liked) {
            likeImage.setImageResource(R.drawable.ic_video_like);
        } else {
            likeImage.setImageResource(R.drawable.ic_video_like_pink);
        }
        // Cancelling and clearing first lets a quick second tap restart the bounce from the
        // beginning.
        zanAnimation.cancel();
        likeImage.clearAnimation();
        likeImage.startAnimation(zanAnimation);
        // Setting the listener after startAnimation is enough, because the animation starts on the
        // next draw. Each tap replaces the listener, so one callback fires per completed
        // animation. It passes the item's liked value as it stood before the tap.
        zanAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null && feedItem != null) {
                    listener.onLikeClick(feedItem.cid, feedItem.pid, feedItem.liked);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Hides the follow button only when the cached followed flag is already true and the video is
     * not the viewer's own. Otherwise it changes nothing.
     */
    public void setFollow() {
        if (followText != null && !isOwnVideo && followed) {
            DWViewUtils.setViewGone(followText);
            followText.setText(getResources().getString(R.string.str_community_followed));
        }
    }

    /**
     * Only the alpha changes, to 1.0 or 0.6. Clicks are still delivered while the view is dimmed.
     */
    public void setInteractiveAbleUI(boolean flag) {
        if (detailParent == null) {
            return;
        }
        if (flag) {
            detailParent.setAlpha(1.0f);
        } else {
            detailParent.setAlpha(0.6f);
        }
    }

    /**
     * True only while this view and the ad roll are both visible.
     */
    public boolean isAdRollShown() {
        return DWViewUtils.isViewVisible(this)
                && DWViewUtils.isViewVisible(adRollView);
    }

    /**
     * The list is shown only for a non-empty tag list that is not locally suppressed. The adapter
     * is created once over postItems, and later calls clear and refill that same list before
     * notifying the adapter. Orientation 0 is LinearLayoutManager's horizontal value.
     */
    private void setPostTags(List<PostTagItem> postTagItemList, boolean isLocalNotShowTag) {
        if (postTagItemList != null && !postTagItemList.isEmpty() && !isLocalNotShowTag) {
            DWViewUtils.setViewVisible(postList);
            if (postItems == null) {
                postItems = new ArrayList<BaseItem>();
            } else {
                postItems.clear();
            }
            postItems.addAll(postTagItemList);
            if (postAdapter == null) {
                postAdapter = new FeedsVideoPostAdapter(postList);
                postAdapter.setItems(postItems);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                linearLayoutManager.setOrientation(0);
                postList.setLayoutManager(linearLayoutManager);
                postList.setAdapter(postAdapter);
            } else {
                postAdapter.notifyDataSetChanged();
            }
        } else {
            DWViewUtils.setViewGone(postList);
        }
        // Re-registered on every call, including when the list is hidden. The handler always reads
        // the current adapter.
        postList.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(BaseRecyclerHolder holder, int position) {
                // Clicks are ignored while no adapter exists or the position is negative. Only
                // PostTagItem entries reach the callback.
                if (postAdapter == null || position < 0) return;
                BaseItem item = postAdapter.getItem(position);
                if (item instanceof PostTagItem) {
                    PostTagItem postTagItem = (PostTagItem) item;
                    if (postTagClickCallback != null) {
                        postTagClickCallback.onPostTagClick(postTagItem);
                    }
                }
            }
        });
    }

    /**
     * Passing null leaves tag taps with no effect.
     */
    public void setPostTagClickCallback(PostTagClickCallback callback){
        postTagClickCallback = callback;
    }
}
