package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;

import com.dw.btime.R;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.core.utils.V;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * A message pushed by another user: stored, counted as unread unless it is a tip, put on the
 * record of the chat and handed to the open pages ("im_message_arrived", arg1 0). A revoke (to both
 * sides, its content the revoked message's id) turns that message into its tip ("im_message_revoke"), no longer
 * counted where it was unread, and the chat's record reads it where it was the newest.
 */
public class UserMsgRunnable extends BaseMsgRunnable {

    public UserMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener listener) {
        super(context, topic, message, listener);
    }

    @Override
    public void run() {
        if (message == null || message.getPayload() == null) {
            return;
        }
        Message.BaseUserMessage userMessage;
        try {
            userMessage = Message.BaseUserMessage.parseFrom(message.getPayload());
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (userMessage.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE) {
            revoke(userMessage.getContent());
            return;
        }
        if (IMUserMsgV1Dao.Instance().query(userMessage.getMessageId()) != null) {
            return;
        }
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(BTEngine.singleton().getUserMgr().getUID(), userMessage.getFromUserId())) == null) {
            imMgr.storeEarlierMessages(0, userMessage.getFromUserId(), userMessage.getMessageId());
        }
        IMUserMessageV1 msg = new IMUserMessageV1(1, 2, userMessage);
        IMUserMsgV1Dao.Instance().insert(msg);
        long fromUid = msg.getFromUid();
        if (!isTips(msg.getType()) && !IMUtils.isTipPostProc(msg.getPostProc())) {
            imMgr.addIMUnReadCount(0, fromUid, 1);
        }
        if (imMgr.getIMUserById(fromUid) == null) {
            // the record of a new chat takes the sender's name and avatar
            imMgr.requestIMUserSync(fromUid);
        }
        imMgr.updateRecordAfterAdd(msg, null);
        imMgr.postMsgUpdateNotification(0, msg);
        imMgr.postRedCountUpdateNotification();
        IMUtils.showIMLocalNotification(context, msg, false);
        notifyUnreadMsgGetted(0, fromUid);
    }

    private void revoke(String revokedId) {
        IMUserMessageV1 msg = IMUserMsgV1Dao.Instance().query(V.toLong(revokedId));
        if (msg == null) {
            return;
        }
        msg.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
        msg.setContent(recallNotice(context, msg.getFromUid()));
        IMUserMsgV1Dao.Instance().updateByMsgId(msg);
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long selfUid = BTEngine.singleton().getUserMgr().getUID();
        long uid = msg.getFromUid() == selfUid ? msg.getToUid() : msg.getFromUid();
        if (imMgr.getIMUnReadCount(0, uid) > 0 && isUnreadMessage(uid, msg)) {
            // Subtract 1 from the unread message count
            imMgr.minusIMUnReadCount(0, uid, 1);
            imMgr.postRedCountUpdateNotification();
        }
        // the chat's row reads its newest message: the notice where that is the recalled one
        imMgr.updateRecordAfterDelete(0, selfUid, uid, 0);
        imMgr.postMsgRevokeNotification(0, msg);
    }

    private boolean isUnreadMessage(long uid, IMUserMessageV1 msg) {
        String msgKey = IMUtils.createMsgKey(msg);
        long localId1 = IMUserMsgV1Dao.Instance().queryId(msgKey, BTEngine.singleton().getImMgr().getLastReadMsgId(0, uid));
        long localId2 = IMUserMsgV1Dao.Instance().queryId(msgKey, msg.getMsgId());

        // Unread when stored after the last read message
        return localId1 < localId2;
    }

    /** What a recalled message reads: "You recalled a message", or the name of the user who recalled it before that. */
    public static String recallNotice(Context context, long recallerUid) {
        IMUser from = BTEngine.singleton().getImMgr().getIMUserById(recallerUid);
        String who = recallerUid == BTEngine.singleton().getUserMgr().getUID() ? context.getString(R.string.str_im_room_invite5)
                : from != null ? from.getScreenName() : "";
        return who + context.getString(R.string.str_im_revoke_msg);
    }

    /** A record for a chat with the user that has none yet. */
    public static IMRecordV1 generateIMRecord(Context context, IMUser user) {
        if (user == null) {
            return null;
        }
        IMRecordV1 record = new IMRecordV1();
        record.type = 0;
        record.title = user.getScreenName();
        record.avatar = user.getAvatar();
        record.toUid = user.getUid() != null ? user.getUid() : 0L;
        record.updateTime = System.currentTimeMillis();
        long selfUid = BTEngine.singleton().getUserMgr().getUID();
        IMUserMessageV1 last = IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(selfUid, record.toUid));
        if (last != null) {
            record.contentType = last.getType();
            record.updateTime = last.getCreateDate();
            record.status = last.getSendStatus();
            record.fromUid = last.getFromUid();
            updateRecordDes(context, record, last);
        }
        return record;
    }
}
