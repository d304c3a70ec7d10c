/*
 * Decides whether to prompt a parent to upload to a baby's timeline after a long gap, and builds
 * either a modal dialog or a timeline tip item for that prompt. showTimelineGoUploadDlgIfNeed
 * checks the last upload time, a 15-day cooldown kept in SpMgr, checkUploadEligibility and the
 * current user's last visit, then hands the dialog from createUpload to the floating-window
 * helper. getGoUploadTip runs the same eligibility checks but also accepts the "can show" flag
 * that the dialog path writes. The static pageName is set before the dialog is built and is read
 * by logUploadEvent for every analytics event the dialog fires.
 */
package com.dw.btime;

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

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.permission.PermissionHelper;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.btswitch.AIFSwitch;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.BabyMgr;
import com.dw.btime.engine.SpMgr;
import com.dw.btime.engine.TimeLineTipMgr;
import com.dw.btime.util.Utils;

import java.util.HashMap;

public class TimelineGoUploadHelper {
    /**
     * One day is 3,600,000 × 24 = 86,400,000 ms, so UPLOAD_MIN_DAYS below is 1,296,000,000 ms;
     * both the dialog cooldown and the upload-gap checks compare raw millisecond differences
     * against these.
     */
    private static final long DAY_MILLIS = 3600000L*24;
    private static final long UPLOAD_MIN_DAYS = 15 * DAY_MILLIS;
    public static boolean hasCheckedOldUserNewFd;
    /**
     * Shared by every dialog: it is overwritten on each showTimelineGoUploadDlgIfNeed call that
     * reaches the dialog, and logUploadEvent reads whatever value is current when a button is
     * pressed.
     */
    public static String pageName;

