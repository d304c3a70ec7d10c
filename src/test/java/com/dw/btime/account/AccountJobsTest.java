package com.dw.btime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;


import com.dw.btime.AccountInfo;
import com.dw.btime.AlreadyVertify;
import com.dw.btime.AppDriver;
import com.dw.btime.EditAccountInfo;
import com.dw.btime.EmailBinding;
import com.dw.btime.Help;
import com.dw.btime.Launcher;
import com.dw.btime.Setting;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.PersonInfo;
import com.dw.btime.PersonInfoInput;
import com.dw.btime.R;
import com.dw.btime.RegisterFinish;
import com.dw.btime.RegisterMultNew;
import com.dw.btime.RegisterNew;
import com.dw.btime.ValidatePhone;
import com.dw.btime.login.CodeInputActivity;
import com.dw.btime.login.LoginActivity;
import com.dw.btime.login.LoginByEmailActivity;
import com.dw.btime.login.RegisterPhoneNew;
import com.dw.btime.cancellation.CancellationAccountActivity;
import com.dw.btime.cancellation.CancellationEndActivity;
import com.dw.btime.cancellation.CancellationNoticeActivity;
import com.dw.btime.cancellation.CancellationStatusActivity;
import com.dw.btime.cancellation.CancellationVerifyActivity;
import com.dw.btime.dto.cancellation.NotificationItemInfo;
import com.dw.btime.dto.commons.PrivacypolicyData;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.mediapicker.CropImage;
import com.dw.btime.mediapicker.MediaPicker;
import com.dw.btime.mediapicker.MediaPickerHelper;
import com.dw.btime.mediapicker.MediaTmpStorage;
import com.dw.btime.mediapicker.PickerParams;
import com.dw.btime.qinbaobao.wxapi.WXEntryActivity;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import localserver.ApiServer;

