/*
 * A tip row in the chat list that shows text taken from a time tip, a message item or a plain
 * string. The child views are found in onFinishInflate, so the view must be inflated from XML
 * before any setter is called. mContentTv is used without a null check in the setters. A time tip
 * uses its own top root padding and 12sp text and leaves the content padding alone; the other two
 * setters apply the content padding and the regular root padding.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.base_library.view.text.MonitorTextView;

public class IMTipItemView extends RelativeLayout {

    protected MonitorTextView mContentTv;
    private View rootView;

    public IMTipItemView(Context context) {
        super(context);
    }

    public IMTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMTipItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViews();
    }

    private void findViews() {
        mContentTv = findViewById(R.id.tip_tv);
        rootView = findViewById(R.id.root);

    }

    /**
     * Null or empty content leaves the view exactly as it was, including paddings from earlier
     * use.
     */
    public void setInfo(ImTimeTipItem timeTipItem) {
        if (timeTipItem != null && !TextUtils.isEmpty(timeTipItem.content)) {
            setRootPadding(true);
            // Text size is set only on this path. The other setters don't reset it, so the same
            // view keeps 12sp after a later message.
            mContentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            mContentTv.setBTTextSmaller(timeTipItem.content);
        }
    }

    /**
     * Only a null item is rejected here; empty content still gets the paddings and is passed to
     * setBTTextSmaller.
     */
    public void setInfo(ImMessageItem imMessageItem) {
        if (imMessageItem == null) {
            return;
        }
        setContentPadding();
        setRootPadding(false);
        mContentTv.setBTTextSmaller(imMessageItem.content);
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            setContentPadding();
            setRootPadding(false);
            mContentTv.setBTTextSmaller(content);
        }
    }

    private void setContentPadding() {
        if (mContentTv != null) {
            int hPadding = getResources().getDimensionPixelSize(R.dimen.im_tips_padding_left);
            int vPadding = getResources().getDimensionPixelSize(R.dimen.im_tips_padding_top);
            mContentTv.setPadding(hPadding, vPadding, hPadding, vPadding);
        }
    }

    /**
     * The bottom padding always uses the im_tips_root_padding_top dimension. The top padding uses
     * the time dimension only when isTimePadding is true.
     */
    private void setRootPadding(boolean isTimePadding) {
        if (rootView != null) {
            int hPadding = getResources().getDimensionPixelSize(R.dimen.im_tips_root_padding_left);
            int bottomPadding = getResources().getDimensionPixelSize(R.dimen.im_tips_root_padding_top);
            int topPadding = isTimePadding ? getResources().getDimensionPixelSize(R.dimen.im_tips_time_padding_top) : getResources().getDimensionPixelSize(R.dimen.im_tips_root_padding_top);
            rootView.setPadding(hPadding, topPadding, hPadding, bottomPadding);
        }
    }

}
