/*
 * Shows a timeline tip with two thumbnail panels that cross-fade back and forth, a tip text and
 * optional share buttons. setInfo resets state, fills the texts from a PPTItem and starts
 * asynchronous loads of the first two carousel images. Each load target records success and calls
 * tryStartFlip, which starts the cycle only once both images have loaded. From then on, each
 * fade-out end hides the faded panel, toggles currentIndex and queues handler message 1, which
 * runs the next flip. onPause, reStart and onDestory stop, resume or tear down that handler and
 * must be called by the host.
 */
package com.dw.btime.ppt;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.imageloader.request.target.ITarget;
import com.dw.core.imageloader.request.target.SimpleITarget;

import java.util.List;

public class TimelinePPTTipView extends RelativeLayout {
    private View shareView;
    private View thumb1View;
    private View thumbView;
    private ImageView thumb1Image;
    private TextView babyAge1Text;
    private TextView babyAgeText;
    private ImageView thumbImage;
    private TextView pptTipText;

    /**
     * Image for carousel entry 0, shown in thumbView through thumbImage; null when the list is
     * empty.
     */
    private FileItem topThumbItem;
    /**
     * Image for carousel entry 1, shown in thumb1View through thumb1Image; null with fewer than
     * two entries.
     */
    private FileItem preThumbItem;
    private OnWXShareListener wxShareListener;
    /**
     * 0 or 1: picks which panel fades out in the next flipViews call; toggled at each fade-out
     * end.
     */
    private int currentIndex = 0;
    /**
     * Message 1 is the only message used and always means "run the next flip". onDestory sets this
     * to null, so every use checks for null.
     */
    private BTHandler handler = new BTHandler(this, new HandlerCallback() {
        @Override
        public boolean handleCallback(BTMessage msg) {
            if (msg.what == 1) {
                flipViews(thumb1View, thumbView);
            }
            return true;
        }
    });

    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;
    /**
     * Set by pauseFlip and cleared by resumeFlip; while true, a finished fade-out queues no
     * further flip.
     */
    private boolean paused;
    /**
     * Makes the first flip run once per setInfo even though both load callbacks call tryStartFlip.
     */
    private boolean animationStarted;
    /**
     * Set only on a successful load and reset by setInfo; the cycle needs both flags true.
     */
    private boolean thumb1Loaded;
    private boolean thumb2Loaded;

    public TimelinePPTTipView(Context context) {
        super(context);
    }

    public TimelinePPTTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelinePPTTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        shareView = findViewById(R.id.share_view);
        thumb1View = findViewById(R.id.thumb1_view);
        thumbView = findViewById(R.id.thumb_view);

        thumb1Image = (ImageView) findViewById(R.id.thumb1);
        babyAge1Text = (TextView) findViewById(R.id.baby_age1);
        babyAgeText = (TextView) findViewById(R.id.baby_age);
        thumbImage = (ImageView) findViewById(R.id.thumb);
        pptTipText = (TextView) findViewById(R.id.ppt_tip_tv);

