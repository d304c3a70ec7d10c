/*
 * Name-keyed listener registry with deferred delivery: sendMessage copies the Message and posts a
 * task to the Handler, which later dispatches the copy to the listeners registered under that
 * name. The receiver map is guarded by synchronizing on the map itself, so registration can happen
 * from any thread while dispatch runs on the handler's thread. A name's entry is removed when its
 * last listener goes, so no empty list stays in the map.
 */
package com.dw.core.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 进程内的消息分发：按消息名注册监听，sendMessage 把消息投递到构造时给定的 Handler 线程上，
 * 依次交给该名字下的所有监听。
 */
public class BTMessageLooper {

    public interface OnMessageListener {
        void onMessage(Message msg);
    }

    private final Handler mHandler;
    private final Map<String, List<OnMessageListener>> mReceivers = new HashMap<>();

    public BTMessageLooper(Handler handler) {
        // Without a handler, delivery falls back to the main thread.
        mHandler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void registerReceiver(String name, OnMessageListener listener) {
        if (name == null || listener == null) {
            return;
        }
        synchronized (mReceivers) {
            List<OnMessageListener> list = mReceivers.get(name);
            if (list == null) {
                list = new ArrayList<>();
                mReceivers.put(name, list);
            }
            // Registering the same listener twice under one name keeps a single entry, so it is
            // called once per message.
            if (!list.contains(listener)) {
                list.add(listener);
            }
        }
    }

    public void unregisterReceiver(String name, OnMessageListener listener) {
        if (name == null || listener == null) {
            return;
        }
        synchronized (mReceivers) {
            List<OnMessageListener> list = mReceivers.get(name);
            if (list != null) {
                list.remove(listener);
                if (list.isEmpty()) {
                    mReceivers.remove(name);
                }
            }
        }
    }

    /**
     * 从所有消息名下移除该监听
     */
    public void unregisterReceiver(OnMessageListener listener) {
        if (listener == null) {
            return;
        }
        synchronized (mReceivers) {
            Iterator<Map.Entry<String, List<OnMessageListener>>> it = mReceivers.entrySet().iterator();
            while (it.hasNext()) {
                List<OnMessageListener> list = it.next().getValue();
                // Removing the listener and then calling it.remove() on the entry iterator drops
                // emptied names during the loop without a ConcurrentModificationException.
                list.remove(listener);
                if (list.isEmpty()) {
                    it.remove();
                }
            }
        }
    }

    /**
     * 异步投递：监听在 Handler 所在线程收到 msg（可能为 null）。
     * 分发时才取监听列表，投递后、分发前注销的监听收不到。
     * A copy of msg is delivered: a Handler's message passed on from its handleMessage is recycled
     * (emptied) once that returns, before the delivery runs.
     */
    public void sendMessage(final String name, Message msg) {
        if (name == null) {
            return;
        }
        final Message copy = msg == null ? null : Message.obtain(msg);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(name, copy);
            }
        });
    }

    private void dispatch(String name, Message msg) {
        List<OnMessageListener> snapshot;
        synchronized (mReceivers) {
            List<OnMessageListener> list = mReceivers.get(name);
            if (list == null || list.isEmpty()) {
                return;
            }
            // Iterating a copy lets listeners register or unregister from inside onMessage without
            // disturbing this loop.
            snapshot = new ArrayList<>(list);
        }
        for (OnMessageListener listener : snapshot) {
            // The membership check is repeated before each call, so a listener that an earlier
            // listener unregistered during this same dispatch is skipped.
            synchronized (mReceivers) {
                List<OnMessageListener> list = mReceivers.get(name);
                if (list == null || !list.contains(listener)) {
                    continue;
                }
            }
            listener.onMessage(msg);
        }
    }
}
