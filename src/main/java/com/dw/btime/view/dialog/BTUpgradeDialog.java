/*
 * Builds and drives an app-upgrade prompt around a DWBaseDialog: the constructor inflates the
 * layout, sizes the window and wires the back key, upgrade button and close button. Callers then
 * fill the title, content and button text, switch the progress row and buttons on or off, and show
 * or dismiss it. Clicks are reported through the single OnUpgradeDialogListener. The forbidUseApp
 * flag is shared by the back-key handler, setForbidUseApp and showClose, so set it before calling
 * showClose.
 */
package com.dw.btime.view.dialog;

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

import androidx.fragment.app.FragmentActivity;

import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.util.BTViewUtils;

public class BTUpgradeDialog {

    private DWBaseDialog dialog;
    private LinearLayout progressContainer;

    private ProgressBar progressBar;

    private TextView progressText;

    private TextView contentText;
    private TextView titleText;

    private ImageView closeBtn;


    private TextView upgradeBtn;
    private OnUpgradeDialogListener listener;
    /**
     * Preferred width in dp; init caps it at SCREEN_WIDTH_RATIO of the screen width in pixels.
     */
    public static final int DIALOG_WIDTH = 280;
    public static final float SCREEN_WIDTH_RATIO = 0.8f;
    /**
     * When true, the back key is swallowed and the close button stays hidden, so the dialog cannot
     * be left from the keyboard or the close icon.
     */
    private boolean forbidUseApp;

    /**
     * Receives the two user actions: the upgrade button, and the close button after the dialog has
     * already been dismissed.
     */
    public interface OnUpgradeDialogListener {
        void onUpgradeStartClick();

        void onPressCancel();
    }

    public BTUpgradeDialog(Context context) {
        init(context);
    }

    private void init(Context context) {
        int dialogWidth = BTScreenUtils.dp2px(context, DIALOG_WIDTH);
        int screenWidth = BTScreenUtils.getScreenWidth(context);
        // Takes the smaller of the dp width and 80% of the screen; at density 3 on a 1000 px
        // screen, 280 dp is 840 px against 800 px, so the dialog is 800 px wide.
        dialogWidth = Math.min(dialogWidth, (int) (screenWidth * SCREEN_WIDTH_RATIO));

        dialog = new DWBaseDialog(context, R.style.bt_dialog);
        // Touches outside never close the dialog; only the close button, the back key (when
        // allowed) or dismiss() do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog is not cancelled; returning
                // false leaves the default back handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return forbidUseApp;
                }
                return false;
            }
        });

        View contentView = LayoutInflater.from(context).inflate(R.layout.upgrade_dialog, null);
        titleText = contentView.findViewById(R.id.tv_upgrade_remind);
        contentText = contentView.findViewById(R.id.tv_upgrade_content);
        upgradeBtn = contentView.findViewById(R.id.tv_upgrade_now);
        progressContainer = contentView.findViewById(R.id.ll_upgrade_progress_container);
        progressBar = contentView.findViewById(R.id.pb_upgrade_progress_bar);
        progressText = contentView.findViewById(R.id.tv_upgrade_progress_text);

        upgradeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onUpgradeStartClick();
                }
            }
        });

        closeBtn = contentView.findViewById(R.id.iv_upgrade_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses first, then tells the listener the prompt was cancelled.
                dismiss();
                if (listener != null) {
                    listener.onPressCancel();
                }
            }
        });

        dialog.setContentView(contentView,
                new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // A window whose decor view has no height after showing is treated as a failed
                // show and is closed at once.
                if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView().getHeight() <= 0) {
                    dismiss();
                }
            }
        });
    }

    public void show(Context context) {
        if (dialog != null) {
            // A FragmentActivity shows through BTFloatingWindowHelper, passing the page id path
            // when a path listener exists and null otherwise; any other context shows the dialog
            // directly.
            if (context instanceof FragmentActivity) {
                IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(context);
                String pageIdPath = floatingWindowPathListener != null ? floatingWindowPathListener.getPageWithIdPath() : null;
                BTFloatingWindowHelper.singleton().showFloatingWindow((FragmentActivity) context, dialog, floatingWindowPathListener, pageIdPath);
            } else {
                dialog.show();
            }
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public DWBaseDialog getDialog() {
        return dialog;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Progress must be within 0 to 100; with show true and progress 45, the bar is set to 45 and
     * the text is formatted with 45. Hiding uses INVISIBLE, so the row keeps its layout space.
     */
    public void showProgress(boolean show, int progress) {
        if (show) {
            if (progressContainer.getVisibility() != View.VISIBLE) {
                progressContainer.setVisibility(View.VISIBLE);
            }
            // The container is already made visible before this range check, so an out-of-range
            // value leaves it visible and then throws.
            if (progress < 0 || progress > 100) {
                throw new RuntimeException("进度值不符合标准");
            }
            progressBar.setProgress(progress);
            progressText.setText(String.format(progressText.getResources().getString(R.string.str_settings_upgrade_progress), progress));
        } else {
            if (progressContainer.getVisibility() != View.INVISIBLE) {
                progressContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void setContent(String content) {
        contentText.setText(content);
    }

    public void showUpgradeBtn(boolean show) {
        upgradeBtn.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Setting true hides the close button, but setting false does not bring it back; call
     * showClose(true) for that.
     */
    public void setForbidUseApp(boolean forbidUseApp) {
        this.forbidUseApp = forbidUseApp;
        if(forbidUseApp)
            BTViewUtils.setViewGone(closeBtn);
    }

    /**
     * The close button appears only when requested and forbidUseApp is false.
     */
    public void showClose(boolean showClose) {
        if (closeBtn == null) return;
        if (showClose && !forbidUseApp) {
            closeBtn.setVisibility(View.VISIBLE);
        } else {
            closeBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the default button, title, empty content and a hidden zero progress row, so one
     * instance can be reused for another prompt.
     */
    public void reset() {
        upgradeBtn.setVisibility(View.VISIBLE);
        upgradeBtn.setText(R.string.str_settings_upgrade_now);
        titleText.setText(R.string.str_settings_new_version_available);
        contentText.setText("");
        progressContainer.setVisibility(View.INVISIBLE);
        progressBar.setProgress(0);
        progressText.setText(String.format(progressText.getResources().getString(R.string.str_settings_upgrade_progress), 0));
    }

    public void setOnUpgradeDialogListener(OnUpgradeDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Null or empty text is ignored and the current label is kept; setTitle below follows the same
     * rule.
     */
    public void setBtnStr(String btnStr) {
        if (!TextUtils.isEmpty(btnStr) && upgradeBtn != null) {
            upgradeBtn.setText(btnStr);
        }
    }

    public void setTitle(String title) {
        if (!TextUtils.isEmpty(title) && titleText != null) {
            titleText.setText(title);
        }
    }

}
