/*
 * Decides whether to show a prompt that asks the user to turn notifications on, and shows it. The
 * entry points checkNotification and checkTimelineNotification pick the message text from the
 * inherited source or getFrom() value. The guard methods then clear the inherited check flag and
 * require notification messages to be off in the engine config, often with a remind-config
 * condition as well. They also throttle on the last show time kept by NotificationUtils. The
 * static babyId supplies the nickname and relation used in texts and log IDs, and each view,
 * cancel and confirm is logged through getLogParams.
 */
package com.dw.btime.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.fragment.app.FragmentActivity;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.baby.utils.BabyDataUtils;
import com.dw.btime.AlertAndNotify;
import com.dw.btime.R;
import com.dw.btime.base_library.dialog.DWBaseDialog;
import com.dw.btime.base_library.utils.BTScreenUtils;
import com.dw.btime.base_library.view.floatingwindow.BTFloatingWindowHelper;
import com.dw.btime.base_library.view.floatingwindow.FloatingWindowPathHelper;
import com.dw.btime.base_library.view.floatingwindow.IFloatingWindowPathListener;
import com.dw.btime.base_library.view.text.MonitorTextView;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.config.helper.ConfigSp;
import com.dw.btime.config.notify.DWNotificationDialog;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.usermsg.NotificationUtils;

import java.util.HashMap;

public class BTNotificationDialog extends DWNotificationDialog {
    /**
     * Shows the prompt only when notification messages are off and babyId is not in the remind
     * config's off-baby list. It also needs more than NOTIFICATION_MAX_DAY to have passed since
     * the stored last show time, both measured in currentTimeMillis units.
     */
    public static void showDialogWhenBabyNotificationOpen(final Context context, long babyId, String content, String logPage, int clickItem) {
        setCheckOpenNotification(false);//默认弹一次，不管是否弹窗
        boolean babyItem = BTEngine.singleton().getConfig().isNofiMsgOn();
        if (!babyItem && isBabyRemindEnabled(babyId)) {
            long lastShowTime = NotificationUtils.getLastNotificationDialogShowTime();
            long curTime = System.currentTimeMillis();
            if ((curTime - lastShowTime) > NotificationUtils.NOTIFICATION_MAX_DAY) {
                // The time is stored before the dialog is built, so the throttle window starts
                // even if the dialog does not end up visible.
                NotificationUtils.setLastNotificationDialogShowTime(curTime);
                showOpenNotificationDialog(context, content, logPage, clickItem);
            }
        }
    }

    /**
     * Same throttle as the baby variant, but it checks only the global notification-message switch
     * and no remind config; the prenatal, MV and PPT paths use it.
     */
    public static void showDialogWhenNotificationOff(final Context context, String content, String logPage, int clickItem) {
        setCheckOpenNotification(false);//默认弹一次，不管是否弹窗
        if (!BTEngine.singleton().getConfig().isNofiMsgOn()) {
            long lastShowTime = NotificationUtils.getLastNotificationDialogShowTime();
            long curTime = System.currentTimeMillis();
            if ((curTime - lastShowTime) > NotificationUtils.NOTIFICATION_MAX_DAY) {
                NotificationUtils.setLastNotificationDialogShowTime(curTime);
                showOpenNotificationDialog(context, content, logPage, clickItem);
            }

        }
    }

