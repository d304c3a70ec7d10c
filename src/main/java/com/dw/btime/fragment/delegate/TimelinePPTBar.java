/*
 * Shows the photo-poster (PPT) tip on the timeline. On first update it inflates the tip view and
 * wires its close and look buttons. Each update then refreshes the look button and the view's
 * info, and rebinds the WeChat share callbacks to the saved image path for the current pptId. Each
 * share logs an event through addPPTLog. addPPTLog builds the status, type, SNS and
 * preload-success parameters and hands them to logPPTEvent, which sends them with the tip's track
 * info. The lifecycle methods forward to the view.
 */
package com.dw.btime.fragment.delegate;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.timelinetip.PhotoPosterV1Tip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.engine.timelinetip.PhotoPosterTipHelper;
import com.dw.btime.ppt.PPTItem;
import com.dw.btime.ppt.TimelinePPTTipView;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.V;

import java.util.HashMap;

public class TimelinePPTBar extends TimelineBaseBar{
    /**
     * Used only as the host for WeChat image sharing.
     */
    private Activity activity;
    private TimelinePPTTipView pptTipView;
    private TextView lookButton;
    private ImageView closeButton;

    public TimelinePPTBar(ViewStub viewStub, int tipType, Activity activity) {
        super(viewStub, tipType);
        this.activity = activity;
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem inviteItem){
        super.updateBar(inviteItem);
        // The view is inflated and its buttons are wired only while none is held.
        if(pptTipView == null){
            if(viewStub != null){
                pptTipView = (TimelinePPTTipView) inflate();
            }
            if(pptTipView != null){
                closeButton = (ImageView) pptTipView.findViewById(R.id.ppt_close);
                lookButton = (TextView) pptTipView.findViewById(R.id.ppt_look);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onTipClosed();
                        }
                    }
                });
                // Unlike the close button, the look handler is wrapped by
                // DWViewUtils.createInternalClickListener before being set.
                lookButton.setOnClickListener(DWViewUtils.createInternalClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onBtnClick(TimelinePPTBar.this);
                        }
                    }
                }));
            }
        }
        if(pptTipView != null){
            // inviteItem.pptItem is dereferenced here and below, so it must be non-null.
            updateLookButton(inviteItem.pptItem);
            pptTipView.setInfo(inviteItem.pptItem);
            PhotoPosterTipHelper helper = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterTipHelper();
            String shareImagePath = null;
            // With no helper the share path stays null and is still passed to the share calls.
            if(helper != null){
                shareImagePath = helper.getPPTSaveFilePath(inviteItem.pptItem.pptId);
            }
            // A final copy is needed for the anonymous listener to capture the path.
            final String finalShareImagePath = shareImagePath;
            // The listener is replaced on every update, so shares always use the path of the
            // current pptId.
            pptTipView.setOnWXShareListener(new TimelinePPTTipView.OnWXShareListener() {
                @Override
                public void onWXFriendClick() {
                    addPPTLog("Share", "Tip", "Sns_Type_Wechat");
                    // The trailing 0 here and 1 in the moment case are the only difference between
                    // the two share targets.
                    TimelineShareHelper.sendImageToWX(activity,null, finalShareImagePath, 0);
                }

                @Override
                public void onWXMomentClick() {
                    addPPTLog("Share", "Tip", "Sns_Type_Wechat_Quan");
                    TimelineShareHelper.sendImageToWX(activity,null, finalShareImagePath, 1);
                }
            });

            BTViewUtils.setViewVisible(pptTipView);
        }
    }

    private void updateLookButton(PPTItem pptItem){
        if(!TextUtils.isEmpty(pptItem.buttonTitle)){
            String title = pptItem.buttonTitle;
            // Titles longer than 5 characters are cut to 4 plus "...", e.g. "ABCDEF" becomes
            // "ABCD..."; a 5-character title is kept whole.
            if(pptItem.buttonTitle.length() > 5){
                title = pptItem.buttonTitle.substring(0, 4) + "...";
            }
            lookButton.setText(title);
        } else {
            // An empty title falls back to the default string resource.
            lookButton.setText(R.string.str_ppt_tip_look_up);
        }

        // The look button is shown only when pptStatus is 0 and hidden for any other status.
        if(pptItem.pptStatus == 0){
            BTViewUtils.setViewVisible(lookButton);
        } else {
            BTViewUtils.setViewGone(lookButton);
        }
    }

    /**
     * Without a delegate nothing is logged; the track info is null when the tip manager has no tip
     * for the bid.
     */
    private void logPPTEvent(String type, HashMap<String, String> map){
        if(inviteBarDelegate == null){
            return;
        }
        PhotoPosterV1Tip photoPosterV1Tip = BTEngine.singleton().getTimeLineTipMgr().getPhotoPosterV1Tip(inviteBarDelegate.getCurBid());
        String tipLogTrackInfo = null;
        if(photoPosterV1Tip != null){
            tipLogTrackInfo = photoPosterV1Tip.getLogTrackInfo();
        }
        AliAnalytics.logTimeLineV3(inviteBarDelegate.getPageNameWithId(), type, tipLogTrackInfo, map);
    }

    public void addPPTLog(String eventName, String logType, String snsType){
        if(inviteBarDelegate == null){
            return;
        }
        PhotoPosterTipHelper pptHelper = null;
        TimeLineTipMgr tipMgr = BTEngine.singleton().getTimeLineTipMgr();
        // Any tip status other than 1 is logged as "0".
        int tipStatus = tipMgr.getTipStatus(inviteBarDelegate.getCurBid(), 0L, 2);
        String log_Status = "0";
        if(tipStatus == 1){
            log_Status = "1";
        }
        HashMap<String, String> logParam = new HashMap<>();
        logParam.put("status", log_Status);
        logParam.put("Type", logType);
        // Sns_Type is added only for share events, which pass a non-empty value.
        if(!TextUtils.isEmpty(snsType)){
            logParam.put("Sns_Type", snsType);
        }
        pptHelper = tipMgr.getPhotoPosterTipHelper();
        // isSuccess is "1" only when the helper and the tip for the bid both exist and every
        // preload for the tip's pptId page is done.
        boolean isSuccess = false;
        if(pptHelper != null){
            PhotoPosterV1Tip photoPosterV1Tip = pptHelper.getTip(inviteBarDelegate.getCurBid());
            if(photoPosterV1Tip != null){
                if(PhotoPosterTipHelper.hasAllPreLoadDone(pptHelper.getImagePageByPptId(V.tl(photoPosterV1Tip.getPptId())))){
                    isSuccess = true;
                }
            }
        }
        if(isSuccess){
            logParam.put("isSuccess", "1");
        } else {
            logParam.put("isSuccess", "0");
        }
        logPPTEvent(eventName, logParam);
    }

    @Override
    public void onResume(){
        super.onResume();
        if (pptTipView != null) {
            // Resume and pause are forwarded only while a view exists.
            pptTipView.reStart();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (pptTipView != null) {
            pptTipView.onPause();
        }
    }

    @Override
    public void detach(){
        super.detach();
        if(pptTipView != null){
            // The view is destroyed before the reference is dropped.
            pptTipView.onDestory();
        }
        pptTipView = null;
    }

    @Override
    public void checkMessageIsExist(){
        super.checkMessageIsExist();
        if(pptTipView != null){
            pptTipView.checkMessageIsExist();
        }
    }
}
