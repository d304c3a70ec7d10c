/*
 * Lazy singleton that turns MQTT pushes and pull requests into jobs on one single-thread executor,
 * so the jobs run one at a time in the order they were queued. setContext has to be called first:
 * until then addMessage and both pull methods drop their work without a trace. Pushed topics are
 * routed by prefix. "ais/" payloads are decoded inline and dispatched to HdMgr, while numeric
 * topics create the matching runnable. The center is also the listener of every runnable it
 * creates, and it turns each unread report into a red-count notification.
 */
package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;

import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.hd.mgr.HdMgr;
import com.dw.core.utils.GsonUtil;

import org.eclipse.paho.client.mqttv3.MqttMessage;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles the IM messages one after another on its own thread: pushed messages by their topic
 * ("0" user, "2" room, "8" service; a topic may carry a "/..." suffix) and the unread pulls
 * (topic 5) of rooms and of the service chat. The answers of smart devices ("ais/<uid>/<cmdType>",
 * an AISBaseMsg as JSON) go to HdMgr: status answers (command type 4) to processMsgForStatus, the
 * others to processMsg.
 */
public class MsgHandlingCenter implements MsgHandlingCenterListener {
    private static final int TOPIC_USER = 0;
    private static final int TOPIC_ROOM = 2;
    /**
     * Used only for pulls, never parsed from a pushed topic.
     */
    private static final int TOPIC_PULL = 5;
    private static final int TOPIC_SERVICE = 8;
    private static final String TOPIC_AIS = "ais/";

    private static MsgHandlingCenter instance;

    private Context context;
    /**
     * One thread keeps the database writes and notifications of all messages in order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private MsgHandlingCenter() {
    }

    /**
     * synchronized so that concurrent first calls share one instance and one executor.
     */
    public static synchronized MsgHandlingCenter Instance() {
        if (instance == null) {
            instance = new MsgHandlingCenter();
        }
        return instance;
    }

    public void setContext(Context context) {
        // Keeps the application context, which lives as long as this singleton; a null argument
        // clears it and disables all queuing.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * Parses the number before the first slash: "2/123" gives 2, "8" gives 8, and "abc", "" or
     * null give -1, which matches no route.
     */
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
        // Checked before parseTopic, because "ais/..." has no number before its slash and would
        // parse to -1 and be dropped.
        if (topic != null && topic.startsWith(TOPIC_AIS)) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    processAisMsg(message);
                }
            });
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

    /**
     * A payload that fails to parse is logged and dropped. Missing request id, command type or
     * sender uid become 0.
     */
    private static void processAisMsg(MqttMessage message) {
        AISBaseMsg msg;
        try {
            msg = GsonUtil.createGson().fromJson(new String(message.getPayload(), StandardCharsets.UTF_8), AISBaseMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (msg == null) {
            return;
        }
        long requestId = msg.getRequestId() == null ? 0 : msg.getRequestId();
        int cmdType = msg.getCmdType() == null ? 0 : msg.getCmdType();
        // Only status answers also pass the sender uid.
        if (cmdType == 4) {
            HdMgr.getInstance().processMsgForStatus(requestId, cmdType, msg.getSendUid() == null ? 0 : msg.getSendUid(), msg);
        } else {
            HdMgr.getInstance().processMsg(requestId, cmdType, msg);
        }
    }

    public void pullRoomMessages(long roomId, long lastTime) {
        if (context != null) {
            // Pulls reuse the runnables of pushes, with TOPIC_PULL and a lastTime instead of a
            // message.
            executor.execute(new RoomMsgRunnable(context, TOPIC_PULL, roomId, lastTime, this));
        }
    }

    public void pullServiceMessages(long userId, long lastTime) {
        if (context != null) {
            executor.execute(new ServiceMsgRunnable(context, TOPIC_PULL, userId, lastTime, this));
        }
    }

    /**
     * type and id are ignored; any finished chat triggers the same red-count notification.
     */
    @Override
    public void onUnreadMsgGetted(int type, long id) {
        BTEngine.singleton().getImMgr().postRedCountUpdateNotification();
    }
}
