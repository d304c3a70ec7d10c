/*
 * Shows a timeline operation overlay and reports its events. Image paths come from the
 * OptOverlayMgr singleton, and a start that is not a hold logs a view event tagged with the
 * optOverlay property. A close tap and a tap on a link area both reach the registered listener,
 * with a null URL for the close tap.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.overlay.BTBaseOverlay;
import com.dw.btime.config.utils.bturl.BTUrl;
import com.dw.btime.dto.overlay.AdBaseOverlay;
import com.dw.btime.dto.overlay.OverlayBaseRectUrl;
import com.dw.btime.overlay.OptOverlayMgr;

import java.util.HashMap;

public class TimelineOptOverlay extends BTBaseOverlay {
    private OnOverlayClickListener listener;

    public TimelineOptOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public String getAdImgFilePath(AdBaseOverlay adItem, boolean isHold) {
        return OptOverlayMgr.getInstance().getOverlayPath(adItem, isHold);
    }

    /**
     * Reports nothing when hold is true or no overlay is bound. Otherwise it sends a one-entry
     * property map along with the overlay's tracking info and track API list.
     */
    @Override
    public void onOverlayStart(boolean hold) {
        if (!hold && mOverlay != null) {
            HashMap<String, String> propertyMaps = new HashMap<>(1);
            propertyMaps.put("optOverlay", "1");
            AliAnalytics.monitorView(mContainerView, "Custom_Event",
                    mPageName, mOverlay.getLogTrackInfo(), propertyMaps,
                    mOverlay.getTrackApiList());
        }
    }

    public void setListener(OnOverlayClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View.OnClickListener getCloseImgClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onOverlayClick(null);
                }
            }
        };
    }

    /**
     * The base handling runs first. rectUrl must be non-null whenever a listener is set, because
     * its URL is read for the callback.
     */
    @Override
    public void onTouchDispatch(BTUrl btUrl, OverlayBaseRectUrl rectUrl) {
        super.onTouchDispatch(btUrl, rectUrl);
        if (listener != null) {
            listener.onOverlayClick(rectUrl.getUrl());
        }
    }

    /**
     * Receives null for a close tap and the tapped area's URL otherwise.
     */
    public interface OnOverlayClickListener {
        void onOverlayClick(String url);
    }
}
