/*
 * Shows a timed-sale block: a title, an hour/minute/second countdown and up to two goods cards.
 * setInfo stores the item, then either shows the countdown with its current remaining time or
 * hides it, and binds the goods; it does not start ticking. startCountdown, called after setInfo,
 * posts message 1 to a CountdownHandler. On each tick the handler recomputes the remaining time
 * from the item, redraws it and re-posts itself. When the time runs out it calls onCountDownEnd,
 * which hides the timer and rebinds the goods with countDownType 3. stopCountdown drops any
 * pending tick.
 */
package com.dw.btime.mall.adapter.holder.homepagev3;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.mall.homepage.HomepageZ1CardUnitVO;
import com.dw.btime.mall.R;
import com.dw.btime.mall.adapter.holder.homepagev3.item.MallHomepageZ1Item;
import com.dw.btime.mall.controller.helper.MallHomeHelper;
import com.dw.btime.mall.utils.MallUtils;
import com.dw.core.utils.ArrayUtils;

import java.lang.ref.WeakReference;

/**
 * 限时秒杀
 */
public class MallHomepageZ1Holder extends MallBaseHomepageHolder {

    private TextView titleView;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private MallHomePageRecommendTagItemView goodsLeft;
    private MallHomePageRecommendTagItemView goodsRight;
    private View timeLayout;
    /**
     * Created in the constructor, so it is tied to the looper of the thread that builds the
     * holder.
     */
    private Handler handler;

    /**
     * The last bound item, read by the handler on each tick and by updateGoods; it stays null
     * until the first matching setInfo.
     */
    private MallHomepageZ1Item item;

    public MallHomepageZ1Holder(View itemView, AliAnalytics mAliLog, String mPageNameWithId, boolean fromSecond) {
        super(itemView, mAliLog, mPageNameWithId, fromSecond);
        titleView = findViewById(R.id.mall_event_title);
        hourView = findViewById(R.id.mall_event_hour);
        minuteView = findViewById(R.id.mall_event_minute);
        secondView = findViewById(R.id.mall_event_second);
        goodsLeft = findViewById(R.id.mall_event_goods_left);
        goodsRight = findViewById(R.id.mall_event_goods_right);
        timeLayout = findViewById(R.id.mall_event_time_ll);
        // The item view's height is fixed to the short card height only when the view already has
        // layout params; otherwise nothing is set here.
        ViewGroup.LayoutParams itemLp = itemView.getLayoutParams();
        if (itemLp != null) {
            itemLp.height = MallHomeHelper.getShortCartHeight(getContext());
            itemView.setLayoutParams(itemLp);
        }

        handler = new CountdownHandler(this);
    }

    @Override
    public void setInfo(BaseItem data) {
        if (data instanceof MallHomepageZ1Item) {
            item = (MallHomepageZ1Item) data;
            DWViewUtils.setTextView(titleView, item.title);
            if (item.needStartCountDown()) {
                DWViewUtils.setViewVisible(timeLayout);
                // Draws the remaining time at once, so the timer shows the right value before the
                // first handler tick.
                updateCountdownText(MallUtils.getCountdownTime(item.currentTime, item.mElapsedRealTime, item.endTime));
            } else {
                DWViewUtils.setViewGone(timeLayout);
                // An item that needs no countdown and has type 2 is moved to 3, the same value
                // onCountDownEnd sets, so its goods are bound in their ended state.
                if (item.countDownType == 2) {
                    item.countDownType = 3;
                }
            }
            updateGoods();
        }
    }

    public void startCountdown() {
        if (item == null || !item.needStartCountDown()) {
            return;
        }
        if (handler != null) {
            // Clearing first keeps at most one tick pending, so repeated calls do not make the
            // timer run faster.
            handler.removeCallbacksAndMessages(null);
            handler.sendEmptyMessage(1);
        }
    }

    public void stopCountdown() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    public void onCountDownEnd() {
        DWViewUtils.setViewGone(timeLayout);
        item.countDownType = 3;
        updateGoods();
    }

