// Part of the stand-in for the app's servers (see ApiServer): instant messaging (/im/*). /im/auth
// gives a signed-in user a token and the address of the MQTT broker (ImBroker, started with the
// server); what clients publish there is stored here and passed on: a room message ("2/<roomId>")
// to the members' topics "2/<uid>" under a new message id (the sender's own copy tells its phone
// that id), a message to a user ("0/<uid>") reaches that user through the broker itself and is kept
// for the history under the id both phones hold, a message to the customer service ("8/<uid>") is
// kept. The histories are answered from that store. A sender's revoke (/im/message/revoke) is kept
// as a revoke message naming the message and sent through the broker to both sides. Users make,
// rename, join and leave rooms, take nicknames in them (a member without one is named by the user's
// name), pass on the ownership and keep them in their address books or not; members added or
// removed, a new name and a new owner are told to the members' phones as a room message with the
// room's info (notice), and
// the removed stay in the room's list of users as removed, as the phones read a removal. Each
// user's reminder setting of a room, a user or the customer service is kept. A message a user
// collects (/im/message/collect/add) is kept as its favorite until deleted
// (/im/message/collect/get). The address book's relatives come from the babies' relatives and the
// classes' members (BabyArea, LitClassArea), its community fans from the users who follow the user
// (CommunityArea), less those the user removed, with the time they last changed.
package localserver;

