/*
 * Rotates local media items inside a timeline tip card, fading between two stacked thumbnails. The
 * outer view finds its children after inflation and passes update, pause, resume and destroy calls
 * to an inner carousel, which is created on the first update. The carousel shows the first item at
 * once. A handler message then loads the next item into the hidden thumbnail and starts paired in
 * and out animations. When the out animation ends, the carousel hides the old view, flips which
 * view is in front, requests the following item and posts the next message 1500 ms later. As it
 * rotates, it drops items whose file path and media URI both no longer exist.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.MediaHelper;
import com.dw.btime.engine.handler.BTHandler;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;
import com.dw.btime.fd.struct.FdDataItem;
import com.dw.btime.util.BTFileUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.DateUtils;
import com.dw.core.imageloader.request.target.ITarget;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TimelineOldBabyTipView extends RelativeLayout {
    private TipCarousel carousel;
    private ImageView thumbView;
    private ImageView thumbView2;
    private ImageView maskView;
    private TextView tipView;
    /**
     * Set only by onPause, so reStart resumes the carousel only after an explicit pause and not on
     * every call.
     */
    private boolean paused = false;

    public TimelineOldBabyTipView(Context context) {
        super(context);
    }

    public TimelineOldBabyTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineOldBabyTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        thumbView = (ImageView) findViewById(R.id.old_baby_thumb);
        thumbView2 = (ImageView) findViewById(R.id.old_baby_thumb2);
        maskView = (ImageView) findViewById(R.id.old_baby_mask);
        tipView = (TextView) findViewById(R.id.old_baby_tip_tv);
        // Tints the mask image with the card background colour resource.
        maskView.setColorFilter(ContextCompat.getColor(getContext(), R.color.bg_card_item));
    }

    /**
     * The first call builds the carousel around the given list and starts it. Later calls swap in
     * the new list and request the next item without restarting. A null or empty list on a later
     * call is ignored by updateItems, so the old items keep rotating. The list is kept by
     * reference, and removeInvalidItems removes entries from that same list object in place.
     */
    public void updateOldBabyTip(List<FdDataItem> items) {
        if (carousel == null) {
            carousel = new TipCarousel(thumbView, thumbView2, items, getContext());
            carousel.start();
        } else {
            carousel.updateItems(items);
            carousel.showNext();
        }
    }

    /**
     * Does nothing unless onPause ran since the last resume, so repeated calls cannot each post
     * another swap message.
     */
    public void reStart() {
        if (carousel != null && paused) {
            carousel.resume();
            paused = false;
        }
    }

    public void onPause() {
        if (carousel != null) {
            paused = true;
            carousel.pause();
        }
    }

    /**
     * Uses the weekend tip text when DateUtils.isWeekend reports today as a weekend, otherwise the
     * weekday text.
     */
    public void setTitle() {
        if (tipView != null) {
            Date today = new Date();
            if (DateUtils.isWeekend(today)) {
                tipView.setText(getContext().getResources().getString(R.string.str_old_baby_weekend_tip));
            } else {
                tipView.setText(getContext().getResources().getString(R.string.str_old_baby_tip));
            }
        }
    }

    /**
     * Restarts the rotation when no message 1 is pending, which means its chain of delayed
     * messages has broken. After onDestory the handler is null and this returns early. It does not
     * check the stopped flag, so calling it while paused still posts a swap.
     */
    public void checkMessageIsExist() {
        if (carousel != null) {
            if (carousel.handler == null)
                return;
            if (!carousel.handler.hasMessages(1)) {
                carousel.scheduleNext();
            }
        }
    }

    /**
     * Drops every pending message and clears the handler. Afterwards scheduleNext, pause and this
     * class's checkMessageIsExist do nothing, though an animation already playing can still finish
     * and call showNext.
     */
    public void onDestory() {
        if (carousel != null && carousel.handler != null) {
            carousel.handler.removeCallbacksAndMessages();
            carousel.handler = null;
        }
    }

    /**
     * Holds the rotation state. index counts advances through items and is reduced modulo the list
     * size when read, showingFirstView says which of viewA and viewB is in front, and stopped
     * blocks rescheduling after pause.
     */
    class TipCarousel {
        private Context context;
        private List<FdDataItem> items;
        private int index = 0;
        private boolean stopped;
        private ImageView viewA, viewB;
        private FileItem currentItem;
        private boolean showingFirstView = true;
        private Animation inAnimation;
        private Animation outAnimation;

        /**
         * Receives images requested by showNext. Its callbacks take no action, so an image loaded
         * through it is not put into either thumbnail.
         */
        private ITarget<Drawable> loadTarget = new ITarget<Drawable>() {

            @Override
            public void loadError(Drawable errorDrawable, int key) {

            }

            @Override
            public void loadPlaceholder(Drawable placeHolderDrawable, int key) {

            }

            @Override
            public void loadResult(Drawable resource, int key) {
                handleResult(resource, key);
            }

            public void handleResult(Drawable resource, int key) {

            }
        };

        /**
         * Message 1 is the only message handled. Each one triggers a single swap, and the next one
         * is posted after the out animation ends.
         */
        private BTHandler handler = new BTHandler(this, new HandlerCallback() {
            @Override
            public boolean handleCallback(BTMessage msg) {
                if (msg.what == 1) {
                    // Swap views
                    swapViews(viewA, viewB);
                }
                return true;
            }
        });

        /**
         * Both animations are loaded once and reused for every swap. Only the out animation has a
         * listener, so its end is the single point where the front view changes and the next swap
         * is scheduled.
         */
        TipCarousel(ImageView v1, ImageView v2, List<FdDataItem> items, Context context) {
            this.context = context;
            this.items = items;
            this.viewA = v1;
            this.viewB = v2;
            inAnimation = AnimationUtils.loadAnimation(context, R.anim.fd_old_baby_tip_in);
            outAnimation = AnimationUtils.loadAnimation(this.context, R.anim.fd_old_baby_tip_out);
            outAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The out animation always plays on the view currently in front, so that view
                    // is hidden here before the flag is flipped.
                    if (showingFirstView) {
                        BTViewUtils.setViewInVisible(viewA);
                    } else {
                        BTViewUtils.setViewInVisible(viewB);
                    }
                    showingFirstView = !showingFirstView;
                    showNext();
                    // Any pending message is cleared before posting, so only one swap is queued
                    // even if resume or checkMessageIsExist posted one during the animation.
                    if (!stopped) {
                        if (handler != null && handler.hasMessages(1)) {
                            handler.removeMessages(1);
                        }
                        scheduleNext();
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }

        /**
         * Null or empty lists are ignored, so the carousel keeps the items it is already showing.
         */
        private void updateItems(List<FdDataItem> updateItems) {
            if (updateItems != null && !updateItems.isEmpty()) {
                items = updateItems;
            }
        }

        /**
         * Shows item 0 in viewA straight away, hides viewB and leaves index at 1. A null first
         * item ends start without scheduling anything. Rotation begins only with at least two
         * items; with one item the card stays static.
         */
        private void start() {
            stopped = false;
            index = 0;
            FdDataItem item = null;
            if (items != null && !items.isEmpty()) {
                item = items.get(index);
                if (item == null) {
                    return;
                }
                index = index + 1;
                FileItem fileItem = toFileItem(item);
                currentItem = fileItem;
                BTImageLoader.loadImage(fileItem, viewA);
                BTViewUtils.setViewInVisible(viewB);

                if (items.size() > 1) {
                    showNext();
                    scheduleNext();
                }
            }
        }

        /**
         * Prunes unavailable items, then requests the item after index through loadTarget; with
         * index 1 and three items it requests position 2. The catch also absorbs the
         * ArithmeticException from the modulo if pruning leaves the list empty.
         */
        private void showNext() {
            try {
                removeInvalidItems();
                int nextIndex = (index + 1) % items.size();
                FdDataItem item = items.get(nextIndex);
                FileItem fileItem = toFileItem(item);
                currentItem = fileItem;
                BTImageLoader.loadImage(getContext(), fileItem, loadTarget);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes every item whose file and URI are both missing, except the one at index, which
         * is kept without checking. index is then moved to that item's new position: with [a, b,
         * c], index 2 and b missing, the list becomes [a, c] and index becomes 1. If only one item
         * remains, index is reset to 0.
         */
        private void removeInvalidItems() {
            FdDataItem currentDataItem = null;
            List<FdDataItem> shouldRemoveItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                FdDataItem dataItem = items.get(i);
                if (i == index) {
                    currentDataItem = dataItem;
                    continue;
                }
                if (isItemAvailable(dataItem)) {
                    continue;
                }
                shouldRemoveItems.add(dataItem);
            }
            if (!shouldRemoveItems.isEmpty()) {
                items.removeAll(shouldRemoveItems);
            }
            if (items.size() == 1) {
                index = 0;
            } else if (items.size() > 1 && currentDataItem != null) {
                int position = items.indexOf(currentDataItem);
                if (position >= 0) {
                    index = position;
                }
            }
        }

        /**
         * An item counts as available when its path names an existing file; otherwise MediaHelper
         * checks its URI.
         */
        private boolean isItemAvailable(FdDataItem item) {
            if (!TextUtils.isEmpty(item.path)) {
                File file = new File(item.path);
                if (file.exists()) {
                    return true;
                }
            }
            return MediaHelper.isMediaUriExist(item.uri);
        }

        /**
         * Adds one to index and loads the item at index modulo size into the view behind: viewB
         * while viewA is in front, viewA otherwise. With index 1 and three items, index becomes 2
         * and position 2 is loaded. Both views are made visible so the in animation has something
         * to show.
         */
        private void advance() {
            try {
                index = index + 1;

                int nextIndex = index % items.size();
                FdDataItem item = items.get(nextIndex);
                FileItem fileItem = toFileItem(item);
                currentItem = fileItem;
                BTViewUtils.setViewVisible(viewB);
                BTViewUtils.setViewVisible(viewA);
                if (showingFirstView) {
                    BTImageLoader.loadImage(currentItem, viewB);
                } else {
                    BTImageLoader.loadImage(currentItem, viewA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Posts one swap message 1500 ms ahead. This delay sets the pause between swaps, counted
         * from start or from the end of the previous out animation.
         */
        private void scheduleNext() {
            if (items == null || items.size() <= 1) { // Nothing to rotate with a single item
                return;
            }
            if (handler != null) {
                BTMessage message = handler.obtainMessage();
                message.what = 1;
                handler.sendMessageDelayed(message, 1500);
            }
        }

        /**
         * Loads the next item into the back view before animating, so the view coming in already
         * has its image requested. As called from the handler, head is viewA and tail is viewB, so
         * the branch only decides which of them leaves.
         */
        private void swapViews(ImageView head, ImageView tail) {
            advance();
            if (showingFirstView) {
                head.startAnimation(outAnimation);
                tail.startAnimation(inAnimation);
            } else {
                head.startAnimation(inAnimation);
                tail.startAnimation(outAnimation);
            }
        }

        /**
         * Clears the pending swap and sets stopped, so an out animation that ends later does not
         * post another one.
         */
        public void pause() {
            stopped = true;
            if (handler != null) {
                handler.removeMessages(1);
            }
        }

        /**
         * Clears stopped, requests the next item and posts the next swap.
         */
        private void resume() {
            stopped = false;
            showNext();
            scheduleNext();
        }

        /**
         * Wraps a data item as a local FileItem sized to the tip thumbnail dimensions. isVideo
         * comes from the media type of the item's path.
         */
        private FileItem toFileItem(FdDataItem item) {
            FileItem fileItem = new FileItem(0, 0, 2, "old_baby_invite");
            fileItem.url = item.path;
            fileItem.uri = item.uri;
            fileItem.isVideo = BTFileUtils.getMediaType(item.path) == 3;
            fileItem.local = true;
            fileItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.old_baby_tip_thumb_width);
            fileItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.old_baby_tip_thumb_height);
            return fileItem;
        }

    }
}
