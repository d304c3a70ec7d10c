package com.dw.btime;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;

import com.dw.loghub.QbbLogAidlInterface;
import com.dw.loghub.impl.QbbLogDelegate;
import com.dw.loghub.remote.QbbLogHubService;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import localserver.ApiServer;

/**
 * The start as a new user meets it: MyApplication's init, the Launcher's privacy and permission
 * dialogs, the device token from the server stand-in, then LoginActivity. With -Dstart.show=true it
 * prints the texts of the screen it reaches and saves a picture of it to target/screens/start.png
 * (the README's start command).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {
    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = AppDriver.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void newUserGoesFromLauncherToLogin() {
        Activity login = AppDriver.launch();
        assertFalse(server.tokens.isEmpty());
        List<String> shown = AppDriver.look(login);
        assertTrue(shown.toString(), shown.contains(login.getString(R.string.sign_in)) && shown.contains(login.getString(R.string.register)));
        if (Boolean.getBoolean("start.show")) {
            System.out.println("Screen: " + login.getClass().getName() + "\n  " + String.join("\n  ", shown));
            System.out.println("Screenshot: " + AppDriver.picture(login.getWindow().getDecorView(), "start").getAbsolutePath());
        }
    }

    /** the app's event log bound to its log service, which then goes away: the next log call goes to the in-process log */
    @Test
    public void logGoesOnInProcessOnceItsServiceDisconnects() {
        AppDriver.launch();
        IBinder service = Robolectric.setupService(QbbLogHubService.class).onBind(new Intent());
        QbbLogDelegate log = new QbbLogDelegate(QbbLogAidlInterface.Stub.asInterface(service));
        log.updateStub(null); // what QbbLogHub's connection does when the service disconnects
        log.setChannel("robolectric");
    }
}