    /**
     * Returns null when the context is null, the activity is finishing or destroyed, or inflation
     * fails; otherwise it returns a dialog that is not yet shown. The caller decides when to show
     * it, but the dialog time is recorded here at build time.
     */
    public static DWBaseDialog createUpload(final Context context, int days, final View.OnClickListener uploadListener) {
        if (context == null) return null;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return null;
            }
        }
        final View view = LayoutInflater.from(context).inflate(R.layout.old_user_new_fd_dialog, null, false);
        if (view == null) return null;
        ImageView closeIv = (ImageView) view.findViewById(R.id.close_iv);
        TextView uploadTipTv = (TextView) view.findViewById(R.id.upload_tip);
        TextView uploadBtn = (TextView) view.findViewById(R.id.upload_btn);
        // The day count is formatted into the tip string resource, so the text reads as the number
        // of days since the last upload.
        uploadTipTv.setText(context.getResources().getString(R.string.str_timeline_go_upload_tip, days));

        final DWBaseDialog dialog = createDialog(context, view);
        if (dialog == null) return null;
        dialog.setCancelable(true);
        // This overrides the true set in createDialog, so a touch outside the card does not close
        // it.
        dialog.setCanceledOnTouchOutside(false);
        uploadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The Click event is logged and the dialog dismissed before the caller's listener
                // runs, so the listener can start another screen without the dialog still
                // attached.
                logUploadEvent("Click");
                dialog.dismiss();
                if (null != uploadListener) uploadListener.onClick(v);
            }
        });
        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logUploadEvent("Cancel");
                dialog.dismiss();
            }
        });

        // A back-key release with no repeat is consumed and sends the user to the home screen
        // through Utils.backHome. Other keys return false and get the dialog's default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_BACK) &&
                        event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_UP) {
                    Utils.backHome(context);
                    return true;
                }
                return false;
            }

        });
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                logUploadEvent("View");
            }
        });
        // This stored time is what getOldUserNewFdDialogTime returns for the 15-day cooldown check
        // in showTimelineGoUploadDlgIfNeed.
        BTEngine.singleton().getSpMgr().setOldUserNewFdDialogTime();
        return dialog;
    }

    /**
     * The window is sized to 75% of the screen width and wraps its height; for example, a 1080 px
     * screen gives 810 px. requestFeature must run before setContentView, because Android rejects
     * feature requests after content is added. The colour 0xffffff has a zero alpha byte, so the
     * window background is fully transparent and only the inflated layout is drawn.
     */
    private static DWBaseDialog createDialog(Context context, View view) {
        if (view == null) return null;
        DWBaseDialog dialog = new DWBaseDialog(context, R.style.bt_custom_dialog);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        Window win = dialog.getWindow();
        if (win != null) {
            int screenWidth = BTScreenUtils.getScreenWidth(context);
            int width = (int) (screenWidth*0.75f);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            win.requestFeature(Window.FEATURE_NO_TITLE);
            win.setBackgroundDrawable(new ColorDrawable(0xffffff));
            win.setContentView(view, params);
        }
        return dialog;
    }

    /**
     * The argument becomes the event action (View, Click or Cancel), while the itemId key in the
     * map is always Direct_Upload.
     */
    private static void logUploadEvent(String itemId) {
        HashMap<String, String> argus = new HashMap<>();
        argus.put("itemType", "Dialog");
        argus.put("itemId", "Direct_Upload");
        AliAnalytics.logTimeLineV3(pageName, itemId, null, argus);
    }
    /**
     * Returns without showing anything when there has never been an upload, when the dialog was
     * built within the last 15 days, when the last upload is under 15 days old, or when
     * canShowUploadDialog fails. Even when all checks pass, the dialog is only shown if no
     * floating window is already on screen for the activity.
     */
    public static void showTimelineGoUploadDlgIfNeed(final FragmentActivity activity, long bid, String pageName, long lastUploadTime, View.OnClickListener uploadListener) {
        if (lastUploadTime <= 0) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "isLastVisitOver15Days:lastUploadTime <= 0");
            }
            return;
        }

        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        // For example, a dialog built 10 days ago gives 864,000,000 ms, which is below 15 ×
        // DAY_MILLIS, so the method returns early.
        long dialogTime = spMgr.getOldUserNewFdDialogTime();
        //15天内如果显示过这个dialog，就不显示了
        if (System.currentTimeMillis() - dialogTime < DAY_MILLIS * 15) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "2次dialog显示间隔未超过15天");
            }
            return;
        }

        // A last upload 20 days ago gives 1,728,000,000 ms, which passes; one 14 days ago gives
        // 1,209,600,000 ms and stops here.
        long time = System.currentTimeMillis() - lastUploadTime;
        if (time < UPLOAD_MIN_DAYS) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "上传未超过15天");
            }
            return;
        }

        if (canShowUploadDialog(activity, bid)) {
            // The flag is written whenever eligibility passes, even if a floating window then
            // blocks the dialog, so getGoUploadTip can still show its tip later.
            spMgr.setOldUserNewFdDialogCanShow();
            if (!BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
                // This is set before createUpload so the View, Click and Cancel events from this
                // dialog are logged under the caller's page.
                TimelineGoUploadHelper.pageName = pageName;
                // Integer division floors the result: a gap of 20.5 days shows 20.
                int days = (int) ((System.currentTimeMillis() - lastUploadTime) / DAY_MILLIS);
                DWBaseDialog dialog = createUpload(activity, days, uploadListener);
                IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(activity);
                String pagePath = null;
                // The page path is looked up only when an upload listener is given; otherwise null
                // is passed to showFloatingWindow.
                if (uploadListener != null) {
                    pagePath = floatingWindowPathListener.getPageWithIdPath();
                }
                BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, floatingWindowPathListener, pagePath);
            }
        }
    }

    /**
     * Looks up the current user's relative record for the baby. A missing record returns false,
     * and a missing visit time is treated as now, which also returns false. Only a visit at least
     * 15 days old returns true.
     */
    private static boolean isLastVisitOver15Days(long bid) {
        Relative relative = BTEngine.singleton().getBabyMgr().getRelative(bid, BTEngine.singleton().getUserMgr().getUID());
        if (relative == null) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "isLastVisitOver15Days: relative = null");
            }
            return false;
        }
        long visitTime = System.currentTimeMillis();
        if (relative.getVisitTime() != null) {
            visitTime = relative.getVisitTime().getTime();
        }
        if (Utils.DEBUG) {
            BTLog.i("TimelineGoUploadHelper", "isLastVisitOver15Days: visitTime = " + visitTime);
        }
        return System.currentTimeMillis() - visitTime >= UPLOAD_MIN_DAYS;
    }

    /**
     * Requires the shared eligibility checks and a last visit at least 15 days old; the dialog
     * path has no flag fallback like getGoUploadTip.
     */
    private static boolean canShowUploadDialog(Context context, long bid) {
        if (!checkUploadEligibility(context, bid)) {
            return false;
        }
        if (!isLastVisitOver15Days(bid)) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: isLastVisitOver15Days = 0");
            }
            return false;
        }
        return true;
    }

    /**
     * Checks run in a fixed order and the first failure returns false: storage permission, the
     * fd_switch and old_user_new_fd_switch remote switches, baby data validity, age via
     * Utils.isBabyNdaysOld with 19, not a pregnancy record, and the current user being mom or dad.
     */
    private static boolean checkUploadEligibility(Context context, long bid) {
        if (!PermissionHelper.hasStoragePermission(context)) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: no storage permission");
            }
            return false;
        }
        if (!AIFSwitch.getInstance().getBoolean("fd_switch")) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: FDOpen = 0");
            }
            return false;
        }
        if (!AIFSwitch.getInstance().getBoolean("old_user_new_fd_switch")) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: OldUserNewFDOpen = 0");
            }
            return false;
        }
        BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
        if (!BabyDataUtils.isBabyAllRight(baby)) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: isBabyAllRight = false");
            }
            return false;
        }
        if (!Utils.isBabyNdaysOld(19, baby)) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: isBabyNdaysOld = 0");
            }
            return false;
        }
        if (BabyDataUtils.isPregnancy(baby)) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: isPregnancy");
            }
            return false;
        }
        if (!BabyMgr.isMomOrDad(baby)) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "canShowOldUserNewFdDialog: isMomOrDad = 0");
            }
            return false;
        }
        return true;
    }

    /**
     * Returns null unless there has been an upload, eligibility holds, either the stored can-show
     * flag or the 15-day visit check is true, and the last upload is at least 15 days old. Unlike
     * the dialog path, the 15-day dialog cooldown is not checked here.
     */
    public static TimeLineTipMgr.InviteItem getGoUploadTip(Context context, long bid, long lastUploadTime) {
        if (lastUploadTime <= 0) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "isLastVisitOver15Days:lastUploadTime <= 0");
            }
            return null;
        }
        if (!checkUploadEligibility(context, bid)) {
            return null;
        }
        boolean tipCanShow1 = BTEngine.singleton().getSpMgr().getOldUserNewFdDialogCanShow();
        if (!tipCanShow1) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "getGoUploadTip: tipCanShow1 = 0");
            }
            // The visit check is only a fallback, used when the dialog path has not already stored
            // the can-show flag.
            tipCanShow1 = isLastVisitOver15Days(bid);
        }
        if (!tipCanShow1) {
            if (Utils.DEBUG) {
                BTLog.i("TimelineGoUploadHelper", "getGoUploadTip: tipCanShow2 = 0");
            }
            return null;
        }

        long time = System.currentTimeMillis() - lastUploadTime;
        if (time >= UPLOAD_MIN_DAYS) {
            TimeLineTipMgr.InviteItem item = new TimeLineTipMgr.InviteItem();
            // The returned tip uses fixed values for state, priority, invite type and tip id;
            // TimeLineTipMgr uses them to rank and identify it among other tips.
            item.state = 21;
            item.drawableLeft = R.drawable.ic_timeline_head_invite_invite;
            item.btnTitle = context.getResources().getString(R.string.str_timeline_go_upload);
            item.title = context.getResources().getString(R.string.str_timeline_tip_go_upload);
            item.inviteType = "others";
            item.inviteTipId = "L10";
            item.priority = 81;
            return item;
        }
        if (Utils.DEBUG) {
            BTLog.i("TimelineGoUploadHelper", "getGoUploadTip: not over 15 days");
        }
        return null;
    }
}
