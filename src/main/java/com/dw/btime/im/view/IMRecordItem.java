package com.dw.btime.im.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.msg.UserMsgGroupInfo;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ImMgr;
import com.dw.btime.im.structv1.IMRecordV1;

/**
 * A row of the message list: either a chat record (item type 1, subType 0 single chat, 1 room,
 * 2 service, as the record type) or a message group (item type 2, subType the group type, gid
 * the group id).
 */
public class IMRecordItem extends BaseItem {
    public int subType;
    public long gid;
    public long bid;
    public long cid;
    public long roomId;
    public long toUid;
    public long fromUid;
    public long msgId;
    public String title;
    public String avatar;
    public String gender;
    public String des;
    public int msgType;
    public int status = -1;
    public int disturb;
    public int read;
    public int size;
    public long updateTime;
    public boolean last;
    /** the unread count the row shows (the chat's in ImMgr, the group's in MsgMgr) */
    public int unread;

    /**
     * A chat record. The title is the room's own name (empty for a room without one; its row shows the
     * room title made from the member count, see MsgAdapter).
     */
    public IMRecordItem(IMRecordV1 record, int itemType) {
        super(itemType);
        if (record != null) {
            subType = record.type;
            roomId = record.roomId;
            toUid = record.toUid;
            fromUid = record.fromUid;
            msgId = record.msgId;
            title = record.title;
            avatar = record.avatar;
            des = record.des;
            msgType = record.contentType;
            status = record.status;
            disturb = record.disturb;
            read = record.read;
            size = record.size;
            updateTime = record.updateTime;
            key = createKey(subType == 1 ? roomId : toUid);
            unread = BTEngine.singleton().getImMgr().getIMUnReadCount(subType, subType == 1 ? roomId : subType == 2 ? ImMgr.SERVICE_ID : toUid);
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * A message group. Missing ids and times stay 0. The title is the one the server gave the
     * group; without one, baby dynamics (3) are titled with the baby's name, class dynamics (6)
     * with the class name, interactions (4) with their page title.
     */
    public IMRecordItem(UserMsgGroupInfo group, int itemType, Context context) {
        super(itemType);
        if (group != null) {
            if (group.getGroupType() != null) {
                subType = group.getGroupType();
            }
            if (group.getGid() != null) {
                gid = group.getGid();
            }
            if (group.getBid() != null) {
                bid = group.getBid();
            }
            if (group.getCid() != null) {
                cid = group.getCid();
            }
            if (group.getStatus() != null) {
                status = group.getStatus();
            }
            if (group.getUpdateTime() != null) {
                updateTime = group.getUpdateTime();
            } else if (group.getCreateDate() != null) {
                updateTime = group.getCreateDate().getTime();
            }
            key = createKey(gid);
            title = !TextUtils.isEmpty(group.getTitle()) ? group.getTitle() : makeGroupTitle(context);
            des = group.getDes();
            unread = BTEngine.singleton().getMsgMgr().getUnReadCount(subType, gid);
        }
    }

    private String makeGroupTitle(Context context) {
        if (subType == 3) {
            BabyData baby = BabyDataMgr.getInstance().getBaby(bid);
            if (baby != null && !TextUtils.isEmpty(baby.getNickName())) {
                return baby.getNickName();
            }
            return context == null ? null : context.getString(R.string.title_activity_baby_dynamic);
        } else if (subType == 6) {
            LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
            if (litClass != null && !TextUtils.isEmpty(litClass.getName())) {
                return litClass.getName();
            }
            return context == null ? null : context.getString(R.string.title_activity_class_dynamic);
        } else if (subType == 4) {
            return context == null ? null : context.getString(R.string.str_interaction_msg_title);
        }
        return null;
    }

    /**
     * The description line of a group row, set from a page that reported a newer message.
     */
    public void updateGroupDes(String subTitle, int msgType) {
        this.des = subTitle;
        this.msgType = msgType;
    }
}
