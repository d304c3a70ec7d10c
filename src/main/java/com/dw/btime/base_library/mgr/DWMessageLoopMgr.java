/*
 * Lazily creates one BTMessageLooper posting to a main-thread Handler and keeps it in
 * BTListenerMgr's static field, so both classes share that instance.
 */
package com.dw.btime.base_library.mgr;

import android.os.Handler;
import android.os.Looper;

import com.dw.core.utils.BTMessageLooper;

/**
 * msg 管理
 */
public class DWMessageLoopMgr {

    public static BTMessageLooper getMessageLooper() {
        if (BTListenerMgr.mBTMessageLooper == null) {
            BTListenerMgr.mBTMessageLooper = new BTMessageLooper(new Handler(Looper.getMainLooper()));
        }
        return BTListenerMgr.mBTMessageLooper;
    }
}
