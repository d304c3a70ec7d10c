/*
 * Wraps a plain Dialog around a caller-chosen layout and sizes it to a fixed share of the screen
 * width. The optional text overrides that layout's content text. A click on the confirm view goes
 * to the registered listener. Closing is left to the caller through dismiss.
 */
package com.dw.btime.hd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.hd.R;

public class BTHdTipDialog implements View.OnClickListener {
    /**
     * With a screen 1080 px wide, the dialog is (int)(1080 × 0.8888889) = 960 px wide.
     */
    public static final float WIDTH_RATIO = 0.8888889F;
    private Dialog dialog;
    private TextView confirmButton;
    private TextView contentText;
    private OnConfirmClickListener confirmListener;

    public BTHdTipDialog(Context context, int tipContentId) {
        setupDialog(context, tipContentId);
    }

    public BTHdTipDialog(Context context, int tipContentId, String content) {
        setupDialog(context, tipContentId);
        if (contentText != null) contentText.setText(content);
    }

    /**
     * The layout must contain a view with id confirm_tv, because the click listener is attached to
     * it without a null check. dlg_content_tv may be absent. Back cancels the dialog, but touching
     * outside does not.
     */
    private void setupDialog(Context context, int tipContentId) {
        dialog = new Dialog(context, R.style.bt_dialog);
        final View contentView = LayoutInflater.from(context).inflate(tipContentId, null);
        confirmButton = contentView.findViewById(R.id.confirm_tv);
        contentText = contentView.findViewById(R.id.dlg_content_tv);
        confirmButton.setOnClickListener(this);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            final int width = (int) (BTScreenUtils.getScreenWidth(context) * WIDTH_RATIO);
            window.setContentView(contentView, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onClick(View v) {
        // Confirm does not close the dialog, so the listener must call dismiss if it should go
        // away.
        if (v.getId() == R.id.confirm_tv) {
            if (confirmListener != null) {
                confirmListener.onConfirmClick(v);
            }
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public void setOnConfirmClickListener(OnConfirmClickListener listener) {
        this.confirmListener = listener;
    }

    public interface OnConfirmClickListener {
        void onConfirmClick(View v);
    }
}
