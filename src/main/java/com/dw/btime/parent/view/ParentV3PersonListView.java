/*
 * Shows a row of up to six circular avatar slots whose images are loaded asynchronously, plus a
 * two-stage entry animation for the last slot. The shared fileItems list links loaded images to
 * slots: each loader callback finds the item with a matching requestTag and puts the image into
 * the slot picked by that item's index. doAnimation hides lastAvatar, then scales it in after 350
 * ms. When the scale ends, a 400 ms value animation shrinks avatarGroup's left margin from its
 * full size to 0 and hides firstAvatar. loadLastAvatarAndReset shifts the items down one slot and
 * restores the margin and firstAvatar, so the row is ready for the next doAnimation.
 */
package com.dw.btime.parent.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.module.qbb_fun.imageloader.ImageLoaderUtil;
import com.dw.btime.module.qbb_fun.utils.DWBitmapUtils;
import com.dw.btime.parent.R;
import com.dw.btime.parent.utils.IdeaViewUtils;
import com.dw.core.imageloader.OutOfMemoryException;
import com.dw.core.imageloader.request.target.ITarget;

import java.util.List;

public class ParentV3PersonListView extends FrameLayout {
    /**
     * Size mode for updateAvatarSize; any other value leaves each slot's width and height as they
     * were.
     */
    public static final int TYPE_LARGE = 0;
    public static final int TYPE_SMALL = 1;

    private ImageView firstAvatar;
    private View avatarGroup;
    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView avatar3;
    private ImageView avatar4;
    private ImageView lastAvatar;
    /**
     * Scale-in played on lastAvatar; the end of this animation starts the margin animation.
     */
    private Animation avatarAnimation;
    /**
     * Created on the first startMarginAnimation call and reused after that.
     */
    private ValueAnimator marginAnimator;
    /**
     * Full left margin of avatarGroup in pixels; updateAvatarMargin scales it down from this value
     * to 0.
     */
    private int margin;
    /**
     * Holds the list passed to setInfo by reference, so the add and remove calls made here also
     * change the caller's list.
     */
    private List<FileItem> fileItems;
    /**
     * Only stored and returned here; nothing in this view reads it.
     */
    private long lastBid;
    public ParentV3PersonListView(Context context) {
        super(context);
    }