import com.dw.baby.dto.BabyData;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.device.DeviceInfo;
import com.dw.btime.dto.im.AuthData;
import com.dw.btime.dto.im.AuthRes;
import com.dw.btime.dto.im.IMConfig;
import com.dw.btime.dto.im.IMConfigRes;
import com.dw.btime.dto.im.IInstantMessage;
import com.dw.btime.dto.im.IMBaby;
import com.dw.btime.dto.im.IMBabyListRes;
import com.dw.btime.dto.im.IMConnectorAddress;
import com.dw.btime.dto.im.IMContactCommunity;
import com.dw.btime.dto.im.IMContactCommunityListRes;
import com.dw.btime.dto.im.IMContactMember;
import com.dw.btime.dto.im.IMContactQin;
import com.dw.btime.dto.im.IMLitClass;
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
import com.dw.btime.dto.im.IMRoomUserRes;
import com.dw.btime.dto.im.IMServiceMessage;
import com.dw.btime.dto.im.IMServiceMessageListRes;
import com.dw.btime.dto.im.IMUser;
import com.dw.btime.dto.im.IMUserDetail;
import com.dw.btime.dto.im.IMUserDetailRes;
import com.dw.btime.dto.im.IMUserMessage;
import com.dw.btime.dto.im.IMUserMessageListRes;
import com.dw.btime.dto.im.IMUserProcess;
import com.dw.btime.dto.im.IMUserProcessRes;
import com.dw.btime.dto.im.IMUserRes;
import com.dw.btime.dto.im.Room;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.im.message.Message;
import com.dw.core.utils.GsonUtil;
import com.dw.uc.dto.UserData;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
    /** an install's UUID (the device info it took its device token with) -> its device id, the same over its sign-ins */
    public final Map<String, Long> devices = new ConcurrentHashMap<>();
    /** roomId -> the room */
    public final Map<Long, IMRoom> rooms = new ConcurrentHashMap<>();
    /** roomId -> the uids of its members */
    public final Map<Long, List<Long>> members = new ConcurrentHashMap<>();
    /** roomId -> the uids its owner took out of it, which its users' list still names, as removed (status 1) */
    public final Map<Long, Set<Long>> removed = new ConcurrentHashMap<>();
    /** roomId -> the uids that keep the room in their address book (/im/room/save, /im/room/delete) */
    public final Map<Long, List<Long>> saved = new ConcurrentHashMap<>();
    /** roomId -> when the room last changed (made, renamed, joined, owner, address book): /im/room/get's time */
    public final Map<Long, Long> changed = new ConcurrentHashMap<>();
    /** roomId -> uid -> the nickname the user took in the room */
    public final Map<Long, Map<Long, String>> nicknames = new ConcurrentHashMap<>();
    /** "uid/kind/id" -> the user's reminder setting (process 1: no reminders) of a room (kind 1), a user (2) or the customer service (3, by its type) */
    public final Map<String, Integer> processes = new ConcurrentHashMap<>();
    /** uid -> the community fans the user took off the address book */
    public final Map<Long, Set<Long>> removedFans = new ConcurrentHashMap<>();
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
        changed.put(room.getRoomId(), room.getCreationDate().getTime());
        nicknames.put(room.getRoomId(), new ConcurrentHashMap<>());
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
                msg.setCreationDate(in.hasCreateDate() ? in.getCreateDate() : now);
                msg.setType(in.getType().getNumber());
                msg.setContent(in.getContent());
                msg.setStatus(0);
                roomMessages.get(target).add(msg);
                byte[] out = in.toBuilder().setMessageId(msg.getMid()).setFromUserId(from).setCreateDate(msg.getCreationDate()).build().toByteArray();
                for (long uid : uids) {
                    broker.publish("2/" + uid, out); // the sender's phone finds its message by createDate
                }
                break;
            }
            case "0": {
                Message.BaseUserMessage in = Message.BaseUserMessage.parseFrom(payload);
                IMUserMessage msg = new IMUserMessage();
                msg.setMid(in.getMessageId()); // the receiver has it under the sender's id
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
                DeviceInfo device = GsonUtil.createGson().fromJson(server.tokens.get(call.param("token")), DeviceInfo.class);
                data.setDeviceId(devices.computeIfAbsent(device.getUUID(), uuid -> newId()));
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
                // the user's rooms changed since updateTime (ImMgr.IMRoomListRes: list, updateTime)
                long since = call.param("updateTime", 0L);
                List<IMRoom> list = new ArrayList<>();
                long newest = since;
                for (IMRoom room : rooms.values()) {
                    long time = changed.get(room.getRoomId());
                    if (members.get(room.getRoomId()).contains(call.uid) && time > since) {
                        list.add(forUser(room, call.uid));
                        newest = Math.max(newest, time);
                    }
                }
                JsonObject res = GsonUtil.createGson().toJsonTree(new CommonRes()).getAsJsonObject();
                res.add("list", GsonUtil.createGson().toJsonTree(list));
                res.addProperty("updateTime", newest);
                return res.toString();
            }
            case "/im/contact/list/updateTime": {
                // when the user's rooms (contact group 1), relatives (3) and community fans (4) last changed
                long newest = 0;
                for (IMRoom room : rooms.values()) {
                    if (members.get(room.getRoomId()).contains(call.uid)) {
                        newest = Math.max(newest, changed.get(room.getRoomId()));
                    }
                }
                IMContactGroup group = new IMContactGroup();
                group.setType(1);
                group.setUpdateTime(newest);
                IMContactGroup relatives = new IMContactGroup();
                relatives.setType(3);
                relatives.setUpdateTime(relativesTime(call.uid));
                IMContactGroup fans = new IMContactGroup();
                fans.setType(4);
                fans.setUpdateTime(server.community.fansTime.getOrDefault(call.uid, 0L));
                IMContactGroupListRes res = new IMContactGroupListRes();
                res.setList(Arrays.asList(group, relatives, fans));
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
                changed.put(room.getRoomId(), System.currentTimeMillis());
                return new CommonRes();
            }
            case "/im/room/user/get": {
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                List<IMRoomUser> list = new ArrayList<>();
                for (long uid : members.get(room.getRoomId())) {
                    list.add(roomUser(room, uid));
                }
                for (long uid : removed.getOrDefault(room.getRoomId(), Collections.emptySet())) {
                    IMRoomUser gone = roomUser(room, uid);
                    gone.setStatus(IInstantMessage.UserStatus.Removed); // the phones take it out of their lists
                    list.add(gone);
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
                // the messages before startId's (ids are the senders', so kept order counts)
                long friend = call.param("friendId", 0L);
                long startId = call.param("startId", 0L);
                List<IMUserMessage> list = new ArrayList<>();
                for (IMUserMessage msg : userMessages) {
                    boolean between = (msg.getFromUser() == call.uid && msg.getToUser() == friend)
                            || (msg.getFromUser() == friend && msg.getToUser() == call.uid);
                    if (between && msg.getMid() == startId) {
                        break;
                    }
                    if (between) {
                        list.add(msg);
                    }
                }
                IMUserMessageListRes res = new IMUserMessageListRes();
                res.setList(newest(list, call));
                res.setImUser(imUser(friend));
                res.setProcess(processes.getOrDefault(call.uid + "/2/" + friend, 0));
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
                res.setProcess(processes.getOrDefault(call.uid + "/3/" + IInstantMessage.MessageDisturbType.AGENT, 0));
                return res;
            }
            case "/im/room/create": {
                // the caller and the users posted; the caller owns it
                List<Long> uids = new ArrayList<>(Collections.singletonList(call.uid));
                for (Long uid : call.<List<Long>>body(new TypeToken<List<Long>>() { }.getType())) {
                    if (!server.users.users.containsKey(uid)) {
                        return Call.error(RC_NO_USER);
                    }
                    if (!uids.contains(uid)) {
                        uids.add(uid);
                    }
                }
                IMRoomRes res = new IMRoomRes();
                res.setRoom(forUser(rooms.get(addRoom(null, uids.stream().mapToLong(Long::longValue).toArray())), call.uid));
                return res;
            }
            case "/im/room/user/join": {
                // a member adds the users posted; the reply lists them as room users
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                List<IMRoomUser> added = new ArrayList<>();
                for (Long uid : call.<List<Long>>body(new TypeToken<List<Long>>() { }.getType())) {
                    if (!server.users.users.containsKey(uid)) {
                        return Call.error(RC_NO_USER);
                    }
                    if (!members.get(room.getRoomId()).contains(uid)) {
                        members.get(room.getRoomId()).add(uid);
                        saved.get(room.getRoomId()).add(uid);
                        removed.getOrDefault(room.getRoomId(), Collections.emptySet()).remove(uid);
                        added.add(roomUser(room, uid));
                    }
                }
                room.setSize(members.get(room.getRoomId()).size());
                changed.put(room.getRoomId(), System.currentTimeMillis());
                if (!added.isEmpty()) {
                    List<Long> uids = new ArrayList<>();
                    added.forEach(u -> uids.add(u.getUserId()));
                    notice(room, call.uid, Message.MessageType.MT_JOIN_ROOM, uids, members.get(room.getRoomId()));
                }
                IMRoomUserListRes res = new IMRoomUserListRes();
                res.setList(added);
                res.setStartTime(System.currentTimeMillis());
                return res;
            }
            case "/im/room/user/kick": {
                // the owner takes the users posted out of the room
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                if (room.getCreatedBy() != call.uid) {
                    return Call.error(RC_NOT_OWNER);
                }
                List<Long> uids = call.body(new TypeToken<List<Long>>() { }.getType());
                uids.remove(call.uid);
                List<Long> before = new ArrayList<>(members.get(room.getRoomId()));
                members.get(room.getRoomId()).removeAll(uids);
                saved.get(room.getRoomId()).removeAll(uids);
                removed.computeIfAbsent(room.getRoomId(), k -> ConcurrentHashMap.newKeySet()).addAll(uids);
                room.setSize(members.get(room.getRoomId()).size());
                changed.put(room.getRoomId(), System.currentTimeMillis());
                if (!uids.isEmpty()) {
                    notice(room, call.uid, Message.MessageType.MT_KICK_OUT, uids, before);
                }
                return new CommonRes();
            }
            case "/im/room/user/leave": {
                // the caller leaves; an owner leaving passes the room to the longest member
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                members.get(room.getRoomId()).remove(call.uid);
                saved.get(room.getRoomId()).remove(call.uid);
                room.setSize(members.get(room.getRoomId()).size());
                if (room.getCreatedBy() == call.uid && !members.get(room.getRoomId()).isEmpty()) {
                    room.setCreatedBy(members.get(room.getRoomId()).get(0));
                }
                changed.put(room.getRoomId(), System.currentTimeMillis());
                return new CommonRes();
            }
            case "/im/room/host/transfer": {
                IMRoom room = roomOf(call);
                if (room == null || !members.get(room.getRoomId()).contains(call.param("uid", 0L))) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                if (room.getCreatedBy() != call.uid) {
                    return Call.error(RC_NOT_OWNER);
                }
                room.setCreatedBy(call.param("uid", 0L));
                changed.put(room.getRoomId(), System.currentTimeMillis());
                notice(room, call.uid, Message.MessageType.MT_ABDICATE_ROOM_OWNER, String.valueOf(room.getCreatedBy()), members.get(room.getRoomId()));
                IMRoomRes res = new IMRoomRes();
                res.setRoom(forUser(room, call.uid));
                return res;
            }
            case "/im/room/update": {
                // a member renames the room (the IMRoom posted: roomId, name)
                IMRoom posted = call.body(IMRoom.class);
                List<Long> uids = members.get(posted.getRoomId());
                if (uids == null || !uids.contains(call.uid)) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                IMRoom room = rooms.get(posted.getRoomId());
                room.setName(posted.getName());
                changed.put(room.getRoomId(), System.currentTimeMillis());
                notice(room, call.uid, Message.MessageType.MT_UPDATE_ROOM_NAME, room.getName(), uids);
                IMRoomRes res = new IMRoomRes();
                res.setRoom(forUser(room, call.uid));
                return res;
            }
            case "/im/room/user/nickname/update": {
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                nicknames.get(room.getRoomId()).put(call.uid, call.param("nickname") == null ? "" : call.param("nickname"));
                IMRoomUserRes res = new IMRoomUserRes();
                res.setRoomUser(roomUser(room, call.uid));
                return res;
            }
            case "/im/room/delete": {
                // the room leaves the caller's address book (the caller stays a member)
                IMRoom room = roomOf(call);
                if (room == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                saved.get(room.getRoomId()).remove(call.uid);
                changed.put(room.getRoomId(), System.currentTimeMillis());
                return new CommonRes();
            }
            case "/im/message/room/disturb": {
                if (roomOf(call) == null) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                processes.put(call.uid + "/1/" + call.param("roomId"), call.param("process", 0));
                changed.put(call.param("roomId", 0L), System.currentTimeMillis());
                return new CommonRes();
            }
            case "/im/message/friend/disturb":
                if (imUser(call.param("friendId", 0L)) == null) {
                    return Call.error(RC_NO_USER);
                }
                processes.put(call.uid + "/2/" + call.param("friendId"), call.param("process", 0));
                return new CommonRes();
            case "/im/message/disturb/set":
                processes.put(call.uid + "/3/" + call.param("type"), call.param("process", 0));
                return new CommonRes();
            case "/im/user/process/get/by/id": {
                // the caller's reminder setting of the user
                if (imUser(call.param("uid", 0L)) == null) {
                    return Call.error(RC_NO_USER);
                }
                IMUserProcess process = new IMUserProcess();
                process.setProcess(processes.getOrDefault(call.uid + "/2/" + call.param("uid"), 0));
                IMUserProcessRes res = new IMUserProcessRes();
                res.setUserProcess(process);
                return res;
            }
            case "/im/message/revoke": {
                // the sender's own message: type 2 of the room id, 1 of the chat with the user uid
                long mid = call.param("mid", 0L);
                long id = call.param("id", 0L);
                if (call.param("type", 0) == 2) {
                    IMRoomMessage msg = members.getOrDefault(id, Collections.emptyList()).contains(call.uid) ? roomMessages.get(id).stream()
                            .filter(m -> m.getMid() == mid && m.getCreatedBy() == call.uid).findFirst().orElse(null) : null;
                    if (msg == null) {
                        return Call.error(RC_NOT_IN_ROOM);
                    }
                    tell(id, call.uid, Message.MessageType.MT_USER_REVOKE_MESSAGE, String.valueOf(mid), null, members.get(id));
                } else {
                    IMUserMessage msg = userMessages.stream().filter(m -> m.getMid() == mid && m.getFromUser() == call.uid
                            && m.getToUser() == call.param("uid", 0L)).findFirst().orElse(null);
                    if (msg == null) {
                        return Call.error(RC_NOT_IN_ROOM);
                    }
                    IMUserMessage revoke = new IMUserMessage();
                    revoke.setMid(newId());
                    revoke.setFromUser(call.uid);
                    revoke.setToUser(msg.getToUser());
                    revoke.setCreationDate(System.currentTimeMillis());
                    revoke.setType(Message.MessageType.MT_USER_REVOKE_MESSAGE_VALUE);
                    revoke.setContent(String.valueOf(mid));
                    userMessages.add(revoke);
                    byte[] out = Message.BaseUserMessage.newBuilder().setMessageId(revoke.getMid()).setFromUserId(call.uid)
                            .setType(Message.MessageType.MT_USER_REVOKE_MESSAGE).setContent(revoke.getContent())
                            .setCreateDate(revoke.getCreationDate()).build().toByteArray();
                    broker.publish("0/" + msg.getToUser(), out);
                    broker.publish("0/" + call.uid, out);
                }
                return new CommonRes();
            }
            case "/im/message/collect/delete": {
                long mid = call.param("mid", 0L);
                if (!collections.getOrDefault(call.uid, new ArrayList<>()).removeIf(c -> c.getMid() == mid)) {
                    return Call.error(RC_NOT_IN_ROOM);
                }
                return new CommonRes();
            }
            case "/im/user/detail/get/by/id": {
                long uid = call.param("uid", 0L);
                UserData data = server.users.users.get(uid);
                if (data == null) {
                    return Call.error(RC_NO_USER);
                }
                IMUserDetail detail = new IMUserDetail();
                detail.setUid(uid);
                detail.setScreenName(data.getScreenName());
                detail.setAvatar(data.getAvatar());
                detail.setDes(data.getUserDesc());
                detail.setSource(server.babies.babiesOf(call.uid).stream().anyMatch(b -> server.babies.relative(b.getBID(), uid) != null) ? 1 : 0); // 1: a relative, whom the page offers a chat
                IMUserDetailRes res = new IMUserDetailRes();
                res.setUserDetail(detail);
                return res;
            }
            case "/im/baby/list": {
                // the user's babies with their relatives, the user's classes with their teachers and parents
                List<IMBaby> babies = new ArrayList<>();
                for (BabyData baby : server.babies.babiesOf(call.uid)) {
                    List<IMContactQin> qins = new ArrayList<>();
                    for (Relative relative : server.babies.relatives.get(baby.getBID())) {
                        IMContactQin qin = new IMContactQin();
                        qin.setBid(baby.getBID());
                        qin.setUid(relative.getUID());
                        qin.setScreenName(screenName(relative.getUID()));
                        qin.setTitle(relative.getTitle());
                        qin.setRelationship(relative.getRelationship());
                        qin.setRight(relative.getRight());
                        qins.add(qin);
                    }
                    IMBaby item = new IMBaby();
                    item.setBabyData(baby);
                    item.setQinList(qins);
                    babies.add(item);
                }
                List<IMLitClass> classes = new ArrayList<>();
                for (LitClass litClass : server.litclass.classes.values()) {
                    List<IMContactMember> list = new ArrayList<>();
                    server.litclass.teachers.getOrDefault(litClass.getCid(), new ArrayList<>()).forEach(t -> list.add(member(litClass.getCid(), t.getUid(), t.getName())));
                    server.litclass.parents.getOrDefault(litClass.getCid(), new ArrayList<>()).forEach(p -> list.add(member(litClass.getCid(), p.getUid(), p.getRsName())));
                    if (list.stream().anyMatch(m -> m.getUid() == call.uid)) {
                        IMLitClass item = new IMLitClass();
                        item.setLitClass(litClass);
                        item.setMembers(list);
                        classes.add(item);
                    }
                }
                IMBabyListRes res = new IMBabyListRes();
                res.setBabyList(babies);
                res.setLitClassList(classes);
                res.setUpdateTime(new Date(relativesTime(call.uid)));
                return res;
            }
            case "/im/contact/community/get": {
                // the users who follow the caller in the community, less those taken off
                List<IMContactCommunity> list = new ArrayList<>();
                server.community.follows.forEach((fan, followed) -> {
                    if (followed.contains(call.uid) && !removedFans.getOrDefault(call.uid, Collections.emptySet()).contains(fan) && imUser(fan) != null) {
                        IMContactCommunity contact = new IMContactCommunity();
                        contact.setFriendId(fan);
                        contact.setScreenName(screenName(fan));
                        contact.setAvatar(imUser(fan).getAvatar());
                        list.add(contact);
                    }
                });
                IMContactCommunityListRes res = new IMContactCommunityListRes();
                res.setList(list);
                res.setUpdateTime(new Date());
                return res;
            }
            case "/im/community/contact/remove":
                removedFans.computeIfAbsent(call.uid, k -> ConcurrentHashMap.newKeySet()).add(call.param("friendId", 0L));
                server.community.fansTime.put(call.uid, System.currentTimeMillis());
                return new CommonRes();
            default:
                return null;
        }
    }

    /** the rc of a room the user is not in (or that is gone) */
    public static final int RC_NOT_IN_ROOM = 13003;
    /** the rc of a user that is not there */
    public static final int RC_NO_USER = 1010;
    /** the rc of what only the room's owner may do */
    public static final int RC_NOT_OWNER = 13004;

    /** the room of the call's roomId, when the caller is a member */
    private IMRoom roomOf(Call call) {
        long roomId = call.param("roomId", 0L);
        List<Long> uids = members.get(roomId);
        return uids != null && uids.contains(call.uid) ? rooms.get(roomId) : null;
    }

    /** the room as the user sees it: userRoomSaved 1 when it is in the user's address book */
    private IMRoom forUser(IMRoom room, long uid) {
        IMRoom copy = copy(room, IMRoom.class);
        copy.setUserRoomSaved(saved.get(room.getRoomId()).contains(uid) ? 1 : 0);
        copy.setProcess(processes.getOrDefault(uid + "/1/" + room.getRoomId(), 0));
        return copy;
    }

    /**
     * Tells the phones of the users "to" that the user "from" added (MT_JOIN_ROOM) or removed (MT_KICK_OUT) users,
     * renamed the room (MT_UPDATE_ROOM_NAME) or passed it on (MT_ABDICATE_ROOM_OWNER): a room message whose content
     * lists the users ("[uid,uid]"), is the new name or the new owner's uid, and whose ext info is the room as it is
     * now (its size, name, owner), from which the phones refresh the room, its row and its members.
     */
    private void notice(IMRoom room, long from, Message.MessageType type, List<Long> uids, List<Long> to) {
        notice(room, from, type, uids.toString().replace(" ", ""), to);
    }

    private void notice(IMRoom room, long from, Message.MessageType type, String content, List<Long> to) {
        Room info = new Room();
        info.setRoomId(room.getRoomId());
        info.setName(room.getName());
        info.setCreatedBy(room.getCreatedBy());
        info.setCreationDate(room.getCreationDate().getTime());
        info.setSize(room.getSize());
        info.setType(room.getType());
        tell(room.getRoomId(), from, type, content, info, to);
    }

    /**
     * Keeps a room message the server makes (a revoke, a notice of members added or removed, ...) in the room's history
     * and sends it through the broker to the phones of the users "to", with the room's info where one is given.
     */
    private void tell(long roomId, long from, Message.MessageType type, String content, Room info, List<Long> to) {
        IMRoomMessage msg = new IMRoomMessage();
        msg.setMid(newId());
        msg.setRoomId(roomId);
        msg.setCreatedBy(from);
        msg.setCreationDate(System.currentTimeMillis());
        msg.setType(type.getNumber());
        msg.setContent(content);
        msg.setStatus(0);
        roomMessages.get(roomId).add(msg);
        Message.BaseRoomMessage.Builder out = Message.BaseRoomMessage.newBuilder().setMessageId(msg.getMid()).setRoomId(roomId)
                .setFromUserId(from).setType(type).setContent(content).setCreateDate(msg.getCreationDate());
        if (info != null) {
            out.setExtType(Message.ExtType.ET_ROOM_INFO).setExtInfo(GsonUtil.createGson().toJson(info));
        }
        byte[] bytes = out.build().toByteArray();
        for (long uid : to) {
            broker.publish("2/" + uid, bytes);
        }
    }

    /** a member of the room as the room's member list shows it (level 1: the owner) */
    private IMRoomUser roomUser(IMRoom room, long uid) {
        IMRoomUser user = new IMRoomUser();
        user.setRoomId(room.getRoomId());
        user.setUserId(uid);
        user.setScreenName(screenName(uid));
        String nickname = nicknames.get(room.getRoomId()).get(uid);
        user.setNickname(nickname == null || nickname.isEmpty() ? screenName(uid) : nickname); // the name the room's lists show
        user.setLevel(uid == room.getCreatedBy() ? 1 : 0);
        user.setStatus(0);
        user.setProcess(processes.getOrDefault(uid + "/1/" + room.getRoomId(), 0));
        user.setUpdateDate(changed.get(room.getRoomId()));
        return user;
    }

    private IMContactMember member(long cid, long uid, String name) {
        IMContactMember member = new IMContactMember();
        member.setCid(cid);
        member.setUid(uid);
        member.setScreenName(name != null ? name : screenName(uid));
        return member;
    }

    /** when the relatives of the user's babies last changed (a relative joined) */
    private long relativesTime(long uid) {
        long newest = 0;
        for (BabyData baby : server.babies.babiesOf(uid)) {
            for (Relative relative : server.babies.relatives.get(baby.getBID())) {
                newest = Math.max(newest, relative.getCreateTime().getTime());
            }
        }
        return newest;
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
