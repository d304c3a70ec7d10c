package com.dw.btime.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dw.btime.AppDriver;
import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.config.music.BBMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

import localserver.ApiServer;

/** What the library, course, Q&A and search tests do on screens. */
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

    /** a tap on a bottom tab (the tabs take one tap per 300 ms) */
    static void tab(MainHomeTabActivity main, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        main.findViewById(id).performClick();
        AppDriver.idle();
    }

    /** a push link: the main tabs open a qbb6url, as a notification tap does */
    static void openLink(MainHomeTabActivity main, String url) {
        Intent intent = new Intent(main, MainHomeTabActivity.class);
        intent.putExtra("fromnotification", true);
        intent.putExtra("notification_qbb6url", url);
        main.onNewIntent(intent);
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

    /** the texts the activity shows */
    static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    static String texts(View root) {
        StringBuilder sb = new StringBuilder();
        collect(root, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    /** clicks the nearest clickable view around the text shown */
    static void clickText(Activity activity, String text) {
        clickText(activity.getWindow().getDecorView(), text);
    }

    static void clickText(View root, String text) {
        View view = find(root, TextView.class, text);
        while (view != null && !view.hasOnClickListeners()) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to click shows " + text);
        }
        view.performClick();
    }

    /** clicks the row of a list on screen that shows the text */
    static void clickRow(Activity activity, String text) {
        ListView list = find(activity.getWindow().getDecorView(), ListView.class, text);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            collect(list.getChildAt(i), sb);
            if (sb.toString().contains(text)) {
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> cls, String text) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        if (cls.isInstance(view) && sb.toString().contains(text)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), cls, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