/** Jobs 3-6: sign-in, registration, account and profile, cancellation; each from the start. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountJobsTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
        System.setProperty("btime.wechat.server", "http://127.0.0.1:" + server.getPort());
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

    /** Job 3: a wrong password takes the app's error path, which offers the code sign-in; then email and WeChat. */
    @Test
    public void job3SignIn() {
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        LoginActivity login = AppDriver.launch();
        tap(login, R.id.btn_login);
        passwordMode(login);
        type(login, R.id.et_username, AppDriver.PHONE);
        type(login, R.id.et_psw, "wrong1234");
        AppDriver.look(login);
        tap(login, R.id.btn_signin);
        AppDriver.await(() -> dialogShows("Wrong account or password"));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv)); // "code sign-in"
        CodeInputActivity codeInput = AppDriver.follow(login, CodeInputActivity.class);
        String code = server.users.codes.get(AppDriver.PHONE);
        assertNotNull(code);
        AppDriver.look(codeInput);
        type(codeInput, R.id.edit, code);
        MainHomeTabActivity main = AppDriver.follow(codeInput, MainHomeTabActivity.class);
        AppDriver.close(login, codeInput);
        assertEquals(uid, session());
        assertTrue(server.users.codes.isEmpty());

        // the app starts again while the server holds a new privacy policy: the main tabs ask the user to agree
        PrivacypolicyData policy = new PrivacypolicyData();
        policy.setPid(7L);
        policy.setTitle("Our privacy policy has changed");
        policy.setContent("We have updated our <a href=\"http://127.0.0.1/policy\">privacy policy</a>. Please read it before you go on. " // as long as a real one
                + "We keep the records, photos and videos you add for your family, so that the people you invite can see them, and so that they are safe if you change your phone. "
                + "We use your phone number or email to sign you in and to send you codes; we never sell them. "
                + "With your permission we use the camera, your photos and your location, only when you add a record or look for services near you. "
                + "We collect the device model and app version to fix faults and keep your account safe. "
                + "Partners who store files or send messages for us get only what they need for that, and must keep it private. "
                + "You can download or delete your records, and close your account, at any time from the settings. "
                + "Tap \"I agree\" to accept the updated policy and go on using the app, or \"Quit the app\" to leave it.");
        policy.setQuitBtnTitle("Quit the app");
        policy.setConfirmBtnTitle("I agree");
        WebViewInfo page = new WebViewInfo();
        page.setUrl("http://127.0.0.1:" + server.getPort() + "/policy");
        policy.setUrls(new ArrayList<>(List.of(page)));
        server.commons.privacyPolicy = policy;
        AppDriver.close(main);
        main = (MainHomeTabActivity) AppDriver.start();
        AppDriver.await(() -> AppDriver.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "I agree") != null);
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.look(notice, "privacy policy").containsAll(List.of("Quit the app", "I agree")));
        AppDriver.tap(notice.findViewById(R.id.tv_agree));
        AppDriver.await(() -> Long.valueOf(7L).equals(server.commons.privacyConfirmed.get(uid)));

        // email: the sign-in screen's "problems" list -> LoginByEmailActivity
        server.users.users.get(uid).setEmail("parent@mail.example");
        login = logOut(main);
        passwordMode(login);
        tap(login, R.id.tv_question);
        choose(login.getResources().getStringArray(R.array.login_problem)[1]);
        LoginByEmailActivity byEmail = AppDriver.follow(login, LoginByEmailActivity.class);
        type(byEmail, R.id.et_email, "parent@mail.example");
        type(byEmail, R.id.et_pwd, AppDriver.PASSWORD);
        AppDriver.look(byEmail);
        tap(byEmail, R.id.btn_login);
        AppDriver.await(byEmail::isFinishing);
        shadowOf(login).receiveResult(byEmail.getIntent(), Activity.RESULT_OK, null);
        main = AppDriver.follow(login, MainHomeTabActivity.class);
        AppDriver.close(login, byEmail);
        assertEquals(uid, session());

        // WeChat: the user confirms in WeChat, which answers through the app's WXEntryActivity
        server.users.bindSns(uid, 4, "union-parent", "Wei parent");
        login = logOut(main);
        tap(login, R.id.wechat_btn);
        Intent toWeChat;
        do { // the app's request, as the WeChat SDK sends it to WeChat
            toWeChat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (!"com.tencent.mm".equals(toWeChat.getComponent().getPackageName()));
        SendAuth.Req req = new SendAuth.Req(toWeChat.getExtras());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = server.wechat.authorize("union-parent", "Wei parent");
        resp.errCode = 0;
        resp.transaction = req.transaction;
        resp.state = req.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = login.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.token = "com.tencent.mm.openapi.token";
        MMessageActV2.send(login, args);
        Intent fromWeChat = AppDriver.nextStarted(login);
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, fromWeChat).setup().get();
        main = AppDriver.follow(login, MainHomeTabActivity.class);
        AppDriver.close(login, entry, main);
        assertEquals(uid, session());
    }

    /** Job 4: a new phone registers (code, password and name) and reaches the main tabs; a forgotten password is reset by code. */
    @Test
    public void job4RegisterAndResetPassword() {
        LoginActivity login = logOut(signedIn());
        tap(login, R.id.tv_register_top);
        RegisterPhoneNew phoneScreen = AppDriver.follow(login, RegisterPhoneNew.class);
        type(phoneScreen, R.id.phone_edit, "13900000002");
        AppDriver.look(phoneScreen);
        tap(phoneScreen, R.id.btn_register);
        Help privacy = AppDriver.follow(phoneScreen, Help.class); // a new phone agrees to the privacy policy first
        pageLoaded(privacy);
        assertEquals(View.VISIBLE, privacy.findViewById(R.id.register_agree_view).getVisibility());
        AppDriver.look(privacy);
        tap(privacy, R.id.agree_tv);
        back(phoneScreen, privacy);
        CodeInputActivity codeInput = AppDriver.follow(phoneScreen, CodeInputActivity.class);
        type(codeInput, R.id.edit, server.users.codes.get("13900000002"));
        RegisterMultNew details = AppDriver.follow(codeInput, RegisterMultNew.class);
        type(details, R.id.pwd_et, "newpass22");
        type(details, R.id.nickname_et, "New parent");
        AppDriver.look(details);
        tap(details, R.id.finish_btn);
        AppDriver.await(details::isFinishing);
        back(codeInput, details);
        MainHomeTabActivity main = AppDriver.follow(codeInput, MainHomeTabActivity.class);
        AppDriver.close(login, phoneScreen, privacy, codeInput, details);
        UserData user = server.users.byPhone("13900000002");
        assertTrue(server.users.privacyConfirmed.contains("13900000002"));
        assertEquals("New parent", user.getScreenName());
        assertEquals("newpass22", server.users.passwords.get(user.getUID()));
        assertEquals((long) user.getUID(), session());

        // forgot password: the sign-in screen's "problems" list -> phone -> code -> new password
        login = logOut(main);
        passwordMode(login);
        tap(login, R.id.tv_question);
        choose("Forgot password");
        RegisterNew forgot = AppDriver.follow(login, RegisterNew.class);
        type(forgot, R.id.phone_edit, "13900000002");
        AppDriver.look(forgot);
        tap(forgot, R.id.btn_register);
        AppDriver.await(() -> dialogShows("13900000002"));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv)); // send the SMS
        ValidatePhone validate = AppDriver.follow(forgot, ValidatePhone.class);
        type(validate, R.id.vertify_code_edit, server.users.codes.get("13900000002"));
        AppDriver.look(validate);
        tap(validate, R.id.btn_submit);
        RegisterFinish finish = AppDriver.follow(validate, RegisterFinish.class);
        type(finish, R.id.et_psw, "reset333x");
        type(finish, R.id.et_psw_repeat, "reset333x");
        AppDriver.look(finish);
        tap(finish, R.id.btn_register_finish);
        AppDriver.await(finish::isFinishing);
        back(validate, finish);
        back(forgot, validate);
        back(login, forgot);
        AppDriver.close(login, forgot, validate, finish, AppDriver.follow(login, MainHomeTabActivity.class));
        assertEquals("reset333x", server.users.passwords.get(user.getUID()));
        assertEquals((long) user.getUID(), session());
    }

    /** Job 5: the profile shows what the server holds and saves a new name and avatar; the account screen changes the password and the email. */
    @Test
    public void job5ProfileAndAccount() throws Exception {
        MainHomeTabActivity main = signedIn();
        UserData me = server.users.users.get(session());
        me.setDes("Signed on the server");
        if (me.getEmail() == null) { // the account page shows the email row of an account that has one
            me.setEmail("first@mail.example");
        }
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> main.findViewById(R.id.rl_persion_info) != null);
        tap(main, R.id.rl_persion_info);
        PersonInfo person = AppDriver.follow(main, PersonInfo.class);
        shows(person, "Signed on the server");

        tap(person, R.id.person_name);
        PersonInfoInput nameInput = AppDriver.follow(person, PersonInfoInput.class);
        type(nameInput, R.id.person_input, "Renamed parent");
        AppDriver.look(nameInput);
        tap(nameInput, R.id.title_bar_right);
        AppDriver.await(nameInput::isFinishing);
        back(person, nameInput);
        assertTrue(AppDriver.look(person).contains("Renamed parent"));
        assertEquals("Renamed parent", me.getScreenName());

        // avatar: the user picks a photo from the gallery, crops it; the app uploads it and saves it in the profile
        tap(person, R.id.person_head);
        choose(person.getString(R.string.str_babyinfo_dialog_choose));
        Intent toPicker = AppDriver.nextStarted(person);
        assertEquals(MediaPicker.class.getName(), toPicker.getComponent().getClassName());
        pick(photo());
        shadowOf(person).receiveResult(toPicker, Activity.RESULT_OK, null);
        CropImage crop = AppDriver.follow(person, CropImage.class);
        assertTrue(AppDriver.look(crop).containsAll(List.of("Cancel", "OK"))); // the app's own words
        AppDriver.tapText(crop, "OK");
        back(person, crop);
        AppDriver.await(() -> me.getAvatar() != null);
        FileData avatar = GsonUtil.createGson().fromJson(me.getAvatar(), FileData.class);
        assertNotNull(server.files.files.get(avatar.getFid()));
        // the avatar on the screen is the one the farm serves back
        AppDriver.await(() -> isPhotoColour(((ImageView) person.findViewById(R.id.iv_person_head)).getDrawable()));
        AppDriver.close(person, nameInput, crop);

        // account: password and email
        tap(main, R.id.tv_more_setting);
        Setting setting = AppDriver.follow(main, Setting.class);
        tap(setting, R.id.person_account);
        AccountInfo account = AppDriver.follow(setting, AccountInfo.class);
        AppDriver.idle();
        AppDriver.look(account);
        tap(account, R.id.rl_pwd);
        EditAccountInfo password = AppDriver.follow(account, EditAccountInfo.class);
        type(password, R.id.et_pwd_old, server.users.passwords.get(me.getUID()));
        type(password, R.id.et_pwd_new, "changed44x");
        type(password, R.id.et_pwd_new_rep, "changed44x");
        AppDriver.look(password);
        tap(password, R.id.title_bar_right);
        AppDriver.await(password::isFinishing);
        back(account, password);
        assertEquals("changed44x", server.users.passwords.get(me.getUID()));

        // the phone of the user's other account, bound anyway from the page that asks: it moves to this account
        String taken = "13911122233";
        UserData other = server.users.users.get(server.users.addUser(taken, "second22x", "Second parent"));
        tap(account, R.id.rl_phone);
        choose(account.getString(R.string.str_change_phone_num));
        RegisterNew newPhone = AppDriver.follow(account, RegisterNew.class);
        type(newPhone, R.id.phone_edit, taken);
        tap(newPhone, R.id.btn_register);
        AppDriver.await(() -> dialogShows(taken));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv)); // send the SMS
        ValidatePhone code = AppDriver.follow(newPhone, ValidatePhone.class);
        type(code, R.id.vertify_code_edit, server.users.codes.get(taken));
        tap(code, R.id.btn_submit);
        AlreadyVertify ask = AppDriver.follow(code, AlreadyVertify.class);
        assertEquals(List.of("BTime", "Second parent", ask.getString(R.string.str_already_banding_error), "Bind anyway", "Cancel"), AppDriver.look(ask));
        int above = -1; // and so they lie, top to bottom
        for (int id : new int[] {R.id.title_bar, R.id.tv_user_info, R.id.tv_band, R.id.btn_login, R.id.btn_continue}) {
            int[] at = new int[2];
            ask.findViewById(id).getLocationInWindow(at);
            assertTrue(at[1] > above);
            above = at[1];
        }
        tap(ask, R.id.btn_login);
        AppDriver.await(ask::isFinishing);
        back(code, ask);
        back(newPhone, code);
        back(account, newPhone);
        assertTrue(AppDriver.look(account).contains(taken));
        assertEquals(taken, me.getPhone());
        assertEquals(null, other.getPhone());
        AppDriver.close(newPhone, code, ask);

        AppDriver.await(() -> account.findViewById(R.id.rl_email).isShown());
        tap(account, R.id.rl_email);
        choose(account.getString(R.string.str_change_email));
        EmailBinding email = AppDriver.follow(account, EmailBinding.class);
        type(email, R.id.et_change, "renamed@mail.example");
        AppDriver.look(email);
        tap(email, R.id.btn_bind);
        AppDriver.await(email::isFinishing);
        back(account, email);
        assertEquals("renamed@mail.example", me.getEmail());

        // the email row's menu unbinds it: the row goes, and stays gone on the page opened again, which asks the server
        tap(account, R.id.rl_email);
        choose(account.getString(R.string.str_unbind_short) + account.getString(R.string.str_account_info_email));
        AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        AppDriver.await(() -> !account.findViewById(R.id.rl_email).isShown());
        assertEquals(null, me.getEmail());
        AppDriver.close(account);
        me.setDes("Email unbound"); // the page opened again has the server's profile once the app's user reads this
        tap(setting, R.id.person_account);
        AccountInfo again = AppDriver.follow(setting, AccountInfo.class);
        AppDriver.await(() -> "Email unbound".equals(BTEngine.singleton().getUserMgr().getMyUserData().getDes()));
        AppDriver.idle();
        assertTrue(!again.findViewById(R.id.rl_email).isShown() && !AppDriver.look(again).contains("renamed@mail.example"));

        // signing out the other devices: the account's other session ends, this phone stays signed in, as the row and the toast say
        server.sessions.put("other-device", me.getUID());
        assertTrue(AppDriver.look(again).contains("Sign out other devices"));
        tap(again, R.id.tv_logout_all);
        View prompt = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(AppDriver.look(prompt, "sign out others").contains(again.getString(R.string.str_privacy_logout_prompt)));
        AppDriver.tap(prompt.findViewById(R.id.confirm_tv));
        AppDriver.await(() -> !server.sessions.containsKey("other-device"));
        AppDriver.await(() -> "Signed out on your other devices".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals((long) me.getUID(), session());
        AppDriver.close(setting, again, password, email, main);
    }

    /** Job 6: cancel the account (notice, verify by code, commit), sign in again while it waits (status 3), revoke. */
    @Test
    public void job6CancelAndRevoke() {
        NotificationItemInfo statement = new NotificationItemInfo(); // the notice opens with its statement, then its numbered reasons
        statement.setType(1);
        statement.setDes("Before you close your account, read what it means.");
        server.users.cancellationNotice.add(statement);
        NotificationItemInfo reason = new NotificationItemInfo();
        reason.setType(2);
        reason.setTitle("Your records go with the account");
        reason.setDes("Photos and notes can't be restored.");
        server.users.cancellationNotice.add(reason);
        MainHomeTabActivity main = signedIn();
        long uid = session();
        String phone = server.users.users.get(uid).getPhone();
        AppDriver.tab(main, R.id.more_tab);
        AppDriver.await(() -> main.findViewById(R.id.tv_more_setting) != null);
        tap(main, R.id.tv_more_setting);
        Setting setting = AppDriver.follow(main, Setting.class);
        tap(setting, R.id.person_account);
        AccountInfo account = AppDriver.follow(setting, AccountInfo.class);
        tap(account, R.id.tv_cancel_account);
        CancellationNoticeActivity notice = AppDriver.follow(account, CancellationNoticeActivity.class);
        AppDriver.await(() -> notice.findViewById(R.id.btn_next) != null);
        assertTrue(AppDriver.look(notice).contains("Your records go with the account"));
        AppDriver.tap(AppDriver.shown(notice.getWindow().getDecorView(), R.id.btn_next));
        CancellationAccountActivity verifyInfo = AppDriver.follow(notice, CancellationAccountActivity.class);
        CancellationVerifyActivity verify = AppDriver.follow(verifyInfo, CancellationVerifyActivity.class);
        AppDriver.await(() -> server.users.codes.containsKey(phone));
        type(verify, R.id.vertify_code_edit, server.users.codes.get(phone));
        AppDriver.look(verify);
        tap(verify, R.id.btn_submit);
        Intent ended = AppDriver.nextStarted(verify);
        // the end page clears the old task as it starts (FLAG_ACTIVITY_CLEAR_TASK), before it signs out: the main
        // tabs, were they still there, would take the sign-out's answer and start the Launcher themselves
        AppDriver.close(main, setting, account, notice, verifyInfo, verify);
        assertEquals(CancellationEndActivity.class.getName(), ended.getComponent().getClassName());
        CancellationEndActivity end = Robolectric.buildActivity(CancellationEndActivity.class, ended).setup().get();
        assertEquals(Integer.valueOf(3), server.users.users.get(uid).getStatus());
        AppDriver.await(() -> server.sessions.isEmpty()); // signed out
        AppDriver.idle(); // the app's side of the sign-out
        int tokens = server.tokens.size();
        AppDriver.look(end);
        tap(end, R.id.out_button);
        Launcher launcher = AppDriver.follow(end, Launcher.class);
        LoginActivity login = AppDriver.follow(launcher, LoginActivity.class);
        awaitNewToken(tokens);
        AppDriver.close(end, launcher);

        // signing in again while the account waits to go: the status page, and revoking it
        if (login.findViewById(R.id.tv_sign_in_more_options) != null) {
            tap(login, R.id.tv_sign_in_more_options);
            choose("Sign in another way");
        }
        passwordMode(login);
        type(login, R.id.et_username, phone);
        type(login, R.id.et_psw, server.users.passwords.get(uid));
        tap(login, R.id.btn_signin);
        CancellationStatusActivity status = AppDriver.follow(login, CancellationStatusActivity.class);
        assertTrue(AppDriver.look(status).stream().anyMatch(text -> text.startsWith("Your account will be closed in ")));
        tap(status, R.id.enter_button);
        MainHomeTabActivity revoked = AppDriver.follow(status, MainHomeTabActivity.class);
        assertEquals(Integer.valueOf(0), server.users.users.get(uid).getStatus());
        assertTrue(server.users.cancellations.isEmpty());
        AppDriver.close(login, status, revoked);
    }

    /** waits until the screen shows the text, then reads it as the user does */
    static void shows(Activity activity, String text) {
        AppDriver.await(() -> AppDriver.find(activity.getWindow().getDecorView(), text) != null);
        assertTrue(AppDriver.look(activity).contains(text));
    }

    static boolean isPhotoColour(Drawable drawable) {
        if (!(drawable instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(pixel) - 200) < 20 && Math.abs(Color.green(pixel) - 120) < 20 && Math.abs(Color.blue(pixel) - 40) < 20;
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

    /**
     * The user picks one photo in the media picker (job 20's screen, not run here): what the picker
     * leaves for the screen that opened it - the picked photo in MediaTmpStorage, with RESULT_OK.
     */
    static void pick(File photo) {
        PickerParams params = new PickerParams();
        params.add(MediaPickerHelper.makeMediaParam(photo.getAbsolutePath(), null, 64, 48, photo.lastModified()));
        MediaTmpStorage.getInstance().saveTmpStorage(params);
    }

    /**
     * the main tabs of the user still signed in (an earlier test's), or of the driver's account; the
     * users have a baby, so the main tabs show (a user with none sees only the add-baby page)
     */
    static MainHomeTabActivity signedIn() {
        if (server.users.byPhone(AppDriver.PHONE) == null) {
            server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        }
        for (UserData user : server.users.users.values()) {
            if (server.babies.babiesOf(user.getUID()).isEmpty()) {
                server.babies.addBaby(user.getUID(), "Mia", new Date(System.currentTimeMillis() - 86400000L * 200), "f");
            }
        }
        MainHomeTabActivity main = AppDriver.signIn(server);
        AppDriver.await(() -> main.findViewById(R.id.main_radio).isShown());
        return main;
    }

    /** the web page an activity shows has loaded (Robolectric's WebView loads nothing itself) */
    static void pageLoaded(Activity activity) {
        WebView web = AppDriver.find(activity.getWindow().getDecorView(), WebView.class);
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }

    /** hands the result a finished activity set back to the activity that started it */
    static void back(Activity parent, Activity child) {
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** the user whom the app's current token signs in */
    static long session() {
        return server.sessions.values().iterator().next();
    }

    /**
     * Signs out through the mine tab's settings, or, for a user with no baby yet (no tabs), through
     * the add-baby page's menu; gives the sign-in screen the app returns to.
     */
    static LoginActivity logOut(MainHomeTabActivity main) {
        server.sessions.clear();
        int tokens = server.tokens.size();
        AppDriver.idle();
        AppDriver.look(main);
        Setting setting = null;
        if (main.findViewById(R.id.main_radio).isShown()) {
            AppDriver.tab(main, R.id.more_tab);
            AppDriver.await(() -> main.findViewById(R.id.tv_more_setting) != null);
            tap(main, R.id.tv_more_setting);
            setting = AppDriver.follow(main, Setting.class);
            tap(setting, R.id.tv_logout);
            AppDriver.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv));
        } else {
            AppDriver.tap(AppDriver.shown(main.getWindow().getDecorView(), R.id.title_bar_right));
            choose("Sign out");
        }
        Launcher launcher = AppDriver.follow(main, Launcher.class);
        LoginActivity login = AppDriver.follow(launcher, LoginActivity.class);
        AppDriver.close(main, launcher);
        if (setting != null) {
            AppDriver.close(setting);
        }
        awaitNewToken(tokens);
        if (login.findViewById(R.id.tv_sign_in_more_options) != null) { // the remembered account's view
            AppDriver.look(login);
            tap(login, R.id.tv_sign_in_more_options);
            choose("Sign in another way");
        }
        return login;
    }

    /** from the code sign-in to the password's, where the problems link shows */
    static void passwordMode(LoginActivity login) {
        if (!login.findViewById(R.id.layout_psw).isShown()) {
            tap(login, R.id.tv_login_type);
        }
    }

    /** The start after a sign-out asks for a new device token: the sign-in screen is ready once it has it. */
    static void awaitNewToken(int tokensBefore) {
        AppDriver.await(() -> server.tokens.size() > tokensBefore);
        AppDriver.idle();
    }

    /** taps the option of the latest dialog that shows the text */
    static void choose(String text) {
        AppDriver.look(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "options");
        AppDriver.tapText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static void tap(Activity activity, int id) {
        AppDriver.tap(activity.findViewById(id));
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** whether the latest dialog is up and shows a text holding the words */
    static boolean dialogShows(String words) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing()
                && AppDriver.look(dialog.getWindow().getDecorView(), "dialog").stream().anyMatch(text -> text.contains(words));
    }
}
