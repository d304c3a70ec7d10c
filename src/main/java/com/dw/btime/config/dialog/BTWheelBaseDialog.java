/*
 * Holds the shared Dialog setup, screen width and button views for the wheel pickers. Subclasses
 * inflate their own layout, assign the protected views, then call create. onSelected, onClick and
 * resetWheel are empty hooks that subclasses override.
 */
package com.dw.btime.config.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.btime.base_library.R;
import com.dw.btime.base_library.view.BTWheelView;

public class BTWheelBaseDialog implements View.OnClickListener, BTWheelView.OnBTWheelViewSelectedListener {
    protected Context mContext;
    protected Dialog mDialog;
    protected TextView mTitleTv;
    protected TextView mConfirmTv;
    protected TextView mCancelTv;
    protected int mScreenWidth;

    /**
     * Caches the screen width in pixels here because subclasses size their wheels from it before
     * create runs.
     */
    public BTWheelBaseDialog(Context context) {
        mContext = context;
        mScreenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * isCancelable controls both back presses and outside touches, and either kind of cancel calls
     * resetWheel.
     */
    protected void create(boolean isCancelable, View view) {
        mDialog = new Dialog(mContext, R.style.bt_custom_dialog);// 创建自定义样式dialog
        mDialog.setCancelable(isCancelable);
        mDialog.setCanceledOnTouchOutside(isCancelable);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                resetWheel();
            }
        });
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        Window window = mDialog.getWindow();
        if (null != window) {
            int mWidth = (int) (dm.widthPixels * 0.75f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(mWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature must come before setContentView, because the platform rejects feature
            // requests once content has been set.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // 0xffffff has a zero alpha byte, so the window background is fully transparent.
            window.setBackgroundDrawable(new ColorDrawable(0xffffff));
            window.setContentView(view, params);
        }
    }

    /**
     * Does nothing until a subclass assigns mTitleTv.
     */
    public void setTitle(int strid){
        if (null != mTitleTv) {
            mTitleTv.setText(strid);
        }
    }

    public void show() {
        if (null != mDialog) {
            mDialog.show();
        }
    }

    @Override
    public void onSelected(int selection, int wheelOrder) {

    }

    @Override
    public void onClick(View v) {

    }

    protected boolean isShowing() {
        return null != mDialog && mDialog.isShowing();
    }

    protected void resetWheel() {

    }
}
