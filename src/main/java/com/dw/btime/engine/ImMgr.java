/*
 * Runs the app's instant messaging: it signs in over HTTP, keeps one MQTT link for live traffic,
 * and stores messages, chat records, rooms, room users, users and contacts in the IM tables, with
 * lazily filled in-memory caches in front of them. Server calls go through mRPCClient: a
 * listener's onResponse stores the reply, and its afterResponse adds the ids the pages need to the
 * reply bundle. A message the user writes is inserted, put on top of its chat's record, and then
 * published, either at once or after the uploader has put its files up. A room message stays in
 * unanswered until its echo on the room topic gives it the server's id. Older history pages are
 * read from the database and topped up from the server under a lock per chat, and logout clears
 * the MMKV store and the caches.
 */
package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.btime.R;
import com.dw.btime.base_library.helper.BTExecutorService;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.utils.ConfigCommonUtils;
import com.dw.btime.dto.audit.Complain;
import com.dw.btime.dto.audit.ComplainReasonListRes;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.hardware.im.AISBaseMsg;
import com.dw.btime.dto.im.AIQuestionAnswer;
import com.dw.btime.dto.im.AuthData;
import com.dw.btime.dto.im.AuthRes;
import com.dw.btime.dto.im.IInstantMessage;
import com.dw.btime.dto.im.IMBaby;
import com.dw.btime.dto.im.IMBabyListRes;
import com.dw.btime.dto.im.IMConfig;
import com.dw.btime.dto.im.IMConfigRes;
import com.dw.btime.dto.im.IMConnectorAddress;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactCommunityListRes;
import com.dw.btime.dto.im.IMContactGroupListRes;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.im.IMLitClass;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.dto.im.IMMessageCollectionListRes;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomMessageListRes;
import com.dw.btime.dto.im.IMRoomRes;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMRoomUserListRes;
import com.dw.btime.dto.im.IMRoomUserRes;
import com.dw.btime.dto.im.IMServiceMessageListRes;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.im.IMUserDetailRes;
import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.dto.im.IMUserMessageListRes;
import com.dw.btime.dto.im.IMUserProcessRes;
import com.dw.btime.dto.im.IMUserRes;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.engine.MsgHandlingCenter.BaseMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.MsgHandlingCenter;
import com.dw.btime.engine.MsgHandlingCenter.RoomMsgRunnable;
import com.dw.btime.engine.MsgHandlingCenter.UserMsgRunnable;
import com.dw.btime.engine.dao.ext.IMBabyDataDao;
import com.dw.btime.engine.dao.ext.IMCollectionDao;
import com.dw.btime.engine.dao.ext.IMCommunityDao;
import com.dw.btime.engine.dao.ext.IMContactMemberDao;
import com.dw.btime.engine.dao.ext.IMContactQinDao;
import com.dw.btime.engine.dao.ext.IMLitClassDao;
import com.dw.btime.engine.dao.ext.IMRecordV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomDao;
import com.dw.btime.engine.dao.ext.IMRoomMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMRoomUserDao;
import com.dw.btime.engine.dao.ext.IMServiceMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUserDao;
import com.dw.btime.engine.dao.ext.IMUserDetailDao;
import com.dw.btime.engine.dao.ext.IMUserMsgV1Dao;
import com.dw.btime.engine.dao.ext.IMUsualContactV1Dao;
import com.dw.btime.im.IMUtils;
import com.dw.btime.im.message.Message;
import com.dw.btime.im.structv1.IMBaseMsgV1;
import com.dw.btime.im.structv1.IMMessageResV1;
import com.dw.btime.im.structv1.IMRecordV1;
import com.dw.btime.im.structv1.IMRoomMessageV1;
import com.dw.btime.im.structv1.IMServiceMessageV1;
import com.dw.btime.im.structv1.IMUserMessageV1;
import com.dw.btime.im.structv1.IMUsualContactV1;
import com.dw.btime.im.view.IMAtStyleSpan;
import com.dw.btime.im.view.IMContactItem;
import com.dw.btime.im.view.IMRecordItem;
import com.dw.btime.im.view.ImMessageItem;
import com.dw.btime.share.IMShareV1;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.core.utils.V;
import com.tencent.mmkv.MMKV;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Instant messages: rooms, one-to-one chats and the customer service. Messages live in the IM
 * database (TbIMRoomMsgV1, TbIMUserMsgV1, TbIMServiceMsgV1) and in the record list of the message
 * tab; the counters, drafts and marks per chat are kept in MMKV under "type_id" keys (type 0 user,
 * 1 room, 2 service with id -9999). Requests report to the pages by their API path; local loads and
 * state changes by the im_* names of Utils. The live link is an MQTT client connected to the broker
 * that /im/auth names (its address list, with its token as password); pushed messages go through
 * MsgHandlingCenter on the topics "0" (user), "2" (room) and "8" (service), and the answers of the
 * user's smart devices on "ais/<uid>/...".
 */
public class ImMgr extends BaseMgr {

    /**
     * Used as the chat id of the service chat wherever a room id or user id would go: in per-chat
     * MMKV keys, failed-send keys (chatId), clearUnreadCount and the unread pull of
     * pullUnreadMessages.
     */
    public static final long SERVICE_ID = -9999L;
    private static final long SHARED_AGENT_ID = 13000L;
    /**
     * Size of one page, both for database reads and for each server request. It also caps how many
     * fetched rows one roomPage or userPage call may add before it stops asking the server.
     */
    private static final int PAGE_COUNT = 20;
    /**
     * Wait in milliseconds before a read confirmation is published. Each new request for the same
     * chat restarts the wait, so a burst of arrivals is confirmed once.
     */
    private static final long READ_DELAY = 3000L;

    /**
     * A single MMKV store holds every key below, so the kv.clearAll() in deleteAll drops counters,
     * drafts, marks, update times and the local-id counter together.
     */
    private static final String SP_NAME = "im_mgr";
    /**
     * Per-chat prefixes are joined by key() with the convert type and the id, e.g. KEY_UNREAD for
     * room 42 gives "unread_1_42". KEY_UPDATE_TIME, KEY_AUTO_QA and KEY_ROOM_USER_TIME only append
     * one number (a group type, a service type or a room id).
     */
    private static final String KEY_UNREAD = "unread_";
    private static final String KEY_DISTURB = "disturb_";
    private static final String KEY_LAST_READ = "last_read_";
    private static final String KEY_LAST_RECEIVED = "last_received_";
    private static final String KEY_DRAFT = "draft_";
    private static final String KEY_AT_ME = "at_me_";
    private static final String KEY_ROOM_SAVE = "room_save_";
    private static final String KEY_BABY_BIRTH = "baby_birth_";
    private static final String KEY_UPDATE_TIME = "update_time_";
    private static final String KEY_AGENT_ID = "agent_id";
    private static final String KEY_AUTO_QA = "auto_qa_";
    /**
     * Counter behind generateLocalId. It lives in the same store, so deleteAll resets it and
     * numbering starts again at 1.
     */
    private static final String KEY_LOCAL_ID = "local_id";
    private static final String KEY_COLLECT_TIME = "collect_time";
    private static final String KEY_ROOM_USER_TIME = "room_user_time_";
    private static final String KEY_AUDIO = "audio_state";
    private static final String KEY_ROOM_HOST_ONLY = "room_host_only";

    /** The service type of the service chat that is open. */
    public static int currentServiceType;
    /** The mall goods/order data the service chat was opened with. */
    public static String mallExtInfo;
    /**
     * One-shot flags set by callers outside this class. checkIfNeedSendOrder and
     * checkIfNeedSendYouPinMsg reset them before sending, so each card goes out at most once per
     * setting.
     */
    public static boolean needSendOrderMsg;
    public static boolean needSendYouPinMsg;

    private Context mContext;
    private MMKV kv;
    private IMUploader mUploader;
    private IMConfig mConfig;
    private MqttClient mqttClient;
    /**
     * Set while the /im/auth request and the connect that follows it are running. It is volatile
     * because checkMqttConnecting and recoverConnect read it from other threads to avoid starting
     * a second connect.
     */
    private volatile boolean connecting;
    /**
     * One daemon thread runs all the delayed work here (the background disconnect and the read
     * confirmations). A task that blocks delays the ones queued behind it, and as a daemon thread
     * it does not keep the process alive.
     */
    private final Timer timer = new Timer("ImMgr", true);
    /**
     * At most one pending background disconnect. cancelDisconnect clears it, and each new schedule
     * replaces it.
     */
    private TimerTask disconnectTask;
    private TimerTask serviceReadTask;
    /**
     * At most one pending read confirmation per room. sendRoomMsgReadForDelay cancels the old task
     * before adding a new one.
     */
    private final Map<Long, TimerTask> roomReadTasks = new ConcurrentHashMap<>();
    /**
     * Ids for the local page and search requests. incrementAndGet hands out 2, 3, ... and each id
     * is echoed as "requestId" in the posted bundle, so a page can match the answer to the call it
     * made.
     */
    private final AtomicInteger localRequestId = new AtomicInteger(1);

    /**
     * Filled once from IMRoomDao by loadRooms (guarded by roomsLoaded), then kept up to date by
     * saveRoom and updateRoomInCache.
     */
    private final Map<Long, IMRoom> rooms = new ConcurrentHashMap<>();
    /** each room's turn (of roomTurns) when the app last took it in, from a room message or an answer */
    private final Map<Long, Long> roomTaken = new ConcurrentHashMap<>();
    /**
     * Monotonic counter. Each updateRoomInCache takes the next value into roomTaken, and
     * requestRoomList remembers the value at request time to tell which rooms changed after it
     * asked.
     */
    private final AtomicLong roomTurns = new AtomicLong();
    private boolean roomsLoaded;
    /**
     * Per-room user lists built by getRoomUserList from IMRoomUserDao on first use. Each list is a
     * synchronizedList, so iterating one needs a lock on that list.
     */
    private final Map<Long, List<IMRoomUser>> roomUsers = new ConcurrentHashMap<>();
    private final Map<Long, IMUser> users = new ConcurrentHashMap<>();
    private final Map<Long, IMUserDetail> userDetails = new ConcurrentHashMap<>();
    /**
     * Lazily read from IMRecordV1Dao. It is accessed through the synchronized methods on this
     * manager, which is the lock that guards it.
     */
    private List<IMRecordV1> records;
    /**
     * Keyed by user id in insertion order. Picking a user again replaces the item but keeps the
     * user's first position in getSelectedContactList.
     */
    private final LinkedHashMap<Long, IMContactItem> selectedContacts = new LinkedHashMap<>();
    /**
     * Strings built by failedKey (type, chat id, local id) for sends that failed and have not been
     * retried yet.
     */
    private final Set<String> failedLocalIds = Collections.synchronizedSet(new HashSet<String>());
    private final Set<Long> noticeRooms = Collections.synchronizedSet(new HashSet<Long>());
    /**
     * Kept in memory only (key "type_id" without a prefix), unlike the drafts in MMKV. The spans
     * are lost when the process ends or deleteCache runs.
     */
    private final Map<String, IMAtStyleSpan[]> atSpans = new ConcurrentHashMap<>();
    /** room messages sent and not yet back from the server under its id, by their createDate */
    private final Map<Long, IMRoomMessageV1> unanswered = new ConcurrentHashMap<>();
    /** a chat's lock: its older pages are read, fetched and stored one at a time, each reading what the one before stored */
    private final Map<String, Object> olderPages = new ConcurrentHashMap<>();
    /**
     * Lazy caches: each getter reads its table when the field is null, and the writers set the
     * field back to null after changing the table so the next read reloads it.
     */
    private List<IMUsualContactV1> usualContacts;
    private List<IMMessageCollection> collections;
    private List<IMContactCommunity> communities;
    private List<BabyData> babyDatas;
    private List<LitClass> litClasses;

