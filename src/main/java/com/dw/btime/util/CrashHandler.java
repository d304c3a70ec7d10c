/*
 * Captures uncaught exceptions for the app and records a crash report before passing the crash on.
 * init must run first: it stores the context and the previous default handler, then installs this
 * singleton in its place. On a crash, uncaughtException filters one vendor-specific case.
 * handleException then fills the shared deviceInfo map via collectDeviceInfo, and saveCrashLog
 * turns that map plus the stack traces into text, sent to the server in release builds or written
 * to a file in debug builds. After a pause the previous handler, if any, receives the crash, while
 * generateCrashLog separately adds process and thread details to loghub crash maps.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.dw.btime.base_library.config.FileConfig;
import com.dw.btime.base_library.mgr.ActivityStack;
import com.dw.btime.config.utils.BTDeviceInfoUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.lib_monitor.monitor.cpu.CpuDumper;
import com.dw.loghub.LogHubUtil;
import com.dw.loghub.crash.OnCrashLogGenerate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeoutException;

/**
 * 异常捕获
 */
@SuppressWarnings("deprecation")
public class CrashHandler implements Thread.UncaughtExceptionHandler, OnCrashLogGenerate {
    public static final String TAG = "CrashHandler";
    /**
     * Created eagerly at class load, so getInstance never returns null; the private constructor
     * keeps this the only instance.
     */
    private static CrashHandler instance = new CrashHandler();

    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Holds the handler that was installed before init; crashes are forwarded to it, so whatever
     * it does still runs after the report.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    private Context context;
    /**
     * Filled by collectDeviceInfo on each crash and never cleared, so repeated keys are
     * overwritten. Because it is a HashMap, its entries appear in the report in no fixed order.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

    private CrashHandler() {
    }

    public void init(Context context) {
        this.context = context;

        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Returning here swallows the exception entirely: no report is saved and the previous
        // handler never sees it.
        if(BTDeviceInfoUtils.isOppo() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            // 忽略OPPO 7.1及以下版本 FinalizerWatchdogDaemon 线程的 TimeoutException 异常
            if (thread != null && "FinalizerWatchdogDaemon".equals(thread.getName()) && ex instanceof TimeoutException) {
                return;
            }
        }

        handleException(ex);
        // The crashing thread waits 3000 ms before forwarding; an interrupt only cuts the wait
        // short and is logged.
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            Log.e(TAG, "error : ", e);
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Returns false only for a null throwable, and uncaughtException ignores the result. It relies
     * on init having set context, because collectDeviceInfo dereferences it.
     */
    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }
        if (Utils.DEBUG) {
            ex.printStackTrace();
        }
        collectDeviceInfo(context);
        saveCrashLog(ex);
        return true;
    }

    /**
     * Gathers from two sources. Package info adds the version name (the literal "null" when
     * missing), version code and RAM figures. Then every declared field of Build is read
     * reflectively with get(null), which suits static fields, and stored under its field name as
     * its toString. A field whose read or toString fails, such as one with a null value, is logged
     * and skipped without stopping the loop; array fields are stored with Java's default array
     * toString rather than their contents.
     */
    public void collectDeviceInfo(Context ctx) {
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                String versionName = pi.versionName == null ? "null" : pi.versionName;
                String versionCode = pi.versionCode + "";
                deviceInfo.put("versionName", versionName);
                deviceInfo.put("versionCode", versionCode);
                deviceInfo.put("totalRam", String.valueOf(BTDeviceInfoUtils.getTotalRam(ctx)));
                deviceInfo.put("AvailRam", String.valueOf(BTDeviceInfoUtils.getAvailRam(ctx)));
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect package info", e);
        }
        Field[] fields = Build.class.getDeclaredFields();
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                deviceInfo.put(field.getName(), field.get(null).toString());
                Log.d(TAG, field.getName() + " : " + field.get(null));
            } catch (Exception e) {
                Log.e(TAG, "an error occured when collect crash info", e);
            }
        }
    }

    /**
     * Report layout: one key=value line per deviceInfo entry, then the stack trace of ex, then
     * that of each cause in the chain until getCause returns null.
     */
    private void saveCrashLog(Throwable ex) {
        if (ex == null)
            return;
        StringBuffer sb = new StringBuffer();
        if (deviceInfo != null) {
            for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                sb.append(key + "=" + value + "\n");
            }
        }
        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        Throwable cause = ex.getCause();
        while (cause != null) {
            cause.printStackTrace(printWriter);
            cause = cause.getCause();
        }
        printWriter.close();
        sb.append(writer.toString());
        // The two build types take separate paths here: release sends the text to the server,
        // while debug only writes it locally.
        if (!Utils.DEBUG) {
            BTEngine.singleton().getCommonMgr().sendErrorLog2Server(sb.toString());
        }
        if (Utils.DEBUG) {
            FileOutputStream fos = null;
            try {
                // The file name combines the formatted local time and the millisecond clock, as
                // crash-<yyyy-MM-dd-HH-mm-ss>-<millis>.log. It is written only when external
                // storage is mounted, otherwise the debug report is dropped, and the directory is
                // created on first use.
                String time = dateFormat.format(new Date());
                long stamp = System.currentTimeMillis();
                String fileName = "crash-" + time + "-" + stamp + ".log";
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String crashCacheDir = FileConfig.getCrashCacheDir();
                    File dir = new File(crashCacheDir);
                    if (!dir.exists())
                        dir.mkdirs();
                    fos = new FileOutputStream(crashCacheDir + File.separator + fileName);
                    fos.write(sb.toString().getBytes());

                }
            } catch (Exception e) {
                Log.e(TAG, "an error occured while writing file...", e);
            } finally {
                // Closing in finally releases the stream even when the write fails; a failure to
                // close is only printed.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Static helper usable without init. Unlike saveCrashLog it writes in every build type, as
     * log-<millis>.log in the same crash cache directory, and it ignores null or empty input.
     */
    public static void saveLogInfo2File(String ex) {
        //保留log 调试用
        if (TextUtils.isEmpty(ex))
            return;
        StringBuffer sb = new StringBuffer();
        sb.append(ex);
        FileOutputStream fos = null;
        try {
            long stamp = System.currentTimeMillis();
            String fileName = "log-" + stamp + ".log";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String crashCacheDir = FileConfig.getCrashCacheDir();
                File dir = new File(crashCacheDir);
                if (!dir.exists())
                    dir.mkdirs();
                fos = new FileOutputStream(crashCacheDir + File.separator + fileName);
                fos.write(sb.toString().getBytes());

            }
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Loghub callback that enriches the crash log map in place and ignores a null map. It adds the
     * result of CpuDumper.getProcessStatus for this process id and a space-separated list of all
     * live thread names, each passed through LogHubUtil.compressForGzip. When the top activity's
     * class name starts with com.dw.btime.hd, it also stores that name under Hd_Crash.
     */
    @Override
    public void generateCrashLog(Map<String, String> map) {
        if (map != null) {
            int pid = android.os.Process.myPid();
            map.put("Process_Info", LogHubUtil.compressForGzip(CpuDumper.getProcessStatus(pid)));
            Set<Thread> threadsSet = Thread.getAllStackTraces().keySet();
            StringBuilder infoBuilder = new StringBuilder();
            for (Thread rpThread : threadsSet) {
                infoBuilder.append(rpThread.getName());
                infoBuilder.append(" ");
            }
            map.put("Threads_Name", LogHubUtil.compressForGzip(infoBuilder.toString()));
            // The top-activity lookup is guarded, so a failure there keeps the entries already
            // added and still returns normally.
            try {
                Activity activity = ActivityStack.getTopActivity();
                if (activity != null) {
                    String itemName = activity.getClass().getName();
                    if (itemName.startsWith("com.dw.btime.hd")) {
                        map.put("Hd_Crash", itemName);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
