/*
 * Builds instant messages and queues them through the engine's ImMgr. sendIMShare wraps the share
 * fields as JSON link content and picks a user, customer-service or room message by sendMode,
 * optionally followed by a plain text message. sendServiceShareMsg rebuilds a service link message
 * for an existing item. The three non-fake builders create a local, unsent message from the
 * current user, give it a new local id that also serves as its message id, and set a time status
 * from the current time.
 */
package com.dw.btime.util;

import android.text.TextUtils;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.utils.DWShareUtils;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.share.IMShareV1;

public class BTShareUtils extends DWShareUtils {
    /**
     * sendMode 0 sends to user cid with the contact attached; 2 sends to customer service and
     * ignores cid; any other value sends to room cid. The link message is always added before the
     * optional text, so the text is queued second; an empty extraMessage adds no second message.
     */
    public static void sendIMShare(String shareTitle, String shareThumb, String shareDescription, String shareQBBData, int shareType, int shareMediaType, int sendMode, long cid, IMUsualContactV1 usualContactV1, String extraMessage) {

        IMShareV1.IMShareDataV1 shareDataV1 = new IMShareV1.IMShareDataV1();
        shareDataV1.shareDescription = shareDescription;
        shareDataV1.shareMediaType = shareMediaType;
        shareDataV1.shareQBBData = shareQBBData;
        shareDataV1.shareThumb = shareThumb;
        shareDataV1.shareTitle = shareTitle;
        shareDataV1.shareType = shareType;

        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if (sendMode == 0) {
            IMUserMessageV1 userShareMsg = buildUserMessage(GsonUtil.createGson().toJson(shareDataV1), Message.MessageType.MT_LINK.getNumber(), cid);
            imMgr.addMsg(userShareMsg, usualContactV1);
            if (!TextUtils.isEmpty(extraMessage)) {
                IMUserMessageV1 userMsg = buildUserMessage(extraMessage, Message.MessageType.MT_TEXT.getNumber(), cid);
                imMgr.addMsg(userMsg, usualContactV1);
            }
        } else if((2 == sendMode)){
            IMServiceMessageV1 serviceMsg = buildServiceMessage(GsonUtil.createGson().toJson(shareDataV1), Message.MessageType.MT_LINK.getNumber());
            imMgr.addMsg(serviceMsg, null);
            if (!TextUtils.isEmpty(extraMessage)) {
                IMServiceMessageV1 serviceExtraMsg = buildServiceMessage(extraMessage, Message.MessageType.MT_TEXT.getNumber());
                imMgr.addMsg(serviceExtraMsg, null);
            }
        }else{
            IMRoomMessageV1 roomShareMsg = buildRoomMessage(GsonUtil.createGson().toJson(shareDataV1), Message.MessageType.MT_LINK.getNumber(), cid);
            imMgr.addMsg(roomShareMsg, null);
            if (!TextUtils.isEmpty(extraMessage)) {
                IMRoomMessageV1 roomMsg = buildRoomMessage(extraMessage, Message.MessageType.MT_TEXT.getNumber(), cid);
                imMgr.addMsg(roomMsg, null);
            }
        }
    }

    /**
     * Unlike the builders used by sendIMShare, this keeps the item's own localId and status
     * instead of generating new ones, and it adds the message with addServiceMsgOnly. imItem must
     * be non-null.
     */
    public static IMServiceMessageV1 sendServiceShareMsg(ImMessageItem imItem) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 serviceMsg = buildFakeServiceMessage(GsonUtil.createGson().toJson(imItem.shareData), Message.MessageType.MT_LINK.getNumber(), imItem.localId, imItem.status);
        imMgr.addServiceMsgOnly(serviceMsg);
        return serviceMsg;
    }

    private static IMRoomMessageV1 buildRoomMessage(String content, int type, long cid) {
        IMRoomMessageV1 msg;
        long current = System.currentTimeMillis();

        msg = new IMRoomMessageV1();
        msg.setContent(content);
        msg.setLocal(1);
        msg.setRoomId(cid);
        msg.setCreateDate(current);
        msg.setSend(0);
        msg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setSendStatus(0);
        msg.setType(type);
        // The local id is generated from the message's conversion type and then copied into msgId,
        // so it must be set before setMsgId reads it back.
        msg.setLocalId(BTEngine.singleton().getImMgr().generateLocalId(msg.getConvertType()));
        msg.setMsgId(msg.getLocalId());
        // The time status is computed for this room from the creation time stored above.
        msg.setTimeStatus(BTEngine.singleton().getImMgr().getRoomMsgTimeStatus(cid, current));
        return msg;
    }

    private static IMUserMessageV1 buildUserMessage(String content, int type, long cid) {
        IMUserMessageV1 msg;
        long current = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();

        msg = new IMUserMessageV1();
        msg.setContent(content);
        msg.setLocal(1);
        msg.setToUid(cid);
        msg.setCreateDate(current);
        msg.setSend(0);
        msg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        msg.setSendStatus(0);
        msg.setType(type);
        msg.setLocalId(imMgr.generateLocalId(msg.getConvertType()));
        msg.setMsgId(msg.getLocalId());
        // For user messages, the time status depends on both the sender uid and the recipient cid.
        msg.setTimeStatus(imMgr.getUserMsgTimeStatus(BTEngine.singleton().getUserMgr().getUID(), cid, current));
        return msg;
    }

    private static IMServiceMessageV1 buildServiceMessage(String content, int type) {
        long current = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 serviceMsg = new IMServiceMessageV1();
        serviceMsg.setContent(content);
        serviceMsg.setLocal(1);
        serviceMsg.setCreateDate(current);
        serviceMsg.setSend(0);
        serviceMsg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        serviceMsg.setSendStatus(0);
        serviceMsg.setType(type);
        serviceMsg.setLocalId(imMgr.generateLocalId(serviceMsg.getConvertType()));
        serviceMsg.setMsgId(serviceMsg.getLocalId());
        // Direction 1 and a service type derived from ImMgr.currentServiceType are set only on
        // service messages. The service type is read from a static field, so it follows whichever
        // service is current when the message is built.
        serviceMsg.setDirection(1);
        serviceMsg.setServiceType(IMUtils.getCSServiceTypeValue(ImMgr.currentServiceType));
        serviceMsg.setTimeStatus(imMgr.getServiceMsgTimeStatus(current));
        return serviceMsg;
    }

    private static IMServiceMessageV1 buildFakeServiceMessage(String content, int type, int localId, int sendStatus) {
        long current = System.currentTimeMillis();
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMServiceMessageV1 serviceMsg = new IMServiceMessageV1();
        serviceMsg.setFakeMsg(true);
        serviceMsg.setContent(content);
        // Marked as fake, with local value 10 instead of 1. Its message id and local id both come
        // from the caller, so no id is generated.
        serviceMsg.setLocal(10);
        serviceMsg.setCreateDate(current);
        serviceMsg.setSend(0);
        serviceMsg.setFromUid(BTEngine.singleton().getUserMgr().getUID());
        serviceMsg.setSendStatus(sendStatus);
        serviceMsg.setType(type);
        serviceMsg.setMsgId(localId);
        serviceMsg.setLocalId(localId);
        serviceMsg.setDirection(1);
        serviceMsg.setServiceType(IMUtils.getCSServiceTypeValue(ImMgr.currentServiceType));
        serviceMsg.setTimeStatus(imMgr.getServiceMsgTimeStatus(current));
        return serviceMsg;
    }
}
