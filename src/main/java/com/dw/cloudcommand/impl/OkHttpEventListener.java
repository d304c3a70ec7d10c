/*
 * Records timestamped OkHttp call events into per-call text buffers kept in a static map keyed by
 * the request's Integer tag. FACTORY creates one listener per call. Its constructor registers a
 * fresh buffer, each callback appends one line through logEvent, getLog reads a buffer and
 * finishCall drops it. Buffers are stored only while Logger.LOG_ENABLE is false; when LOG_EVENT is
 * on, lines also go to logcat.
 */
package com.dw.cloudcommand.impl;

import android.util.Log;

import androidx.collection.SparseArrayCompat;

import com.dw.cloudcommand.log.Logger;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpEventListener extends EventListener {

    /**
     * Shared by all listeners and guarded by synchronizing on itself; it grows until finishCall
     * removes an id.
     */
    private static final SparseArrayCompat<StringBuilder> logBuffers = new SparseArrayCompat<>();

    /**
     * Calls whose tag is absent or not an Integer get id -1 and so share one buffer slot, with the
     * latest listener replacing the earlier one.
     */
    static final EventListener.Factory FACTORY = new Factory() {
        @Override
        public EventListener create(Call call) {
            long callId;
            if (call != null) {
                Object tag = call.request().tag();
                if (tag instanceof Integer) {
                    callId = (int) tag;
                } else {
                    callId = -1L;
                }
            } else {
                callId = -1L;
            }
            return new OkHttpEventListener(callId, System.nanoTime());
        }
    };
    private final long callId;
    /**
     * nanoTime at creation; event times are measured from it.
     */
    private final long startNanos;

    private StringBuilder log;

    /**
     * Must be called for each finished id, or its buffer stays in the map.
     */
    public static void finishCall(int callId) {
        synchronized (logBuffers) {
            logBuffers.remove(callId);
        }
    }

    public static StringBuilder getLog(int callId) {
        // Returns null whenever LOG_ENABLE is set, matching the constructor, which then stores
        // nothing.
        if (Logger.LOG_ENABLE) {
            return null;
        } else if (logBuffers != null) {
            synchronized (logBuffers) {
                return logBuffers.get(callId);
            }
        }
        return null;
    }

    private OkHttpEventListener(long callId, long startNanos) {
        this.callId = callId;
        this.startNanos = startNanos;

        // Created even when not stored, so logEvent can always append.
        log = new StringBuilder();

        if (Logger.LOG_ENABLE) {
            return;
        }

        synchronized (logBuffers) {
            // A second listener with the same id replaces the earlier buffer.
            logBuffers.put((int) callId, log);
        }
    }

    private void logEvent(String name) {
        long elapsedNanos = System.nanoTime() - startNanos;
        //noinspection SimpleDateFormat
        SimpleDateFormat format = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.getDefault());

        String time = format.format(new Date());
        // Each line holds the local time, the zero-padded id, the seconds since creation with
        // three decimals and the event name. For example, id 7 after 1,500,000,000 ns gives " 0007
        // 1.500 dnsStart" after the time. The format's %n plus the appended "\n" leave a blank
        // line between events.
        String stamp = String.format(Locale.getDefault(),
                " %04d %.3f %s%n", callId, elapsedNanos / 1000000000d, name);
        stamp = time + stamp;
        if (log != null) {
            log.append(stamp).append("\n");
        }

        if (Logger.LOG_EVENT) {
            Log.d("OkHttpEvent", stamp);
        }
    }

    @Override
    public void callStart(Call call) {
        // This and every callback below only log their own name; the arguments are ignored.
        logEvent("callStart");
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        logEvent("dnsStart");
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        logEvent("dnsEnd");
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        logEvent("connectStart");
    }

    @Override
    public void secureConnectStart(Call call) {
        logEvent("secureConnectStart");
    }

    @Override
    public void secureConnectEnd(Call call, Handshake handshake) {
        logEvent("secureConnectEnd");
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        logEvent("connectEnd");
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        logEvent("connectFailed");
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        logEvent("connectionAcquired");
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        logEvent("connectionReleased");
    }

    @Override
    public void requestHeadersStart(Call call) {
        logEvent("requestHeadersStart");
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        logEvent("requestHeadersEnd");
    }

    @Override
    public void requestBodyStart(Call call) {
        logEvent("requestBodyStart");
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        logEvent("requestBodyEnd");
    }

    @Override
    public void responseHeadersStart(Call call) {
        logEvent("responseHeadersStart");
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        logEvent("responseHeadersEnd");
    }

    @Override
    public void responseBodyStart(Call call) {
        logEvent("responseBodyStart");
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        logEvent("responseBodyEnd");
    }

    @Override
    public void callEnd(Call call) {
        logEvent("callEnd");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        logEvent("callFailed");
    }
}
