/*
 * Shows the baby-story invite tip in a timeline header, inflating a BBStoryInviteBar from the stub
 * on the first updateBar call. Each update records the tip's first show time in TimeLineTipMgr and
 * fills in the baby name. It then picks the share or make view and rebinds click, close and share
 * listeners, which log to AliAnalytics and notify onTimelineTipClickListener. inviteBarDelegate
 * must be set before updateBar, or the update stops early. The listeners check the bar and the
 * delegate at click time, so clicks after detach() do nothing.
 */
package com.dw.btime.fragment.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;

import com.dw.baby.dto.BabyData;
import com.dw.btime.bbstory.BBStoryInviteBar;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.timelinetip.BBStoryTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dranoria.bbstory.manager.BBStoryModule;

import java.util.HashMap;

public class TimelineBBStoryBar extends TimelineBaseBar {
    private BBStoryInviteBar storyInviteBar;

    public TimelineBBStoryBar(ViewStub viewStub, int inviteState) {
        super(viewStub, inviteState);
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem item) {
        super.updateBar(item);
        if (inviteBarDelegate == null) {
            return;
        }
        TimeLineTipMgr timeLineTipMgr = BTEngine.singleton().getTimeLineTipMgr();
        long inviteId = 0;
        // A non-numeric or null inviteTipId is printed and leaves 0, which skips the show-time
        // bookkeeping below.
        try {
            inviteId = Long.valueOf(item.inviteTipId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final long bid = inviteBarDelegate.getCurBid();
        if (inviteId > 0) {
            long showTime = timeLineTipMgr.getBBStoryTimelineTipShowTimeInMap(bid, inviteId);
            // Only a first sighting is stored, so an earlier show time for the same bid and
            // inviteId is kept.
            if (showTime <= 0) {
                //内存里没有这条触发，插入内存
                timeLineTipMgr.addBBStoryTimelineTipShowTimeToMap(bid, inviteId);
            }
        }
        if (storyInviteBar == null && viewStub != null) {
            storyInviteBar = (BBStoryInviteBar) inflate();
            // The stub is nulled after its single inflation so later calls reuse storyInviteBar;
            // after detach() both are null and nothing is inflated again.
            viewStub = null;
        }

        if (storyInviteBar != null) {
            storyInviteBar.initStyle(item.subState);
            String babyName = "";
            BabyData babyData = inviteBarDelegate.getCurrentBaby();
            if (babyData != null && babyData.getNickName() != null) {
                babyName = babyData.getNickName();
                // Names longer than three characters are passed through Utils.subStr with 6; a
                // null nickname or a missing baby leaves an empty name.
                if (babyName.length() > 3) {
                    babyName = Utils.subStr(babyName, 6);
                }
            }

            long actId = BTEngine.singleton().getTimeLineTipMgr().getBbStoryTipHelper().getRelativeActivity(String.valueOf(bid), inviteBarDelegate.getInviteTipId());
            // A related activity id above -1 switches to the share view built from it; otherwise
            // the make view is shown.
            if (actId > -1) {
                storyInviteBar.showShareView(actId, item.subState, babyName, item.localMVShareTitleStr);
            } else {
                storyInviteBar.showMakeView();
            }

            /*点击事件包括预览和缩略图。*/
            View.OnClickListener previewListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storyInviteBar == null || inviteBarDelegate == null) {
                        return;
                    }
                    String logInfo = null;
                    HashMap<String, String> argMap = null;
                    // Status 0 takes the log info from the baby's BBStoryTip and marks the story
                    // source as the tip. Any other status logs the related activity instead, with
                    // extra BabyStory args.
                    if (storyInviteBar.status == 0) {
                        BBStoryTip bbStoryTip = BTEngine.singleton().getTimeLineTipMgr().getBBStoryTip(bid);
                        logInfo = (bbStoryTip == null) ? null :
                                bbStoryTip.getLogTrackInfo();
                        BBStoryModule.getInstance().setBBStoryFrom("bbstory_from_tip");
                    } else {
                        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, storyInviteBar.relateActId);
                        logInfo = (activity == null) ? null : activity.getLogTrackInfo();
                        argMap = AliAnalytics.getTimeLineTipExtInfo(null,"BabyStory");
                    }
                    if (onTimelineTipClickListener != null) {
                        onTimelineTipClickListener.onTipClick(TimelineBBStoryBar.this);
                    }
                    AliAnalytics.logTimeLineV3(inviteBarDelegate.getPageNameWithId(), "Click", logInfo,
                            argMap);
                }
            };
            storyInviteBar.setOnThumbClickListener(previewListener);
            storyInviteBar.setOnPreviewClickListener(previewListener);

            storyInviteBar.setOnCloseClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (storyInviteBar == null || inviteBarDelegate == null) {
                        return;
                    }
                    String logInfo = null;
                    HashMap<String, String> argMap = null;
                    if (storyInviteBar.status == 0) {
                        BBStoryTip bbStoryTip = BTEngine.singleton().getTimeLineTipMgr().getBBStoryTip(bid);
                        logInfo = (bbStoryTip == null) ? null :
                                bbStoryTip.getLogTrackInfo();
                    } else {
                        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(bid, storyInviteBar.relateActId);
                        logInfo = (activity == null) ? null : activity.getLogTrackInfo();
                        argMap = AliAnalytics.getTimeLineTipExtInfo(null,"BabyStory");
                    }
                    BTViewUtils.setViewGone(storyInviteBar);
                    AliAnalytics.logTimeLineV3(inviteBarDelegate.getPageNameWithId(), "Cancel", logInfo, argMap);
                    if (onTimelineTipClickListener != null) {
                        onTimelineTipClickListener.onTipClosed();
                    }

                    // This is the item from the update that created this listener, not from any
                    // later update.
                    String uniqueKey = item.uniqueKey;
                    if (!TextUtils.isEmpty(uniqueKey)) {
                        BTEngine.singleton().getSpMgr().addBBStoryTimelineTipUniqueKeyToList(uniqueKey);
                    }
                }
            });

            storyInviteBar.setShareListener(timelineShareListener);
            if (storyInviteBar != null) {
                storyInviteBar.setInviteInfo(item);
                storyInviteBar.loadThumbImage(item);
                BTViewUtils.setViewVisible(storyInviteBar);
            }
        }
    }

    @Override
    public void detach() {
        // Base detach hides rootView and clears the stub. Clearing storyInviteBar as well means a
        // later updateBar finds neither and shows nothing.
        super.detach();
        storyInviteBar = null;
    }
}
