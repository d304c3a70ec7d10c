package com.dw.btime.engine;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.LongSparseArray;

import com.dw.btime.R;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.BaseMgr;
import com.dw.btime.config.IConfig;
import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.IMsg;
import com.dw.btime.dto.msg.InteractionGroup;
import com.dw.btime.dto.msg.InteractionGroupListRes;
import com.dw.btime.dto.msg.MsgPostData;
import com.dw.btime.dto.msg.MsgPushTipData;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.dto.msg.UserMsgListRes;
import com.dw.btime.dto.msg.idea.IdeaComment;
import com.dw.btime.dto.msg.idea.IdeaReply;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.dao.MsgUserDao;
import com.dw.btime.engine.dao.UserMsgDao;
import com.dw.btime.engine.dao.UserMsgGroupDao;
import com.dw.btime.mall.mgr.MallSp;
import com.dw.btime.util.FileDataUtils;
import com.dw.uc.dto.UserData;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The message center: message groups (/msg/group/get), the messages of a group (/msg/get), the
 * interaction messages, and per-group unread counts, history ids and refresh times. Each request
 * writes the database in onResponse and the in-memory lists in afterResponse; the result reaches
 * the pages as a broadcast keyed by the API path, with "id" (gid) and "type" (group type) in the
 * bundle.
 */
public class MsgMgr extends BaseMgr {

    /** The body of /msg/group/get. */
    public static class MsgGroupListRes extends CommonRes {
        private List<UserMsgGroupInfo> groupList;

        public List<UserMsgGroupInfo> getGroupList() {
            return groupList;
        }
    }

    /**
     * The body of /remind/unread_count/get: the message groups with their unread counts, and the
     * other kinds' counts by the keys resetUnreadCount takes ("mall" orders, "coupon", "allowance").
     */
    public static class UnreadCountRes extends CommonRes {
        private List<UserMsgGroupInfo> groupList;
        private Map<String, Integer> counts;

        public List<UserMsgGroupInfo> getGroupList() {
            return groupList;
        }

        public Map<String, Integer> getCounts() {
            return counts;
        }
    }

    private static final String SP_NAME = "msg_mgr";
    private static final String KEY_UNREAD = "unread_";
    private static final String KEY_HISTORY = "history_";
    private static final String KEY_AUTO_REFRESH = "auto_refresh_";
    private static final String KEY_INTERACTION_GROUP = "interaction_group";
    private static final String KEY_BAODOU_REMIND = "baodou_remind";
    private static final String KEY_REPORTED_OLD_VERSION = "reported_old_version";
    private static final int PAGE_COUNT = 20;
    /** Group types of MsgUtils.isSupportGroupType (2..6; 6 is the class group). */
    private static final int GROUP_TYPE_EVENT = 3;
    private static final int GROUP_TYPE_ACTIVE_MOM = IConfig.GroupType.Subscription;

    private Context context;
    private MMKV kvStore;
    private List<UserMsgGroupInfo> msgGroups;
    private final ConcurrentHashMap<String, List<UserMsg>> msgListCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, List<UserMsg>> interactionCache = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, MsgPushTipData> pushTipCache = new ConcurrentHashMap<>();
    private LongSparseArray<UserData> msgUsers;
    private boolean needRefreshWhenAppResume;
    private boolean needUpdateRedCount;
    private int contentTvSingleHeight;

    public MsgMgr() {
        super("RPC-MsgMgr");
    }

    @Override
    public void init(Context context) {
        super.init(context);
        this.context = context;
        kvStore = MMKV.mmkvWithID(SP_NAME);
    }

    private static String groupKey(int type, long gid) {
        return type + "_" + gid;
    }

    // ---- static checks ----

    /** A comment with any status other than 0 (normal) counts as deleted. */
    public static boolean isCommentDeleted(IdeaComment comment) {
        return comment == null || (comment.getStatus() != null && comment.getStatus() != 0);
    }

    /** A reply without content counts as deleted. */
    public static boolean isReplyDeleted(IdeaReply reply) {
        return reply == null || TextUtils.isEmpty(reply.getData());
    }

    /** The post file is a local file (not uploaded yet) when its data parses as local file data. */
    public static boolean isLocal(MsgPostData data) {
        return data != null && !TextUtils.isEmpty(data.getData())
                && FileDataUtils.createLocalFileData(data.getData()) != null;
    }

    // ---- groups ----

    public List<UserMsgGroupInfo> getUserMsgGroups() {
        if (msgGroups == null) {
            msgGroups = UserMsgGroupDao.Instance().queryList();
        }
        return msgGroups;
    }

