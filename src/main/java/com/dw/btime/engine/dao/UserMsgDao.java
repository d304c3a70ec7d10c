/*
 * Stores a user's messages in the TbUserMsg SQLite table and reads them back for the signed-in
 * user. Each message is written as its full JSON in the data column plus a few copied columns used
 * for filtering. For certain message types, putActId pulls the activity id out of the message's
 * nested data so that rows can later be found or deleted by actId. Each query, update and keyed
 * delete adds the current user id from BTEngine to its where clause, while deleteAll clears the
 * whole table. The data-access methods are synchronized on the one shared instance.
 */
package com.dw.btime.engine.dao;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.dao.BaseDao;
import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.msg.MsgActivityComment;
import com.dw.btime.dto.msg.MsgActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassActivityComment;
import com.dw.btime.dto.msg.MsgLitClassActivityQuickLike;
import com.dw.btime.dto.msg.MsgLitClassHomeWorkData;
import com.dw.btime.dto.msg.MsgLitClassNoticeReceiveData;
import com.dw.btime.dto.msg.MsgLitClassPraiseReceiveData;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;

import java.util.List;

public class UserMsgDao extends BaseDao {
    private static UserMsgDao instance;
    public final static String TABLE_NAME = "TbUserMsg";
    /**
     * The actId column is filled only by putActId; the other filter columns are copied straight
     * from UserMsg fields.
     */
    public final static String TABLE_SCHEMA = "(id INTEGER primary key autoincrement, mid LONG, uid LONG, gid LONG, actId LONG, createTime LONG, updateTime LONG, groupType INTEGER, msgType INTEGER, status INTEGER, data TEXT )";
    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static UserMsgDao Instance() {
        if (instance == null)
            instance = new UserMsgDao();
        return instance;
    }

    /**
     * Fills a row from a UserMsg: the JSON goes into data and the indexed fields go into their own
     * columns.
     */
    @Override
    public void objectToContentValues(Object msg, ContentValues values) {
        try {
            // The whole message is serialized first, so the data column holds every field,
            // including those not copied to columns.
            String json = GsonUtil.createGson().toJson(msg);
            // If msg is not a UserMsg, the cast throws before anything is put, the catch prints
            // the trace and values is left unchanged.
            UserMsg userMsg = (UserMsg) msg;
            values.put("data", json);
            // Each column is put only when its field is non-null, so a null field leaves that
            // column out of the values.
            if (userMsg.getMid() != null)
                values.put("mid", userMsg.getMid());
            if (userMsg.getUid() != null)
                values.put("uid", userMsg.getUid());
            if (userMsg.getGid() != null)
                values.put("gid", userMsg.getGid());
            if (userMsg.getGroupType() != null)
                values.put("groupType", userMsg.getGroupType());
            if (userMsg.getMsgType() != null) {
                values.put("msgType", userMsg.getMsgType());
                // actId is derived only when a message type is present, because the type decides
                // how the data string is parsed.
                putActId(values, userMsg, userMsg.getMsgType());
            }
            if (userMsg.getStatus() != null)
                values.put("status", userMsg.getStatus());
            if (userMsg.getCreateDate() != null)
                values.put("createTime", userMsg.getCreateDate().getTime());
            if (userMsg.getUpdateTime() != null)
                values.put("updateTime", userMsg.getUpdateTime());
        } catch (Exception e) {
            // Errors are printed and swallowed, so the caller gets whatever values were put before
            // the failure.
            e.printStackTrace();
        }
    }

