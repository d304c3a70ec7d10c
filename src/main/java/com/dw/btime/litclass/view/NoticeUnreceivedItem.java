/*
 * Holds a row for a student who has not yet received a notice or submitted homework;
 * LitClassNoticeUnReceItemView renders it. Both constructors copy the class, activity and student
 * ids and the remind status, each only when non-null, so missing values stay 0. needShowRemind
 * comes from the caller, and isOverDeadline is given only on the homework path. update refreshes
 * from a NoticeReceiveInfo and replaces the avatar FileItem only when the avatar string changed.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;

public class NoticeUnreceivedItem extends BaseItem {
    public long cid, actId;
    public Student student;
    public String name;
    public String avatar;
    /**
     * LitClassNoticeUnReceItemView treats 1 as remindable and 0 as already reminded. A null remind
     * leaves 0, so such a row shows the already-reminded label.
     */
    public int remindStatus;
    public boolean needShowRemind;//是否需要提醒
    /**
     * Stays false for items built from a NoticeReceiveInfo.
     */
    public boolean isOverDeadline;
    public long sid;

    /**
     * The caller decides needShowRemind; it is stored even when info is null.
     */
    public NoticeUnreceivedItem(int type, NoticeReceiveInfo info, boolean needShowRemind) {
        super(type);
        this.needShowRemind = needShowRemind;
        if (info != null) {
            if (info.getCid() != null) {
                cid = info.getCid();
            }
            if (info.getActid() != null) {
                actId = info.getActid();
            }
            if (info.getSid() != null) {
                sid = info.getSid();
            }
            if (info.getRemind() != null) {
                remindStatus = info.getRemind();
            }
            student = info.getStudent();
            if (student != null) {
                avatar = student.getAvatar();
                name = student.getName();
            }
            // A non-empty avatar is wrapped in an avatar FileItem bound to this item's key;
            // without one, avatarItem is not set here.
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }


    public NoticeUnreceivedItem(int type, HomeWorkReceiveInfo info, boolean needShowRemind, boolean isOverDeadline) {
        super(type);
        this.needShowRemind = needShowRemind;
        this.isOverDeadline = isOverDeadline;
        if (info != null) {
            if (info.getCid() != null) {
                cid = info.getCid();
            }
            if (info.getActid() != null) {
                actId = info.getActid();
            }
            if (info.getSid() != null) {
                sid = info.getSid();
            }
            if (info.getRemind() != null) {
                remindStatus = info.getRemind();
            }
            student = info.getStudent();
            if (student != null) {
                avatar = student.getAvatar();
                name = student.getName();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * needShowRemind and isOverDeadline are left unchanged. A null student keeps the earlier name
     * and avatar.
     */
    public void update(NoticeReceiveInfo info) {
        if (info != null) {
            if (info.getCid() != null) {
                cid = info.getCid();
            }
            if (info.getActid() != null) {
                actId = info.getActid();
            }
            if (info.getSid() != null) {
                sid = info.getSid();
            }
            if (info.getRemind() != null) {
                remindStatus = info.getRemind();
            }
            student = info.getStudent();
            String avatarString = null;
            if (student != null) {
                avatarString = student.getAvatar();
                name = student.getName();
            }
            // For example, if the stored avatar is "a" and the new one is "a", no FileItem is
            // made; if the new one is empty, the old avatar and FileItem stay.
            if (!TextUtils.isEmpty(avatarString) && !TextUtils.equals(avatarString, avatar)) {
                avatar = avatarString;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

}
