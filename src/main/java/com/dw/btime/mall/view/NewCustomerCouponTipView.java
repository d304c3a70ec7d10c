/*
 * Banner for a new-customer coupon that shows either a get button or an hours-minutes-seconds
 * countdown. setCouponStatus picks the mode and, when counting, records the server time together
 * with a local elapsed-time base. updateTime then works out the time left through MallUtils from
 * the server time, the local base and the end time. The view has no timer of its own, so the owner
 * must call updateTime repeatedly to advance the digits.
 */
package com.dw.btime.mall.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.dw.btime.base_library.utils.DWViewUtils;
import com.dw.btime.engine.CloudCommand;
import com.dw.btime.mall.R;
import com.dw.btime.mall.utils.MallUtils;

public class NewCustomerCouponTipView extends ConstraintLayout {

    private TextView tipView;
    private View timeLayout;
    private TextView hourView;
    private TextView minuteView;
    private TextView secondView;
    private TextView getButton;
    /**
     * End of the countdown, measured against server time rather than the device clock.
     */
    private long countdownEnd;
    private long serverTime;
    private long localBaseTime;
    private boolean counting;

    public NewCustomerCouponTipView(Context context) {
        super(context);
    }

    public NewCustomerCouponTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewCustomerCouponTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        tipView = findViewById(R.id.new_customer_coupon_tip_tv);
        timeLayout = findViewById(R.id.new_customer_coupon_time_ll);
        getButton = findViewById(R.id.new_customer_coupon_get_tv);
        hourView = findViewById(R.id.new_customer_coupon_hour);
        minuteView = findViewById(R.id.new_customer_coupon_minute);
        secondView = findViewById(R.id.new_customer_coupon_second);
    }

    public void setCurrentTime(){
        serverTime = CloudCommand.getCurrentServerTime();
        // elapsedRealtime is monotonic, so changes to the device clock do not skew the countdown.
        localBaseTime = SystemClock.elapsedRealtime();
    }

    public boolean updateTime(){
        long delta = MallUtils.getCountdownTime(serverTime,localBaseTime,countdownEnd);
        // With one second or less left, or when not counting, the digits are cleared and true is
        // returned, so the caller can stop updating.
        if(delta > 1000 && counting){
            MallUtils.updateTime(hourView,minuteView,secondView,delta);
            return false;
        }
        clearCountdown();
        return true;
    }

    public void setCouponStatus(String tip, long countdownEnd, boolean counting) {
        this.counting = counting;
        this.countdownEnd = countdownEnd;
        DWViewUtils.setTextView(tipView, tip);
        if (counting) {
            setCurrentTime();
            updateTime();
            DWViewUtils.setViewGone(getButton);
            DWViewUtils.setViewVisible(timeLayout);
        } else {
            clearCountdown();
            DWViewUtils.setViewVisible(getButton);
            // INVISIBLE keeps the countdown's space reserved while the button shows.
            DWViewUtils.setViewInVisible(timeLayout);
        }
    }

    public void setOnCouponGetBtnClick(View.OnClickListener listener) {
        if (getButton != null) {
            // Before inflation getButton is null, and the listener is silently dropped.
            getButton.setOnClickListener(DWViewUtils.createInternalClickListener(listener));
        }
    }

    private void clearCountdown() {
        hourView.setText("");
        minuteView.setText("");
        secondView.setText("");
    }

}
