/*
 * Tip panel whose next_tv button forwards taps to an optional OnTryAgainClickListener. The panel
 * also registers itself as its own click listener, which makes it clickable, so taps on its
 * background are consumed instead of reaching views behind it; onClick ignores those taps because
 * it handles only next_tv.
 */
package com.dw.btime.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.hd.R;

public class HdNetSettingTipView extends RelativeLayout implements View.OnClickListener {
    private TextView nextView;
    /**
     * Package-private and may be null; a tap on next_tv with no listener does nothing.
     */
    OnTryAgainClickListener tryAgainListener;

    public HdNetSettingTipView(Context context) {
        super(context);
    }

    public HdNetSettingTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HdNetSettingTipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.setOnClickListener(this);
        nextView = findViewById(R.id.next_tv);
        nextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.next_tv) {
            if(tryAgainListener != null) {
                tryAgainListener.onTryAgainClick(v);
            }
        }
    }

    public void setOnTryAgainClickListener(OnTryAgainClickListener l) {
        this.tryAgainListener = l;
    }

    public interface OnTryAgainClickListener {
        void onTryAgainClick(View v);
    }
}
