/*
 * Handles group-room chat traffic on a background runnable, in a mode chosen by topic. Topic 5
 * pulls unread room messages from the server in pages, and topic 2 handles one MQTT push decoded
 * as a protobuf room message. Both paths store rooms, messages and room users through the DAO
 * singletons and the ImMgr caches. They then rebuild tip text for system messages from the room
 * user list, refresh the conversation record and post notifications. The roomId field is the state
 * all helpers share, so it must hold the right room before any helper runs. Any other topic does
 * nothing.
 */
package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomMessage;
import com.dw.btime.dto.im.IMRoomMessageListRes;
import com.dw.btime.dto.im.IMRoomRes;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMRoomUserListRes;
import com.dw.btime.dto.im.Room;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomUserDao;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * Runnable for one room. It either pages unread messages for a known room (topic 5) or handles a
 * single pushed message whose room comes from the payload (topic 2).
 */
public class RoomMsgRunnable extends BaseMsgRunnable {
    private static final String TAG = RoomMsgRunnable.class.getSimpleName();
    /**
     * Room every helper works on: saveRoom, syncRoomUsers, refreshUpdatedMessages,
     * refreshPendingContents and saveRecord all read it instead of taking a parameter. It is set
     * by the pull constructor or, for pushes, from the parsed message before any helper is called.
     */
    private long roomId;

    /**
     * Pull constructor: lastUpdateTime becomes the base class lastTime, which is the starting
     * point of the first unread request.
     */
    public RoomMsgRunnable(Context context, int topic, long roomId, long lastUpdateTime, MsgHandlingCenterListener msgHandlingCenterListener) {
        super(context, topic, lastUpdateTime, msgHandlingCenterListener);
        this.roomId = roomId;
    }

