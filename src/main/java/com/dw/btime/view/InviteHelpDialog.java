/*
 * Builds a modal invite prompt whose tip text depends on a day count, and logs analytics for each
 * way the user sees or leaves it. createInviteHelpDialog inflates the layout and fills in the
 * text. It then hands the view to createDialog for window setup and wires the button, close icon,
 * back key and show listener. Each of these calls logInviteEvent with the same page name and bid
 * under a different action label.
 */
package com.dw.btime.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.config.AliAnalytics;

import java.util.HashMap;

public class InviteHelpDialog {

    /**
     * Returns null instead of a dialog when the context is null, when it is a destroyed or
     * finishing Activity, or when inflation or dialog creation fails, so callers must check before
     * calling show().
     */
    public static DWBaseDialog createInviteHelpDialog(Context ctx, final long bid, final String pageName, int day, final View.OnClickListener clickListener) {
        if (ctx == null)
            return null;
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        }
        String text = null;
        View view = LayoutInflater.from(ctx).inflate(R.layout.timeline_invite_help_dialog, null, false);
        if (view == null) {
            return null;
        }
        ImageView closeMessage = view.findViewById(R.id.close_iv);

        TextView inviteTip = view.findViewById(R.id.invite_tip);
        TextView inviteBtn = view.findViewById(R.id.invite_btn);
        // Counts up to 365 use the per-day string with the number filled in, so day 200 formats
        // into it, while anything larger, such as 400, uses the fixed year string. The chosen text
        // is then nested into the outer tip format.
        if (day <= 365) {
            text = ctx.getResources().getString(R.string.str_timeline_help_format_day, day);
        } else {
            text = ctx.getResources().getString(R.string.str_timeline_help_format_year);
        }
        inviteTip.setText(ctx.getResources().getString(R.string.str_timeline_help_format, text));
        final DWBaseDialog dialog = createDialog(ctx, view);
        if (dialog == null) {
            return null;
        }
        // Overrides the outside-touch setting made in createDialog, so tapping outside no longer
        // dismisses, while the back key can still cancel.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        inviteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before forwarding to the caller's listener, so the caller's code runs
                // with the dialog already closed.
                dialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                logInviteEvent(pageName, "Click", bid);
            }
        });
        closeMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                logInviteEvent(pageName, "Cancel", bid);
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // A back press is logged as Cancel only once, on key up with no repeat. Returning
                // false leaves the normal back-key cancel handling in place.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    logInviteEvent(pageName, "Cancel", bid);
                }
                return false;
            }
        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                logInviteEvent(pageName, "View", bid);
            }
        });
        return dialog;
    }

    private static DWBaseDialog createDialog(Context ctx, View view) {
        if (view == null) {
            return null;
        }
        DWBaseDialog dialog = new DWBaseDialog(ctx, R.style.bt_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // The width is three quarters of the screen width, so a 1080 px screen gives 810, and
            // the height wraps the content.
            int width = (int) (BTScreenUtils.getScreenWidth(ctx) * 0.75f);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // requestFeature has to run before content is set on the window, which is why it comes
            // ahead of setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(0x00ffffff));
            window.setContentView(view, lp);
        }
        return dialog;
    }


    /**
     * Every event carries the same fixed item type and item id, so View, Click and Cancel events
     * differ only in action, page name and bid.
     */
    private static void logInviteEvent(String pageName, String action, long bid) {
        HashMap<String, String> pros = new HashMap<>();
        pros.put("bid", String.valueOf(bid));
        pros.put("itemType", "Dialog");
        pros.put("itemId", "Urge");
        AliAnalytics.logTimeLineV3(pageName, action, null, pros);
    }
}
