/*
 * Runs a one-off route trace to a fixed host on a background executor and uploads the collected
 * output. A start request queues a TraceTask only when none is pending. The task resolves the host
 * to an IP address, hands it to LDNetTraceRoute, then stops the service and clears its reference.
 * Listener callbacks append to the shared traceLog, and the finish callback serializes the whole
 * buffer with Gson and sends it to the server.
 */
package com.dw.btime;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.util.ping.LDNetTraceRoute;
import com.dw.btime.util.ping.NetWorkResult;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingService extends Service{

    private TraceTask traceTask;
    /**
     * Shared by the listener callbacks and TraceTask; StringBuffer synchronizes each append, and
     * onDestroy empties it.
     */
    private StringBuffer traceLog = new StringBuffer();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Start requests that arrive while a trace is queued or running are ignored; TraceTask
        // sets this field back to null when it ends.
        if(traceTask == null){
            traceTask = new TraceTask();
            BTExecutorService.execute(traceTask);
        }
        // START_NOT_STICKY: the system does not recreate the service after killing its process.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(traceLog != null){
            traceLog.setLength(0);
        }
    }

    private void traceRoute(String host) {
        InetAddress[] addresses = null;
        String datalist = null;
        // An unresolvable host is only printed; addresses stays null, so no trace starts.
        try {
            addresses = InetAddress.getAllByName(host);
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        if (addresses != null) {
            // Takes the first non-null address whose textual form is non-empty; later addresses
            // are not traced.
            for (InetAddress inetAddress : addresses) {
                if (inetAddress != null) {
                    String ip = inetAddress.getHostAddress();
                    if (!TextUtils.isEmpty(ip)) {
                        datalist = ip;
                        break;
                    }
                }
            }
        }

        if (!TextUtils.isEmpty(datalist)) {
            final LDNetTraceRoute traceroute = LDNetTraceRoute.getInstance();
            traceroute.setOnNetTraceUpdatedListener(new LDNetTraceRoute.OnNetTraceUpdatedListener() {
                @Override
                public void OnNetTraceUpdated(final String pingResults) {
                    // Consecutive updates are separated by a newline, and each one is headed by
                    // the host name followed by '####'.
                    if (traceLog.length() > 0) {
                        traceLog.append("\n");
                    }
                    traceLog.append(host).append("####\n");
                    traceLog.append(pingResults);
                    BTLog.d("PingService", host + " ####\n" + pingResults);
                }

                @Override
                public void OnNetTraceFinished() {
                    traceLog.append("\n");
                    // Uploads the whole accumulated buffer tagged "tracert"; serialization or
                    // upload failures are only printed.
                    NetWorkResult netWorkResult = new NetWorkResult(host, "tracert", traceLog.toString(), 1);
                    try {
                        String uploadContent = GsonUtil.createGson().toJson(netWorkResult);
                        LogUtils.sendTracertLogToServer(uploadContent);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
            traceroute.startTraceRoute(datalist);

        }
    }

    class TraceTask implements Runnable {

        private TraceTask() {
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            traceRoute(PingResultActivity.TRACE_HOST);
            BTLog.d("PingService", "trace log=============\n" + traceLog.toString());
            BTLog.d("PingService", "cost : " + (System.currentTimeMillis() - start));

            // stopSelf runs before traceTask is cleared, so a start request arriving in between is
            // ignored rather than queuing a second trace.
            PingService.this.stopSelf();
            traceTask = null;
        }
    }
}
