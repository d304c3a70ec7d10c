/*
 * Builds two dialogs for the parenting module. One is a mode-change dialog assembled from its own
 * layout: a title, a positive button, an optional negative button and a close icon, placed in a
 * window 283dp wide and shifted up 20dp. The other is a prompt about playing video without Wi-Fi,
 * handed to showCommonDialog from the DWDialog base class. When the user confirms that prompt, it
 * plays the video and also sets a global config flag.
 */
package com.dw.btime.parent.controller.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.parent.R;

/**
 * 基础dialog无法满足的，在这里继承进行定制
 */
public class ParentDialog extends DWDialog {

    /**
     * title, position and negative are string resource IDs. Each button calls the matching
     * listener method first and then dismisses the dialog. The close icon only dismisses and never
     * calls the listener. The dialog is returned without show() being called, so the caller must
     * show it.
     */
    public static DWBaseDialog createChangeModeDialog(final Context context, int title, int position, int negative, final OnDlgClickListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.pgnt_change_dialog, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        TextView tvPosBtn = (TextView) view.findViewById(R.id.pos_btn);
        TextView tvNavBtn = (TextView) view.findViewById(R.id.nav_btn);
        ImageView ivNavBtn = (ImageView) view.findViewById(R.id.img_pgnt_custom_dialog_close);

        tvPosBtn.setText(position);
        // A negative ID of 0 or less hides the negative button, which leaves a single-button
        // dialog.
        if (negative > 0) {
            tvNavBtn.setText(negative);
        } else {
            tvNavBtn.setVisibility(View.GONE);
        }
        tvTitle.setText(title);
        final DWBaseDialog dialog = new DWBaseDialog(context, R.style.bt_dialog);
        Window window = dialog.getWindow();
        // The width is fixed at 283dp converted to pixels for this screen, and the height wraps
        // the content.
        ViewGroup.LayoutParams strockParams = new ViewGroup.LayoutParams(BTScreenUtils.dp2px(context, 283), ViewGroup.LayoutParams.WRAP_CONTENT);
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // A negative y offset of 20dp moves the window up from its default placement.
            lp.y = -BTScreenUtils.dp2px(context, 20);
            window.setAttributes(lp);
            // The content view is attached only when the window exists. With no window, the dialog
            // is returned empty.
            window.setContentView(view, strockParams);
        }
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dlg) {
                if (dlg != null) {
                    dlg.dismiss();
                }
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dlg, int keyCode, KeyEvent event) {
                // Back dismisses the dialog directly. Returning false still lets the dialog's
                // default key handling run.
                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                }
                return false;
            }

        });
        tvPosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPositiveClick();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });

        tvNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNegativeClick();
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // The close icon skips the listener, so neither onPositiveClick nor onNegativeClick fires.
        ivNavBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        return dialog;
    }

    /**
     * 不在wifi下面播放视频的提示
     */
    public static void showPlayVideoNotInWifiDlg(final Activity activity,
                                                 final OnCheckVideoPlayListener listener) {
        int title = R.string.str_flow_prompt;
        int tip = R.string.str_play_video_in_not_wifi_tip;
        // A layout resource for the common dialog, passed through unchanged.
        int bottom = R.layout.bt_custom_hdialog;
        int okay = R.string.str_continue_play;
        int cancel = R.string.str_cancel;
        OnDlgClickListener clickHandler = new OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // The listener is optional. If it is null, confirming only sets the flag below.
                if (null != listener) {
                    listener.goPlayVideo();
                }
                // Confirming sets this global flag after the playback callback has run. Cancelling
                // leaves it unchanged.
                ConfigUtils.isAllowPlayVideoIn4G = true;
            }

            @Override
            public void onNegativeClick() {
            }
        };
        showCommonDialog(activity, title, tip, bottom, true, okay, cancel, clickHandler);
    }

    /**
     * dialog回调
     */
    public interface OnCheckVideoPlayListener {
        void goPlayVideo();
    }
}
