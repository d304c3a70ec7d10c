/*
 * Builds and posts the app's Android notifications and cancels a fixed set of them. Constructing
 * an instance registers three channels on API 26+, and each builder names one of those channel
 * ids, so the strings must stay in step. Each show method follows the same path. It reads the
 * shared Config from BTEngine and returns early when the message switch is off. It then mixes
 * sound, vibration and light defaults, and builds a PendingIntent that opens MainHomeTabActivity
 * with extras describing the source. Finally it posts with the package name as tag. Failures
 * inside the try blocks are printed, not thrown.
 */
package com.dw.btime.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.SmileyParser;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.base_library.utils.AppUtils;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.push.DWNotifyMgr;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NotifyMgr {
    /**
     * Fixed ids for callers. Posting again under the same tag and id replaces the shown
     * notification instead of adding a second one.
     */
    public static final  int UPLOAD_NOTIFICATION_ID = 11189196;
    public static final int BBMUSIC_NOTIFY_ID = 65450;
    public static final int BAODOU_CHECK_IN_ID = 43707;

    // Notifications are tagged with the package name
    private static String getPackageName(Context context){
        // Every notify call here passes this value as the tag. Android matches tag and id
        // together, so a notification posted with this tag can be cancelled only with the same
        // tag.
        return context.getPackageName();
    }
    public NotifyMgr(Context context) {
        // Channels exist only from API 26. Below that the constructor does nothing, and
        // NotificationCompat ignores the channel id given to its builders.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //normal
            NotificationManager notificationManager =
                    context.getApplicationContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                Resources resources = context.getResources();
                String name = resources.getString(R.string.channel_normal_name);
                String description = resources.getString(R.string.channel_normal_description);
                // The normal channel vibrates with a 200 ms delay, 300 ms on and 200 ms off, and
                // uses lights. Once a channel exists on a device its importance, sound and
                // vibration can no longer be changed from code, so edits here reach only devices
                // where it is created fresh.
                String channelId = "normal_notification";
                NotificationChannel channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{200, 300, 200});
                channel.enableLights(true);
                notificationManager.createNotificationChannel(channel);
                //music
                name = resources.getString(R.string.channel_music_name);
                description = resources.getString(R.string.channel_music_description);
                // The music and upload channels are silent: no vibration, no lights and a null
                // sound, so repeated updates make no noise.
                channelId = "music_notification";
                channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
                //upload
                name = resources.getString(R.string.channel_upload_name);
                description = resources.getString(R.string.channel_upload_description);
                channelId = "upload_notification";
                channel = new NotificationChannel(channelId, name, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(description);
                channel.enableVibration(false);
                channel.enableLights(false);
                channel.setSound(null, null);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    public static void jumpToNotificationChannelSetting(Context context, String channelId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Opens the system settings screen for one channel of this app, and does nothing below
            // API 26. No FLAG_ACTIVITY_NEW_TASK is added, so the context passed should be an
            // activity.
            Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(intent);
        }
    }

    private int getNotificationIcon() {
        // API 26+ uses the dedicated notification drawable; older releases fall back to the
        // launcher icon.
        int icon = R.drawable.ic_launcher;
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            icon = R.drawable.ic_notification;
        }
        return icon;
    }

    private void postNotification(Context context, PushMessageItem item, PendingIntent pIntent) {
        // Only showNotification calls this, once its master switch check has passed and it has
        // built the PendingIntent. The user's global sound and vibration switches are read here.
        Config config = BTEngine.singleton().getConfig();
        boolean isAudioOn = config.isNotifyAudioOn();
        boolean isVibrateOn = config.isNotifyVibrateOn();

        int icon = getNotificationIcon();

            // Title and description become spanned text with smiley images sized to the community
            // message width.
            SmileyParser parsnoe = SmileyParser.getInstance();
            CharSequence ticker = parsnoe.addSmileySpans(context, item.title, false,
                    context.getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));
            CharSequence content = SmileyParser.getInstance().addSmileySpans(context, item.des, false,
                    context.getResources().getDimensionPixelSize(R.dimen.community_smile_msg_width));

        // Uses the normal channel registered in the constructor.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "normal_notification");
        builder.setWhen(System.currentTimeMillis())
                .setSmallIcon(icon)
                .setContentTitle(ticker);
        // With an empty description, the text line is a single space only when the item has a
        // small bitmap. With neither, no content text is set at all.
        if (TextUtils.isEmpty(content)) {
            if (item.smallBitmap != null) {
                builder.setContentText(" ");
            }
        } else {
            builder.setContentText(content);
        }

        // Each sound or vibration bit needs three things at once: the global switch, the message's
        // own flag, and being outside the no-disturb period. For example, global vibrate on and
        // item vibrate on, but inside no-disturb, gives no vibrate bit. Lights follow only the
        // message flag. On API 26+ the channel's settings decide sound and vibration instead.
        int defaults = 0;
        if (isVibrateOn && item.vibrateOn && !Utils.isDuringNoDisturbPeriod()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (isAudioOn && item.soundOn && !Utils.isDuringNoDisturbPeriod()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (item.lightOn) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }
        // Auto-cancel removes the notification once it is tapped.
        builder.setDefaults(defaults).setAutoCancel(true).setContentIntent(pIntent);

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted unless the device runs API 23 or lower and the built
        // notification has no contentView. A null notification passes this test.
        if (notificationManager != null) {
            Notification notification = builder.build();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    || notification == null
                    || notification.contentView != null) {
                // The id comes from the clock, not from item.nid, so successive pushes in
                // different seconds stack rather than replace each other.
                notificationManager.notify(getPackageName(context), generateNotificationId(item.nid), notification);
            }
        }
    }

    // Id built from the current day and time; falls back to the given id
    private int generateNotificationId(int nid) {
        // Formats the day of month, hour, minute and second as eight digits and parses them. For
        // example, the 5th at 14:03:09 gives "05140309", which is 5140309; the largest value,
        // 31235959, fits an int. The given nid comes back only if formatting or parsing throws.
        // Two posts within one second get the same id, and the later replaces the earlier.
        Date currentTime = new Date();
        try {
            nid = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.getDefault()).format(currentTime));
        } catch (Exception ignored) {
        }
        return nid;
    }

    public void showNotification(Context context, PushMessageItem item) {
        try {
            // The reach event is logged before the master switch check, so it is recorded even
            // when the notification is then suppressed. For the "Getui" channel, Status is "0"
            // when the activity stack is empty, taken as running in the background, and "1"
            // otherwise.
            if (!TextUtils.isEmpty(item.pushLogType)) {
                HashMap<String, String> logExtInfoMap = AliAnalytics.getPushLogExtInfo(item.pushLogType, String.valueOf(item.nid), String.valueOf(item.action));
                if ("Getui".equalsIgnoreCase(item.pushLogType)) {
                    int stackSize = ActivityStack.getStackSize();
                    boolean inBackground = stackSize <= 0;
                    logExtInfoMap.put("Status", inBackground ? "0" : "1");
                }
                AliAnalytics.logPushV3("System_Message", "Reach", item.logTrackInfo, logExtInfoMap);
            }
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            // These extras tell MainHomeTabActivity which push was tapped. The qbb6url is added
            // only when non-empty.
            Intent intent = new Intent(context, MainHomeTabActivity.class);
            intent.putExtra("type", item.nid);
            intent.putExtra("action_type", item.action);
            intent.putExtra("push_channel", item.pushLogType);
            intent.putExtra("push_logtrackinfo", item.logTrackInfo);
            intent.putExtra("msg_group_id", item.gid);
            intent.putExtra("msg_group_type", item.gType);
            intent.putExtra("fromnotification", true);
            if (!TextUtils.isEmpty(item.qbb6url)) {
                intent.putExtra("notification_qbb6url", item.qbb6url);
            }

            // News notifications get the refresh extra and no FLAG_ACTIVITY_NEW_TASK; all others
            // get NEW_TASK.
            if (item.showNewsNotification) {
                intent.putExtra("im_from_share_need_refresh", true);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A unique action per call makes each intent differ under Intent.filterEquals. With
            // request code 0 and FLAG_UPDATE_CURRENT, a new PendingIntent is therefore created
            // instead of overwriting the extras of one an earlier notification still holds.
            intent.setAction(String.valueOf(System.currentTimeMillis()));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The flag helper adds FLAG_MUTABLE on API 31+, where mutability must be stated.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent, PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

            postNotification(context, item, pIntent);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts a notice titled with the app name, with des as its body. Its intent carries
     * action_type -1000 and the URL under the plain url key. The id is clock-based as for pushes,
     * so nid is only the fallback.
     */
    public void showMallNotice(Context context, int nid, String des, boolean voiceOn,
                               boolean vibrateOn, boolean lightOn, String qbb6Url) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            boolean isAudioOn = config.isNotifyAudioOn();
            boolean isVibrateOn = config.isNotifyVibrateOn();
            int icon = getNotificationIcon();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "normal_notification");
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(icon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(des)
                    .setAutoCancel(true);

            int defaults = 0;
            // Same rule as for pushes: global switch, caller flag and outside no-disturb. Lights
            // follow lightOn alone.
            if (isVibrateOn && vibrateOn && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (isAudioOn && voiceOn && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (lightOn) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            Intent intent = new Intent(context, MainHomeTabActivity.class);
            intent.putExtra("action_type", -1000);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromnotification", true);
            intent.putExtra("url", qbb6Url);
            // The time-based action keeps this PendingIntent separate from earlier ones, as in
            // showNotification.
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent pIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            );

            builder.setDefaults(defaults)
                    .setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = builder.build();
                // Same legacy-API skip as in postNotification.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                        || notification == null
                        || notification.contentView != null) {
                    notificationManager.notify(getPackageName(context), generateNotificationId(nid), notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a fixed-text reminder. Its URL goes under notification_qbb6url, not url as in the mall
     * notice.
     */
    public void showTaskNotice(Context context, int nid, boolean voiceOn, boolean vibrateOn, boolean lightOn, String qbb6Url) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            boolean isAudioOn = config.isNotifyAudioOn();
            boolean isVibrateOn = config.isNotifyVibrateOn();
            int icon = getNotificationIcon();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "normal_notification");
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(icon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.str_parentv3_alarm_title))
                    .setAutoCancel(true);

            int defaults = 0;
            if (isVibrateOn && vibrateOn && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (isAudioOn && voiceOn && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (lightOn) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            Intent intent = new Intent(context, MainHomeTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromnotification", true);
            intent.putExtra("notification_qbb6url", qbb6Url);
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent pIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            );

            builder.setDefaults(defaults)
                    .setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);


            if (notificationManager != null) {
                Notification notification = builder.build();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                        || notification == null
                        || notification.contentView != null) {
                    // Unlike the push and mall paths, nid is used as given, so a second notice
                    // with the same nid replaces the first.
                    notificationManager.notify(getPackageName(context), nid, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the daily check-in reminder only when every guard holds. The user must be logged in
     * and the app not resumed. BTDateUtils.checkOverHour(13) must be false. SpMgr must not record
     * a check-in today. The alarm manager must exist with check-in enabled, and the message switch
     * must be on.
     */
    public void showBaodouCheckInNotice(Context context) {
        SpMgr sp = BTEngine.singleton().getSpMgr();
        boolean isUserLogined = BTEngine.singleton().isLogin();
        if (isUserLogined) {
            if (!AppUtils.isAppResume(context)) {
                if (!BTDateUtils.checkOverHour(13)) {
                    if (sp != null && !sp.isBaodouCheckInToday()) {
                        AlarmMgr am = BTEngine.singleton().getAlarmMgr();
                        if (am != null && am.isBaodouCheckInEnable()) {
                            Config config = BTEngine.singleton().getConfig();
                            if (!config.isNofiMsgOn()) {
                                return;
                            }

                            try {
                                boolean isAudioOn = config.isNotifyAudioOn();
                                boolean isVibrateOn = config.isNotifyVibrateOn();

                                int icon = getNotificationIcon();

                                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "normal_notification");

                                builder.setWhen(System.currentTimeMillis())
                                        .setSmallIcon(icon)
                                        .setContentTitle(context.getResources().getString(R.string.app_name))
                                        .setContentText(context.getResources().getString(R.string.str_push_bao_dou_get))
                                        .setAutoCancel(true);

                                int defaults = 0;
                                // There are no per-message flags here: sound and vibration depend
                                // only on the global switches and the no-disturb period, and
                                // lights are always requested.
                                if (isVibrateOn && !Utils.isDuringNoDisturbPeriod()) {
                                    defaults |= Notification.DEFAULT_VIBRATE;
                                }
                                if (isAudioOn && !Utils.isDuringNoDisturbPeriod()) {
                                    defaults |= Notification.DEFAULT_SOUND;
                                }
                                defaults |= Notification.DEFAULT_LIGHTS;

                                Intent intent = AlarmMgr.buildBaodouIntent(context);

                                // FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent
                                // before making a new one, so an older reminder's tap target stops
                                // working.
                                PendingIntent pIntent = PendingIntent.getActivity(
                                        context,
                                        0,
                                        intent,
                                        PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_CANCEL_CURRENT)
                                );

                                builder.setDefaults(defaults)
                                        .setContentIntent(pIntent);

                                NotificationManager notificationManager = (NotificationManager)
                                        context.getSystemService(Context.NOTIFICATION_SERVICE);
                                if (notificationManager != null) {
                                    // The check-in is marked before the build and the legacy-API
                                    // check, so it is marked even when that check returns without
                                    // posting or logging. If the manager is null, nothing is
                                    // marked or posted, but the reach event below is still logged.
                                    BTEngine.singleton().getSpMgr().setBaodouCheckIn();
                                    Notification notification = builder.build();
                                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M
                                            && notification != null
                                            && notification.contentView == null) {
                                        return;
                                    }
                                    // With the fixed BAODOU_CHECK_IN_ID, a newer reminder replaces
                                    // an older one.
                                    notificationManager.notify(getPackageName(context), BAODOU_CHECK_IN_ID, notification);
                                }
                                HashMap<String, String> logExtInfoMap = AliAnalytics.getPregnantLogExtInfo("bean");
                                AliAnalytics.logPushV3("System_Message", "Reach", null, logExtInfoMap);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }
            }
        }
    }

    /**
     * Shows an upload failure under the caller's notifyID, with no sound, vibration or light
     * defaults set here.
     */
    public void showUploadFailNotification(Context context, int notifyID, String strMsg, long bidLabel, boolean isHereClass) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            int icon = getNotificationIcon();

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "normal_notification");
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(icon)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(strMsg)
                    .setAutoCancel(true);

            Intent intent = new Intent(context, MainHomeTabActivity.class);
            // bidLabel is stored under lit_class_id when isHereClass is true, otherwise under bid.
            intent.putExtra(isHereClass? "lit_class_id" : "bid", bidLabel);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("fromnotification", true);
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent pIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            );

            builder.setContentIntent(pIntent);

            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                Notification notification = builder.build();
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                        || notification == null
                        || notification.contentView != null) {
                    notificationManager.notify(getPackageName(context), notifyID, notification);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Convenience overload that always shows the progress bar.
     */
    public Notification buildUploadProgressNotification(Context context, int progress) {
        return buildUploadProgressNotification(context, progress, true);
    }

    /**
     * Builds the upload notification on the silent upload channel but does not post it; the caller
     * must. It returns null on any exception, or on API 23 and lower when the built notification
     * has no contentView.
     */
    public Notification buildUploadProgressNotification(Context context, int progress, boolean ongoing) {
        try {
            int icon = getNotificationIcon();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "upload_notification");
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(icon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setOngoing(true)
                    .setAutoCancel(false);

            // An OutOfMemoryError while decoding the large icon is swallowed, so the notification
            // is still built without it.
            try {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
            } catch (OutOfMemoryError ignored) {
            }
            if (ongoing) {
                builder.setProgress(100, progress, false);
            }

            // A progress of -1 shows the upload_with_wifi text and 0 the upload_waiting text.
            // Anything else shows uploading_progress formatted with the value, plus "%". For
            // example, 45 gives a bar at 45 of 100 and that string with 45 followed by "%". Values
            // outside -1 to 100 pass through unchanged.
            if (progress == -1) {
                builder.setContentText(context.getString(R.string.upload_with_wifi));
            } else if (progress == 0) {
                builder.setContentText(context.getString(R.string.upload_waiting));
            } else {
                builder.setContentText(context.getString(R.string.uploading_progress,
                        progress) + "%");
            }

            Intent intent = new Intent(context, MainHomeTabActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // No extras are added, and a fresh action keeps this PendingIntent distinct from the
            // others.
            intent.setAction(String.valueOf(System.currentTimeMillis()));

            PendingIntent pIntent = PendingIntent.getActivity(
                    context,
                    0,
                    intent,
                    PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT)
            );

            builder.setContentIntent(pIntent);

            Notification notification = builder.build();
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                    || notification == null
                    || notification.contentView != null) {
                return notification;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Cancels the app's known notifications.
     */
    public void cancelAll(Context context) {
        try {
            NotificationManager notificationManager = (NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                // 1001 is cancelled with no tag and the rest with the package tag; a cancel
                // matches only the tag and id a notification was posted with. Clock-based ids and
                // the public id constants are not among these.
                notificationManager.cancel(1001);
                notificationManager.cancel(getPackageName(context), 10001);
                notificationManager.cancel(getPackageName(context), 10002);
                notificationManager.cancel(getPackageName(context), 10000);
                notificationManager.cancel(getPackageName(context), 10003);
                notificationManager.cancel(getPackageName(context), 10005);
                notificationManager.cancel(getPackageName(context), 10007);
                notificationManager.cancel(getPackageName(context), 10006);
                notificationManager.cancel(getPackageName(context), 10004);
                notificationManager.cancel(getPackageName(context), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void cancelAll(Context context, int all) {
        // Delegates to DWNotifyMgr, which decides what all selects.
        DWNotifyMgr.getInstance().cancelAll(context, all);
    }
}
