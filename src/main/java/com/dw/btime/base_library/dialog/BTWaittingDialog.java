/*
 * Wraps an Android Dialog around a layout that holds a title TextView and a progress ImageView,
 * and plays a loaded animation on the image while the dialog shows. Every constructor builds the
 * dialog through setupDialog; the ones taking canCel also register a cancel hook that forwards to
 * whatever OnBTCancelListener is set at that moment. Show methods start the animation before
 * calling show, and hide methods clear it before dismiss. Exceptions from loading the animation or
 * from dismissing are printed and swallowed.
 */
package com.dw.btime.base_library.dialog;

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

import com.dw.btime.base_library.R;

public class BTWaittingDialog {
    /**
     * Created once in setupDialog; every public method null-checks it before use.
     */
    private Dialog dialog;
    private TextView titleView;
    private ImageView progressView;
    private Animation animation;

    /**
     * Read only when a cancel happens, so it may be set after construction; only the three
     * constructors taking canCel install the hook that calls it.
     */
    private OnBTCancelListener cancelListener;
    public BTWaittingDialog(Context context) {
        initDialog(context);
    }

    /**
     * The flags reach the decor view only when greater than 0, so passing 0 gives the same dialog
     * as the one-argument constructor.
     */
    public BTWaittingDialog(Context context, int systemUiVisibility) {
        setupDialog(context, systemUiVisibility);
    }

    /**
     * One flag drives both back-key cancel and outside-touch cancel.
     */
    public BTWaittingDialog(Context context, boolean canCel) {
        initDialog(context);
        dialog.setCancelable(canCel);
        dialog.setCanceledOnTouchOutside(canCel);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public BTWaittingDialog(Context context, boolean canCel, String title) {
        initDialog(context);
        titleView.setText(title);
        dialog.setCancelable(canCel);
        dialog.setCanceledOnTouchOutside(canCel);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * Splits the two cancel paths; for example (true, false) lets the back key cancel but ignores
     * taps outside the dialog.
     */
    public BTWaittingDialog(Context context, boolean canCel, boolean outSideCancel) {
        initDialog(context);
        dialog.setCancelable(canCel);
        dialog.setCanceledOnTouchOutside(outSideCancel);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    public void setCanceledOnTouchOutside(boolean canCel) {
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(canCel);
        }
    }

    public void setOnBTCancelListener(OnBTCancelListener listener) {
        this.cancelListener = listener;
    }

    private void initDialog(Context context) {
        setupDialog(context, 0);
    }

    /**
     * If loading the animation throws, the exception is printed and animation stays unset, and
     * building the view and dialog still continues.
     */
    private void setupDialog(Context context, int systemUiVisibility) {
        try {
            animation = AnimationUtils.loadAnimation(context, R.anim.bt_waitting_dialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.bt_custom_waitting_dialog, null);
        titleView = (TextView) view.findViewById(R.id.title_tv);
        progressView = (ImageView) view.findViewById(R.id.progress);

        // The dialog is built after the views are found, so titleView and progressView are ready
        // for the later methods.
        dialog = new Dialog(context, R.style.bt_waitting_dialog);
        Window dialogWindow = dialog.getWindow();
        if (dialogWindow != null) {
            // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height, so the window
            // fits the inflated layout.
            dialogWindow.setContentView(view, new ViewGroup.LayoutParams(-2, -2));
            if (systemUiVisibility > 0) {
                dialogWindow.getDecorView().setSystemUiVisibility(systemUiVisibility);
            }
        }

    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * A null or empty title is ignored and the previous text stays.
     */
    public void updateTitle(String title) {
        if (titleView == null) {
            return;
        }
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Does nothing while already showing, so repeated calls do not restart the animation.
     */
    public void showWaittingDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                startWaitAnimation();
                dialog.show();
            }
        }
    }

    /**
     * Unlike the other overloads, this restarts the animation and resets both cancel flags even
     * when the dialog is already showing.
     */
    public void showWaittingDialog(boolean canCancel) {
        if (dialog != null) {
            dialog.setCancelable(canCancel);
            dialog.setCanceledOnTouchOutside(canCancel);
            startWaitAnimation();
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }
    }

    /**
     * Unlike updateTitle, this sets the title even when it is null or empty.
     */
    public void showWaittingDialog(String title, boolean canCel) {
        if(dialog != null && titleView != null) {
            titleView.setText(title);
            dialog.setCancelable(canCel);
            dialog.setCanceledOnTouchOutside(canCel);
            if (!dialog.isShowing()) {
                startWaitAnimation();
                dialog.show();
            }
        }
    }

    private void startWaitAnimation() {
        if (progressView == null) {
            return;
        }
        // Any running animation is dropped first so each show starts it again.
        progressView.clearAnimation();
        progressView.startAnimation(animation);
    }

    private void stopWaitAnimation() {
        if (progressView != null) {
            progressView.clearAnimation();
        }
    }

    /**
     * If stopping or dismissing throws, the exception is printed and the dialog may stay showing.
     */
    public void hideWaittingDialog() {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    stopWaitAnimation();
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The cancel flags stay on the Dialog and apply to the next show; when the dialog is not
     * showing they are left unchanged.
     */
    public void hideWaittingDialog(boolean canCancel) {
        if (dialog != null) {
            if (dialog.isShowing()) {
                try {
                    stopWaitAnimation();
                    dialog.setCancelable(canCancel);
                    dialog.setCanceledOnTouchOutside(canCancel);
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void updateTitleVisible(int visible) {
        if (titleView == null) {
            return;
        }
        titleView.setVisibility(visible);
    }

    /**
     * Unlike the constructor, this applies any value, including 0.
     */
    public void setSystemUi(int systemUi) {
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().getDecorView().setSystemUiVisibility(systemUi);
        }

    }

    public interface OnBTCancelListener{
        void onCancel();
    }
}
