/*
 * Binds the recycler header that holds an add-baby button and a second button. The second button
 * either opens code entry or starts a QR scan, depending on a switch that is read once at
 * construction. Both clicks are forwarded to a listener that is set later through the setter;
 * while no listener is set, clicks do nothing.
 */
package com.dw.btime.fragment.holder;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dw.btime.R;
import com.dw.btime.base_library.view.recyclerview.BaseRecyclerHolder;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.data.DWBTimeSwitcher;
import com.dw.btime.util.BTViewUtils;

public class BabyListHeadHolder extends BaseRecyclerHolder {
    private OnBabyListHeadItemClickListener listener;
    public BabyListHeadHolder(View view) {
        super(view);
        MonitorTextView addBabyBox = (MonitorTextView) findViewById(R.id.add_baby);
        // Only this button's handler is wrapped by BTViewUtils.createInternalClickListener; the
        // second button gets a plain lambda.
        addBabyBox.setOnClickListener(BTViewUtils.createInternalClickListener(v -> handleAddBaby(v)));
        MonitorTextView enterCode = (MonitorTextView) findViewById(R.id.enter_code);

        // The switch value is read once and captured by the click lambda below, so a holder keeps
        // its mode even if the switch changes later.
        boolean qrCodeAttentionOpen = DWBTimeSwitcher.isQRCodeInviteOpen();
        Drawable addDrawable;
        Drawable enterDrawable;
        int drawablePadding;
        // Both branches set the same text colours and differ only in label, icons and drawable
        // padding.
        if (qrCodeAttentionOpen) {
            addBabyBox.setTextColor(getResources().getColor(R.color.text_normal));
            enterCode.setTextColor(getResources().getColor(R.color.text_normal));
            enterCode.setBTText(getResources().getString(R.string.str_baby_list_scan_attention));
            addDrawable = getResources().getDrawable(R.drawable.ic_baby_list_add);
            enterDrawable = getResources().getDrawable(R.drawable.ic_baby_list_scan_code);
            drawablePadding = getResources().getDimensionPixelOffset(R.dimen.baby_list_header_qrcode_drawable_padding);
        }else {
            addBabyBox.setTextColor(getResources().getColor(R.color.text_normal));
            enterCode.setTextColor(getResources().getColor(R.color.text_normal));
            enterCode.setBTText((getResources().getString(R.string.str_verify_invite_title)));
            addDrawable = getResources().getDrawable(R.drawable.ic_babylist_add);
            enterDrawable = getResources().getDrawable(R.drawable.ic_babylist_enter_code);
            drawablePadding = getResources().getDimensionPixelOffset(R.dimen.baby_list_header_drawable_padding);
        }
        addBabyBox.setCompoundDrawablePadding(drawablePadding);
        enterCode.setCompoundDrawablePadding(drawablePadding);
        // The icons go into the top slot, so each icon sits above its label.
        addBabyBox.setCompoundDrawablesRelativeWithIntrinsicBounds(null, addDrawable, null, null);
        enterCode.setCompoundDrawablesRelativeWithIntrinsicBounds(null, enterDrawable, null, null);
        enterCode.setOnClickListener(v -> handleEnterOrScan(qrCodeAttentionOpen, v));
    }


    private void handleAddBaby(View v) {
        if (null != listener)
            listener.onAddBabyClick();
    }

    /**
     * Without braces, the whole if/else is the body of the null check, so neither callback fires
     * while the listener is null.
     */
    private void handleEnterOrScan(boolean qrCode, View v) {
        if (null != listener)
            if(qrCode){
                listener.onScanCodeClick();
            }else{
                listener.onEnterCodeClick();
            }
    }

    public void setBabyListHeadItemClickListener(OnBabyListHeadItemClickListener listener){
        this.listener = listener;
    }

    /**
     * Only one of onEnterCodeClick and onScanCodeClick fires for a holder, chosen by the mode
     * captured at construction.
     */
    public interface OnBabyListHeadItemClickListener{
        void onAddBabyClick();

        void onEnterCodeClick();

        void onScanCodeClick();
    }

}
