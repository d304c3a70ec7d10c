/*
 * Shows a generic activity tip in a timeline header through a TimelineCStyleView inflated from the
 * stub. The first updateBar inflates the view and wires the close button and the whole-view click
 * once. Every call then copies the item's style, texts, tag, unique key and URL into the view,
 * sets the close button's visibility and loads the thumbnail. getQbbUrl reads the URL back from
 * the view.
 */
package com.dw.btime.fragment.delegate;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.TimelineCStyleView;

public class TimelineCStyleBar extends TimelineBaseBar implements IActivityTipData {
    private TimelineCStyleView styleView;
    private FileItem thumbItem;
    private ImageView closeIv;
    /**
     * Passed into each thumbnail FileItem built in updateThumb.
     */
    public static final String KEY_ACTIVITY_TIP = "Activity_tip";

    public TimelineCStyleBar(ViewStub viewStub, int inviteState) {
        super(viewStub, inviteState);
    }

    @Override
    public void updateBar(TimeLineTipMgr.InviteItem item) {
        super.updateBar(item);
        // Listeners are attached only when the view is first inflated, so repeated updates do not
        // stack them. After detach() the stub is null and the view is never rebuilt.
        if (this.styleView == null) {
            if (viewStub != null) {
                this.styleView = (TimelineCStyleView) inflate();
            }
            if (this.styleView != null) {
                closeIv = (ImageView) this.styleView.findViewById(R.id.close_iv);
                closeIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onTipClosed();
                        }
                        // Closing only notifies and hides the view; unlike the story bar, it
                        // records nothing about the tip.
                        BTViewUtils.setViewGone(styleView);
                    }
                });
                this.styleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onTimelineTipClickListener != null) {
                            onTimelineTipClickListener.onTipClick(TimelineCStyleBar.this);
                        }
                    }
                });
            }
        }
        if (this.styleView != null) {
            this.styleView.setStyle(item.style);
            this.styleView.setTitle(item.title);
            this.styleView.setDes(item.des);
            this.styleView.setTag(item.tag);
            this.styleView.setUniqueKey(item.uniqueKey);
            this.styleView.setQbbUrl(item.qbbUrl);
            // Only allowClose == 1 shows the close button; any other value hides it.
            setCloseIv(item.allowClose == 1);
            updateThumb(item.thumb);
            // thumbItem is null when the item has no thumbnail.
            BTImageLoader.loadImage(this.styleView.getContext(), thumbItem, this.styleView.thumb);
            BTViewUtils.setViewVisible(this.styleView);
        }
    }

    private void updateThumb(String thumb) {
        if (!TextUtils.isEmpty(thumb)) {
            // A new FileItem is built only when Utils.fileItemUpdate(thumb, thumbItem) returns
            // true; otherwise the current one is reused as is.
            if (Utils.fileItemUpdate(thumb, thumbItem)) {
                thumbItem = new FileItem(0, 0, 1, KEY_ACTIVITY_TIP);
                thumbItem.setData(thumb);
                // The display size comes from the C-style thumb dimensions.
                thumbItem.displayWidth = styleView.getContext().getResources().getDimensionPixelSize(R.dimen.timeline_head_c_style_thumb_width);
                thumbItem.displayHeight = styleView.getContext().getResources().getDimensionPixelSize(R.dimen.timeline_head_c_style_thumb_height);
            }
        } else {
            thumbItem = null;
        }
    }

    public void setCloseIv(boolean allowClose) {
        if (allowClose) {
            BTViewUtils.setViewVisible(closeIv);
        } else {
            BTViewUtils.setViewGone(closeIv);
        }
    }

    @Override
    public String getQbbUrl() {
        // Null before the view is inflated and after detach().
        if (styleView != null) {
            return styleView.getQbbUrl();
        }
        return null;
    }

    @Override
    public void detach() {
        super.detach();
        styleView = null;
        thumbItem = null;
    }
}
