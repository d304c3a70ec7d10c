package com.dw.btime.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.About;
import com.dw.btime.AccountInfo;
import com.dw.btime.AlertAndNotify;
import com.dw.btime.AppDriver;
import com.dw.btime.Feedback;
import com.dw.btime.GeneralSettingsActivity;
import com.dw.btime.GesturePWDCreateActivity;
import com.dw.btime.GesturePWDManualGuideActivity;
import com.dw.btime.GesturePWDSettingActivity;
import com.dw.btime.GesturePWDUnlockActivity;
import com.dw.btime.GestureVerifyActivity;
import com.dw.btime.Launcher;
import com.dw.btime.LocationManualActivity;
import com.dw.btime.LocationSearchActivity;
import com.dw.btime.LocationTabActivity;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.PingResultActivity;
import com.dw.btime.PingService;
import com.dw.btime.PrivacyMainActivity;
import com.dw.btime.R;
import com.dw.btime.Setting;
import com.dw.btime.SystemPermissionSettingActivity;
import com.dw.btime.addrecorder.AddBabyRecorder;
import com.dw.btime.base_library.view.ToggleButtonH;
import com.dw.btime.data.LanguageConfig;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.LocationData;
import com.dw.btime.dto.commons.UserLocation;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.fragment.holder.BabyListHolder;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.mediapicker.MediaPickerHelper;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.mine.LanguageSettingActivity;
import com.dw.btime.util.GesturePWDUtils;
import com.dw.btime.view.LockPatternView;
import com.dw.core.utils.GsonUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import localserver.ApiServer;
import localserver.SettingsArea;

