/*
 * Network check screen that pings two hosts and reports whether either one lost packets. On open
 * it requests check hosts from the server and, when the reply arrives, replaces the static
 * PING_HOST or TRACE_HOST with any non-empty value. The check button moves the state to checking,
 * runs a PingTask through BTExecutorService and starts PingService. The task resolves and pings
 * each host in turn, posts the verdict to the UI thread through onPingFinished, and uploads both
 * results as JSON. updateStateViews draws the screen from the state field, and onDestroy cancels
 * the task so no late verdict is drawn.
 */
package com.dw.btime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Space;
import android.widget.TextView;

import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.base_library.view.TitleBarV1;
import com.dw.btime.config.life.BaseActivity;
import com.dw.btime.config.utils.LogUtils;
import com.dw.btime.dto.commons.NetCheckHostRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ping.LDNetPing;
import com.dw.btime.util.ping.NetWorkResult;
import com.dw.core.utils.BTMessageLooper;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class PingResultActivity extends BaseActivity {

    /**
     * Number of pings per host, passed to both LDNetPing and each NetWorkResult.
     */
    public static final int PING_COUNT = 5;
    /**
     * These hosts are static and replaceable, so a host received from the server stays in effect
     * for later screens in the same process, and PingTask reads whichever value is set when it
     * runs.
     */
    public static String PING_HOST = "api.service.example";
    public static String TRACE_HOST = "apifile.service.example";

    private static final int STATE_INIT = 0;
    private static final int STATE_CHECKING = 1;
    private static final int STATE_SUCCEED = 2;
    private static final int STATE_FAILED = 3;

    private View stateView;
    private TextView stateText;
    private TextView tipText;
    private Button checkButton;
    private ProgressBar progressBar;
    private View progressView;
    private Space space;

    private PingTask pingTask;
    /**
     * Starts at STATE_INIT and changes on a button press and when a check finishes; only
     * updateStateViews reads it for drawing.
     */
    private int state = STATE_INIT;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.ping_result);

        TitleBarV1 titleBar = (TitleBarV1) findViewById(R.id.title_bar);
        titleBar.setTitleText(R.string.str_settings_net_check);
        titleBar.setOnLeftItemClickListener(new TitleBarV1.OnLeftItemClickListener() {
            @Override
            public void onLeftItemClick(View v) {
                finish();
            }
        });

        progressView = findViewById(R.id.progress);
        stateView = findViewById(R.id.state_view);
        space = (Space) findViewById(R.id.space);
        tipText = (TextView) findViewById(R.id.tip_tv);
        stateText = (TextView) findViewById(R.id.state_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        checkButton = (Button) findViewById(R.id.check_btn);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!BTNetWorkUtils.networkIsAvailable(PingResultActivity.this)) {
                    CommonUI.showTipInfo(PingResultActivity.this, R.string.str_net_work_not_connect);
                    return;
                }

                BTLog.d("PingResultActivity", "PING_HOST = " + PING_HOST + ", TRACE_HOST = " + TRACE_HOST);
                // Disabling the button through the checking state keeps a second task from
                // starting while one is running.
                state = STATE_CHECKING;
                updateStateViews();

                // This field always points at the latest task, which onPingFinished and onDestroy
                // consult.
                pingTask = new PingTask(PingResultActivity.this);
                BTExecutorService.execute(pingTask);

                // A failure to start the service is only printed and does not stop the check.
                try {
                    Intent i = new Intent(PingResultActivity.this, PingService.class);
                    startService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        updateStateViews();

        // The progress view stays up until the host reply arrives, but the button already works,
        // so a check started earlier uses the hosts in place at that moment.
        setProgressVisible(true);
        BTEngine.singleton().getCommonMgr().requestNetCheckHost();
    }

    private void setProgressVisible(boolean visible) {
        if (visible) {
            BTViewUtils.setViewVisible(progressView);
        } else {
            BTViewUtils.setViewGone(progressView);
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        super.onRegisterMessageReceiver();
        registerMessageReceiver("/commons/net/check/host/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // Progress is hidden for any reply. Hosts change only when the response object
                // exists and a field is non-empty; for example, an empty trace host keeps the
                // current TRACE_HOST.
                setProgressVisible(false);
                NetCheckHostRes res = BTEngine.singleton().getCommonMgr().getNetCheckHostRes();

                if (res != null) {
                    String ping = res.getPingHost();
                    String trace = res.getTracertHost();

                    if (!TextUtils.isEmpty(ping)) {
                        PING_HOST = ping;
                    }

                    if (!TextUtils.isEmpty(trace)) {
                        TRACE_HOST = trace;
                    }
                }
            }
        });
    }

    private void updateStateViews() {
        // Returns without drawing if any main view is missing from the layout.
        if (stateView == null || stateText == null || progressBar == null
                || tipText == null || checkButton == null) {
            return;
        }

        // The checking state shows the spinner and the long-time tip and disables the button.
        if (state == STATE_CHECKING) {
            stateView.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            stateText.setText(R.string.str_ping_checking);
            progressBar.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.str_ping_long_time);
            checkButton.setEnabled(false);
            space.setVisibility(View.GONE);
        } else if (state == STATE_SUCCEED || state == STATE_FAILED) {
            stateView.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            // A failure keeps the tip visible with the error hint; success makes the tip invisible
            // but keeps its space.
            if (state == STATE_FAILED) {
                tipText.setVisibility(View.VISIBLE);
                tipText.setText(R.string.str_ping_error_tip);
                stateText.setText(R.string.str_ping_error);

            } else {
                stateText.setText(R.string.str_ping_ok);
                tipText.setVisibility(View.INVISIBLE);
            }
            checkButton.setEnabled(true);
            space.setVisibility(View.VISIBLE);
        } else {
            // In the initial state the state area keeps its space but is hidden, and only the
            // intro tip shows.
            stateView.setVisibility(View.INVISIBLE);
            stateText.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(R.string.str_ping_tip);
            checkButton.setEnabled(true);
            space.setVisibility(View.GONE);
        }
    }

    /**
     * Called on the worker thread; the state change is posted to the UI thread and dropped if the
     * current task is missing or was cancelled in the meantime.
     */
    private void onPingFinished(final boolean ok) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pingTask == null || pingTask.cancelled) {
                    return;
                }
                state = ok ? STATE_SUCCEED : STATE_FAILED;
                updateStateViews();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling only sets flags; a ping already running still finishes, but its result is not
        // drawn.
        if (pingTask != null) {
            pingTask.cancel();
        }
    }

    /**
     * 链接测试
     * */
    private static class PingTask implements Runnable {

        /**
         * Volatile because the UI thread clears it in cancel while the worker thread reads it.
         */
        private volatile PingResultActivity activity;
        /**
         * Collects the raw ping logs of both hosts for the debug log; cancel empties it.
         */
        private StringBuffer output;
        private volatile boolean cancelled;

        PingTask(PingResultActivity activity) {
            output = new StringBuffer();
            cancelled = false;
            this.activity = activity;
        }

        public void cancel() {
            cancelled = true;
            activity = null;
            if (output != null) {
                output.setLength(0);
            }
        }

        /**
         * 判断ping结果的丢包率是否接受
         */
        private boolean isLossAcceptable(String originStr) {
            // Splits the log on commas and judges the first segment that mentions both "loss" and
            // a percent sign: " 20% packet loss" gives 20 and fails, while " 0% packet loss" gives
            // 0 and passes. Text that does not parse as an integer, such as " 0.5", leaves loss at
            // 0 and passes. A log with no such segment passes, and an empty or null log fails.
            if (!TextUtils.isEmpty(originStr)) {
                String[] lines = originStr.split(",");
                for (String l : lines) {
                    if (!TextUtils.isEmpty(l) && l.contains("loss") && l.contains("%")) {
                        int index = l.indexOf("%");
                        if (index >= 0) {
                            l = l.substring(0, index);
                            int loss = 0;
                            if (!TextUtils.isEmpty(l)) {
                                try {
                                    loss = Integer.valueOf(l.trim());
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                                if (loss > 0) {
                                    return false;
                                } else {
                                    return true;
                                }
                            } else {
                                return true;
                            }
                        }
                        break;
                    }
                }
                return true;
            } else {
                return false;
            }
        }

        /**
         * Resolves the host, takes the first address with a non-empty text form and pings it
         * PING_COUNT times. The log is added to output and returned; the method returns null when
         * the host cannot be resolved, which isLossAcceptable treats as a failure.
         */
        private String resolveAndPing(String host) {
            String ip = null;
            InetAddress[] addresses = null;

            try {
                addresses = InetAddress.getAllByName(host);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }

            if (addresses != null) {
                for(InetAddress a : addresses) {
                    if (a != null) {
                        ip = a.getHostAddress();
                        if (!TextUtils.isEmpty(ip)) {
                            break;
                        }
                    }
                }
            }

            if (!TextUtils.isEmpty(ip)) {
                LDNetPing netPing = new LDNetPing(PING_COUNT);
                String log = netPing.exec(ip, false);
                if (output != null) {
                    output.append(log);
                }
                return log;
            }
            return null;
        }

        @Override
        public void run() {
            long start = System.currentTimeMillis();
            String pingLog = resolveAndPing(PING_HOST);
            NetWorkResult netWorkResult = new NetWorkResult(PING_HOST, "Ping", pingLog, PING_COUNT);

            // Cancellation is checked between the steps; a ping in progress is not interrupted,
            // and a cancelled run returns before the verdict and the upload.
            if (cancelled) {
                return;
            }

            String traceLog = resolveAndPing(TRACE_HOST);
            NetWorkResult netWorkResult1 = new NetWorkResult(TRACE_HOST, "Ping", traceLog, PING_COUNT);

            if (cancelled) {
                return;
            }

            // Both hosts must pass; if the first fails, the second log is not examined.
            boolean ok = isLossAcceptable(pingLog) && isLossAcceptable(traceLog);

            if (cancelled) {
                return;
            }

            // Reading the volatile field once means a cancel after this point cannot turn the call
            // into a null dereference.
            PingResultActivity target = activity;
            if(null != target)target.onPingFinished(ok);

            BTLog.d("PingTask", "cost : " + (System.currentTimeMillis() - start));
            if (output != null) {
                BTLog.d("PingTask", "ping log=============\n" + output.toString());
            }

            try {
                // Both results go to the server as two JSON lines; a serialization or send failure
                // is only printed.
                LogUtils.sendPingLogToServer(GsonUtil.createGson().toJson(netWorkResult) + "\n"
                        + GsonUtil.createGson().toJson(netWorkResult1));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
