/*
 * Shows the timeline upload status bar. updateBar only inflates the view and wires its click to
 * the shared tip listener. onUploadDone decides what the view shows from the upload counts,
 * picking one state in a fixed priority order and hiding the bar when all counts are zero.
 */
package com.dw.btime.fragment.delegate;

import android.view.View;
import android.view.ViewStub;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.TimelineUploadBarView;

public class TimelineUploadBar extends TimelineBaseBar{
    private TimelineUploadBarView uploadBarView;

    public TimelineUploadBar(ViewStub viewStub, int tipType) {
        super(viewStub, tipType);
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem inviteItem){
        super.updateBar(inviteItem);
        // The view is inflated once; later updates leave it unchanged.
        if(uploadBarView == null && viewStub != null){
            uploadBarView = (TimelineUploadBarView) inflate();
            if(uploadBarView != null){
                uploadBarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onTimelineTipClickListener != null){
                            onTimelineTipClickListener.onTipClick(TimelineUploadBar.this);
                        }
                    }
                });
            }
        }
    }
    /**
     * Does nothing until the view is inflated and a delegate is attached.
     */
    public void onUploadDone(int uploadDoneCount, int uploadWaitCount, int uploadFailCount, int locUploading){
        if(uploadBarView != null && inviteBarDelegate != null) {
            BTViewUtils.setViewVisible(uploadBarView);
            //uploading
            if (locUploading > 0) {
                long bid = inviteBarDelegate.getCurBid();
                // The progress shown belongs to the currently viewed bid, not to all uploads.
                int bidProgress = BTEngine.singleton().getActivityMgr().getBidProgress(bid);
                uploadBarView.uploading(bidProgress);
            } else {
                if(uploadFailCount > 0){
                    uploadBarView.uploadFail(uploadFailCount);
                } else if(uploadWaitCount > 0){
                    uploadBarView.uploadWaiting(uploadWaitCount);
                } else if(uploadDoneCount > 0){
                    uploadBarView.uploadDone(uploadDoneCount);
                } else {
                    // All counts being zero hides the bar that was made visible above.
                    BTViewUtils.setViewGone(uploadBarView);
                }
            }
        }
    }

    @Override
    public void detach() {
        super.detach();
        // Dropping the view makes the next updateBar try to inflate again.
        uploadBarView = null;
    }
}
