/*
 * Resolves qbb6url links through QbbRouter using Robolectric's application and activities. A
 * RouteRequest from with(context), optionally given a callback or flags, is built from a link and
 * turned into an Intent, a started page or a provider. Query parameters become string extras, and
 * the link without its query is stored under EXTRA_ROUTE_URL. Callbacks are kept under the
 * request's hashCode, which also goes into the intent as the route key, so a test that registers
 * one removes it afterwards. Unknown links, a null link, a missing context and web addresses take
 * the other paths checked below.
 */
package com.dw.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.dw.btime.MainHomeTabActivity;
import com.dw.btime.community.controller.CommunitySearchNewActivity;
import com.dw.btime.im.provider.IMChatProvider;
import com.dw.router.callback.Callback;
import com.dw.router.obj.RouteDef;
import com.dw.router.obj.RouteRequest;
import com.dw.router.provider.DefaultProvider;
import com.dw.router.provider.IProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** QbbRouter / RouteRequest / RouteHub: which registered route a qbb6url link resolves to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QbbRouterTest {
    /**
     * An empty anonymous Callback; only its identity matters, for assertSame.
     */
    private final Callback callback = new Callback() { };

    @Test
    public void linkResolvesToRegisteredPageWithQueryAsExtras() {
        Application app = RuntimeEnvironment.getApplication();
        RouteRequest request = QbbRouter.with(app).withCallback(callback);
        // The query parameters from=push and bid=3 ride along as extras, and the path alone picks
        // the page.
        Intent intent = request.build("qbb6url://app/main?from=push&bid=3").forIntent();
        assertEquals(MainHomeTabActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("qbb6url://app/main", intent.getStringExtra(QbbRouter.EXTRA_ROUTE_URL));
        assertEquals("3", intent.getStringExtra("bid"));
        // the page finds the caller's callback through the route key in the intent
        assertEquals(Integer.valueOf(request.hashCode()), QbbRouter.getRouteKey(intent));
        assertSame(callback, QbbRouter.getCallback(intent));
        // Drops the entry stored under that key, so this test's callback is not left registered.
        QbbRouter.removeCallback(request.hashCode());
    }

    @Test
    public void unknownMissingOrContextlessLinkGivesEmptyIntentAndDropsCallback() {
        Application app = RuntimeEnvironment.getApplication();
        RouteRequest unknown = QbbRouter.with(app).withCallback(callback);
        Intent intent = unknown.build("qbb6url://app/nowhere?bid=3").forIntent();
        assertNull(intent.getComponent());
        // The unknown route leaves no callback under the request's key.
        assertNull(QbbRouter.getCallback(unknown.hashCode()));
        // The cast picks the String overload of build for the null link.
        assertNull(QbbRouter.with(app).build((String) null).forIntent().getComponent());
        // the query is not part of the route path: "?" alone still matches
        assertEquals(CommunitySearchNewActivity.class.getName(),
                QbbRouter.with(app).build("qbb6url://community/search?").forIntent().getComponent().getClassName());
        // QbbRouter.forIntent has no Context, so even a known link gives no component
        assertNull(QbbRouter.forIntent("qbb6url://app/main").getComponent());
        // go reports false when no page matches.
        assertFalse(QbbRouter.go(app, "qbb6url://app/nowhere"));
    }

    @Test
    public void webLinkIsWrappedAsWebviewRoute() {
        // with() has no context here; only the request's fields are inspected, and no intent is
        // built.
        RouteRequest request = QbbRouter.with().build("https://www.qbb6.com/a?x=1");
        // A web address becomes the webview route, with the full address, query included, under
        // the "url" parameter.
        assertEquals("qbb6url://webview", request.getRouteUrl().getUriPath());
        assertEquals("https://www.qbb6.com/a?x=1", request.getRouteUrl().getParams().get("url"));
        // With no request code given, it defaults to 0.
        assertEquals(Integer.valueOf(0), request.getRequestCode());
    }

    @Test
    public void goStartsPageFromActivityOrAsNewTaskFromApplication() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // From an Activity with a request code, the page is started for a result with code 7.
        assertTrue(QbbRouter.go(activity, "qbb6url://app/main?tab=2", 7));
        org.robolectric.shadows.ShadowActivity.IntentForResult started =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(7, started.requestCode);
        assertEquals(MainHomeTabActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals("2", started.intent.getStringExtra("tab"));

        // from a non-Activity context the flags given to the request are replaced by NEW_TASK|CLEAR_TOP
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(QbbRouter.with(app).withFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .build("qbb6url://app/main").go());
        Intent fromApp = shadowOf(app).getNextStartedActivity();
        // SINGLE_TOP is gone; only NEW_TASK and CLEAR_TOP remain.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, fromApp.getFlags());
    }

    @Test
    public void providerLinkGivesItsRouteDefOrTheDefaultProvider() {
        Application app = RuntimeEnvironment.getApplication();
        IProvider provider = QbbRouter.with(app).build("qbb6url://im/provider/chat").forProvider();
        // The provider returned is the RouteDef itself, so it can be cast and inspected.
        RouteDef def = (RouteDef) provider;
        assertTrue(def.isProvider());
        assertSame(IMChatProvider.class, def.getClazz());
        // A registered service method name comes back as itself; an unknown one gives null.
        assertEquals("openServiceChat", def.getServiceMethod("openServiceChat"));
        assertNull(def.getServiceMethod("nope"));
        // An unregistered provider path gives the shared default instance rather than null.
        assertSame(DefaultProvider.DEFAULT_INSTANCE,
                QbbRouter.with(app).build("qbb6url://im/provider/none").forProvider());
        // With no link built, forProvider gives null.
        assertNull(QbbRouter.with(app).forProvider());
        // a provider route is dispatched, never started as a page
        assertFalse(QbbRouter.go(app, "qbb6url://app/provider/bbstroy2"));
    }
}
