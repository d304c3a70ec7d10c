/*
 * Binds a section title row: divider visibility, title text, and at most one of a "more" link and
 * an "add" link. The title, more and add views share one click handler. It passes the stored
 * moreUrl, the tracking info and the label "Click_Add" or "Click_More" to the jump listener.
 */
package com.dw.btime.parent.adapter.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.common.interfaces.OnQbburlJumpListener;
import com.dw.btime.parent.R;
import com.dw.btime.parent.item.ParentingTitleItem;

public class ParentingTitleHolder extends BaseRecyclerHolder implements View.OnClickListener {
    private ImageView dividerView;
    private TextView titleView;
    private TextView moreView;
    private TextView addView;
    /**
     * Picks both the visible link and the click label sent to the jump listener.
     */
    private boolean isAddTab;
    private String moreUrl;
    /**
     * Read at click time; while it is null, clicks do nothing.
     */
    private OnQbburlJumpListener jumpListener;

    public ParentingTitleHolder(View itemView) {
        super(itemView);
        if (itemView != null) {
            titleView = (TextView) itemView.findViewById(R.id.title_tv);
            moreView = (TextView) itemView.findViewById(R.id.more_tv);
            dividerView = (ImageView) itemView.findViewById(R.id.iv_bottom_divider);
            addView = (TextView) itemView.findViewById(R.id.add_tv);
            moreView.setOnClickListener(this);
            titleView.setOnClickListener(this);
            addView.setOnClickListener(this);
        }
    }

    public void setInfo(ParentingTitleItem item) {
        // Reset first so a null item falls back to "more" mode rather than keeping the previous
        // row's flag.
        isAddTab = false;
        if (item != null) {
            if (item.needDiv) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            logTrackInfo = item.logTrackInfoV2;
            if (!TextUtils.isEmpty(item.title)) {
                titleView.setText(item.title);
            } else {
                titleView.setText("");
            }
            isAddTab = item.isAddTv;
            moreUrl = item.moreUrl;
        } else {
            // With a null item moreUrl becomes empty, so both links end up hidden; the divider
            // keeps its previous state.
            titleView.setText("");
            moreUrl = "";
        }
        // Empty URL hides both links; a URL with isAddTab shows only "add"; a URL without it shows
        // only "more". For example moreUrl "x" and isAddTab true give the add link.
        addView.setVisibility(View.GONE);
        if (TextUtils.isEmpty(moreUrl)) {
            moreView.setVisibility(View.GONE);
        } else {
            if (isAddTab) {
                moreView.setVisibility(View.GONE);
                addView.setVisibility(View.VISIBLE);
             } else {
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onFontChanged() {

    }

    public void setJumpListener(OnQbburlJumpListener listener) {
        jumpListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (jumpListener != null) {
            // A title tap also lands here, so the listener may get an empty moreUrl when no link
            // is shown.
            jumpListener.onJump(moreUrl, isAddTab? "Click_Add" : "Click_More", logTrackInfo, null);
        }
    }
}
