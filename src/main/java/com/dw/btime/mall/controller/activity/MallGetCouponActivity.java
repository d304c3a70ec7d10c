/*
 * Lets the user redeem a coupon by typing its code as a number and sending it to MallMgr, then
 * waits for the reply on the "/mall/coupon/item/add" message. The submit button is enabled only
 * while the trimmed input is non-empty. The isSubmitting flag ties the steps together: the click
 * handler sets it, and it is cleared on every early return and when the reply arrives. A
 * successful reply returns RESULT_OK to the caller and closes the screen; a failed reply shows an
 * error built from the message's arg1.
 */
package com.dw.btime.mall.controller.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.dw.btime.base_library.utils.DWCommonUtils;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.mall.R;
import com.dw.btime.mall.mgr.MallMgr;
import com.dw.core.utils.BTMessageLooper;

public class MallGetCouponActivity extends BaseActivity{

    private EditText couponCodeInput;

    /**
     * Blocks repeat taps while a request is in flight; if any exit path left it true, every later
     * tap would be ignored.
     */
    private boolean isSubmitting = false;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mall_get_coupon);
		TitleBarV1 titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getResources().getString(R.string.str_mine_coupon_get));
        titleBar.setOnLeftItemClickListener(view -> onBackClick(view));

        final Button submitButton = findViewById(R.id.act_btn);
        submitButton.setOnClickListener(view -> onSubmitClick(view));

		couponCodeInput = findViewById(R.id.et_code);
        couponCodeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Recomputed on each edit, so input made only of spaces keeps the button disabled.
			@Override
			public void afterTextChanged(Editable s) {
				if(!TextUtils.isEmpty(s.toString().trim())){
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});
        AliAnalytics.logMallV3(getPageNameWithId(), null, null);
	}

    private void onBackClick(View view) {
        back();
    }
    private void onSubmitClick(View view) {
        // A second tap before the reply arrives returns here, so only one add-coupon request runs
        // at a time.
        if (isSubmitting) {
            return;
        }
        isSubmitting = true;
        String couponCode = couponCodeInput.getText().toString().trim();
        if (TextUtils.isEmpty(couponCode)) {
            isSubmitting = false;
            DWCommonUtils.showTipInfo(this, R.string.str_mall_coupon_get_hint);
            return;
        }
        // Starts at 0 so that text which fails to parse, such as "abc", leaves 0 and is rejected
        // by the check below, while " 123 " trims to 123 and goes on.
        long couponId = 0;
        try {
            couponId = Long.valueOf(couponCode);
        }catch (Exception e){

        }
        // Zero and negative codes, like unparsable ones, count as invalid; the flag is reset so
        // the user can retry.
        if (couponId <= 0) {
            isSubmitting = false;
            DWCommonUtils.showError(this, getResources().getString(R.string.str_enter_ok_coupon));
            return;
        }
        // The wait dialog is opened right after the request; the message listener hides it
        // whatever the outcome.
        MallMgr.getInstance().requestAddCoupon(couponId);
        showWaitDialog();
    }

	@Override
	public void onRegisterMessageReceiver() {
		registerMessageReceiver("/mall/coupon/item/add", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message message) {
                // Runs for success and failure alike, so both the dialog and the submit lock are
                // released before the result is handled.
                hideWaitDialog();
                isSubmitting = false;
                if (isMessageOK(message)) {
                    // Lets the screen that opened this one tell that a coupon was added.
                    setResult(RESULT_OK);
                    finish();
                } else {
                    ConfigCommonUtils.showError(MallGetCouponActivity.this, message.arg1);
                }
            }
        });
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void hideWaitDialog() {
		hideBTWaittingDialog();
	}
	
	@Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }
	
	
	private void back() {
	    finish();
	}
	
	@Override
	public String getPageName() {
		return "Mall_Add_Coupon";
	}
}