    /**
     * Push constructor: roomId stays 0 here and is filled in from the decoded payload inside run.
     */
    public RoomMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener msgHandlingCenterListener) {
        super(context, topic, message, msgHandlingCenterListener);
    }

    @Override
    public void run() {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        // Topic 5: page through unread messages for roomId, starting from lastTime.
        if(topic == 5) {
            // Room info is asked for on every request until one response actually carries a room.
            // After that the flag stays false.
            boolean gotRoomInfo = true;
            int size = 0;
            long lastReceiveMsgTime = lastTime;
            IMRoom imRoom = null;
            // Starts true. It turns false as soon as any batch filters down to no displayable
            // message and then stays false for the rest of the loop, which stops the record from
            // being saved at the end.
            boolean hasNewMsg = true;

            do {
                // Each pass asks for messages after lastReceiveMsgTime. The loop condition below
                // re-enters while the raw batch holds 100 or more entries.
                IMRoomMessageListRes result = imMgr.requestUnReadRoomMsgSync(roomId, lastReceiveMsgTime, gotRoomInfo);
                List<IMRoomMessage> imRoomMessages = null;
                if(result != null) {
                    imRoom = result.getImRoom();
                    if(imRoom != null) {
                        saveRoom(imRoom);
                        gotRoomInfo = false;
                    }
                    imRoomMessages = result.getList();
                }

                // size is taken from the raw batch, before dropUnwantedMessages removes entries.
                // The loop condition and needSyncRoomUser both rely on this count.
                size = ArrayUtils.getSize(imRoomMessages);
                if(size > 0 && imRoomMessages != null) {
                    // The paging cursor comes from the last raw entry, even if that entry is
                    // dropped later. This lets the next request move past dropped messages. If the
                    // last entry is null, the cursor is not advanced.
                    IMRoomMessage last = imRoomMessages.get(imRoomMessages.size() - 1);

                    if(last != null) {
                        // Update the last received message time
                        lastReceiveMsgTime = System.currentTimeMillis();
                        if(last.getCreationDate() != null) {
                            lastReceiveMsgTime = last.getCreationDate();
                        }

                        if(last.getRoomId() != null) {
                            imMgr.setLastReceivedMsgTime(1, last.getRoomId(), lastReceiveMsgTime, true);
                        }
                    }

                    // Mutates the list in place. Everything below works only on what survives.
                    dropUnwantedMessages(imRoomMessages);

                    // For example, 5 surviving messages with 1 already read and 1 tip give
                    // numUnread 3.
                    int numUnread = countUnreadMessages(imRoomMessages);
                    if(numUnread > 0) {
                        // Add unread count
                        imMgr.addIMUnReadCount(1, roomId, numUnread);
                    }

                    // Some messages are tips or already read
                    boolean needSyncRoomUser = (numUnread < size);

                    imRoomMessages = filterDisplayMessages(imRoomMessages);
                    if(imRoomMessages == null || imRoomMessages.isEmpty()) {
                        hasNewMsg = false;
                    }

                    // Gap flags continue from the newest stored message. With none stored, the
                    // base is 0, so the first message is flagged.
                    long lastShowMsgTime = 0;
                    IMRoomMessageV1 lastMsg = IMRoomMsgV1Dao.Instance().queryLastWithTime(roomId);
                    if(lastMsg != null) {
                        lastShowMsgTime = lastMsg.getCreateDate();
                    }

                    List<IMRoomMessageV1> imRoomMessageV1s = convertMessages(imRoomMessages, lastShowMsgTime);
                    // Apply revoke messages to their targets; the other messages are collected for insertion
                    List<IMRoomMessageV1> revokeResults = new ArrayList<>();
                    // Returns the displayable list: normal messages plus revoke targets.
                    // revokeResults receives the same normal message objects, so those rows are
                    // the ones inserted below, already carrying any revoke rewrite done in this
                    // batch.
                    imRoomMessageV1s = separateRevokedMessages(imRoomMessageV1s, revokeResults);

                    if(needSyncRoomUser) {
                        // Syncing users first lets the tip text built next find names of members
                        // who just joined.
                        syncRoomUsers(null);
                    }

                    // Fills tip text in memory only. Rows taken from the database are rewritten
                    // later by refreshUpdatedMessages.
                    refreshPendingContents(imRoomMessageV1s);

                    // Hand the messages over to the message looper
                    if(imRoomMessageV1s != null && !imRoomMessageV1s.isEmpty()) {
                        postUnreadMessages(1, imRoomMessageV1s);
                    }

                    if(!revokeResults.isEmpty()) {
                        // Inserted after the list is posted to the looper. The posted objects and
                        // the inserted rows are the same instances.
                        IMRoomMsgV1Dao.Instance().insertList(revokeResults);
                    }

                    // Send confirmation to the server which we have already received the message.
                    IMRoomMessageV1 room_mid = IMRoomMsgV1Dao.Instance().queryLastReceived(roomId);
                    if(room_mid != null ) {
                        imMgr.sendReadRoomMsg(room_mid);
                    } else {
                        imMgr.sendReadRoomMsgWithoutLastDate(roomId);
                    }
                } else {
                    // Nothing came back in this batch. Size is 0, so the loop ends after this
                    // confirmation.
                    imMgr.sendReadRoomMsgWithoutLastDate(roomId);
                }
            } while (size >= 100);

            if(imRoom == null) {
                // No response in any pass carried a room, so fall back to the local row or a
                // network fetch.
                imRoom = loadRoom(roomId);
            }

            // Refresh contents of messages that still need an update
            refreshUpdatedMessages();

            if(hasNewMsg) {
                saveRecord(imRoom);
            }

            notifyUnreadMsgGetted(1, roomId);
            imMgr.postRecordStatusNotification(true);
        } else if (topic == 2) {
            if(message == null) {
                return;
            }

            byte[] payload = message.getPayload();
            if(payload != null) {
                Message.BaseRoomMessage baseRoomMessage = null;
                Message.BaseRoomMessage partialMessage = null;
                int type = -1;
                int extType = -1;
                boolean isPostProc = false;
                // A full parse is tried first. If it fails, the partly parsed message may still be
                // used below.
                try {
                    baseRoomMessage = Message.BaseRoomMessage.parseFrom(payload);
                } catch (InvalidProtocolBufferException ex) {
                    ex.printStackTrace();
                    partialMessage = extractPartialMessage(ex);
                    if(partialMessage != null) {
                        int postProc = partialMessage.getPostProc();
                        // A partial message is used only when its postProc value is supported and
                        // nonzero. postProc 1 marks it for post-processing even if its type is not
                        // recognised.
                        if(IMUtils.isSupportPostProc(postProc) && postProc != 0) {
                            // Type and extType are read from the raw unknown fields 3 and 7. At
                            // least one of them must be present, or the partial message is
                            // rejected.
                            type = getUnknownFieldThree(partialMessage);
                            extType = getUnknownFieldSeven(partialMessage);
                            isPostProc = (postProc == 1);
                            if(type >= 0 || extType >= 0) {
                                // Part of the message is accessible for processing.
                                baseRoomMessage = partialMessage;
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                if(baseRoomMessage == null) {
                    // A partial message that could not be processed is still acknowledged as read,
                    // by room and creation date.
                    if(partialMessage != null) {
                        // Needs to send confirmation for read.
                        imMgr.sendReadRoomMsgImmediately(partialMessage.getRoomId(), partialMessage.getCreateDate());
                    }
                    return;
                }

                // A type present in the parsed message wins over the value from the unknown
                // fields. A type field that yields null maps to -1.
                type = baseRoomMessage.hasType() ? (baseRoomMessage.getType() == null ? -1 : baseRoomMessage.getType().getNumber()) : type;
                // Revoke messages skip this duplicate check. Every other message whose server id
                // is already stored locally is ignored.
                if(type != Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {
                    // Check for existence to avoid reprocessing when message reattempts to get through
                    long localId = IMRoomMsgV1Dao.Instance().queryId(baseRoomMessage.getRoomId(), baseRoomMessage.getMessageId());
                    if(localId > 0) {
                        return;
                    }
                }
                // When the room has no stored message yet, the manager is asked to store earlier
                // messages, given this message's id.
                if(IMRoomMsgV1Dao.Instance().queryLast(baseRoomMessage.getRoomId()) == null) {
                    imMgr.storeEarlierMessages(1, baseRoomMessage.getRoomId(), baseRoomMessage.getMessageId());
                }

                // Same rule as for type: a parsed extType wins over the unknown-field value, and
                // null maps to -1.
                extType = baseRoomMessage.hasExtType() ? (baseRoomMessage.getExtType() == null ? -1 : baseRoomMessage.getExtType().getNumber()) : extType;

                // Setting default values
                boolean saveRecord = true;
                boolean parseAtUser = false;
                boolean postRoomUserUpdate = false;
                boolean postRoomInfoUpdate = false;
                boolean postMsgUpdate = false;

                // Must run before saveRoom and the other helpers, because they all read this
                // field.
                roomId = baseRoomMessage.getRoomId();
                IMRoom room = null;
                // Room info can arrive as JSON in extInfo. It is merged onto the stored room
                // before the message is handled, so branches below see the new data.
                if(extType == Message.ExtType.ET_ROOM_INFO_VALUE) {
                    // Parse out room information
                    Room r = parseRoom(baseRoomMessage.getExtInfo());
                    room = toIMRoom(r);
                    saveRoom(room);
                }
                IMRoomMessageV1 roomMsg = null;

                boolean myself = (baseRoomMessage.getFromUserId() == BTEngine.singleton().getUserMgr().getUID());
                if(type == Message.MessageType.MT_KICK_OUT.getNumber()) {
                    String content = baseRoomMessage.getContent();
                    // Checks whether the current user's id appears as a whole number in the
                    // content, which decides whether this user was the one removed.
                    boolean mentioned = containsUserId(content, BTEngine.singleton().getUserMgr().getUID());
                    // The kick message is stored only when this user sent it or is named in it.
                    // Otherwise only notifications follow.
                    if(myself || mentioned) {
                        roomMsg = new IMRoomMessageV1(myself ? 0 : 1, 2, baseRoomMessage);
                        IMRoomMsgV1Dao.Instance().insert(roomMsg);
                        if(mentioned) {
                            // room is non-null only when this push carried room info. saveRoom
                            // returns at once on null.
                            if(room != null) {
                                room.setUserRoomSaved(0);
                                room.setProcess(0);
                            }
                            saveRoom(room);
                            // If the manager returns no cached user, the local row is deleted. If
                            // it returns one, that returned entry is written back instead.
                            IMRoomUser iud = imMgr.removeRoomUser(roomId, BTEngine.singleton().getUserMgr().getUID());
                            if(iud == null) {
                                IMRoomUserDao.Instance().delete(roomId, BTEngine.singleton().getUserMgr().getUID());
                            } else {
                                IMRoomUserDao.Instance().update(iud);
                            }

                            // Removed from the room, so its receive cursor and notice cache are
                            // cleared.
                            imMgr.clearLastReceivedMsgTime(1, baseRoomMessage.getRoomId());
                            // Delete notice room list caches
                            imMgr.deleteNoticeRoomListCache(baseRoomMessage.getRoomId());
                        }
                    }
                    postMsgUpdate = true;
                    postRoomInfoUpdate = true;
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_LEAVE_ROOM.getNumber()) {
                    // Leave and user-info updates only refresh room or user data and create no
                    // record entry.
                    saveRecord = false;
                    postRoomInfoUpdate = true;
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_UPDATE_ROOM_USER_INFO.getNumber()) {
                    saveRecord = false;
                    postRoomUserUpdate = true;
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_USER_NOT_IN_ROOM.getNumber()) {
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_UPDATE_ROOM_INFO.getNumber()) {
                    postRoomInfoUpdate = true;
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_JOIN_ROOM.getNumber() ||
                        type == Message.MessageType.MT_UPDATE_ROOM_NAME.getNumber() ||
                        type == Message.MessageType.MT_ABDICATE_ROOM_OWNER.getNumber()) {
                    // Only join messages carry ids of added users to announce after the user sync.
                    parseAtUser = (type == Message.MessageType.MT_JOIN_ROOM.getNumber());
                    roomMsg = new IMRoomMessageV1(myself ? 0 : 1, 2, baseRoomMessage);
                    IMRoomMsgV1Dao.Instance().insert(roomMsg);
                    postRoomInfoUpdate = true;
                    postMsgUpdate = true;
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_USER_REVOKE_MESSAGE.getNumber()) {
                    String content = baseRoomMessage.getContent();
                    if(!TextUtils.isEmpty(content)) {
                        // Content holds the server id of the revoked message. It is flagged for
                        // update and retyped as revoke so its tip is rebuilt below. If it is not
                        // stored locally, nothing changes and no record update follows.
                        roomMsg = IMRoomMsgV1Dao.Instance().query(V.toLong(content));
                        if (roomMsg == null) {
                            saveRecord = false;
                        } else {
                            roomMsg.setUpdateState(1);
                            roomMsg.setType(type);
                            IMRoomMsgV1Dao.Instance().update(roomMsg);
                        }
                    }
                    isPostProc = true;
                } else if(type == 17) {
                    // Save the record only while in the room
                    saveRecord = imMgr.isInRoom(roomId);
                    roomMsg = new IMRoomMessageV1(myself ? 0 : 1, 2, baseRoomMessage);
                    IMRoomMsgV1Dao.Instance().insert(roomMsg);
                    if(!TextUtils.isEmpty(baseRoomMessage.getContent())) {
                        // Update the send status of the message referenced by the content
                        long targetMsgId = V.toLong(baseRoomMessage.getContent());
                        IMRoomMessageV1 targetMsg = IMRoomMsgV1Dao.Instance().query(targetMsgId);
                        if(targetMsg != null) {
                            targetMsg.setSendStatus(3);
                            targetMsg.setMsgId(targetMsg.getLocalId());
                            imMgr.postMsgStatusNotification(3, targetMsg.getLocalId(), targetMsgId, true, true);
                            IMRoomMsgV1Dao.Instance().updateByMsgId(targetMsgId, targetMsg);
                        }
                    }
                    postMsgUpdate = true;
                    isPostProc = true;
                } else if(type == 25) {
                    // Save the record only while in the room
                    saveRecord = imMgr.isInRoom(roomId);
                    roomMsg = new IMRoomMessageV1(myself ? 0 : 1, 2, baseRoomMessage);
                    IMRoomMsgV1Dao.Instance().insert(roomMsg);
                    postMsgUpdate = true;
                    isPostProc = true;
                } else if(type == Message.MessageType.MT_JOINROOM_INITIATIVE.getNumber()) {
                    roomMsg = new IMRoomMessageV1(myself ? 0 : 1, 2, baseRoomMessage);
                    IMRoomMsgV1Dao.Instance().insert(roomMsg);
                    postRoomInfoUpdate = true;
                    postMsgUpdate = true;
                    isPostProc = true;
                } else {
                    // A partial message has no parsed type field, so the constructor that takes
                    // the recovered type is used.
                    roomMsg = (partialMessage != null) ? new IMRoomMessageV1(myself ? 0 : 1, 2, type, baseRoomMessage) : new IMRoomMessageV1(myself ? 0 : 1, 2, baseRoomMessage);
                    IMRoomMsgV1Dao.Instance().insert(roomMsg);
                    postMsgUpdate = true;
                    // Only ordinary messages can set the at-me mark for the room.
                    if(baseRoomMessage.getAtMe()) {
                        imMgr.setAtMe(1, roomId, true);
                    }
                }

                List<IMRoomUser> users =  IMRoomUserDao.Instance().queryList(roomId);
                // True when the room has no stored users. Then users are synced even for a plain
                // message.
                boolean roomUsers = (users == null || users.isEmpty());

                if(isPostProc || roomUsers) {
                    List<Long> atIds = null;
                    if(parseAtUser && roomMsg != null && !TextUtils.isEmpty(roomMsg.getContent())) {
                        // Ids are taken from the stored message content, and are passed on so an
                        // added-user notification follows the sync.
                        atIds = imMgr.transContentToUidList(roomMsg.getContent());
                    }
                    syncRoomUsers(atIds);
                }

                if(room == null) {
                    room = loadRoom(roomId);
                }

                // Runs after the user sync and room load, so the new owner is written onto the
                // current room row.
                if(type == Message.MessageType.MT_ABDICATE_ROOM_OWNER.getNumber()) {
                    // The content holds the id of the new room owner
                    setRoomOwner(room, baseRoomMessage.getContent());
                }

                // Refresh contents of messages that still need an update
                refreshUpdatedMessages();

                if(saveRecord) {
                    saveRecord(room);
                }

                // Only messages not marked for post-processing raise a local notification and add
                // one unread.
                if(!isPostProc) {
                    // Handling received room messages (displaying as a notification bar)
                    IMUtils.showIMLocalNotification(context, roomMsg, baseRoomMessage.getAtMe());

                    if(roomMsg != null) {
                        // Add an unread message count
                        imMgr.addIMUnReadCount(1, roomMsg.getRoomId(), 1);
                        imMgr.postRedCountUpdateNotification();
                    }
                } else {
                    // A revoke lowers the unread count by one only when the revoked message lies
                    // after the last read one and the count is still positive.
                    if(type == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE && roomMsg != null) {
                        IMRoomMessageV1 msg = IMRoomMsgV1Dao.Instance().query(roomMsg.getMsgId());
                        if(imMgr.getIMUnReadCount(1, roomId) > 0 &&
                                isUnreadMessage(roomId, msg)) {
                            // Subtract 1 from the unread message count
                            imMgr.minusIMUnReadCount(1, roomMsg.getRoomId(), 1);
                            imMgr.postRedCountUpdateNotification();
                        }

                        imMgr.postMsgRevokeNotification(1, msg);
                    }
                }

                if(postRoomUserUpdate) {
                    imMgr.postRoomUserUpdateNotification(roomId, baseRoomMessage.getFromUserId());
                }

                if(postRoomInfoUpdate) {
                    imMgr.postRoomInfoUpdateNotification();
                }

                if(postMsgUpdate) {
                    // Re-read so the notification carries content rebuilt and saved by
                    // refreshUpdatedMessages.
                    if(roomMsg != null && isPostProc) {
                        roomMsg = IMRoomMsgV1Dao.Instance().query(roomMsg.getMsgId());
                    }
                    if(roomMsg != null) {
                        imMgr.postMsgUpdateNotification(1, roomMsg);
                    }
                }

                imMgr.postRecordStatusNotification(!myself);

                // Record the receive time and schedule the read confirmation.
                if(!myself) {
                    imMgr.setLastReceivedMsgTime(1, baseRoomMessage.getRoomId(), baseRoomMessage.getCreateDate(), false);
                    imMgr.sendRoomMsgReadForDelay(baseRoomMessage.getRoomId());
                }
            }
        }
    }

    /**
     * Returns the stored room if present. Otherwise it fetches the room synchronously, saves it
     * and returns it. It returns null when both fail.
     */
    private IMRoom loadRoom(long roomId) {
        IMRoom room = IMRoomDao.Instance().query(roomId);
        if(room != null) {
            return room;
        }

        IMRoomRes res = BTEngine.singleton().getImMgr().requestIMRoomSync(roomId);
        if(res != null) {
            room = res.getRoom();
            saveRoom(room);
        }
        return room;
    }

    /**
     * Incremental user sync. The stored last time is sent, and the response start time becomes the
     * next cursor, with null stored as 0. With a cursor of 0 or less, the stored list is fully
     * replaced. Otherwise each user is updated, or inserted when no row or cache entry matches.
     */
    private void syncRoomUsers(List<Long> ids) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long userUpdateTime = imMgr.getRoomUserLastTime(roomId);
        IMRoomUserListRes res = imMgr.requestUserListSync(roomId, userUpdateTime);
        if(res != null) {
            imMgr.updateRoomUserLastTime(roomId, res.getStartTime() == null ? 0 : res.getStartTime());

            List<IMRoomUser> users = res.getList();
            if(users != null) {
                // Full replace: deleting before inserting keeps members who left from lingering in
                // the stored list.
                if(userUpdateTime <= 0) {
                    IMRoomUserDao.Instance().deleteAll(roomId);
                    IMRoomUserDao.Instance().insertList(users);
                    imMgr.updateRoomUserList(roomId, users);
                } else {
                    for(IMRoomUser u : users) {
                        if(u == null) {
                            continue;
                        }

                        // An update count of 0 or less means no row existed, so the user is
                        // inserted.
                        if(IMRoomUserDao.Instance().update(u) <= 0) {
                            IMRoomUserDao.Instance().insert(u);
                        }

                        if(!imMgr.updateRoomUser(roomId, u)) {
                            imMgr.addRoomUser(roomId, u);
                        }
                    }
                }

                // The added-user notification is sent only when the response had a user list and
                // ids were given.
                if(ids != null) {
                    imMgr.postRoomAddUserUpdateNotification(roomId, ids);
                }
            }
        }
    }

    /**
     * Decodes JSON room info with Gson. Empty or malformed input gives null.
     */
    private Room parseRoom(String roomStr) {
        if (TextUtils.isEmpty(roomStr)) {
            return null;
        }
        Room room = null;
        try {
            room = GsonUtil.createGson().fromJson(roomStr, Room.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return room;
    }

    /**
     * Merges the parsed room onto the stored row for the same id, or onto a new object. Only
     * non-null numbers and non-empty strings overwrite, so a partial update keeps older values. A
     * room without an id gives null.
     */
    private IMRoom toIMRoom(Room room) {
        if (room == null || room.getRoomId() == null) {
            return null;
        }
        IMRoom imRoom = IMRoomDao.Instance().query(room.getRoomId());
        if (imRoom == null) {
            imRoom = new IMRoom();
        }
        if (room.getRoomId() != null) {
            imRoom.setRoomId(room.getRoomId());
        }
        if (!TextUtils.isEmpty(room.getName())) {
            imRoom.setName(room.getName());
        }
        if (room.getCapacity() != null) {
            imRoom.setCapacity(room.getCapacity());
        }
        if (!TextUtils.isEmpty(room.getDescription())) {
            imRoom.setDescription(room.getDescription());
        }
        if (room.getCreationDate() != null) {
            imRoom.setCreationDate(new Date(room.getCreationDate()));
        }
        if (room.getCreatedBy() != null) {
            imRoom.setCreatedBy(room.getCreatedBy());
        }
        if (!TextUtils.isEmpty(room.getNotice())) {
            imRoom.setNotice(room.getNotice());
        }
        if (!TextUtils.isEmpty(room.getSecret())) {
            imRoom.setSecret(room.getSecret());
        }
        if (room.getSize() != null) {
            imRoom.setSize(room.getSize());
        }
        if (!TextUtils.isEmpty(room.getLocation())) {
            imRoom.setLocation(room.getLocation());
        }
        if (!TextUtils.isEmpty(room.getAvatar())) {
            imRoom.setAvatar(room.getAvatar());
        }
        if(room.getType() != null) {
            imRoom.setType(room.getType());
        }

        return imRoom;
    }

    /**
     * Walks backwards so each removal leaves the unvisited lower indexes in place. It removes
     * nulls, messages created by the current user, messages already stored, and those IMUtils
     * marks for dropping.
     */
    private void dropUnwantedMessages(List<IMRoomMessage> imRoomMessages) {
        if(imRoomMessages == null || imRoomMessages.isEmpty()) {
            return;
        }

        for(int i = imRoomMessages.size() - 1; i >= 0; i--) {
            IMRoomMessage m = imRoomMessages.get(i);
            // Drop own, already stored and droppable messages
            if(m == null ||
                    (m.getCreatedBy() != null && m.getCreatedBy() == BTEngine.singleton().getUserMgr().getUID()) ||
                    (m.getMid() != null && hasLocalMessage(m.getMid())) ||
                    (IMUtils.needDropMessage(m))) {
                imRoomMessages.remove(i);
            }
        }
    }

    /**
     * Starts from the list size and subtracts one for each null entry, read message, tip type or
     * tip postProc value.
     */
    private int countUnreadMessages(List<IMRoomMessage> imRoomMessages) {
        if(imRoomMessages == null || imRoomMessages.isEmpty()) {
            return 0;
        }

        int numUnread = imRoomMessages.size();
        for(IMRoomMessage msg : imRoomMessages) {
            if(msg == null || isMessageRead(msg) ||
                    (msg.getType() != null && isTips(msg.getType())) ||
                    (msg.getPostProc() != null && IMUtils.isTipPostProc(msg.getPostProc()))) {
                numUnread -= 1;
            }
        }
        return numUnread;
    }

    /**
     * Status 1 counts as read. A null status counts as unread.
     */
    private boolean isMessageRead(IMRoomMessage m) {
        return m != null && m.getStatus() != null && m.getStatus() == 1;
    }

    /**
     * Keeps only typed messages that are not kick, leave, user-info or room-info updates. It
     * returns a new list, or null when the input is empty.
     */
    private List<IMRoomMessage> filterDisplayMessages(List<IMRoomMessage> imRoomMessages) {
        if(imRoomMessages == null || imRoomMessages.isEmpty()) {
            return null;
        }

        List<IMRoomMessage> filterResults = new ArrayList<>();
        for(int i = 0; i < imRoomMessages.size(); i++) {
            IMRoomMessage m = imRoomMessages.get(i);
            // Skip messages without a type and those of types 9, 5, 10 and 19
            if(m != null &&
                    m.getType() != null &&
                    m.getType() != Message.MessageType.MT_KICK_OUT_VALUE &&
                    m.getType() != Message.MessageType.MT_LEAVE_ROOM_VALUE &&
                    m.getType() != Message.MessageType.MT_UPDATE_ROOM_USER_INFO_VALUE &&
                    m.getType() != Message.MessageType.MT_UPDATE_ROOM_INFO_VALUE) {
                filterResults.add(m);
            }
        }

        return filterResults;
    }

    /**
     * Converts to stored messages and flags a time gap. A message is flagged when it is at least
     * 300000 ms after the last flagged time, and only a flagged message moves that base. For
     * example, with base 1000000, times 1100000, 1400000 and 1500000 flag only 1400000. A missing
     * creation date uses the current time.
     */
    private List<IMRoomMessageV1> convertMessages(List<IMRoomMessage> imRoomMessages, long lastMsgTime) {
        if(imRoomMessages == null || imRoomMessages.isEmpty()) {
            return null;
        }

        List<IMRoomMessageV1> results = null;
        long creationTime = lastMsgTime;
        for(int i = 0; i < imRoomMessages.size(); i++) {
            IMRoomMessage m = imRoomMessages.get(i);
            if(m != null) {
                long tempTime = System.currentTimeMillis();
                if(m.getCreationDate() != null) {
                    tempTime = m.getCreationDate();
                }

                boolean isGap = false;
                // Flag a gap of five minutes or more since the last flagged message
                if((tempTime - creationTime) >= 300000) {
                    creationTime = tempTime;
                    isGap = true;
                }

                IMRoomMessageV1 msg = new IMRoomMessageV1(1, 2, m, isGap ? 1 : 0);
                if(results == null) {
                    results = new ArrayList<>();
                }
                results.add(msg);
            }
        }

        return results;
    }

    /**
     * Hands the list to the engine looper under the arrived-unread key, with the type in arg1.
     */
    private void postUnreadMessages(int type, List<IMRoomMessageV1> imRoomMessageV1s) {
        android.os.Message message = android.os.Message.obtain();
        message.obj = imRoomMessageV1s;
        message.arg1 = type;
        BTEngine.singleton().getMessageLooper().sendMessage("im_unread_msg_list_arrived", message);
    }

    /**
     * True when a message with this server id is already stored.
     */
    private boolean hasLocalMessage(long mid) {
        IMRoomMessageV1 msg = IMRoomMsgV1Dao.Instance().query(mid);
        return (msg != null);
    }

    /**
     * Update-or-insert: an update count of 0 or less means no row, so it inserts. The cache is
     * refreshed, then the disturb and saved flags are applied. These are keyed by the roomId
     * field, not by the room's own id.
     */
    private void saveRoom(IMRoom room) {
        if(room == null) {
            return;
        }

        ImMgr imMgr = BTEngine.singleton().getImMgr();
        if(IMRoomDao.Instance().update(room) <= 0) {
            IMRoomDao.Instance().insert(room);
        }

        imMgr.updateRoomInCache(room);

        if(room.getProcess() != null) {
            int disturb = room.getProcess();
            imMgr.setIMDisturb(1, roomId, disturb);
        }

        if(room.getUserRoomSaved() != null) {
            int save = room.getUserRoomSaved();
            imMgr.setRoomSave(roomId, save);
        }
    }

    /**
     * Rebuilds tip text for stored messages flagged for update or upgrade, using the manager's
     * cached user list, and saves each one back.
     */
    private void refreshUpdatedMessages() {
        List<IMRoomMessageV1> imRoomMessageV1s = IMRoomMsgV1Dao.Instance().queryListNeedUpdateOrUpgrade(roomId);
        if(imRoomMessageV1s == null || imRoomMessageV1s.isEmpty()) {
            return;
        }

        List<IMRoomUser> users = BTEngine.singleton().getImMgr().getRoomUserList(roomId);
        for(int i = 0; i < imRoomMessageV1s.size(); i++) {
            IMRoomMessageV1 msg = imRoomMessageV1s.get(i);
            updateMessageContent(msg, users, true);
        }
    }

    /**
     * In-memory variant for messages not yet stored. Users come from the database and nothing is
     * written, because the caller stores or posts these objects itself.
     */
    public void refreshPendingContents(List<IMRoomMessageV1> imRoomMessageV1s) {
        if(imRoomMessageV1s == null || imRoomMessageV1s.isEmpty()) {
            return;
        }

        // Fill in the contents of messages flagged for update
        ArrayList<IMRoomUser> users = IMRoomUserDao.Instance().queryList(roomId);
        for(int i = 0; i < imRoomMessageV1s.size(); i++) {
            IMRoomMessageV1 msg = imRoomMessageV1s.get(i);
            if(msg != null && msg.getUpdateState() == 1) {
                updateMessageContent(msg, users, false);
            }
        }
    }

    /**
     * Writes the conversation record to the database and the manager cache together. It updates
     * when the manager already holds a record for roomId and inserts otherwise. A null room does
     * nothing.
     */
    private void saveRecord(IMRoom room) {
        if(room != null) {
            ImMgr imMgr = BTEngine.singleton().getImMgr();
            IMRecordV1 imRecordV1 = generateIMRecord(context, room);
            if(imRecordV1 != null) {
                imMgr.getRecordList();
                boolean needUpdate = imMgr.hasRecordByRoomId(roomId);
                if(needUpdate) {
                    IMRecordV1Dao.Instance().update(imRecordV1);
                    imMgr.updateRecordCache(imRecordV1);
                } else {
                    IMRecordV1Dao.Instance().insert(imRecordV1);
                    imMgr.addRecord2Cache(imRecordV1);
                }
            }
        }
    }

    /**
     * Builds a type-1 record from the room and its last message. Without a last message, the
     * update time falls back to the room creation date. If that is also missing, it stays unset.
     */
    public static IMRecordV1 generateIMRecord(Context context, IMRoom room) {
        if(room == null) {
            return null;
        }

        IMRecordV1 record = new IMRecordV1();
        record.title = room.getName();
        record.type = 1;
        record.size = room.getSize() != null ? room.getSize() : 0;
        record.avatar = room.getAvatar();
        if(room.getRoomId() != null) {
            record.roomId = room.getRoomId();
        }

        IMRoomMessageV1 msg = BTEngine.singleton().getImMgr().getLastMsgByRoomId(record.roomId);
        if(msg != null) {
            record.contentType = msg.getType();
            record.updateTime = msg.getCreateDate();
            record.status = msg.getSendStatus();
            record.fromUid = msg.getFromUid();
            updateRecordDes(context, record, msg);
        } else if(room.getCreationDate() != null) {
            record.updateTime = room.getCreationDate().getTime();
        }

        return record;
    }

    /**
     * Rebuilds the text for tip message types. Only a non-empty result clears updateState to 0, so
     * a tip whose names cannot be resolved yet stays flagged and is retried on a later refresh.
     */
    private void updateMessageContent(IMRoomMessageV1 msg, List<IMRoomUser> users, boolean toSaveToDB) {
        if(msg == null) {
            return;
        }

        String content = null;
        switch (msg.getType()) {
            case Message.MessageType.MT_ABDICATE_ROOM_OWNER_VALUE:
                content = buildTransferTip(msg, users);
                break;
            case Message.MessageType.MT_UPDATE_ROOM_NAME_VALUE:
                content = buildRenameTip(msg, users);
                break;
            case Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE:
                content = buildRevokeTip(msg, users);
                break;
            case Message.MessageType.MT_KICK_OUT_VALUE:
                content = buildKickTip(msg, users);
                break;
            case Message.MessageType.MT_JOIN_ROOM_VALUE:
                content = buildInviteTip(msg, users);
                break;
            case 17:
                content = context.getResources().getString(R.string.str_im_limit_acess);
                break;
            case Message.MessageType.MT_JOINROOM_INITIATIVE_VALUE:
                content = buildJoinTip(msg, users);
                break;
            default:
                break;
        }
        if(!TextUtils.isEmpty(content)) {
            msg.setContent(content);
            msg.setUpdateState(0);
            if(toSaveToDB) {
                IMRoomMsgV1Dao.Instance().update(msg);
            }
        }
    }

    /**
     * Only for messages from other users. It takes the text between the first [ and the first ],
     * splits it on the localized comma, and names the first id found in the user list. A missing
     * bracket throws inside the try and gives null.
     */
    private String buildJoinTip(IMRoomMessageV1 msg, List<IMRoomUser> users) {
        if(msg == null) {
            return null;
        }

        long uid = BTEngine.singleton().getUserMgr().getUID();
        String result = null;
        String content_users = null;
        if(msg.getFromUid() != uid) {
            String content = msg.getContent();
            if(TextUtils.isEmpty(content)) {
                return null;
            }

            try{
                content_users = content.substring(content.indexOf("[") + 1 , content.indexOf("]"));
            }catch (Exception e){
                e.printStackTrace();
            }

            if(TextUtils.isEmpty(content_users)){
                return null;
            }

            String[] strs = content_users.split(context.getResources().getString(R.string.str_im_room_invite_comma));
            if(strs.length == 0) {
                return null;
            }

            List<Long> ids = parseUserIds(strs);
            if(ids != null && !ids.isEmpty()) {
                IMRoomUser user = findRoomUser(ids.get(0) != null ? ids.get(0) : 0, users);
                if(user != null) {
                    String name = "";
                    if (TextUtils.isEmpty(user.getNickname())) {
                        name = user.getScreenName();
                    } else {
                        name = user.getNickname();
                    }

                    if (!TextUtils.isEmpty(name)) {
                        result = context.getResources().getString(R.string.str_im_join_room_initiative_tip1, name);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Two forms. When the current user sent it, kick2, the joined names of the listed ids and
     * kick3 are concatenated. When another user sent it, kick1 is formatted with the sender's
     * nickname or screen name, or null is returned if the sender is not found.
     */
    private String buildKickTip(IMRoomMessageV1 msg, List<IMRoomUser> users) {
        if(msg == null) {
            return null;
        }

        long uid = BTEngine.singleton().getUserMgr().getUID();
        String result = null;
        String content_users = null;
        if(msg.getFromUid() == uid) {
            String content = msg.getContent();
            if(TextUtils.isEmpty(content)) {
                return null;
            }

            content_users = content.substring(content.indexOf("[") + 1 , content.indexOf("]"));
            if(TextUtils.isEmpty(content_users)){
                return null;
            }

            String[] strs = content_users.split(context.getResources().getString(R.string.str_im_room_invite_comma));
            if(strs.length == 0) {
                return null;
            }

            List<Long> ids = parseUserIds(strs);
            if(ids == null || ids.isEmpty()) {
                return null;
            }

            String name;
            String names = "";
            result = context.getResources().getString(R.string.str_im_room_kick2);
            // Ids with no matching user add nothing. A separator is added only after a found user
            // that is not the last id.
            for(int i = 0; i < ids.size(); i++) {
                name = "";
                if(ids.get(i) == null) {
                    continue;
                }

                IMRoomUser user = findRoomUser(ids.get(i), users);
                if(user != null) {
                    if(!TextUtils.isEmpty(user.getNickname())) {
                        name = user.getNickname();
                    } else if (!TextUtils.isEmpty(user.getScreenName())){
                        name = user.getScreenName();
                    }

                    names += name;
                    if(i < ids.size() - 1) {
                        names += context.getResources().getString(R.string.str_im_room_invite3);
                    }
                }
            }
            if (!TextUtils.isEmpty(names)) {
                result += context.getResources().getString(R.string.str_im_room_invite6, names);
            }
            result += context.getResources().getString(R.string.str_im_room_kick3);
        } else {
            String name = null;
            IMRoomUser user = findRoomUser(msg.getFromUid(), users);
            if(user != null) {
                if (!TextUtils.isEmpty(user.getNickname())) {
                    name = context.getResources().getString(R.string.str_im_room_kick1, user.getNickname());
                } else if (!TextUtils.isEmpty(user.getScreenName())) {
                    name = context.getResources().getString(R.string.str_im_room_kick1, user.getScreenName());
                }
            }
            result = name;
        }

        return result;
    }

    /**
     * Own revokes use the fixed self prefix. For others, the sender's nickname or screen name is
     * followed by a space and the revoke text. An unknown sender gives an empty string, so the
     * caller keeps the message flagged.
     */
    private String buildRevokeTip(IMRoomMessageV1 msg, List<IMRoomUser> users) {
        if(msg == null) {
            return null;
        }

        String result = "";
        if(msg.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
            result = context.getResources().getString(R.string.str_im_room_invite5);
            result += context.getResources().getString(R.string.str_im_revoke_msg);
        } else {
            String name = "";

            IMRoomUser user = findRoomUser(msg.getFromUid(), users);
            if(user != null) {
                if (!TextUtils.isEmpty(user.getNickname())) {
                    name = user.getNickname();
                } else if (!TextUtils.isEmpty(user.getScreenName())) {
                    name = user.getScreenName();
                }
            }

            if(!TextUtils.isEmpty(name)) {
                result = name + " " + context.getResources().getString(R.string.str_im_revoke_msg);
            }
        }

        return result;
    }

    /**
     * Joins inviter text, invitees and a fixed tail: part1 names the inviter (self prefix or
     * formatted name), part2 the invitees, part3 closes. If the current user is among the
     * invitees, that id is removed and replaced by the self form. If no one else remains, the self
     * prefix alone is used.
     */
    private String buildInviteTip(IMRoomMessageV1 msg, List<IMRoomUser> users) {
        if(msg == null) {
            return null;
        }

        String content = msg.getContent();
        if(TextUtils.isEmpty(content)) {
            return null;
        }

        String content_users = content.substring(content.indexOf("[") + 1 , content.indexOf("]"));
        if(TextUtils.isEmpty(content_users)){
            return null;
        }

        String[] strs = content_users.split(context.getResources().getString(R.string.str_im_room_invite_comma));
        if(strs.length == 0) {
            return null;
        }

        List<Long> ids = parseUserIds(strs);
        if(ids == null || ids.isEmpty()) {
            return null;
        }

        String name = "";
        String names = "";
        String part1 = "";
        if(msg.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
            part1 = context.getResources().getString(R.string.str_im_room_invite5);
            part1 += context.getResources().getString(R.string.str_invite);
        } else {
            IMRoomUser user = findRoomUser(msg.getFromUid(), users);
            if(user != null) {
                if (!TextUtils.isEmpty(user.getNickname())) {
                    part1 = context.getResources().getString(R.string.str_im_room_invite6, user.getNickname());
                    part1 += context.getResources().getString(R.string.str_invite);
                } else if (!TextUtils.isEmpty(user.getScreenName())) {
                    part1 = context.getResources().getString(R.string.str_im_room_invite6, user.getScreenName());
                    part1 += context.getResources().getString(R.string.str_invite);
                }
            }
        }

        int index = indexOfSelf(ids);
        // The index is also checked against the split array, which has the same length as ids,
        // before removal.
        if(index >= 0 && index < strs.length) {
            ids.remove(index);
            if(ids.size() == 0) {
                part1 += context.getResources().getString(R.string.str_im_room_invite5);
            } else {
                part1 += context.getResources().getString(R.string.str_im_room_invite1);
            }
        }

        for(int i = 0; i < ids.size(); i++) {
            name = "";
            if(ids.get(i) == null) {
                continue;
            }

            IMRoomUser user = findRoomUser(ids.get(i), users);
            if(user != null) {
                if(!TextUtils.isEmpty(user.getNickname())) {
                    name = user.getNickname();
                } else if (!TextUtils.isEmpty(user.getScreenName())){
                    name = user.getScreenName();
                }

                names += name;
                if(i < ids.size() - 1) {
                    names += context.getResources().getString(R.string.str_im_room_invite3);
                }
            }
        }

        String part2 = "";
        if(!TextUtils.isEmpty(names)) {
            if (msg.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
                part2 = names;
            } else {
                part2 = context.getResources().getString(R.string.str_im_room_invite6, names);
            }
        }

        String part3 = context.getResources().getString(R.string.str_im_room_invite2);

        return part1 + part2 + part3;
    }

    /**
     * Own renames use the self prefix and the new name from content. For others, the sender is
     * looked up in the list and then in the database. It returns null if the name or new room name
     * is empty.
     */
    private String buildRenameTip(IMRoomMessageV1 msg, List<IMRoomUser> users) {
        if(msg == null) {
            return null;
        }

        String user_name = null;
        String content_name = msg.getContent();

        if(msg.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
            user_name = context.getResources().getString(R.string.str_im_room_invite5);
            user_name += context.getResources().getString(R.string.str_im_update_room_name1, content_name);
            return user_name;
        }

        IMRoomUser imd = null;
        if(users != null && !users.isEmpty()) {
            imd = findRoomUser(msg.getFromUid(), users);
        }
        if(imd == null) {
            imd = IMRoomUserDao.Instance().query(msg.getRoomId(), msg.getFromUid());
        }
        if(imd != null) {
            user_name = imd.getNickname();
            if(TextUtils.isEmpty(user_name)) {
                user_name = imd.getScreenName();
            }
        }

        if(TextUtils.isEmpty(user_name) || TextUtils.isEmpty(content_name)) {
            return null;
        }

        return context.getResources().getString(R.string.str_im_update_room_name, user_name, content_name);
    }

    /**
     * Content is the new owner's id, and Long.valueOf throws on non-numeric content. An empty user
     * list returns null before the database fallback is tried.
     */
    private String buildTransferTip(IMRoomMessageV1 msg, List<IMRoomUser> users) {
        if(msg == null || TextUtils.isEmpty(msg.getContent())) {
            return null;
        }

        long uid = Long.valueOf(msg.getContent());
        if(uid == BTEngine.singleton().getUserMgr().getUID()) {
            return context.getResources().getString(R.string.str_im_room_invite5) +
                    context.getResources().getString(R.string.str_im_transfer_new_host);
        }

        if(users == null || users.isEmpty()) {
            return null;
        }

        IMRoomUser room_user = null;
        if(!users.isEmpty()) {
            room_user = findRoomUser(uid, users);
        }
        if(room_user == null) {
            room_user = IMRoomUserDao.Instance().query(msg.getRoomId(), uid);
        }
        if(room_user == null) {
            return null;
        }

        String name = room_user.getNickname();
        if(TextUtils.isEmpty(name)) {
            name = room_user.getScreenName();
        }

        String result = null;
        if(!TextUtils.isEmpty(name)) {
            result = name + " " + context.getResources().getString(R.string.str_im_transfer_new_host);
        }
        return result;
    }

    /**
     * Linear search returning the first entry whose boxed id equals uid after unboxing.
     */
    private IMRoomUser findRoomUser(long uid, List<IMRoomUser> users) {
        if(users == null || users.isEmpty()) {
            return null;
        }

        for(IMRoomUser u : users) {
            if(u == null || u.getUserId() == null || u.getUserId() != uid) {
                continue;
            } else {
                return u;
            }
        }

        return null;
    }

    /**
     * Converts every token. One non-numeric token makes Long.valueOf throw NumberFormatException
     * to the caller.
     */
    private List<Long> parseUserIds(String[] ids) {
        if(ids == null || ids.length == 0) {
            return null;
        }

        List<Long> results = new ArrayList<>();
        for(int i = 0; i < ids.length; i++) {
            results.add(Long.valueOf(ids[i]));
        }

        return results;
    }

    /**
     * Position of the current user's id in the list, or -1 when absent.
     */
    private int indexOfSelf(List<Long> ids) {
        if(ids == null || ids.isEmpty()) {
            return -1;
        }

        for(int i = 0; i < ids.size(); i++) {
            if(ids.get(i) == null) {
                continue;
            }

            if(ids.get(i) == BTEngine.singleton().getUserMgr().getUID()) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Splits on runs of non-digits and compares whole tokens. With content "[123,4567]", uid 4567
     * matches but uid 45 does not. A leading empty token never matches.
     */
    private boolean containsUserId(String content, long uid) {
        if(TextUtils.isEmpty(content)) {
            return false;
        }
        String target = String.valueOf(uid);
        for(String part : content.split("\\D+")) {
            if(target.equals(part)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stores the given id as createdBy and saves the room. It does nothing for a null room or an
     * empty id.
     */
    private void setRoomOwner(IMRoom room, String ownerId){
        if(room == null || TextUtils.isEmpty(ownerId)) {
            return;
        }

        room.setCreatedBy(Long.valueOf(ownerId));
        saveRoom(room);
    }

    /**
     * Compares local row ids: the last read message's row against this message's row. For example,
     * last read row 40 and message row 45 count as unread.
     */
    private boolean isUnreadMessage(long roomId, IMRoomMessageV1 msg) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        long local_id = imMgr.getLastReadMsgId(1, roomId);
        long localId1 = IMRoomMsgV1Dao.Instance().queryId(roomId, local_id);
        long localId2 = IMRoomMsgV1Dao.Instance().queryId(roomId, msg.getMsgId());

        // Unread when stored after the last read message
        return localId1 < localId2;
    }

    /**
     * Returns the displayable list. Normal messages go to both the returned list and revokedMsgs.
     * A revoke message is not kept itself. It rewrites its target in the batch by taking the
     * revoke's id, type and update flag. Otherwise it rewrites a stored, not-yet-revoked target,
     * adds it to the returned list and may lower the unread count. It returns null for empty
     * input.
     */
    private List<IMRoomMessageV1> separateRevokedMessages(List<IMRoomMessageV1> source, List<IMRoomMessageV1> revokedMsgs) {
        if(source == null || source.isEmpty() || revokedMsgs == null) {
            return null;
        }

        List<IMRoomMessageV1> targets = null;
        for(int i = 0; i < source.size(); i++) {
            IMRoomMessageV1 msg = source.get(i);
            if(msg != null) {
                if (msg.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {
                    boolean found = false;
                    long revoke_msg_id = 0;
                    String content = msg.getContent();

                    if(!TextUtils.isEmpty(content)) {
                        // The revoke content is the target's server id. Long.valueOf throws if it
                        // is not numeric.
                        revoke_msg_id = Long.valueOf(content);

                        // First, check if the message is in the current batch
                        if(targets != null && !targets.isEmpty()) {
                            for (int j = 0; j < targets.size(); j++) {
                                IMRoomMessageV1 temp = targets.get(j);
                                if (temp == null) {
                                    continue;
                                }

                                if (temp.getMsgId() == revoke_msg_id) {
                                    temp.setMsgId(msg.getMsgId());
                                    temp.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                                    temp.setUpdateState(1);
                                    found = true;
                                    break;
                                }
                            }
                        }

                        if(!found) {
                            // Query database for earlier version of the message
                            IMRoomMessageV1 temp = IMRoomMsgV1Dao.Instance().query(revoke_msg_id);
                            if (temp != null && temp.getType() != Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {
                                // Flag for post-processing
                                temp.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                                temp.setUpdateState(1);
                                IMRoomMsgV1Dao.Instance().update(temp);
                                if (targets == null) {
                                    targets = new ArrayList<>();
                                }
                                targets.add(temp);

                                // Subtract 1 from the unread message count
                                if(BTEngine.singleton().getImMgr().getIMUnReadCount(1, roomId) > 0 &&
                                        isUnreadMessage(roomId, temp)) {
                                    BTEngine.singleton().getImMgr().minusIMUnReadCount(1, roomId, 1);
                                }
                            }
                        }
                    }
                } else {
                    if(targets == null) {
                        targets = new ArrayList<>();
                    }

                    targets.add(msg);
                    revokedMsgs.add(msg);
                }
            }
        }


        return targets;
    }

    /**
     * Recovers the partly parsed message carried by a protobuf parse failure. A failed cast is
     * caught and gives null.
     */
    private Message.BaseRoomMessage extractPartialMessage(InvalidProtocolBufferException ex) {
        if(ex == null) {
            return null;
        }

        try {
            MessageLite messageLite = ex.getUnfinishedMessage();
            if(messageLite != null) {
                return (Message.BaseRoomMessage)messageLite;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return null;
    }

    /**
     * Returns the first varint stored under unknown field 3, cut to int, or -1 when absent.
     */
    private int getUnknownFieldThree(Message.BaseRoomMessage roomMessage) {
        if(roomMessage != null) {
            UnknownFieldSet unknownFieldSet = roomMessage.getUnknownFields();
            if(unknownFieldSet != null) {
                UnknownFieldSet.Field field = unknownFieldSet.getField(3);
                if(field != null) {
                    List<Long> list = field.getVarintList();
                    if(list != null && !list.isEmpty()) {
                        if(list.get(0) != null) {
                            return list.get(0).intValue();
                        }
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Same as the field 3 reader, for unknown field 7.
     */
    private int getUnknownFieldSeven(Message.BaseRoomMessage roomMessage) {
        if(roomMessage != null) {
            UnknownFieldSet unknownFieldSet = roomMessage.getUnknownFields();
            if(unknownFieldSet != null) {
                UnknownFieldSet.Field field = unknownFieldSet.getField(7);
                if(field != null) {
                    List<Long> list = field.getVarintList();
                    if(list != null && !list.isEmpty()) {
                        if(list.get(0) != null) {
                            return list.get(0).intValue();
                        }
                    }
                }
            }
        }

        return -1;
    }
}
