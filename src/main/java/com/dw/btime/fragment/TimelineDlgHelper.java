/*
 * Decides whether to show each of several timeline prompts: large font, another parent joined,
 * parent authority, account binding, invite for help, clock adjustment, vlog share, notifications
 * and offline notice. Each built dialog is handed to BTFloatingWindowHelper together with the path
 * listener and path stored on this singleton. Most public entries first return when the activity
 * is gone or another floating window is already shown, so callers can try them in turn. Show-once
 * state lives in Config or goes through getSpMgr(), and is mostly written from a dialog's show
 * listener rather than when it is built. pageNameWithId, pathListener and path are read as set at
 * call time, and are null until their setters run.
 */
package com.dw.btime.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.LargeFontSelectActivity;
import com.dw.btime.R;
import com.dw.btime.RegisterNew;
import com.dw.btime.RelationshipList;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.dialog.DWDialog;
import com.dw.btime.base_library.mgr.UIFrameMgr;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.timelinetip.AuthoringVlogTip;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.share.helper.TimelineShareHelper;
import com.dw.btime.util.ApiCacheConfig;
import com.dw.btime.util.DateUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.AuthorityRequestDialogView;
import com.dw.btime.view.InviteHelpDialog;
import com.dw.btime.view.RelaListItem;
import com.dw.btime.view.VLogActShareDialog;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.BTNotificationDialog;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.dw.uc.dto.UserData;
import com.dw.uc.mgr.UserDataMgr;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class TimelineDlgHelper {
    /**
     * Created on the first getInstance call; checkShowMommyDaddyDialog also calls through this
     * field rather than this.
     */
    private static TimelineDlgHelper instance = null;
    /**
     * Used as the page name for timeline analytics and passed to the invite and vlog share code.
     */
    private String pageNameWithId;
    /**
     * Passed unchanged, together with path, to every showFloatingWindow call made here.
     */
    private IFloatingWindowPathListener pathListener;
    private String path;

    public static TimelineDlgHelper getInstance() {
        if (instance == null) {
            instance = new TimelineDlgHelper();
        }
        return instance;
    }

    protected TimelineDlgHelper() {

    }

    public void setPageNameWithId(String pageNameWithId) {
        this.pageNameWithId = pageNameWithId;
    }

    public void setPathListener(IFloatingWindowPathListener pathListener) {
        this.pathListener = pathListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * A destroyed or finishing activity cannot host a dialog, so the show methods return early on
     * it.
     */
    private boolean isActivityInvalid(Activity activity) {
        return activity == null || activity.isDestroyed() || activity.isFinishing();
    }

    /**
     * Shows only when all of these hold: the language is Chinese, no floating window is up, the
     * baby has a relationship, the large font flag is unset, the relation code is 2 or 3, and the
     * current scale is below 1.3. For example, code 2 at scale 1.15 shows the prompt, while code 2
     * at scale 1.3 does not.
     */
    public void showFontDlg(final FragmentActivity activity, BabyData babyData) {
        if (isActivityInvalid(activity)) {
            return;
        }
        final Config c = BTEngine.singleton().getConfig();
        if (!LanguageConfig.isChinese()) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        int relationship = 0;
        if (babyData != null && babyData.getRelationship() != null) {
            if (!c.hasAdjustLargeFont()) {
                relationship = ConfigUtils.getRelaCode(babyData.getRelationship());
                float scale = UIFrameMgr.getInstance().getLargeFontScale();
                if ((relationship == 2 ||
                        relationship == 3) &&
                        scale < 1.3F) {
                    DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
                        @Override
                        public void onPositiveClick() {
                            LargeFontSelectActivity.start(activity);
                        }

                        @Override
                        public void onNegativeClick() {

                        }
                    };
                    DWBaseDialog dialog = BTDialog.createCommonDialog(activity, R.string.str_prompt,
                            R.string.str_adjust_font_msg,
                            R.layout.bt_custom_hdialog, true, R.string.str_to_set, R.string.str_cancel, listener);
                    if (dialog == null) {
                        return;
                    }
                    // The flag is set when the dialog appears, not on a button press, so the
                    // prompt does not come back even if it is dismissed with cancel.
                    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            BTEngine.singleton().getConfig().setHasAdjustLargeFont(true);
                        }
                    });
                    BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
                }
            }
        }
    }

    /**
     * Runs only for a viewer whose getRelativeRight is 1. It splits this baby's relatives by
     * relation code 1 or 0 into two lists, checks the code-1 list before the code-0 list, and
     * shows at most one prompt per call.
     */
    public void checkShowMommyDaddyDialog(FragmentActivity activity, final long browseBid) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        long uid = BTEngine.singleton().getUserMgr().getUID();
        Relative myRelative = BTEngine.singleton().getBabyMgr()
                .getRelative(browseBid, uid);
        if (myRelative != null && Utils.getRelativeRight(myRelative) ==
                1) {
            List<Relative> relativeList = BTEngine.singleton().getBabyMgr()
                    .getRelativeList(browseBid);
            List<Relative> daddyList = new ArrayList<>();
            List<Relative> mommyList = new ArrayList<>();
            if (ArrayUtils.isNotEmpty(relativeList)) {
                int relationCode;
                for (int i = 0; i < relativeList.size(); i++) {
                    Relative relative = relativeList.get(i);
                    if (relative != null) {
                        relationCode = ConfigUtils.getRelaCode(V.ti(relative.getRelationship()));
                        if (relationCode == 1) {
                            daddyList.add(relative);
                        } else if (relationCode == 0) {
                            mommyList.add(relative);
                        }
                    }
                }
                // A prompt needs two things: a newest creation time strictly later than the one
                // stored under the per-baby key, and at least two relatives with that code.
                long max = getLatestRelativeTime(daddyList);
                String key = TimelineDialogConfig.DADDY_KEY + browseBid;
                if (isRepeatDlgDue(max, key)) {
                    if (daddyList.size() > 1) {
                        // Returning here leaves the code-0 list for a later call, which may show
                        // its prompt once this one has stored its time.
                        instance.showAnotherParentDlg(activity, R.string.str_daddy_comein, browseBid, max, key);
                        return;
                    }
                }
                long maxMom = getLatestRelativeTime(mommyList);
                String keyMom = TimelineDialogConfig.MOMMY_KEY + browseBid;
                if (isRepeatDlgDue(maxMom, keyMom)) {
                    if (mommyList.size() > 1) {
                        instance.showAnotherParentDlg(activity, R.string.str_mommy_comein, browseBid, maxMom, keyMom);
                    }
                }
            }
        }
    }

    /**
     * Returns the largest creation time in ms. It returns -1 for a null or empty list, or when no
     * element has a creation time. For example, times 100, 300 and 200 give 300.
     */
    private long getLatestRelativeTime(List<Relative> relatives) {
        if (relatives == null || relatives.isEmpty()) {
            return -1;
        }
        long max = -1, temp;
        Relative relative = relatives.get(0);
        if (relative != null && relative.getCreateTime() != null) {
            max = relative.getCreateTime().getTime();
        }
        for (int i = 1; i < relatives.size(); i++) {
            relative = relatives.get(i);
            if (relative != null && relative.getCreateTime() != null) {
                temp = relative.getCreateTime().getTime();
                if (temp > max) {
                    max = temp;
                }
            }
        }
        return max;
    }

    /**
     * The comparison is strict, so a newest time equal to the stored one counts as already
     * handled.
     */
    private boolean isRepeatDlgDue(long latestMch, String key) {
        long repeatTime = BTEngine.singleton().getConfig()
                .getRepeatedMommyDaddyTime(key);
        return latestMch > repeatTime;
    }

    /**
     * Does not check for an existing floating window itself; its only caller has already done so.
     */
    private void showAnotherParentDlg(final FragmentActivity activity,
                                      int msgRid, final long bid, final long latestTime,
                                      final String key) {
        if (isActivityInvalid(activity)) {
            return;
        }
        DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // The baby id travels under the extra key "bid" so the relationship list opens for
                // this baby.
                Intent intent = new Intent(activity, RelationshipList.class);
                intent.putExtra("bid", bid);
                activity.startActivity(intent);
            }

            @Override
            public void onNegativeClick() {

            }
        };

        DWBaseDialog dialog = BTDialog.createCommonDialog(activity, R.string.str_prompt,
                msgRid, R.layout.bt_custom_hdialog, true,
                R.string.str_confirm, R.string.str_cancel, listener);
        if (dialog == null) {
            return;
        }
        // On display, this raises the flag that blocks the authority dialog and stores latestTime
        // under the key, so the same join does not prompt again, then logs the event.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                TimelineDialogConfig.mBlockCheckParentAuthorityDlg = true;
                saveRepeatedMommyDaddyTime(key, latestTime);
                AliAnalytics.logDev("Timeline",
                        "ANOTHER_DAD_MOM", null);
            }
        });
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
    }

    private void saveRepeatedMommyDaddyTime(String key, long latestTime) {
        BTEngine.singleton().getConfig().setRepeatedMommyDaddyTime(latestTime, key);
    }

    /**
     * count is the number of earlier refusals supplied by the caller. Refusing, by button or by
     * cancelling the dialog, stores count + 1 for this bid. Accepting sets right 1 on the given
     * relative, sends it to the baby manager, and raises the flag that asks for the refusal count
     * to be cleared.
     */
    public void showTimeAuthParentAdminDialog(FragmentActivity activity, final long bid,
                                              final Relative relative,
                                              final int count) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        AuthorityRequestDialogView dialogView = new AuthorityRequestDialogView(activity);
        DWBaseDialog dialog = dialogView.getDialog();
        if (dialog == null) {
            return;
        }
        dialogView.setDlgOnClickListener(new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                TimelineDialogConfig.mShouldClearParentAuthorityDlgShowCount = true;
                relative.setRight(1);
                BTEngine.singleton().getBabyMgr().updateRelativeInfo(relative, false, false);
            }

            @Override
            public void onNegativeClick() {
                BTEngine.singleton().getSpMgr().setParentAuthCancelCount(
                        bid, count + 1);
                logTimeLineEvent("Cancel",
                        relative.getLogTrackInfo(), buildSetManagerParams());
            }
        });
        // Mirrors the negative button so that dismissing the dialog without a button also counts
        // as a refusal and is logged the same way.
        dialogView.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                BTEngine.singleton().getSpMgr().setParentAuthCancelCount(
                        bid, count + 1);
                logTimeLineEvent("Cancel",
                        relative.getLogTrackInfo(), buildSetManagerParams());
            }
        });
        dialogView.setInfo(new RelaListItem.RelaListRelItem(
                0, relative));
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
    }

    /**
     * Continues only when the baby has a relationship, a user is loaded and the user has no phone
     * number. The prompt then offers registration with the binding extras set.
     */
    public void showUpdateAccountDlg(final FragmentActivity activity,
                                     BabyData babyData) {
        if (babyData == null || babyData.getRelationship() == null) {
            return;
        }
        if (isActivityInvalid(activity)) {
            return;
        }
        UserData userData = UserDataMgr.getInstance().getUser();
        if (userData == null) {
            return;
        }
        String phone = userData.getPhone();
        if (!TextUtils.isEmpty(phone)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }

        final Config config = BTEngine.singleton().getConfig();
        // currentTimes is the running visit count kept in Config; comeCacheTime holds the count at
        // which the prompt was last shown.
        final int currentTimes = config.getComeTimes();
        boolean isRightTime = false;
        int comeCacheTime = config.getComeCacheTime();
        // Show on the 4th, 11th and 21st count unless already shown for it; otherwise count up once a day
        if ((4 != currentTimes || 4 == comeCacheTime)
                && (11 != currentTimes || 11 == comeCacheTime)
                && (21 != currentTimes || 21 == comeCacheTime)) {
            // Counting stops once the count reaches 21. Both dates go through
            // DateUtils.getCustomTimeInMillis with zero fields before subtracting, and the count
            // rises by one only when the difference reaches 86400000 ms, one day.
            if (currentTimes < 21) {
                long oldTime = config.getShowAccountDlg();
                long today = DateUtils.getCustomTimeInMillis(new Date(), 0, 0, 0, 0);
                long day = DateUtils.getCustomTimeInMillis(new Date(oldTime), 0, 0, 0, 0);
                long missMS = today - day;
                if (missMS >= 86400000L) {
                    config.setComeTimes(currentTimes + 1);
                    // The stored stamp is the raw current time; it goes through the same
                    // conversion on the next call.
                    config.setShowAccountDlg(System.currentTimeMillis());
                }
            }
        } else {
            // The count is not raised on a showing call. For example, at count 4 with a cached 0,
            // the prompt shows; the show listener then caches 4, so the next call takes the
            // counting branch and may move on to 5.
            isRightTime = true;
        }
        if (isRightTime) {
            DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
                @Override
                public void onPositiveClick() {
                    Intent intent = new Intent(activity, RegisterNew.class);
                    intent.putExtra("frombanding", true);
                    intent.putExtra("isfromdialog", true);
                    activity.startActivity(intent);
                }

                @Override
                public void onNegativeClick() {
                }
            };
            DWBaseDialog dialog = BTDialog.createCommonDialog(activity, R.string.str_prompt,
                    R.string.str_timeline_dlg_2, R.layout.bt_custom_hdialog,
                    true, R.string.str_guide_finish_info_ok, 0, listener);
            if (dialog == null) {
                return;
            }
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    config.setComeCacheTime(currentTimes);
                }
            });

            BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
        }
    }

    /**
     * Shows the invite dialog when all of these hold: the baby has activities, the viewer's
     * relation code is neither 1 nor 0, at least 7 whole days have passed since the later of the
     * newest activity and the last invite, and none of the first ten activities belongs to the
     * current user.
     */
    public void showInviteHelpDialog(FragmentActivity activity, final long checkBid) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        List<com.dw.btime.dto.activity.Activity> activities = BTEngine.singleton().getActivityMgr().getActivityList(checkBid, 0, 0);
        final BabyData babyData = BabyDataMgr.getInstance().getBaby(checkBid);
        if (ArrayUtils.isNotEmpty(activities)) {
            long latest = getLatestActivityTime(activities);
            if (shouldShowInviteHelp(activities, latest, checkBid)) {
                final FragmentActivity currentActivity = activity;
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A new data request is sent only when the cached one has expired; the
                        // message is sent either way.
                        if (ApiCacheConfig.isDataAskExpired(checkBid)) {
                            BTEngine.singleton().getBabyMgr().requestDataAsk(checkBid);
                        }
                        String name = "";
                        if (babyData != null) {
                            name = babyData.getNickName();
                        }
                        String msg = currentActivity.getResources().getString(R.string.str_timeline_data_ask_wx_msg);
                        TimelineShareHelper.sendMessageToWX(name, msg, currentActivity);
                    }
                };
                // now is captured when the dialog is built and stored on show as the last invite
                // time for this bid, which restarts the 7-day wait.
                final long now = System.currentTimeMillis();
                // Whole days since the newest activity, truncated by integer division; for
                // example, 10.5 days gives 10.
                int days = (int) ((System.currentTimeMillis() - latest) / 86400000L);
                DWBaseDialog dialog = InviteHelpDialog.createInviteHelpDialog(activity,
                        checkBid, pageNameWithId, days, onClickListener);
                if (dialog == null) {
                    return;
                }
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BTEngine.singleton().getConfig().updateLastPushOtherTime(checkBid, now);
                    }
                });
                BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
            }
        }
    }

    /**
     * Returns 0 when no activity has a creation time.
     */
    private long getLatestActivityTime(List<com.dw.btime.dto.activity.Activity> activities) {
        long latest = 0;
        for (com.dw.btime.dto.activity.Activity activity : activities) {
            if (activity == null || activity.getCreateTime() == null) {
                continue;
            }
            long time = activity.getCreateTime().getTime();
            if (time > latest) {
                latest = time;
            }
        }
        return latest;
    }

    private boolean shouldShowInviteHelp(List<com.dw.btime.dto.activity.Activity> activityList,
                                         long latestActiivtyTime, long bid) {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
        if (babyData == null || babyData.getRelationship() == null) {
            return false;
        }
        int rela = ConfigUtils.getRelaCode(babyData.getRelationship());
        if (rela == 1 ||
                rela == 0) {
            return false;
        }
        if (null != activityList && !activityList.isEmpty()) {
            if (getDaysSincePushOther(latestActiivtyTime, bid) >= 7
                    && !hasOwnActivity(activityList)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts from the later of the newest activity and the last invite. For example, an activity
     * 10 days ago and an invite 3 days ago give 3, which is below the 7 needed to show.
     */
    private long getDaysSincePushOther(long latestActiivtyTime, long bid) {
        long lastPushOtherTime = BTEngine.singleton().getConfig()
                .getLastPushOtherTimeByBID(bid);
        long temp;
        if (latestActiivtyTime < lastPushOtherTime) {
            temp = lastPushOtherTime;
        } else {
            temp = latestActiivtyTime;
        }
        return (System.currentTimeMillis() - temp) / 86400000L;
    }

    /**
     * Inspects at most the first ten entries, or fewer if the list is shorter. Each owner is
     * unboxed and compared with the current UID, and the first match returns true.
     */
    private boolean hasOwnActivity(List<com.dw.btime.dto.activity.Activity> dataList) {
        if (dataList != null) {
            int size = dataList.size();
            int number = 10;
            if (size < number)
                number = dataList.size();
            for (int i = 0; i < number; i++) {
                com.dw.btime.dto.activity.Activity activity = dataList.get(i);
                if (activity == null || activity.getOwner() == null) {
                    continue;
                }
                if (activity.getOwner() == BTEngine.singleton().getUserMgr()
                        .getUID()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shows only while Config reports the local time as not correct and the needs-show flag is
     * still set. The flag is cleared on display, so the prompt appears once until the flag is set
     * again.
     */
    public void showAdjustTimeDlg(final FragmentActivity activity) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        final Config config = BTEngine.singleton().getConfig();
        if (config.isLocalTimeCorrect())
            return;
        if (!config.isNeedShowAdjustTime()) {
            return;
        }
        // The date pattern comes from resources and is applied to the device's current date; the
        // result is inserted into the message.
        String lastYear = activity.getResources().getString(R.string.data_format_last_year);
        SimpleDateFormat dateFormat = new SimpleDateFormat(lastYear);
        String time = dateFormat.format(new Date());
        DWDialog.OnDlgClickListener listener = new DWDialog.OnDlgClickListener() {
            @Override
            public void onPositiveClick() {
                // The system date settings screen may be absent on some devices; the exception is
                // caught, so the button then just closes the dialog.
                try {
                    Intent intent = new Intent("android.settings.DATE_SETTINGS");
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNegativeClick() {

            }
        };

        String prompt = activity.getResources().getString(R.string.str_prompt);
        String msg = activity.getResources().getString(R.string.str_timeline_adjust_time_tip, time);
        String confirm = activity.getResources().getString(R.string.str_timeline_adjust_time_pid);
        String cancel = activity.getResources().getString(R.string.str_settings_update_later);
        DWBaseDialog dialog = BTDialog.createCommonDialog(activity, prompt,
                msg, R.layout.bt_custom_hdialog, true, confirm, cancel, listener, null);
        if (dialog == null) {
            return;
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                config.setNeedShowAdjustTime(false);

            }
        });
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
    }

    /**
     * uuid is the activity id. Nothing is shown unless both the activity and its authoring tip are
     * found; the tip supplies the share title and thumbnail.
     */
    public void showNewVLogShareDlg(final FragmentActivity activity, long uuid, long bid) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        final long activityId = uuid;
        com.dw.btime.dto.activity.Activity vlogActivity = BTEngine.singleton().getActivityMgr().findActivity(activityId, bid);
        if (vlogActivity == null) {
            return;
        }
        final AuthoringVlogTip tip = BTEngine.singleton().getTimeLineTipMgr().getAuthoringVlogTip(activityId);
        if (tip == null) {
            return;
        }
        final com.dw.btime.dto.activity.Activity finalActivity = vlogActivity;
        VLogActShareDialog.ShareCallback callback = new VLogActShareDialog.ShareCallback() {
            @Override
            public void onCircleShare() {
                TimelineShareHelper helper = new TimelineShareHelper(activity, pageNameWithId);
                helper.shareVLog(finalActivity, activity, 1,
                        tip.getThumb(), activityId);
                logVLogTrack("Share", "Sns_Type_Wechat_Quan", activityId);
                // All three callbacks clear this flag; this method never sets it.
                TimelineDialogConfig.isVLogShareDlgShow = false;
            }

            @Override
            public void onWeChatShare() {
                TimelineShareHelper helper = new TimelineShareHelper(activity, pageNameWithId);
                helper.shareVLog(finalActivity, activity, 0,
                        tip.getThumb(), activityId);
                logVLogTrack("Share", "Sns_Type_Wechat", activityId);
                TimelineDialogConfig.isVLogShareDlgShow = false;
            }

            @Override
            public void onCloseCallback() {
                logVLogTrack("Cancel", null, activityId);
                TimelineDialogConfig.isVLogShareDlgShow = false;
            }
        };
        // Built directly here, so there is no null result to check, unlike the common dialogs.
        final VLogActShareDialog dialog = new VLogActShareDialog(activity);
        dialog.setShareCallback(callback);
        dialog.setShareTitle(tip.getShareWindowsTitle());
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                logVLogTrack("View", null, activityId);
            }
        });
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
    }

    /**
     * Looks the tip up again by id, so the track stays null if the tip is gone. Type is always
     * "Overlay", and Sns_Type is added only for a non-empty snsType.
     */
    private void logVLogTrack(String type, String snsType, long activityId) {
        AuthoringVlogTip tip = BTEngine.singleton().getTimeLineTipMgr().getAuthoringVlogTip(activityId);
        String track = null;
        if (tip != null) {
            track = tip.getLogTrackInfo();
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", "Overlay");
        if (!TextUtils.isEmpty(snsType)) {
            map.put("Sns_Type", snsType);
        }
        AliAnalytics.logTimeLineV3(pageNameWithId, type, track, map);
    }

    public void showNotificationDialog(final FragmentActivity activity) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        BTNotificationDialog.checkTimelineNotification(activity, pageNameWithId);
    }

    /**
     * The flag is cleared before the dialog is created, so a later call returns early even if this
     * dialog never appears.
     */
    public void showOffLinePrompt(FragmentActivity activity) {
        if (isActivityInvalid(activity)) {
            return;
        }
        if (BTFloatingWindowHelper.singleton().hasFloatingWindowShown(activity)) {
            return;
        }
        Config config = BTEngine.singleton().getConfig();
        if (!config.isNeedOffLinePrompt()) {
            return;
        }
        config.setNeedOffLinePrompt(false);
        DWBaseDialog dialog = BTDialog.createCommonDialog(activity,
                R.string.str_prompt, R.string.str_off_line_prompt,
                R.layout.bt_custom_hdialog, true, R.string.str_ok, -1, null);
        // This event is logged under the top activity's page name rather than pageNameWithId.
        String pageName = Utils.getTopActPageName();
        AliAnalytics.logTimeLineV3(pageName, "timeline_offline_2", null, null);
        BTFloatingWindowHelper.singleton().showFloatingWindow(activity, dialog, pathListener, path);
    }

    public void showDownloadDlg(FragmentActivity activity) {

    }

    private void logTimeLineEvent(String type, String param, HashMap<String, String> map) {
        AliAnalytics.logTimeLineV3(pageNameWithId, type, param, map);
    }

    /**
     * Tags both refusal paths of the authority dialog in the timeline log.
     */
    private HashMap<String, String> buildSetManagerParams() {
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", "Set_Manager_Dlg");
        return map;
    }
}
