/*
 * Wraps an Android Dialog as a wait indicator with a spinning progress image and an optional
 * title. initView builds the dialog and its content once per instance. The show methods start the
 * animation and show the dialog, and the hide methods stop the animation and dismiss it. The two
 * constructors that take a cancel flag pass the dialog's cancel event on to an OnBTCancelListener.
 * That listener may be set after construction, because the callback reads the field only when a
 * cancel happens.
 */
package com.dw.btime.merge;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;

public class BabyMergeMaskDialog {
    private ImageView progressView;
    private Dialog dialog;
    private Animation loadingAnimation;
    private TextView titleView;
    private OnBTCancelListener cancelListener;

    /**
     * Keeps the dialog's default cancel settings and sets no cancel callback, so a listener added
     * through setOnBTCancelListener is not called for this instance.
     */
    public BabyMergeMaskDialog(Context context) {
        initView(context);
    }

    public BabyMergeMaskDialog(Context context, boolean canceled) {
        initView(context);
        dialog.setCancelable(canceled);
        dialog.setCanceledOnTouchOutside(canceled);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public BabyMergeMaskDialog(Context context, boolean canceled, String title) {
        initView(context);
        titleView.setText(title);
        dialog.setCancelable(canceled);
        dialog.setCanceledOnTouchOutside(canceled);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(cancel);
        }
    }

    public void setOnBTCancelListener(OnBTCancelListener listener) {
        this.cancelListener = listener;
    }

    private void initView(Context context) {
        try {
            // A failed load is only logged, and the dialog is still built without an animation
            // object.
            loadingAnimation = AnimationUtils.loadAnimation(
                    context, R.anim.bt_waitting_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The view is inflated without a parent, so the WRAP_CONTENT params passed below decide
        // the content size.
        View view = LayoutInflater.from(context).inflate(R.layout.bt_custom_waitting_dialog, null);
        titleView = view.findViewById(R.id.title_tv);
        progressView = view.findViewById(R.id.progress);
        dialog = new Dialog(context, R.style.bt_merger_dialog);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A null or empty title keeps the current text, whereas the constructor and
     * showWaittingDialog(String, boolean) set whatever they are given.
     */
    public void updateTitle(String title) {
        if (titleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    public void showWaittingDialog() {
        if (dialog != null && !dialog.isShowing()) {
            startProgressAnimation();
            dialog.show();
        }
    }

    /**
     * Applies the cancel flags on every call and restarts the animation even while the dialog is
     * showing; the dialog is shown only if it is hidden.
     */
    public void showWaittingDialog(boolean canceled) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(canceled);
        dialog.setCanceledOnTouchOutside(canceled);
        startProgressAnimation();

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void showWaittingDialog(String title, boolean cancelable) {
        if (dialog == null || titleView == null) {
            return;
        }

        titleView.setText(title);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);
        if (!dialog.isShowing()) {
            startProgressAnimation();
            dialog.show();
        }
    }

    private void startProgressAnimation() {
        if (progressView == null) {
            return;
        }
        progressView.clearAnimation();
        progressView.startAnimation(loadingAnimation);
    }

    private void stopProgressAnimation() {
        if (progressView == null) {
            return;
        }
        progressView.clearAnimation();
    }

    /**
     * Does nothing when the dialog is not showing; an exception while dismissing is logged instead
     * of thrown.
     */
    public void hideWaittingDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                stopProgressAnimation();
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The cancel flags are set before dismissing and stay in force for a later
     * showWaittingDialog() call, which does not change them.
     */
    public void hideWaittingDialog(boolean dismiss) {
        if (dialog != null && dialog.isShowing()) {
            try {
                stopProgressAnimation();
                dialog.setCancelable(dismiss);
                dialog.setCanceledOnTouchOutside(dismiss);
                dialog.dismiss();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public interface OnBTCancelListener {
        void onCancel();
    }
}
