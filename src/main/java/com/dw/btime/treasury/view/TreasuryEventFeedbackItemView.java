/*
 * Row view that shows one feedback entry's text and customer name; the two text views are found in
 * onFinishInflate, so setInfo works only after XML inflation.
 */
package com.dw.btime.treasury.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.parent.R;

public class TreasuryEventFeedbackItemView extends RelativeLayout {
    private TextView feedbackView;
    private TextView customerView;
    public TreasuryEventFeedbackItemView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        feedbackView = (TextView) findViewById(R.id.tv_feedback);
        customerView = (TextView) findViewById(R.id.tv_customer);

    }

    /**
     * A null item leaves the earlier text in place, which matters when rows are reused.
     */
    public void setInfo(TreasuryEventFeedbackItem item){
        if(item == null) return;
        feedbackView.setText(item.feedback);
        customerView.setText(item.customer);
    }
}