/** Jobs 50-54: settings and logout, gesture lock, feedback/about/upgrade/network check, location; each from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsJobsTest {
    private static ApiServer server;
    private static long uid;
    private static long bid;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        bid = server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 200 * 24 * 3600000L), "f");
    }

    @Before
    public void freeStorage() {
        // the device's storage is mounted and has room (Robolectric reports neither until told)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** the screens a test leaves open are closed, as the system would */
    @After
    public void closeScreens() {
        AppDriver.closeAll();
    }

    /** Job 50: the notification settings' tip reads whole; general settings change what they say (upload on Wi-Fi only, the language); logout signs out and clears the app's data. */
    @Test
    public void job50SettingsAndLogout() {
        // an install upgraded from a version that had the language setting (the only one that shows it)
        BTEngine.singleton().getSpMgr().saveLanguageOldSetting(true);
        MainHomeTabActivity main = AppDriver.signIn(server);
        Setting setting = openSettings(main);
        AppDriver.look(setting);
        tap(setting, R.id.tv_alert_and_notify);
        AlertAndNotify notify = AppDriver.follow(setting, AlertAndNotify.class);
        ScrollView page = notify.findViewById(R.id.scroll_view);
        page.scrollTo(0, page.getChildAt(0).getHeight()); // the user scrolls down to the tip, the page's last line
        assertTrue(AppDriver.look(notify).contains("Not getting notifications on your phone? See how to fix it")); // a phone of no brand the tip names
        AppDriver.close(notify);
        // privacy, system permissions: the photos the start allowed read as allowed, the camera never asked for as to turn on
        tap(setting, R.id.tv_privacy);
        PrivacyMainActivity privacy = AppDriver.follow(setting, PrivacyMainActivity.class);
        tap(privacy, R.id.rl_system);
        SystemPermissionSettingActivity permissions = AppDriver.follow(privacy, SystemPermissionSettingActivity.class);
        List<String> rows = AppDriver.look(permissions);
        assertEquals(rows.toString(), permissions.getString(R.string.setting_system_permission_granted), ((TextView) permissions.findViewById(R.id.photo).findViewById(R.id.jump_tv)).getText().toString());
        assertEquals(rows.toString(), permissions.getString(R.string.setting_system_permission_negative), ((TextView) permissions.findViewById(R.id.camera).findViewById(R.id.jump_tv)).getText().toString());
        AppDriver.close(permissions, privacy);
        tap(setting, R.id.tv_common_setting);
        GeneralSettingsActivity general = AppDriver.follow(setting, GeneralSettingsActivity.class);
        assertTrue(AppDriver.look(general).contains(general.getString(R.string.str_tg_upload)));
        ToggleButtonH wifiOnly = general.findViewById(R.id.tg_upload);
        boolean before = BTEngine.singleton().getConfig().isUploadInWifi();
        AppDriver.tap(wifiOnly);
        assertEquals(!before, wifiOnly.isChecked());
        assertEquals(!before, BTEngine.singleton().getConfig().isUploadInWifi());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the switch slides over
        AppDriver.look(general);
        AppDriver.tap(wifiOnly); // the user changes their mind on the same visit
        assertEquals(before, wifiOnly.isChecked());
        assertEquals(before, BTEngine.singleton().getConfig().isUploadInWifi());

        tap(general, R.id.tv_language);
        LanguageSettingActivity language = AppDriver.follow(general, LanguageSettingActivity.class);
        AppDriver.look(language);
        AppDriver.tap(AppDriver.find(language.getWindow().getDecorView(), "English")); // a radio button: it takes the tap itself
        assertTrue(language.isFinishing());
        assertTrue(LanguageConfig.isEnglish());
        assertEquals("lang_en", BTEngine.singleton().getConfigHandler().getLanguage()); // what the next start reads
        AppDriver.close(language, general);
        tap(setting, R.id.tv_common_setting);
        general = AppDriver.follow(setting, GeneralSettingsActivity.class);
        assertTrue(AppDriver.look(general).contains("English"));
        tap(general, R.id.tv_language);
        language = AppDriver.follow(general, LanguageSettingActivity.class);
        assertTrue(((RadioButton) AppDriver.find(language.getWindow().getDecorView(), "English")).isChecked());
        AppDriver.tap(AppDriver.find(language.getWindow().getDecorView(), "简体中文"));
        assertTrue(LanguageConfig.isChinese());
        AppDriver.close(language, general);

        // logout: the server ends the session, the app forgets the user and starts over at sign-in
        assertTrue(server.sessions.containsValue(uid));
        int tokens = server.tokens.size();
        tap(setting, R.id.tv_logout);
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        Launcher launcher = AppDriver.follow(main, Launcher.class);
        assertFalse(server.sessions.containsValue(uid));
        assertFalse(BTEngine.singleton().isLogin());
        assertNull(BTEngine.singleton().getUserMgr().getMyUserData());
        LoginActivity login = AppDriver.follow(launcher, LoginActivity.class);
        AppDriver.await(() -> server.tokens.size() > tokens); // the sign-in screen is ready with a new device token
        AppDriver.idle();
        AppDriver.close(main, setting, launcher, login);
    }

    /** Job 51: a pattern drawn twice is kept (a too-short one is refused first); back from the background the app asks for it (a wrong one is refused); the account password drops it. */
    @Test
    public void job51GestureLock() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        Setting setting = openSettings(main);
        tap(setting, R.id.person_account);
        AccountInfo account = AppDriver.follow(setting, AccountInfo.class);
        String off = account.getString(R.string.str_lock_pwd_not_set);
        AppDriver.await(() -> AppDriver.find(account.getWindow().getDecorView(), off) != null); // the account has a password: the lock may be set
        AppDriver.look(account);
        tap(account, R.id.rl_lock);
        GesturePWDManualGuideActivity guide = AppDriver.follow(account, GesturePWDManualGuideActivity.class);
        AppDriver.look(guide);
        tap(guide, R.id.btn_create);
        GesturePWDCreateActivity create = AppDriver.follow(guide, GesturePWDCreateActivity.class);
        AppDriver.look(create);
        draw(create, 0, 1); // too short
        assertTrue(AppDriver.look(create).contains(create.getString(R.string.str_lock_pwd_too_short)));
        draw(create, 0, 1, 2, 5);
        assertTrue(AppDriver.look(create).contains(create.getString(R.string.str_lock_pwd_unlock_tip))); // draw it again
        draw(create, 0, 1, 2, 5);
        assertTrue(create.isFinishing());
        assertEquals("0125", GesturePWDUtils.getGesturePWD());
        back(guide, create);
        back(account, guide);
        GesturePWDSettingActivity lock = AppDriver.follow(account, GesturePWDSettingActivity.class);
        assertTrue(((ToggleButtonH) lock.findViewById(R.id.cb_lock)).isChecked());
        assertTrue(AppDriver.look(lock).contains(lock.getString(R.string.str_tv_reset)));

        awayAndBack(lock);
        GesturePWDUnlockActivity unlock = AppDriver.follow(lock, GesturePWDUnlockActivity.class);
        AppDriver.look(unlock);
        draw(unlock, 0, 1, 2);
        assertFalse(unlock.isFinishing());
        assertTrue(AppDriver.look(unlock).contains(unlock.getString(R.string.str_lock_app_view_try, 4)));
        draw(unlock, 0, 1, 2, 5);
        assertTrue(unlock.isFinishing());
        AppDriver.close(unlock);

        // forgotten: the account's password (checked by the server) lets the user drop the lock
        awayAndBack(lock);
        unlock = AppDriver.follow(lock, GesturePWDUnlockActivity.class);
        tap(unlock, R.id.tv_lock_pwd_forget);
        GestureVerifyActivity verify = AppDriver.follow(unlock, GestureVerifyActivity.class);
        type(verify, R.id.et_username, AppDriver.PHONE);
        type(verify, R.id.et_psw, server.users.passwords.get(server.users.byPhone(AppDriver.PHONE).getUID()));
        AppDriver.look(verify);
        tap(verify, R.id.btn_signin);
        AppDriver.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog reset = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.look(reset.getWindow().getDecorView(), "GestureResetDialog").contains(verify.getString(R.string.str_lock_app_view_pwd_reset)));
        AppDriver.tap(reset.getButton(AlertDialog.BUTTON_NEGATIVE)); // no new pattern
        AppDriver.idle();
        assertTrue(verify.isFinishing());
        assertTrue(unlock.isFinishing());
        assertFalse(GesturePWDUtils.isGesturePWDOpen());
        assertEquals("", GesturePWDUtils.getGesturePWD());
        AppDriver.close(verify, unlock, lock, account, setting);
    }

    /** Job 52: feedback with a photo reaches the server; About shows the version, checks for a newer one and downloads it; the network check pings this machine. */
    @Test
    public void job52FeedbackAboutUpgradeNetCheck() throws Exception {
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> main.findViewById(R.id.tv_more_feedback) != null);
        AppDriver.look(main);
        tap(main, R.id.tv_more_feedback);
        Feedback feedback = AppDriver.follow(main, Feedback.class);
        type(feedback, R.id.et_feedback, "The timeline loads slowly");
        type(feedback, R.id.et_contact, "parent@mail.example");
        GridView photos = feedback.findViewById(R.id.photo_zone);
        AppDriver.tap(photos.getChildAt(0)); // the "add photo" tile
        Intent toPicker = AppDriver.nextStarted(feedback);
        assertEquals(MediaPicker.class.getName(), toPicker.getComponent().getClassName());
        pick(photo());
        shadowOf(feedback).receiveResult(toPicker, Activity.RESULT_OK, null);
        AppDriver.await(() -> photos.getCount() == 2); // the photo, uploaded, and the tile
        assertTrue(AppDriver.look(feedback).contains("The timeline loads slowly"));
        tap(feedback, R.id.title_bar_right);
        AppDriver.await(feedback::isFinishing);
        SettingsArea.Sent sent = server.settings.feedback.get(0);
        assertEquals(server.sessions.values().iterator().next().longValue(), sent.uid);
        assertTrue(sent.feedback.getText().startsWith("The timeline loads slowly%parent@mail.example%"));
        FileData image = GsonUtil.createGson().fromJson(sent.feedback.getImgData(), FileData[].class)[0];
        assertTrue(server.files.files.containsKey(image.getFid()));
        AppDriver.close(feedback);

        Setting setting = openSettings(main);
        tap(setting, R.id.tv_about);
        About about = AppDriver.follow(setting, About.class);
        String version = BTEngine.singleton().getConfigHandler().getVersionName();
        assertTrue(AppDriver.look(about).stream().anyMatch(text -> text.contains(version)));
        tap(about, R.id.tv_update); // this version is the newest
        AppDriver.await(() -> about.getString(R.string.str_settings_update_info_2).equals(ShadowToast.getTextOfLatestToast()));
        byte[] apk = "a newer package".getBytes(StandardCharsets.UTF_8);
        server.settings.publish(BTEngine.singleton().getConfigHandler().getVersionCode() + 1, "9.9.9", "Faster timeline", apk);
        tap(about, R.id.tv_update);
        AppDriver.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_upgrade_content) != null);
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.look(upgrade.getWindow().getDecorView(), "upgrade").contains("Faster timeline"));
        AppDriver.tap(upgrade.findViewById(R.id.iv_upgrade_close)); // closed, then asked for again
        assertFalse(upgrade.isShowing());
        tap(about, R.id.tv_update);
        AppDriver.await(upgrade::isShowing);
        AppDriver.tap(upgrade.findViewById(R.id.tv_upgrade_now));
        Intent[] install = new Intent[1];
        AppDriver.await(() -> (install[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        try (InputStream in = about.getContentResolver().openInputStream(install[0].getData())) {
            assertArrayEquals(apk, in.readAllBytes()); // the package the server published
        }

        tap(about, R.id.tv_net_check);
        PingResultActivity ping = AppDriver.follow(about, PingResultActivity.class);
        AppDriver.await(() -> "127.0.0.1".equals(PingResultActivity.PING_HOST) && "127.0.0.1".equals(PingResultActivity.TRACE_HOST));
        AppDriver.look(ping);
        tap(ping, R.id.check_btn);
        String ok = ping.getString(R.string.str_ping_ok);
        AppDriver.await(() -> AppDriver.find(ping.getWindow().getDecorView(), ok) != null);
        assertTrue(AppDriver.look(ping).contains(ok));
        Intent trace;
        do { // the trace runs in the app's service (the log service is started too)
            trace = shadowOf(ping).getNextStartedService();
        } while (!PingService.class.getName().equals(trace.getComponent().getClassName()));
        PingService service = Robolectric.buildService(PingService.class, trace).create().startCommand(0, 1).get();
        AppDriver.await(() -> shadowOf(service).isStoppedBySelf());
        AppDriver.close(ping, about, setting);
    }

    /** Job 54: the record's location row opens the picker; the device's fix is uploaded, a place typed by hand comes back and is saved with the record. */
    @Test
    public void job54Location() {
        MainHomeTabActivity main = AppDriver.signIn(server);
        AddBabyRecorder recorder = openTextRecorder(main);
        type(recorder, R.id.et_des, "Picnic day");
        // the device: the app installed signed (the location SDK's client and service check its certificate), location allowed, its GPS on
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(
                RuntimeEnvironment.getApplication().getPackageName()).signatures = new Signature[] {new Signature("30820122")};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        tap(recorder, R.id.location);
        LocationTabActivity picker = AppDriver.follow(recorder, LocationTabActivity.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAltitude(4);
        fix.setAccuracy(8);
        Bundle satellites = new Bundle();
        satellites.putInt("satellites", 9);
        fix.setExtras(satellites);
        AppDriver.await(() -> {
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locations).simulateLocation(fix); // the GPS's fix, as the device gives it
            return server.settings.locations.containsKey(uid);
        });
        UserLocation uploaded = server.settings.locations.get(uid).get(0);
        assertEquals(31.2304, uploaded.getLatitude(), 0.001);
        assertEquals(121.4737, uploaded.getLongitude(), 0.001);
        // the place's name would come from AMap's servers, which are not here: the app says so
        AppDriver.await(() -> picker.getString(R.string.str_location_regecode).equals(ShadowToast.getTextOfLatestToast()));

        AppDriver.look(picker);

        // a place typed by hand: the search finds nothing here, so its list offers to add the place
        tap(picker, R.id.title_bar_right);
        LocationSearchActivity search = AppDriver.follow(picker, LocationSearchActivity.class);
        type(search, R.id.key_et, "Sunny Park");
        tap(search, R.id.search_tv);
        String add = search.getString(R.string.str_location_manually_create_format, "Sunny Park");
        AppDriver.await(() -> AppDriver.find(search.getWindow().getDecorView(), add) != null);
        AppDriver.look(search);
        AppDriver.tapText(search, add);
        LocationManualActivity manual = AppDriver.follow(search, LocationManualActivity.class);
        type(manual, R.id.manual_edit, "Sunny Park east gate");
        AppDriver.look(manual);
        tap(manual, R.id.title_bar_right);
        back(search, manual);
        back(picker, search);
        back(recorder, picker);
        assertTrue(AppDriver.look(recorder).contains("Sunny Park east gate"));
        tap(recorder, R.id.title_bar_right);
        AppDriver.await(recorder::isFinishing);
        AppDriver.await(() -> server.actis.of(bid).stream().anyMatch(a -> "Picnic day".equals(a.getDes())));
        com.dw.btime.dto.activity.Activity saved = server.actis.of(bid).stream().filter(a -> "Picnic day".equals(a.getDes())).findFirst().get();
        ActivityItem place = saved.getItemList().stream().filter(i -> i.getType() == 6).findFirst().get();
        assertEquals("Sunny Park east gate", GsonUtil.createGson().fromJson(place.getData(), LocationData.class).getName());
        AppDriver.close(manual, search, picker, recorder);
    }

    /** the timeline's add action, text: the baby's record screen */
    static AddBabyRecorder openTextRecorder(MainHomeTabActivity main) {
        AppDriver.await(() -> BabyDataMgr.getInstance().getBaby(bid) != null);
        if (!main.isTimeTab()) {
            RecyclerView babies = main.findViewById(R.id.babylist);
            AppDriver.await(() -> babyRow(babies) != null);
            AppDriver.tap(babyRow(babies));
        }
        AppDriver.await(() -> main.findViewById(R.id.timeline_list) != null);
        AppDriver.tapTimelineCamera(main);
        AppDriver.idle();
        long now = SystemClock.uptimeMillis();
        main.findViewById(R.id.iv_text).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        return AppDriver.follow(main, AddBabyRecorder.class);
    }

    static View babyRow(RecyclerView babies) {
        for (int i = 0; babies.getAdapter() != null && i < babies.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = babies.findViewHolderForAdapterPosition(i);
            if (holder instanceof BabyListHolder) {
                return holder.itemView;
            }
        }
        return null;
    }

    /** a photo on the device (a small PNG) */
    static File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The user picks the photo in the media picker (job 20's screen): what the picker leaves for the screen that opened it. */
    static void pick(File photo) {
        PickerParams params = new PickerParams();
        params.setMediaType(1); // photos
        params.add(MediaPickerHelper.makeMediaParam(photo.getAbsolutePath(), null, 64, 48, photo.lastModified()));
        MediaTmpStorage.getInstance().saveTmpStorage(params);
    }

    /** draws a pattern through the cells (0-8, row by row) on the screen's pattern view */
    static void draw(Activity activity, int... cells) {
        LockPatternView pad = activity.findViewById(R.id.lock_view);
        assertTrue(pad.getWidth() > 0 && pad.getHeight() > 0);
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(time, time + i, action,
                    (cell % 3 + 0.5f) * pad.getWidth() / 3, (cell / 3 + 0.5f) * pad.getHeight() / 3, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    /** the user leaves the app (home) and comes back to it on the same screen */
    static void awayAndBack(Activity top) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        foreground(top, false);
        instrumentation.callActivityOnPause(top);
        instrumentation.callActivityOnStop(top);
        foreground(top, true);
        instrumentation.callActivityOnRestart(top);
        instrumentation.callActivityOnStart(top);
        instrumentation.callActivityOnResume(top);
    }

    /** what the system tells of the app's process: in front, or in the background */
    static void foreground(Activity activity, boolean front) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(activity.getPackageName(), Process.myPid(), null);
        process.importance = front ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(activity.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
    }

    /** hands the result a finished activity set back to the activity that started it */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    static Setting openSettings(MainHomeTabActivity main) {
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> main.findViewById(R.id.tv_more_setting) != null);
        tap(main, R.id.tv_more_setting);
        return AppDriver.follow(main, Setting.class);
    }

    /** the user taps the view with the id on the screen */
    static void tap(Activity activity, int id) {
        AppDriver.tap(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
