/*
 * Runs CloudCommand's response chain on a fixed server body. A subclass registers one request
 * interceptor that returns the body as an HTTP 200 Response2, so no network call is made, and the
 * app's response steps convert it into a UserDataRes. The run helper blocks on a latch until the
 * completion callback fires on the worker thread. It collects the result code and object from the
 * OnResponseListener in the request's others map, along with the final Response2. The second test
 * also listens on the message looper for the invalid-token message, draining the main looper
 * before each check.
 */
package com.dw.btime.engine.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;

import com.dw.btime.base_library.mgr.DWMessageLoopMgr;
import com.dw.btime.dto.user.UserDataRes;
import com.dw.btime.engine.CloudCommand;
import com.dw.cloudcommand.Request2;
import com.dw.cloudcommand.Response2;
import com.dw.core.utils.BTMessageLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * CloudCommand's response steps (decrypt, convert to ret_class, rc check, callback) on a server
 * body. The request stage is replaced by one step that hands back the body as a 200 response, so
 * the app's own response interceptors run unchanged on a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudCommandResponseTest {

    /**
     * Shared between the listener, the completion lambda and the test thread. resultCode starts at
     * -1 so an untouched holder differs from every code the tests expect.
     */
    private static final class Result {
        int resultCode = -1;
        Object other;
        Response2 response;
    }

    private Result run(String body) throws Exception {
        // Each run builds its own CloudCommand, so the one-step request stage and the body it
        // returns belong to this call only.
        CloudCommand cc = new CloudCommand("t-net-response") {
            @Override
            protected void initRequestInterceptors() {
                addRequestInterceptor(new SimpleRequestInterceptor() {
                    @Override
                    public Response2 intercept(Request2 request) {
                        // A new stream over the UTF-8 bytes is made each time the step runs, so
                        // the response steps read the body from its start.
                        Response2 res = new Response2(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
                        res.setHttpCode(200);
                        return res;
                    }
                });
            }
        };
        cc.init(RuntimeEnvironment.getApplication());
        final Result result = new Result();
        Map<String, Object> others = new HashMap<>();
        // ret_class names the type the JSON body is converted into; the callback below receives
        // that converted object and the result code.
        others.put("ret_class", UserDataRes.class);
        others.put("callback", new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int resultCode, Object response) {
                // These fields are written on the worker thread; the latch's countDown after them
                // is what lets the test thread read them.
                result.resultCode = resultCode;
                result.other = response;
            }

            @Override
            public void afterResponse(int requestId, int resultCode, Object response, Bundle bundle) {
            }
        });
        Request2 request = new Request2("http://127.0.0.1:18080/user/info");
        request.setOthers(others);
        CountDownLatch done = new CountDownLatch(1);
        // The completion callback fires once the whole response chain has run. Without the await,
        // run would return before the worker thread had filled the holder.
        cc.callRequest(request, (id, response) -> {
            result.response = response;
            done.countDown();
        });
        // Waits at most 10 seconds; a chain that never completes fails with "no result" instead of
        // hanging the test.
        assertTrue("no result", done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void jsonBodyIsParsedIntoRetClassAndNonJsonBodyFails() throws Exception {
        // The body's serverTime of 1700000000000 ms must come back as a Date holding the same
        // number of milliseconds.
        Result ok = run("{\"rc\":0,\"serverTime\":1700000000000}");
        assertTrue(ok.other instanceof UserDataRes);
        assertEquals(0, ok.resultCode);
        assertEquals(1700000000000L, ((UserDataRes) ok.other).getServerTime().getTime());

        // A non-JSON body can't be converted. The callback gets no object, the response carries
        // the throwable, and the listener sees result code 100.
        Result bad = run("<html>502 Bad Gateway</html>");
        assertNull(bad.other);
        assertNotNull(bad.response.getThrowable());
        assertEquals(100, bad.resultCode);
    }

    @Test
    public void tokenErrorRcIsReportedAsInvalidToken() throws Exception {
        AtomicReference<Message> invalid = new AtomicReference<>();
        // A copy is kept because a dispatched Message can be recycled and reused after its handler
        // returns.
        BTMessageLooper.OnMessageListener listener = msg -> invalid.set(Message.obtain(msg));
        DWMessageLoopMgr.getMessageLooper().registerReceiver(CloudCommand.CMD_INVALID_TOKEN, listener);
        try {
            Result ok = run("{\"rc\":0}");
            // idle runs what was posted to the main looper, so a message sent for rc 0 would
            // already have arrived and made this null check fail.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(invalid.get());

            Result r = run("{\"rc\":1006}");
            assertEquals(1006, r.resultCode);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(invalid.get());
            // The body's rc 1006 is passed to the listener unchanged, while the broadcast
            // invalid-token message carries 1008 in arg1.
            assertEquals(1008, invalid.get().arg1);
        } finally {
            // Unregistered in finally so a failed assert doesn't leave this receiver attached for
            // later tests in the same process.
            DWMessageLoopMgr.getMessageLooper().unregisterReceiver(CloudCommand.CMD_INVALID_TOKEN, listener);
        }
    }
}
