/*
 * Timeline invite bar showing a tip text with an optional thumbnail and left drawable, styled from
 * a TimeLineTipMgr.InviteItem. loadThumbImage moves the text to fit whether or not a thumbnail is
 * present, and setInviteItem sets text, colour, drawable and right padding. Both rely on the
 * children found in onFinishInflate.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.BTViewUtils;
import com.dw.core.utils.ScreenUtils;

public class TimelineInviteBarView extends RelativeLayout {
    private MonitorTextView tipTv;
    private ImageView       thumbIv;
    private ImageView        arrowIv;

    public TimelineInviteBarView(Context context) {
        super(context);
    }

    public TimelineInviteBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TimelineInviteBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        arrowIv = (ImageView) findViewById(R.id.invite_arrow_iv);
        thumbIv = (ImageView) findViewById(R.id.invite_thumb);
        tipTv = (MonitorTextView) findViewById(R.id.invite_tip);
    }

    public void loadThumbImage(FileItem thumbItem) {
        LayoutParams lp = (LayoutParams)tipTv.getLayoutParams();
        if (thumbItem != null) {
            // With a thumbnail the text sits flush against it at left margin 0. Without one the
            // thumbnail is gone and the text gets a 12dp left margin, converted to pixels.
            if (lp.leftMargin != 0) {
                lp.leftMargin = 0;
            }
            thumbIv.setVisibility(View.VISIBLE);
        } else {
            if (lp.leftMargin == 0) {
                lp.leftMargin = ScreenUtils.dp2px(getContext(), 12);
            }
            thumbIv.setVisibility(View.GONE);
        }
        // Setting the params back makes the margin change apply in the next layout.
        tipTv.setLayoutParams(lp);
        BTImageLoader.loadImage(getContext(), thumbItem, thumbIv);
    }

    public void setInviteItem(TimeLineTipMgr.InviteItem item) {
        // Does nothing until inflation has bound both children; item itself must be non-null.
        if (tipTv != null && thumbIv != null) {
            tipTv.setText(item.title);
            // A zero colour or drawable in the item means the default: the text_desc colour, or no
            // left drawable.
            if (item.textColor != 0) {
                tipTv.setTextColor(item.textColor);
            } else {
                tipTv.setTextColor(getResources().getColor(R.color.text_desc));
            }
            if (item.drawableLeft != 0) {
                tipTv.setCompoundDrawablesWithIntrinsicBounds(item.drawableLeft, 0, 0, 0);
            } else {
                tipTv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
            // State 13 gives the text 25dp of right padding; any other state sets it to 0.
            if (item.state == 13) {
                BTViewUtils.setViewGone(arrowIv);
                tipTv.setPadding(tipTv.getPaddingLeft(), tipTv.getPaddingTop(),
                        BTScreenUtils.dp2px(getContext(), 25), tipTv.getPaddingBottom());
            } else {
                BTViewUtils.setViewGone(arrowIv);
                tipTv.setPadding(tipTv.getPaddingLeft(), tipTv.getPaddingTop(),
                        0, tipTv.getPaddingBottom());
            }
        }
    }

    public String getInviteTipStr() {
        // Null before inflation; otherwise the text currently shown, which is the last title set.
        if (tipTv != null) {
            return tipTv.getText().toString();
        }
        return null;
    }
}
