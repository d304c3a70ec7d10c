/*
 * Wraps a class Teacher as a list item keyed by tid, copying the record and building an avatar
 * FileItem for a non-empty avatar. update merges a later record in place, and updateAvatar swaps
 * only the avatar. Both rebuild avatarItem only for a changed, non-empty value. visible is UI
 * state that is never read from Teacher.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.Teacher;

import java.util.Date;

public class TeacherItem extends BaseItem {
    public long tid;
    public long uid;
    public long cid;
    public String name;
    public String job;
    public String subject;
    public int right;
    public long inviter;
    public String avatar;
    public int classOrder;
    public int visitNum;
    public Date visitTime;
    public Date createTime;
    public Date updateTime;

    public boolean visible;
    /**
     * Null boxed numbers stay 0; name, job, subject and the dates are copied as they are, null
     * included.
     */
    public TeacherItem(int type, Teacher item) {
        super(type);
        if (item != null) {
            if (item.getTid() != null) {
                this.tid = item.getTid();
            }
            // Must follow the tid copy and come before the avatar block, which passes this key to
            // the FileItem.
            key = createKey(tid);
            if (item.getUid() != null) {
                this.uid = item.getUid();
            }
            if (item.getCid() != null) {
                this.cid = item.getCid();
            }
            this.name = item.getName();
            this.job = item.getJob();
            this.subject = item.getSubject();
            if (item.getRight() != null) {
                this.right = item.getRight();
            }
            if (item.getInviter() != null) {
                this.inviter = item.getInviter();
            }
            this.avatar = item.getAvatar();
            if (!TextUtils.isEmpty(this.avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
            if (item.getClassOrder() != null) {
                this.classOrder = item.getClassOrder();
            }
            if (item.getVisitNum() != null) {
                this.visitNum = item.getVisitNum();
            }
            this.visitTime = item.getVisitTime();
            this.createTime = item.getCreateTime();
            this.updateTime = item.getUpdateTime();
        }
    }

    /**
     * Null tid, uid, cid, right, inviter, classOrder or visitNum keep the current values, while
     * strings and dates are overwritten even with null. A changed tid does not change the key.
     */
    public void update(Teacher item) {
        if (item != null) {
            if (item.getTid() != null) {
                this.tid = item.getTid();
            }
            if (item.getUid() != null) {
                this.uid = item.getUid();
            }
            if (item.getCid() != null) {
                this.cid = item.getCid();
            }
            this.name = item.getName();
            this.job = item.getJob();
            this.subject = item.getSubject();
            if (item.getRight() != null) {
                this.right = item.getRight();
            }
            if (item.getInviter() != null) {
                this.inviter = item.getInviter();
            }
            String avatar = item.getAvatar();
            // An empty or identical avatar leaves avatarItem untouched, so the same image is not
            // rebuilt.
            if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                this.avatar = avatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
            if (item.getClassOrder() != null) {
                this.classOrder = item.getClassOrder();
            }
            if (item.getVisitNum() != null) {
                this.visitNum = item.getVisitNum();
            }
            this.visitTime = item.getVisitTime();
            this.createTime = item.getCreateTime();
            this.updateTime = item.getUpdateTime();
        }
    }

    /**
     * Follows the same rule as in update but reports nothing, unlike the ParentItem version, which
     * returns whether the avatar changed.
     */
    public void updateAvatar(String avatar) {
        if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
            this.avatar = avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
        }
    }
}