    public UserMsgGroupInfo getUserMsgGroup(int groupType, long gid) {
        List<UserMsgGroupInfo> groups = getUserMsgGroups();
        if (groups != null) {
            for (UserMsgGroupInfo group : groups) {
                if (group != null && group.getGroupType() != null && group.getGid() != null
                        && group.getGroupType() == groupType && group.getGid() == gid) {
                    return group;
                }
            }
        }
        return UserMsgGroupDao.Instance().query(groupType, gid);
    }

    public UserMsgGroupInfo getUserMsgGroupByBid(long bid) {
        List<UserMsgGroupInfo> groups = getUserMsgGroups();
        if (groups != null) {
            for (UserMsgGroupInfo group : groups) {
                if (group != null && group.getBid() != null && group.getBid() == bid) {
                    return group;
                }
            }
        }
        return UserMsgGroupDao.Instance().queryByBid(bid);
    }

    /** Whether the group list holds an event group. */
    public boolean hasEventGroup() {
        List<UserMsgGroupInfo> groups = getUserMsgGroups();
        if (groups != null) {
            for (UserMsgGroupInfo group : groups) {
                if (group != null && group.getGroupType() != null && group.getGroupType() == GROUP_TYPE_EVENT) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Drops the groups in memory and database; the next request loads them again. */
    public void resetMsgGroup() {
        msgGroups = null;
        UserMsgGroupDao.Instance().deleteList();
    }

    /**
     * Hides one group: it is marked status 1 (queryList reads status 0 only) and leaves the cached
     * list.
     */
    public void hideGroupRecord(long gid, int groupType) {
        UserMsgGroupInfo group = UserMsgGroupDao.Instance().query(groupType, gid);
        if (group != null) {
            group.setStatus(1);
            UserMsgGroupDao.Instance().update(group);
        }
        if (msgGroups != null) {
            for (int i = msgGroups.size() - 1; i >= 0; i--) {
                UserMsgGroupInfo item = msgGroups.get(i);
                if (item != null && item.getGroupType() != null && item.getGid() != null
                        && item.getGroupType() == groupType && item.getGid() == gid) {
                    msgGroups.remove(i);
                }
            }
        }
    }

    public int requestMsgGroup(final boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof MsgGroupListRes) {
                    List<UserMsgGroupInfo> list = ((MsgGroupListRes) response).getGroupList();
                    UserMsgGroupDao.Instance().deleteList();
                    if (list != null && !list.isEmpty()) {
                        UserMsgGroupDao.Instance().insertList(list);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0 && response instanceof MsgGroupListRes) {
                    List<UserMsgGroupInfo> list = ((MsgGroupListRes) response).getGroupList();
                    msgGroups = list != null ? new ArrayList<>(list) : new ArrayList<UserMsgGroupInfo>();
                    needRefreshWhenAppResume = false;
                }
                bundle.putBoolean("refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_GROUP_GET, params, MsgGroupListRes.class, listener);
    }

    // ---- unread counts, history ids, refresh times ----

    public int getUnReadCount(int type, long gid) {
        return kvStore.getInt(KEY_UNREAD + groupKey(type, gid), 0);
    }

    public void setUnReadCount(int type, long gid, int count) {
        kvStore.edit().putInt(KEY_UNREAD + groupKey(type, gid), Math.max(count, 0)).apply();
    }

    /** Keeps the groups of an unread count reply and their counts; the list in memory follows in afterResponse. */
    private void saveGroups(List<UserMsgGroupInfo> list) {
        UserMsgGroupDao.Instance().deleteList();
        if (list != null && !list.isEmpty()) {
            UserMsgGroupDao.Instance().insertList(list);
            for (UserMsgGroupInfo group : list) {
                if (group != null && group.getGroupType() != null && group.getGid() != null && group.getUnreadCount() != null) {
                    setUnReadCount(group.getGroupType(), group.getGid(), group.getUnreadCount());
                }
            }
        }
    }

    /**
     * Asks the server for the unread counts ("all" or one kind) and keeps them where the pages
     * read them on the broadcast: the groups' counts here, the mall's in MallSp.
     */
    public int getUnreadCount(String key, boolean refresh) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("refresh", refresh);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof UnreadCountRes) {
                    UnreadCountRes res = (UnreadCountRes) response;
                    if (res.getGroupList() != null) {
                        saveGroups(res.getGroupList());
                    }
                    Map<String, Integer> counts = res.getCounts();
                    if (counts != null) {
                        MallSp mallSp = MallSp.getInstance();
                        if (counts.get("mall") != null) {
                            mallSp.setUnreadMallCount(counts.get("mall"));
                        }
                        if (counts.get("coupon") != null) {
                            mallSp.setUnreadMallCouponCount(counts.get("coupon"));
                        }
                        if (counts.get("allowance") != null) {
                            mallSp.setAllowance(counts.get("allowance"));
                        }
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0 && response instanceof UnreadCountRes && ((UnreadCountRes) response).getGroupList() != null) {
                    msgGroups = new ArrayList<>(((UnreadCountRes) response).getGroupList());
                }
            }
        };
        return mRPCClient.runGetHttps("/remind/unread_count/get", params, UnreadCountRes.class, listener);
    }

    /** Marks the unread count of one kind as read on the server. */
    public int resetUnreadCount(String key) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("key", key);
        return mRPCClient.runPostHttps("/remind/unread_count/reset", params, null, CommonRes.class, null);
    }

