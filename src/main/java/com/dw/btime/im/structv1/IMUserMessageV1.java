/*
 * Builds a one-to-one message from either a socket Message.BaseUserMessage or a server
 * IMUserMessage DTO. The socket path sets toUid to the logged-in uid whatever sendType is, and
 * asks ImMgr for timeStatus using the sender, receiver and date. The DTO path copies both user ids
 * from the DTO and takes timeStatus as an argument. Both paths set audioPlayState from type 3 and
 * set UPGRADE for types ImMgr does not support.
 */
package com.dw.btime.im.structv1;

import android.text.TextUtils;

import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;

public class IMUserMessageV1 extends IMBaseMsgV1 {
    private long toUid;

    public IMUserMessageV1() {
        this.convertType = ConvertType.P2P;
    }

    public IMUserMessageV1(int sendType, int sendStatus, Message.BaseUserMessage baseUserMessage) {
        this.convertType = ConvertType.P2P;
        // A null message leaves every field except convertType at its default, including status
        // and send.
        if (baseUserMessage != null) {
            this.msgId = baseUserMessage.getMessageId();
            this.toUid = BTEngine.singleton().getUserMgr().getUID();
            this.fromUid = baseUserMessage.getFromUserId();
            if (baseUserMessage.getType() != null) {
                this.type = baseUserMessage.getType().getNumber();
            }
            this.createDate = baseUserMessage.getCreateDate();
            if (!TextUtils.isEmpty(baseUserMessage.getContent())) {
                this.content = baseUserMessage.getContent();
            }
            this.status = sendStatus;
            this.send = sendType;
            if (this.type == 3) {
                this.audioPlayState = AudioPlayState.NOTPLAY;
            } else {
                this.audioPlayState = AudioPlayState.PLAY;
            }
            if (!ImMgr.isSupportMsgType(this.type)) {
                updateState = UpdateState.UPGRADE;
            }
            this.postProc = baseUserMessage.getPostProc();
            // Reads fromUid, toUid and createDate, so it has to come after all three are assigned.
            this.timeStatus = BTEngine.singleton().getImMgr().getUserMsgTimeStatus(fromUid, toUid, createDate);
        }
    }

    /**
     * Replaces the type after the full constructor has run. audioPlayState still comes from the
     * message's own type; only the UPGRADE check runs again on msgType.
     */
    public IMUserMessageV1(int sendType, int sendStatus, int msgType, Message.BaseUserMessage baseUserMessage) {
        this(sendType,sendStatus,baseUserMessage);
        this.type = msgType;
        if (!ImMgr.isSupportMsgType(this.type)) {
            updateState = UpdateState.UPGRADE;
        }
    }

    /**
     * Unlike the socket path, toUid comes from the DTO and stays 0 when the DTO leaves it null.
     */
    public IMUserMessageV1(int sendType, int sendStatus, IMUserMessage userMessage, int timeStatus) {
        this.convertType = ConvertType.P2P;
        if (userMessage != null) {
            if (userMessage.getMid() != null) {
                this.msgId = userMessage.getMid();
            }
            if (userMessage.getToUser() != null) {
                this.toUid = userMessage.getToUser();
            }
            if (userMessage.getFromUser() != null) {
                this.fromUid = userMessage.getFromUser();
            }
            if (userMessage.getType() != null) {
                this.type = userMessage.getType();
            }
            if (userMessage.getCreationDate() != null) {
                this.createDate = userMessage.getCreationDate();
            }
            if (!TextUtils.isEmpty(userMessage.getContent())) {
                this.content = userMessage.getContent();
            }
            this.status = sendStatus;
            this.send = sendType;
            if (this.type == 3) {
                this.audioPlayState = AudioPlayState.NOTPLAY;
            } else {
                this.audioPlayState = AudioPlayState.PLAY;
            }
            if (!ImMgr.isSupportMsgType(this.type)) {
                updateState = UpdateState.UPGRADE;
            }
            this.timeStatus = timeStatus;
            // Set to 1 when the DTO leaves it null.
            this.postProc = userMessage.getPostProc() != null ? userMessage.getPostProc() : 1;
        }
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }
}