    /**
     * Only the first two cards are shown: with five units the last three are ignored, and with
     * none both goods views are hidden. Exposure tracking and click listeners are registered again
     * on every call.
     */
    public void updateGoods() {
        int size = ArrayUtils.getSize(item.cardList);
        if (size <= 0) {
            DWViewUtils.setViewGone(goodsLeft);
            DWViewUtils.setViewGone(goodsRight);
        } else if (size == 1) {
            goodsLeft.setInfo(item.cardList.get(0), item.countDownType);
            DWViewUtils.setViewVisible(goodsLeft);
            DWViewUtils.setViewGone(goodsRight);
            mAliLog.monitorMallView(goodsLeft, mPageNameWithId, item.cardList.get(0).getLogTrackInfo(), MallUtils.getExtInfo(fromSecond));
            bindCardClick(goodsLeft, item.cardList.get(0));
        } else {
            goodsLeft.setInfo(item.cardList.get(0), item.countDownType);
            goodsRight.setInfo(item.cardList.get(1), item.countDownType);
            DWViewUtils.setViewVisible(goodsLeft);
            DWViewUtils.setViewVisible(goodsRight);
            mAliLog.monitorMallView(goodsLeft, mPageNameWithId, item.cardList.get(0).getLogTrackInfo(), MallUtils.getExtInfo(fromSecond));
            mAliLog.monitorMallView(goodsRight, mPageNameWithId, item.cardList.get(1).getLogTrackInfo(), MallUtils.getExtInfo(fromSecond));
            bindCardClick(goodsLeft, item.cardList.get(0));
            bindCardClick(goodsRight, item.cardList.get(1));
        }
    }

    private void bindCardClick(View view, HomepageZ1CardUnitVO item) {
        view.setOnClickListener(v -> onCardClick(item, v));
    }

    private void onCardClick(HomepageZ1CardUnitVO item, View v) {
        MallUtils.onQbb6Click(getContext(), item.getInnerUrl());
        AliAnalytics.logMallV3(mPageNameWithId, "Click", item.getLogTrackInfo(), MallUtils.getExtInfo(fromSecond));
    }

    private void updateCountdownText(long total) {
        MallUtils.updateTime(hourView, minuteView, secondView, total);
    }

    @Override
    protected int getItemViewHeight() {
        return MallHomeHelper.getShortCartHeight(getContext());
    }

    static class CountdownHandler extends Handler {

        /**
         * A weak reference lets a delayed tick run without keeping the holder reachable; once the
         * holder is collected, the message is dropped.
         */
        private final WeakReference<MallHomepageZ1Holder> holderRef;

        public CountdownHandler(MallHomepageZ1Holder holder) {
            this.holderRef = new WeakReference<>(holder);
        }

        @Override
        public void handleMessage(Message msg) {
            MallHomepageZ1Holder holder = holderRef.get();
            if (holder == null) {
                return;
            }

            MallHomepageZ1Item currentItem = holder.item;
            switch (msg.what) {
                case 1:
                    if (currentItem == null) {
                        return;
                    }
                    // The remaining time is recomputed from the item's time fields on every tick
                    // instead of being decremented by the delay.
                    long totalTime = MallUtils.getCountdownTime(currentItem.currentTime, currentItem.mElapsedRealTime, currentItem.endTime);
                    if (totalTime > 0) {
                        holder.updateCountdownText(totalTime);
                        removeCallbacksAndMessages(null);
                        // Schedules the next tick 950 ms later; the clear just before keeps this
                        // as the only pending message.
                        sendEmptyMessageDelayed(1, 950);
                    } else {
                        holder.onCountDownEnd();
                        removeCallbacksAndMessages(null);
                    }
                    break;
                // Message 2 only clears the queue, which stops ticking without calling
                // onCountDownEnd.
                case 2:
                    removeCallbacksAndMessages(null);
                    break;
            }
        }
    }
}
