/*
 * Shows a caller-supplied view in a bottom-anchored dialog as wide as the screen, with a
 * transparent window background and the window animation style from resources. showActionBar
 * detaches the view from any current parent, builds a new dialog around it and shows it. dismiss,
 * hideShareBar and unRegister close the dialog and drop its reference. A listener set with
 * setOnDismissListener is told whenever the dialog is dismissed.
 */
package com.dw.btime.hd.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

/**
 * 底部分享框
 */
public class HdActionBar {
    private Dialog dialog;
    private Context context;
    private View contentView;
    DialogInterface.OnDismissListener dismissListener;


    public HdActionBar(Context context) {
        this.context = context;
    }

    /**
     * After this, the instance holds no context or content view.
     */
    public void unRegister() {
        dismiss();
        context = null;
        contentView = null;
    }

    public boolean isShowing() {
        if (dialog != null) {
            return dialog.isShowing();
        }
        return false;
    }

    /**
     * Unlike hideShareBar, this dismisses whenever a dialog exists, whether it is shown or not.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private Dialog createDialog(Context context) {
        // The field is assigned before the window check, so on a null window it stays set until
        // showActionBar overwrites it with the null result.
        dialog = new Dialog(context, R.style.bt_custom_dialog);
        Window dlgwin = dialog.getWindow();
        if (dlgwin == null) return null;
        dlgwin.setWindowAnimations(R.style.action_bar_anim);
        dlgwin.setGravity(Gravity.BOTTOM);
        int width = BTScreenUtils.getScreenWidth(this.context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT);
        // The no-title feature must be requested before setContentView adds content, because
        // Android rejects feature requests after that.
        dlgwin.requestFeature(Window.FEATURE_NO_TITLE);
        Drawable drawable = new ColorDrawable(0x00ffffff);
        dlgwin.setBackgroundDrawable(drawable);
        dlgwin.setContentView(contentView, params);
        return dialog;
    }

    public void showActionBar(View view) {
        if (view == null) return;
        try {
            // A view can have only one parent, so it is removed from its current parent before
            // going into the dialog.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            this.contentView = view;
            dialog = createDialog(this.context);
            if (dialog == null) return;
            // The wrapper reads dismissListener when the dialog closes, so a listener set after
            // showing still receives the event.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialog);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            // Any exception while building or showing the dialog is only printed, and the method
            // returns without a dialog shown.
            e.printStackTrace();
        }

    }

    public void hideShareBar() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShareBarShow() {
        return dialog != null && dialog.isShowing();
    }

    //对外引用方法
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
    }


}
