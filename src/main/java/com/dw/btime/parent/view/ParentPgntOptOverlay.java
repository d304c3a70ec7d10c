/*
 * Overlay that takes its image file path from OptOverlayMgr and reports a view event only when the
 * overlay is freshly shown rather than shown from cache. It forwards both the close button and
 * taps on the image to a single listener. A close passes a null url, and a tap passes the tapped
 * region's url after the base class has handled it.
 */
package com.dw.btime.parent.view;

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

/**
 * 预产期优选弹层
 *
 */

public class ParentPgntOptOverlay extends BTBaseOverlay {
    private OnOverlayClickListener clickListener;

    public ParentPgntOptOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface OnOverlayClickListener{
        void onOverlayClick(String url);
    }

    @Override
    public String getAdImgFilePath(AdBaseOverlay overlay, boolean isHalfScreen) {
        return OptOverlayMgr.getInstance().getOverlayPath(overlay, isHalfScreen);
    }
    @Override
    public void onOverlayStart(boolean isCache){
        // Skips logging when the overlay is shown from cache or no overlay data is set, and tags
        // the event with optOverlay set to "1".
        if (!isCache && mOverlay != null) {
            HashMap<String, String> arg = new HashMap<>(1);
            arg.put("optOverlay", "1");
            AliAnalytics.monitorView(mContainerView, "Custom_Event", mPageName,
                    mOverlay.getLogTrackInfo(), arg, mOverlay.getTrackApiList());
        }
    }

    public void setListener(OnOverlayClickListener listener){
        this.clickListener=listener;
    }

    @Override
    public View.OnClickListener getCloseImgClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    // A null url tells the listener that the close button was pressed rather than
                    // the image.
                    clickListener.onOverlayClick(null);
                }
            }
        };
    }
    //拦截弹层图点击动作
    @Override
    public void onTouchDispatch(BTUrl btUrl, OverlayBaseRectUrl overlayBaseRectUrl) {
        // Base dispatch runs first, and then the listener receives the url of the tapped
        // rectangle.
        super.onTouchDispatch(btUrl, overlayBaseRectUrl);
        if (clickListener != null) {
            clickListener.onOverlayClick(overlayBaseRectUrl.getUrl());
        }
    }
}
