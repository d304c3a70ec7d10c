/*
 * Shows the timeline tip for the FDMgr data of the current baby and keeps FDMgr's show, close and
 * detect bookkeeping in step with it. updateBar inflates the tip view once and wires the close and
 * look buttons to the shared tip listener. It then fills the view from the item's fdDataList and
 * records the show time and detect time for the current bid. closeOldBabyTip updates close counts
 * and clears the data. The lifecycle methods and checkMessageIsExist forward to the tip view.
 */
package com.dw.btime.fragment.delegate;

import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.fd.FDMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.TimelineOldBabyTipView;

public class TimelineOldBabyBar extends TimelineBaseBar{
    private TimelineOldBabyTipView oldBabyTipView;
    private ImageView closeButton;
    private View lookButton;
    /**
     * Holds the fdDetectTime of the last shown item; it stays 0 until an update runs with a
     * delegate attached, and closeOldBabyTip uses it.
     */
    private long detectTime;

    public TimelineOldBabyBar(ViewStub viewStub, int tipType) {
        super(viewStub, tipType);
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem inviteItem){
        super.updateBar(inviteItem);
        if (oldBabyTipView == null) {
            if (viewStub != null) {
                oldBabyTipView = (TimelineOldBabyTipView) inflate();
            }
            if (oldBabyTipView != null) {
                closeButton = (ImageView) oldBabyTipView.findViewById(R.id.old_baby_close);
                lookButton = oldBabyTipView.findViewById(R.id.old_baby_look);
                // Close reports onTipClosed with no bar argument, while look reports onBtnClick
                // with this bar.
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onTipClosed();
                        }
                    }
                });

                lookButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onBtnClick(TimelineOldBabyBar.this);
                        }
                    }
                });
            }
        }

        if (oldBabyTipView != null) {
            // The content is set from the FD list before the title is set.
            oldBabyTipView.updateOldBabyTip(inviteItem.fdDataList);
            oldBabyTipView.setTitle();
            BTViewUtils.setViewVisible(oldBabyTipView);
            // FDMgr bookkeeping and detectTime are updated only while a delegate supplies the
            // current bid.
            if (inviteBarDelegate != null) {
                FDMgr.instance().updateLastShowTime(inviteBarDelegate.getCurBid());
                FDMgr.instance().recordDetectTimeForNormalDay(inviteBarDelegate.getCurBid(), inviteItem.fdDetectTime);
                detectTime = inviteItem.fdDetectTime;
            }
        }
    }

    public void closeOldBabyTip(){
        if(inviteBarDelegate == null){
            return;
        }
        FDMgr fdMgr = FDMgr.instance();
        // The stored close count is raised by one on every close, e.g. a stored 1 becomes 2, which
        // reaches the threshold below and also records the last close time.
        int count = fdMgr.getCloseTipCount(inviteBarDelegate.getCurBid());
        count = count + 1;
        fdMgr.updateCloseTipCount(inviteBarDelegate.getCurBid(), count);
        // The FD data for the bid is removed on every close, whatever the count.
        fdMgr.removeFdData(inviteBarDelegate.getCurBid());
        if(count >= 2) {
            fdMgr.updateLastCloseTime(inviteBarDelegate.getCurBid());
        }
        // The detect time is stored only if the tip was shown with a delegate, since detectTime is
        // otherwise still 0.
        if(detectTime > 0) {
            fdMgr.updateLastDetectTime(inviteBarDelegate.getCurBid(), detectTime);
        }
    }

    @Override
    public void checkMessageIsExist(){
        super.checkMessageIsExist();
        if(oldBabyTipView != null){
            oldBabyTipView.checkMessageIsExist();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        if (oldBabyTipView != null) {
            oldBabyTipView.reStart();
        }
    }

    @Override
    public void onPause(){
        super.onPause();
        if (oldBabyTipView != null) {
            oldBabyTipView.onPause();
        }
    }

    @Override
    public void detach(){
        super.detach();
        if(oldBabyTipView != null){
            // The view is destroyed before the reference is dropped.
            oldBabyTipView.onDestory();
        }
        oldBabyTipView = null;
    }
}
