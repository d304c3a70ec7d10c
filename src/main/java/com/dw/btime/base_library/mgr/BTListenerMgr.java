/*
 * Keeps, for each page object, the listeners it registered with the shared message looper, so that
 * one call when the page is destroyed unregisters all of them. Registering and unregistering both
 * go to DWMessageLoopMgr.getMessageLooper(); the host map only records which listeners belong to
 * which host.
 */
package com.dw.btime.base_library.mgr;

import com.dw.core.utils.BTMessageLooper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息监听管理：页面（Activity、Fragment）注册的监听按页面记下，页面销毁时一次注销。
 */
public class BTListenerMgr {

    /**
     * 全局的消息分发器，由 DWMessageLoopMgr.getMessageLooper() 创建
     */
    public static BTMessageLooper mBTMessageLooper;

    /**
     * Keys are compared by reference, so two hosts that are equal by equals() stay separate; each
     * host and its listeners stay referenced here until onUnregisterMessageReceiver(host) or the
     * removal of its last listener.
     */
    private static final Map<Object, List<BTMessageLooper.OnMessageListener>> sHostListeners = new IdentityHashMap<>();

    /**
     * Records no host, so onUnregisterMessageReceiver(host) will not remove a listener registered
     * this way.
     */
    public static void registerMessageReceiver(String messageName, BTMessageLooper.OnMessageListener listener) {
        DWMessageLoopMgr.getMessageLooper().registerReceiver(messageName, listener);
    }

    public static void unRegisterMessageReceiver(String messageName, BTMessageLooper.OnMessageListener listener) {
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(messageName, listener);
    }

    /**
     * 注册并记在 host 名下，host 销毁时由 onUnregisterMessageReceiver(host) 注销
     */
    public static void registerMessageReceiver(Object host, String messageName, BTMessageLooper.OnMessageListener listener) {
        if (listener == null) {
            return;
        }
        // Registration with the looper happens even for a null host; such a listener is just not
        // tracked.
        DWMessageLoopMgr.getMessageLooper().registerReceiver(messageName, listener);
        if (host != null) {
            synchronized (sHostListeners) {
                List<BTMessageLooper.OnMessageListener> list = sHostListeners.get(host);
                if (list == null) {
                    list = new ArrayList<>();
                    sHostListeners.put(host, list);
                }
                // A listener registered under several message names is recorded only once for its
                // host.
                if (!list.contains(listener)) {
                    list.add(listener);
                }
            }
        }
    }

    /**
     * 注销 host 名下的一个监听
     */
    public static void onUnregisterMessageReceiver(Object host, BTMessageLooper.OnMessageListener listener) {
        if (listener == null) {
            return;
        }
        // The looper is told to drop the listener even if the host never recorded it.
        DWMessageLoopMgr.getMessageLooper().unregisterReceiver(listener);
        if (host != null) {
            synchronized (sHostListeners) {
                List<BTMessageLooper.OnMessageListener> list = sHostListeners.get(host);
                if (list != null) {
                    list.remove(listener);
                    if (list.isEmpty()) {
                        // Empty lists are removed so the map does not keep hosts that have nothing
                        // left.
                        sHostListeners.remove(host);
                    }
                }
            }
        }
    }

    /**
     * 注销 host 名下的所有监听
     */
    public static void onUnregisterMessageReceiver(Object host) {
        if (host == null) {
            return;
        }
        List<BTMessageLooper.OnMessageListener> list;
        synchronized (sHostListeners) {
            // The list is taken out under the lock, and the looper calls happen after the lock is
            // released.
            list = sHostListeners.remove(host);
        }
        if (list != null) {
            BTMessageLooper looper = DWMessageLoopMgr.getMessageLooper();
            for (BTMessageLooper.OnMessageListener listener : list) {
                looper.unregisterReceiver(listener);
            }
        }
    }
}
