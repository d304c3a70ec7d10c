/*
 * Receives throwables that CrashHandler caught on loading threads; an Exception thrown here is
 * printed, not rethrown.
 */
package com.dw.core.imageloader;

/**
 * 加载线程里未捕获的异常回调
 */
public interface OnThreadErrorCallBack {
    void onThreadExceptionOccur(Throwable throwable);
}