        // Both animations use a linear interpolator, but only the fade-out has a listener, so its
        // end alone drives the cycle.
        fadeInAnimation = BTViewUtils.alphaIn(1000);
        fadeInAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation = BTViewUtils.alphaOut(1000);
        fadeOutAnimation.setInterpolator(new LinearInterpolator());
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // With index 0 thumbView was the one faded out, with index 1 thumb1View; hiding it
                // leaves only the faded-in panel visible.
                if (currentIndex == 0) {
                    BTViewUtils.setViewInVisible(thumbView);
                } else {
                    BTViewUtils.setViewInVisible(thumb1View);
                }
                if (!paused) {
                    // Drops any flip queued meanwhile, for example by checkMessageIsExist, so
                    // exactly one flip follows this one.
                    if (handler != null && handler.hasMessages(1)) {
                        handler.removeMessages(1);
                    }
                    // Toggles 0 to 1 and back: after index 0 becomes 1, the next flip fades
                    // thumb1View out and thumbView in.
                    currentIndex++;
                    currentIndex = currentIndex % 2;
                    scheduleFlip();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        View tvWxFriend = findViewById(R.id.tv_wechat_friend);
        View tvWxMoment = findViewById(R.id.tv_wechat_moment);

        // Share clicks are forwarded only while a listener is set; otherwise they do nothing.
        tvWxFriend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxShareListener != null) {
                    wxShareListener.onWXFriendClick();
                }
            }
        });

        tvWxMoment.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (wxShareListener != null) {
                    wxShareListener.onWXMomentClick();
                }
            }
        });
    }

    public void setOnWXShareListener(OnWXShareListener l) {
        wxShareListener = l;
    }

    /**
     * Uses the views found in onFinishInflate, so it must run after inflation. It resets both
     * loaded flags, animationStarted and the placeholder colours so the previous item's images and
     * cycle state don't carry over.
     */
    public void setInfo(PPTItem pptItem) {
        preThumbItem = null;
        topThumbItem = null;
        thumbImage.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        thumb1Image.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
        thumb1Loaded = false;
        thumb2Loaded = false;
        animationStarted = false;

        BTViewUtils.setViewVisible(thumb1View);
        BTViewUtils.setViewVisible(thumbView);
        // pptStatus 0 hides the share row, shows title and records a show time for bid; any other
        // status shows the share row and shareTitle.
        if (pptItem.pptStatus == 0) {
            BTViewUtils.setViewGone(shareView);
            if (!TextUtils.isEmpty(pptItem.title)) {
                pptTipText.setText(pptItem.title);
            } else {
                pptTipText.setText("");
            }
            BTEngine.singleton().getTimeLineTipMgr().addPPTipShowTimeToMap(pptItem.bid);
        } else {
            BTViewUtils.setViewVisible(shareView);
            if (!TextUtils.isEmpty(pptItem.shareTitle)) {
                pptTipText.setText(pptItem.shareTitle);
            } else {
                pptTipText.setText("");
            }
        }

        List<PPTCarouselItem> pptCarouselItemList = pptItem.carouselItemList;
        // Entry 0 feeds babyAgeText and the top image, entry 1 feeds babyAge1Text and the pre
        // image; further entries are ignored.
        if (pptCarouselItemList != null) {
            if (pptCarouselItemList.size() > 0) {
                PPTCarouselItem item = pptCarouselItemList.get(0);
                if (!TextUtils.isEmpty(item.title)) {
                    babyAgeText.setText(item.title);
                } else {
                    babyAgeText.setText("");
                }
                topThumbItem = buildThumbItem(item.path, "ppt_invite_top");
            }

            if (pptCarouselItemList.size() > 1) {
                PPTCarouselItem item = pptCarouselItemList.get(1);
                if (!TextUtils.isEmpty(item.title)) {
                    babyAge1Text.setText(item.title);
                } else {
                    babyAge1Text.setText("");
                }
                preThumbItem = buildThumbItem(item.path, "ppt_invite_pre");
            }

        }

        if (preThumbItem != null) {
            BTImageLoader.loadImage(getContext(), preThumbItem, thumb1Target);
        }
        if (topThumbItem != null) {
            BTImageLoader.loadImage(getContext(), topThumbItem, thumb2Target);
        }
        // With fewer than two images no cross-fade can run, so any queued flip is dropped and both
        // panels stay visible.
        if (preThumbItem == null || topThumbItem == null) {
            if (animationStarted) {
                animationStarted = false;
            }
            if (handler != null) {
                handler.removeMessages(1);
            }
        }
    }

    /**
     * On a failed load, shows the placeholder colour and leaves thumb1Loaded false, so no cycle
     * starts for this item.
     */
    private ITarget<Drawable> thumb1Target = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int errorCode) {
            applyThumb1(result, errorCode);
        }

        public void applyThumb1(Drawable result, int errorCode) {
            if (thumb1Image != null) {
                if (result != null) {
                    thumb1Image.setImageDrawable(result);
                    thumb1Loaded = true;

                } else {
                    thumb1Image.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                }
                tryStartFlip();
            }
        }
    };

    /**
     * Mirror of thumb1Target for the top image, setting thumb2Loaded only on success.
     */
    private ITarget<Drawable> thumb2Target = new SimpleITarget<Drawable>() {

        @Override
        public void loadResult(Drawable result, int errorCode) {
            applyThumb2(result, errorCode);

        }

        public void applyThumb2(Drawable result, int errorCode) {
            if (thumbImage != null) {
                if (result != null) {
                    thumbImage.setImageDrawable(result);
                    thumb2Loaded = true;
                } else {
                    thumbImage.setImageDrawable(getResources().getDrawable(R.color.thumb_color));
                }
                tryStartFlip();
            }
        }
    };

    /**
     * Runs after every load result. For example, if the pre image loads first nothing starts; when
     * the top image then loads, the first flip runs with index 0. It then queues a flip if none is
     * pending, unless paused or detached.
     */
    private void tryStartFlip() {
        if (thumb1Loaded && thumb2Loaded && !animationStarted) {
            animationStarted = true;
            currentIndex = 0;
            flipViews(thumb1View, thumbView);
        }
        if (!paused && isAttachedToWindow()) {
            checkMessageIsExist();
        }
    }

    /**
     * Wraps path in a FileItem with the given id, sized to the tip thumb dimensions; isVideo comes
     * from BTFileUtils.getMediaType.
     */
    private FileItem buildThumbItem(String path, String id) {
        FileItem fileItem = new FileItem(0, 0, 2, id);
        fileItem.setData(path);
        fileItem.isVideo = BTFileUtils.getMediaType(path) == 3;
        Resources res = getResources();
        fileItem.displayWidth = res.getDimensionPixelSize(R.dimen.ppt_tip_thumb_width);
        fileItem.displayHeight = res.getDimensionPixelSize(R.dimen.ppt_tip_thumb_height);
        return fileItem;
    }

    /**
     * Queues message 1 to run 1500 ms later; does nothing after onDestory has cleared the handler.
     */
    private void scheduleFlip() {
        if (handler != null) {
            BTMessage message = handler.obtainMessage();
            message.what = 1;
            handler.sendMessageDelayed(message, 1500L);
        }
    }

    /**
     * Makes both panels visible before animating. Index 0 fades inView out and out in, and index 1
     * does the reverse; both callers pass thumb1View, thumbView.
     */
    private void flipViews(View out, View inView) {
        BTViewUtils.setViewVisible(out);
        BTViewUtils.setViewVisible(inView);

        if (currentIndex == 0) {
            inView.startAnimation(fadeOutAnimation);
            out.startAnimation(fadeInAnimation);
        } else {
            inView.startAnimation(fadeInAnimation);
            out.startAnimation(fadeOutAnimation);
        }
    }

    /**
     * A running animation continues; only the queued flip is removed, and the fade-out end then
     * sees paused and queues nothing.
     */
    private void pauseFlip() {
        paused = true;
        if (handler != null) {
            handler.removeMessages(1);
        }
    }

    /**
     * Clears paused and queues a flip 1500 ms later when both images have loaded and none is pending.
     */
    private void resumeFlip() {
        paused = false;
        checkMessageIsExist();
    }

    /**
     * Queues a flip only when both images have loaded and none is pending, so repeated calls never
     * stack messages.
     */
    public void checkMessageIsExist() {
        if (thumb1Loaded && thumb2Loaded && (handler != null)) {
            if (!handler.hasMessages(1)) {
                scheduleFlip();
            }
        }
    }

    /**
     * Clears all handler messages and drops the handler, making later flips and scheduling no-ops;
     * reStart cannot requeue after this.
     */
    public void onDestory() {
        if (handler != null) {
            handler.removeCallbacksAndMessages();
            handler = null;
        }
    }

    /**
     * Host lifecycle hooks that delegate to pauseFlip and resumeFlip.
     */
    public void onPause() {
        pauseFlip();
    }

    public void reStart() {
        resumeFlip();
    }


    /**
     * Receives clicks from the two share buttons.
     */
    public interface OnWXShareListener {
        void onWXFriendClick();

        void onWXMomentClick();
    }
}
