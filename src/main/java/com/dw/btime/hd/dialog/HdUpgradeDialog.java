/*
 * Drives a firmware or app upgrade prompt through its stages: offer, progress and reset. The
 * caller shows the dialog, swaps title, content and button text, and toggles between the button
 * row and a 0–100 progress bar with showUpgradeBtn and showProgress. Back and outside touches are
 * blocked, so the dialog closes only through its cancel or close views or a call to dismiss.
 * Clicks reach OnUpgradeDialogListener. reset puts every view back to its first state, so one
 * instance can be shown again.
 */
package com.dw.btime.hd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

public class HdUpgradeDialog {
    public static final float SCREEN_WIDTH_RATIO = 0.8f;
    public static final int DIALOG_WIDTH = 280;
    private Dialog dialog;
    private TextView titleText;
    private TextView contentText;
    private LinearLayout buttonContainer;
    private TextView upgradeButton;
    private TextView cancelButton;
    private LinearLayout progressContainer;
    private ProgressBar progressBar;
    private TextView progressText;
    private OnUpgradeDialogListener listener;
    private ImageView closeButton;

    public HdUpgradeDialog(Context context) {
        initDialog(context);
    }

    private void initDialog(Context context) {
        // The width is the smaller of 280 dp and 80% of the screen. For example, a 1080 px screen
        // at density 3 gives min(840, 864) = 840 px.
        final int width = Math.min(BTScreenUtils.dp2px(context, DIALOG_WIDTH), (int) (BTScreenUtils
                .getScreenWidth(context) * SCREEN_WIDTH_RATIO));
        dialog = new Dialog(context, R.style.bt_dialog);
        dialog.setCanceledOnTouchOutside(false);
        final View contentView = LayoutInflater.from(context).inflate(R.layout.hd_upgrade_dialog, null);
        titleText = contentView.findViewById(R.id.tv_upgrade_remind);
        contentText = contentView.findViewById(R.id.tv_upgrade_content);
        buttonContainer = contentView.findViewById(R.id.ll_upgrade_btn_container);
        upgradeButton = contentView.findViewById(R.id.tv_upgrade_now);
        cancelButton = contentView.findViewById(R.id.tv_upgrade_after);
        progressContainer = contentView.findViewById(R.id.ll_upgrade_progress_container);
        progressBar = contentView.findViewById(R.id.pb_upgrade_progress_bar);
        progressText = contentView.findViewById(R.id.tv_upgrade_progress_text);

        // Starting the upgrade leaves the dialog open, so it can go on to show progress.
        upgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpgradeStartClick();
                }
            }
        });
        // Cancel notifies the listener and then dismisses, but only when a listener is set.
        // Without one, this button does nothing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpgradeCancelClick();
                    dismiss();
                }
            }
        });

        closeButton = contentView.findViewById(R.id.iv_upgrade_close);
        // Close always dismisses first, and then reports onPressCancel.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onPressCancel();
                }
            }
        });
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Returning true for KEYCODE_BACK consumes the back key, so back never closes the dialog.
        // Other keys pass through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * Progress outside 0..100, such as -1 or 101, throws RuntimeException rather than being
     * clamped. Hiding uses INVISIBLE, which keeps the container's space so the layout does not
     * jump. Repeat visibility changes are skipped.
     */
    public void showProgress(boolean show, int progress) {
        if (show) {
            if (progressContainer.getVisibility() != View.VISIBLE) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            if (progress >= 0 && progress <= 100) {
                progressBar.setProgress(progress);
                progressText.setText(String.format(progressText.getResources().getString(R.string
                        .str_settings_upgrade_progress), progress));
            } else {
                throw new RuntimeException("进度值不符合标准");
            }
        } else {
            if (progressContainer.getVisibility() != View.INVISIBLE) {
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Null or empty content falls back to the default upgrade tip.
     */
    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            contentText.setText(R.string.str_hd_upgrade_default_tip);
        } else {
            contentText.setText(content);
        }
    }

    /**
     * INVISIBLE keeps the row's height, so the progress container can take the same place without
     * resizing the dialog.
     */
    public void showUpgradeBtn(boolean show) {
        buttonContainer.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    public void showClose(boolean show) {
        if (closeButton == null) {
            return;
        }

        if (show) {
            closeButton.setVisibility(View.VISIBLE);
        } else {
            // Unlike the button and progress rows, the close view is removed from layout with
            // GONE.
            closeButton.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the offer state: buttons shown, default title, button text and content, and
     * progress hidden and set to 0.
     */
    public void reset() {
        buttonContainer.setVisibility(View.VISIBLE);
        upgradeButton.setText(R.string.str_settings_upgrade_now);
        titleText.setText(R.string.str_settings_new_version_available);
        contentText.setText(R.string.str_hd_upgrade_default_tip);
        progressContainer.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressText.setText(String.format(progressText.getResources().getString(R.string
                .str_settings_upgrade_progress), 0));
    }

    public void setOnUpgradeDialogListener(OnUpgradeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty text leaves the current button label in place, as setTitle does for the title.
     */
    public void setBtnStr(final String btn) {
        if (!TextUtils.isEmpty(btn) && upgradeButton != null) {
            upgradeButton.setText(btn);
        }
    }

    public void setTitle(final String title) {
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
    }

    public interface OnUpgradeDialogListener {
        void onUpgradeStartClick();

        void onUpgradeCancelClick();

        void onPressCancel();
    }
}
