/*
 * Traces the route to a host one hop at a time: startTraceRoute runs ping once per TTL from 1
 * upward, parses each output with regexes and hands one tab-separated line per hop to the listener
 * of the single shared instance. A reply from the host ends the loop. Otherwise it reports the
 * address from a "From" line, or "*", and raises the TTL. Set the listener before starting, since
 * each hop goes only to the listener in place when it is reported.
 */
package com.dw.btime.util.ping;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Traceroute by ping with a growing TTL (the system ping command): each hop is reported as it is
 * found, then OnNetTraceFinished once the host answers or 30 hops are tried.
 */
public class LDNetTraceRoute {

    public interface OnNetTraceUpdatedListener {
        void OnNetTraceUpdated(String log);

        void OnNetTraceFinished();
    }

    private static final int MAX_HOPS = 30;
    private static final Pattern FROM_IP = Pattern.compile("From\\s+([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern REPLY_IP = Pattern.compile("bytes from\\s+([\\w.:-]+)", Pattern.CASE_INSENSITIVE);
    private static final Pattern TIME = Pattern.compile("time=([\\d.]+)\\s*ms");

    private static LDNetTraceRoute instance;
    private OnNetTraceUpdatedListener listener;

    private LDNetTraceRoute() {
    }

    public static synchronized LDNetTraceRoute getInstance() {
        if (instance == null) {
            instance = new LDNetTraceRoute();
        }
        return instance;
    }

    public void setOnNetTraceUpdatedListener(OnNetTraceUpdatedListener listener) {
        this.listener = listener;
    }

    /** Runs on the calling thread (the ping service's worker). */
    public void startTraceRoute(String host) {
        for (int ttl = 1; ttl <= MAX_HOPS; ttl++) {
            String output = ping(host, ttl);
            // null means the command could not run at all, so a higher TTL would not help; the
            // trace ends after this one line.
            if (output == null) {
                notifyUpdate(ttl + "\t*\tping failed");
                break;
            }
            Matcher reply = REPLY_IP.matcher(output);
            if (reply.find()) {
                Matcher time = TIME.matcher(output);
                notifyUpdate(ttl + "\t" + reply.group(1).replace(":", "") + "\t" + (time.find() ? time.group(1) + "ms" : ""));
                break;
            }
            Matcher from = FROM_IP.matcher(output);
            notifyUpdate(ttl + "\t" + (from.find() ? from.group(1) : "*"));
        }
        // Reached when the host answered, when ping failed, or after all 30 hops.
        if (listener != null) {
            listener.OnNetTraceFinished();
        }
    }

    private void notifyUpdate(String log) {
        if (listener != null) {
            listener.OnNetTraceUpdated(log);
        }
    }

    // one ping with the given TTL; the command output, or null when ping cannot run
    private static String ping(String host, int ttl) {
        Process process = null;
        try {
            // -c 1 sends one packet, -W 2 waits at most 2 seconds for it, -t sets the TTL; stderr
            // is merged so error text is parsed too.
            process = new ProcessBuilder("ping", "-c", "1", "-W", "2", "-t", String.valueOf(ttl), host)
                    .redirectErrorStream(true).start();
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append('\n');
                }
            }
            // Output is read to the end before waiting, so the process cannot stall on a full
            // pipe.
            process.waitFor();
            return sb.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }
}
