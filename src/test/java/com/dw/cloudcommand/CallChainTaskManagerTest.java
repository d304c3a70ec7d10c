/*
 * Runs the request chain and CloudCommand2 with in-process interceptors only. answer builds
 * request steps that return a 200 response; a step can signal when it is entered and block on a
 * gate. The first test drives CallChain directly over an InnerRequest. A step that returns a
 * response stops the later request steps, a thrown exception is carried on the response, and
 * response steps run in both cases. The second test runs two CloudCommand2 task names and uses
 * latches to fix the order: a enters its step, its own task is canceled, then a is released.
 */
package com.dw.cloudcommand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.dw.cloudcommand.interceptors.CallChain;
import com.dw.cloudcommand.interceptors.IRequestInterceptor;
import com.dw.cloudcommand.interceptors.IResponseInterceptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The request layer's chain rules, request ids and cancel-by-task-name. No network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CallChainTaskManagerTest {

    /** A request step that answers with a 200 response, optionally waiting on a gate first. */
    private static IRequestInterceptor answer(CountDownLatch started, CountDownLatch gate) {
        return new IRequestInterceptor() {
            @Override
            public Response2 intercept(Request2 request) throws Exception {
                // Counting down on entry lets the caller know the request is inside its step
                // before it cancels.
                if (started != null) started.countDown();
                // The wait is bounded, and its result is ignored, so after 10 seconds the step
                // answers anyway instead of hanging the test.
                if (gate != null) gate.await(10, TimeUnit.SECONDS);
                Response2 res = new Response2();
                res.setHttpCode(200);
                return res;
            }
            @Override public void cancel() { }
            @Override public String getDescription() { return "answer"; }
        };
    }

    @Test
    public void firstAnsweringStepEndsRequestStageAndExceptionsStillReachResponseSteps() {
        List<String> seen = Collections.synchronizedList(new ArrayList<>());
        IRequestInterceptor never = new IRequestInterceptor() {
            // Records "after" if the chain ever reaches it; the expected list at the end shows it
            // never does.
            @Override public Response2 intercept(Request2 request) { seen.add("after"); return null; }
            @Override public void cancel() { }
            @Override public String getDescription() { return "never"; }
        };
        IResponseInterceptor mark = new IResponseInterceptor() {
            // Passes the response through unchanged and records "res", so the list shows that the
            // response stage ran.
            @Override public Response2 handleResponse(Request2 request, Response2 response) { seen.add("res"); return response; }
            @Override public void cancel() { }
            @Override public String getDescription() { return "mark"; }
        };
        List<IRequestInterceptor> reqs = new ArrayList<>();
        reqs.add(answer(null, null));
        reqs.add(never);
        // Nothing listens on this address; the url is only checked to be copied onto the response.
        Request2 request = new Request2("http://127.0.0.1:18080/user/info");
        Response2 res = new CallChain(new InnerRequest(request, reqs, Collections.singletonList(mark))).doIntercept();
        assertTrue(res.isSuccess());
        assertEquals("http://127.0.0.1:18080/user/info", res.getUrl());
        assertEquals(Collections.singletonList("res"), seen); // "never" and the real call skipped

        seen.clear();
        IllegalStateException boom = new IllegalStateException("boom");
        IRequestInterceptor fails = new IRequestInterceptor() {
            // The same instance is thrown each time, so assertSame below can match it.
            @Override public Response2 intercept(Request2 r) { throw boom; }
            @Override public void cancel() { }
            @Override public String getDescription() { return "fails"; }
        };
        Response2 failed = new CallChain(new InnerRequest(new Request2("/x"),
                Collections.singletonList(fails), Collections.singletonList(mark))).doIntercept();
        // doIntercept does not rethrow; the exception comes back as the response's throwable.
        assertSame(boom, failed.getThrowable());
        assertEquals(Collections.singletonList("res"), seen);

        Request2 canceled = new Request2("/y");
        // Canceled before the chain starts; a null response-step list is accepted here.
        canceled.cancel();
        assertTrue(new CallChain(new InnerRequest(canceled, reqs, null)).doIntercept().isCanceled());
    }

    @Test
    public void requestIdsAreDistinctAndCancelAllStopsOnlyItsOwnTasks() throws Exception {
        CloudCommand2 mine = new CloudCommand2("t-net-mine");
        CloudCommand2 other = new CloudCommand2("t-net-other");
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch mineDone = new CountDownLatch(1);
        CountDownLatch otherDone = new CountDownLatch(1);
        // A one-element array, so the lambda can write to it while the variable stays effectively
        // final.
        final boolean[] mineCalledBack = {false};

        Request2 a = new Request2("/a");
        a.addRequestInterceptor(answer(started, gate));
        Request2 b = new Request2("/b");
        b.addRequestInterceptor(answer(null, null));
        // callRequest returns the id at once; the callback comes later from another thread.
        int idA = mine.callRequest(a, (id, r) -> { mineCalledBack[0] = true; mineDone.countDown(); });
        // Waiting here makes cancelAll hit a request that is in flight, not one still queued.
        assertTrue(started.await(10, TimeUnit.SECONDS)); // a is in flight
        mine.cancelAll();
        // The gate opens only after the cancel, so a's answer arrives after its task has been
        // canceled.
        gate.countDown();
        int idB = other.callRequest(b, (id, r) -> otherDone.countDown());

        assertNotEquals(idA, idB);
        // callRequest stamps the id and the task name onto the request itself.
        assertEquals(idA, a.getRequestId());
        assertEquals("t-net-mine", a.getTaskName());
        assertTrue("other task's request must still call back", otherDone.await(10, TimeUnit.SECONDS));
        // Only a 500 ms window is watched; a callback arriving later would not be caught here.
        assertFalse("canceled request must not call back", mineDone.await(500, TimeUnit.MILLISECONDS));
        assertFalse(mineCalledBack[0]);
    }
}
