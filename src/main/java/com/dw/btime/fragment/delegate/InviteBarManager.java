/*
 * Chooses one tip at a time for the timeline header and shows it in the matching registered bar,
 * then handles taps, closes, share callbacks and view logging for it. Each pick compares a fixed
 * cascade of local tips (upload state, go-upload, pregnancy, fd tip, vaccine, birthdays, relative
 * invites) with the highest-priority entry of a server-style list (activity, baby story, PPT,
 * vlog) that is throttled by the last close time. updateBar stores the winner in
 * currentInviteItem, hides every bar and shows only the one keyed for its state. Call attach
 * before addBar or any update, and detach when the host goes away; after detach most entry points
 * return early because container is null.
 */
package com.dw.btime.fragment.delegate;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dw.ad.utils.AdMonitor;
import com.dw.baby.dto.BabyData;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.BabyCreateActivity;
import com.dw.btime.MainTabConfig;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.TimelineGoUploadHelper;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.bbstory.BBStoryInviteBar;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.engine.ActivityLocalState;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.fragment.TimelineFragment;
import com.dw.btime.fragment.TimelineVlogBar;
import com.dw.btime.ppt.PPTEditActivity;
import com.dw.btime.ppt.PPTItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.view.OnTimelineShareListener;
import com.dw.btime.view.OnTimelineTipClickListener;
import com.dw.btime.view.TimelineCStyleView;
import com.dw.btime.view.TimelineInviteBarView;
import com.dw.btime.view.TimelineOldBabyTipView;
import com.dw.btime.view.TimelineUploadBarView;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.BTMessageLooper;
import com.dw.core.utils.NullUtils;
import com.dw.core.utils.TimeUtils;
import com.dw.core.utils.V;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps the bars, the current item and the upload and relative-text rotation flags, and acts as
 * click, share and delegate listener for every bar it registers.
 */
public class InviteBarManager implements IInviteBarDelegate, OnTimelineShareListener, OnTimelineTipClickListener {

    /**
     * Each branch first records the close, so the throttle in pickTopInviteItem and the tip stores
     * see it, then re-picks and redraws. addHeadViewLog at the end logs a View event for whatever
     * bar is shown after the close.
     */
    @Override
    public void onTipClosed() {
        if (container == null || currentInviteItem == null) {
            return;
        }
        TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
        // State 14 only redraws when the bar under key 14 really is a TimelineOldBabyBar.
        // Otherwise the tip stays as it is and nothing is re-picked.
        if (currentInviteItem.state == 14) {
            TimelineBaseBar bar = bars.get(currentInviteItem.state);
            if (bar instanceof TimelineOldBabyBar) {
                ((TimelineOldBabyBar) (bars.get(currentInviteItem.state))).closeOldBabyTip();
                updateBar(pickInviteItem(container.getCurrentBaby()));
                container.getTimelineFragment().logFd("T1");
            }
        } else if (currentInviteItem.state == 17) {
            TimelineBaseBar bar = bars.get(currentInviteItem.state);
            if (bar instanceof TimelinePPTBar) {
                // Only a PPT tip whose pptStatus is 0 starts the close-time window. setTipStatus
                // then stores a status for this baby whatever pptStatus was.
                if (currentInviteItem.pptItem.pptStatus == 0) {
                    mgr.setLastTipCloseTime(getCurBid(), System.currentTimeMillis());
                }
                ((TimelinePPTBar) (bar)).addPPTLog("Cancel", "Tip", null);
                if (container != null) {
                    mgr.setTipStatus(container.getCurBid(), 2, 2);
                    updateBar(pickInviteItem(container.getCurrentBaby()));
                }
            }
        } else if (isBabyStoryState(currentInviteItem.state)) {
            // The close time is only recorded for a baby story item with a positive tip id. The
            // stored tip (type 4) is still deleted and the last closed id saved either way.
            long tipId = V.tl(currentInviteItem.inviteTipId, -1L);
            if (tipId > 0) {
                mgr.setLastTipCloseTime(getCurBid(), System.currentTimeMillis());
            }
            mgr.setLastCloseBBStoryTipId(container.getCurBid());
            mgr.deleteTip(container.getCurBid(), 4);
            updateBar(pickInviteItem(container.getCurrentBaby()));
        } else if (currentInviteItem.state == 7) {
            mgr.setLastTipCloseTime(getCurBid(), System.currentTimeMillis());
            // tipId, uniqueKey and logTrackInfo must be read here, before updateBar. updateBar
            // replaces currentInviteItem, and reading them afterwards would give the next tip's
            // values.
            long tipId = V.tl(currentInviteItem.inviteTipId);
            String uniqueKey = null;
            String logTrackInfo = null;
            if (currentInviteItem != null) {
                uniqueKey = currentInviteItem.uniqueKey;
                logTrackInfo = currentInviteItem.logTrackInfoV2;
            }
            HashMap<String, String> trackInfo = AliAnalytics.getTimeLineTipExtInfo(null, "ActivityTip");
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Cancel", logTrackInfo, trackInfo);
            mgr.deleteActivityTip(container.getCurBid(), tipId);
            // Re-picks with the flag false, the same as pickInviteItem. Only then is the unique
            // key added to the closed list, and only when it is non-empty.
            updateBar(pickInviteItemWithFlag(container.getCurrentBaby(), false));
            if(!TextUtils.isEmpty(uniqueKey)){
                BTEngine.singleton().getSpMgr().addCloseTimelineTipUniqueKeyToList(uniqueKey);
            }
        } else if (currentInviteItem.state == 19) {
            mgr.setLastTipCloseTime(getCurBid(), System.currentTimeMillis());
            // State 19 only records the close time and re-picks through updateBar(BabyData), with
            // no tip deletion.
            updateBar(container.getCurrentBaby());
        }

        addHeadViewLog();
    }

    /**
     * Set by every updateBar call (null when nothing qualifies). Click, close and log handlers
     * read it, and onUploadDone rewrites its state between 11 and 12.
     */
    private TimeLineTipMgr.InviteItem currentInviteItem;
    /**
     * Bars keyed by their invite state. updateBar looks bars up by a mapped key, so several item
     * states can share one bar.
     */
    private SparseArray<TimelineBaseBar> bars;
    private BabyDataContainer container;
    /**
     * Set when the upload bar is tapped so the next onPause skips the upload reset once.
     */
    private boolean uploadClicked = false;
    /**
     * True while a finished-upload tip (state 11) should vanish at the next pause or re-pick. When
     * it is consumed, resetUploadState clears the counters.
     */
    private boolean uploadDoneToDisappear = false;

    /**
     * Host callbacks supplying the current baby, page name, fragment and upload timing. Every
     * method here that uses the host first checks that it is attached.
     */
    public interface BabyDataContainer {
        BabyData getCurrentBaby();
        long getCurBid();
        String getPageNameWithId();
        void goUpload();
        TimelineFragment getTimelineFragment();
        boolean headViewIsShow();
        long getLastActUploadTime();
    }

    /**
     * An existing bar array is kept. The container must be stored before
     * onRegisterMessageReceiver, because registerMessageReceiver does nothing without a container.
     */
    public void attach(BabyDataContainer babyDataContainer) {
        if (bars == null) {
            bars = new SparseArray<>();
        }
        container = babyDataContainer;
        init();
        onRegisterMessageReceiver();
    }


