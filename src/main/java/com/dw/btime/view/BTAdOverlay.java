/*
 * Ad overlay view that adds the ad screen manager's counters and analytics to the base overlay's
 * display and touch handling. setOverlay must run first, because it stores the overlay type and
 * the ad key that the close handler, onOverlayStart and onTouchDispatch all use. Those three only
 * update counters when isPreview is false, so preview overlays show without affecting stats. Close
 * and link taps both end in the optional click listener, which gets the overlay type and the
 * tapped URL (null when closed).
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.overlay.BTBaseOverlay;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.AdOverlay;
import com.dw.btime.dto.overlay.AdBaseOverlay;
import com.dw.btime.dto.overlay.OverlayBaseRectUrl;
import com.dw.btime.engine.AdScreenMgr;
import com.dw.btime.engine.BTEngine;
import com.dw.core.utils.V;

import java.util.HashMap;

public class BTAdOverlay extends BTBaseOverlay {
    private OnOverlayClickListener clickListener;
    private int overlayType;
    private String adKey;

    public BTAdOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The close button counts as a skip for this ad key, then tells the listener with a null URL
     * so it can tell a close from a link tap.
     */
    @Override
    public View.OnClickListener getCloseImgClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isPreview) {
                    AdScreenMgr adMgr = BTEngine.singleton().getAdScreenMgr();
                    adMgr.incAdScreenSkipedCount(adKey);
                }
                if (clickListener != null) {
                    clickListener.onOverlayClick(overlayType, null);
                }
            }
        };
    }

    /**
     * The ad key is only replaced for AdOverlay instances; for any other overlay type the key from
     * an earlier AdOverlay is kept.
     */
    @Override
    public void setOverlay(AdBaseOverlay overlay) {
        super.setOverlay(overlay);
        if (overlay != null) {
            overlayType = V.ti(overlay.getType());
            if (overlay instanceof AdOverlay) {
                adKey = AdScreenMgr.createKey((AdOverlay) overlay);
            }
        }
    }

    public void setOnOverlayClickListener(OnOverlayClickListener listener) {
        clickListener = listener;
    }

    /**
     * With track false this counts one show (per-key and total), records the current time as the
     * last show, and sends a view event carrying whether the overlay is real-time. With track true
     * nothing is recorded here.
     */
    @Override
    public void onOverlayStart(boolean track) {
        if (isPreview) {
            return;
        }
        AdScreenMgr adMgr = BTEngine.singleton().getAdScreenMgr();
        if (!track) {
            adMgr.incAdScreenShowedCount(adKey);

            adMgr.incAdScreenTotalShowedCount(adKey);

            adMgr.setAdScreenLastShowTime(adKey, System.currentTimeMillis());
        }
        if (!track && mOverlay != null) {
            HashMap<String, String> properties = new HashMap<String, String>();
            properties.put("realTime", mIsReal ? "true" : "false");
            AliAnalytics.monitorView(mContainerView, "Custom_Event", mPageName,
                    mOverlay.getLogTrackInfo(), properties, mOverlay.getTrackApiList());
        }

    }

    @Override
    public String getAdImgFilePath(com.dw.btime.dto.overlay.AdBaseOverlay overlay, boolean isOriginal) {
        if (overlay instanceof AdOverlay) {
            return AdScreenMgr.getAdFilePath((AdOverlay) overlay, isOriginal);
        }
        return null;
    }

    /**
     * A URL that neither closes the overlay nor closes a web page counts as an entry; a
     * close-overlay URL counts as a skip instead. The listener is told in both cases, and also in
     * preview mode.
     */
    @Override
    public void onTouchDispatch(BTUrl btUrl, OverlayBaseRectUrl overlayBaseRectUrl) {
        super.onTouchDispatch(btUrl, overlayBaseRectUrl);
        if (!isPreview && btUrl != null) {
            AdScreenMgr adMgr = BTEngine.singleton().getAdScreenMgr();
            if (!btUrl.isCloseOverlay() && !btUrl.isCloseWeb()) {
                adMgr.incAdScreenEnteredCount(adKey);
            }
            if (btUrl.isCloseOverlay()) {
                adMgr.incAdScreenSkipedCount(adKey);
            }
        }
        if (clickListener != null) {
            clickListener.onOverlayClick(overlayType, overlayBaseRectUrl.getUrl());
        }
    }

    /**
     * Receives the overlay type and either the clicked URL or null when the overlay was closed.
     */
    public interface OnOverlayClickListener {
        void onOverlayClick(int overlayType, String clickUrl);
    }
}