    public ParentV3PersonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentV3PersonListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstAvatar = findViewById(R.id.first_avatar);
        avatarGroup = findViewById(R.id.avatar_group);
        avatar1 = findViewById(R.id.avatar1);
        avatar2 = findViewById(R.id.avatar2);
        avatar3 = findViewById(R.id.avatar3);
        avatar4 = findViewById(R.id.avatar4);
        lastAvatar = findViewById(R.id.last_avatar);
        avatarAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.parentv3_person_avatar_scale_in);
        // This listener is what chains the scale-in to the margin animation.
        avatarAnimation.setAnimationListener(animationListener);
        margin = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_margin_left);
    }


    /**
     * 计算控件大小
     */
    public void updateAvatarSize(int type) {
        // Applies the same size to all six slots; refreshAvatarSize skips null ones.
        refreshAvatarSize(type, firstAvatar);
        refreshAvatarSize(type, avatar1);
        refreshAvatarSize(type, avatar2);
        refreshAvatarSize(type, avatar3);
        refreshAvatarSize(type, avatar4);
        refreshAvatarSize(type, lastAvatar);
    }

    /**
     * 变更大小
     */
    public void refreshAvatarSize(int type, View avatar) {
        if (avatar == null) {
            return;
        }
        // The params are edited in place and then set back so the slot is laid out again at the
        // new size.
        ViewGroup.LayoutParams layoutParams = avatar.getLayoutParams();
        if (type == TYPE_LARGE) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_width_large);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_height_large);
        } else if (type == TYPE_SMALL) {
            layoutParams.width = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_width);
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_height);
        }
        avatar.setLayoutParams(layoutParams);
    }

    /**
     * A null list is ignored and the previous list is kept. Each slot is first reset to the
     * default image, and the display size is set on the item before the load request is made.
     */
    public void setInfo(List<FileItem> fileItems) {
        if (fileItems != null) {
            this.fileItems = fileItems;
            for (FileItem item : fileItems) {
                // 先默认一个
                setAvatarDrawable(item.index, null);
                item.displayWidth = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_width);
                item.displayHeight = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_height);
                ImageLoaderUtil.loadImages(getContext(), fileItems, imageTarget);
            }
        }
    }

    /**
     * Every callback matches items by requestTag and updates the slot for each match; placeholder
     * and error both show the default avatar.
     */
    private ITarget<Drawable> imageTarget = new ITarget<Drawable>() {
        @Override
        public void loadResult(Drawable result, int requestTag) {
            showDrawable(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        //显示默认头像
                        setAvatarDrawable(item.index, null);
                    }
                }
            }
        }

        @Override
        public void loadError(Drawable error, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        //显示默认头像
                        setAvatarDrawable(item.index, null);
                    }
                }
            }
        }

        public void showDrawable(Drawable drawable, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        setAvatarDrawable(item.index, drawable);
                    }
                }
            }
        }
    };

    /**
     * Indices 0 to 5 map to firstAvatar, avatar1 to avatar4, and lastAvatar; any other index does
     * nothing. Only index 5 also makes its slot visible.
     */
    private void setAvatarDrawable(int index, Drawable drawable) {
        switch (index) {
            case 0:
                setCircleAvatar(firstAvatar, drawable);
                break;
            case 1:
                setCircleAvatar(avatar1, drawable);
                break;
            case 2:
                setCircleAvatar(avatar2, drawable);
                break;
            case 3:
                setCircleAvatar(avatar3, drawable);
                break;
            case 4:
                setCircleAvatar(avatar4, drawable);
                break;
            case 5:
                setCircleAvatar(lastAvatar, drawable);
                IdeaViewUtils.setViewVisible(lastAvatar);
                break;
        }
    }

    private void setCircleAvatar(ImageView avatar, Drawable drawable) {
        if (avatar != null) {
            // Anything that is not a BitmapDrawable, including the null passed for resets, shows
            // the default image.
            if (drawable instanceof BitmapDrawable) {
                try {
                    Bitmap circleCornerBitmap = DWBitmapUtils.getCircleCornerBitmap(((BitmapDrawable) drawable).getBitmap(), 0);
                    avatar.setImageBitmap(circleCornerBitmap);
                } catch (OutOfMemoryException exception) {
                    exception.printStackTrace();
                    avatar.setImageResource(R.drawable.ic_relative_default_f1);
                }
            } else {
                avatar.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }
    }

    /**
     * lastAvatar is hidden at once and revealed 350 ms later on the shared application handler;
     * cancelling and clearing first makes a repeated call restart the scale-in from the beginning.
     */
    public void doAnimation() {
        IdeaViewUtils.setViewGone(lastAvatar);
        LifeApplication.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (lastAvatar == null || avatarAnimation == null) {
                    return;
                }
                IdeaViewUtils.setViewVisible(lastAvatar);
                avatarAnimation.cancel();
                lastAvatar.clearAnimation();
                lastAvatar.startAnimation(avatarAnimation);
            }
        }, 350);
    }

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Reacts only to the avatar scale-in, not to other animations sharing this listener.
            if (animation == avatarAnimation) {
                startMarginAnimation();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void startMarginAnimation() {
        // The listeners are attached only when the animator is created, so repeated calls do not
        // stack them.
        if (marginAnimator == null) {
            marginAnimator = ValueAnimator.ofFloat(0f, 1.0f);
            marginAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end the margin is forced to 0 and firstAvatar is removed, so the row
                    // ends shifted left.
                    updateAvatarMargin(1.0F);
                    IdeaViewUtils.setViewGone(firstAvatar);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    try {
                        // The animated value runs from 0 to 1 over the 400 ms duration.
                        float fraction = (Float) animation.getAnimatedValue();
                        updateAvatarMargin(fraction);
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            });
        }
        marginAnimator.setDuration(400);
        // Cancelling before start makes a running animation restart from 0.
        marginAnimator.cancel();
        marginAnimator.start();
    }

    private void updateAvatarMargin(final float fraction) {
        if (avatarGroup != null) {
            // Posting defers the layout change to the view's message queue, so updates are applied
            // in the order they were posted.
            avatarGroup.post(new Runnable() {
                @Override
                public void run() {
                    // Worked example: with a margin of 30 px, a fraction of 0.5 gives 15 and a
                    // fraction of 1 gives 0; the clamp keeps the result within 0 to margin.
                    int newMargin = (int) (margin * (1 - fraction));
                    if (newMargin >= margin) {
                        newMargin = margin;
                    } else if (newMargin < 0) {
                        newMargin = 0;
                    }

                    // The cast requires avatarGroup's parent to be a FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarGroup.getLayoutParams();
                    if (layoutParams != null) {
                        layoutParams.leftMargin = newMargin;
                        avatarGroup.setLayoutParams(layoutParams);
                    }
                }
            });
        }
    }

    /**
     * With an empty URL the item gets no data or display size, but the load request is still made.
     * If fileItems is null the item is not added, so the callbacks find no matching item and no
     * slot changes.
     */
    public void loadLastAvatar(String avatarUrl) {
        try {
            FileItem item = new FileItem(0, 5, 1, BaseItem.createKey(5));
            if (!TextUtils.isEmpty(avatarUrl)) {
                item.displayWidth = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_width);
                item.displayHeight = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_height);
                item.setData(avatarUrl);
            }
            if (fileItems != null) {
                fileItems.add(item);
            }
            ImageLoaderUtil.loadImage(getContext(), item, imageTarget);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除第一个头像并重新加载其余头像, 再追加最后一个头像
     */
    public void loadLastAvatarAndReset(String avatarUrl) {
        try {
            // Removing the head shifts the rest down one slot. For example, items at slots 0 to 5
            // become 0 to 4 and reload into firstAvatar through avatar4, with each slot reset to
            // the default image first.
            if (fileItems != null && fileItems.size() > 0) {
                fileItems.remove(0);
                for (int index = 0; index < fileItems.size(); index++) {
                    FileItem fileItem = fileItems.get(index);
                    fileItem.index = index;
                    setAvatarDrawable(fileItem.index, null);
                }
                ImageLoaderUtil.loadImages(getContext(), fileItems, imageTarget);
            }
            FileItem item = new FileItem(0, 5, 1, BaseItem.createKey(5));
            if (!TextUtils.isEmpty(avatarUrl)) {
                item.displayWidth = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_width);
                item.displayHeight = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_height);
                item.setData(avatarUrl);
            }
            if (fileItems != null) {
                fileItems.add(item);
            }
            // The new item's slot is reset and lastAvatar is hidden, firstAvatar is shown again,
            // and a fraction of 0 restores the full margin; this returns the row to its layout
            // from before the animation.
            setAvatarDrawable(item.index, null);
            IdeaViewUtils.setViewGone(lastAvatar);
            IdeaViewUtils.setViewVisible(firstAvatar);
            updateAvatarMargin(0.0F);
            ImageLoaderUtil.loadImage(getContext(), item, imageTarget);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only while avatarGroup still has a positive left margin and lastAvatar is visible.
     * After the margin animation ends the margin is 0, so this returns false until
     * loadLastAvatarAndReset restores it.
     */
    public boolean allowDoAnimation() {
        if (avatarGroup == null || lastAvatar == null) {
            return false;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) avatarGroup.getLayoutParams();
        if (layoutParams.leftMargin <= 0) {
            return false;
        }
        if (lastAvatar.getVisibility() != View.VISIBLE) {
            return false;
        }
        return true;
    }

    public long getLastBid() {
        return lastBid;
    }

    public void setLastBid(long lastBid) {
        this.lastBid = lastBid;
    }
}
