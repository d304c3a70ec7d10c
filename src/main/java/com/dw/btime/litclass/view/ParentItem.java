/*
 * Wraps a class Parent record as a list item. The constructor copies each field into primitive or
 * plain fields, derives the item key from pid, and builds an avatar FileItem when an avatar string
 * is present. update merges a later Parent into the same item, and updateAvatar swaps only the
 * avatar. Both rebuild avatarItem only when the avatar actually changes, and both reuse the key
 * set at construction.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.Parent;

import java.util.Date;

public class ParentItem extends BaseItem {
    public long pid;
    public long sid;
    public long cid;
    public long uid;
    public int relationShip;
    public String rsName;
    public String nickName;
    public int right;
    public long inviter;
    public String avatar;
    public int classOrder;
    public int visitNum;
    public Date visitTime;

    /**
     * Boxed getters that return null leave the matching field at its Java default of 0, so a
     * Parent with no pid yields pid 0 and a key built from 0.
     */
    public ParentItem(int type, Parent item) {
        super(type);
        if (item != null) {
            if (item.getPid() != null) {
                this.pid = item.getPid();
            }
            // Must run after pid is copied and before the avatar block, because the FileItem below
            // is created with this key.
            key = createKey(pid);
            if (item.getSid() != null) {
                this.sid = item.getSid();
            }
            if (item.getCid() != null) {
                this.cid = item.getCid();
            }
            if (item.getUid() != null) {
                this.uid = item.getUid();
            }
            if (item.getRelationShip() != null) {
                this.relationShip = item.getRelationShip();
            }
            // Strings and the visit time are copied as they are, so null stays null.
            this.rsName = item.getRsName();
            this.nickName = item.getNickName();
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
        }
    }

    /**
     * Merges a newer Parent. Null boxed values keep the current numbers, while rsName, nickName
     * and visitTime are overwritten even with null. pid may change here, but key is not
     * recomputed, so it stays tied to the pid the constructor saw.
     */
    public void update(Parent item) {
        if (item != null) {
            if (item.getPid() != null) {
                pid = item.getPid();
            }
            if (item.getSid() != null) {
                sid = item.getSid();
            }
            if (item.getCid() != null) {
                cid = item.getCid();
            }
            if (item.getUid() != null) {
                uid = item.getUid();
            }
            if (item.getRelationShip() != null) {
                relationShip = item.getRelationShip();
            }
            rsName = item.getRsName();
            nickName = item.getNickName();
            if (item.getRight() != null) {
                right = item.getRight();
            }
            if (item.getInviter() != null) {
                inviter = item.getInviter();
            }
            String avatar = item.getAvatar();
            // An empty or unchanged avatar keeps the existing avatarItem. Only a new non-empty
            // value builds a fresh FileItem, with the same arguments as the constructor and the
            // inherited itemType.
            if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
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
        }
    }

    /**
     * Returns true only when a non-empty avatar that differs from the current one was stored and a
     * new avatarItem built. Null, empty or the same string returns false and changes nothing.
     */
    public boolean updateAvatar(String avatar) {
        boolean isUpdateAvatar = false;
        if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
            this.avatar = avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
            isUpdateAvatar = true;
        }
        return isUpdateAvatar;
    }
}