    /**
     * Does nothing unless the inherited check flag is still set, so a prompt is considered at most
     * once per arming of that flag.
     */
    public static void checkNotification(Context context, String logPage, int clickItem) {
        if (!isCheckOpenNotification()) {
            return;
        }

        // Topic, question and comment sources use the item-level remind check; the message-list
        // source branches on relation; the prenatal source checks only the global switch.
        switch (source) {
            case FROM_NEW_TOPIC:
                showReminderDialogIfEnabled(context, context.getResources().getString(R.string.open_notification_in_my_page), logPage, clickItem);
                break;
            case FROM_NEW_QUESTION:
                showReminderDialogIfEnabled(context, context.getResources().getString(R.string.open_notification_in_i_know_page), logPage, clickItem);
                break;
            case FROM_MESSAGE_LIST:
                showBabyNotificationDialog(context, logPage, clickItem);
                break;
            case FROM_PRENATAL:
                showDialogWhenNotificationOff(context, context.getResources().getString(R.string.open_notification_in_prenatal), logPage, clickItem);
                break;
            case FROM_NEW_COMMENT:
                showReminderDialogIfEnabled(context, context.getResources().getString(R.string.open_notification_in_topic_page), logPage, clickItem);
                break;
            case FROM_COMPLETE_RELATION:
                // The flag is cleared here because the branch below can skip the prompt entirely,
                // for missing baby data or a pregnancy, without reaching a guard that would clear
                // it.
                setCheckOpenNotification(false);//默认弹一次，不管是否弹窗
                // This branch uses the engine's last-viewed baby, not the static babyId, so it
                // works even if setBabyId was never called.
                long babyId = BTEngine.singleton().getBabyMgr().getLastViewBaby();
                BabyData babyData = BabyDataMgr.getInstance().getBaby(babyId);
                if (babyData != null && !BabyDataUtils.isPregnancy(babyId)) {
                    String content = String.format(context.getString(R.string.open_notification_in_message_list_page),
                            babyData.getNickName());
                    // The caller's clickItem is replaced by COMPLETE_RELATION, so these events are
                    // logged with itemId Finish_Relationship.
                    showDialogWhenBabyNotificationOpen(context, babyId, content, logPage, COMPLETE_RELATION); // 完结关系消息
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any getFrom() value other than FROM_MV or FROM_PPT shows nothing.
     */
    public static void checkTimelineNotification(Context context, String logPage) {
        if (getFrom() == FROM_MV) {
            showMvNotificationDialog(context, logPage);
        } else if (getFrom() == FROM_PPT) {
            showPptNotificationDialog(context, logPage);
        }
    }

    private static void showMvNotificationDialog(Context context, String logPage) {
        if (!isCheckOpenNotification()) {
            return;
        }

        String name = getBabyNickName();
        // Returning here leaves the check flag set, because only the guard called below clears it,
        // so a later call can still prompt.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        showDialogWhenNotificationOff(context,
                String.format(context.getResources().getString(R.string.open_notification_in_mv), name), logPage, 10);
    }

    private static void showPptNotificationDialog(Context context, String logPage) {
        if (!isCheckOpenNotification()) {
            return;
        }

        String name = getBabyNickName();
        // As with MV, a missing nickname keeps the check flag set and skips the prompt; 11 is
        // passed through as the clickItem for logging.
        if (TextUtils.isEmpty(name)) {
            return;
        }
        showDialogWhenNotificationOff(context,
                String.format(context.getResources().getString(R.string.open_notification_in_ppt), name), logPage, 11);
    }

    /**
     * Builds the prompt dialog and wires its two buttons, each of which logs its event and then
     * dismisses. Confirm opens the in-app AlertAndNotify screen when isOldNotiClose is true, and
     * otherwise the system notification settings.
     */
    private static void showOpenNotificationDialog(final Context context, final String content, final String logPage, final int clickItem) {
        final DWBaseDialog dialog = new DWBaseDialog(context, R.style.bt_dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_open_notification, null);
        dialog.setContentView(view);
        // Outside touches do not dismiss, so every exit goes through close or confirm, and each of
        // those logs an event.
        dialog.setCanceledOnTouchOutside(false);
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logNotificationEvent(logPage, "Cancel", clickItem);
                dialog.dismiss();
            }
        });
        MonitorTextView tv = view.findViewById(R.id.content);
        tv.setBTText(content);
        view.findViewById(R.id.confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (BTEngine.singleton().getSpMgr().isOldNotiClose()) {
                    Intent stt = new Intent(context, AlertAndNotify.class);
                    context.startActivity(stt);
                } else {
                    NotificationUtils.goToSystemNotificationSetting(context);
                }
                logNotificationEvent(logPage, "Click", clickItem);
                dialog.dismiss();
            }
        });
        // With a FragmentActivity, the dialog is handed to BTFloatingWindowHelper together with
        // the page path from the context's path listener, or a null path when there is no
        // listener; any other context shows it directly.
        if (context instanceof FragmentActivity) {
            IFloatingWindowPathListener floatingWindowPathListener = FloatingWindowPathHelper.getFloatingWindowPathListener(context);
            String pagePath = null;
            if (floatingWindowPathListener != null) {
                pagePath = floatingWindowPathListener.getPageWithIdPath();
            }
            BTFloatingWindowHelper.singleton().showFloatingWindow((FragmentActivity) context, dialog,
                    floatingWindowPathListener, pagePath);
        } else {
            dialog.show();
        }
        // The View event is logged right after the show request, whichever display route was
        // taken.
        logNotificationEvent(logPage, "View", clickItem);
        // The window width is set to the full screen width after the show request, so it replaces
        // the width the style gives.
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.width = BTScreenUtils.getScreenWidth(context);
            dialog.getWindow().setAttributes(lp);
        }
    }

    /**
     * Same throttle as the other guards; the extra condition is that reminder item "9" is not
     * switched off in the user's remind config.
     */
    private static void showReminderDialogIfEnabled(final Context context, final String content, final String logPage, final int clickItem) {
        setCheckOpenNotification(false);//默认弹一次，不管是否弹窗
        boolean babyItem = BTEngine.singleton().getConfig().isNofiMsgOn();
        if (!babyItem && isRemindItemEnabled()) {
            long lastShowTime = NotificationUtils.getLastNotificationDialogShowTime();
            long curTime = System.currentTimeMillis();
            if ((curTime - lastShowTime) > NotificationUtils.NOTIFICATION_MAX_DAY) {
                NotificationUtils.setLastNotificationDialogShowTime(curTime);
                showOpenNotificationDialog(context, content, logPage, clickItem);
            }
        }
    }

    /**
     * A missing config or missing off-item list counts as enabled, so the prompt is blocked only
     * when "9" is present in the list.
     */
    private static boolean isRemindItemEnabled() {
        UserRemindConfig remindConfig = ConfigSp.getInstance().getUserRemindConfig();
        if (remindConfig != null && remindConfig.getOffItems() != null && remindConfig.getOffItems().contains("9")) {
            return false;
        }
        return true;
    }

    /**
     * A babyID found among offBabies disables the prompt; null entries are skipped before
     * unboxing, and a missing config or list counts as enabled.
     */
    private static boolean isBabyRemindEnabled(long babyID) {
        UserRemindConfig remindConfig = ConfigSp.getInstance().getUserRemindConfig();
        if (remindConfig != null && remindConfig.getOffBabies() != null) {
            for (Long id : remindConfig.getOffBabies()) {
                if (id != null && babyID == id) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Relation type 2 formats the nickname into the text, and type 1 uses the fixed parent text.
     * Type 0, meaning no baby data, shows nothing and leaves the check flag set, as does a type 2
     * baby with an empty nickname.
     */
    private static void showBabyNotificationDialog(Context context, String logPage, int clickItem) {
        int babyRelationType = getBabyRelationType();
        switch (babyRelationType) {
            case 2:
                String name = getBabyNickName();
                if (TextUtils.isEmpty(name)) {
                    return;
                }
                String content = String.format(context.getResources().getString(R.string.open_notification_in_message_list_page)
                        , name);
                showDialogWhenBabyNotificationOpen(context, getBabyId(), content, logPage, clickItem);
                break;
            case 1:
                showDialogWhenBabyNotificationOpen(context, getBabyId(), context.getResources().getString(R.string.open_notification_in_message_list_page_dad_mom), logPage, clickItem);
                break;
            default:
                break;
        }
    }

    /**
     * Maps the static baby to 0, 1 or 2: 0 when there is no baby data, 1 when ConfigUtils gives
     * relaCode 0 or 1, and 2 for any other code. For example, relaCode 3 returns 2.
     */
    private static int getBabyRelationType() {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(getBabyId());
        if (babyData != null) {
            int relationship = BabyDataUtils.getRelativeship(babyData);
            int relaCode = ConfigUtils.getRelaCode(relationship);
            if (relaCode == 0 || relaCode == 1) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Shared by every static method and never reset here; it stays -1 until setBabyId is called,
     * and the nickname and relation lookups read it.
     */
    private static long babyId = -1;

    private static long getBabyId() {
        return babyId;
    }

    public static void setBabyId(long id) {
        babyId = id;
    }

    private static String getBabyNickName() {
        BabyData babyData = BabyDataMgr.getInstance().getBaby(getBabyId());
        if (babyData == null) {
            return null;
        }
        return babyData.getNickName();
    }

    /**
     * Always puts itemType=Dialog; itemId and Page_Level are added only when set. For example,
     * QUESTION_PAGE2 yields itemId Question_Push_Reminder with Page_Level 1.
     */
    private static HashMap<String, String> getLogParams(int clickItem) {
        String itemId = "";
        String page_level = "";
        HashMap<String, String> ext = new HashMap<>();
        ext.put("itemType", "Dialog");
        switch (clickItem) {
            case COMMENT:
                itemId = "Comment_Push_Reminder";
                break;
            case POST:
                itemId = "Post_Push_Reminder";
                break;
            case QUESTION:
                itemId = "Question_Push_Reminder";
                break;
            case QUESTION_PAGE1:
                itemId = "Question_Push_Reminder";
                page_level = "0";
                break;
            case QUESTION_PAGE2:
                itemId = "Question_Push_Reminder";
                page_level = "1";
                break;
            case PARENT_OTHER:
                // PARENT_OTHER picks its ID from the current relation type; with type 0 no itemId
                // is added.
                int babyRelationType = getBabyRelationType();
                if (babyRelationType == 1) {
                    itemId = "Parent_Push_Reminder";
                } else if (babyRelationType == 2) {
                    itemId = "Other_Push_Reminder";
                }
                break;
            case VACCINE:
                itemId = "Vaccin_Push_Reminder";
                break;
            case PARENT_TASK:
                itemId = "ptTask";
                break;
            case PRENATAL:
                itemId = "Inspection_Push_Reminder";
                break;
            case MV:
                itemId = "MV_Push_Reminder";
                break;
            case PPT:
                itemId = "Poster_Push_Reminder";
                break;
            case INVITE:
                itemId = "Invite_Relative";
                break;
            case COMPLETE_RELATION:
                itemId = "Finish_Relationship";
                break;
            default:
                break;
        }

        if (!TextUtils.isEmpty(itemId)) {
            ext.put("itemId", itemId);
        }
        if (!TextUtils.isEmpty(page_level)) {
            ext.put("Page_Level", page_level);
        }
        return ext;
    }

    private static void logNotificationEvent(String logPage, String eventName, int clickItem) {
        HashMap<String, String> map = getLogParams(clickItem);
        // Because getLogParams always adds itemType, the map is non-empty, and the event is logged
        // even for unrecognised clickItem values.
        if (map != null && !map.isEmpty()) {
            AliAnalytics.logActivityV3(logPage, eventName, null, map);
        }

    }
}
