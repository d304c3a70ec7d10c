/*
 * Process-wide singleton, created lazily by double-checked locking on a volatile field. On an
 * uncaught throwable it logs the thread name and the throwable as an error. It then forwards the
 * throwable to the callback that SimpleImageLoader holds at that moment, if one is set.
 */
package com.dw.core.imageloader.engine;

import com.dw.core.imageloader.Logger;
import com.dw.core.imageloader.OnThreadErrorCallBack;
import com.dw.core.imageloader.SimpleImageLoader;

/**
 * 加载线程的未捕获异常处理：记日志并交给 SimpleImageLoader 设置的回调，不让进程崩溃
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static volatile CrashHandler instance;

    public static CrashHandler getInstance() {
        if (instance == null) {
            synchronized (CrashHandler.class) {
                if (instance == null) {
                    instance = new CrashHandler();
                }
            }
        }
        return instance;
    }

    private CrashHandler() {
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Logger.e("CrashHandler", "thread " + (t != null ? t.getName() : "null") + " crashed: " + e);
        OnThreadErrorCallBack callBack = SimpleImageLoader.getThreadErrorCallBack();
        if (callBack != null) {
            try {
                callBack.onThreadExceptionOccur(e);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
