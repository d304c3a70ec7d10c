/*
 * Schedules and cancels AlarmManager broadcasts to AlarmReceiver for three kinds of reminders:
 * mall sale notices grouped by the minute the sale starts, a daily baodou check-in reminder, and
 * local push alarms and older alarm items, which this code only cancels. Mall notices are kept in
 * two maps: one notice per notification id, and a list of titles per id. Both maps are loaded
 * lazily from the "alarm_config" preferences and written back as JSON after each change. The
 * public mall methods are synchronized on the manager, and initContext must run first because most
 * instance methods use the context and preferences it sets. At start, initContext loads the maps
 * on a background executor and then migrates alarms based on the previously installed version
 * code.
 */
package com.dw.btime.engine;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTInitExecutor;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.helper.AlarmLocalPushItem;
import com.dw.btime.receiver.AlarmReceiver;
import com.dw.btime.util.Utils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlarmMgr extends BaseMgr {
    private Context context;
    private SharedPreferences prefs;

    /**
     * Mall notices keyed by notification id, which is the start minute from getNotificationId;
     * null until loaded from preferences or created by a mall method.
     */
    private HashMap<Integer, MallNoticeEntry> noticeMap;
    /**
     * Titles of every request that shares a notification id, in the order they were added; the
     * last one becomes the notice's goods name after a cancel.
     */
    private HashMap<Integer, List<MallTitleEntry>> titleMap;

    public static final String ALARM_TYPE_BAODOU_CHECKIN = "type_baodou_check_in";
    public static final int MALL_PUSH_TYPE = -1000;
    /**
     * Page types read from AlarmLocalPushItem.getToPageType() in buildPushUrl;
     * LOCAL_PUSH_TO_LAUNCH gets no URL.
     */
    public static final int LOCAL_PUSH_TO_TIMELINE = 0;
    public static final int LOCAL_PUSH_TO_PREG = 1;
    public static final int LOCAL_PUSH_TO_PARENT = 2;
    public static final int LOCAL_PUSH_TO_VACCINE = 3;
    public static final int LOCAL_PUSH_TO_GROWTH = 4;
    public static final int LOCAL_PUSH_TO_LAUNCH = 5;

    public static final String ALARM_TYPE_LOCAL_PUSH = "type_local_push";

    public AlarmMgr(){
        super("AlarmMgr");
    }

    /**
     * Reads oldVersionCode on the calling thread, then loads both mall maps on BTInitExecutor
     * while holding the AlarmMgr lock, so a synchronized mall method cannot run against a
     * half-loaded map; migration runs after the lock is released.
     */
    @Override
    public void initContext(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("alarm_config", Context.MODE_PRIVATE);
        final int oldVersionCode = BTEngine.singleton().getConfigHandler().getOldVersionCode();
        BTInitExecutor.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (AlarmMgr.this) {
                    loadMallNotices();
                    loadMallTitles();
                }
                migrateOldAlarms(oldVersionCode);
            }
        });
    }

    /**
     * Does nothing for a logged-out user. A version code of 0 or below counts as neither old nor
     * before 450, so it takes the current-version branch.
     */
    private void migrateOldAlarms(int versionCode) {
        if (!BTEngine.singleton().isLogin()) {
            return;
        }
        // Example: 430 sets only beforeV450, 410 sets both flags, and 460 or 0 sets neither.
        boolean beforeV450 = versionCode < 450 && versionCode > 0;
        boolean old = versionCode < 420 && versionCode > 0;
        // The check-in alarm is cancelled in every logged-in case, so it exists afterwards only if
        // the branch below re-creates it.
        cancelBaodouCheckInRemind();
        if (!beforeV450) {
            if (isBaodouCheckInEnable()) {
                openBaodouCheckInRemind();
            }
        } else {
            boolean check = false;
            // Versions below 420 also drop stored local push alarms and Config alarm items, and
            // take the check-in choice from the old preference key, which is then removed so it is
            // read only once.
            if (old) {
                cancelLocalPushAlarmList();
                cancelOldAlarmPush();
                check = prefs.getBoolean("key_enable_baodou_checkin", false);
                prefs.edit().remove("key_enable_baodou_checkin").apply();
            } else if (versionCode >= 420 && versionCode < 450) {
                // For a version from 420 to 449, the choice comes from notify switch "20".
                check = !ConfigUtils.isNotifyClosed("20");
            }

            if (check) {
                openBaodouCheckInRemind();
            }

            // The switch "22" is changed only when it differs from the migrated choice; for
            // example, check true with switch 22 off calls updateBaodouRemind(true).
            if (check != Utils.isNotifyOpen("22")) {
                BTEngine.singleton().getMsgMgr().updateBaodouRemind(check);
            }
        }
    }

    /**
     * Does nothing once noticeMap is set. A missing or empty stored string leaves the map null,
     * and a parse failure also resets it to null, so callers create an empty map when they need
     * one.
     */
    private void loadMallNotices() {
        if (noticeMap == null) {
            String noticeStr = prefs.getString("mall_alarm_notice", null);
            if (!TextUtils.isEmpty(noticeStr)) {
                Type type = new TypeToken<HashMap<Integer, MallNoticeEntry>>(){}.getType();
                Gson gson = GsonUtil.createGson();
                try {
                    noticeMap = gson.fromJson(noticeStr, type);
                } catch (Exception e){
                    e.printStackTrace();
                    noticeMap = null;
                }
            }
        }
    }

    /**
     * Works like loadMallNotices for the "mall_alarm_title" key: null on no data or on a parse
     * failure.
     */
    @SuppressWarnings("unchecked")
    private void loadMallTitles() {
        if (titleMap == null) {
            String titleStr = prefs.getString("mall_alarm_title", null);
            if (!TextUtils.isEmpty(titleStr)) {
                Type type =  new TypeToken<HashMap<Integer, List<MallTitleEntry>>>(){}.getType();
                Gson gson = GsonUtil.createGson();
                try
                {
                    titleMap = gson.fromJson(titleStr, type);
                } catch (Exception e){
                    e.printStackTrace();
                    titleMap = null;
                }
            }

        }
    }

    /**
     * @return The title list after update
     */
    private List<MallTitleEntry> removeMallTitle(int notificationId, long requestId, boolean save) {
        // Removes only the first entry whose requestId matches. The returned list is the live list
        // inside titleMap, possibly now empty, or null when there is no map or no list for the id.
        // Preferences are rewritten only if an entry was removed and save is true.
        List<MallTitleEntry> titleEntries = null;
        boolean removed = false;
        if (titleMap != null) {
            titleEntries = titleMap.get(notificationId);
            if (titleEntries != null) {
                for (int i = 0; i < titleEntries.size(); i++) {
                    MallTitleEntry entry = titleEntries.get(i);
                    if (entry != null && entry.requestId == requestId) {
                        titleEntries.remove(i);
                        removed = true;
                        break;
                    }
                }
            }
        }

        if (removed && save) {
            Gson gson = GsonUtil.createGson();
            prefs.edit().putString("mall_alarm_title", gson.toJson(titleMap)).apply();
        }

        return titleEntries;
    }

    /**
     * Any exception from the system service is printed and ignored, so a failed cancel never stops
     * the caller.
     */
    private void cancelAlarm(PendingIntent pendingIntent) {
        try {
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pendingIntent);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Withdraws one request from a minute's notice and ignores non-positive ids. If titles remain,
     * the last one becomes the goods name, the tip uses the single-item string for one title and
     * the multi-item string otherwise, and the alarm is rescheduled. With no titles left, the
     * notice is dropped. Example: titles [A, B] and a cancel of B leave [A] with tip1 naming A.
     */
    public synchronized void cancelMallAlarmNotice(int notificationId, long requestId) {
        if (notificationId <= 0)
            return;
        loadMallNotices();
        loadMallTitles();
        List<MallTitleEntry> titles = removeMallTitle(notificationId, requestId, true);
        // Created even when nothing was stored, so the lookup below needs no null check; it is
        // written back only when a notice for the id exists.
        if (noticeMap == null) {
            noticeMap = new HashMap<>();
        }
        MallNoticeEntry noticeEntry = noticeMap.get(notificationId);
        if (noticeEntry != null) {
            cancelAlarm(noticeEntry.pendingIntent);
            if (titles != null && !titles.isEmpty()) {
                MallTitleEntry titleEntry = titles.get(titles.size() - 1);
                String title = noticeEntry.goodsName;
                if (titleEntry != null) {
                    title = titleEntry.title;
                    noticeEntry.goodsName = titleEntry.title;
                }
                if (titles.size() == 1) {
                    noticeEntry.tip = context.getResources().getString(R.string.str_mall_seckill_noti_tip1, title);
                } else {
                    noticeEntry.tip = context.getResources().getString(R.string.str_mall_seckill_noti_tip2, title);
                }
                scheduleMallNotice(notificationId, noticeEntry);
            } else {
                noticeMap.remove(notificationId);
            }
            Gson gson = GsonUtil.createGson();
            prefs.edit().putString("mall_alarm_notice", gson.toJson(noticeMap)).apply();
        }
    }

    /**
     * Cancels every mall alarm and erases their stored JSON, then sets both maps to null so the
     * next mall call reloads them from the now-empty preferences. It also cancels the check-in
     * reminder and the stored local push alarms.
     */
    public synchronized void deleteAll(){
        clearMallAlarms();
        if (noticeMap != null) {
            noticeMap.clear();
            noticeMap = null;
        }
        if (titleMap != null) {
            titleMap.clear();
            titleMap = null;
        }
        cancelBaodouCheckInRemind();
        cancelLocalPushAlarmList();
    }

    /**
     * Entries with a null value stay in the maps, but both preference keys are removed regardless.
     */
    private void clearMallAlarms() {
        if (noticeMap != null) {
            Iterator<Map.Entry<Integer, MallNoticeEntry>> it = noticeMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, MallNoticeEntry> entry =  it.next();
                if (entry != null && entry.getValue() != null) {
                    cancelAlarm(entry.getValue().pendingIntent);
                    it.remove();
                }
            }
        }

        if (titleMap != null) {
            Iterator<Map.Entry<Integer, List<MallTitleEntry>>> it = titleMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<Integer, List<MallTitleEntry>> entry =  it.next();
                if (entry != null && entry.getValue() != null) {
                    entry.getValue().clear();
                    it.remove();
                }
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("mall_alarm_title");
        editor.remove("mall_alarm_notice");
        editor.apply();
    }

    /**
     * Converts the time to whole minutes since the epoch, so every sale starting within the same
     * minute shares one id and one notice; for example, 125000 ms and 179999 ms both give 2. A
     * null date gives 0, which the callers treat as invalid.
     */
    public static int getNotificationId(Date date) {
        if (date == null)
            return 0;
        return (int) (date.getTime()/60000);
    }

    /**
     * Appends a title for the request to the id's list, creating the map and list as needed, and
     * persists the whole title map. Duplicates are not checked here, which is why
     * setMallAlarmNotice removes the same requestId first.
     */
    private void saveMallTitle(int notificationId, String title, long requestId) {
        if (titleMap == null) {
            titleMap = new HashMap<>();
        }
        List<MallTitleEntry> titleList = titleMap.get(notificationId);
        if (titleList == null) {
            titleList = new ArrayList<>();
            titleMap.put(notificationId, titleList);
        }

        MallTitleEntry titleEntry = new MallTitleEntry();
        titleEntry.requestId = requestId;
        titleEntry.title = title;
        titleList.add(titleEntry);

        Gson gson = GsonUtil.createGson();
        prefs.edit().putString("mall_alarm_title", gson.toJson(titleMap)).apply();
    }

    /**
     * Returns without change when the url is empty, the date is null or the sale starts less than
     * three minutes from now, because the alarm fires three minutes early. For example, a sale two
     * minutes away puts ori minus three minutes in the past.
     */
    public synchronized void setMallAlarmNotice(String url, Date ori, String title, long requestId) {
        if (TextUtils.isEmpty(url) || ori == null || (ori.getTime() - 3*60*1000) < System.currentTimeMillis()) {
            return;
        }

        int notificationId = getNotificationId(ori);
        if (notificationId <= 0) {
            return;
        }

        loadMallNotices();
        loadMallTitles();
        // Dropping any older entry for this requestId before adding it again keeps one title per
        // request, so registering the same item twice does not count it twice.
        removeMallTitle(notificationId, requestId, false);
        saveMallTitle(notificationId, title, requestId);
        if (noticeMap == null) {
            noticeMap = new HashMap<>();
        }
        MallNoticeEntry noticeEntry = noticeMap.get(notificationId);
        if (noticeEntry != null) {
            cancelAlarm(noticeEntry.pendingIntent);
            // When a notice for this minute already exists, the tip switches to the multi-item
            // string unless it already equals the single-item string for this same title, which is
            // the case when the only item is registered again.
            if (!noticeEntry.tip.equals(context.getResources().getString(R.string.str_mall_seckill_noti_tip1, title))) {
                noticeEntry.tip = context.getResources().getString(R.string.str_mall_seckill_noti_tip2, title);
            }
        } else {
            // For the first request of a minute, the url, time and goods name come from this call;
            // later requests for the same minute keep this url and time.
            noticeEntry = new MallNoticeEntry();
            noticeMap.put(notificationId, noticeEntry);
            noticeEntry.url = url;
            noticeEntry.alarmTime = ori.getTime();
            noticeEntry.notificationId = notificationId;
            noticeEntry.goodsName = title;
            noticeEntry.tip = context.getResources().getString(R.string.str_mall_seckill_noti_tip1, title);
        }

        // The notice map is saved after scheduling, so the stored entry holds the latest tip.
        scheduleMallNotice(notificationId, noticeEntry);

        Gson gson = GsonUtil.createGson();
        prefs.edit().putString("mall_alarm_notice", gson.toJson(noticeMap)).apply();
    }

    /**
     * Builds a broadcast for AlarmReceiver carrying the url, request code and tip. The
     * notification id is the PendingIntent request code and FLAG_CANCEL_CURRENT is set, so
     * rescheduling the same minute replaces the earlier intent. The new PendingIntent is kept on
     * the entry for a later cancel, and any exception is printed and ignored.
     */
    private void scheduleMallNotice(int notificationId, MallNoticeEntry entry){
        if (entry == null)
            return;

        if (Utils.DEBUG){
            BTLog.i("AlarmMgr", "notifyTip : " + entry.tip + ", notificationId : " + notificationId);
        }
        try {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("alarm_type", 6);
            intent.putExtra("url", entry.url);
            intent.putExtra("alarm_requestcode", notificationId);
            intent.putExtra("title", entry.tip);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(
                    context, notificationId, intent,
                    PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_CANCEL_CURRENT));
            AlarmManager am = (AlarmManager) context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
            entry.pendingIntent = pendingIntent;

            // remind three minutes before the sale starts
            long triggerTime = entry.alarmTime - 3*60*1000;
            // Example: an alarmTime of 600000 ms triggers at 420000 ms. From Android M,
            // setExactAndAllowWhileIdle lets the alarm fire during Doze; older versions use
            // setExact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            } else {
                am.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Drops the stored notice and title list for the id and writes both maps back; it cancels no
     * alarm.
     */
    public synchronized void removeAlarmAfterNotice(int notificationId) {
        loadMallNotices();
        loadMallTitles();
        Gson gson = GsonUtil.createGson();
        if (titleMap != null) {
            titleMap.remove(notificationId);
        }
        if (noticeMap != null) {
            noticeMap.remove(notificationId);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("mall_alarm_title", gson.toJson(titleMap));
        editor.putString("mall_alarm_notice", gson.toJson(noticeMap));
        editor.apply();
    }


    /**
     * Schedules a daily alarm at 12:00 local time. If noon today has already passed, the first one
     * is at noon tomorrow.
     */
    public void openBaodouCheckInRemind() {
        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        intent.setType(ALARM_TYPE_BAODOU_CHECKIN);
        intent.setPackage(context.getPackageName());
        // The request code, type and package must stay identical to those in
        // cancelBaodouCheckInRemind, because the cancel finds this alarm through an equal
        // PendingIntent. FLAG_CANCEL_CURRENT drops any earlier one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 65535 & 4095, intent
                ,PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_CANCEL_CURRENT));

        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // At exactly 12:00:00.000, the <= comparison also moves the first alarm to tomorrow.
        if (c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }

        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * Rebuilds a matching PendingIntent with the same class, type, package and request code. It
     * then cancels both the alarm and the PendingIntent itself, so the intent cannot be sent
     * later.
     */
    public void cancelBaodouCheckInRemind() {
        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;

        Intent intent = new Intent(context.getApplicationContext(), AlarmReceiver.class);
        intent.setType(ALARM_TYPE_BAODOU_CHECKIN);
        intent.setPackage(context.getPackageName());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 65535 & 4095, intent
                ,PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_UPDATE_CURRENT));

        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Reads notify switch "22", the same switch that migrateOldAlarms syncs.
     */
    public boolean isBaodouCheckInEnable() {
        return Utils.isNotifyOpen("22");
    }

    /**
     * Builds the intent that opens MainHomeTabActivity from the check-in notification and clears
     * the activities above it. The extras mark it as coming from a notification and carry a
     * qbb6url for module "user", sub-module "baodou".
     */
    public static Intent buildBaodouIntent(Context context) {
        Intent intent = new Intent(context, MainHomeTabActivity.class);

        String packId = "user";
        String classId = "baodou";
        String uri = String.format("qbb6url://module" +
                "?module=%s&sub_module=%s", packId, classId);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setType(ALARM_TYPE_BAODOU_CHECKIN);
        intent.setPackage(context.getPackageName());

        intent.putExtra("push_channel", ALARM_TYPE_BAODOU_CHECKIN);
        intent.putExtra("fromnotification", true);
        intent.putExtra("notification_qbb6url", uri);
        return intent;
    }

    /**
     * Build alarm pending intent
     *
     * @param item {@link AlarmLocalPushItem}
     * @return {@link PendingIntent}
     */
    private PendingIntent buildLocalPushIntent(AlarmLocalPushItem item) {
        // Returns null for a missing item or a non-positive alarm time. The item's request code
        // and the ALARM_TYPE_LOCAL_PUSH type are what identify the alarm when
        // cancelLocalPushAlarmList cancels with this PendingIntent.
        if (item == null || item.getAlarmTime() <= 0) {
            return null;
        }

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setType(ALARM_TYPE_LOCAL_PUSH);
        intent.putExtra("alarm_baby_id", item.getBid());
        intent.putExtra("alarm_type", item.getPushType());
        intent.putExtra("alarm_notification_id", item.getRequestCode());
        intent.putExtra("alarm_push_title", item.getPushTitle());
        intent.putExtra("alarm_push_content", item.getPushContent());
        intent.putExtra("alarm_push_qbb6", buildPushUrl(item));
        intent.putExtra("alarm_log_tack_push_id", item.getLogTrackPushId());
        return PendingIntent.getBroadcast(context, item.getRequestCode(), intent,
                PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_CANCEL_CURRENT));
    }

    /**
     * Maps the page type to a qbb6url. Timeline, vaccine and growth embed the baby id, the two
     * yuer tabs differ only by def, and the launch type or any unknown type gives an empty string.
     */
    private String buildPushUrl(AlarmLocalPushItem item) {
        if (item == null)
            return "";
        String url = "";
        switch (item.getToPageType()) {
            case LOCAL_PUSH_TO_TIMELINE:
                //时间轴
                url = String.format("qbb6url://module" +
                        "?module=activity&sub_module=timeline&bottomBar=1&bid=%s", item.getBid());
                break;
            case LOCAL_PUSH_TO_PREG:
                //孕期-首页
                url = "qbb6url://module" +
                        "?module=main_tab&sub_module=yuer&def=pregnant";
                break;
            case LOCAL_PUSH_TO_PARENT:
                //育儿-首页
                url = "qbb6url://module" +
                        "?module=main_tab&sub_module=yuer&def=normal";
                break;
            case LOCAL_PUSH_TO_VACCINE:
                //疫苗-首页
                url = String.format("qbb6url://module" +
                        "?module=baby&sub_module=vaccine&bid=%s", item.getBid());
                break;
            case LOCAL_PUSH_TO_GROWTH:
                //成长-首页
                url = String.format("qbb6url://module" +
                        "?module=baby&sub_module=growth&bid=%s", item.getBid());
                break;
            case LOCAL_PUSH_TO_LAUNCH:
                //启动有关
            default:
                break;
        }
        return url;
    }

    /**
     * Returns null when nothing is stored. If parsing throws, the empty list created above is
     * returned instead, so callers see no items.
     */
    private List<AlarmLocalPushItem> loadLocalPushItems(){
        List<AlarmLocalPushItem> list = new ArrayList<>();
        String json = prefs.getString("key_local_push_alarm", null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        Gson gson = GsonUtil.createGson();
        try {
            Type type = new TypeToken<List<AlarmLocalPushItem>>(){}.getType();
            list = gson.fromJson(json, type);
        } catch (Exception e){
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Cancels every stored local push alarm, skipping null items and items without a valid alarm
     * time, then deletes the stored list. With nothing stored, it returns without touching
     * preferences.
     */
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public void cancelLocalPushAlarmList(){
        List<AlarmLocalPushItem> list = loadLocalPushItems();
        if (list == null || list.isEmpty()) {
            return;
        }

        for (AlarmLocalPushItem item : list) {
            if (item == null) continue;
            PendingIntent pendingIntent = buildLocalPushIntent(item);
            if (pendingIntent == null) continue;
            cancelAlarm(pendingIntent);
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("key_local_push_alarm");
        editor.apply();
    }

    /**
     * Rebuilds each Config AlarmItem's intent with intentType as its type and the item's request
     * code, so the PendingIntent matches the one to cancel. An item whose PendingIntent cannot be
     * created, including on NoSuchMethodError, is skipped, and the whole list is cleared after the
     * loop.
     */
    public void cancelOldAlarmPush(){
        Config config = BTEngine.singleton().getConfig();
        ArrayList<AlarmItem> items = config.getAlarmItems();
        if (items == null || items.isEmpty())
            return;

        for (int i = 0; i < items.size(); i++) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setType(String.valueOf(items.get(i).intentType));
            intent.putExtra("alarm_baby_name", items.get(i).babyName);
            intent.putExtra("alarm_baby_id", items.get(i).bid);
            intent.putExtra("alarm_vacc_name", items.get(i).vaccName);
            intent.putExtra("alarm_vacc_time", items.get(i).oriTime);
            intent.putExtra("alarm_prompt_time", items.get(i).days);
            intent.putExtra("alarm_requestcode", items.get(i).requestCode);
            PendingIntent pendingIntent = null;
            try {
                pendingIntent = PendingIntent.getBroadcast(context, items.get(i).requestCode, intent,
                        PendingIntentFlagUtil.getPendingIntentFlag(PendingIntent.FLAG_CANCEL_CURRENT));
            } catch (Exception | NoSuchMethodError e){

            }
            if (pendingIntent != null) {
                cancelAlarm(pendingIntent);
            }
        }
        config.clearAlarmItems();
    }

    /**
     * One reminder per notification id, stored as JSON under "mall_alarm_notice"; tip is the text
     * sent to the receiver and goodsName is the latest title.
     */
    static class MallNoticeEntry{
        public PendingIntent pendingIntent;
        public String url;
        public long alarmTime;   //提醒的时间
        public int notificationId;
        public String goodsName;
        public String tip;
    }

    /**
     * One title per request id; the number of these under a notification id decides between the
     * single-item and multi-item tip.
     */
    static class MallTitleEntry{
        public long requestId;
        public String title;
    }

}
