/*
 * Routes delayed messages to callbacks registered under string keys, through one static Handler. A
 * sender looks up the callback by key, stores it in a BTMessage placed in the Message's data
 * bundle, and posts the message. When it is handled, dispatchMessage reads the BTMessage back and
 * calls its callback, recycling the BTMessage when the callback returns true. The key map is
 * guarded by a lock for register, unregister and lookup. The token set as msg.obj lets callers
 * remove or query groups of messages.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import com.dw.btime.base_library.utils.BTLog;
import com.dw.btime.engine.handler.BTMessage;
import com.dw.btime.engine.handler.HandlerCallback;

import java.io.Serializable;
import java.util.HashMap;

public class HandlerMgr {
    private static HashMap<String, HandlerCallback> callbacks = new HashMap<>();
    private static final Object lock = new Object();

    private static HandlerMgr instance = new HandlerMgr();

    private static Handler.Callback handlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchMessage(msg);
            // Returning true marks every message as handled, so the Handler's own handleMessage is
            // not called.
            return true;
        }
    };

    private static void dispatchMessage(Message msg) {
        if (msg == null) {
            return;
        }
        Serializable serializable = msg.getData().getSerializable("BTMessage");
        // Messages without a BTMessage under that key are ignored.
        if (serializable == null || !(serializable instanceof BTMessage)) {
            return;
        }
        BTLog.d("HandlerMgr", "notifyMessage: " + serializable.toString());
        BTMessage btMessage = (BTMessage) serializable;
        // The BTMessage is recycled only when the callback reports it handled; otherwise it is not
        // recycled here.
        if (btMessage.callback != null && btMessage.callback.handleCallback(btMessage)) {
            BTMessage.recycle(btMessage);
        }
    }

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that initializes
     * this class.
     */
    private static Handler handler = new Handler(handlerCallback);

    private HandlerMgr() {

    }

    public static HandlerMgr getInstance() {
        if (instance == null) {
            instance = new HandlerMgr();
        }
        return instance;
    }

    public void register(String key, HandlerCallback callback) {
        if (callback == null) {
            return;
        }
        synchronized (lock) {
            callbacks.put(key, callback);
        }
    }

    public void unregister(String key) {
        synchronized (lock) {
            callbacks.remove(key);
        }
    }

    private HandlerCallback findCallback(String key) {
        synchronized (lock) {
            return callbacks.get(key);
        }
    }

    public void sendDelayedMessage(String key, BTMessage btMessage, long delay, Object token) {
        // The callback is resolved at send time, so unregistering later does not stop a message
        // already queued; an unknown key drops the message silently.
        HandlerCallback callback = findCallback(key);
        if (callback == null) {
            return;
        }
        // The caller's BTMessage is changed in place to carry the resolved callback.
        btMessage.callback = callback;
        Message msg = Message.obtain();
        msg.what = btMessage.what;
        msg.getData().putSerializable("BTMessage", btMessage);
        msg.obj = token;
        handler.sendMessageDelayed(msg, delay);
    }

    public void sendDelayedMessage(String key, int what, long delay, Object token) {
        HandlerCallback callback = findCallback(key);
        if (callback == null) {
            return;
        }
        // Takes a fresh BTMessage and fills only callback and what.
        BTMessage btMessage = BTMessage.obtain();
        btMessage.callback = callback;
        btMessage.what = what;
        Message msg = Message.obtain();
        msg.what = what;
        msg.getData().putSerializable("BTMessage", btMessage);
        msg.obj = token;
        handler.sendMessageDelayed(msg, delay);
    }

    public void removeMessages(int what, Object token) {
        handler.removeMessages(what, token);
    }

    public void removeCallback(Runnable r, Object token) {
        handler.removeCallbacks(r, token);
    }

    public boolean hasMessages(int what, Object token) {
        return handler.hasMessages(what, token);
    }

    public void post(Runnable r) {
        handler.post(r);
    }

    public void removeCallbacksAndMessages(Object token) {
        handler.removeCallbacksAndMessages(token);
    }
}
