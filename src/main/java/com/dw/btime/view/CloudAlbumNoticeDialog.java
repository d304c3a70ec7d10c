/*
 * Shows at most one notice dialog at a time, using a static dialog reference and the
 * isCloudAlbumDialogShow flag. show, dismiss and the dismiss listener all read and change these.
 * show builds the dialog from a layout at 75% of screen width and consumes the first back press.
 * Its invite button dismisses the dialog before calling the caller's listener. While the flag is
 * set, further show calls return without doing anything.
 */
package com.dw.btime.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.BTScreenUtils;

public class CloudAlbumNoticeDialog {
    public static Dialog dialog;
    /**
     * Set to true at the end of show; cleared by the dismiss listener or by dismiss when the host
     * Activity is gone.
     */
    public static boolean isCloudAlbumDialogShow = false;

    public static void show(Context context, View.OnClickListener clickListener) {
        if (isCloudAlbumDialogShow) {
            return;
        }
        if (context == null) {
            return;
        }

        // No dialog is built for an Activity that is finishing or destroyed.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return;
            }
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_cloud_ablum, null, false);
        if (view == null) {
            return;
        }

        TextView inviteBtn = (TextView) view.findViewById(R.id.invite_btn);
        dialog = createDialog(context, view);
        // This replaces the setCancelable(false) set in createDialog; touches outside the dialog
        // still do not close it.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);

        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //先关闭当前dialog，再执行回调
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clearing the flag here covers every dismissal path, since dismiss only drops the
                // reference on a normal close.
                isCloudAlbumDialogShow = false;
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The initial back press is consumed, so back does not close the dialog even
                // though it is cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        if (context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                dialog.show();
            }
        } else {
            dialog.show();
        }
        isCloudAlbumDialogShow = true;
    }

    /**
     * Does nothing unless the flag is set and a dialog reference is held.
     */
    public static void dismiss() {
        try {
            // When the host Activity is finishing or destroyed, the reference and flag are cleared
            // and dismiss is not attempted. Any exception is only printed.
            if (isCloudAlbumDialogShow && dialog != null) {
                Context context = dialog.getContext();
                if (context instanceof Activity) {
                    if (((Activity) context).isDestroyed() || ((Activity) context).isFinishing()) {
                        dialog = null;
                        isCloudAlbumDialogShow = false;
                        return;
                    }
                }
                dialog.dismiss();
                dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for a null view, and returns a dialog with no content when it has no window.
     * Example: a 1080-pixel-wide screen gives an 810-pixel-wide content area, with height wrapping
     * the content.
     */
    private static Dialog createDialog(Context context, View view) {
        if (view == null) {
            return null;
        }

        Dialog dialog = new Dialog(context, R.style.bt_custom_dialog);

        dialog.setCancelable(false);

        int screenWidth = 0;
        float ratio = 0.0f;

        Window window = dialog.getWindow();
        if (window == null) {
            return dialog;
        }
        screenWidth = BTScreenUtils.getScreenWidth(context);

        ratio = 0.75f;

        screenWidth = (int) (screenWidth * ratio);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Window features must be requested before setContentView, otherwise Android throws.
        window.requestFeature(Window.FEATURE_NO_TITLE);

        // Alpha 0 makes the window background fully transparent, so only the layout's own drawing
        // shows.
        window.setBackgroundDrawable(new ColorDrawable(0x00FFFFFF));

        window.setContentView(view, params);
        return dialog;
    }
}