    public ImMgr() {
        super("RPC-ImMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        mContext = context;
        // Every counter, draft and mark method below reads kv, and sending needs mUploader, so
        // init must run before any of them.
        kv = MMKV.mmkvWithID(SP_NAME);
        mUploader = new IMUploader(context);
        // an upload's status 10 sets the chat's row back to sending: a one-to-one message already sent (or failed) by then says so again
        BTEngine.singleton().getMessageLooper().registerReceiver(IMUploader.MSG_IM_UPLOAD, m -> {
            // Only an upload event with type 0 and status 10 looks the message up by its id. Other
            // convert types or statuses leave msg null and nothing is posted.
            IMUserMessageV1 msg = m.getData().getInt("type") == 0 && m.getData().getInt("status") == 10 ? getUserMsgById(m.getData().getLong("id")) : null;
            if (msg != null && msg.getSendStatus() >= IMBaseMsgV1.SendStatus.SUCCESS) {
                postMsgStatusNotification(msg.getSendStatus(), msg.getLocalId(), msg.getMsgId(), false, false);
            }
        });
    }

    /**
     * Builds a per-chat MMKV key: key("draft_", 0, 123) gives "draft_0_123".
     */
    private static String key(String prefix, int type, long id) {
        return prefix + type + "_" + id;
    }

    private long uid() {
        return BTEngine.singleton().getUserMgr().getUID();
    }

    /**
     * Wraps arg1, obj and an optional bundle into a pooled android.os.Message and hands it to the
     * engine's looper under the given name. The name is what the pages register for.
     */
    private void post(String name, int arg1, Object obj, Bundle data) {
        android.os.Message msg = android.os.Message.obtain();
        msg.arg1 = arg1;
        msg.obj = obj;
        if (data != null) {
            msg.setData(data);
        }
        BTEngine.singleton().getMessageLooper().sendMessage(name, msg);
    }

    /** A listener that only keeps the extras the pages read next to the response. */
    private static CloudCommand.OnResponseListener extras(final Bundle extras, final Runnable onOk) {
        return new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && onOk != null) {
                    onOk.run();
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (extras != null) {
                    bundle.putAll(extras);
                }
            }
        };
    }

    // ---- static helpers ----

    public static boolean isSupportMsgType(int type) {
        return IMUtils.isSupportMessageType(type);
    }

    /**
     * The test is a numeric range, so every share type whose value lies between INVITE and
     * HOMEPAGE counts as supported.
     */
    public static boolean isSupportedShareType(int shareType) {
        return shareType >= IMShareV1.IMShareType.INVITE && shareType <= IMShareV1.IMShareType.HOMEPAGE;
    }

    /** Invites and home pages show the app's own thumb instead of the shared one. */
    public static boolean useDefaultThumb(int shareType) {
        return shareType == IMShareV1.IMShareType.INVITE || shareType == IMShareV1.IMShareType.HOMEPAGE;
    }

    /**
     * Content is parsed as IMShareDataV1 JSON. Empty content, a null result or any parse exception
     * gives false instead of an error.
     */
    public static boolean isSupportedShareData(IMBaseMsgV1 msg) {
        if (msg == null || TextUtils.isEmpty(msg.getContent())) {
            return false;
        }
        try {
            IMShareV1.IMShareDataV1 data = GsonUtil.createGson().fromJson(msg.getContent(), IMShareV1.IMShareDataV1.class);
            return data != null && isSupportedShareType(data.shareType);
        } catch (Exception e) {
            return false;
        }
    }

    /** The convert type a local id was made for (see generateLocalId). */
    public static int getLocalType(int localId) {
        // Local ids are counter * 10 + convert type, so the last decimal digit is the type: 4231
        // gives 1 (room). abs keeps the digit right for a negative id.
        return Math.abs(localId) % 10;
    }

    public static ImMessageItem makeImMessageItem(int itemType) {
        return new ImMessageItem(itemType, (IMBaseMsgV1) null);
    }

    /** Asks the open service chat to put the AI question to the agent. */
    public static void sendAIMessage(String extInfo, String from, String exhibition) {
        AIQuestionAnswer qa = new AIQuestionAnswer();
        qa.setQa_content(exhibition);
        // The ext info is kept in the static mallExtInfo, where checkIfNeedSendYouPinMsg and
        // checkIfNeedSendOrder read it for the cards they send.
        mallExtInfo = extInfo;
        android.os.Message msg = android.os.Message.obtain();
        msg.obj = qa;
        msg.getData().putString("from", from);
        BTEngine.singleton().getMessageLooper().sendMessage("ai_message_send_action", msg);
    }

    /** Asks the open service chat to hand the question over to a human agent. */
    public static void sendHumanMessage(String questionContent) {
        android.os.Message msg = android.os.Message.obtain();
        // arg1 1 travels with the question text to the "human_message_send_action" receiver.
        msg.arg1 = 1;
        msg.obj = questionContent;
        BTEngine.singleton().getMessageLooper().sendMessage("human_message_send_action", msg);
    }

    public static void sendUpdateAgentStatusAction() {
        BTEngine.singleton().getMessageLooper().sendMessage("update_agent_status_action", android.os.Message.obtain());
    }

    // ---- connection ----

    public boolean isConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    /** Whether a connect is running or the link is up; starts one when neither. */
    public boolean checkMqttConnecting() {
        // A false return means no link existed and a connect was just started, unless
        // recoverConnect's preconditions (signed-in uid, RPC client) made it return early.
        if (connecting || isConnected()) {
            return true;
        }
        recoverConnect();
        return false;
    }

    public void checkNetWorkAvailable(boolean available) {
        // Network status 0 means available and 2 means none. When the network comes back, a
        // reconnect is attempted at once.
        if (available) {
            postNetWorkStatusNotification(0);
            recoverConnect();
        } else {
            postNetWorkStatusNotification(2);
        }
    }

    /**
     * Authenticates (/im/auth) and connects to the broker its reply names; then pulls what arrived
     * while the link was down. The pages get "im_connect_status_changed" with arg1 1 (connecting),
     * 0 (connected) or 2 (failed).
     */
    public void recoverConnect() {
        // A background disconnect still pending would otherwise cut the link that is in use or
        // about to be made.
        cancelDisconnect();
        // Nothing is started while another connect runs or the link is up, with no signed-in user
        // (uid 0 or less), or before the RPC client exists.
        if (connecting || isConnected() || uid() <= 0 || mRPCClient == null) {
            return;
        }
        // The flag is raised before the request goes out and lowered in onResponse only after
        // connect() has returned. connect() blocks, so the flag covers the whole attempt.
        connecting = true;
        post("im_connect_status_changed", 1, null, null);
        mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_AUTH, null, AuthRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof AuthRes) {
                    connect((AuthRes) response);
                }
                // Lowered whether or not the reply was usable, so a failed auth does not block the
                // next recoverConnect.
                connecting = false;
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                // afterResponse reads the outcome of the connect made in onResponse. The unread
                // pull starts only when the link is really up, because it relies on
                // MsgHandlingCenter and the kept receive times.
                post("im_connect_status_changed", isConnected() ? 0 : 2, null, null);
                if (isConnected()) {
                    post(ConfigCommonUtils.IM_CONNECTED_ACTION, 0, null, null);
                    pullUnreadMessages();
                }
            }
        });
        // The service config request runs alongside the auth request without waiting for it.
        // getIMServiceTip returns null until it has answered.
        requestIMConfig();
    }

    /** Connects to the first broker address of the auth reply, signing in with the uid and its token. */
    private void connect(AuthRes auth) {
        AuthData data = auth.getAuthData();
        // Any missing part of the auth data (address list, token) leaves the manager without a
        // client. recoverConnect's afterResponse then reports 2.
        if (data == null || data.getAddList() == null || data.getAddList().isEmpty() || data.getToken() == null) {
            return;
        }
        // Only the first address of the list is tried. No fallback to the others is made here.
        IMConnectorAddress address = data.getAddList().get(0);
        if (address == null || TextUtils.isEmpty(address.getHost()) || address.getPort() == null) {
            return;
        }
        String broker = "tcp://" + address.getHost() + ":" + address.getPort();
        try {
            // Any earlier client is closed and cleared first, so two links never share the same
            // client id.
            disconnect();
            // MemoryPersistence keeps the client's in-flight state in memory only, so nothing of
            // it survives a process restart.
            mqttClient = new MqttClient(broker, clientId(uid(), data.getDeviceId()), new MemoryPersistence());
            mqttClient.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    post("im_connect_status_changed", 2, null, null);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    // The echo of a room message this phone sent is used up by takeServerId. All
                    // other traffic, the ais answers included, goes to MsgHandlingCenter.
                    if (!takeServerId(topic, message)) {
                        MsgHandlingCenter.Instance().addMessage(topic, message);
                    }
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(false); // the broker keeps what is sent to the user while the phone is away
            // MAX_TIME_OUT is in milliseconds, and the Paho option takes seconds.
            options.setConnectionTimeout(IInstantMessage.MAX_TIME_OUT / 1000);
            options.setUserName(String.valueOf(uid()));
            options.setPassword(data.getToken().toCharArray());
            // The keep-alive follows the server's heartbeat when the auth params carry one;
            // otherwise the Paho default applies.
            if (auth.getParams() != null && auth.getParams().getHeartbeat() != null) {
                options.setKeepAliveInterval(auth.getParams().getHeartbeat().intValue());
            }
            // connect blocks until the broker answers. Only then are the four filters subscribed:
            // own user, room and service topics, and "ais/<uid>/+", which matches any single level
            // below the uid.
            mqttClient.connect(options);
            mqttClient.subscribe(new String[]{"0/" + uid(), "2/" + uid(), "8/" + uid(), "ais/" + uid() + "/+"});
        } catch (Exception e) {
            e.printStackTrace();
            disconnect();
        }
    }

    /** The broker client id of the user's link from one phone (the auth reply's deviceId): each phone keeps its own link and kept session. */
    public static String clientId(long uid, Long deviceId) {
        // Uid 7 and device 3 give "im_7_3". With cleanSession false, the broker finds the kept
        // session again by this id. A null deviceId yields "im_7_null".
        return "im_" + uid + "_" + deviceId;
    }

    /**
     * The server sends a room message to all the room's members under the id it keeps it by, the
     * sender too: the message this phone sent (the one of that createDate) takes that id.
     */
    private boolean takeServerId(String topic, MqttMessage message) {
        // Only room topics are checked, and only while some sent room message still waits for its
        // id. Otherwise the message goes straight on to the handling center.
        if (!topic.startsWith("2/") || unanswered.isEmpty()) {
            return false;
        }
        try {
            Message.BaseRoomMessage answer = Message.BaseRoomMessage.parseFrom(message.getPayload());
            // The key is the createDate that sendMessage put into the payload and the map, so the
            // echo must carry the same createDate and come from the own uid. Anything else is
            // treated as a normal message.
            IMRoomMessageV1 msg = answer.getFromUserId() == uid() ? unanswered.remove(answer.getCreateDate()) : null;
            if (msg == null) {
                return false;
            }
            long localMid;
            // This lock pairs with the one in sendMessage. If the echo arrives before sendMessage
            // has marked the message SENDING, sendMessage sees SUCCESS and leaves the state alone.
            synchronized (msg) {
                // The stored row is still under the id it had before, so it is looked up by that
                // old id and rewritten with the server's id, date and status.
                localMid = msg.getMsgId();
                msg.setMsgId(answer.getMessageId());
                msg.setCreateDate(answer.getCreateDate());
                msg.setSendStatus(IMBaseMsgV1.SendStatus.SUCCESS);
                IMRoomMsgV1Dao.Instance().updateByMsgId(localMid, msg);
            }
            postMsgStatusNotification(msg.getSendStatus(), msg.getLocalId(), msg.getMsgId(), false, false);
            IMRecordV1 record = recordFor(msg);
            // The record is moved to the server id only if it still points at this message's old
            // id. A newer message already on top is left alone.
            if (record != null && record.msgId == localMid) {
                record.msgId = msg.getMsgId();
            }
            checkRecordStatus(msg);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Pulls the unread messages of the rooms in the record list and of the service chat. */
    private void pullUnreadMessages() {
        // The list is iterated as a copy because the cached record list is shared and other
        // threads may change it meanwhile.
        List<IMRecordV1> list = getRecordList();
        if (list != null) {
            for (IMRecordV1 record : new ArrayList<>(list)) {
                if (record != null && record.type == 1) {
                    // Each room in the record list is pulled from its kept last-received time. A
                    // room with none kept is pulled from 0.
                    MsgHandlingCenter.Instance().pullRoomMessages(record.roomId, kv.getLong(key(KEY_LAST_RECEIVED, 1, record.roomId), 0L));
                }
            }
        }
        MsgHandlingCenter.Instance().pullServiceMessages(uid(), kv.getLong(key(KEY_LAST_RECEIVED, 2, SERVICE_ID), 0L));
    }

    private void cancelDisconnect() {
        if (disconnectTask != null) {
            disconnectTask.cancel();
            disconnectTask = null;
        }
    }

    /** Drops the link after the delay (the app went to the background); 0 drops it at once. */
    public void disConnectForDelay(long delay) {
        cancelDisconnect();
        // A delay of 0 or less drops the link on the calling thread. Otherwise the timer thread
        // does it, and a later recoverConnect cancels it.
        if (delay <= 0) {
            disconnect();
            return;
        }
        disconnectTask = new TimerTask() {
            @Override
            public void run() {
                disconnect();
            }
        };
        timer.schedule(disconnectTask, delay);
    }

    /** The network went away: drops the link and shows the pages that there is no network (2). */
    public void sendShutDownImmediatelyAction() {
        disConnectForDelay(0);
        postNetWorkStatusNotification(2);
    }

    private void disconnect() {
        // The field is cleared before closing, so a concurrent publish or isConnected already sees
        // no client while the old one shuts down.
        MqttClient client = mqttClient;
        mqttClient = null;
        if (client != null) {
            try {
                // Disconnect is called only on a connected client, but close runs in both cases.
                // Errors are printed and otherwise ignored.
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean publish(String topic, byte[] payload) {
        MqttClient client = mqttClient;
        if (client == null || !client.isConnected()) {
            return false;
        }
        try {
            // QoS 1 (at least once) and not retained. False means no link or a publish error, and
            // the callers treat it as a failed send.
            client.publish(topic, payload, 1, false);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void logout() {
        disConnectForDelay(0);
        deleteAll(); // the kept update times, counters and drafts are the signed-out user's
    }

    // ---- local ids and failed sends ----

    /** A new local id whose last digit is the convert type (0 user, 1 room, 2 service). */
    public synchronized int generateLocalId(int convertType) {
        // Synchronized, so two sends never read the same counter. The counter wraps from 100000000
        // back to 1, which keeps next * 10 + 2 below Integer.MAX_VALUE. Counter 41 with convert
        // type 1 gives 421.
        int next = kv.getInt(KEY_LOCAL_ID, 0) + 1;
        if (next > 100000000) {
            next = 1;
        }
        kv.edit().putInt(KEY_LOCAL_ID, next).apply();
        return next * 10 + convertType;
    }

    private static String failedKey(int type, long id, int localId) {
        // E.g. type 1, room 42, local id 421 give "1_42_421". The same string is built when the id
        // is checked and when it is removed on retry.
        return type + "_" + id + "_" + localId;
    }

    private static long chatId(IMBaseMsgV1 msg) {
        // Room messages key by room, user messages by the recipient uid, and anything else by
        // SERVICE_ID.
        if (msg instanceof IMRoomMessageV1) {
            return ((IMRoomMessageV1) msg).getRoomId();
        } else if (msg instanceof IMUserMessageV1) {
            return ((IMUserMessageV1) msg).getToUid();
        }
        return SERVICE_ID;
    }

    public void addFailedLocalId2List(IMBaseMsgV1 msg) {
        if (msg != null) {
            failedLocalIds.add(failedKey(msg.getConvertType(), chatId(msg), msg.getLocalId()));
        }
    }

    public boolean isLocalIdInFailedList(int type, long id, int localId) {
        return failedLocalIds.contains(failedKey(type, id, localId));
    }

    // ---- counters, marks and drafts per chat ----

    public int getIMUnReadCount(int type, long id) {
        return kv.getInt(key(KEY_UNREAD, type, id), 0);
    }

    public void setIMUnReadCount(int type, long id, int count) {
        // The count is clamped at zero, so minusIMUnReadCount never goes negative: a count of 2
        // minus 5 stores 0.
        kv.edit().putInt(key(KEY_UNREAD, type, id), Math.max(count, 0)).apply();
    }

    public void addIMUnReadCount(int type, long id, int count) {
        setIMUnReadCount(type, id, getIMUnReadCount(type, id) + count);
    }

    public void minusIMUnReadCount(int type, long id, int count) {
        setIMUnReadCount(type, id, getIMUnReadCount(type, id) - count);
    }

    /** Clears the unread count and the @-mark of a chat and tells the pages. */
    public void clearUnreadCount(int type, long id) {
        setIMUnReadCount(type, id, 0);
        setAtMe(type, id, false);
        post("im_chat_red_count_clear", type, id, null);
        postRedCountUpdateNotification();
        postRecordStatusNotification(false); // the Messages tab's row drops its count too
    }

    public int getIMDisturb(int type, long id) {
        return kv.getInt(key(KEY_DISTURB, type, id), 0);
    }

    public void setIMDisturb(int type, long id, Integer disturb) {
        // A null disturb value is stored as 0, the same as when no value was ever kept.
        kv.edit().putInt(key(KEY_DISTURB, type, id), disturb == null ? 0 : disturb).apply();
    }

    public int getMsgDisturb(IMBaseMsgV1 msg) {
        // A user message is keyed by its sender's uid; room and service messages are keyed by
        // their chat id.
        return msg == null ? 0 : getIMDisturb(msg.getConvertType(), msg instanceof IMUserMessageV1 ? msg.getFromUid() : chatId(msg));
    }

    public long getLastReadMsgId(int type, long id) {
        return kv.getLong(key(KEY_LAST_READ, type, id), 0L);
    }

    public void setLastReadMsgId(int type, long id, long msgId) {
        kv.edit().putLong(key(KEY_LAST_READ, type, id), msgId).apply();
    }

    /** Keeps the time of the newest message pulled; with onlyNewer an older time is ignored. */
    public void setLastReceivedMsgTime(int type, long id, long time, boolean onlyNewer) {
        String k = key(KEY_LAST_RECEIVED, type, id);
        // With onlyNewer, a time equal to or older than the kept one is ignored, so an
        // out-of-order pull cannot move the start of the next pull backwards.
        if (!onlyNewer || time > kv.getLong(k, 0L)) {
            kv.edit().putLong(k, time).apply();
        }
    }

    public void clearLastReceivedMsgTime(int type, long id) {
        kv.edit().remove(key(KEY_LAST_RECEIVED, type, id)).apply();
    }

    public String getDraftContent(int type, long id) {
        return kv.getString(key(KEY_DRAFT, type, id), null);
    }

    public void setDraft(int type, long id, String content) {
        // An empty or null draft deletes the key, so getDraftContent returns null and not an empty
        // string.
        if (TextUtils.isEmpty(content)) {
            kv.edit().remove(key(KEY_DRAFT, type, id)).apply();
        } else {
            kv.edit().putString(key(KEY_DRAFT, type, id), content).apply();
        }
    }

    public IMAtStyleSpan[] getAtSpans(int type, long id) {
        return atSpans.get(type + "_" + id);
    }

    public void setAtSpans(int type, long id, IMAtStyleSpan[] spans) {
        if (spans == null) {
            atSpans.remove(type + "_" + id);
        } else {
            atSpans.put(type + "_" + id, spans);
        }
    }

    public boolean getAtMe(int type, long id) {
        return kv.getBoolean(key(KEY_AT_ME, type, id), false);
    }

    public void setAtMe(int type, long id, boolean atMe) {
        kv.edit().putBoolean(key(KEY_AT_ME, type, id), atMe).apply();
    }

    public int getRoomSave(long roomId) {
        return kv.getInt(key(KEY_ROOM_SAVE, 1, roomId), 0);
    }

    public void setRoomSave(long roomId, int save) {
        kv.edit().putInt(key(KEY_ROOM_SAVE, 1, roomId), save).apply();
    }

    public int getImRoomShowBabyBirth(long roomId) {
        return kv.getInt(key(KEY_BABY_BIRTH, 1, roomId), 0);
    }

    public void setImRoomShowBabyBirth(long roomId, int show) {
        kv.edit().putInt(key(KEY_BABY_BIRTH, 1, roomId), show).apply();
    }

    public long getUpdateTimeByType(int type) {
        // Keyed per contact group type, e.g. "update_time_1" for rooms. Each group's request
        // passes its value as updateTime to get only the changes.
        return kv.getLong(KEY_UPDATE_TIME + type, 0L);
    }

    private void setUpdateTimeByType(int type, long time) {
        kv.edit().putLong(KEY_UPDATE_TIME + type, time).apply();
    }

    /** Asks the update times of the contact groups (rooms 1, relatives 3, community 4). */
    public int refreshUpdateTime() {
        // The reply is not stored here. Only the pages receive it.
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_CONTACT_LIST_UPDATETIME, null, IMContactGroupListRes.class, extras(null, null));
    }

    public long getAgentId() {
        // -1 when no agent has been kept. sendMessage adds the agent id to a service message only
        // when it is above 0.
        return kv.getLong(KEY_AGENT_ID, -1L);
    }

    public void updateAgentId(long agentId) {
        kv.edit().putLong(KEY_AGENT_ID, agentId).apply();
    }

    public long getLastSendAutoQaMessageTime(int serviceType) {
        return kv.getLong(KEY_AUTO_QA + serviceType, 0L);
    }

    public void setLastSendAutoQaMessageTime(long time, int serviceType) {
        kv.edit().putLong(KEY_AUTO_QA + serviceType, time).apply();
    }

    public void clearLastSendAutoQaMessageTime() {
        // Every key with the prefix is removed, covering the last auto-QA time of every service
        // type at once.
        for (String k : kv.allKeys()) {
            if (k.startsWith(KEY_AUTO_QA)) {
                kv.edit().remove(k).apply();
            }
        }
    }

    public boolean isIMAudioState() {
        return kv.getBoolean(KEY_AUDIO, false);
    }

    public void setIMAudioState(boolean speaker) {
        kv.edit().putBoolean(KEY_AUDIO, speaker).apply();
    }

    public int getRoomHostOnly() {
        return kv.getInt(KEY_ROOM_HOST_ONLY, 0);
    }

    public int getMaxRoomMember() {
        return IInstantMessage.ROOM_CAPACITY;
    }

    public long getCollectUpdateTime() {
        return kv.getLong(KEY_COLLECT_TIME, 0L);
    }

    public long getRoomUserLastTime(long roomId) {
        return kv.getLong(KEY_ROOM_USER_TIME + roomId, 0L);
    }

    public void updateRoomUserLastTime(long roomId, long time) {
        kv.edit().putLong(KEY_ROOM_USER_TIME + roomId, time).apply();
    }

    public void clearAllRoomUserLastTime() {
        // Removes every room's kept start time, so the next requestUserList of each room asks from
        // 0 and gets its full list.
        for (String k : kv.allKeys()) {
            if (k.startsWith(KEY_ROOM_USER_TIME)) {
                kv.edit().remove(k).apply();
            }
        }
    }

    // ---- notifications to the pages ----

    public void postMsgStatusNotification(int status, int localId, long mid, boolean useRemoteId, boolean showFailIcon) {
        // The pages find the message by "im_local_id", or by "im_remote_id" when
        // "im_use_remote_id" is set. "im_show_field_icon" controls the fail mark.
        Bundle data = new Bundle();
        data.putInt("status", status);
        data.putInt("im_local_id", localId);
        data.putLong("im_remote_id", mid);
        data.putBoolean("im_use_remote_id", useRemoteId);
        data.putBoolean("im_show_field_icon", showFailIcon);
        post("im_message_status", 0, null, data);
    }

    public void postMsgRevokeNotification(int type, IMBaseMsgV1 msg) {
        post("im_message_revoke", type, msg, null);
    }

    /** A message that arrived or changed reaches the open chat (arg1 the convert type). */
    public void postMsgUpdateNotification(int type, IMBaseMsgV1 msg) {
        post("im_message_arrived", type, msg, null);
    }

    public void postNetWorkStatusNotification(int status) {
        post("im_network_status_changed", status, null, null);
    }

    public void postRecordStatusNotification(boolean needRefresh) {
        // The obj is a boxed boolean telling the record page whether to reload its list or only
        // redraw it.
        post("im_record_update", 0, needRefresh, null);
    }

    public void postRedCountUpdateNotification() {
        post("im_red_count_update", 0, null, null);
    }

    public void postRoomAddUserUpdateNotification(long roomId, List<Long> ids) {
        Bundle data = new Bundle();
        data.putLong("id", roomId);
        post("im_join_room_id_list", 0, ids, data);
    }

    public void postRoomInfoUpdateNotification() {
        post("im_room_info_update", 0, null, null);
    }

    public void postRoomUserUpdateNotification(long roomId, long userId) {
        Bundle data = new Bundle();
        data.putLong("id", roomId);
        data.putLong("uid", userId);
        post("im_room_user_update", 0, null, data);
    }

    // ---- records of the message tab ----

    public synchronized List<IMRecordV1> getRecordList() {
        // The list object is created once and returned itself, not as a copy, so callers that add
        // or remove change the cache. Callers that iterate outside this lock copy it first, as
        // pullUnreadMessages does.
        if (records == null) {
            records = IMRecordV1Dao.Instance().queryList();
            if (records == null) {
                records = new ArrayList<>();
            }
        }
        return records;
    }

    public synchronized List<IMRecordV1> refreshRecordList() {
        // Dropping the field forces the next read back to the database, discarding any record
        // changes held only in memory.
        records = null;
        return getRecordList();
    }

    public synchronized IMRecordV1 getRecordByRoomId(long roomId) {
        // Returns the first room record with that id. Service and user records are skipped by
        // their type.
        for (IMRecordV1 r : getRecordList()) {
            if (r != null && r.type == 1 && r.roomId == roomId) {
                return r;
            }
        }
        return null;
    }

    public synchronized IMRecordV1 getRecordByUid(long toUid) {
        for (IMRecordV1 r : getRecordList()) {
            if (r != null && r.type == 0 && r.toUid == toUid) {
                return r;
            }
        }
        return null;
    }

    public synchronized IMRecordV1 getServiceRecord() {
        for (IMRecordV1 r : getRecordList()) {
            if (r != null && r.type == 2) {
                return r;
            }
        }
        return null;
    }

    public boolean hasRecordByRoomId(long roomId) {
        return getRecordByRoomId(roomId) != null;
    }

    public synchronized void addRecord2Cache(IMRecordV1 record) {
        if (record != null) {
            getRecordList().add(record);
        }
    }

    /** Replaces the cached record of the same chat; false when the cache has none. */
    public synchronized boolean updateRecordCache(IMRecordV1 record) {
        if (record == null) {
            return false;
        }
        List<IMRecordV1> list = getRecordList();
        for (int i = 0; i < list.size(); i++) {
            IMRecordV1 r = list.get(i);
            // Records match by type, and within the type by room id (1) or peer uid (0). Any type
            // 2 record matches a service record.
            if (r != null && r.type == record.type && (record.type == 2
                    || (record.type == 1 && r.roomId == record.roomId)
                    || (record.type == 0 && r.toUid == record.toUid))) {
                list.set(i, record);
                return true;
            }
        }
        return false;
    }

    private void saveRecord(IMRecordV1 record) {
        // Cache and table move together: an existing chat's row is updated in both, and a new chat
        // is added to both.
        if (updateRecordCache(record)) {
            IMRecordV1Dao.Instance().update(record);
        } else {
            addRecord2Cache(record);
            IMRecordV1Dao.Instance().insert(record);
        }
    }

    private IMRecordV1 recordFor(IMBaseMsgV1 msg) {
        // The existing record of the chat is returned, or a new one filled from the cached room,
        // user or the service title. A new record is not in the cache or table until saveRecord
        // stores it.
        if (msg instanceof IMRoomMessageV1) {
            IMRecordV1 r = getRecordByRoomId(((IMRoomMessageV1) msg).getRoomId());
            if (r == null) {
                r = new IMRecordV1();
                r.type = 1;
                r.roomId = ((IMRoomMessageV1) msg).getRoomId();
                IMRoom room = getIMRoom(r.roomId);
                if (room != null) {
                    r.title = room.getName();
                    r.avatar = room.getAvatar();
                    r.size = room.getSize() != null ? room.getSize() : 0;
                }
            }
            return r;
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMessageV1 um = (IMUserMessageV1) msg;
            // The peer is whichever side is not the signed-in user, so sent and received messages
            // of one chat share a record.
            long other = um.getFromUid() == uid() ? um.getToUid() : um.getFromUid();
            IMRecordV1 r = getRecordByUid(other);
            if (r == null) {
                r = new IMRecordV1();
                r.type = 0;
                r.toUid = other;
                IMUser user = getIMUserById(other);
                if (user != null) {
                    r.title = user.getScreenName();
                    r.avatar = user.getAvatar();
                }
            }
            return r;
        } else if (msg instanceof IMServiceMessageV1) {
            IMRecordV1 r = getServiceRecord();
            if (r == null) {
                r = new IMRecordV1();
                r.type = 2;
                r.title = mContext.getResources().getString(R.string.str_im_service);
            }
            return r;
        }
        return null;
    }

    private void fillRecord(IMRecordV1 record, IMBaseMsgV1 msg) {
        record.msgId = msg.getMsgId();
        record.contentType = msg.getType();
        // A message without a create date (0 or less) is stamped with the current time, so the
        // record still sorts as recent.
        record.updateTime = msg.getCreateDate() > 0 ? msg.getCreateDate() : System.currentTimeMillis();
        record.status = msg.getSendStatus();
        record.fromUid = msg.getFromUid();
        BaseMsgRunnable.updateRecordDes(mContext, record, msg);
    }

    /** Puts a message just sent or stored on top of its chat's record. */
    public void updateRecordAfterAdd(IMBaseMsgV1 msg, IMUsualContactV1 contact) {
        IMRecordV1 record = recordFor(msg);
        if (record == null) {
            return;
        }
        // A contact's name and avatar replace the record's only for one-to-one chats. Room and
        // service records keep theirs.
        if (contact != null && record.type == 0) {
            record.title = contact.nickname;
            record.avatar = contact.avatar;
        }
        fillRecord(record, msg);
        saveRecord(record);
        postRecordStatusNotification(false);
    }

    /** Sets the record to the newest message when a chat is opened. */
    public void updateRecordWhenEnterRoom(int type, long id, IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        IMRecordV1 record = type == 1 ? getRecordByRoomId(id) : type == 0 ? getRecordByUid(id) : getServiceRecord();
        // A chat without a record gets none here, and a record already pointing at this message is
        // not rewritten.
        if (record != null && record.msgId != msg.getMsgId()) {
            fillRecord(record, msg);
            saveRecord(record);
            postRecordStatusNotification(false);
        }
    }

    /** After a message is deleted or recalled, the record shows the chat's newest message. */
    public void updateRecordAfterDelete(int type, long selfUid, long uid, long roomId) {
        // The newest stored message of the chat comes from its table: by room id, by the pair key
        // of the two uids, or from the service table.
        IMBaseMsgV1 last;
        if (type == 1) {
            last = IMRoomMsgV1Dao.Instance().queryLast(roomId);
        } else if (type == 0) {
            last = IMUserMsgV1Dao.Instance().queryLast(IMUtils.createMsgKey(selfUid, uid));
        } else {
            last = IMServiceMsgV1Dao.Instance().queryLast();
        }
        IMRecordV1 record = type == 1 ? getRecordByRoomId(roomId) : type == 0 ? getRecordByUid(uid) : getServiceRecord();
        if (record == null) {
            return;
        }
        // With no message left, the record stays in the list with an empty description and msgId
        // 0.
        if (last != null) {
            fillRecord(record, last);
        } else {
            record.des = null;
            record.msgId = 0;
        }
        saveRecord(record);
        postRecordStatusNotification(false);
    }

    /** Reflects the send state of a message in its record. */
    public void checkRecordStatus(IMBaseMsgV1 msg) {
        IMRecordV1 record = recordFor(msg);
        // Only a record whose top message is this one takes the new send state. A status change of
        // an older message does not touch the record.
        if (record != null && record.msgId == msg.getMsgId()) {
            record.status = msg.getSendStatus();
            saveRecord(record);
            postRecordStatusNotification(false);
        }
    }

    public void deleteIMRecord(IMRecordItem item) {
        if (item == null) {
            return;
        }
        // The loop runs backwards so that removing an entry does not shift the ones still to be
        // checked. Every matching entry is removed, duplicates included.
        synchronized (this) {
            List<IMRecordV1> list = getRecordList();
            for (int i = list.size() - 1; i >= 0; i--) {
                IMRecordV1 r = list.get(i);
                if (r != null && r.type == item.subType && (item.subType == 2
                        || (item.subType == 1 && r.roomId == item.roomId)
                        || (item.subType == 0 && r.toUid == item.toUid))) {
                    list.remove(i);
                }
            }
        }
        if (item.subType == 1) {
            IMRecordV1Dao.Instance().deleteByRoomId(item.roomId);
        } else if (item.subType == 0) {
            IMRecordV1Dao.Instance().deleteByToUid(item.toUid);
        } else {
            IMRecordV1Dao.Instance().deleteServiceRecord();
        }
        // The chat's unread count and @-mark are cleared too, and the pages are told, as after
        // reading the chat.
        clearUnreadCount(item.subType, item.subType == 1 ? item.roomId : item.subType == 0 ? item.toUid : SERVICE_ID);
    }

    // ---- rooms ----

    /** The body of /im/room/get: the rooms of the user changed since updateTime. */
    public static class IMRoomListRes extends CommonRes {
        private List<IMRoom> list;
        private Long updateTime;

        public List<IMRoom> getList() {
            return list;
        }

        public Long getUpdateTime() {
            return updateTime;
        }
    }

    private void loadRooms() {
        // The database is read only until the first load. roomsLoaded then stays true until
        // deleteCache clears both the map and the flag.
        if (!roomsLoaded) {
            List<IMRoom> list = IMRoomDao.Instance().queryList();
            if (list != null) {
                for (IMRoom room : list) {
                    if (room != null && room.getRoomId() != null) {
                        rooms.put(room.getRoomId(), room);
                    }
                }
            }
            roomsLoaded = true;
        }
    }

    public IMRoom getIMRoom(long roomId) {
        loadRooms();
        return rooms.get(roomId);
    }

    public List<IMRoom> getIMRoomCache() {
        loadRooms();
        return new ArrayList<>(rooms.values());
    }

    public void updateRoomInCache(IMRoom room) {
        if (room != null && room.getRoomId() != null) {
            rooms.put(room.getRoomId(), room);
            // Each cache update takes a new turn, so requestRoomList can tell that this copy is
            // newer than what a list asked earlier would bring.
            roomTaken.put(room.getRoomId(), roomTurns.incrementAndGet());
        }
    }

    public void removeIMRoomInCache(long roomId) {
        rooms.remove(roomId);
    }

    public void removeIMRoomInDB(long roomId) {
        IMRoomDao.Instance().delete(roomId);
    }

    private void saveRoom(IMRoom room) {
        if (room == null || room.getRoomId() == null) {
            return;
        }
        // An update that changes no row means the room is new, so it is inserted. The cache,
        // disturb setting and saved flag follow the server's copy.
        if (IMRoomDao.Instance().update(room) <= 0) {
            IMRoomDao.Instance().insert(room);
        }
        updateRoomInCache(room);
        if (room.getProcess() != null) {
            setIMDisturb(1, room.getRoomId(), room.getProcess());
        }
        if (room.getUserRoomSaved() != null) {
            setRoomSave(room.getRoomId(), room.getUserRoomSaved());
        }
    }

    /** The room is gone for the user: its messages, record and counters go with it. */
    private void leaveRoom(long roomId) {
        // The room's cache entry, table row and users go first; then its messages, record, unread
        // count and @-mark. The pages get "im_leave_room" with the room id.
        dropRoom(roomId);
        IMRoomMsgV1Dao.Instance().deleteByRoomId(roomId);
        synchronized (this) {
            IMRecordV1 record = getRecordByRoomId(roomId);
            if (record != null) {
                getRecordList().remove(record);
            }
        }
        IMRecordV1Dao.Instance().deleteByRoomId(roomId);
        setIMUnReadCount(1, roomId, 0);
        setAtMe(1, roomId, false);
        post("im_leave_room", 0, roomId, null);
        postRedCountUpdateNotification();
    }

    private void dropRoom(long roomId) {
        removeIMRoomInCache(roomId);
        removeIMRoomInDB(roomId);
        roomUsers.remove(roomId);
        IMRoomUserDao.Instance().deleteAll(roomId);
    }

    /**
     * Whether the user is still a member of the room: has a user entry in it, or, while its users
     * are not loaded yet, the room is known.
     */
    public boolean isInRoom(long roomId) {
        // An empty list means the room's users were never loaded or none are stored. Then a known
        // room counts as membership.
        if (getRoomUserList(roomId).isEmpty()) {
            return getIMRoom(roomId) != null;
        }
        return getRoomUser(roomId, uid()) != null;
    }

    public void addNoticeRoomListCache(long roomId) {
        noticeRooms.add(roomId);
    }

    public void deleteNoticeRoomListCache(long roomId) {
        noticeRooms.remove(roomId);
    }

    private static HashMap<String, Object> roomParams(long roomId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("roomId", roomId);
        return params;
    }

    /**
     * On success the returned room is saved. The bundle always gets "id" (the given room id) plus
     * any extras, so the pages can match replies, failures included.
     */
    private CloudCommand.OnResponseListener roomListener(final long roomId, final Bundle extras) {
        return new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMRoomRes) {
                    saveRoom(((IMRoomRes) response).getRoom());
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("id", roomId);
                if (extras != null) {
                    bundle.putAll(extras);
                }
            }
        };
    }

    public int requestIMRoom(long roomId, boolean withUsers) {
        Bundle extras = new Bundle();
        extras.putBoolean("with_users", withUsers);
        // The user list is a second, separate request. The two replies may come in any order, and
        // "with_users" tells the page to expect both.
        if (withUsers) {
            requestUserList(roomId);
        }
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_ROOM_GET_BY_ID, roomParams(roomId), IMRoomRes.class, roomListener(roomId, extras));
    }

    public IMRoomRes requestIMRoomSync(long roomId) {
        // Runs on the calling thread and blocks until the reply. A successful reply is saved like
        // an asynchronous one, and any other reply gives null.
        Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_GET_BY_ID, roomParams(roomId), IMRoomRes.class, false);
        if (res instanceof IMRoomRes) {
            saveRoom(((IMRoomRes) res).getRoom());
            return (IMRoomRes) res;
        }
        return null;
    }

    public int requestRoomList(long updateTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("updateTime", updateTime);
        // Example: asked is 5, and while the request runs a room message updates room 42 at turn
        // 6. The reply's copy of room 42 is then skipped because 6 > 5.
        final long asked = roomTurns.get(); // a room taken in after this (from a room message) is newer than the list's copy
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_ROOM_GET, params, IMRoomListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMRoomListRes) {
                    IMRoomListRes res = (IMRoomListRes) response;
                    loadRooms();
                    if (res.getList() != null) {
                        for (IMRoom room : res.getList()) {
                            // Rooms never taken in count as turn 0 and are always saved. saveRoom
                            // stamps each saved room with a new turn, and rooms without an id pass
                            // here but saveRoom drops them.
                            if (room == null || room.getRoomId() == null || roomTaken.getOrDefault(room.getRoomId(), 0L) <= asked) {
                                saveRoom(room);
                            }
                        }
                    }
                    if (res.getUpdateTime() != null) {
                        setUpdateTimeByType(IInstantMessage.ContactGroupType.ROOM, res.getUpdateTime());
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
            }
        });
    }

    public int createRoom(List<Long> uids) {
        // The body is the list of uids to put in the room. The room id is not known yet, so the
        // pages get "id" 0 and read the id from the reply.
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_CREATE, null, uids, IMRoomRes.class, roomListener(0L, null));
    }

    public int joinRoom(final long roomId, final List<Long> uids) {
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_USER_JOIN, roomParams(roomId), uids, IMRoomUserListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // Each returned user replaces its cached entry or is appended. Only the in-memory
                // list changes here.
                if (errorCode == 0 && response instanceof IMRoomUserListRes && ((IMRoomUserListRes) response).getList() != null) {
                    for (IMRoomUser u : ((IMRoomUserListRes) response).getList()) {
                        if (!updateRoomUser(roomId, u)) {
                            addRoomUser(roomId, u);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("id", roomId);
            }
        });
    }

    public int kickUsersFromRoom(final long roomId, final List<Long> uids) {
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_USER_KICK, roomParams(roomId), uids, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                // On success each kicked uid leaves both the cached list and the stored room
                // users.
                if (uids != null) {
                    for (Long id : uids) {
                        if (id != null) {
                            removeRoomUser(roomId, id);
                            IMRoomUserDao.Instance().delete(roomId, id);
                        }
                    }
                }
            }
        }));
    }

    /** Tells the members of a class room that these users left it (the class removed them). */
    public int sendKickMsg(long roomId, List<Long> uids) {
        return kickUsersFromRoom(roomId, uids);
    }

    public int requestLeaveRoom(final long roomId) {
        Bundle extras = new Bundle();
        extras.putLong("id", roomId);
        // The room id goes into the extras, so the pages get it even when the leave fails.
        // leaveRoom runs only on success.
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_USER_LEAVE, roomParams(roomId), null, CommonRes.class, extras(extras, new Runnable() {
            @Override
            public void run() {
                leaveRoom(roomId);
            }
        }));
    }

    public int requestHostTransfer(final long roomId, long userId) {
        HashMap<String, Object> params = roomParams(roomId);
        params.put("uid", userId);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_HOST_TRANSFER, params, null, IMRoomRes.class, roomListener(roomId, null));
    }

    public int requestRoomUpdate(IMRoom room) {
        // A null room or a room without an id is reported with id 0.
        long roomId = room != null && room.getRoomId() != null ? room.getRoomId() : 0L;
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_UPDATE, null, room, IMRoomRes.class, roomListener(roomId, null));
    }

    public int updateRoomNickname(final long roomId, String nickname) {
        HashMap<String, Object> params = roomParams(roomId);
        params.put("nickname", nickname);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_USER_NICKNAME_UPDATE, params, null, IMRoomUserRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMRoomUserRes) {
                    IMRoomUser u = ((IMRoomUserRes) response).getRoomUser();
                    // The database row is updated only when the user was already in the cached
                    // list of the room.
                    if (u != null && updateRoomUser(roomId, u)) {
                        IMRoomUserDao.Instance().update(u);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("id", roomId);
            }
        });
    }

    public int requestSaveRoom(final long roomId) {
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_SAVE, roomParams(roomId), null, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                // Toggles the kept flag on success: YES becomes NO, and any other value, including
                // the 0 of a never-set room, becomes YES.
                setRoomSave(roomId, getRoomSave(roomId) == IInstantMessage.UserRoomSaved.YES ? IInstantMessage.UserRoomSaved.NO : IInstantMessage.UserRoomSaved.YES);
            }
        }));
    }

    public int requestDeleteRoom(final long roomId) {
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_ROOM_DELETE, roomParams(roomId), null, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                setRoomSave(roomId, IInstantMessage.UserRoomSaved.NO);
            }
        }));
    }

    public int requestDisturbRoom(final long roomId, final int disturb) {
        HashMap<String, Object> params = roomParams(roomId);
        params.put("process", disturb);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_MESSAGE_ROOM_DISTURB, params, null, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                // The new disturb value is kept only after the server accepted it.
                setIMDisturb(1, roomId, disturb);
            }
        }));
    }

    public int requestDisturbUser(final long userId, final int disturb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userId);
        params.put("process", disturb);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_MESSAGE_FRIEND_DISTURB, params, null, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                setIMDisturb(0, userId, disturb);
            }
        }));
    }

    public int requestDisturbAgent(int type, final int disturb) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("process", disturb);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_MESSAGE_AGENT_DISTURB, params, null, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                // Whatever the agent type, the value is kept under the single service chat key
                // (type 2, SERVICE_ID).
                setIMDisturb(2, SERVICE_ID, disturb);
            }
        }));
    }

    public int requestUserDisturbGet(final long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_USER_PROCESS_GET_BY_ID, params, IMUserProcessRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // Only a reply that carries a user process changes the kept disturb value.
                if (errorCode == 0 && response instanceof IMUserProcessRes && ((IMUserProcessRes) response).getUserProcess() != null) {
                    setIMDisturb(0, userId, ((IMUserProcessRes) response).getUserProcess().getProcess());
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
            }
        });
    }

    // ---- room users ----

    public List<IMRoomUser> getRoomUserList(long roomId) {
        // The first access builds a synchronized list from the stored users (empty when none are
        // stored) and caches it. Later calls return that same list object.
        List<IMRoomUser> list = roomUsers.get(roomId);
        if (list == null) {
            list = Collections.synchronizedList(new ArrayList<IMRoomUser>());
            ArrayList<IMRoomUser> stored = IMRoomUserDao.Instance().queryList(roomId);
            if (stored != null) {
                list.addAll(stored);
            }
            roomUsers.put(roomId, list);
        }
        return list;
    }

    /** The users of the room read again from the database. */
    public List<IMRoomUser> getRefreshRoomUserList(long roomId) {
        // Dropping the cached list makes getRoomUserList read the table again.
        roomUsers.remove(roomId);
        return getRoomUserList(roomId);
    }

    public void updateRoomUserList(long roomId, List<IMRoomUser> list) {
        // Only the cache is replaced, with a fresh synchronized copy of the given list. Nothing is
        // written to the database.
        List<IMRoomUser> users = Collections.synchronizedList(new ArrayList<IMRoomUser>());
        if (list != null) {
            users.addAll(list);
        }
        roomUsers.put(roomId, users);
    }

    public IMRoomUser getRoomUser(long roomId, long userId) {
        List<IMRoomUser> list = getRoomUserList(roomId);
        // A synchronizedList has to be locked by hand for iteration; without the lock a concurrent
        // add could throw during the loop.
        synchronized (list) {
            for (IMRoomUser u : list) {
                if (u != null && u.getUserId() != null && u.getUserId() == userId) {
                    return u;
                }
            }
        }
        return null;
    }

    public void addRoomUser(long roomId, IMRoomUser user) {
        if (user != null) {
            getRoomUserList(roomId).add(user);
        }
    }

    /** Replaces the cached entry of the same user; false when the room has none. */
    public boolean updateRoomUser(long roomId, IMRoomUser user) {
        if (user == null || user.getUserId() == null) {
            return false;
        }
        List<IMRoomUser> list = getRoomUserList(roomId);
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                IMRoomUser u = list.get(i);
                // Both ids are Long objects here, so they are compared by longValue. Comparing the
                // objects with == would test identity and miss equal ids outside the small
                // boxed-value cache.
                if (u != null && u.getUserId() != null && u.getUserId().longValue() == user.getUserId().longValue()) {
                    list.set(i, user);
                    return true;
                }
            }
        }
        return false;
    }

    public IMRoomUser removeRoomUser(long roomId, long userId) {
        IMRoomUser u = getRoomUser(roomId, userId);
        if (u != null) {
            // The entry is found under the list's lock and removed by a second call. The removed
            // entry is returned, or null when the user was not in the room.
            getRoomUserList(roomId).remove(u);
        }
        return u;
    }

    private HashMap<String, Object> roomUserParams(long roomId, long startTime) {
        HashMap<String, Object> params = roomParams(roomId);
        params.put("startTime", startTime);
        return params;
    }

    private void saveRoomUsers(long roomId, IMRoomUserListRes res) {
        if (res.getList() != null) {
            for (IMRoomUser u : res.getList()) {
                if (u == null) {
                    continue;
                }
                // A Removed user leaves cache and table. Others are updated when cached or else
                // appended and inserted. A missing user id becomes 0.
                if (u.getStatus() != null && u.getStatus() == IInstantMessage.UserStatus.Removed) {
                    removeRoomUser(roomId, u.getUserId() != null ? u.getUserId() : 0L);
                    IMRoomUserDao.Instance().delete(roomId, u.getUserId() != null ? u.getUserId() : 0L);
                } else if (updateRoomUser(roomId, u)) {
                    IMRoomUserDao.Instance().update(u);
                } else {
                    addRoomUser(roomId, u);
                    IMRoomUserDao.Instance().insert(u);
                }
            }
        }
        // The reply's startTime becomes the start of the room's next request. A null startTime
        // stores 0, so the next request asks for all users again.
        updateRoomUserLastTime(roomId, res.getStartTime() == null ? 0 : res.getStartTime());
    }

    public int requestUserList(final long roomId) {
        // Asks only for the users changed since the kept time of the room (0 on first use).
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_ROOM_USER_GET, roomUserParams(roomId, getRoomUserLastTime(roomId)), IMRoomUserListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMRoomUserListRes) {
                    saveRoomUsers(roomId, (IMRoomUserListRes) response);
                    postRoomInfoUpdateNotification(); // an open room's pages read its users again
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("id", roomId);
            }
        });
    }

    /** The users changed since startTime; the caller stores them. */
    public IMRoomUserListRes requestUserListSync(long roomId, long startTime) {
        // Runs on the calling thread. Unlike requestUserList, nothing is stored and the kept start
        // time is not moved.
        Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_USER_GET, roomUserParams(roomId, startTime), IMRoomUserListRes.class, false);
        return res instanceof IMRoomUserListRes ? (IMRoomUserListRes) res : null;
    }

    // ---- users ----

    public IMUser getIMUserById(long userId) {
        // Memory first, then the table. A user found in neither is not remembered, so each such
        // lookup reads the database again.
        IMUser user = users.get(userId);
        if (user == null) {
            user = IMUserDao.Instance().query(userId);
            if (user != null) {
                users.put(userId, user);
            }
        }
        return user;
    }

    private void saveUser(IMUser user) {
        // Users without a uid are ignored. The cache is set before the row is updated, or inserted
        // when no row changed.
        if (user == null || user.getUid() == null) {
            return;
        }
        users.put(user.getUid(), user);
        if (IMUserDao.Instance().update(user) <= 0) {
            IMUserDao.Instance().insert(user);
        }
    }

    public int requestUserById(final long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_USER_GET_BY_ID, params, IMUserRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMUserRes) {
                    saveUser(((IMUserRes) response).getUser());
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("uid", userId);
            }
        });
    }

    /** Loads a user not known yet from the server (on the message threads), as requestIMRoomSync does a room. */
    public IMUser requestIMUserSync(long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        // Blocks the calling thread until the server answers. Any reply other than an IMUserRes
        // gives null.
        Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_USER_GET_BY_ID, params, IMUserRes.class, false);
        if (res instanceof IMUserRes) {
            saveUser(((IMUserRes) res).getUser());
            return ((IMUserRes) res).getUser();
        }
        return null;
    }

    /** The own IM user (name and avatar in the chats). */
    public int requestOwnUser() {
        return requestUserById(uid());
    }

    public IMUserDetail getIMUserDetail(long userId) {
        // Same lookup order as getIMUserById: memory, then the detail table.
        IMUserDetail detail = userDetails.get(userId);
        if (detail == null) {
            detail = IMUserDetailDao.Instance().query(userId);
            if (detail != null) {
                userDetails.put(userId, detail);
            }
        }
        return detail;
    }

    public int requestIMUserDetail(final long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_USER_DETAIL_GET_BY_ID, params, IMUserDetailRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // The detail goes to memory and to the table: it is updated there, or inserted
                // when no row changed.
                if (errorCode == 0 && response instanceof IMUserDetailRes) {
                    IMUserDetail detail = ((IMUserDetailRes) response).getUserDetail();
                    if (detail != null) {
                        userDetails.put(userId, detail);
                        if (IMUserDetailDao.Instance().update(detail) <= 0) {
                            IMUserDetailDao.Instance().insert(detail);
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putLong("uid", userId);
            }
        });
    }

    /** The @-ids of a room message: its content lists them as "uid,uid,...". */
    public List<Long> transContentToUidList(String content) {
        List<Long> ids = new ArrayList<>();
        // Pieces are trimmed and parsed one by one; a piece that is not a number is skipped. "12,
        // x,34" gives [12, 34], and null or empty content gives an empty list.
        if (!TextUtils.isEmpty(content)) {
            for (String s : content.split(",")) {
                try {
                    ids.add(Long.parseLong(s.trim()));
                } catch (NumberFormatException e) {
                    // not an id
                }
            }
        }
        return ids;
    }

    // ---- messages: local pages ----

    public List<IMRoomMessageV1> getIMRoomMessageList(long roomId, int offset, long lastId) {
        // offset and lastId are passed to the DAO as they are, with PAGE_COUNT as the page size.
        // These reads never ask the server.
        return IMRoomMsgV1Dao.Instance().queryList(offset, PAGE_COUNT, roomId, lastId);
    }

    public List<IMRoomMessageV1> getIMRoomMessageListAsc(long roomId, long lastId) {
        return IMRoomMsgV1Dao.Instance().queryListByIdAsc(roomId, lastId, PAGE_COUNT);
    }

    public ArrayList<IMUserMessageV1> getIMUserMessageList(long selfUid, long targetUid, int offset, long lastId) {
        return IMUserMsgV1Dao.Instance().queryList(IMUtils.createMsgKey(selfUid, targetUid), offset, PAGE_COUNT, lastId);
    }

    public List<IMUserMessageV1> getIMUserMessageListAsc(long selfUid, long targetUid, long lastId) {
        return IMUserMsgV1Dao.Instance().queryListByIdAsc(IMUtils.createMsgKey(selfUid, targetUid), lastId, PAGE_COUNT);
    }

    public List<IMServiceMessageV1> getIMServiceMessageList(int offset, long lastId) {
        return IMServiceMsgV1Dao.Instance().queryList(offset, PAGE_COUNT, lastId);
    }

    public List<IMServiceMessageV1> getIMServiceMessageListAsc(long lastId) {
        return IMServiceMsgV1Dao.Instance().queryListByIdAsc(lastId, PAGE_COUNT);
    }

    public IMRoomMessageV1 getRoomMsgById(long mid) {
        return IMRoomMsgV1Dao.Instance().query(mid);
    }

    public IMRoomMessageV1 getRoomMsgById(int localId) {
        return IMRoomMsgV1Dao.Instance().query(localId);
    }

    public IMUserMessageV1 getUserMsgById(long mid) {
        return IMUserMsgV1Dao.Instance().query(mid);
    }

    public IMUserMessageV1 getUserMsgById(int localId) {
        return IMUserMsgV1Dao.Instance().query(localId);
    }

    public IMServiceMessageV1 getServiceMsgById(long mid) {
        return IMServiceMsgV1Dao.Instance().query(mid);
    }

    public IMServiceMessageV1 getServiceMsgById(int localId) {
        return IMServiceMsgV1Dao.Instance().query(localId);
    }

    public IMRoomMessageV1 getLastMsgByRoomId(long roomId) {
        return IMRoomMsgV1Dao.Instance().queryLast(roomId);
    }

    public IMServiceMessageV1 getLastServiceMsg() {
        return IMServiceMsgV1Dao.Instance().queryLast();
    }

    public long getLastMsgIdByRoomId(long roomId) {
        // The id of the newest received message of the room, or 0 when none is stored.
        IMRoomMessageV1 msg = IMRoomMsgV1Dao.Instance().queryLastReceived(roomId);
        return msg != null ? msg.getMsgId() : 0L;
    }

    public long getLastMsgIdByToUid(long selfUid, long targetUid) {
        IMUserMessageV1 msg = IMUserMsgV1Dao.Instance().queryLastReceived(IMUtils.createMsgKey(selfUid, targetUid));
        return msg != null ? msg.getMsgId() : 0L;
    }

    public long getLastMsgIdByService() {
        IMServiceMessageV1 msg = IMServiceMsgV1Dao.Instance().queryLastReceived();
        return msg != null ? msg.getMsgId() : 0L;
    }

    /** 1 (show the time) when the message is five minutes or more after the last one shown. */
    private static int timeStatus(IMBaseMsgV1 last, long time) {
        // Example: last shown message at 10:00:00 and a new one at 10:04:59 gives 299000 < 300000,
        // so the time is not shown. At 10:05:00 it is shown. With no earlier message the time is
        // always shown.
        return last == null || time - last.getCreateDate() >= 300000L ? IMBaseMsgV1.TimeStatus.DISPLAY : IMBaseMsgV1.TimeStatus.NOT_DISPLAY;
    }

    public int getRoomMsgTimeStatus(long roomId, long time) {
        return timeStatus(IMRoomMsgV1Dao.Instance().queryLastWithTime(roomId), time);
    }

    public int getUserMsgTimeStatus(long selfUid, long targetUid, long time) {
        return timeStatus(IMUserMsgV1Dao.Instance().queryLastWithTime(IMUtils.createMsgKey(selfUid, targetUid)), time);
    }

    public int getServiceMsgTimeStatus(long time) {
        return timeStatus(IMServiceMsgV1Dao.Instance().queryLastWithTime(), time);
    }

    // ---- messages: pages for the chat ----

    private void postPage(final String name, final int requestId, final boolean fromLargeView, final IMMessageResV1 res) {
        // The requestId and the large-view flag travel in the bundle and the page rows as obj, so
        // a page can ignore answers to requests it did not make.
        Bundle data = new Bundle();
        data.putInt("requestId", requestId);
        data.putBoolean("from_largeView", fromLargeView);
        post(name, 0, res, data);
    }

    /** Runs a chat's older page on the shared pool once the chat's page before it is stored; other requests never wait for it. */
    private void olderPage(String chat, final Runnable page) {
        // computeIfAbsent gives each chat one lock object ("room<id>" or "user<key>"). Tasks of
        // one chat then run one after another on the pool, while other chats and other request
        // kinds are not held up.
        final Object lock = olderPages.computeIfAbsent(chat, k -> new Object());
        BTExecutorService.execute(() -> {
            synchronized (lock) {
                page.run();
            }
        });
    }

    /**
     * A message comes for a chat (type 1 a room, 0 a user) the store holds nothing of (a phone signed in anew, or
     * after a sign-out emptied it): the messages the server holds before it are stored first, so the chat shows them.
     */
    public void storeEarlierMessages(int type, long id, long beforeId) {
        // Runs on the calling thread under the same per-chat lock as olderPage, so it never
        // interleaves with a page request of the chat. Offset 0 with beforeId as lastId asks for
        // the page before that message.
        synchronized (olderPages.computeIfAbsent(type == 1 ? "room" + id : "user" + IMUtils.createMsgKey(uid(), id), k -> new Object())) {
            if (type == 1) {
                roomPage(id, 0, beforeId);
            } else {
                userPage(uid(), id, 0, beforeId);
            }
        }
    }

    /** Loads a page of older room messages; the server fills in when the database runs short. */
    public int requestRoomMsgList(final long roomId, final int offset, final boolean fromLargeView, final long lastId) {
        // The id is returned at once, and the page is posted under "im_room_msg_get" when the
        // background task finishes.
        final int requestId = localRequestId.incrementAndGet();
        olderPage("room" + roomId, new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                result.setRoomMsgList(roomPage(roomId, offset, lastId));
                postPage("im_room_msg_get", requestId, fromLargeView, result);
            }
        });
        return requestId;
    }

    private List<IMRoomMessageV1> roomPage(long roomId, int offset, long lastId) {
        List<IMRoomMessageV1> list = getIMRoomMessageList(roomId, offset, lastId);
        // as for a user's chat, the pages before a page that leaves out recalled messages are asked for too
        long startId = lastId;
        int added = 0;
        // The server is asked while the page is short, fewer than PAGE_COUNT rows have been added
        // in this call, the server may hold more (startId not -1) and the network is up. The first
        // request starts at lastId.
        while ((list == null || list.size() < PAGE_COUNT) && added < PAGE_COUNT && startId >= 0 && BTNetWorkUtils.networkIsAvailable(mContext)) {
            HashMap<String, Object> params = roomParams(roomId);
            params.put("startId", startId);
            params.put("count", PAGE_COUNT);
            Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_MESSAGE_GET, params, IMRoomMessageListRes.class, false);
            // Reset before the reply is read, so a failed or empty request ends the loop instead
            // of repeating it.
            startId = -1;
            if (res instanceof IMRoomMessageListRes && ((IMRoomMessageListRes) res).getList() != null) {
                List<com.dw.btime.dto.im.IMRoomMessage> page = ((IMRoomMessageListRes) res).getList();
                // A full page continues from its first entry's mid: 20 rows starting at mid 500
                // give startId 500 for the next request. A page of 7 ends the loop.
                startId = page.size() < PAGE_COUNT ? -1 : page.get(0).getMid();
                List<IMRoomMessageV1> add = new ArrayList<>();
                // A revoke's content is the recalled message's mid as text, so this set holds the
                // mids whose messages appear only as a notice.
                Set<String> recalled = new HashSet<>(); // a recalled message shows as its recall notice only, as when it comes live
                page.stream().filter(m -> m != null && m.getType() != null
                        && m.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE).forEach(m -> recalled.add(m.getContent()));
                for (com.dw.btime.dto.im.IMRoomMessage m : page) {
                    // a recall is kept under the id of the message it recalls, as a live one is, so an older page leaves it out
                    long recalls = m != null && m.getType() != null && m.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE ? V.toLong(m.getContent()) : 0L;
                    // Skipped are messages whose recall is on this page, and messages whose id
                    // (for a recall, the recalled id) already has a row, so pages fetched twice
                    // add nothing.
                    if (m != null && m.getMid() != null && !recalled.contains(String.valueOf(m.getMid()))
                            && IMRoomMsgV1Dao.Instance().query(recalls > 0 ? recalls : m.getMid()) == null) {
                        // The first constructor argument is 0 for messages the signed-in user
                        // created and 1 for others.
                        IMRoomMessageV1 msg = new IMRoomMessageV1(m.getCreatedBy() != null && m.getCreatedBy() == uid() ? 0 : 1, 2, m, 0);
                        msg.setMsgId(recalls > 0 ? recalls : m.getMid());
                        add.add(msg);
                    }
                }
                added += add.size();
                // notices (a recall, a rename, ...) read as when the room's messages are pulled
                new RoomMsgRunnable(mContext, 5, roomId, 0L, null).refreshPendingContents(add);
                // paging goes by row id, so the room's rows are stored again with the fetched ones in time order
                List<IMRoomMessageV1> kept = IMRoomMsgV1Dao.Instance().queryListByIdAsc(roomId, 0L, Integer.MAX_VALUE);
                // Every stored row of the room is deleted and stored again with the fetched rows.
                // Collections.sort is stable, so rows with equal createDate keep
                // fetched-before-kept order.
                for (IMRoomMessageV1 m : kept) {
                    IMRoomMsgV1Dao.Instance().delete(m.getMsgId());
                }
                add.addAll(kept);
                Collections.sort(add, (a, b) -> Long.compare(a.getCreateDate(), b.getCreateDate()));
                IMRoomMsgV1Dao.Instance().insertList(add);
                // The same offset and lastId are read again, now over the rows just stored, to
                // decide whether the loop must go on.
                list = getIMRoomMessageList(roomId, offset, lastId);
            }
        }
        return list;
    }

    public int requestRoomMsgListAsc(final long roomId, final long lastId, final boolean fromLargeView) {
        final int requestId = localRequestId.incrementAndGet();
        // Newer pages come from the database only and run on the pool without the chat's lock.
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                result.setRoomMsgList(getIMRoomMessageListAsc(roomId, lastId));
                postPage("im_room_msg_get_asc", requestId, fromLargeView, result);
            }
        });
        return requestId;
    }

    public int requestUserMsgList(final long selfUid, final long targetUid, final int offset, final boolean fromLargeView, final long lastId) {
        final int requestId = localRequestId.incrementAndGet();
        final String msgKey = IMUtils.createMsgKey(selfUid, targetUid);
        olderPage("user" + msgKey, new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                result.setUserMsgList(userPage(selfUid, targetUid, offset, lastId));
                postPage("im_user_msg_get", requestId, fromLargeView, result);
            }
        });
        return requestId;
    }

    private ArrayList<IMUserMessageV1> userPage(long selfUid, long targetUid, int offset, long lastId) {
        String msgKey = IMUtils.createMsgKey(selfUid, targetUid);
        // Same loop rules as roomPage, with the user's chat selected by the pair key of the two
        // uids.
        ArrayList<IMUserMessageV1> list = getIMUserMessageList(selfUid, targetUid, offset, lastId);
        // a server page whose recalls fold into their messages stores fewer rows than it holds: the pages before it
        // are asked for too, until the chat's page is full (or a page's worth is stored, where the page is before a
        // message not stored yet) or the server holds no more
        long startId = lastId;
        int added = 0;
        while ((list == null || list.size() < PAGE_COUNT) && added < PAGE_COUNT && startId >= 0 && BTNetWorkUtils.networkIsAvailable(mContext)) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("friendId", targetUid);
            params.put("startId", startId);
            params.put("count", PAGE_COUNT);
            Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_USER_MESSAGE_GET, params, IMUserMessageListRes.class, false);
            startId = -1;
            if (res instanceof IMUserMessageListRes && ((IMUserMessageListRes) res).getList() != null) {
                List<IMUserMessage> page = ((IMUserMessageListRes) res).getList();
                startId = page.size() < PAGE_COUNT ? -1 : page.get(0).getMid();
                // The reply also carries the peer's IM user, which is kept so the chat can show
                // the name and avatar.
                saveUser(((IMUserMessageListRes) res).getImUser());
                List<IMUserMessageV1> add = new ArrayList<>();
                // a recalled message is stored as its recall notice under its own id, as when the recall comes live; a
                // recall whose message lies on an older page takes that id, so the older page leaves the message out
                Map<String, IMUserMessage> recalls = new HashMap<>();
                Set<String> ids = new HashSet<>();
                for (IMUserMessage m : page) {
                    if (m != null && m.getMid() != null) {
                        ids.add(String.valueOf(m.getMid()));
                        if (m.getType() != null && m.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE) {
                            // Recalls are indexed by the mid they recall (their content), so the
                            // recalled message, if on this page, can take the notice.
                            recalls.put(m.getContent(), m);
                        }
                    }
                }
                for (IMUserMessage m : page) {
                    if (m == null || m.getMid() == null) {
                        continue;
                    }
                    boolean isRecall = m.getType() != null && m.getType() == Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE; // its message, if in this page, takes its notice
                    // A message takes a recall either by being one or by being the target of one
                    // on this page. Only then is it turned into a notice.
                    IMUserMessage recall = isRecall ? m : recalls.get(String.valueOf(m.getMid()));
                    long mid = isRecall ? V.toLong(m.getContent()) : m.getMid();
                    // Example: a page with message 300 and its recall 310 (content "300") stores
                    // 300 as the recall notice and skips 310. If 300 is not on the page, 310 is
                    // stored under id 300 as the notice.
                    if (!(isRecall && ids.contains(m.getContent())) && IMUserMsgV1Dao.Instance().query(mid) == null) {
                        IMUserMessageV1 msg = new IMUserMessageV1(m.getFromUser() != null && m.getFromUser() == selfUid ? 0 : 1, 2, m, 0);
                        if (recall != null) {
                            msg.setMsgId(mid);
                            msg.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                            msg.setContent(UserMsgRunnable.recallNotice(mContext, recall.getFromUser() != null ? recall.getFromUser() : targetUid));
                        }
                        add.add(msg);
                    }
                }
                added += add.size();
                // the same for the chat's rows
                List<IMUserMessageV1> kept = IMUserMsgV1Dao.Instance().queryListByIdAsc(msgKey, 0L, Integer.MAX_VALUE);
                // Like the room table, the chat's rows are deleted and reinserted sorted by
                // createDate, because paging reads go by row order.
                IMUserMsgV1Dao.Instance().deleteByMsgKey(msgKey);
                add.addAll(kept);
                Collections.sort(add, (a, b) -> Long.compare(a.getCreateDate(), b.getCreateDate()));
                IMUserMsgV1Dao.Instance().insertList(add);
                list = getIMUserMessageList(selfUid, targetUid, offset, lastId);
            }
        }
        return list;
    }

    public int requestUserMsgListAsc(final long selfUid, final long targetUid, final long lastId, final boolean fromLargeView) {
        final int requestId = localRequestId.incrementAndGet();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                List<IMUserMessageV1> list = getIMUserMessageListAsc(selfUid, targetUid, lastId);
                // The DAO's list is copied into an ArrayList, the type the result holder takes.
                result.setUserMsgList(list != null ? new ArrayList<>(list) : null);
                postPage("im_user_msg_get_asc", requestId, fromLargeView, result);
            }
        });
        return requestId;
    }

    public int requestServiceMsgList(final int offset, final boolean fromLargeView, final long lastId) {
        final int requestId = localRequestId.incrementAndGet();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                List<IMServiceMessageV1> list = getIMServiceMessageList(offset, lastId);
                result.setServiceMsgList(list != null ? new ArrayList<>(list) : null);
                postPage("im_service_msg_get", requestId, fromLargeView, result);
            }
        });
        return requestId;
    }

    public int requestServiceMsgListAsc(final long lastId, final boolean fromLargeView) {
        final int requestId = localRequestId.incrementAndGet();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                List<IMServiceMessageV1> list = getIMServiceMessageListAsc(lastId);
                result.setServiceMsgList(list != null ? new ArrayList<>(list) : null);
                postPage("im_service_msg_get_asc", requestId, fromLargeView, result);
            }
        });
        return requestId;
    }

    public int requestRoomMsgSearch(final long roomId, final String keyword) {
        final int requestId = localRequestId.incrementAndGet();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                result.setRoomMsgList(IMRoomMsgV1Dao.Instance().queryList(roomId, keyword));
                postPage("im_room_msg_search", requestId, false, result);
            }
        });
        return requestId;
    }

    public int requestUserMsgSearch(final long selfUid, final long targetUid, final String keyword) {
        final int requestId = localRequestId.incrementAndGet();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                result.setUserMsgList(IMUserMsgV1Dao.Instance().queryList(IMUtils.createMsgKey(selfUid, targetUid), keyword));
                postPage("im_user_msg_search", requestId, false, result);
            }
        });
        return requestId;
    }

    public int requestServiceMsgSearch(final String keyword) {
        final int requestId = localRequestId.incrementAndGet();
        BTExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                IMMessageResV1 result = new IMMessageResV1();
                result.setServiceMsgList(IMServiceMsgV1Dao.Instance().queryList(keyword));
                postPage("im_service_msg_search", requestId, false, result);
            }
        });
        return requestId;
    }

    // ---- messages: unread pulls (MsgHandlingCenter threads) ----

    public IMRoomMessageListRes requestUnReadRoomMsgSync(long roomId, long startTime, boolean withRoom) {
        // needRoom asks the server to send the room along with its messages. The call blocks the
        // thread of MsgHandlingCenter that makes it.
        HashMap<String, Object> params = roomParams(roomId);
        params.put("startTime", startTime);
        params.put("needRoom", withRoom);
        Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_ROOM_MESSAGE_GET, params, IMRoomMessageListRes.class, false);
        return res instanceof IMRoomMessageListRes ? (IMRoomMessageListRes) res : null;
    }

    public IMServiceMessageListRes requestUnReadServiceMsgSync(long userId, long startTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("uid", userId);
        params.put("startTime", startTime);
        Object res = mRPCClient.runGetSync(IInstantMessage.APIPATH_IM_SERVICE_MESSAGE_GET, params, IMServiceMessageListRes.class, false);
        return res instanceof IMServiceMessageListRes ? (IMServiceMessageListRes) res : null;
    }

    // ---- messages: read marks ----

    /** Confirms the newest received message of the room (status 1 on the server). */
    public void sendReadRoomMsg(IMRoomMessageV1 msg) {
        if (msg != null) {
            sendReadRoomMsgImmediately(msg.getRoomId(), msg.getCreateDate());
        }
    }

    public void sendReadRoomMsgWithoutLastDate(long roomId) {
        // The current time confirms everything in the room up to now, for a room with no received
        // message stored.
        sendReadRoomMsgImmediately(roomId, System.currentTimeMillis());
    }

    public void sendReadRoomMsgImmediately(long roomId, long lastDate) {
        // The payload is the create date as decimal text, on "read/1/<roomId>". Without a link
        // publish returns false and the confirmation is lost.
        publish("read/1/" + roomId, String.valueOf(lastDate).getBytes());
    }

    /** Waits a moment so that a run of arriving messages is confirmed once. */
    public void sendRoomMsgReadForDelay(final long roomId) {
        // Example: messages at 0 s, 1 s and 2 s each restart the wait, so one confirmation goes
        // out at about 5 s for the newest one received by then.
        TimerTask old = roomReadTasks.remove(roomId);
        if (old != null) {
            old.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task removes its own entry, so the map holds only confirmations still
                // waiting.
                roomReadTasks.remove(roomId);
                IMRoomMessageV1 last = IMRoomMsgV1Dao.Instance().queryLastReceived(roomId);
                if (last != null) {
                    sendReadRoomMsg(last);
                } else {
                    sendReadRoomMsgWithoutLastDate(roomId);
                }
            }
        };
        roomReadTasks.put(roomId, task);
        timer.schedule(task, READ_DELAY);
    }

    public void sendReadServiceMsg(IMServiceMessageV1 msg) {
        if (msg != null) {
            sendReadServiceMsgImmediately(msg.getServiceType(), msg.getCreateDate());
        }
    }

    public void sendReadServiceMsgImmediately(int serviceType, long lastDate) {
        publish("read/2/" + serviceType, String.valueOf(lastDate).getBytes());
    }

    /**
     * Synchronized because serviceReadTask is replaced here. When no received service message is
     * stored, sendReadServiceMsg gets null and publishes nothing.
     */
    public synchronized void sendServiceMsgReadForDelay() {
        if (serviceReadTask != null) {
            serviceReadTask.cancel();
        }
        serviceReadTask = new TimerTask() {
            @Override
            public void run() {
                sendReadServiceMsg(IMServiceMsgV1Dao.Instance().queryLastReceived());
            }
        };
        timer.schedule(serviceReadTask, READ_DELAY);
    }

    // ---- messages: sending ----

    private static void insertMsg(IMBaseMsgV1 msg) {
        // The row goes to the table of the message's class. Any other subclass is neither inserted
        // nor updated.
        if (msg instanceof IMRoomMessageV1) {
            IMRoomMsgV1Dao.Instance().insert((IMRoomMessageV1) msg);
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMsgV1Dao.Instance().insert((IMUserMessageV1) msg);
        } else if (msg instanceof IMServiceMessageV1) {
            IMServiceMsgV1Dao.Instance().insert((IMServiceMessageV1) msg);
        }
    }

    private static void updateMsg(IMBaseMsgV1 msg) {
        if (msg instanceof IMRoomMessageV1) {
            IMRoomMsgV1Dao.Instance().update((IMRoomMessageV1) msg);
        } else if (msg instanceof IMUserMessageV1) {
            IMUserMsgV1Dao.Instance().update((IMUserMessageV1) msg);
        } else if (msg instanceof IMServiceMessageV1) {
            IMServiceMsgV1Dao.Instance().update((IMServiceMessageV1) msg);
        }
    }

    /**
     * Stores a message the user wrote and sends it: at once when it carries no file, else after the
     * uploader has put its files up (local 1 marks it for the uploader).
     */
    public void addMsg(IMBaseMsgV1 msg, IMUsualContactV1 contact) {
        if (msg == null) {
            return;
        }
        // The order matters: the row exists before the record points at it and before the uploader
        // or the send reads it back.
        insertMsg(msg);
        if (contact != null) {
            contact.updateTime = System.currentTimeMillis();
            saveIMUsualContact(contact);
        }
        updateRecordAfterAdd(msg, contact);
        // A message with files (local not 0) is left to the uploader, which puts the files up and
        // then sends it. A plain message is published at once.
        if (msg.getLocal() != 0) {
            mUploader.start();
        } else {
            sendMessage(msg);
        }
    }

    /** Stores a service message that is only shown (tips, goods cards), without sending it. */
    public void addServiceMsgOnly(IMServiceMessageV1 msg) {
        if (msg != null) {
            insertMsg(msg);
        }
    }

    /** Publishes a message whose files (if any) are up; marks it sent or failed. */
    public void sendMessage(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        // A type that maps to no protobuf MessageType leaves topic null, so the message ends up as
        // failed.
        Message.MessageType type = Message.MessageType.forNumber(msg.getType());
        long now = System.currentTimeMillis();
        byte[] payload = null;
        String topic = null;
        if (type != null) {
            String content = msg.getContent() != null ? msg.getContent() : "";
            if (msg instanceof IMRoomMessageV1) {
                long roomId = ((IMRoomMessageV1) msg).getRoomId();
                // The payload carries the local id as messageId and the current time as
                // createDate. That createDate is the key under which takeServerId later matches
                // the echo.
                payload = Message.BaseRoomMessage.newBuilder().setMessageId(msg.getLocalId()).setRoomId(roomId)
                        .setType(type).setFromUserId(uid()).setContent(content).setCreateDate(now).build().toByteArray();
                topic = "2/" + roomId;
                // Registered before publishing, so an echo that arrives right after the publish
                // already finds the message.
                unanswered.put(now, (IMRoomMessageV1) msg);
            } else if (msg instanceof IMUserMessageV1) {
                payload = Message.BaseUserMessage.newBuilder().setMessageId(msg.getLocalId()).setFromUserId(uid())
                        .setType(type).setContent(content).setCreateDate(now).build().toByteArray();
                topic = "0/" + ((IMUserMessageV1) msg).getToUid();
            } else if (msg instanceof IMServiceMessageV1) {
                Message.ServiceMessage.Builder b = Message.ServiceMessage.newBuilder().setMessageId(msg.getLocalId())
                        .setUserId(uid()).setMessageType(type).setContent(content).setCreateDate(now)
                        .setDirection(Message.Direction.D_USER_TO_AGENT);
                if (getAgentId() > 0) {
                    b.setAgentId(getAgentId());
                }
                // The service type is set only when the stored value maps to a protobuf
                // ServiceType. Otherwise the field stays unset.
                Message.ServiceType st = Message.ServiceType.forNumber(((IMServiceMessageV1) msg).getServiceType());
                if (st != null) {
                    b.setServiceType(st);
                }
                payload = b.build().toByteArray();
                topic = "8/" + uid();
            }
        }
        boolean sent = topic != null && publish(topic, payload);
        // A room message sent here stays SENDING; it turns SUCCESS and its pages and record are
        // told only when takeServerId sees its echo.
        if (sent && msg instanceof IMRoomMessageV1) {
            synchronized (msg) { // sent once the server sends it back under its id (takeServerId)
                if (msg.getSendStatus() != IMBaseMsgV1.SendStatus.SUCCESS) {
                    msg.setSendStatus(IMBaseMsgV1.SendStatus.SENDING);
                    updateMsg(msg);
                }
            }
            return;
        }
        if (sent) {
            // The message's create date is replaced by the time it was published.
            msg.setSendStatus(IMBaseMsgV1.SendStatus.SUCCESS);
            msg.setCreateDate(now);
        } else {
            // On failure the pending room entry goes away, a message with files gets local 3, and
            // its key enters the failed list for isLocalIdInFailedList.
            unanswered.remove(now);
            msg.setSendStatus(IMBaseMsgV1.SendStatus.FAILED);
            if (msg.getLocal() != 0) {
                msg.setLocal(3);
            }
            addFailedLocalId2List(msg);
        }
        updateMsg(msg);
        postMsgStatusNotification(msg.getSendStatus(), msg.getLocalId(), msg.getMsgId(), false, false);
        checkRecordStatus(msg);
    }

    /** Sends a failed message again. */
    public void reUploadMsg(IMBaseMsgV1 msg) {
        if (msg == null) {
            return;
        }
        // The message leaves the failed list and starts again from CREATE before being handed to
        // the uploader or sent.
        failedLocalIds.remove(failedKey(msg.getConvertType(), chatId(msg), msg.getLocalId()));
        msg.setSendStatus(IMBaseMsgV1.SendStatus.CREATE);
        if (msg.getLocal() != 0) {
            // the uploader takes local 1: files not up yet are put up, then the message is sent
            msg.setLocal(1);
            updateMsg(msg);
            mUploader.start();
        } else {
            updateMsg(msg);
            sendMessage(msg);
        }
    }

    public void resendYouPinMsg(IMServiceMessageV1 msg) {
        reUploadMsg(msg);
    }

    public void cancelUpload(long mid) {
        mUploader.cancelUpload(mid);
    }

    private IMServiceMessageV1 newServiceMsg(int type, String content, int localId) {
        IMServiceMessageV1 msg = new IMServiceMessageV1();
        msg.setLocalId(localId);
        // The local id also serves as the message id, so the row can be found by msgId right after
        // insertion.
        msg.setMsgId(localId);
        msg.setType(type);
        msg.setContent(content);
        msg.setFromUid(uid());
        msg.setSend(IMBaseMsgV1.SendType.ME);
        msg.setServiceType(IMUtils.getCSServiceTypeValue(currentServiceType));
        long now = System.currentTimeMillis();
        msg.setCreateDate(now);
        // The time flag is computed against the newest stored service message before this one is
        // inserted.
        msg.setTimeStatus(getServiceMsgTimeStatus(now));
        return msg;
    }

    private void sendServiceText(int type, String content) {
        // Empty or null content sends nothing and uses up no local id.
        if (!TextUtils.isEmpty(content)) {
            addMsg(newServiceMsg(type, content, generateLocalId(IMBaseMsgV1.ConvertType.SERVICE)), null);
        }
    }

    /** A tip from the agent's side shown in the service chat: stored, not sent. */
    public IMServiceMessageV1 generateYouPinTipMsg(String tips) {
        IMServiceMessageV1 msg = newServiceMsg(Message.MessageType.MT_TEXT_VALUE, tips, generateLocalId(IMBaseMsgV1.ConvertType.SERVICE));
        // Marked as coming from the agent, already successful and fake. It is only inserted: no
        // record update and no publish.
        msg.setSend(IMBaseMsgV1.SendType.OTHER);
        msg.setDirection(Message.Direction.D_AGENT_TO_USER_VALUE);
        msg.setSendStatus(IMBaseMsgV1.SendStatus.SUCCESS);
        msg.setFakeMsg(true);
        addServiceMsgOnly(msg);
        return msg;
    }

    /** Sends the goods card the pre-sale chat was opened with, once. */
    public boolean checkIfNeedSendYouPinMsg(int localId) {
        if (!needSendYouPinMsg || TextUtils.isEmpty(mallExtInfo)) {
            return false;
        }
        needSendYouPinMsg = false;
        // Uses the caller's local id, so the page can track the card it already drew under that
        // id.
        addMsg(newServiceMsg(Message.MessageType.MT_LINK_VALUE, mallExtInfo, localId), null);
        return true;
    }

    /** Sends the order card the after-sale chat was opened with, once. */
    public boolean checkIfNeedSendOrder() {
        if (!needSendOrderMsg || TextUtils.isEmpty(mallExtInfo)) {
            return false;
        }
        needSendOrderMsg = false;
        addMsg(newServiceMsg(Message.MessageType.MT_LINK_VALUE, mallExtInfo, generateLocalId(IMBaseMsgV1.ConvertType.SERVICE)), null);
        return true;
    }

    /** Asks for a human agent of the given kind. */
    public void sendQAHumanServiceMessage(int agentType) {
        sendServiceText(Message.MessageType.MT_USER_WAITING_AGENT_VALUE, String.valueOf(agentType));
    }

    public void sendQAAIServiceMessage(AIQuestionAnswer questionAnswer, int serviceType) {
        if (questionAnswer != null) {
            // The service type is set first because newServiceMsg reads currentServiceType for the
            // message's service type.
            currentServiceType = serviceType;
            sendServiceText(Message.MessageType.MT_TEXT_VALUE, questionAnswer.getQa_content());
        }
    }

    public void sendAutoRootQaMessage(int serviceType, String content) {
        currentServiceType = serviceType;
        sendServiceText(Message.MessageType.MT_TEXT_VALUE, content);
    }

    /**
     * A story device message: JSON on the device's topic "ais/<hdUid>/<cmdType>", carrying the
     * request id (which the device's answer on "ais/<uid>/..." carries back), the command type and
     * the sender. BTProvider hands on HdMgr's (hdUid, request id, command type, message).
     */
    public void sendAIStoryMsg(long hdUid, int requestId, int cmdType, AISBaseMsg msg) {
        if (msg != null) {
            msg.setRequestId(requestId);
            msg.setCmdType(cmdType);
            msg.setSendUid(uid());
            // The JSON text is sent as bytes of the platform default charset, which is UTF-8 on
            // Android. Without a link nothing is sent and no error is reported.
            publish("ais/" + hdUid + "/" + cmdType, GsonUtil.createGson().toJson(msg).getBytes());
        }
    }

    /** The join tip of a room the user entered through an association; handled like a pushed one. */
    public MqttMessage generateJoinRoomInitiativeTipMsg(IMRoom room) {
        if (room == null || room.getRoomId() == null) {
            return null;
        }
        // Built like a pushed room message: a new room local id as messageId, the own uid as
        // sender and content, and the current time. The caller hands it on; it is not published.
        Message.BaseRoomMessage msg = Message.BaseRoomMessage.newBuilder().setMessageId(generateLocalId(IMBaseMsgV1.ConvertType.ROOM))
                .setRoomId(room.getRoomId()).setType(Message.MessageType.MT_JOINROOM_INITIATIVE).setFromUserId(uid())
                .setContent(String.valueOf(uid())).setCreateDate(System.currentTimeMillis()).build();
        return new MqttMessage(msg.toByteArray());
    }

    // ---- revoke, delete and clear ----

    public int requestRevokeMsg(final long mid, final int type, long extraId, long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mid);
        params.put("type", type);
        params.put("id", extraId);
        params.put("uid", userId);
        // Only the server is asked. The stored row changes when the recall notice comes back
        // through the message handling.
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_MESSAGE_REVOKE, params, null, CommonRes.class, extras(null, null));
    }

    public void deleteMsgInDB(long mid, int convertType) {
        // Convert type 1 deletes from the room table and 0 from the user table; any other value
        // deletes from the service table.
        if (convertType == 1) {
            IMRoomMsgV1Dao.Instance().delete(mid);
        } else if (convertType == 0) {
            IMUserMsgV1Dao.Instance().delete(mid);
        } else {
            IMServiceMsgV1Dao.Instance().delete(mid);
        }
    }

    /** Marks a voice message as played. */
    public void updateAudioPlayState(long mid, int convertType) {
        // The message is looked up by its server id in the table of the convert type, and nothing
        // happens when it is not stored.
        IMBaseMsgV1 msg = convertType == 1 ? getRoomMsgById(mid) : convertType == 0 ? getUserMsgById(mid) : getServiceMsgById(mid);
        if (msg != null) {
            msg.setAudioPlayState(IMBaseMsgV1.AudioPlayState.PLAY);
            updateMsg(msg);
        }
    }

    public void clearIMRoomMessageList(long roomId) {
        IMRoomMsgV1Dao.Instance().deleteByRoomId(roomId);
        afterClear(1, roomId, getRecordByRoomId(roomId));
    }

    public void clearIMUserMessageList(long userId) {
        // Only the chat with the signed-in user's pair key is emptied.
        IMUserMsgV1Dao.Instance().deleteByMsgKey(IMUtils.createMsgKey(uid(), userId));
        afterClear(0, userId, getRecordByUid(userId));
    }

    public void clearIMServiceMessageList() {
        IMServiceMsgV1Dao.Instance().deleteAllMsg();
        afterClear(2, SERVICE_ID, getServiceRecord());
    }

    private void afterClear(int type, long id, IMRecordV1 record) {
        // Clearing a chat zeroes its unread count and empties the record's description and message
        // id but keeps the record. The pages get "im_msg_clear" with type and id.
        setIMUnReadCount(type, id, 0);
        if (record != null) {
            record.des = null;
            record.msgId = 0;
            saveRecord(record);
        }
        post("im_msg_clear", type, id, null);
        postRecordStatusNotification(false);
        postRedCountUpdateNotification();
    }

    // ---- collections ----

    public List<IMMessageCollection> getCollectionList() {
        // Stays null when the DAO returns null, so callers must check it, as getCollectionById
        // does.
        if (collections == null) {
            collections = IMCollectionDao.Instance().queryList();
        }
        return collections;
    }

    public IMMessageCollection getCollectionById(long mid) {
        List<IMMessageCollection> list = getCollectionList();
        if (list != null) {
            for (IMMessageCollection c : list) {
                if (c != null && c.getMid() != null && c.getMid() == mid) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Loads the collections changed since updateTime into the stored list. */
    public int requestCollectionList(long updateTime, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("updateTime", updateTime);
        params.put("count", PAGE_COUNT);
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_MESSAGE_COLLECT_GET, params, IMMessageCollectionListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMMessageCollectionListRes) {
                    IMMessageCollectionListRes res = (IMMessageCollectionListRes) response;
                    if (res.getList() != null) {
                        for (IMMessageCollection c : res.getList()) {
                            // Each returned collection is updated, or inserted when no row
                            // changed. The kept time is the reply's Date in milliseconds, and the
                            // cache is dropped so the next read sees the table.
                            if (IMCollectionDao.Instance().update(c) <= 0) {
                                IMCollectionDao.Instance().insert(c);
                            }
                        }
                    }
                    if (res.getUpdateTime() != null) {
                        kv.edit().putLong(KEY_COLLECT_TIME, res.getUpdateTime().getTime()).apply();
                    }
                    collections = null;
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putBoolean("refresh", refresh);
                bundle.putInt("requestId", requestId);
            }
        });
    }

    public int requestCollectionAdd(long mid, int roomType, long extraId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mid);
        params.put("type", roomType);
        params.put("id", extraId);
        // Nothing is stored locally. The collection arrives with the next requestCollectionList.
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_MESSAGE_COLLECT_ADD, params, null, CommonRes.class, extras(null, null));
    }

    public int requestCollectionDelete(final long mid) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("mid", mid);
        Bundle extras = new Bundle();
        extras.putLong("id", mid);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_MESSAGE_COLLECT_DELETE, params, null, CommonRes.class, extras(extras, new Runnable() {
            @Override
            public void run() {
                // The stored row and the cache go only after the server accepted the delete, and
                // the mid in the extras reaches the pages either way.
                IMCollectionDao.Instance().delete(mid);
                collections = null;
            }
        }));
    }

    // ---- contacts ----

    public List<IMContactCommunity> getCommunityCache() {
        if (communities == null) {
            communities = IMCommunityDao.Instance().queryList();
        }
        return communities;
    }

    /** Whether the community fans group has anyone to show. */
    public boolean isShowCommunityFans() {
        List<IMContactCommunity> list = getCommunityCache();
        return list != null && !list.isEmpty();
    }

    public int requestCommunityFans(long updateTime, final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("updateTime", updateTime);
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_CONTACT_COMMUNITY_GET, params, IMContactCommunityListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMContactCommunityListRes) {
                    IMContactCommunityListRes res = (IMContactCommunityListRes) response;
                    // A refresh wipes the stored fans before inserting the reply, while an
                    // incremental request only adds rows.
                    if (refresh) {
                        IMCommunityDao.Instance().deleteAll();
                    }
                    if (res.getList() != null) {
                        IMCommunityDao.Instance().insertList(res.getList());
                    }
                    if (res.getUpdateTime() != null) {
                        setUpdateTimeByType(IInstantMessage.ContactGroupType.COMMUNITY, res.getUpdateTime().getTime());
                    }
                    communities = null;
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                bundle.putBoolean("refresh", refresh);
                bundle.putInt("requestId", requestId);
            }
        });
    }

    public int requestCommunityRemove(final long userId) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("friendId", userId);
        return mRPCClient.runPostHttps(IInstantMessage.APIPATH_IM_COMMUNITY_CONTACT_REMOVE, params, null, CommonRes.class, extras(null, new Runnable() {
            @Override
            public void run() {
                // On success the fan's row is deleted and the cache dropped, so
                // isShowCommunityFans reads the table again.
                IMCommunityDao.Instance().delete(userId);
                communities = null;
            }
        }));
    }

    public List<BabyData> getIMBabyDatas() {
        if (babyDatas == null) {
            babyDatas = IMBabyDataDao.Instance().queryList();
        }
        return babyDatas;
    }

    public BabyData getIMBabyDataByBid(long bid) {
        return IMBabyDataDao.Instance().query(bid);
    }

    public List<LitClass> getIMLitClassList() {
        if (litClasses == null) {
            litClasses = IMLitClassDao.Instance().queryList();
        }
        return litClasses;
    }

    public LitClass getIMLitClassByCid(long cid) {
        return IMLitClassDao.Instance().query(cid);
    }

    public List<IMContactQin> getQinListByBid(long bid) {
        return IMContactQinDao.Instance().queryList(bid);
    }

    public List<IMContactMember> getMemberListByCid(long cid) {
        return IMContactMemberDao.Instance().queryList(cid);
    }

    /** The babies with their relatives and the classes with their members, replacing the stored ones. */
    public int requestBabyRelativeList(long updateTime) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("updateTime", updateTime);
        return mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_BABY_LIST, params, IMBabyListRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                // Babies with their relatives and classes with their members are replaced as
                // separate groups, and only when the reply carries that group's list. A null list
                // leaves the stored group as it is.
                if (errorCode != 0 || !(response instanceof IMBabyListRes)) {
                    return;
                }
                IMBabyListRes res = (IMBabyListRes) response;
                if (res.getBabyList() != null) {
                    IMBabyDataDao.Instance().deleteAll();
                    IMContactQinDao.Instance().deleteAll();
                    for (IMBaby baby : res.getBabyList()) {
                        if (baby == null) {
                            continue;
                        }
                        if (baby.getBabyData() != null) {
                            IMBabyDataDao.Instance().insert(baby.getBabyData());
                        }
                        if (baby.getQinList() != null) {
                            IMContactQinDao.Instance().insertList(baby.getQinList());
                        }
                    }
                }
                if (res.getLitClassList() != null) {
                    IMLitClassDao.Instance().deleteAll();
                    IMContactMemberDao.Instance().deleteAll();
                    for (IMLitClass lc : res.getLitClassList()) {
                        if (lc == null) {
                            continue;
                        }
                        if (lc.getLitClass() != null) {
                            IMLitClassDao.Instance().insert(lc.getLitClass());
                        }
                        if (lc.getMembers() != null) {
                            IMContactMemberDao.Instance().insertList(lc.getMembers());
                        }
                    }
                }
                if (res.getUpdateTime() != null) {
                    // The time is kept under the QIN group type, and both caches are dropped so
                    // the next reads see the new rows.
                    setUpdateTimeByType(IInstantMessage.ContactGroupType.QIN, res.getUpdateTime().getTime());
                }
                babyDatas = null;
                litClasses = null;
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
            }
        });
    }

    // ---- contacts picked for a room ----

    public synchronized void addSelectedContact(IMContactItem item) {
        if (item != null) {
            // Picking a user already picked replaces the item but keeps the user's place in the
            // order.
            selectedContacts.put(item.userId, item);
        }
    }

    public synchronized IMContactItem getSelectedContact(long userId) {
        return selectedContacts.get(userId);
    }

    public synchronized void removeSelectedContact(long userId) {
        selectedContacts.remove(userId);
    }

    public synchronized List<IMContactItem> getSelectedContactList() {
        // Returns a copy, so callers can iterate while others pick or drop contacts.
        return new ArrayList<>(selectedContacts.values());
    }

    public synchronized void clearSelectedContact() {
        selectedContacts.clear();
    }

    // ---- usual contacts ----

    public synchronized List<IMUsualContactV1> getIMUsualContactCache() {
        if (usualContacts == null) {
            // An empty list stands for no stored contacts, so callers never get null from here.
            usualContacts = IMUsualContactV1Dao.Instance().queryList();
            if (usualContacts == null) {
                usualContacts = new ArrayList<>();
            }
        }
        return usualContacts;
    }

    public synchronized IMUsualContactV1 getIMUsualContact(long userId) {
        for (IMUsualContactV1 c : getIMUsualContactCache()) {
            if (c != null && c.uid == userId) {
                return c;
            }
        }
        return null;
    }

    public synchronized void saveIMUsualContact(IMUsualContactV1 contact) {
        if (contact == null) {
            return;
        }
        // The add time is set only once; later saves keep the first value.
        if (contact.addTime == 0) {
            contact.addTime = System.currentTimeMillis();
        }
        IMUsualContactV1 old = getIMUsualContact(contact.uid);
        // An existing contact is updated and any new one inserted. Either way it moves to the
        // front of the cache, so the list stays most recent first.
        if (old != null) {
            usualContacts.remove(old);
            IMUsualContactV1Dao.Instance().update(contact);
        } else {
            IMUsualContactV1Dao.Instance().insert(contact);
        }
        usualContacts.add(0, contact);
    }

    public synchronized void deleteIMUsualContact(long userId) {
        IMUsualContactV1 old = getIMUsualContact(userId);
        // The row is deleted even when the contact was not in the cache.
        if (old != null) {
            usualContacts.remove(old);
        }
        IMUsualContactV1Dao.Instance().delete(userId);
    }

    // ---- report ----

    public int requestReportReasonList(int type, int count) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("count", count);
        // Neither the reasons nor the report are stored here; the replies go to the pages only.
        return mRPCClient.runGetHttps("/audit/complain/reason/get", params, ComplainReasonListRes.class, extras(null, null));
    }

    public int submitReport(Complain complain) {
        return mRPCClient.runPostHttps("/audit/complain/add", null, complain, CommonRes.class, extras(null, null));
    }

    // ---- service config ----

    private void requestIMConfig() {
        mRPCClient.runGetHttps(IInstantMessage.APIPATH_IM_CONFIG_GET, null, IMConfigRes.class, new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof IMConfigRes) {
                    // The config is replaced only by a good reply, and deleteCache clears it.
                    mConfig = ((IMConfigRes) response).getConfig();
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
            }
        });
    }

    /** The agent's welcome line for the service type (pre-sale, after-sale or the working-time one). */
    public String getIMServiceTip(int serviceType) {
        // Null until the config has arrived. Service types that are neither pre-sale nor
        // after-sale get the working-time welcome.
        if (mConfig == null) {
            return null;
        }
        if (IMUtils.isPreSale(serviceType)) {
            return mConfig.getAgentPresaleWelcome();
        } else if (IMUtils.isAfterSale(serviceType)) {
            return mConfig.getAgentAfterWelcome();
        }
        return mConfig.getAgentWorkTimeWelcome();
    }

    // ---- logout and reset ----

    /** Drops what is held in memory. */
    public synchronized void deleteCache() {
        // Only memory is dropped; the database tables, the MMKV store, the timer tasks and the
        // link stay as they are.
        rooms.clear();
        roomsLoaded = false;
        roomUsers.clear();
        users.clear();
        userDetails.clear();
        records = null;
        selectedContacts.clear();
        failedLocalIds.clear();
        noticeRooms.clear();
        atSpans.clear();
        usualContacts = null;
        collections = null;
        communities = null;
        babyDatas = null;
        litClasses = null;
        mConfig = null;
    }

    /** Deletes the IM tables of the user. */
    public void deleteDB() {
        IMRoomMsgV1Dao.Instance().deleteAll();
        IMUserMsgV1Dao.Instance().deleteAll();
        IMServiceMsgV1Dao.Instance().deleteAll();
        IMRoomDao.Instance().deleteAll();
        IMCollectionDao.Instance().deleteAll();
        IMCommunityDao.Instance().deleteAll();
        IMBabyDataDao.Instance().deleteAll();
        IMLitClassDao.Instance().deleteAll();
        IMContactQinDao.Instance().deleteAll();
        IMContactMemberDao.Instance().deleteAll();
        IMUserDetailDao.Instance().deleteAll();
        IMUsualContactV1Dao.Instance().deleteAll();
        // Records are removed row by row, room and user ones by their id, and the service record
        // after the loop.
        List<IMRecordV1> list = IMRecordV1Dao.Instance().queryList();
        if (list != null) {
            for (IMRecordV1 r : list) {
                if (r.type == 1) {
                    IMRecordV1Dao.Instance().deleteByRoomId(r.roomId);
                } else if (r.type == 0) {
                    IMRecordV1Dao.Instance().deleteByToUid(r.toUid);
                }
            }
        }
        IMRecordV1Dao.Instance().deleteServiceRecord();
    }

    /** Forgets the counters, marks and drafts and cancels the uploads. */
    public void deleteAll() {
        // Uploads are cancelled first, then the kept counters, drafts and local-id counter, and
        // last the caches. The database tables are not touched here.
        mUploader.cancelAll();
        kv.clearAll();
        deleteCache();
    }
}
