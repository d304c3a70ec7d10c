/*
 * Drives a timeline bar that shows a vlog tip for the current baby. Each update records the tip's
 * first display, inflates the view from its stub once, and wires the thumbnail, preview, close and
 * share actions. Tapping the thumbnail or preview opens the vlog screen and logs a click. Closing
 * hides the bar, stores a tip status and notifies the listener. The addVLogLog overloads send
 * analytics events tagged with the tip's track info.
 */
package com.dw.btime.fragment;

import android.view.View;
import android.view.ViewStub;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.fragment.delegate.TimelineBaseBar;
import com.dw.btime.timelinetip.TimeLineVLogActivity;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.TimelineInviteBarVlogTipView;

import java.util.HashMap;

public class TimelineVlogBar extends TimelineBaseBar {

    private TimelineInviteBarVlogTipView vlogTipView;

    public TimelineVlogBar(ViewStub viewStub, int timelineType) {
        super(viewStub, timelineType);
    }

    @Override
    public void updateBar(final TimeLineTipMgr.InviteItem inviteItem) {
        super.updateBar(inviteItem);
        if (inviteBarDelegate == null) return;
        final TimeLineTipMgr timeLineTipMgr = BTEngine.singleton().getTimeLineTipMgr();
        // An id that is null or not a number becomes 0, which skips both the display record here
        // and the click record.
        long tipId;
        try {
            tipId = Long.valueOf(inviteItem.inviteTipId);
        } catch (Exception e) {
            e.printStackTrace();
            tipId = 0L;
        }
        if (tipId > 0) {
            long lastTime = timeLineTipMgr.getVLogTimelineTipShowTimeInMap(inviteBarDelegate.getCurBid(), tipId);
            // Only the first display is recorded; later updates keep the stored time.
            if (lastTime <= 0) {
                timeLineTipMgr.addVLogTimelineTipShowTimeToMap(inviteBarDelegate.getCurBid(), tipId);
            }
        }
        // The stub is inflated at most once and then dropped, so later updates reuse the same view
        // until detach clears it.
        if (vlogTipView == null && viewStub != null) {
            vlogTipView = (TimelineInviteBarVlogTipView) inflate();
            viewStub = null;
        }
        if (vlogTipView != null) {
            vlogTipView.initStyle();
            vlogTipView.showMakeView();
            AuthoringVlogTip tip = timeLineTipMgr.getAuthoringVlogTip(inviteBarDelegate.getCurBid());
            if (tip != null) {
                vlogTipView.setPreview(tip.getButtonTitle());
            } else {
                vlogTipView.setPreview(null);
            }
            // Copied into a final local so that the click listener can use the parsed id.
            final long clickTipId = tipId;
            View.OnClickListener tipListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeLineVLogActivity.start(vlogTipView.getContext(), inviteItem.authoringVlogTip, inviteBarDelegate.getCurBid());
                    // A click records the display time again, whether or not one is already
                    // stored.
                    if (clickTipId > 0) {
                        timeLineTipMgr.addVLogTimelineTipShowTimeToMap(inviteBarDelegate.getCurBid(), clickTipId);
                    }
                    addVLogLog("Click", "Tip");
                }
            };
            vlogTipView.setOnThumbClickListener(tipListener);
            vlogTipView.setOnPreviewClickListener(tipListener);
            vlogTipView.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BTViewUtils.setViewGone(vlogTipView);
                    BTEngine.singleton().getTimeLineTipMgr().setTipStatus(inviteBarDelegate.getCurBid(), 1, 3);
                    addVLogLog("Cancel", "Tip");
                    if (onTimelineTipClickListener != null) {
                        onTimelineTipClickListener.onTipClosed();
                    }
                }
            });
            vlogTipView.setShareListener(timelineShareListener);
            vlogTipView.setInviteInfo(inviteItem);
            vlogTipView.loadThumbImage(inviteItem);
            BTViewUtils.setViewVisible(vlogTipView);
        }
    }

    @Override
    public void detach() {
        super.detach();
        vlogTipView = null;
    }

    /**
     * Wraps the type under the "Type" key and passes it to the map overload.
     */
    public void addVLogLog(String event, String type) {
        if (inviteBarDelegate == null) return;

        HashMap<String, String> arg = new HashMap<>();
        arg.put("Type", type);
        addVLogLog(event, arg);
    }

    /**
     * Logs against the bar's page, with track info taken from the baby's current vlog tip, or null
     * when there is none. Does nothing without a delegate.
     */
    public void addVLogLog(String event, HashMap<String, String> args) {
        if (inviteBarDelegate == null) return;

        TimeLineTipMgr mgr = BTEngine.singleton().getTimeLineTipMgr();
        AuthoringVlogTip tip = mgr.getAuthoringVlogTip(inviteBarDelegate.getCurBid());
        String trackInfo = null;
        if (tip != null) {
            trackInfo = tip.getLogTrackInfo();
        }
        AliAnalytics.logTimeLineV3(inviteBarDelegate.getPageNameWithId(), event, trackInfo, args);
    }
}
