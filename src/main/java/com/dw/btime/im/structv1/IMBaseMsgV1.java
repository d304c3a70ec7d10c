/*
 * Holds the shared state of one serializable IM message. Room, service and user messages extend
 * it, and each subclass constructor sets convertType. The subclasses fill these fields either from
 * a socket message or from a server DTO. The int fields hold codes from the nested constant
 * classes rather than enums, so any value outside those sets is carried as it is.
 */
package com.dw.btime.im.structv1;

import java.io.Serializable;

public class IMBaseMsgV1 implements Serializable {
    protected long msgId;
    protected long fromUid;
    protected int type;
    protected int send; // list: SendType
    protected int local;
    protected int convertType; // 消息类型，list： UserMessage为0, RoomMessage为1, ServiceMessage为2
    protected int status; // list: SendStatus
    /**
     * Server-side message status; only the room DTO constructor fills it, and it is kept apart
     * from the send status in status.
     */
    protected int msgStatus;
    protected String content;
    protected long createDate;
    /**
     * The DTO constructors in the subclasses set this to 1 when the server leaves it out.
     */
    protected int postProc;
    /**
     * An int, while msgId is a long.
     */
    protected int localId;
    protected int updateState; //list： UpdateState
    protected int audioPlayState; //list： AudioPlayState
    protected int timeStatus; //list： TimeStatus

    public int getPostProc() {
        return postProc;
    }

    public void setPostProc(int postProc) {
        this.postProc = postProc;
    }

    public int getMsgStatus() {
        return msgStatus;
    }

    public void setMsgStatus(int msgStatus) {
        this.msgStatus = msgStatus;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public long getFromUid() {
        return fromUid;
    }

    public void setFromUid(long fromUid) {
        this.fromUid = fromUid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * Reads and writes the status field under a different name; msgStatus has its own accessors.
     */
    public int getSendStatus() {
        return status;
    }

    public void setSendStatus(int status) {
        this.status = status;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public int getConvertType() {
        return convertType;
    }

    public void setConvertType(int convertType) {
        this.convertType = convertType;
    }

    public int getLocalId() {
        return localId;
    }

    public void setLocalId(int localId) {
        this.localId = localId;
    }

    public int getUpdateState() {
        return updateState;
    }

    public void setUpdateState(int updateState) {
        this.updateState = updateState;
    }

    public int getAudioPlayState() {
        return audioPlayState;
    }

    public void setAudioPlayState(int audioPlayState) {
        this.audioPlayState = audioPlayState;
    }

    public int getTimeStatus() {
        return timeStatus;
    }

    public void setTimeStatus(int timeStatus) {
        this.timeStatus = timeStatus;
    }

    /**
     * The codes match the comment on convertType: 0 for user, 1 for room and 2 for service
     * messages.
     */
    public static class ConvertType {
        public static final int P2P = 0;
        public static final int ROOM = 1;
        public static final int SERVICE = 2;
    }

    public static class SendType {
        public static final int ME = 0;
        public static final int OTHER = 1;
    }

    public static class SendStatus {
        public static final int CREATE = 0;
        public static final int SENDING = 1;
        public static final int SUCCESS = 2;
        public static final int FAILED = 3;
    }

    /**
     * Subclass constructors set UPGRADE whenever ImMgr.isSupportMsgType rejects the type, which
     * overrides FINISH or UPDATE. FINISH is 0, so a field that is never assigned reads as FINISH.
     */
    public static class UpdateState {
        public static final int FINISH = 0;
        public static final int UPDATE = 1;
        public static final int UPGRADE = 2;
    }

    /**
     * Subclass constructors set NOTPLAY for message type 3 and PLAY for every other type.
     */
    public static class AudioPlayState {
        public static final int PLAY = 0;
        public static final int NOTPLAY = 1;
    }

    public static class TimeStatus {
        public static final int NOT_DISPLAY = 0;
        public static final int DISPLAY = 1;
    }
}
