package com.dw.btime.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.config.music.BBMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import localserver.ApiServer;

/** What the library, course, Q&A and search tests share: their account and the music service's host. */
final class Screens {
    private Screens() {
    }

    /** The driver's account, with a baby as a user past the first steps has, signed in to the main tabs. */
    static MainHomeTabActivity signIn(ApiServer server) {
        if (server.users.byPhone(AppDriver.PHONE) == null) {
            long uid = server.users.addUser(AppDriver.PHONE, AppDriver.PASSWORD, "Test parent");
            server.babies.addBaby(uid, "Mia", new Date(System.currentTimeMillis() - 400L * 24 * 3600 * 1000), "f");
        }
        return AppDriver.signIn(server);
    }

    /** Robolectric hosts the music service: binding it gives the service's own binder. */
    static BBMusicService hostMusicService() {
        Application app = RuntimeEnvironment.getApplication();
        BBMusicService service = Robolectric.buildService(BBMusicService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BBMusicService.class),
                new ComponentName(app, BBMusicService.class), service.onBind(null));
        return service;
    }

    /** The host starts the service a notification button asks for: the intent must resolve to it. */
    static void deliverToMusicService(BBMusicService service) {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (intent.getAction() != null && info != null && BBMusicService.class.getName().equals(info.serviceInfo.name)) {
                service.onStartCommand(intent, 0, 1);
                return;
            }
        }
        throw new AssertionError("no intent for the music service");
    }
}
