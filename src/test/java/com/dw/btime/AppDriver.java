package com.dw.btime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dw.btime.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import localserver.ApiServer;

/**
 * What every job's test starts from: the server stand-in, the start as a user meets it (Launcher,
 * privacy consent, permissions, device token, LoginActivity), and the sign-in through LoginActivity's
 * own fields and button to MainHomeTabActivity. Then helpers to go on as a user does: wait for the
 * app's background work, and follow the Intent an activity starts.
 */
public final class AppDriver {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "secret123";

    private AppDriver() {
    }

    /** the server stand-in on the port of the tests' setting (btime.server.port) */
    public static ApiServer startServer() throws Exception {
        return new ApiServer(Integer.getInteger("btime.server.port", 18080)).start();
    }

    /** Runs the main looper and lets the app's threads work until the condition holds (at most 30 s: CI machines are slow). */
    public static void await(BooleanSupplier condition) {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            sleep(50);
        }
        assertTrue("timed out waiting", condition.getAsBoolean());
    }

    /** Lets the app's threads finish what they are doing now. */
    public static void idle() {
        for (int i = 0; i < 5; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** the next activity that {@code from} starts, waiting for the app's threads (at most 30 s: CI machines are slow) */
    public static Intent nextStarted(Activity from) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** builds and shows the activity that {@code from} starts, checking its class */
    public static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent intent = nextStarted(from);
        assertNotNull(intent.getComponent());
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * The start up to the screen the Launcher opens: for a new user the privacy consent and the
     * system permissions, then the sign-in screen; for a user still signed in (an earlier test of the
     * same class, in the same process) the main tabs.
     */
    public static Activity start() {
        // Robolectric's native graphics make their java.nio and file descriptor class references on first
        // use: here, on the test's thread, not on whichever of the app's worker threads first copies
        // pixels or decodes a file
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
        try (FileInputStream in = new FileInputStream(File.createTempFile("warm", ".bin"))) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // the user allows the system's storage and phone prompts
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        for (int id : new int[] {R.id.positive, R.id.confirm}) {
            View button = launcher.findViewById(id);
            if (button != null) {
                button.performClick();
            }
        }
        Intent intent = nextStarted(launcher);
        return Robolectric.buildActivity(classOf(intent), intent).setup().get();
    }

    /** The start as a new user meets it, up to the sign-in screen. */
    public static LoginActivity launch() {
        Activity activity = start();
        assertEquals(LoginActivity.class, activity.getClass());
        return (LoginActivity) activity;
    }

    /** The start, then the password sign-in of an account the server holds, up to the main tabs. */
    public static MainHomeTabActivity signIn(String phone, String password) {
        Activity activity = start();
        if (activity instanceof MainHomeTabActivity) {
            return (MainHomeTabActivity) activity;
        }
        LoginActivity login = (LoginActivity) activity;
        View otherAccount = login.findViewById(R.id.tv_sign_in_more_options);
        if (otherAccount != null) { // the last account is remembered: the options' first item signs in with another
            otherAccount.performClick();
            for (int i = ShadowDialog.getShownDialogs().size() - 1; i >= 0; i--) {
                android.app.Dialog dialog = ShadowDialog.getShownDialogs().get(i);
                ListView options = dialog.isShowing() ? dialog.findViewById(R.id.list) : null;
                if (options != null) {
                    options.performItemClick(null, 0, 0);
                    break;
                }
            }
        }
        View welcomeLogin = login.findViewById(R.id.btn_login);
        if (welcomeLogin != null) {
            welcomeLogin.performClick();
        }
        if (login.findViewById(R.id.layout_psw).getVisibility() != View.VISIBLE) {
            login.findViewById(R.id.tv_login_type).performClick(); // from code sign-in to password
        }
        ((EditText) login.findViewById(R.id.et_username)).setText(phone);
        ((EditText) login.findViewById(R.id.et_psw)).setText(password);
        login.findViewById(R.id.btn_signin).performClick();
        return follow(login, MainHomeTabActivity.class);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Adds the driver's account to the server and signs in with it. */
    public static MainHomeTabActivity signIn(ApiServer server) {
        if (server.users.byPhone(PHONE) == null) {
            server.users.addUser(PHONE, PASSWORD, "Test parent");
        }
        return signIn(PHONE, PASSWORD);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
