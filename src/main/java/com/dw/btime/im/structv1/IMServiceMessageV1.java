/*
 * Builds a service-chat message from either a socket Message.ServiceMessage or a server
 * IMServiceMessage DTO. It adds toUid, direction, serviceType and a fakeMsg flag to the base
 * fields. fromUid holds the agent id. updateState never becomes UPDATE here: it is set to UPGRADE
 * for types ImMgr does not support and otherwise stays at 0, which is FINISH. Both paths set
 * audioPlayState from type 3, and only the socket path asks ImMgr for timeStatus.
 */
package com.dw.btime.im.structv1;

import android.text.TextUtils;

import com.dw.btime.dto.im.IMServiceMessage;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;

public class IMServiceMessageV1 extends IMBaseMsgV1 {
    private long toUid;
    private int direction;
    private int serviceType;
    /**
     * No constructor sets this flag; only setFakeMsg does.
     */
    private boolean fakeMsg = false;

    public IMServiceMessageV1() {
        this.convertType = ConvertType.SERVICE;
    }

    /**
     * status and send are assigned inside the null check, so a null message leaves them at 0,
     * which is CREATE and ME.
     */
    public IMServiceMessageV1(int sendType, int sendStatus, Message.ServiceMessage serviceMessage) {
        this.convertType = ConvertType.SERVICE;
        if (serviceMessage != null) {
            this.msgId = serviceMessage.getMessageId();
            // The agent id becomes the sender id.
            this.fromUid = serviceMessage.getAgentId();
            if (serviceMessage.getServiceType() != null) {
                this.serviceType = serviceMessage.getServiceType().getNumber();
            }
            if (serviceMessage.getDirection() != null) {
                this.direction = serviceMessage.getDirection().getNumber();
            }
            // Takes the user id from the message, while the DTO path uses the logged-in uid.
            this.toUid = serviceMessage.getUserId();
            if (serviceMessage.getMessageType() != null) {
                this.type = serviceMessage.getMessageType().getNumber();
            }
            this.createDate = serviceMessage.getCreateDate();
            if (!TextUtils.isEmpty(serviceMessage.getContent())) {
                this.content = serviceMessage.getContent();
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
            this.postProc = serviceMessage.getPostProc();
            // Worked out by ImMgr from createDate alone, so it has to follow the createDate
            // assignment.
            this.timeStatus = BTEngine.singleton().getImMgr().getServiceMsgTimeStatus(createDate);
        }
    }

    /**
     * Overrides type and direction after the full constructor has run. audioPlayState still comes
     * from the message's own type; only the UPGRADE check runs again on msgType.
     */
    public IMServiceMessageV1(int sendType, int sendStatus, int msgType, int direction, Message.ServiceMessage serviceMessage) {
        this(sendType, sendStatus, serviceMessage);
        this.type = msgType;
        this.direction = direction;
        if (!ImMgr.isSupportMsgType(this.type)) {
            updateState = UpdateState.UPGRADE;
        }
    }


    public IMServiceMessageV1(int sendType, int sendStatus, IMServiceMessage serviceMessage, int timeStatus) {
        this.convertType = ConvertType.SERVICE;
        if (serviceMessage != null) {
            if (serviceMessage.getMid() != null) {
                this.msgId = serviceMessage.getMid();
            }
            // Always the current user's uid, whatever the DTO holds.
            this.toUid = BTEngine.singleton().getUserMgr().getUID();
            if (serviceMessage.getAgentId() != null) {
                this.fromUid = serviceMessage.getAgentId();
            }
            if (serviceMessage.getMessageType() != null) {
                this.type = serviceMessage.getMessageType();
            }
            if (serviceMessage.getCreationDate() != null) {
                this.createDate = serviceMessage.getCreationDate();
            }
            if (!TextUtils.isEmpty(serviceMessage.getContent())) {
                this.content = serviceMessage.getContent();
            }
            if (serviceMessage.getDirection() != null) {
                this.direction = serviceMessage.getDirection();
            }
            if (serviceMessage.getServiceType() != null) {
                this.serviceType = serviceMessage.getServiceType();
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
            this.postProc = serviceMessage.getPostProc() != null ? serviceMessage.getPostProc() : 1;
        }
    }

    public long getToUid() {
        return toUid;
    }

    public void setToUid(long toUid) {
        this.toUid = toUid;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public int getServiceType() {
        return serviceType;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public boolean isFakeMsg() {
        return fakeMsg;
    }

    public void setFakeMsg(boolean fakeMsg) {
        this.fakeMsg = fakeMsg;
    }
}
