package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;

import com.dw.btime.engine.BTEngine;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles the IM messages one after another on its own thread: pushed messages by their topic
 * ("0" user, "2" room, "8" service; a topic may carry a "/..." suffix) and the unread pulls
 * (topic 5) of rooms and of the service chat.
 */
public class MsgHandlingCenter implements MsgHandlingCenterListener {
    private static final int TOPIC_USER = 0;
    private static final int TOPIC_ROOM = 2;
    private static final int TOPIC_PULL = 5;
    private static final int TOPIC_SERVICE = 8;

    private static MsgHandlingCenter instance;

    private Context context;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MsgHandlingCenter() {
    }

    public static synchronized MsgHandlingCenter Instance() {
        if (instance == null) {
            instance = new MsgHandlingCenter();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
    }

    private static int parseTopic(String topic) {
        if (topic == null) {
            return -1;
        }
        int slash = topic.indexOf('/');
        try {
            return Integer.parseInt(slash >= 0 ? topic.substring(0, slash) : topic);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Queues a pushed message; an unknown topic is dropped. */
    public void addMessage(String topic, MqttMessage message) {
        if (message == null || context == null) {
            return;
        }
        int t = parseTopic(topic);
        if (t == TOPIC_ROOM) {
            executor.execute(new RoomMsgRunnable(context, t, message, this));
        } else if (t == TOPIC_SERVICE) {
            executor.execute(new ServiceMsgRunnable(context, t, message, this));
        } else if (t == TOPIC_USER) {
            executor.execute(new UserMsgRunnable(context, t, message, this));
        }
    }

    public void pullRoomMessages(long roomId, long lastTime) {
        if (context != null) {
            executor.execute(new RoomMsgRunnable(context, TOPIC_PULL, roomId, lastTime, this));
        }
    }

    public void pullServiceMessages(long userId, long lastTime) {
        if (context != null) {
            executor.execute(new ServiceMsgRunnable(context, TOPIC_PULL, userId, lastTime, this));
        }
    }

    @Override
    public void onUnreadMsgGetted(int type, long id) {
        BTEngine.singleton().getImMgr().postRedCountUpdateNotification();
    }
}
