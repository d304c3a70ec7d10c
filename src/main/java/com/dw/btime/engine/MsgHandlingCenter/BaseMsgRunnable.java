/*
 * Base of the work items that MsgHandlingCenter queues on its single thread, such as
 * UserMsgRunnable. A subclass is built either for a pull, with a topic and lastTime, or for one
 * pushed MqttMessage, and its run does the work. Each constructor fills only its own input, so the
 * other one keeps its default of 0 or null. Subclasses report a finished chat through
 * notifyUnreadMsgGetted, and they use the static helpers to classify a message type and to write a
 * record's preview line.
 */
package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMRecordV1;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The work on one topic: topic 5 pulls the unread messages of a chat from lastTime on, the other
 * topics handle one pushed message. Runs on the MsgHandlingCenter's thread.
 */
public abstract class BaseMsgRunnable implements Runnable {
    protected Context context;
    protected int topic;
    protected long lastTime;
    protected MqttMessage message;
    protected MsgHandlingCenterListener listener;

    /**
     * Pull form: message stays null, so run must work from topic and lastTime alone.
     */
    public BaseMsgRunnable(Context context, int topic, long lastTime, MsgHandlingCenterListener listener) {
        this.context = context;
        this.topic = topic;
        this.lastTime = lastTime;
        this.listener = listener;
    }

    /**
     * Push form: lastTime stays 0.
     */
    public BaseMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener listener) {
        this.context = context;
        this.topic = topic;
        this.message = message;
        this.listener = listener;
    }

    /** Tips are the notices of the chat itself (joins, leaves, renames, revokes...), not what people wrote. */
    public static boolean isTips(int type) {
        // A type number that Message.MessageType does not know (forNumber gives null) is not a
        // tip. So a message of a newer, unknown type still counts as unread.
        return type != Message.MessageType.MT_TEXT_VALUE && type != Message.MessageType.MT_IMAGE_VALUE
                && type != Message.MessageType.MT_VOICE_VALUE && type != Message.MessageType.MT_VIDEO_VALUE
                && type != Message.MessageType.MT_LINK_VALUE && Message.MessageType.forNumber(type) != null;
    }

    /**
     * Does nothing when the runnable was built without a listener.
     */
    protected void notifyUnreadMsgGetted(int type, long id) {
        if (listener != null) {
            listener.onUnreadMsgGetted(type, id);
        }
    }

    /** The line the record list shows for the chat's newest message. */
    public static void updateRecordDes(Context context, IMRecordV1 record, IMBaseMsgV1 msg) {
        if (record == null || msg == null) {
            return;
        }
        // msgId is set before the switch, so the record points at this message whichever text the
        // branches choose.
        record.msgId = msg.getMsgId();
        switch (msg.getType()) {
            case Message.MessageType.MT_IMAGE_VALUE:
                record.des = context.getResources().getString(R.string.str_im_share_image_des);
                break;
            case Message.MessageType.MT_VOICE_VALUE:
                record.des = context.getResources().getString(R.string.str_im_share_audio_des);
                break;
            case Message.MessageType.MT_VIDEO_VALUE:
                record.des = context.getResources().getString(R.string.str_im_share_video_des);
                break;
            default:
                // A known non-link type with content shows that content, which covers text and
                // tips. A link shows the activity title. An unknown type, or a known one with
                // empty content such as an empty text, shows the unidentified-message text.
                if (msg.getType() != Message.MessageType.MT_LINK_VALUE && !TextUtils.isEmpty(msg.getContent())
                        && Message.MessageType.forNumber(msg.getType()) != null) {
                    record.des = msg.getContent();
                } else if (msg.getType() == Message.MessageType.MT_LINK_VALUE) {
                    record.des = context.getResources().getString(R.string.str_im_share_activity_title);
                } else {
                    record.des = context.getResources().getString(R.string.str_im_unident_message_content);
                }
                break;
        }
    }
}