    public long getHistoryId(int type, long gid) {
        return kvStore.getLong(KEY_HISTORY + groupKey(type, gid), 0L);
    }

    public void updateHistoryId(int type, long gid, long historyId) {
        kvStore.edit().putLong(KEY_HISTORY + groupKey(type, gid), historyId).apply();
    }

    /** When the messages of the group were last loaded from the server (0 when never). */
    public long getAutoRefreshTime(int type, long gid) {
        return kvStore.getLong(KEY_AUTO_REFRESH + groupKey(type, gid), 0L);
    }

    public boolean isNeedRefreshWhenAppResume() {
        return needRefreshWhenAppResume;
    }

    public void setNeedRefreshWhenAppResume(boolean need) {
        needRefreshWhenAppResume = need;
    }

    public void setNeedUpdateRedCount(boolean need) {
        needUpdateRedCount = need;
    }

    // ---- messages of a group ----

    public List<UserMsg> getUserMsgList(long gid, int type) {
        String key = groupKey(type, gid);
        List<UserMsg> list = msgListCache.get(key);
        if (list == null) {
            list = UserMsgDao.Instance().queryList(gid, type);
            if (list != null) {
                msgListCache.put(key, list);
            }
        }
        return list;
    }

    public MsgPushTipData getMsgPushTipData(long gid, int type) {
        return pushTipCache.get(groupKey(type, gid));
    }

    /** The user of a message (kept with the messages); null when unknown. */
    public UserData getMsgUserData(long uid) {
        if (msgUsers == null) {
            msgUsers = new LongSparseArray<>();
            List<UserData> users = MsgUserDao.Instance().queryList();
            if (users != null) {
                for (UserData user : users) {
                    if (user != null && user.getUID() != null) {
                        msgUsers.put(user.getUID(), user);
                    }
                }
            }
        }
        return msgUsers.get(uid);
    }

