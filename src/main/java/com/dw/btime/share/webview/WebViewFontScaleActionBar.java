/*
 * Shows a WebViewFontScaleBar alone in a bottom dialog as wide as the screen. The bar is created
 * once in the constructor with the caller's scale change listener, and every dialog that
 * showActionBar creates reuses it. setTextSize forwards the current scale to the bar, and
 * OnFontBarListener is told when the dialog is shown and when it is dismissed.
 */
package com.dw.btime.share.webview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.share.R;

public class WebViewFontScaleActionBar {
    private Dialog dialog;
    private Context context;
    private WebViewFontScaleBar fontScaleBar;
    private OnFontBarListener listener;

    /**
     * The change listener is handed straight to the bar, so scale changes reach the caller without
     * passing through this class.
     */
    public WebViewFontScaleActionBar(Context context, WebViewFontScaleBar.WebViewFontScaleChangedListener listener) {
        this.context = context;
        fontScaleBar = new WebViewFontScaleBar(this.context, listener);
    }

    public void setOnFontbarListener(OnFontBarListener listener) {
        this.listener = listener;
    }

    public void uninit() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Detaches the shared bar from the previous dialog's window, since a view can have only one
     * parent.
     */
    private Dialog createDialog(Context mContext) {
        if(fontScaleBar != null && fontScaleBar.getParent() != null){
            ((ViewGroup)fontScaleBar.getParent()).removeView(fontScaleBar);
        }
        dialog = new Dialog(mContext, R.style.bt_custom_dialog);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.requestFeature(Window.FEATURE_NO_TITLE);
        // an opaque white box: the bar is built in code without a background of its own, so its
        // "A" marks would otherwise sit on the dimmed page
        window.setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
        window.setContentView(fontScaleBar, lp);
        return dialog;
    }

    /**
     * onShow fires right after show() returns, and onHide fires on each dismissal of a showing
     * dialog, including one from uninit. Exceptions are printed and swallowed, so onShow is
     * skipped when showing fails.
     */
    public void showActionBar() {
        try {
            dialog = createDialog(context);
            if (dialog == null) {
                return;
            }
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (listener != null) {
                        listener.onHide();
                    }
                }
            });
            dialog.show();
            if (listener != null) {
                listener.onShow();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the scale to the bar even while no dialog is showing, so it is already in place for
     * the next showActionBar.
     */
    public void setTextSize(int textScale) {
        if (fontScaleBar != null) {
            fontScaleBar.setTextScale(textScale);
        }
    }

    public interface OnFontBarListener {
        void onShow();
        void onHide();
    }
}
