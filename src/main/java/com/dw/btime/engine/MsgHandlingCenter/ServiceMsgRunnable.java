package com.dw.btime.engine.MsgHandlingCenter;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.im.IMServiceMessage;
import com.dw.btime.dto.im.IMServiceMessageListRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLite;
import com.google.protobuf.UnknownFieldSet;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.paho.client.mqttv3.MqttMessage;

public class ServiceMsgRunnable extends BaseMsgRunnable {
    private long userId;
    public ServiceMsgRunnable(Context context, int topic, long userId, long lastTime, MsgHandlingCenterListener listener) {
        super(context, topic, lastTime, listener);
        this.userId = userId;
    }

    public ServiceMsgRunnable(Context context, int topic, MqttMessage message, MsgHandlingCenterListener listener) {
        super(context, topic, message, listener);
    }

    @Override
    public void run() {
        ImMgr mImMgr = BTEngine.singleton().getImMgr();
        // Topic 8 is a single pushed message; any other topic does nothing.
        if (topic == 5) {//分页拉取未读服务消息，一页满100条时继续拉取
            long tmpLastTime = lastTime;
            while (true) {
                IMServiceMessageListRes msgListRes = mImMgr.requestUnReadServiceMsgSync(userId, tmpLastTime);
                List<IMServiceMessage> msgList = null;
                if(msgListRes != null) {
                    if (msgListRes.getProcess() != null) {
                        mImMgr.setIMDisturb(2, -9999L, msgListRes.getProcess());
                    }
                    msgList = msgListRes.getList();
                }

                int count = ArrayUtils.getSize(msgList);
                // 打印[未读消息拉取], topic=5, 拉取的消息数量，拉取的消息时间戳
                AliAnalytics.logIMServiceMsgCount(count, tmpLastTime);
                if (count > 0 && msgList != null) {
                    IMServiceMessage message = msgList.get(msgList.size() - 1);
                    if (message != null) {
                        // 下一页从本页最后一条消息的时间开始拉取
                        tmpLastTime = System.currentTimeMillis();
                        if (message.getCreationDate() != null) {
                            tmpLastTime = message.getCreationDate();
                            mImMgr.setLastReceivedMsgTime(2, -9999L, tmpLastTime, true);
                        }
                    }

                    //从拉取到的消息中解析出顾问id
                    for (IMServiceMessage msg : msgList) {
                        if(msg == null) continue;
                        long agentId = msg.getAgentId() == null ? 0 : msg.getAgentId();
                        if(msg.getMessageType() != null && msg.getMessageType() == 23){//这里代表专属顾问结束和开始
                            if (!TextUtils.isEmpty(msg.getContent()) && TextUtils.equals(msg.getContent(), String.valueOf(5))) {//5-结束服务
                                mImMgr.updateAgentId(13000L);//专属顾问以外的顾问id用固定值13000
                            } else {
                                // Keeps an exclusive agent id from being overwritten by the shared
                                // id 13000; every other case takes the incoming id. Example:
                                // current 42, incoming 13000, so 42 is kept; current 13000,
                                // incoming 42, so it becomes 42; current -1, incoming 13000, so it
                                // becomes 13000.
                                if(!(mImMgr.getAgentId() >= 0 && mImMgr.getAgentId() != 13000L && 13000L == agentId)){
                                    mImMgr.updateAgentId(agentId);
                                }
                            }
                        }else{
                            if(!(mImMgr.getAgentId() >= 0 && mImMgr.getAgentId() != 13000L && 13000L == agentId)){
                                mImMgr.updateAgentId(agentId);
                            }
                        }
                    }

                    // Type 23 entries have already set the agent id in the loop above, so they can
                    // be removed now and are never stored or counted as unread. This step must
                    // stay after that loop.
                    removeAgentStatusMessages(msgList);
                    removeEmptyTextMessages(msgList);//过滤空消息
                    filterMessages(msgList);//过滤自己发送的、已存储的及需丢弃的消息
                    // Unread is counted only after filtering, so own, already stored and dropped
                    // messages never raise the counter.
                    int unReadCount = countUnreadMessages(msgList);
                    if (unReadCount > 0) {
                        mImMgr.addIMUnReadCount(2, -9999L, unReadCount);
                    }
                    IMServiceMessageV1 lastMsgV1 = IMServiceMsgV1Dao.
                            Instance().queryLastWithTime();
                    long lastMsgTime = 0;
                    if (lastMsgV1 != null) {
                        lastMsgTime = lastMsgV1.getCreateDate();
                    }
                    // A message gets showTime 1 when it is at least 300000 ms (5 minutes) after
                    // the previous shown time, starting from the newest stored message. Example:
                    // last stored at 0:00 and messages at 0:03, 0:06 and 0:09 give 0, 1, 0,
                    // because 0:09 is only 3 minutes after 0:06. Returns null when the list has no
                    // non-null entries.
                    List<IMServiceMessageV1> msgV1List = convertToV1Messages(msgList, lastMsgTime);
                    List<IMServiceMessageV1> showList = new ArrayList<>();
                    // showList gets every non-revoke message. The returned list holds those same
                    // objects plus stored messages rewritten by a revoke, and it is null when
                    // nothing qualifies.
                    List<IMServiceMessageV1> revokeList = handleRevokeMessages(msgV1List, showList);
                    if (revokeList != null && !revokeList.isEmpty()) {
                        postUnreadMsgList(2, revokeList);
                    }
                    if (!showList.isEmpty()) {
                        IMServiceMsgV1Dao.Instance().insertList(showList);
                    }
                    // The read mark is sent for the newest received stored message even when this
                    // page inserted nothing.
                    IMServiceMessageV1 lastMessageV1 = IMServiceMsgV1Dao.Instance().
                            queryLastReceived();
                    if(lastMessageV1 != null) {
                        mImMgr.sendReadServiceMsg(lastMessageV1);
                    }
                } //if (count > 0 && msgList != null)
                // Paging continues only while a page holds 100 or more entries, counted before any
                // filtering, so a full page whose messages are all dropped still fetches the next
                // page. The next request starts from the last entry's creation time, or from the
                // current time when that entry has no date.
                if (count < 100) {
                    break;
                }
            } //while(true)

            // The record and notifications are updated once, after all pages have been processed.
            updateIMRecord();
            notifyUnreadMsgGetted(2, -9999L);
            mImMgr.postRecordStatusNotification(true);
        } //if (topic == 5) {
        // topic=8: 推送的单条服务消息
        else if (topic == 8) {
            if (message == null) {
                return;
            }
            Message.ServiceMessage serviceMessage = null;
            Message.ServiceMessage movedMsgV1 = null;
            boolean isRecall = false;
            boolean isMine = false;
            int unknownField4 = -1;
            int unknownField7 = -1;//存储unknownField7字段，构造消息时需要
            byte[] data = message.getPayload();
            if (data != null) {
                try {
                    serviceMessage = Message.ServiceMessage.parseFrom(data);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                    // 解析失败,尝试拿部分正确解析的消息
                    movedMsgV1 = getUnfinishedServiceMessage(e);
                    //部分解析的消息也需要进行过滤
                    if(movedMsgV1 != null && IMUtils.isSupportPostProc(movedMsgV1.getPostProc()) &&
                            movedMsgV1.getPostProc() != 0){
                        // A partial parse is used only when its postProc is supported and non-zero
                        // and field 4 or 7 could be read. postProc 1 marks it as a recall.
                        unknownField4 = getUnknownField4(movedMsgV1);
                        unknownField7 = getUnknownField7(movedMsgV1);
                        isRecall = (movedMsgV1.getPostProc() == 1);
                        if(unknownField4 >= 0 || unknownField7 >= 0){
                            serviceMessage = movedMsgV1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (serviceMessage == null) {
                    // The message could not be used, but when a partial parse exists its service
                    // type and create date are still reported as read.
                    if (movedMsgV1 != null) {
                        mImMgr.sendReadServiceMsgImmediately(movedMsgV1.getServiceType().getNumber(), movedMsgV1.getCreateDate());
                    }
                    return;
                }

                //优先处理专属顾问状态消息，只更新顾问ID，不存储
                if (serviceMessage.getMessageType() == Message.MessageType.MT_AGENT_STATUS) {
                    // Agent status messages are never stored. Content 5 ends the session. Content
                    // 2 sets the agent only for an id above 0 other than 13000. Any other
                    // non-empty content changes nothing.
                    if (!TextUtils.isEmpty(serviceMessage.getContent())) {
                        if (TextUtils.equals(serviceMessage.getContent(), String.valueOf(5))) {//5-结束服务
                            mImMgr.updateAgentId(13000L);//专属顾问以外的顾问id用固定值13000
                            BTEngine.singleton().getMessageLooper().sendMessage("human_service_end_session", android.os.Message.obtain());
                        } else if (TextUtils.equals(serviceMessage.getContent(), String.valueOf(2))) {//2-客户发起服务
                            if (serviceMessage.getAgentId() > 0 && serviceMessage.getAgentId() != 13000L) {
                                mImMgr.updateAgentId(serviceMessage.getAgentId());
                                ImMgr.sendUpdateAgentStatusAction();
                            }
                        }
                    } else {
                        if(!(mImMgr.getAgentId() >= 0 && mImMgr.getAgentId() != 13000L && 13000L == serviceMessage.getAgentId())){
                            mImMgr.updateAgentId(serviceMessage.getAgentId());
                        }
                    }
                    return;
                }else{
                    if(!(mImMgr.getAgentId() >= 0 && mImMgr.getAgentId() != 13000L && 13000L == serviceMessage.getAgentId())){
                        mImMgr.updateAgentId(serviceMessage.getAgentId());
                    }
                }

                //过滤空消息
                if (serviceMessage.getMessageType() == Message.MessageType.MT_TEXT && TextUtils.isEmpty(serviceMessage.getContent())) {
                    // Empty text is dropped only after the agent id has already been updated
                    // above.
                    return;
                }
                // Starts from field 4 of a partial parse and is replaced by the parsed type number
                // only when the service type is present.
                int msgType = unknownField4; //缓存了msgType（4）字段的值
                if (serviceMessage.hasServiceType()) {
                    msgType = serviceMessage.getMessageType() != null ? serviceMessage.getMessageType().getNumber() : -1;
                }
                // 已经存储了该消息，直接丢弃
                if (msgType != Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE &&
                        IMServiceMsgV1Dao.Instance().queryId(serviceMessage.getMessageId()) > 0) {
                    // Revokes skip this duplicate check because their content names an already
                    // stored message that is updated in place.
                    return;
                }
                if (msgType == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {//撤回消息单独处理
                    String content = serviceMessage.getContent();
                    if (!TextUtils.isEmpty(content)) {
                        long alreadySaveMsgId = V.toLong(content);
                        IMServiceMessageV1 msgV1 = IMServiceMsgV1Dao.Instance().query(alreadySaveMsgId);
                        if(msgV1 != null) {
                            // When the revoked message was sent by this user, the last received
                            // time is not advanced.
                            if(msgV1.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
                                isMine = true;
                            }
                            String contentStr = getRevokeContent(msgV1);
                            if (!TextUtils.isEmpty(contentStr)) {
                                msgV1.setContent(contentStr);
                            }
                            msgV1.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                            IMServiceMsgV1Dao.Instance().updateByMsgId(msgV1);
                            if(msgV1.getFromUid() != BTEngine.singleton().getUserMgr().getUID()) {
                                mImMgr.sendServiceMsgReadForDelay();
                            }
                            mImMgr.postMsgRevokeNotification(2, msgV1);
                            updateIMRecord();
                            mImMgr.postRecordStatusNotification(true);
                            int unreadCount = mImMgr.getIMUnReadCount(2, -9999L);
                            // The counter drops only when the revoked message lies after the last
                            // read one, and never below 1 before the decrement.
                            if (unreadCount > 0 && isUnreadAfterLastRead(-9999L, msgV1)) {
                                mImMgr.minusIMUnReadCount(2, -9999L, 1);
                                mImMgr.postRedCountUpdateNotification();
                            }
                        }
                    }
                } else {
                    IMServiceMessageV1 messageV1;
                    if (movedMsgV1 != null) {
                        // A partial parse cannot report fields 4 and 7 itself, so they are passed
                        // in explicitly.
                        messageV1 = new IMServiceMessageV1(1, 2,
                                msgType, unknownField7, serviceMessage);
                    }else {
                        messageV1 = new IMServiceMessageV1(1, 2, serviceMessage);
                    }
                    // 类型17的消息：content为已发送消息的ID，将该消息标记为发送失败
                    if (msgType == 17) {
                        // The type 17 message is stored with fixed text and raises no notification
                        // or unread count.
                        messageV1.setContent(context.getResources().getString(R.string.str_im_limit_service_access));
                        if(!TextUtils.isEmpty(serviceMessage.getContent())) {
                            long alreadySaveMsgId = V.toLong(serviceMessage.getContent());
                            IMServiceMessageV1 msgV1 = IMServiceMsgV1Dao.Instance().query(alreadySaveMsgId);
                            if(msgV1 != null) {
                                msgV1.setSendStatus(3);
                                // The message is moved off its server id: its status is set to
                                // failed, its id becomes the local id, and the row is found by the
                                // old server id.
                                msgV1.setMsgId(msgV1.getLocalId());//消息ID改为本地ID，不作为IM服务器的消息ID
                                // 用存在数据库的带有本地ID的消息的本地id，更新气泡
                                mImMgr.postMsgStatusNotification(3, msgV1.getLocalId(), alreadySaveMsgId, true, true);
                                IMServiceMsgV1Dao.Instance().updateByMsgId(msgV1, alreadySaveMsgId);
                            }
                        }
                    }else  if (!isRecall) {
                        IMUtils.showIMLocalNotification(context, messageV1, false);
                        mImMgr.addIMUnReadCount(2, -9999L, 1);
                        mImMgr.postRedCountUpdateNotification();
                    }
                    IMServiceMsgV1Dao.Instance().insert(messageV1);
                    mImMgr.sendServiceMsgReadForDelay();
                    mImMgr.postMsgUpdateNotification(2, messageV1);
                    updateIMRecord();
                    mImMgr.postRecordStatusNotification(true);
                }
                // Revokes of other users' messages, and all non-revoke messages that get here,
                // advance the last received time to this message's create date.
                if (!isMine) {
                    mImMgr.setLastReceivedMsgTime(2,
                            -9999L, serviceMessage.getCreateDate(), false);
                }
            }
        } //if (topic==8)
    } //run()

    private synchronized void updateIMRecord() {
        // The record is built on the calling thread and written on the main handler. Whether it is
        // inserted or updated depends on the cached service record at the moment the post runs.
        final IMRecordV1 record = generateIMRecord(context);
        LifeApplication.mHandler.post(new Runnable() {
            @Override
            public void run() {
                ImMgr imMgr = BTEngine.singleton().getImMgr();
                if (imMgr.getServiceRecord() == null) {
                    IMRecordV1Dao.Instance().insert(record);
                    imMgr.addRecord2Cache(record);
                } else {
                    IMRecordV1Dao.Instance().update(record);
                    imMgr.updateRecordCache(record);
                }
            }
        });
    }

    private void filterMessages(List<IMServiceMessage> msgList) {
        if (msgList != null && !msgList.isEmpty()) {
            // Iterating backwards keeps index removals from skipping the next element. This pass
            // also drops nulls left by the two removeAll filters.
            for (int i = msgList.size() - 1; i >= 0; --i) {
                IMServiceMessage msg = msgList.get(i);
                if (msg == null) {
                    msgList.remove(i);
                    continue;
                }
                if (msg.getUserId() != null && msg.getUserId() == BTEngine.singleton().getUserMgr().getUID() &&
                        msg.getDirection() != null && msg.getDirection() == 1) {
                    msgList.remove(i);
                    continue;
                }
                if (isMessageStored(msg.getMid())) {
                    msgList.remove(i);
                    continue;
                }
                // 根据远程消息开关过滤不需要的消息
                if (IMUtils.needDropMessage(msg)) {
                    msgList.remove(i);
                }
            }
        }
    }

    //过滤专属顾问开始/结束服务/状态消息
    private void removeAgentStatusMessages(List<IMServiceMessage> msgList) {
        if (msgList != null) {
            List<IMServiceMessage> removeList = new ArrayList<>();
            for (IMServiceMessage msg : msgList) {
                if (msg == null) {
                    continue;
                }
                if (msg.getMessageType() != null && msg.getMessageType() == 23) {
                    removeList.add(msg);
                }
            }
            // removeAll removes equal entries; null entries stay for filterMessages to remove.
            msgList.removeAll(removeList);
        }
    }

    //过滤空消息
    private void removeEmptyTextMessages(List<IMServiceMessage> msgList) {
        if (msgList != null) {
            List<IMServiceMessage> removeList = new ArrayList<>();
            for (IMServiceMessage msg : msgList) {
                if (msg == null) {
                    continue;
                }
                if (msg.getMessageType() != null && msg.getMessageType() == Message.MessageType.MT_TEXT_VALUE && TextUtils.isEmpty(msg.getContent())) {
                    removeList.add(msg);
                }
            }
            msgList.removeAll(removeList);
        }
    }

    private int countUnreadMessages(List<IMServiceMessage> msgList) {
        int unReadCount = 0;
        if (msgList != null && !msgList.isEmpty()) {
            // Starts from the full size and subtracts nulls, entries with status 1 and tips.
            unReadCount = msgList.size();
            for (IMServiceMessage msg : msgList) {
                if (msg == null) {
                    --unReadCount;
                    continue;
                }
                if (isMessageRead(msg)) {
                    --unReadCount;
                } else if (msg.getMessageType() != null && isTips(msg.getMessageType())) {
                    --unReadCount;
                }
            }
        }
        return unReadCount;
    }

    private boolean isMessageRead(IMServiceMessage msg) {
        if (msg != null) {
            if (msg.getStatus() != null && msg.getStatus() == 1) {
                return true;
            }
        }
        return false;
    }


    private boolean isMessageStored(long mid) {
        IMServiceMessageV1 msgV1 = IMServiceMsgV1Dao.Instance().query(mid);
        return msgV1 != null;
    }

    private List<IMServiceMessageV1> convertToV1Messages(List<IMServiceMessage> msgList, long lastMsgTime) {
        List<IMServiceMessageV1> msgV1List = null;
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); ++i) {
                IMServiceMessage msg = msgList.get(i);
                if (msg != null) {
                    long msgTime = System.currentTimeMillis();
                    if (msg.getCreationDate() != null) {
                        msgTime = msg.getCreationDate();
                    }
                    int showTime = 0;
                    boolean isMoreThan5 = msgTime - lastMsgTime >= 300000L;
                    if (isMoreThan5) {
                        lastMsgTime = msgTime;
                        showTime = 1;
                    }
                    IMServiceMessageV1 messageV1 = new IMServiceMessageV1(1,
                            2, msg, showTime);
                    if (msgV1List == null) {
                        msgV1List = new ArrayList<>();
                    }
                    msgV1List.add(messageV1);
                }
            }
        }
        return msgV1List;
    }

    private void postUnreadMsgList(int type, List<IMServiceMessageV1> msgList) {
        android.os.Message message = android.os.Message.obtain();
        message.obj = msgList;
        message.arg1 = type;
        BTEngine.singleton().getMessageLooper().sendMessage("im_unread_msg_list_arrived", message);
    }

    public static IMRecordV1 generateIMRecord(Context context) {
        ImMgr imMgr = BTEngine.singleton().getImMgr();
        IMRecordV1 imRecord = new IMRecordV1();
        imRecord.updateTime = System.currentTimeMillis();
        imRecord.type = 2;
        imRecord.title = context.getResources().getString(R.string.str_im_service);
        // The current time is kept only when there is no last message; otherwise that message's
        // create date replaces it.
        imRecord.updateTime = System.currentTimeMillis();
        IMServiceMessageV1 lastMsg = imMgr.getLastServiceMsg();
        if(lastMsg != null) {
            imRecord.contentType = lastMsg.getType();
            imRecord.updateTime = lastMsg.getCreateDate();
            imRecord.status = lastMsg.getSendStatus();
            updateRecordDes(context, imRecord, lastMsg);
        }
        return imRecord;
    }

    private String getRevokeContent(IMServiceMessageV1 msg) {
        if(msg == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // The prefix depends on whether the current user sent the revoked message.
        if(msg.getFromUid() == BTEngine.singleton().getUserMgr().getUID()) {
            sb.append(context.getResources().getString(R.string.str_im_room_invite5));
            sb.append(context.getResources().getString(R.string.str_im_revoke_msg));
        }else {
            sb.append(context.getResources().getString(R.string.str_im_service));
            sb.append(context.getResources().getString(R.string.str_im_revoke_msg));
        }
        return sb.toString();
    }

    private List<IMServiceMessageV1> handleRevokeMessages(List<IMServiceMessageV1> msgList,
                                                      List<IMServiceMessageV1> showList) {
        List<IMServiceMessageV1> revokeList = null;
        if (msgList != null && !msgList.isEmpty()) {
            for (int i = 0; i < msgList.size(); ++i) {
                IMServiceMessageV1 msg = msgList.get(i);
                if (msg == null) {
                    continue;
                }
                if (msg.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {
                    boolean isFind = false;
                    String content = msg.getContent();
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    long msgId = Long.valueOf(content);
                    if (revokeList != null && !revokeList.isEmpty()) {
                        for (int j = 0; j < revokeList.size(); ++j) {
                            IMServiceMessageV1 revokeMsg = revokeList.get(j);
                            if (revokeMsg == null) {
                                continue;
                            }
                            if (revokeMsg.getMsgId() == msgId) {
                                isFind = true;
                                // A revoke aimed at an earlier entry of the same page rewrites
                                // that entry in place. Because showList holds the same object, it
                                // is inserted under the revoke's own id with type 15. Only entries
                                // earlier in the page can be matched this way.
                                revokeMsg.setMsgId(msg.getMsgId());
                                revokeMsg.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                                revokeMsg.setContent(context.getResources().getString(R.string.str_im_service) +
                                        context.getResources().getString(R.string.str_im_revoke_msg));
                                break;
                            }
                        }
                    }
                    if (!isFind) {
                        // Otherwise the target is looked up in the database. It is rewritten only
                        // if it is not already a revoke, so a repeated revoke neither updates it
                        // again nor lowers the unread count twice.
                        IMServiceMessageV1 findMsg = IMServiceMsgV1Dao.Instance().query(msgId);
                        if(findMsg != null && findMsg.getType() != Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {
                            findMsg.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                            findMsg.setContent(context.getResources().getString(R.string.str_im_service) +
                                    context.getResources().getString(R.string.str_im_revoke_msg));
                            IMServiceMsgV1Dao.Instance().updateByMsgId(findMsg);
                            if (revokeList == null)
                                revokeList = new ArrayList<>();
                            revokeList.add(findMsg);
                            int unreadCount = BTEngine.singleton().getImMgr().
                                    getIMUnReadCount(2,
                                            -9999L);
                            if (unreadCount > 0 && isUnreadAfterLastRead(-9999L, findMsg)) {
                                BTEngine.singleton().getImMgr().minusIMUnReadCount(2, -9999L, 1);
                            }
                        }
                    }
                } else {
                    if (revokeList == null)
                        revokeList = new ArrayList<>();
                    revokeList.add(msg);
                    showList.add(msg);
                }
            }
        }
        return revokeList;
    }

    private boolean isUnreadAfterLastRead(long msgId,IMServiceMessageV1 messageV1){
        long lastReadMsgId = BTEngine.singleton().getImMgr().getLastReadMsgId(2, -9999L);
        long lastReadReceivedMessageId = IMServiceMsgV1Dao.Instance().queryId(lastReadMsgId);
        long messageReceivedID = IMServiceMsgV1Dao.Instance().queryId(messageV1.getMsgId());
        // Compares the values queryId returns for the last read message and for this message. Only
        // a strictly larger value counts as unread, so an equal value, or one of 0 for both, means
        // read.
        if (lastReadReceivedMessageId < messageReceivedID) {
            return true;
        }
        return false;
    }

    private Message.ServiceMessage getUnfinishedServiceMessage(InvalidProtocolBufferException e) {
        if (e != null) {
            try {
                MessageLite messageLite = e.getUnfinishedMessage();
                if (messageLite != null) {
                    // getUnfinishedMessage may return another type; the cast failure is caught and
                    // null is returned.
                    return (Message.ServiceMessage) messageLite;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    //Message.ServiceMessage 未被定义4该字段
    private int getUnknownField4(Message.ServiceMessage serviceMessage) {
        // Reads only the first varint of field 4 and returns -1 when it is absent. intValue keeps
        // only the low 32 bits.
        if (serviceMessage != null) {
            UnknownFieldSet unknownFieldSet = serviceMessage.getUnknownFields();
            if (unknownFieldSet != null) {
                UnknownFieldSet.Field field = unknownFieldSet.getField(4);
                if (field != null) {
                    List<Long> values = field.getVarintList();
                    if (values != null && !values.isEmpty() && values.get(0) != null) {
                        return values.get(0).intValue();
                    }
                }
            }
        }
        return -1;
    }

    //Message.ServiceMessage单据类型 未被定义7该字段
    private int getUnknownField7(Message.ServiceMessage serviceMessage) {
        // Same as field 4: the first varint of field 7, or -1 when absent.
        if (serviceMessage != null) {
            UnknownFieldSet unknownFieldSet = serviceMessage.getUnknownFields();
            if (unknownFieldSet != null) {
                UnknownFieldSet.Field field = unknownFieldSet.getField(7);
                if (field != null) {
                    List<Long> values = field.getVarintList();
                    if (values != null && !values.isEmpty() && values.get(0) != null) {
                        return values.get(0).intValue();
                    }
                }
            }
        }
        return -1;
    }
}