    /**
     * One page of messages of the group, older than startId (0: the newest page). refresh
     * replaces the stored messages of the group with the page.
     */
    public int requestMsgList(final long gid, final int type, final long startId, final boolean refresh, boolean auto) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("gid", gid);
        params.put("groupType", type);
        params.put("count", PAGE_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response instanceof UserMsgListRes) {
                    UserMsgListRes res = (UserMsgListRes) response;
                    if (refresh) {
                        UserMsgDao.Instance().delete(gid, type);
                        MsgUserDao.Instance().delete(gid, type);
                    }
                    if (res.getMsgList() != null && !res.getMsgList().isEmpty()) {
                        UserMsgDao.Instance().insertList(res.getMsgList());
                    }
                    if (res.getUserDataList() != null && !res.getUserDataList().isEmpty()) {
                        MsgUserDao.Instance().insertList(res.getUserDataList(), gid, type);
                    }
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0 && response instanceof UserMsgListRes) {
                    UserMsgListRes res = (UserMsgListRes) response;
                    String key = groupKey(type, gid);
                    List<UserMsg> cached = refresh ? null : msgListCache.get(key);
                    List<UserMsg> list = cached != null ? cached : new ArrayList<UserMsg>();
                    if (res.getMsgList() != null) {
                        list.addAll(res.getMsgList());
                    }
                    msgListCache.put(key, list);
                    if (res.getMsgPushTipData() != null) {
                        pushTipCache.put(key, res.getMsgPushTipData());
                    }
                    if (res.getUserDataList() != null) {
                        if (msgUsers == null) {
                            msgUsers = new LongSparseArray<>();
                        }
                        for (UserData user : res.getUserDataList()) {
                            if (user != null && user.getUID() != null) {
                                msgUsers.put(user.getUID(), user);
                            }
                        }
                    }
                    if (refresh) {
                        kvStore.edit().putLong(KEY_AUTO_REFRESH + key, System.currentTimeMillis()).apply();
                    }
                }
                bundle.putLong("id", gid);
                bundle.putInt("type", type);
                bundle.putBoolean("baby_msg_is_refresh", refresh);
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_GET, params, UserMsgListRes.class, listener);
    }

    /** Leaves the active mom group. */
    public int requestExitActiveMom() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("groupType", GROUP_TYPE_ACTIVE_MOM);
        params.put("gid", IConfig.ReservedMsgGroup.ACTIVE_MOTHER);
        return mRPCClient.runPostHttps(IMsg.APIPATH_MSG_GROUP_REMOVE_BY_GID, params, null, CommonRes.class, null);
    }

    // ---- interaction messages ----

    public InteractionGroupListRes initInteractionGroupFromSp() {
        String json = kvStore.getString(KEY_INTERACTION_GROUP, null);
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtil.createGson().fromJson(json, InteractionGroupListRes.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public List<UserMsg> getInteractionList(int type) {
        List<UserMsg> list = interactionCache.get(type);
        if (list == null) {
            InteractionGroupListRes res = initInteractionGroupFromSp();
            if (res != null && res.getGroupList() != null) {
                for (InteractionGroup group : res.getGroupList()) {
                    if (group != null && group.getGroupType() != null && group.getGroupType() == type) {
                        list = group.getMsgList();
                    }
                }
            }
        }
        return list;
    }

    /** The interaction groups (type 0: all); the reply is kept for the next start. */
    public int refreshInteractionGroup(int type) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
                if (errorCode == 0 && response != null) {
                    kvStore.edit().putString(KEY_INTERACTION_GROUP, GsonUtil.createGson().toJson(response)).apply();
                }
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0 && response instanceof InteractionGroupListRes) {
                    List<InteractionGroup> groups = ((InteractionGroupListRes) response).getGroupList();
                    if (groups != null) {
                        for (InteractionGroup group : groups) {
                            if (group != null && group.getGroupType() != null && group.getMsgList() != null) {
                                interactionCache.put(group.getGroupType(), new ArrayList<>(group.getMsgList()));
                            }
                        }
                    }
                    getUnreadCount("all", false); // the comments are read now: the tab's counts follow the server's
                }
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_INTERACTION_GROUP_GET, params, InteractionGroupListRes.class, listener);
    }

    /** One page of interaction messages of a type, older than startId; refresh replaces the kept list; the reply's "status" is auto (the content list asked, not a likes or follows page). */
    public int requestInteractionList(long startId, final int type, final boolean refresh, boolean auto) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type);
        params.put("count", PAGE_COUNT);
        if (startId > 0) {
            params.put("startId", startId);
        }
        CloudCommand.OnResponseListener listener = new CloudCommand.OnResponseListener() {
            @Override
            public void onResponse(int requestId, int errorCode, Object response) {
            }

            @Override
            public void afterResponse(int requestId, int errorCode, Object response, Bundle bundle) {
                if (errorCode == 0 && response instanceof UserMsgListRes) {
                    List<UserMsg> page = ((UserMsgListRes) response).getMsgList();
                    List<UserMsg> cached = refresh ? null : interactionCache.get(type);
                    List<UserMsg> list = cached != null ? cached : new ArrayList<UserMsg>();
                    if (page != null) {
                        list.addAll(page);
                    }
                    interactionCache.put(type, list);
                }
                bundle.putInt("type", type);
                bundle.putBoolean("refresh", refresh);
                bundle.putBoolean("status", auto);
            }
        };
        return mRPCClient.runGetHttps(IMsg.APIPATH_MSG_INTERACTION_MSG_GET, params, UserMsgListRes.class, listener);
    }

    // ---- messages that hold an activity ----

    public void deleteUserMsgByActIdInDb(long actId) {
        UserMsgDao.Instance().delete(actId);
    }

    public void deleteUserMsgByActIdInCache(long actId) {
        removeCachedByActId(actId);
    }

    public void deleteUserMsgByLitActIdInDb(long actId) {
        UserMsgDao.Instance().delete(actId);
    }

    public void deleteUserMsgByLitActIdInCache(long actId) {
        removeCachedByActId(actId);
    }

    public void updateUserMsgByActIdInDb(com.dw.btime.dto.activity.Activity act) {
        if (act != null && act.getActid() != null) {
            updateInDb(act.getActid(), act);
        }
    }

    public void updateUserMsgByActIdInCache(com.dw.btime.dto.activity.Activity act) {
        if (act != null && act.getActid() != null) {
            updateInCache(act.getActid(), act);
        }
    }

    public void updateUserMsgByLitActIdInDb(com.dw.btime.dto.litclass.Activity act) {
        if (act != null && act.getActid() != null) {
            updateInDb(act.getActid(), act);
        }
    }

    public void updateUserMsgByLitActIdInCache(com.dw.btime.dto.litclass.Activity act) {
        if (act != null && act.getActid() != null) {
            updateInCache(act.getActid(), act);
        }
    }

    /** The activity a message holds, as kept in its data ("activity"); -1 when none. */
    private static long actIdOf(UserMsg msg) {
        try {
            JsonElement root = JsonParser.parseString(msg.getData());
            if (root.isJsonObject()) {
                JsonObject obj = root.getAsJsonObject();
                if (obj.has("activity") && obj.get("activity").isJsonObject()) {
                    JsonObject act = obj.getAsJsonObject("activity");
                    if (act.has("actid")) {
                        return act.get("actid").getAsLong();
                    }
                }
            }
        } catch (Exception e) {
            // not a message about an activity
        }
        return -1;
    }

    /** The message with its "activity" replaced by act; null when the data holds no activity. */
    private static UserMsg withActivity(UserMsg msg, Object act) {
        try {
            JsonObject obj = JsonParser.parseString(msg.getData()).getAsJsonObject();
            if (!obj.has("activity")) {
                return null;
            }
            Gson gson = GsonUtil.createGson();
            obj.add("activity", gson.toJsonTree(act));
            msg.setData(obj.toString());
            return msg;
        } catch (Exception e) {
            return null;
        }
    }

    private void updateInDb(long actId, Object act) {
        List<UserMsg> list = UserMsgDao.Instance().queryList(actId);
        if (list == null) {
            return;
        }
        for (UserMsg msg : list) {
            if (msg != null && msg.getGid() != null && msg.getGroupType() != null && msg.getMid() != null
                    && withActivity(msg, act) != null) {
                UserMsgDao.Instance().update(msg.getGid(), msg.getGroupType(), msg.getMid(), msg);
            }
        }
    }

    private void updateInCache(long actId, Object act) {
        for (List<UserMsg> list : msgListCache.values()) {
            for (UserMsg msg : list) {
                if (msg != null && actIdOf(msg) == actId) {
                    withActivity(msg, act);
                }
            }
        }
    }

    private void removeCachedByActId(long actId) {
        for (List<UserMsg> list : msgListCache.values()) {
            for (int i = list.size() - 1; i >= 0; i--) {
                UserMsg msg = list.get(i);
                if (msg != null && actIdOf(msg) == actId) {
                    list.remove(i);
                }
            }
        }
    }

    // ---- other ----

    /** Height of one line of message content text (measured once, with the app name). */
    public int getContentTvSingleHeight(Context context) {
        if (contentTvSingleHeight <= 0 && context != null) {
            android.widget.TextView tv = new android.widget.TextView(context);
            tv.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 16f);
            tv.setText(context.getString(R.string.app_name));
            tv.measure(0, 0);
            contentTvSingleHeight = tv.getMeasuredHeight();
        }
        return contentTvSingleHeight;
    }

    /** Whether the bean (baodou) sign-in reminder message is on; sent to the server and kept. */
    public int updateBaodouRemind(boolean on) {
        kvStore.edit().putBoolean(KEY_BAODOU_REMIND, on).apply();
        HashMap<String, Object> params = new HashMap<>();
        params.put("on", on ? 1 : 0);
        return mRPCClient.runPostHttps("/msg/baodou/remind/update", params, null, CommonRes.class, null);
    }

    /** Tells the server once which older version the app was upgraded from. */
    public int reportAppOldVersion(int oldVersionCode) {
        if (kvStore.getInt(KEY_REPORTED_OLD_VERSION, 0) == oldVersionCode) {
            return 0;
        }
        kvStore.edit().putInt(KEY_REPORTED_OLD_VERSION, oldVersionCode).apply();
        HashMap<String, Object> params = new HashMap<>();
        params.put("oldVersion", oldVersionCode);
        return mRPCClient.runPostHttps("/commons/app/old/version/report", params, null, CommonRes.class, null);
    }

    public void deleteDB() {
        UserMsgDao.Instance().deleteAll();
        UserMsgGroupDao.Instance().deleteList();
        MsgUserDao.Instance().deleteALl();
    }

    /** On logout: the in-memory lists and the per-user values go. */
    public void deleteAll() {
        msgGroups = null;
        msgListCache.clear();
        interactionCache.clear();
        pushTipCache.clear();
        msgUsers = null;
        needRefreshWhenAppResume = false;
        needUpdateRedCount = false;
        if (kvStore != null) {
            kvStore.clearAll();
        }
    }
}