    /**
     * 根据消息类型从消息数据中解析出 actId
     */
    private void putActId(ContentValues values, UserMsg userMsg, int msgType) {
        // Any null along the path (unparsable data, no activity, no actid) returns without putting
        // actId. A type not listed here puts nothing, so such rows match no actId query.
        if (msgType == 3001) {
            MsgActivityComment msgActivityComment = GsonUtil.convertJsonToObj(userMsg.getData(), MsgActivityComment.class);
            if (msgActivityComment == null) {
                return;
            }
            Activity activity = msgActivityComment.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 3002) {
            // For type 3002 the data is itself an Activity, not a wrapper object holding one.
            Activity activity = GsonUtil.convertJsonToObj(userMsg.getData(), Activity.class);
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 3003) {
            MsgActivityQuickLike msgActivityQuickLike = GsonUtil.convertJsonToObj(userMsg.getData(), MsgActivityQuickLike.class);
            if (msgActivityQuickLike == null) {
                return;
            }
            Activity activity = msgActivityQuickLike.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 4301) {
            // The class-type messages use the litclass Activity class, which is distinct from the
            // dto.activity.Activity used above.
            com.dw.btime.dto.litclass.Activity activity =
                    GsonUtil.convertJsonToObj(userMsg.getData(), com.dw.btime.dto.litclass.Activity.class);
            if (activity == null) {
                return;
            }
            // Unlike the other types, 4301 stores 0 when the activity has no actid, so the row
            // still gets an actId value; for example, data parsed with actid null puts actId=0.
            values.put("actId", activity.getActid() != null ? activity.getActid() : 0L);

        } else if (msgType == 4304) {
            MsgLitClassActivityComment litClassActivityComment = GsonUtil.convertJsonToObj(userMsg.getData(), MsgLitClassActivityComment.class);
            if (litClassActivityComment == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = litClassActivityComment.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 4305) {
            MsgLitClassActivityQuickLike litClassActivityQuickLike = GsonUtil.convertJsonToObj(userMsg.getData(), MsgLitClassActivityQuickLike.class);
            if (litClassActivityQuickLike == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = litClassActivityQuickLike.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 4306) {
            MsgLitClassNoticeReceiveData litClassNoticeReceiveData = GsonUtil.convertJsonToObj(userMsg.getData(), MsgLitClassNoticeReceiveData.class);
            if (litClassNoticeReceiveData == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = litClassNoticeReceiveData.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 4307) {
            MsgLitClassPraiseReceiveData litClassPraiseReceiveData = GsonUtil.convertJsonToObj(userMsg.getData(), MsgLitClassPraiseReceiveData.class);
            if (litClassPraiseReceiveData == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = litClassPraiseReceiveData.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        } else if (msgType == 4313 || msgType == 4314) {
            MsgLitClassHomeWorkData litClassHomeWorkData = GsonUtil.convertJsonToObj(userMsg.getData(), MsgLitClassHomeWorkData.class);
            if (litClassHomeWorkData == null) {
                return;
            }
            com.dw.btime.dto.litclass.Activity activity = litClassHomeWorkData.getActivity();
            if (activity == null) {
                return;
            }
            if (activity.getActid() != null) {
                values.put("actId", activity.getActid());
            }
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, TABLE_NAME, TABLE_SCHEMA);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any old version of 52 or higher is mapped to 82 and keeps the table; older ones drop and
        // recreate it, losing stored messages. For example, oldVersion 40 stays 40, differs from
        // 82 and rebuilds, while oldVersion 60 becomes 82 and nothing happens.
        int version = oldVersion >= 52
                ? 82 : oldVersion;
        if (version != 82) {
            dropTable(db, TABLE_NAME);
            onCreate(db);
        }
    }

    /**
     * Deletes every row regardless of uid, unlike the keyed deletes below.
     */
    public synchronized void deleteAll() {
        deleteAll(TABLE_NAME);
    }

    public synchronized int delete(long actId) {
        // Removes only the current user's rows for this activity; rows whose actId was never set
        // are not matched.
        return delete(TABLE_NAME, "actId=" + actId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int delete(long gid, int groupType) {
        return delete(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null);
    }

    public synchronized int delete(long gid, int groupType, long mid) {
        return delete(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID() + " AND mid=" + mid, null);
    }

    /**
     * Updates every row of the current user in that group, not a single message; the mid overload
     * below narrows it to one.
     */
    public synchronized int update(long gid, int groupType, UserMsg msg) {
        return update(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    public synchronized int update(long gid, int groupType, long mid, UserMsg msg) {
        return update(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType + " AND mid=" + mid + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, msg);
    }

    public synchronized int insertList(List<UserMsg> list) {
        return insertList(TABLE_NAME, list);
    }

    public synchronized int insert(UserMsg userMsg) {
        return insertObj(TABLE_NAME, userMsg);
    }

    public synchronized List<UserMsg> queryList(long gid, int groupType) {
        // Results come back newest first by createTime; the same ordering is used by each
        // queryList overload.
        return queryList(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, "createTime DESC", null, UserMsg.class);
    }

    public synchronized List<UserMsg> queryList(long gid, int groupType, long actId) {
        return queryList(TABLE_NAME, "gid=" + gid + " AND groupType=" + groupType + " AND actId=" + actId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, "createTime DESC", null, UserMsg.class);
    }

    public synchronized List<UserMsg> queryList(long actId) {
        return queryList(TABLE_NAME, "actId=" + actId + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, "createTime DESC", null, UserMsg.class);
    }

    public synchronized List<UserMsg> queryList(int groupType) {
        return queryList(TABLE_NAME, "groupType=" + groupType + " AND uid=" + BTEngine.singleton().getUserMgr().getUID(), null, "createTime DESC", null, UserMsg.class);
    }

    /**
     * Returns all stored messages of the signed-in user across every group.
     */
    public synchronized List<UserMsg> queryList() {
        return queryList(TABLE_NAME, "uid=" + BTEngine.singleton().getUserMgr().getUID(), null, "createTime DESC", null, UserMsg.class);
    }
}
