// Part of the stand-in for the app's servers (see ApiServer): the message center (/msg/*) and the
// unread counts (/remind/*). Each user has message groups (subscriptions, baby and class dynamics,
// interactions, news) holding messages; a group counts the messages the user has not read until
// the user reads the group (/msg/get), and a user may leave a group (/msg/group/remove/by/gid).
// Other kinds keep a count by key ("mall", "coupon", "allowance") until the app resets it. The
// interaction messages (likes, follows, comments of other users) are kept in groups of their own,
// served with the users they name and counted unread until the user reads the group's newest page
// (the comments' group is read with the groups, /msg/interaction/group/get); the message group of
// interactions (groupType 4) counts what is unread in them.
// Each user's reminder settings (/remind/user/config/*) and bean reminder switch are kept as set.
// Content that editors or other users make (groups, interactions and their messages) is put in
// through addGroup, addMessage and addInteraction.
package localserver;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.dto.msg.InteractionGroupListRes;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.dto.msg.MsgUser;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.dto.remind.UserRemindConfig;
import com.dw.btime.dto.remind.UserRemindConfigRes;
import com.dw.core.utils.GsonUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MsgArea extends Area {
    /** uid -> the user's message groups */
    public final Map<Long, List<UserMsgGroupInfo>> groups = new ConcurrentHashMap<>();
    /** "uid_groupType_gid" -> the group's messages, newest first */
    public final Map<String, List<UserMsg>> messages = new ConcurrentHashMap<>();
    /** uid -> the unread counts of other kinds, by key */
    public final Map<Long, Map<String, Integer>> counts = new ConcurrentHashMap<>();
    /** uid -> the user's interaction groups (groupType 0 likes, 1 follows, 2 comments), each with all its messages, newest first */
    public final Map<Long, List<InteractionGroup>> interactions = new ConcurrentHashMap<>();
    /** uid -> the user's reminder settings, as the app last set them */
    public final Map<Long, UserRemindConfig> remindConfigs = new ConcurrentHashMap<>();
    /** uid -> the bean reminder switch (1 on), as the app last set it */
    public final Map<Long, Integer> baodouReminds = new ConcurrentHashMap<>();

    MsgArea(ApiServer server) {
        super(server, "/msg/", "/remind/");
    }

    private static String key(long uid, int groupType, long gid) {
        return uid + "_" + groupType + "_" + gid;
    }

    /** Gives the user a message group (groupType as MsgUtils names them: 2 subscriptions ... 6 classes). */
    public UserMsgGroupInfo addGroup(long uid, int groupType, long gid, String title) {
        UserMsgGroupInfo group = new UserMsgGroupInfo();
        group.setUid(uid);
        group.setGroupType(groupType);
        group.setGid(gid);
        group.setTitle(title);
        group.setStatus(0);
        group.setUnreadCount(0);
        group.setCreateDate(new Date());
        group.setUpdateTime(System.currentTimeMillis());
        groups.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(0, group);
        messages.put(key(uid, groupType, gid), new CopyOnWriteArrayList<>());
        return group;
    }

    public UserMsgGroupInfo group(long uid, int groupType, long gid) {
        for (UserMsgGroupInfo group : groups.getOrDefault(uid, new ArrayList<>())) {
            if (group.getGroupType() == groupType && group.getGid() == gid) {
                return group;
            }
        }
        return null;
    }

    /** Puts a message (msgType and style as IMsg names them, data as its JSON) in a group of the user: one more unread. */
    public UserMsg addMessage(long uid, int groupType, long gid, int msgType, int style, MsgData data) {
        UserMsgGroupInfo group = group(uid, groupType, gid);
        UserMsg msg = newMessage(uid, groupType, msgType, style, data);
        msg.setGid(gid);
        messages.get(key(uid, groupType, gid)).add(0, msg);
        group.setUnreadCount(group.getUnreadCount() + 1);
        group.setDes(data.getContent() != null ? data.getContent() : data.getTitle());
        group.setUpdateTime(msg.getUpdateTime());
        return msg;
    }

    /** Puts another user's interaction (groupType 0 like, 1 follow, 2 comment; data as its msgType's DTO, MsgCommunityReply2Comment ...) in the user's group of it: one more unread. */
    public UserMsg addInteraction(long uid, int groupType, int msgType, int style, Object data) {
        InteractionGroup group = interaction(uid, groupType);
        if (group == null) {
            group = new InteractionGroup();
            group.setGroupType(groupType);
            group.setUnreadCount(0);
            group.setMsgList(new CopyOnWriteArrayList<>());
            interactions.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(group);
        }
        UserMsg msg = newMessage(uid, groupType, msgType, style, data);
        group.getMsgList().add(0, msg);
        group.setUnreadCount(group.getUnreadCount() + 1);
        groupsOf(uid);
        return msg;
    }

    /** a new unread message to the user, made now */
    private static UserMsg newMessage(long uid, int groupType, int msgType, int style, Object data) {
        UserMsg msg = new UserMsg();
        msg.setMid(newId());
        msg.setUid(uid);
        msg.setGroupType(groupType);
        msg.setMsgType(msgType);
        msg.setStyle(style);
        msg.setData(GsonUtil.createGson().toJson(data));
        msg.setStatus(0);
        msg.setCreateDate(new Date());
        msg.setUpdateTime(System.currentTimeMillis());
        return msg;
    }

    /** the users that messages name (each uid field of their data), as the viewer sees them in the community */
    private List<MsgUser> users(List<UserMsg> msgs, long viewer) {
        Set<Long> uids = new LinkedHashSet<>();
        for (UserMsg msg : msgs) {
            uids(JsonParser.parseString(msg.getData()), uids);
        }
        List<MsgUser> users = new ArrayList<>();
        for (long uid : uids) {
            users.add(copy(server.community.user(uid, viewer), MsgUser.class));
        }
        return users;
    }

    private static void uids(JsonElement json, Set<Long> uids) {
        if (json.isJsonArray()) {
            json.getAsJsonArray().forEach(each -> uids(each, uids));
        } else if (json.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : json.getAsJsonObject().entrySet()) {
                if (field.getKey().toLowerCase().contains("uid")) { // uid, uidTo, likeUid, followUid
                    uids.add(field.getValue().getAsLong());
                } else {
                    uids(field.getValue(), uids);
                }
            }
        }
    }

    /** the user's message groups, the interactions' group (groupType 4) counting their unread messages */
    private List<UserMsgGroupInfo> groupsOf(long uid) {
        List<UserMsgGroupInfo> list = groups.getOrDefault(uid, new ArrayList<>());
        for (UserMsgGroupInfo group : list) {
            if (group.getGroupType() == 4) {
                group.setUnreadCount(interactions.getOrDefault(uid, new ArrayList<>()).stream().mapToInt(InteractionGroup::getUnreadCount).sum());
            }
        }
        return list;
    }

    public InteractionGroup interaction(long uid, int groupType) {
        for (InteractionGroup group : interactions.getOrDefault(uid, new ArrayList<>())) {
            if (group.getGroupType() == groupType) {
                return group;
            }
        }
        return null;
    }

    /** Sets the user's unread count of another kind ("mall", "coupon", "allowance"). */
    public void setCount(long uid, String key, int count) {
        counts.computeIfAbsent(uid, k -> new ConcurrentHashMap<>()).put(key, count);
    }

    @Override
    protected Object answer(Call call) {
        switch (call.path) {
            case "/msg/group/get": {
                JsonObject res = GsonUtil.createGson().toJsonTree(new CommonRes()).getAsJsonObject();
                res.add("groupList", GsonUtil.createGson().toJsonTree(groupsOf(call.uid)));
                return res.toString();
            }
            case "/msg/get": {
                int groupType = call.param("groupType", 0);
                long gid = call.param("gid", 0L);
                UserMsgGroupInfo group = group(call.uid, groupType, gid);
                if (group == null) {
                    return Call.error(RC_NO_GROUP);
                }
                long startId = call.param("startId", 0L);
                List<UserMsg> older = new ArrayList<>();
                for (UserMsg msg : messages.get(key(call.uid, groupType, gid))) {
                    if (startId <= 0 || msg.getMid() < startId) {
                        older.add(msg);
                    }
                }
                if (startId <= 0) {
                    group.setUnreadCount(0); // the user reads the group's newest page
                }
                UserMsgListRes res = new UserMsgListRes();
                res.setMsgList(page(older, call));
                return res;
            }
            case "/msg/group/remove/by/gid": {
                UserMsgGroupInfo group = group(call.uid, call.param("groupType", 0), call.param("gid", 0L));
                if (group == null) {
                    return Call.error(RC_NO_GROUP);
                }
                groups.get(call.uid).remove(group);
                messages.remove(key(call.uid, group.getGroupType(), group.getGid()));
                return new CommonRes();
            }
            case "/msg/interaction/group/get": {
                // each group with its newest page; the comments' (listed whole) are read now
                List<InteractionGroup> list = new ArrayList<>();
                List<UserMsg> msgs = new ArrayList<>();
                for (InteractionGroup group : interactions.getOrDefault(call.uid, new ArrayList<>())) {
                    InteractionGroup copy = copy(group, InteractionGroup.class);
                    copy.setMsgList(page(group.getMsgList(), call));
                    list.add(copy);
                    msgs.addAll(copy.getMsgList());
                    if (group.getGroupType() == 2) {
                        group.setUnreadCount(0);
                    }
                }
                InteractionGroupListRes res = new InteractionGroupListRes();
                res.setGroupList(list);
                res.setCommUserList(users(msgs, call.uid));
                return res;
            }
            case "/msg/interaction/msg/get": {
                InteractionGroup group = interaction(call.uid, call.param("type", 0));
                long startId = call.param("startId", 0L);
                List<UserMsg> older = new ArrayList<>();
                for (UserMsg msg : group == null ? new ArrayList<UserMsg>() : group.getMsgList()) {
                    if (startId <= 0 || msg.getMid() < startId) {
                        older.add(msg);
                    }
                }
                if (group != null && startId <= 0) {
                    group.setUnreadCount(0); // the user reads the group's newest page
                }
                UserMsgListRes res = new UserMsgListRes();
                res.setMsgList(page(older, call));
                res.setCommUserList(users(res.getMsgList(), call.uid));
                return res;
            }
            case "/msg/baodou/remind/update":
                baodouReminds.put(call.uid, call.param("on", 0));
                return new CommonRes();
            case "/remind/user/config/set":
                remindConfigs.put(call.uid, call.body(UserRemindConfig.class));
                return new CommonRes();
            case "/remind/user/config/get": {
                UserRemindConfigRes res = new UserRemindConfigRes();
                res.setUID(call.uid);
                res.setConfig(remindConfigs.get(call.uid));
                return res;
            }
            case "/remind/unread_count/get": {
                String key = call.param("key");
                Map<String, Integer> mine = new ConcurrentHashMap<>(counts.getOrDefault(call.uid, new ConcurrentHashMap<>()));
                if (key != null && !"all".equals(key)) {
                    mine.keySet().retainAll(java.util.Collections.singleton(key));
                }
                JsonObject res = GsonUtil.createGson().toJsonTree(new CommonRes()).getAsJsonObject();
                if (key == null || "all".equals(key)) {
                    res.add("groupList", GsonUtil.createGson().toJsonTree(groupsOf(call.uid)));
                }
                res.add("counts", GsonUtil.createGson().toJsonTree(mine));
                return res.toString();
            }
            case "/remind/unread_count/reset": {
                Map<String, Integer> mine = counts.get(call.uid);
                if (mine != null && call.param("key") != null) {
                    mine.remove(call.param("key"));
                }
                return new CommonRes();
            }
            default:
                return null;
        }
    }

    /** the rc of a group the user does not have */
    public static final int RC_NO_GROUP = 1001;
}
