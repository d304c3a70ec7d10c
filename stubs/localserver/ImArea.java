// Part of the stand-in for the app's servers (see ApiServer): instant messaging (/im/*). /im/auth
// gives a signed-in user a token and the address of the MQTT broker (ImBroker, started with the
// server); what clients publish there is stored here and passed on: a room message ("2/<roomId>")
// to the other members' topics "2/<uid>" under a new message id, a message to a user ("0/<uid>")
// reaches that user through the broker itself and is kept for the history, a message to the
// customer service ("8/<uid>") is kept. The histories are answered from that store. A message a
// user collects (/im/message/collect/add) is kept as its favorite (/im/message/collect/get).
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.im.AuthData;
import com.dw.btime.dto.im.AuthRes;
import com.dw.btime.dto.im.IMConfig;
import com.dw.btime.dto.im.IMConfigRes;
import com.dw.btime.dto.im.IMConnectorAddress;
import com.dw.btime.dto.im.IMMessageCollection;
import com.dw.btime.dto.im.IMMessageCollectionListRes;
import com.dw.btime.dto.im.IMContactGroup;
import com.dw.btime.dto.im.IMContactGroupListRes;
import com.dw.btime.dto.im.IMParams;
import com.dw.btime.dto.im.IMRoom;
import com.dw.btime.dto.im.IMRoomMessage;
import com.dw.btime.dto.im.IMRoomMessageListRes;
import com.dw.btime.dto.im.IMRoomRes;
import com.dw.btime.dto.im.IMRoomUser;
import com.dw.btime.dto.im.IMRoomUserListRes;
import com.dw.btime.dto.im.IMServiceMessage;
import com.dw.btime.dto.im.IMServiceMessageListRes;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.dto.im.IMUserMessageListRes;
import com.dw.btime.dto.im.IMUserRes;
import com.dw.btime.im.message.Message;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ImArea extends Area {
    /** the rc of a request whose token belongs to no signed-in user */
    public static final int RC_INVALID_TOKEN = 1008;
    /** the heartbeat (seconds) /im/auth gives the clients */
    public static final long HEARTBEAT = 60;

    /** the broker the clients connect to; started with the server */
    public final ImBroker broker = new ImBroker(this::onPublish);
    /** IM token -> uid (what a client signs in to the broker with) */
    public final Map<String, Long> tokens = new ConcurrentHashMap<>();
    /** roomId -> the room */
    public final Map<Long, IMRoom> rooms = new ConcurrentHashMap<>();
    /** roomId -> the uids of its members */
    public final Map<Long, List<Long>> members = new ConcurrentHashMap<>();
    /** roomId -> the uids that keep the room in their address book (/im/room/save) */
    public final Map<Long, List<Long>> saved = new ConcurrentHashMap<>();
    /** roomId -> its messages, oldest first */
    public final Map<Long, List<IMRoomMessage>> roomMessages = new ConcurrentHashMap<>();
    /** messages between two users, oldest first */
    public final List<IMUserMessage> userMessages = new CopyOnWriteArrayList<>();
    /** messages to and from the customer service, oldest first */
    public final List<IMServiceMessage> serviceMessages = new CopyOnWriteArrayList<>();
    /** uid -> the messages the user collected (its favorites), in the order collected */
    public final Map<Long, List<IMMessageCollection>> collections = new ConcurrentHashMap<>();
    /** the customer service's settings (/im/cfg/get) */
    public final IMConfig config = new IMConfig();

    ImArea(ApiServer server) {
        super(server, "/im/");
        config.setAgentStartTime("09:00");
        config.setAgentCloseTime("18:00");
    }

    void startBroker() throws Exception {
        broker.start((clientId, username, password) -> {
            Long uid = password == null ? null : tokens.get(new String(password, StandardCharsets.UTF_8));
            return uid != null && String.valueOf(uid).equals(username);
        });
    }

    /** A token that signs the user in to the broker (as /im/auth gives it). */
    public String token(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    /** Makes a room of the given users (the first is its owner), kept in their address books; gives its id. */
    public long addRoom(String name, long... uids) {
        IMRoom room = new IMRoom();
        room.setRoomId(newId());
        room.setName(name);
        room.setCreatedBy(uids[0]);
        room.setCreationDate(new Date());
        room.setSize(uids.length);
        room.setType(0);
        room.setProcess(0);
        room.setUserRoomSaved(0);
        rooms.put(room.getRoomId(), room);
        List<Long> list = new CopyOnWriteArrayList<>();
        for (long uid : uids) {
            list.add(uid);
        }
        members.put(room.getRoomId(), list);
        saved.put(room.getRoomId(), new CopyOnWriteArrayList<>(list));
        roomMessages.put(room.getRoomId(), new CopyOnWriteArrayList<>());
        return room.getRoomId();
    }

    // ---- what the broker hands on ----

    private void onPublish(String topic, String username, byte[] payload) throws Exception {
        String[] parts = topic.split("/");
        if (parts.length != 2 || username == null) {
            return; // read marks and device topics are not kept
        }
        long from = Long.parseLong(username);
        long target = Long.parseLong(parts[1]);
        long now = System.currentTimeMillis();
        switch (parts[0]) {
            case "2": {
                List<Long> uids = members.get(target);
                if (uids == null || !uids.contains(from)) {
                    return;
                }
                Message.BaseRoomMessage in = Message.BaseRoomMessage.parseFrom(payload);
                IMRoomMessage msg = new IMRoomMessage();
                msg.setMid(newId());
                msg.setRoomId(target);
                msg.setCreatedBy(from);
                msg.setCreationDate(now);
                msg.setType(in.getType().getNumber());
                msg.setContent(in.getContent());
                msg.setStatus(0);
                roomMessages.get(target).add(msg);
                byte[] out = in.toBuilder().setMessageId(msg.getMid()).setFromUserId(from).setCreateDate(now).build().toByteArray();
                for (long uid : uids) {
                    if (uid != from) {
                        broker.publish("2/" + uid, out);
                    }
                }
                break;
            }
            case "0": {
                Message.BaseUserMessage in = Message.BaseUserMessage.parseFrom(payload);
                IMUserMessage msg = new IMUserMessage();
                msg.setMid(newId());
                msg.setFromUser(from);
                msg.setToUser(target);
                msg.setCreationDate(in.hasCreateDate() ? in.getCreateDate() : now);
                msg.setType(in.getType().getNumber());
                msg.setContent(in.getContent());
                userMessages.add(msg);
                break;
            }
            case "8": {
                if (target != from) {
                    return;
                }
                Message.ServiceMessage in = Message.ServiceMessage.parseFrom(payload);
                if (in.getDirection() != Message.Direction.D_USER_TO_AGENT) {
                    return;
                }
                IMServiceMessage msg = new IMServiceMessage();
                msg.setMid(newId());
                msg.setUserId(from);
                msg.setMessageType(in.getMessageType().getNumber());
                msg.setServiceType(in.hasServiceType() ? in.getServiceType().getNumber() : null);
                msg.setDirection(in.getDirection().getNumber());
                msg.setContent(in.getContent());
                msg.setCreationDate(now);
                msg.setStatus(0);
                serviceMessages.add(msg);
                break;
            }
            default:
                break;
        }
    }

    // ---- requests ----

    @Override
    protected Object answer(Call call) {
        if (call.uid <= 0) {
            return Call.error(RC_INVALID_TOKEN);
        }
        switch (call.path) {
            case "/im/auth": {
                IMConnectorAddress address = new IMConnectorAddress();
                address.setHost(ImBroker.HOST);
                address.setPort(broker.getPort());
                AuthData data = new AuthData();
                data.setToken(token(call.uid));
                data.setExpireSec(24 * 3600);
                data.setAddList(Collections.singletonList(address));
                IMParams params = new IMParams();
                params.setHeartbeat(HEARTBEAT);
                AuthRes res = new AuthRes();
                res.setAuthData(data);
                res.setParams(params);
                return res;
            }
            case "/im/cfg/get": {
                IMConfigRes res = new IMConfigRes();
                res.setConfig(config);
                return res;
            }
            case "/im/room/get": {
                // the user's rooms made since updateTime (ImMgr.IMRoomListRes: list, updateTime)
                long since = call.param("updateTime", 0L);
                List<IMRoom> list = new ArrayList<>();
                long newest = since;
                for (IMRoom room : rooms.values()) {
                    long made = room.getCreationDate().getTime();
                    if (members.get(room.getRoomId()).contains(call.uid) && made > since) {
                        list.add(forUser(room, call.uid));
                        newest = Math.max(newest, made);
                    }
                }
                JsonObject res = GsonUtil.createGson().toJsonTree(new CommonRes()).getAsJsonObject();
                res.add("list", GsonUtil.createGson().toJsonTree(list));
                res.addProperty("updateTime", newest);
                return res.toString();
            }
            case "/im/contact/list/updateTime": {
                // when the user's rooms (contact group 1) last changed
                long newest = 0;
                for (IMRoom room : rooms.values()) {
                    if (members.get(room.getRoomId()).contains(call.uid)) {
                        newest = Math.max(newest, room.getCreationDate().getTime());
                    }
                }
                IMContactGroup group = new IMContactGroup();
                group.setType(1);
                group.setUpdateTime(newest);
                IMContactGroupListRes res = new IMContactGroupListRes();
                res.setList(Collections.singletonList(group));
                return res;
            }
            case "/im/room/get/by/id": {
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                IMRoomRes res = new IMRoomRes();
                res.setRoom(forUser(room, call.uid));
                return res;
            }
            case "/im/room/save": {
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                if (!saved.get(room.getRoomId()).contains(call.uid)) {
                    saved.get(room.getRoomId()).add(call.uid);
                }
                return new CommonRes();
            }
            case "/im/room/user/get": {
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                List<IMRoomUser> list = new ArrayList<>();
                for (long uid : members.get(room.getRoomId())) {
                    IMRoomUser user = new IMRoomUser();
                    user.setRoomId(room.getRoomId());
                    user.setUserId(uid);
                    user.setScreenName(screenName(uid));
                    user.setLevel(uid == room.getCreatedBy() ? 1 : 0);
                    user.setStatus(0);
                    user.setProcess(0);
                    user.setUpdateDate(room.getCreationDate().getTime());
                    list.add(user);
                }
                IMRoomUserListRes res = new IMRoomUserListRes();
                res.setList(list);
                res.setStartTime(System.currentTimeMillis());
                return res;
            }
            case "/im/room/message/get": {
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                List<IMRoomMessage> list = new ArrayList<>();
                long startId = call.param("startId", 0L);
                long startTime = call.param("startTime", -1L);
                for (IMRoomMessage msg : roomMessages.get(room.getRoomId())) {
                    if (startTime >= 0 ? msg.getCreationDate() > startTime : (startId <= 0 || msg.getMid() < startId)) {
                        list.add(msg);
                    }
                }
                IMRoomMessageListRes res = new IMRoomMessageListRes();
                res.setList(newest(list, call));
                res.setProcess(0);
                if ("true".equals(call.param("needRoom"))) {
                    res.setImRoom(forUser(room, call.uid));
                }
                return res;
            }
            case "/im/user/message/get": {
                long friend = call.param("friendId", 0L);
                long startId = call.param("startId", 0L);
                List<IMUserMessage> list = new ArrayList<>();
                for (IMUserMessage msg : userMessages) {
                    boolean between = (msg.getFromUser() == call.uid && msg.getToUser() == friend)
                            || (msg.getFromUser() == friend && msg.getToUser() == call.uid);
                    if (between && (startId <= 0 || msg.getMid() < startId)) {
                        list.add(msg);
                    }
                }
                IMUserMessageListRes res = new IMUserMessageListRes();
                res.setList(newest(list, call));
                res.setImUser(imUser(friend));
                res.setProcess(0);
                return res;
            }
            case "/im/message/collect/add": {
                // type 2: a message of the room id; 1: of the chat with the user id
                long mid = call.param("mid", 0L);
                long id = call.param("id", 0L);
                IMMessageCollection kept = new IMMessageCollection();
                if (call.param("type", 0) == 2 && members.getOrDefault(id, Collections.emptyList()).contains(call.uid)) {
                    roomMessages.get(id).stream().filter(m -> m.getMid() == mid).findFirst().ifPresent(m -> {
                        kept.setContent(m.getContent());
                        kept.setFromUid(m.getCreatedBy());
                        kept.setType(m.getType());
                        kept.setRoomTitle(rooms.get(id).getName());
                    });
                } else {
                    userMessages.stream().filter(m -> m.getMid() == mid && (m.getFromUser() == call.uid || m.getToUser() == call.uid))
                            .findFirst().ifPresent(m -> {
                        kept.setContent(m.getContent());
                        kept.setFromUid(m.getFromUser());
                        kept.setType(m.getType());
                    });
                }
                if (kept.getFromUid() == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                UserData from = server.users.users.get(kept.getFromUid());
                if (from != null) {
                    kept.setScreenName(from.getScreenName());
                    kept.setAvatar(from.getAvatar());
                }
                kept.setMid(mid);
                kept.setUid(call.uid);
                kept.setStatus(0);
                kept.setAddTime(new Date());
                kept.setUpdateTime(System.currentTimeMillis());
                List<IMMessageCollection> mine = collections.computeIfAbsent(call.uid, k -> new CopyOnWriteArrayList<>());
                mine.removeIf(c -> c.getMid() == mid);
                mine.add(kept);
                return new CommonRes();
            }
            case "/im/message/collect/get": {
                // the collections changed after the time the app last saw, newest first
                long since = call.param("updateTime", 0L);
                List<IMMessageCollection> changed = new ArrayList<>();
                for (IMMessageCollection c : collections.getOrDefault(call.uid, Collections.emptyList())) {
                    if (c.getUpdateTime() > since) {
                        changed.add(0, c);
                    }
                }
                IMMessageCollectionListRes res = new IMMessageCollectionListRes();
                res.setList(changed);
                res.setUpdateTime(new Date());
                return res;
            }
            case "/im/user/get/by/id": {
                IMUser user = imUser(call.param("uid", 0L));
                if (user == null) {
                    return Call.error(RC_NO_USER);
                }
                IMUserRes res = new IMUserRes();
                res.setUser(user);
                return res;
            }
            case "/im/service/message/get": {
                long startTime = call.param("startTime", 0L);
                List<IMServiceMessage> list = new ArrayList<>();
                for (IMServiceMessage msg : serviceMessages) {
                    if (msg.getUserId() == call.uid && msg.getCreationDate() > startTime) {
                        list.add(msg);
                    }
                }
                IMServiceMessageListRes res = new IMServiceMessageListRes();
                res.setList(list);
                res.setProcess(0);
                return res;
            }
            default:
                return null;
        }
    }

    /** the rc of a room the user is not in (or that is gone) */
    public static final int RC_NOT_IN_ROOM = 13003;
    /** the rc of a user that is not there */
    public static final int RC_NO_USER = 1010;

    /** the room of the call's roomId, when the caller is a member */
    private IMRoom roomOf(Call call) {
        long roomId = call.param("roomId", 0L);
        List<Long> uids = members.get(roomId);
        return uids != null && uids.contains(call.uid) ? rooms.get(roomId) : null;
    }

    /** the room as the user sees it: userRoomSaved 1 when it is in the user's address book */
    private IMRoom forUser(IMRoom room, long uid) {
        IMRoom copy = GsonUtil.createGson().fromJson(GsonUtil.createGson().toJson(room), IMRoom.class);
        copy.setUserRoomSaved(saved.get(room.getRoomId()).contains(uid) ? 1 : 0);
        return copy;
    }

    /** the newest "count" messages of a list kept oldest first, still oldest first */
    private static <T> List<T> newest(List<T> list, Call call) {
        int count = call.param("count", 100);
        return new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size()));
    }

    private String screenName(long uid) {
        UserData user = server.users.users.get(uid);
        return user == null ? null : user.getScreenName();
    }

    private IMUser imUser(long uid) {
        UserData data = server.users.users.get(uid);
        if (data == null) {
            return null;
        }
        IMUser user = new IMUser();
        user.setUid(uid);
        user.setScreenName(data.getScreenName());
        user.setAvatar(data.getAvatar());
        return user;
    }
}
