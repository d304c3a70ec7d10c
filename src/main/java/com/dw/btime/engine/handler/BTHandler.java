package com.dw.btime.engine.handler;

import java.util.concurrent.atomic.AtomicLong;

import unnamed.HandlerMgr;

/**
 * Thin wrapper over the HandlerMgr singleton. Sends are routed by callbackKey, and removals and
 * queries are scoped by owner.
 */
public class BTHandler {

    private static final AtomicLong sKeySeq = new AtomicLong();

    private String callbackKey;
    private Object owner;

    /**
     * The callback is registered once, here. Nothing re-registers it after
     * removeCallbacksAndMessages.
     */
    public BTHandler(Object object, HandlerCallback callback){
        if (object == null){
            // With no owner, the key comes from the clock plus a per-instance sequence, so each
            // handler gets its own key. A fresh Object becomes the owner, so removals only
            // match this instance's work.
            callbackKey = String.format("%s_%s_%s", "HandlerCallback", System.currentTimeMillis(), sKeySeq.incrementAndGet());
            owner = new Object();
        } else {
            owner = object;
            // Keyed by hashCode plus a per-instance sequence, so each BTHandler has its own key.
            callbackKey = String.format("%s_%s_%s", "HandlerCallback", object.hashCode(), sKeySeq.incrementAndGet());
        }
        registerCallback(callback);
    }

    private void registerCallback(HandlerCallback callback) {
        HandlerMgr.getInstance().register(callbackKey, callback);
    }

    public void removeMessages(int what) {
        HandlerMgr.getInstance().removeMessages(what, owner);
    }

    public void removeCallback(Runnable r) {
        HandlerMgr.getInstance().removeCallback(r, owner);
    }

    /**
     * Pending work is dropped before the callback is unregistered. After this call, this handler's
     * sends use a key with no registration from it.
     */
    public void removeCallbacksAndMessages(){
        HandlerMgr.getInstance().removeCallbacksAndMessages(owner);
        HandlerMgr.getInstance().unregister(callbackKey);
    }

    /**
     * Unlike the send methods, post passes neither key nor owner.
     */
    public void post(Runnable runnable) {
        HandlerMgr.getInstance().post(runnable);
    }

    public final void sendMessage(BTMessage msg){
        sendMessageDelayed(msg, 0);
    }

    public final void sendMessageDelayed(BTMessage msg, long delayMillis) {
        HandlerMgr.getInstance().sendDelayedMessage(callbackKey, msg, delayMillis, owner);
    }

    public final void sendEmptyMessage(int what) {
        sendEmptyMessageDelayed(what, 0);
    }

    public final void sendEmptyMessageDelayed(int what, long delayMillis) {
        HandlerMgr.getInstance().sendDelayedMessage(callbackKey, what, delayMillis, owner);
    }

    public final BTMessage obtainMessage()
    {
        return BTMessage.obtain();
    }

    public final BTMessage obtainMessage(int what) {
        return BTMessage.obtain(what);
    }

    public final boolean hasMessages(int what) {
        return HandlerMgr.getInstance().hasMessages(what, owner);
    }
}