    private int textIndex = 0; //关于谁爱宝宝
    private boolean copyRelativeReturn;
    private long lastElapsedTime;
    /**
     * Resetting lastElapsedTime to 0 means the first relative-text pick is not held back by the
     * one-second window in nextTextIndex.
     */
    public void init() {
        textIndex = 0;
        lastElapsedTime = 0;
    }

    /**
     * Detaches every bar, then drops the array, so a later addBar needs attach or getBarSize to
     * create it again.
     */
    public void detach() {
        container = null;
        if (bars != null) {
            for (int i = 0; i < bars.size(); i++) {
                bars.valueAt(i).detach();
            }
            bars.clear();
            bars = null;
        }
    }

    public void onRegisterMessageReceiver() {
        // The refresh is posted to MyApplication.mHandler so updateBar and the bar views run on
        // that handler's thread. It only redraws while the old-baby tip (state 14) is the current
        // item, and it uses the fragment's fd tip directly.
        registerMessageReceiver("refresh_old_baby_tip_thumb", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                MyApplication.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (currentInviteItem != null && currentInviteItem.state == 14 && container != null) {
                            TimeLineTipMgr.InviteItem item = container.getTimelineFragment().getFdTip();
                            updateBar(item);
                        }
                    }
                });

            }
        });
        registerMessageReceiver("key_close_old_baby_tip", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // msg.obj is cast and unboxed to long. A missing or non-Long payload throws,
                    // and the catch below swallows it. The tip closes only for the current baby
                    // and only while its bar is visible.
                    long bid = (long) msg.obj;
                    if (container != null && bid == container.getCurBid()) {
                        if (currentInviteItem != null && currentInviteItem.state == 14) {
                            TimelineBaseBar bar = bars.get(14);
                            if (bar instanceof TimelineOldBabyBar) {
                                if (bar.isVisible()) {
                                    ((TimelineOldBabyBar) bar).closeOldBabyTip();
                                    container.getTimelineFragment().logFd("T3");
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Unique key of a C-style tip whose link opened the baby story template store. It goes on the
     * tip black list at the next onResume, but only if the fragment sets needBlockTipUniqueKey.
     */
    private String pendingBlockTipKey;

    public void onResume() {
        // The key and the flag are both cleared on every resume, so a key set before one resume
        // never carries to a later one.
        if (TimelineFragment.needBlockTipUniqueKey && !TextUtils.isEmpty(pendingBlockTipKey)) {
            BTEngine.singleton().getSpMgr().setTipInBlackList(pendingBlockTipKey);
        }
        TimelineFragment.needBlockTipUniqueKey = false;
        pendingBlockTipKey = null;
        if (bars != null) {
            for (int i = 0; i < bars.size(); i++) {
                TimelineBaseBar bar = bars.valueAt(i);
                bar.onResume();
            }
        }
    }

    /**
     * Example: a finished-upload tip shown while the header is visible sets uploadDoneToDisappear.
     * Leaving the page then resets the upload counters, so the done tip does not come back. If the
     * upload bar was tapped instead, this one pause keeps the state and only clears uploadClicked.
     */
    public void onPause() {
        if (!uploadClicked) {
            if (uploadDoneToDisappear) {
                uploadDoneToDisappear = false;
                resetUploadState();
            }
        } else {
            uploadClicked = false;
        }
        if (bars != null) {
            for (int i = 0; i < bars.size(); i++) {
                TimelineBaseBar bar = bars.valueAt(i);
                bar.onPause();
            }
        }
    }

    /**
     * bars must already exist, via attach or getBarSize. A second bar with the same invite state
     * replaces the first in the array.
     */
    public void addBar(TimelineBaseBar bar) {
        if (bar == null) {
            return;
        }
        bar.setOnTimelineTipClickListener(this);
        bar.setTimelineShareListener(this);
        bar.setInviteBarDelegate(this);
        bars.put(bar.getInviteState(), bar);
    }

    /**
     * Creates the array on demand, so it returns 0 rather than failing before attach.
     */
    public int getBarSize() {
        if (bars == null) {
            bars = new SparseArray<>();
        }
        return bars.size();
    }

    /**
     * Only redraws when both the new pick and the shown item have priority 40 (relative invite
     * tips). This lets the rotating invite text move on without disturbing other tips.
     */
    public void checkInviteBarNeedUpdate(BabyData babyData) {
        TimeLineTipMgr.InviteItem item = pickInviteItem(babyData);
        if (item != null && currentInviteItem != null
                && item.priority == 40
                && currentInviteItem.priority == 40) {
            updateBar(item);
        }
    }

    public void updateBar(BabyData babyData) {
        updateBar(pickInviteItem(babyData));
    }

    public void updateBar(BabyData babyData, boolean flag) {
        updateBar(pickInviteItemWithFlag(babyData, flag));
    }

    /**
     * With no container the call is ignored and currentInviteItem stays unchanged. With no bars,
     * the item is still stored for click handling but nothing is drawn.
     */
    public void updateBar(TimeLineTipMgr.InviteItem inviteItem) {
        if (container == null) {
            return;
        }
        currentInviteItem = inviteItem;
        if (bars == null) {
            return;
        }

        hideAllBars();
        if (inviteItem == null) {
            return;
        }
        int state = inviteItem.state;
        // key of the bar that shows this item, may differ from the item state
        int barState = state;
        if (isBabyStoryState(state)) {
            barState = 9;
        } else if (isUpload(state)) {
            barState = 8;
        } else if (state == 7) {//活动activity
            long tipId = V.tl(inviteItem.inviteTipId);
            if (tipId > 0) {
                TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
                // The first show time of an activity tip is written only once per baby and tip id.
                // Later redraws keep the original time.
                long createTime = mgr.getActivityTimelineTipShowTimeInMap(container.getCurBid(), tipId);
                if (createTime <= 0) {
                    mgr.addActivityTimelineTipShowTimeToMap(container.getCurBid(), tipId);
                }
            }
            if (inviteItem.style != 10
                    && inviteItem.style != 11) {
                barState = 3;
            }
            if (inviteItem.style == 12) {
                barState = 18;
            }
        }

        TimelineBaseBar sameBar = bars.get(barState);
        // Any key with no registered bar falls back to bar 3, so an item can be drawn by a generic
        // bar.
        if (sameBar == null) {
            sameBar = bars.get(3);
        }
        if (sameBar != null) {
            sameBar.updateBar(inviteItem);
            logBarView(sameBar, inviteItem);
        }
        // Upload items also refresh the upload counters, and that can rewrite
        // currentInviteItem.state to 11 or 12.
        if (isUpload(state)) {
            onUploadDone();
        }
    }

    /**
     * Baby story views are tracked as "BabyStory". Other bars are tracked as "Tip", and a PPT item
     * (state 17) adds a status of 1 or 0 from the stored tip status of type 2.
     */
    private void logBarView(TimelineBaseBar bar, TimeLineTipMgr.InviteItem inviteItem) {
        View barView = bar.getRootView();
        if (barView != null) {
            if (barView instanceof BBStoryInviteBar) {
                AliAnalytics.instance.monitorTimelineView(barView, getPageNameWithId(), inviteItem.logTrackInfoV2, AliAnalytics.getTimeLineTipExtInfo(inviteItem.inviteTipId, "BabyStory"),inviteItem.adTrackApiList);
            } else {
                HashMap<String, String> trackMap = AliAnalytics.getTimeLineTipExtInfo(inviteItem.inviteTipId, "Tip");
                if (inviteItem.state == 17 && bar.inviteBarDelegate != null) {
                    int vlogState = BTEngine.singleton().getTimeLineTipMgr().getTipStatus(bar.inviteBarDelegate.getCurBid(), 0L, 2) == 1 ? 1 : 0;
                    trackMap.put("status", vlogState + "");
                }
                AliAnalytics.instance.monitorTimelineView(barView, getPageNameWithId(), inviteItem.logTrackInfoV2, trackMap,inviteItem.adTrackApiList);
            }
        }
    }

    private void hideAllBars() {
        for (int i = 0; i < bars.size(); i++) {
            bars.valueAt(i).hideView();
        }
    }

    /**
     * Counts default to 0 when the baby has no local state. The bar at key 8 is cast without a
     * check, so only a TimelineUploadBar may be registered under 8.
     */
    public void onUploadDone() {
        if (container == null || bars == null) {
            return;
        }

        int doneCount = 0, waitCount = 0, failCount = 0, createCount = 0;
        ActivityLocalState als = ActivityMgr.getActivityLocalStateByBid(container.getCurBid());
        if (als != null) {
            doneCount = als.doneCount;
            failCount = als.failCount;
            waitCount = als.waitCount;
            createCount = als.createCount;
        }
        TimelineBaseBar sameBar = bars.get(8);
        if (sameBar != null) {
            TimelineUploadBar uploadBar = ((TimelineUploadBar) sameBar);
            uploadBar.onUploadDone(doneCount, waitCount, failCount, createCount);
        }
        BTLog.d("TimelineFragment", "onUploadDone: doneCount = " + doneCount +
                " failCount = " + failCount + " waitCount = " + waitCount + " createCount = " + createCount);

        // Pending creates, failures or waits win over finished ones. Example: create 0, fail 0,
        // wait 2 gives state 12. Only done 3 gives 11 and arms the disappear flag if the header is
        // shown. All zero leaves the state unchanged.
        if (createCount <= 0) {
            if (failCount > 0) {
                uploadDoneToDisappear = false;
                if (currentInviteItem != null) {
                    currentInviteItem.state = 12;
                }
            } else if (waitCount > 0) {
                uploadDoneToDisappear = false;
                if (currentInviteItem != null) {
                    currentInviteItem.state = 12;
                }
            } else if (doneCount > 0) {
                if (currentInviteItem != null) {
                    currentInviteItem.state = 11;
                }
                if (container.headViewIsShow()) {
                    uploadDoneToDisappear = true;
                }
            }
        } else {
            uploadDoneToDisappear = false;
            if (currentInviteItem != null) {
                currentInviteItem.state = 12;
            }
        }

    }


    /**
     * Showing hides every other bar and redraws the upload bar with a null item. Hiding touches
     * only upload bars.
     */
    public void setUploadBarVisible(boolean show) {
        if (bars == null) {
            return;
        }
        TimelineBaseBar bar;
        for (int i = 0; i < bars.size(); i++) {
            bar = bars.valueAt(i);
            if (show && !(bar instanceof TimelineUploadBar)) {
                bar.hideView();
            }
            if (bar instanceof TimelineUploadBar) {
                if (show) {
                    bar.updateBar(null);
                    bar.showView();
                } else {
                    bar.hideView();
                }
            }
        }
    }

    /**
     * Progress goes straight to the upload bar's view. Nothing happens if key 8 holds another view
     * type.
     */
    public void setUploadProgress(int progress) {
        if (bars == null) {
            return;
        }

        TimelineBaseBar sameBar = bars.get(8);
        if (sameBar != null) {
            View view = sameBar.getRootView();
            if (view instanceof TimelineUploadBarView) {
                ((TimelineUploadBarView) view).uploading(progress);
            }
        }
    }

    /**
     * Shows every TimelineInviteBar and hides every other bar. currentInviteItem is not changed.
     */
    public void setInviteBarVisible() {
        if (bars == null) {
            return;
        }
        TimelineBaseBar bar;
        for (int i = 0; i < bars.size(); i++) {
            bar = bars.valueAt(i);
            if (bar instanceof TimelineInviteBar) {
                bar.showView();
            } else {
                bar.hideView();
            }
        }
    }

    /**
     * Returns true only for a positive related activity id equal to actId, so 0 or negative ids
     * never match.
     */
    public boolean checkBBStoryIdIsEquals(long actId) {
        if (bars == null) {
            return false;
        }

        TimelineBaseBar sameBar = bars.get(9);
        if (sameBar instanceof TimelineBBStoryBar) {
            View barView = sameBar.getRootView();
            if (barView instanceof BBStoryInviteBar) {
                if (((BBStoryInviteBar) barView).relateActId > 0 &&
                        ((BBStoryInviteBar) barView).relateActId == actId) {
                    return true;
                }
            }
        }
        return false;
    }

    public void setBBStoryBarVisible(boolean visible) {
        if (bars == null) {
            return;
        }
        TimelineBaseBar sameBar = bars.get(9);
        if (sameBar instanceof TimelineBBStoryBar) {
            if (visible) {
                sameBar.showView();
            } else {
                sameBar.hideView();
            }
        }
    }

    /**
     * Only visible bars are asked to check their messages.
     */
    public void onScrollToTop() {
        if (bars == null) {
            return;
        }
        TimelineBaseBar bar;
        for (int i = 0; i < bars.size(); i++) {
            bar = bars.valueAt(i);
            if (bar.isVisible()) {
                bar.checkMessageIsExist();
            }
        }
    }

    public void clickInviteTipLog() {
        if (currentInviteItem == null) {
            return;
        }
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
    }


    /**
     * The state checks for 14, 17 and 20 run before any type checks, so those states take their
     * own routes whatever view the bar holds.
     */
    @Override
    public void onBtnClick(TimelineBaseBar bar) {
        if (container == null || currentInviteItem == null) {
            return;
        }
        View view = bar.getRootView();
        int state = currentInviteItem.state;
        if (state == 14) {
            openPreviewMediaPicker();
        } else if (state == 17) {
            if (view != null) {
                openPptEditor(bar, view.getContext());
            }
        } else if (state == 20) {
            openUploadPage();
        } else if (view instanceof TimelineInviteBarView) {
            handleInviteBarClick(state, (TimelineInviteBarView) view);
        } else if (bar instanceof TimelineWebPBar) {
            openQbbUrl(((TimelineWebPBar)bar).getQbbUrl());

        }
    }

    /**
     * The root view is used only for its context, for the intent and for the ad monitor call.
     */
    private void handleInviteBarClick(int state, TimelineInviteBarView view) {
        View barView = view.getRootView();
        if (state == 8) {
            container.getTimelineFragment().toUploadRecoder();
        } else if (state == 7) {
            // An activity tip with no link does nothing, not even logging. The click is logged
            // only when track info exists, while the ad monitor click (kind 2) is always sent.
            if (currentInviteItem == null || TextUtils.isEmpty(currentInviteItem.qbbUrl)) {
                return;
            }
            if (!TextUtils.isEmpty(currentInviteItem.logTrackInfoV2)) {
                HashMap<String, String> trackMap = AliAnalytics.getTimeLineTipExtInfo(null, "ActivityTip");
                AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", currentInviteItem.logTrackInfoV2, trackMap);
            }
            AdMonitor.addMonitorLog(barView.getContext(), currentInviteItem.adTrackApiList, 2);
            BTUrl flurl = BTUrl.parser(currentInviteItem.qbbUrl);
            if (flurl != null) {
                container.getTimelineFragment().loadBTUrl(flurl,null,0);
            }
        } else if (state == 2) {
            container.getTimelineFragment().jumpToVaccineList(-1);
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
        } else if (state == 13) {
            Intent intent = new Intent(barView.getContext(), BabyCreateActivity.class);
            intent.putExtra("bid", container.getCurBid());
            intent.putExtra("is_from_pgnt_main", true);
            // Opens the create screen for this baby with request code 224, so the result returns
            // to the timeline fragment.
            container.getTimelineFragment().startActivityForResult(intent, 224);
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
        } else if (state == 21) {
            container.goUpload();
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
        } else {
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
            String inviteText = view.getInviteTipStr();
            if (!TextUtils.isEmpty(inviteText)) {
                // The mom check runs first, so text that contains both the mom and the dad words
                // invites mom. Empty or unmatched text falls back to invite(true, false, false).
                if (inviteText.contains(getResString(R.string.str_baby_mom)) || inviteText.equals(getResString(R.string.str_timeline_invite_pgnt_mom_des))) {
                    container.getTimelineFragment().invite(false, false, true);
                } else if (inviteText.contains(getResString(R.string.str_baby_dad)) || inviteText.equals(getResString(R.string.str_timeline_invite_pgnt_dad_des))) {
                    container.getTimelineFragment().invite(false, true, false);
                } else {
                    container.getTimelineFragment().invite(true, false, false);
                }
            } else {
                container.getTimelineFragment().invite(true, false, false);
            }
        }
    }

    private void openUploadPage() {
        container.getTimelineFragment().toUpload();
        HashMap<String, String> strMap = AliAnalytics.getTimeLineTipExtInfo("L09", null);
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, strMap);
    }

    private void openPreviewMediaPicker() {
        container.getTimelineFragment().toPreviewMediaPicker();
        HashMap<String, String> strMap = AliAnalytics.getTimeLineTipExtInfo("L07", null);
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, strMap);
    }

    private void openPptEditor(TimelineBaseBar bar, Context context) {
        long inviteIdTl = V.tl(currentInviteItem.inviteTipId);
        // Uses the PPT item's own id when present. Otherwise the tip id goes through V.tl, as
        // elsewhere.
        long pptTempId = currentInviteItem.pptItem != null ?
                currentInviteItem.pptItem.pptId : inviteIdTl;
        Intent intent = PPTEditActivity.buildIntent(context,
                container.getCurBid(), pptTempId);
        container.getTimelineFragment().startActivity(intent);
        FragmentActivity activity = container.getTimelineFragment().getActivity();
        if (activity != null) {
            activity.overridePendingTransition(R.anim.activity_scale_in,
                    R.anim.fake_anim);
        }
        if (bars != null && bar instanceof TimelinePPTBar) {
            ((TimelinePPTBar) bar).addPPTLog("Click", "Tip", null);
        }
    }

    /**
     * Reads currentInviteItem without a null check, so callers must already have checked it, as
     * onBtnClick and onTipClick do.
     */
    private void openQbbUrl(String uri) {
        if (container == null) {
            return;
        }
        container.getTimelineFragment().onQbb6Click(uri);
        String logInfo = currentInviteItem.logTrackInfoV2;
        HashMap<String, String> properties = AliAnalytics.getTimeLineTipExtInfo(null,"ActivityTip");
        AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", logInfo, properties);
    }

    @Override
    public void onTipClick(TimelineBaseBar bar) {
        if (container == null || currentInviteItem == null) {
            return;
        }
        int state = currentInviteItem.state;
        View view = bar.getRootView();
        // Tapping the upload bar stops the next onPause from resetting counters and cancels any
        // pending disappear. The log always uses the fixed upload tip id.
        if (bar instanceof TimelineUploadBar) {
            uploadClicked = true;
            uploadDoneToDisappear = false;
            HashMap<String, String> paras = new HashMap<>();
            paras.put("tipId", String.valueOf(-65535));
            paras.put("Type", "uploadTip");
            AliAnalytics.logTimeLineV3(getPageNameWithId(), "Click", null, paras);
            container.getTimelineFragment().toUploadRecoder();
        } else if (view instanceof BBStoryInviteBar) {
            BBStoryInviteBar babyStoryBar = ((BBStoryInviteBar) view);
            // Status 0 opens the story link. Any other status opens the related activity only when
            // relateActId is at least 0.
            if (babyStoryBar.status == 0) {
                container.getTimelineFragment().onQbb6Click(babyStoryBar.getQbb6Url());
            } else if (babyStoryBar.relateActId > -1) {
                container.getTimelineFragment().toActivityDetail(babyStoryBar.relateActId, false);
            }
        } else if (bar instanceof TimelineCStyleBar) {
            if (view instanceof TimelineCStyleView) {
                TimelineCStyleView cStyleView = (TimelineCStyleView) view;
                BTUrl qbb6Url = BTUrl.parser(cStyleView.getQbbUrl());
                if (qbb6Url != null) {
                    // Only a template-store link records the key. onResume blacklists it if the
                    // fragment sets the block flag.
                    if (qbb6Url.isBBStoryTemplateStore()) {
                        pendingBlockTipKey = cStyleView.getUniqueKey();
                    }
                }
            }
            openQbbUrl(((TimelineCStyleBar) bar).getQbbUrl());
        }
    }

    private TimeLineTipMgr.InviteItem pickInviteItem(BabyData babyData) {
        return pickInviteItemWithFlag(babyData, false);
    }

    /**
     * Merges the cascade pick with the throttled list top. On a priority tie the list item wins
     * (see higherPriorityItem). isEverOnStop only affects the finished-upload case in
     * getUploadStateItem.
     */
    private TimeLineTipMgr.InviteItem pickInviteItemWithFlag(BabyData babyData, boolean isEverOnStop) {
        if (container == null || container.getTimelineFragment() == null) {
            return null;
        }

        List<TimeLineTipMgr.InviteItem> inviteList = buildInviteList(babyData);
        TimeLineTipMgr.InviteItem inviteItem = chooseInviteItem(babyData, isEverOnStop);
        TimeLineTipMgr.InviteItem lastTopItem = null;
        if (ArrayUtils.isNotEmpty(inviteList)) {
            lastTopItem = pickTopInviteItem(inviteList);
        }
        if (lastTopItem != null) {
            if (inviteItem == null) {
                inviteItem = lastTopItem;
            } else {
                inviteItem = higherPriorityItem(inviteItem, lastTopItem);
            }
        }

        // Example: a waiting upload (state 12, priority 10000) beats a baby story list item. If
        // that story's tip id is 0, its stored tip of type 4 is deleted. inviteItem cannot be null
        // here because lastTopItem was just merged in.
        if (lastTopItem != null && lastTopItem.state == 9) {
            if (inviteItem.state == 12) {
                if (lastTopItem != null && V.tl(lastTopItem.inviteTipId, -1L) == 0) {
                    BTEngine.singleton().getTimeLineTipMgr().deleteTip(container.getCurBid(), 4);
                }
            }
        }
        return inviteItem;
    }

    private TimeLineTipMgr.InviteItem pickTopInviteItem(List<TimeLineTipMgr.InviteItem> candidates) {
        // Sorts in place by descending priority. Collections.sort is stable, so equal priorities
        // keep the build order: activity tips, baby story, PPT, vlog.
        Collections.sort(candidates, new Comparator() {

			@Override
			public int compare(Object o1, Object o2) {
				return compareInviteItems((TimeLineTipMgr.InviteItem)o1, (TimeLineTipMgr.InviteItem)o2);
			}
            public int compareInviteItems(TimeLineTipMgr.InviteItem o1, TimeLineTipMgr.InviteItem o2) {
                return -(o1.priority - o2.priority);
            }
        });


        TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
        long lastDisplayTime = mgr.getLastTipCloseTime(getCurBid());
        long now = System.currentTimeMillis();
        TimeLineTipMgr.InviteItem displayItem = null;
        for (TimeLineTipMgr.InviteItem inviteItem : candidates) {
            // Example: a tip closed 10 minutes ago (600000 ms) skips an item that needs 3600000 ms
            // and logs it with reason 5. It then takes the next item whose interval has passed,
            // even if that item has a lower priority. Returns null if none qualify.
            if (now - lastDisplayTime >= inviteItem.tipInternalDuration) {
                displayItem = inviteItem;
                break;
            } else {
                TimeLineTipMgr.logTipNotShow(getCurBid(), inviteItem.inviteTipId, inviteItem.inviteType, 5);
            }
        }
        return displayItem;
    }

    /**
     * Returns null, not an empty list, when forceCreateInviteTip is set. Baby story, PPT and vlog
     * tips are only gathered when timeline recommendation is on, while activity tips are always
     * gathered.
     */
    private List<TimeLineTipMgr.InviteItem> buildInviteList(BabyData babyData) {
        if (MainTabConfig.forceCreateInviteTip) {
            return null;
        }
        long bid = container.getCurBid();
        String nickname = getBabyNickName();
        boolean isOnTimelineRecommendSettingOn = BTEngine.singleton().getConfig().isTimelineRecommendOn();
        List<TimeLineTipMgr.InviteItem> activityTips = BTEngine.singleton().getTimeLineTipMgr().getActivityTips(bid, nickname);
        TimeLineTipMgr.InviteItem bbStoryItem = null;
        PPTItem pptItem = null;
        TimeLineTipMgr.InviteItem vlogTip = null;
        if (isOnTimelineRecommendSettingOn) {
            bbStoryItem = BTEngine.singleton().getTimeLineTipMgr().getBBStory(babyData, bid, nickname);
            pptItem = BTEngine.singleton().getTimeLineTipMgr().getPPTItem(bid);
            vlogTip = BTEngine.singleton().getTimeLineTipMgr().getVLogTip(bid, nickname);
        }


        List<TimeLineTipMgr.InviteItem> candidates = new ArrayList<>();

        if (activityTips != null) {
            candidates.addAll(activityTips);
        }

        if (bbStoryItem != null) {
            candidates.add(bbStoryItem);
        }

        if (pptItem != null) {
            // Wraps the PPT item as state 17 with a null tip id. openPptEditor and onTipClosed
            // then rely on pptItem rather than on the id.
            TimeLineTipMgr.InviteItem inviteItem = new TimeLineTipMgr.InviteItem();
            inviteItem.tipInternalDuration = pptItem.tipInternalDuration;
            inviteItem.priority = pptItem.displayPriority;
            inviteItem.inviteType = "L08";
            inviteItem.pptItem = pptItem;
            inviteItem.inviteTipId = null;
            inviteItem.state = 17;
            inviteItem.logTrackInfoV2 = pptItem.logTrackInfo;
            inviteItem.adTrackApiList = pptItem.adTrackApiList;
            candidates.add(inviteItem);
        }

        if (vlogTip != null) {
            candidates.add(vlogTip);
        }

        return candidates;
    }

    /**
     * A strictly greater priority keeps item1. Otherwise item2 wins, so equal priorities favour
     * the second argument.
     */
    private TimeLineTipMgr.InviteItem higherPriorityItem(TimeLineTipMgr.InviteItem item1, TimeLineTipMgr.InviteItem item2) {
        if (item1.priority > item2.priority) {
            return item1;
        }
        return item2;
    }

    /**
     * Fixed cascade where the first hit wins: upload state (10000/400), go-upload 81, pregnancy
     * 100, fd tip 101, today's vaccine 80, any vaccine 70, non-today birthdays or special day 60,
     * and finally the relative invite 40. The numbers matter only when compared with list items in
     * pickInviteItemWithFlag.
     */
    private TimeLineTipMgr.InviteItem chooseInviteItem(BabyData babyData, boolean isEverOnStop) {
        if (container == null) {
            return null;
        }

        if (babyData == null) {
            babyData = getCurrentBaby();
        }

        TimeLineTipMgr.InviteItem inviteItem = getUploadStateItem(isEverOnStop);
        if (inviteItem != null) {
            return inviteItem;
        }
        long bid = container.getCurBid();
        if (!MainTabConfig.forceCreateInviteTip) {
            inviteItem = TimelineGoUploadHelper.getGoUploadTip(LifeApplication.instance
                    , bid, container.getLastActUploadTime());
        }
        if (inviteItem != null) {
            inviteItem.priority = 81;
            return inviteItem;
        }
        // Needs a pregnancy of at least 35 weeks, registered before today and with the baby in
        // good standing. The item has a fixed tip id and a button title.
        if (isPregnantReadyForTip(babyData)) {
            TimeLineTipMgr.InviteItem pregnantItem = new TimeLineTipMgr.InviteItem();
            pregnantItem.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
            pregnantItem.state = 13;
            pregnantItem.priority = 100;
            pregnantItem.title = getResString(R.string.str_pregnant_change_mode_title);
            pregnantItem.inviteTipId = "L06";
            pregnantItem.btnTitle = getResString(R.string.str_timeline_borned);
            return pregnantItem;
        }
        String nickname = getBabyNickName();
        boolean isOnTimelineRecommendSettingOn = BTEngine.singleton().getConfig().isTimelineRecommendOn();
        // The fd tip is only consulted when timeline recommendation is on. With it off, the
        // cascade goes on to vaccines.
        if (isOnTimelineRecommendSettingOn) {
            inviteItem = container.getTimelineFragment().getFdTip();
        }

        if (inviteItem != null) {
            inviteItem.priority = 101;
            return inviteItem;
        }
        if (!MainTabConfig.forceCreateInviteTip) {
            TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
            inviteItem = mgr.getVaccItem(babyData, bid, nickname);
            if (inviteItem != null && inviteItem.isToday) {
                inviteItem.priority = 80;
                return inviteItem;
            }

            // Reaching this call means the first vaccine item was missing or not for today, so any
            // vaccine item found here is ranked below a today one.
            inviteItem = mgr.getVaccItem(babyData, bid, nickname);
            if (inviteItem != null) {
                inviteItem.priority = 70;
                return inviteItem;
            }

            inviteItem = mgr.getSpecailBirthDay(babyData, nickname);
            if (inviteItem != null && !inviteItem.isToday) {
                inviteItem.priority = 60;
                return inviteItem;
            }

            inviteItem = mgr.getSpecailLunarBirthDay(babyData, nickname);
            if (inviteItem != null && !inviteItem.isToday) {
                inviteItem.priority = 60;
                return inviteItem;
            }

            inviteItem = getSpecialDayItem(babyData);
            if (inviteItem != null && !inviteItem.isToday) {
                inviteItem.priority = 60;
                return inviteItem;
            }
        }

        inviteItem = getRelativeInviteItem(babyData);
        if (inviteItem != null) {
            inviteItem.priority = 40;
        }
        return inviteItem;

    }


    private boolean isPregnantReadyForTip(BabyData babyData) {
        return BabyDataUtils.isPregnancy(babyData)
                && BTDateUtils.isPregnant35Weeks(babyData)
                && isRegisteredBefore(babyData)
                && BabyDataUtils.isBabyAllRight(babyData);
    }

    /**
     * Waiting or failed uploads and pending creates give the same state-12 item. A finished-only
     * state gives state 11, unless the flag and uploadDoneToDisappear are both set. Then the
     * counters are reset in the background, null is returned and the cascade continues.
     */
    private TimeLineTipMgr.InviteItem getUploadStateItem(boolean upgraded) {
        int doneCount = 0, waitCount = 0, failCount = 0, createCount = 0;
        ActivityLocalState als = ActivityMgr.getActivityLocalStateByBid(container.getCurBid());
        if (als != null) {
            doneCount = als.doneCount;
            failCount = als.failCount;
            waitCount = als.waitCount;
            createCount = als.createCount;
        }

        TimeLineTipMgr.InviteItem item = null;
        if (waitCount > 0 || failCount > 0) {
            item = new TimeLineTipMgr.InviteItem();
            item.priority = 10000;
            item.state = 12;
            item.inviteTipId = String.valueOf(-65535);
            item.inviteType = "uploadTip";
            return item;
        } else if (createCount > 0) {
            item = new TimeLineTipMgr.InviteItem();
            item.priority = 10000;
            item.state = 12;
            item.inviteTipId = String.valueOf(-65535);
            item.inviteType = "uploadTip";
            return item;
        } else if (doneCount > 0) {
            if (upgraded && uploadDoneToDisappear) {
                uploadDoneToDisappear = false;
                resetUploadState();
            } else {
                item = new TimeLineTipMgr.InviteItem();
                item.priority = 400;
                item.state = 11;
                item.inviteTipId = String.valueOf(-65535);
                item.inviteType = "uploadTip";
                return item;
            }
        }
        return null;
    }

    /**
     * False for a null baby or registration time, and false when registration happened today.
     */
    private boolean isRegisteredBefore(BabyData babyData) {
        return babyData != null && babyData.getRegTime() != null
                && !TimeUtils.isTheSameDay(System.currentTimeMillis(), babyData.getRegTime().getTime());
    }


    private TimeLineTipMgr.InviteItem getSpecialDayItem(BabyData babyData) {
        if (container == null) {
            return null;
        }
        if (babyData == null || babyData.getBirthday() == null) {
            return null;
        }
        if (container.getTimelineFragment() == null) {
            return null;
        }
        return BTEngine.singleton().getTimeLineTipMgr().getInviteItemWithSpecialDay(babyData, getBabyNickName());
    }

    /**
     * Advances the rotation by one step at most once per second. A pending manual change while a
     * relative tip is shown keeps the index and clears the flag. Example: size 6, index 5, more
     * than 1000 ms since the last pick gives 6, which wraps to 0. Force-create mode or the copy
     * dialog pins the index to 1.
     */
    private int nextTextIndex(List<String> invites, int textIndex) {
        boolean isCurrentRelativeTip = false;
        if (currentInviteItem != null && currentInviteItem.priority == 40) {
            isCurrentRelativeTip = true;
        }
        //不手动触发刷新也不用更新index了
        if (invitationTipChanged && isCurrentRelativeTip) {
            invitationTipChanged = false;
        } else if (SystemClock.elapsedRealtime() - lastElapsedTime >= 1000 && !copyRelativeReturn) {
            textIndex++;
        } else {
            copyRelativeReturn = false;
        }
        if (textIndex >= invites.size()) {
            textIndex = 0;
        }
        if (MainTabConfig.forceCreateInviteTip) {
            textIndex = 1;
        }
        if (showCopyDialog) {
            textIndex = 1;
        }
        return textIndex;
    }

    /**
     * While set, nextTextIndex always returns index 1.
     */
    private boolean showCopyDialog = false;

    /**
     * Returns null for a missing or not-all-right baby, or on the due date. Pregnancies take the
     * pregnancy branch. Five or more relatives always give the default item, with no rotation.
     */
    private TimeLineTipMgr.InviteItem getRelativeInviteItem(BabyData babyData) {
        if (babyData == null) {
            return null;
        }
        if (!BabyDataUtils.isBabyAllRight(babyData)) {
            return null;
        }
        long bid = V.tl(babyData.getBID(), 0L);
        TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
        if (BabyDataUtils.isPregnancy(babyData)) {
            return getPregnancyInviteItem(babyData);
        } else if (!BTDateUtils.isDueDate(babyData.getBirthday())) {
            int relatives = V.ti(babyData.getRelativesNum(), 0);
            if (relatives >= 5) {
                return mgr.getDefaultInviteItem();
            }

            List<Relative> relativeList = BTEngine.singleton().getBabyMgr().getRelativeList(bid);

            int relationship = V.ti(babyData.getRelationship(), -1);
            int relationCode = ConfigUtils.getRelaCode(relationship);
            boolean isInitMom = false;
            boolean isInitDad = false;
            boolean isInitKols = false;
            // The user's own relation code seeds the flags: 0 sets mom and the kols flag, 1 sets
            // dad, and any other code leaves all three false.
            if (relationCode == 0) {
                isInitDad = false;
                isInitMom = true;
                isInitKols = true;
            } else if (relationCode == 1) {
                isInitDad = true;
                isInitMom = false;
                isInitKols = false;
            }

            if (relatives > 1) {
                // With more than one relative but no loaded list, no tip is shown. Otherwise any
                // relative with code 0 or 1 marks mom or dad as present.
                if (ArrayUtils.isEmpty(relativeList)) {
                    return null;
                }
                Relative relative;
                int relativeCode;
                for (int index = 0; index < relativeList.size(); index++) {
                    relative = relativeList.get(index);
                    if (relative != null && relative.getRelationship() != null) {
                        relativeCode = ConfigUtils.getRelaCode(relative.getRelationship());
                        if (relativeCode == 0) {
                            isInitMom = true;
                        } else if (relativeCode == 1) {
                            isInitDad = true;
                        }
                    }
                }
            }
            String text;
            String tempStr;
            List<String> invites = new ArrayList<>();
            tempStr = fillWhoLoveBabyTexts(invites, isInitKols, isInitMom, isInitDad);
            textIndex = nextTextIndex(invites, textIndex);
            // The pick time is saved so a second pick within one second keeps the same text.
            lastElapsedTime = SystemClock.elapsedRealtime();
            text = ArrayUtils.getItem(invites, textIndex);
            if (!TextUtils.isEmpty(text)) {
                // Only the tempStr text gets its own item text. Any other text uses the default
                // item. A null tempStr never matches, and an empty tempStr never matches because
                // empty text is filtered out first.
                if (text.equals(tempStr)) {
                    return mgr.getDefaultInviteItemWithStr(text);
                } else {
                    return mgr.getDefaultInviteItem();
                }
            }
        }
        return null;
    }

    /**
     * Fills the rotation list and returns the special text, which may be null or empty, used by
     * getRelativeInviteItem to pick the item kind. Repeating entries sets how often each line
     * appears.
     */
    private String fillWhoLoveBabyTexts(List<String> invites, boolean isInviteKols, boolean isInitMom, boolean isInitDad) {
        String tempStr = null;

        if (!isInitMom) {
            boolean shouldShowDialog = BTEngine.singleton().getSpMgr().getParentFirstShowTime(false);
            // When the parent first-show check is false, who_love_baby_7 fills every odd slot (1,
            // 3, 5). Otherwise tempStr is empty and the list only rotates the plain lines.
            if (!shouldShowDialog) {
                tempStr = getResString(R.string.who_love_baby_7);
                invites.add(getResString(R.string.who_love_baby_6));
                invites.add(tempStr);
                invites.add(getResString(R.string.who_love_baby_0));
                invites.add(tempStr);
                invites.add(getResString(R.string.who_love_baby_5));
                invites.add(tempStr);
            } else {
                tempStr = "";
                invites.add(getResString(R.string.who_love_baby_6));
                invites.add(getResString(R.string.who_love_baby_0));
                invites.add(getResString(R.string.who_love_baby_5));
                invites.add(getResString(R.string.who_love_baby_6));
                invites.add(getResString(R.string.who_love_baby_0));
                invites.add(getResString(R.string.who_love_baby_5));
            }
        } else {
            // The mom-present branch has a special line only while no dad is known. With dad
            // known, tempStr stays null.
            if (!isInitDad) {
                tempStr = getResString(R.string.who_love_baby_8);
            }
            if (isInviteKols) {
                if (!isInitDad) {
                    boolean needShowDialog = BTEngine.singleton().getSpMgr().getParentFirstShowTime(true);
                    if (needShowDialog) {
                        invites.add(getResString(R.string.who_love_baby_6));
                        invites.add(getResString(R.string.who_love_baby_3));
                        invites.add(getResString(R.string.who_love_baby_5));
                        invites.add(getResString(R.string.who_love_baby_0));
                        invites.add(getResString(R.string.who_love_baby_3));
                        invites.add(getResString(R.string.who_love_baby_5));
                        invites.add(getResString(R.string.who_love_baby_3));
                        invites.add(getResString(R.string.who_love_baby_6));
                    } else {
                        invites.add(getResString(R.string.who_love_baby_6));
                        invites.add(tempStr);
                        invites.add(getResString(R.string.who_love_baby_3));
                        invites.add(getResString(R.string.who_love_baby_0));
                        invites.add(tempStr);
                        invites.add(getResString(R.string.who_love_baby_3));
                        invites.add(getResString(R.string.who_love_baby_5));
                        invites.add(tempStr);
                        invites.add(getResString(R.string.who_love_baby_3));
                    }
                } else {
                    invites.add(getResString(R.string.who_love_baby_6));
                    invites.add(getResString(R.string.who_love_baby_3));
                    invites.add(getResString(R.string.who_love_baby_0));
                    invites.add(getResString(R.string.who_love_baby_5));
                    invites.add(getResString(R.string.who_love_baby_3));
                    invites.add(getResString(R.string.who_love_baby_6));
                    invites.add(getResString(R.string.who_love_baby_0));
                    invites.add(getResString(R.string.who_love_baby_3));
                    invites.add(getResString(R.string.who_love_baby_5));
                }
            } else if (!isInitDad) {
                boolean needShowDialog = BTEngine.singleton().getSpMgr().getParentFirstShowTime(true);
                if (needShowDialog) {
                    invites.add(getResString(R.string.who_love_baby_6));
                    invites.add(getResString(R.string.who_love_baby_0));
                    invites.add(getResString(R.string.who_love_baby_5));
                    invites.add(getResString(R.string.who_love_baby_6));
                    invites.add(getResString(R.string.who_love_baby_0));
                    invites.add(getResString(R.string.who_love_baby_5));
                } else {
                    invites.add(getResString(R.string.who_love_baby_6));
                    invites.add(tempStr);
                    invites.add(getResString(R.string.who_love_baby_0));
                    invites.add(getResString(R.string.who_love_baby_5));
                    invites.add(tempStr);
                    invites.add(getResString(R.string.who_love_baby_6));
                    invites.add(getResString(R.string.who_love_baby_0));
                    invites.add(tempStr);
                    invites.add(getResString(R.string.who_love_baby_5));
                }
            } else {
                invites.add(getResString(R.string.who_love_baby_6));
                invites.add(getResString(R.string.who_love_baby_0));
                invites.add(getResString(R.string.who_love_baby_5));
            }
        }
        return tempStr;
    }

    /**
     * The flags are set from relation codes: code 0 sets isInviteDad and code 1 sets isInviteMom.
     * With one relative or none only the user's own code counts. With more, every relative in the
     * list is scanned.
     */
    private TimeLineTipMgr.InviteItem getPregnancyInviteItem(BabyData babyData) {
        TimeLineTipMgr.InviteItem inviteItem = null;
        TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
        List<Relative> relativeList = BTEngine.singleton().getBabyMgr().getRelativeList(container.getCurBid());
        int relationship = V.ti(babyData.getRelationship(), -1);
        int relatives = V.ti(babyData.getRelativesNum(), 0);
        boolean isInviteMom = false;
        boolean isInviteDad = false;
        if (relatives <= 1) {
            int relationCode = ConfigUtils.getRelaCode(relationship);
            if (relationCode == 0) {
                isInviteDad = true;
                isInviteMom = false;
            } else if (relationCode == 1) {
                isInviteMom = true;
                isInviteDad = false;
            }
        } else {
            Relative relative;
            for (int index = 0; index < relativeList.size(); index++) {
                relative = relativeList.get(index);
                if (relative != null && relative.getRelationship() != null && ConfigUtils.getRelaCode(relative.getRelationship()) == 0) {
                    isInviteDad = true;
                } else if (relative != null && relative.getRelationship() != null && ConfigUtils.getRelaCode(relative.getRelationship()) == 1) {
                    isInviteMom = true;
                }
            }
        }
        // Neither flag gives the no-dad-no-mom item, only isInviteMom gives the no-mom item and
        // only isInviteDad gives the no-dad item. Both flags return null, so no pregnancy invite
        // is shown.
        if (isInviteDad == false && isInviteMom == false) {
            inviteItem = mgr.getInviteItemWithNoDadNoMom();
        } else if (isInviteDad == false && isInviteMom == true) {
            inviteItem = mgr.getInviteItemWithNoMom();
        } else if (isInviteDad == true && isInviteMom == false) {
            inviteItem = mgr.getInviteItemWithNoDad();
        }
        return inviteItem;
    }

    public void resetUploadState() {
        // The reset runs on the executor, and getCurBid is read when the task runs. After detach
        // it gives 0.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                BTEngine.singleton().getActivityMgr().resetUploadState(getCurBid());
            }
        });
    }


    private boolean invitationTipChanged;

    /**
     * A true flag makes the next nextTextIndex call keep the current text once, if a relative tip
     * is shown.
     */
    public void needChangeInvitationTip(boolean flag) {
        invitationTipChanged = flag;
    }


    /**
     * Logs a View event for each visible bar, with fields chosen by view type. For upload views it
     * also arms uploadDoneToDisappear only when a done tip (state 11) is shown while the fragment
     * is resumed and visible.
     */
    public void addHeadViewLog() {
        if (!NullUtils.isAnyNull(bars, container, currentInviteItem)) {
            int state = currentInviteItem.state;
            TimelineBaseBar bar;
            View view;
            String logInfo = null;
            for (int index = 0; index < bars.size(); index++) {
                bar = bars.valueAt(index);
                if (bar != null && bar.isVisible()) {
                    view = bar.getRootView();
                    String pageId = getPageNameWithId();
                    if ((view instanceof TimelineInviteBarView) || (view instanceof TimelineCStyleView)) {
                        // Activity tips add their track info and send an ad monitor view of kind
                        // 1, against kind 2 on click.
                        if (state == 7) {
                            logInfo = currentInviteItem.logTrackInfoV2;
                            AdMonitor.addMonitorLog(view.getContext(), currentInviteItem.adTrackApiList, 1);
                        }
                        AliAnalytics.logTimeLineV3(pageId, "View", logInfo, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
                    } else if (view instanceof TimelineUploadBarView) {
                        if (ArrayUtils.isAny(state, 11, 12)) {
                            boolean visible = container.getTimelineFragment().isResumed() &&
                                    container.getTimelineFragment().isVisible();
                            if (state == 11 && visible) {
                                setUploadDoneToDisappear(true);
                            } else {
                                setUploadDoneToDisappear(false);
                            }
                            AliAnalytics.logTimeLineV3(pageId, "View", null, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, currentInviteItem.inviteType));
                        }
                    } else if (view instanceof TimelineOldBabyTipView) {
                        AliAnalytics.logTimeLineV3(pageId, "View", logInfo, AliAnalytics.getTimeLineTipExtInfo(currentInviteItem.inviteTipId, null));
                    } else if (bar instanceof TimelinePPTBar) {
                        ((TimelinePPTBar) bar).addPPTLog("View", "Tip", null);
                    } else if (view instanceof BBStoryInviteBar) {
                        BBStoryInviteBar bbBar = (BBStoryInviteBar) view;
                        // A story bar with status 0 logs the stored story tip's track info, and
                        // status 1 logs the related activity's. Either falls back to null when not
                        // found.
                        if (bbBar.status == 0) {
                            BBStoryTip bbStoryTip = BTEngine.singleton().getTimeLineTipMgr().getBBStoryTip(container.getCurBid());
                            if (bbStoryTip != null) {
                                logInfo = bbStoryTip.getLogTrackInfo();
                            } else {
                                logInfo = null;
                            }
                        } else if (bbBar.status == 1) {
                            Activity activity = BTEngine.singleton().getActivityMgr().findActivity(container.getCurBid(), bbBar.relateActId);
                            if (activity != null) {
                                logInfo = activity.getLogTrackInfo();
                            } else {
                                logInfo = null;
                            }
                        }
                        AliAnalytics.logTimeLineV3(pageId, "View", logInfo, AliAnalytics.getTimeLineTipExtInfo(null, "BabyStory"));
                    } else if (bar instanceof TimelineVlogBar) {
                        ((TimelineVlogBar)bar).addVLogLog("View", "Tip");
                    }

                }
            }
        }
    }

    /**
     * Forwards the share only for baby story bars and only while a host is attached.
     */
    @Override
    public void onWechatClick(View view) {
        if (view instanceof BBStoryInviteBar) {
            BBStoryInviteBar bbStoryInviteBar = (BBStoryInviteBar) view;
            if (container != null) {
                container.getTimelineFragment().shareBBStoryWX(bbStoryInviteBar);
            }
        }
    }

    @Override
    public void onFriendClick(View view) {
        if (view instanceof BBStoryInviteBar) {
            BBStoryInviteBar bbStoryInviteBar = (BBStoryInviteBar) view;
            if (container != null) {
                container.getTimelineFragment().shareBBStoryFriend(bbStoryInviteBar);
            }
        }
    }

    @Override
    public String getPageNameWithId() {
        if (container != null) {
            return container.getPageNameWithId();
        }
        return null;
    }

    /**
     * Returns 0 when detached. Callers such as resetUploadState then act on bid 0.
     */
    @Override
    public long getCurBid() {
        if (container != null) {
            return container.getCurBid();
        }
        return 0;
    }

    @Override
    public BabyData getCurrentBaby() {
        if (container != null) {
            return container.getCurrentBaby();
        }
        return null;
    }

    private String getBabyNickName() {
        if (container != null && container.getCurrentBaby() != null) {
            return container.getCurrentBaby().getNickName();
        }
        return null;
    }

    public void registerMessageReceiver(String action, BTMessageLooper.OnMessageListener listener) {
        if (container != null) {
            container.getTimelineFragment().registerMessageReceiver(action, listener);
        }
    }

    public void setCopyRelativeReturn(boolean copyRelativeReturn) {
        this.copyRelativeReturn = copyRelativeReturn;
    }

    public void setIsShowCopyDialog(boolean showCopyDialog) {
        this.showCopyDialog = showCopyDialog;
    }

    public void setUploadDoneToDisappear(boolean uploadDoneToDisappear) {
        this.uploadDoneToDisappear = uploadDoneToDisappear;
    }

    /**
     * An empty string, not null, when there is no current item.
     */
    @Override
    public String getInviteTipId() {
        return currentInviteItem != null ? currentInviteItem.inviteTipId : "";
    }

    private String getResString(int resId) {
        return BTEngine.singleton().getContext().getString(resId);
    }

    public final String getString(int resId, Object... args) {
        return BTEngine.singleton().getContext().getString(resId, args);
    }

    /**
     * Only state 9 counts as baby story here, and it is drawn by the bar under key 9.
     */
    public static boolean isBabyStoryState(int state) {
        return state == 9;
    }

    /**
     * States 11 (finished) and 12 (pending, waiting or failed) are drawn by the upload bar under
     * key 8.
     */
    public static boolean isUpload(int state){
        return state == 12 ||
                state == 11;
    }
}
