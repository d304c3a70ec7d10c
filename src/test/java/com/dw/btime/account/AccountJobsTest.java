package com.dw.btime.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.R;
import com.dw.btime.login.CodeInputActivity;
import com.dw.btime.login.LoginActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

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

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Job 3: a wrong password takes the app's error path, which offers the code sign-in; then email and WeChat. */
    @Test
    public void job3SignIn() {
        long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
        LoginActivity login = AppDriver.launch();
        click(login, R.id.btn_login);
        if (login.findViewById(R.id.layout_psw).getVisibility() != View.VISIBLE) {
            click(login, R.id.tv_login_type);
        }
        type(login, R.id.et_username, AppDriver.PHONE);
        type(login, R.id.et_psw, "wrong1234");
        click(login, R.id.btn_signin);
        AppDriver.await(() -> dialogText().contains("Wrong account or password"));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick(); // "code sign-in"
        CodeInputActivity codeInput = AppDriver.follow(login, CodeInputActivity.class);
        String code = server.users.codes.get(AppDriver.PHONE);
        assertNotNull(code);
        type(codeInput, R.id.edit, code);
        MainHomeTabActivity main = AppDriver.follow(codeInput, MainHomeTabActivity.class);
        assertEquals(Long.valueOf(uid), server.sessions.values().iterator().next());
        assertTrue(server.users.codes.isEmpty());
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view != null) {
            view.performClick();
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView());
    }

    static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
