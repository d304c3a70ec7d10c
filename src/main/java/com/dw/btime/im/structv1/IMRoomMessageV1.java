/*
 * Builds a room message from either a socket Message.BaseRoomMessage or a server IMRoomMessage
 * DTO. Both paths copy the ids, type, date and content, set audioPlayState from type 3, and choose
 * FINISH or UPDATE from the type; ImMgr then forces UPGRADE for types it does not support. The
 * socket path asks ImMgr for timeStatus using roomId and createDate, while the DTO path takes
 * timeStatus as an argument and may record an at-me flag in ImMgr. getLimitedMessageContent reads
 * display text out of JSON content.
 */
package com.dw.btime.im.structv1;

import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMRoomMessage;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.message.Message;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;

public class IMRoomMessageV1 extends IMBaseMsgV1 {
    private long roomId;
    /**
     * No constructor here sets this; only setAtUids does.
     */
    private List<Long> atUids;
    /**
     * JSON key that getLimitedMessageContent reads from the content map.
     */
    private static final String LIMITED_MSG_CONTENT = "msgContent";

    /**
     * Sets only convertType and leaves every other field at its default.
     */
    public IMRoomMessageV1() {
        this.convertType = ConvertType.ROOM;
    }

    /**
     * A null roomMessage leaves only convertType, status and send set.
     */
    public IMRoomMessageV1(int sendType, int sendStatus, Message.BaseRoomMessage roomMessage) {
        this.convertType = ConvertType.ROOM;
        this.status = sendStatus;
        this.send = sendType;
        if (roomMessage != null) {
            this.msgId = roomMessage.getMessageId();
            this.roomId = roomMessage.getRoomId();
            this.fromUid = roomMessage.getFromUserId();
            if (roomMessage.getType() != null) {
                this.type = roomMessage.getType().getNumber();
            }
            if (this.type == 3) {
                this.audioPlayState = AudioPlayState.NOTPLAY;
            } else {
                this.audioPlayState = AudioPlayState.PLAY;
            }
            this.createDate = roomMessage.getCreateDate();
            if (!TextUtils.isEmpty(roomMessage.getContent())) {
                // Only non-empty content reaches this choice; empty content leaves updateState at
                // 0 (FINISH) and content null. Types 4, 8, 9, 16 and 17 get UPDATE. Type 18 gets
                // FINISH when sent by ME and UPDATE otherwise, so type 18 from OTHER gives UPDATE.
                // Unlike the DTO constructor, type 15 falls through to FINISH here.
                if (this.type == 4 ||
                        this.type == 8 ||
                        this.type == 9 ||
                        this.type == 16 ||
                        this.type == 17) {
                    this.updateState = UpdateState.UPDATE;
                } else if (this.type == 18) {
                    if(sendType == SendType.ME){
                        this.updateState = UpdateState.FINISH;
                    } else{
                        this.updateState = UpdateState.UPDATE;
                    }
                } else {
                    this.updateState = UpdateState.FINISH;
                }
                this.content = roomMessage.getContent();
            }
            // Runs after the choice above, and even when content is empty, so an unsupported type
            // always ends as UPGRADE.
            if (!ImMgr.isSupportMsgType(this.type)) {
                updateState = UpdateState.UPGRADE;
            }
            this.postProc = roomMessage.getPostProc();
            // Depends on roomId and createDate, so it has to come after both are assigned.
            this.timeStatus = BTEngine.singleton().getImMgr().getRoomMsgTimeStatus(roomId, createDate);
        }
    }

    /**
     * Replaces the type after the full constructor has run. audioPlayState and the FINISH/UPDATE
     * choice still come from the message's own type; only the UPGRADE check runs again on msgType.
     */
    public IMRoomMessageV1(int sendType, int sendStatus, int msgType, Message.BaseRoomMessage roomMessage) {
        this(sendType, sendStatus, roomMessage);
        this.type = msgType;
        if (!ImMgr.isSupportMsgType(this.type)) {
            updateState = UpdateState.UPGRADE;
        }
    }


    public IMRoomMessageV1(int sendType, int sendStatus, IMRoomMessage roomMessage, int timeStatus) {
        this.convertType = ConvertType.ROOM;
        this.status = sendStatus;
        this.send = sendType;
        if (roomMessage != null) {
            if (roomMessage.getStatus() != null) {
                this.msgStatus = roomMessage.getStatus();
            }
            if (roomMessage.getMid() != null) {
                this.msgId = roomMessage.getMid();
            }
            if (roomMessage.getRoomId() != null) {
                this.roomId = roomMessage.getRoomId();
            }
            // Side effect: tells ImMgr this room has an at-me message. It reads roomId, so it has
            // to come after the roomId assignment.
            if (roomMessage.getAtMe() != null && roomMessage.getAtMe()) {
                BTEngine.singleton().getImMgr().setAtMe(1, roomId, true);
            }
            if (roomMessage.getCreatedBy() != null) {
                this.fromUid = roomMessage.getCreatedBy();
            }
            if (roomMessage.getType() != null) {
                this.type = roomMessage.getType();
            }
            if (roomMessage.getCreationDate() != null) {
                this.createDate = roomMessage.getCreationDate();
            }
            if (this.type == 3) {
                this.audioPlayState = AudioPlayState.NOTPLAY;
            } else {
                this.audioPlayState = AudioPlayState.PLAY;
            }
            // Copied even when empty or null, unlike the socket path.
            this.content = roomMessage.getContent();
            // Here types 15 and 18 get UPDATE no matter who sent the message.
            switch (this.type) {
                case 4:
                case 8:
                case 9:
                case 15:
                case 16:
                case 17:
                case 18:
                    this.updateState = UpdateState.UPDATE;
                    break;
                default:
                    this.updateState = UpdateState.FINISH;
                    break;
            }
            if (!ImMgr.isSupportMsgType(this.type)) {
                updateState = UpdateState.UPGRADE;
            }
            this.timeStatus = timeStatus;
            this.postProc = roomMessage.getPostProc() != null ? roomMessage.getPostProc() : 1;
        }
    }

    public long getRoomId() {
        return roomId;
    }

    public void setRoomId(long roomId) {
        this.roomId = roomId;
    }

    public List<Long> getAtUids() {
        return atUids;
    }

    public void setAtUids(List<Long> atUids) {
        this.atUids = atUids;
    }

    /**
     * Parses content as a JSON map of string to string and returns its msgContent value; parse
     * errors are printed and swallowed. An empty or missing value falls back to the limited-room
     * tip string, so {"msgContent":"hi"} gives "hi" and {"a":"b"} gives the tip. If loading the
     * string resource also throws, the result is "" or null.
     */
    public static String getLimitedMessageContent(String content) {
        String msg = "";
        try {
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            HashMap<String, String> map = (HashMap<String, String>) GsonUtil.convertJsonToObj(content, type);
            if (map != null) {
                msg = map.get(LIMITED_MSG_CONTENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(msg)) {
            try {
                msg = BTEngine.singleton().getContext().getResources().getString(R.string.str_im_room_limited_tip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return msg;
    }

}
