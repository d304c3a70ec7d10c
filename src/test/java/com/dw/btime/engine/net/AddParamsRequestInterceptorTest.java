/*
 * Drives AddParamsRequestInterceptor.intercept directly on Request2 objects, with the token held
 * in the CloudCommandHelper singleton. A null return means the request may go on with its params
 * filled in. A non-null Response2 carrying a TokenException means the request stopped there. The
 * token is process-wide state, so each test sets it first and tearDown clears it for whatever runs
 * next.
 */
package com.dw.btime.engine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.collection.ArrayMap;

import com.dw.btime.cloudcommand.CloudCommandHelper;
import com.dw.btime.engine.TokenException;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The params step: a URL that needs a token stops without one; /auth goes on; params are added. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddParamsRequestInterceptorTest {

    @After
    public void tearDown() {
        // The helper singleton outlives the test, so the token set in the second test would
        // otherwise leak into later tests.
        CloudCommandHelper.getInstance().setToken(null);
    }

    @Test
    public void withoutTokenOnlyAuthUrlsGoOn() throws Exception {
        CloudCommandHelper.getInstance().setToken(null);
        AddParamsRequestInterceptor step = new AddParamsRequestInterceptor();

        // A path outside /auth with no token is answered at once with a Response2 instead of being
        // passed on.
        Response2 stop = step.intercept(new Request2("http://127.0.0.1:18080/user/info"));
        assertNotNull(stop);
        assertTrue(stop.getThrowable() instanceof TokenException);
        // "im/auth" is treated as needing a token although it contains "/auth"
        Response2 im = step.intercept(new Request2("http://127.0.0.1:18080/im/auth/login"));
        assertTrue(im != null && im.getThrowable() instanceof TokenException);

        Request2 auth = new Request2("http://127.0.0.1:18080/auth/apply/token");
        // A null result here means the chain continues. The request still gets its params: a
        // timestamp, but no token key because none is set.
        assertNull(step.intercept(auth));
        assertNotNull(auth.getParams().get("timestamp"));
        assertNull(auth.getParams().get("token"));
    }

    @Test
    public void withTokenParamsAreAddedAndCallerLangKept() throws Exception {
        CloudCommandHelper.getInstance().setToken("tok123");
        Request2 request = new Request2("https://127.0.0.1:18080/user/info");
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("lang", "fr");
        // The caller's own "lang" is put in before intercept so the test can show that an existing
        // value is not overwritten by the interceptor's default.
        request.setParams(params);

        // With a token, a non-auth URL passes (null), and the token is copied into the request's
        // params.
        assertNull(new AddParamsRequestInterceptor().intercept(request));
        assertEquals("tok123", request.getParams().get("token"));
        assertEquals(1, request.getParams().get("protocol")); // https url
        assertEquals("fr", request.getParams().get("lang"));
    }
}
