/*
 * Wraps a class Student as a list item keyed by sid, with an avatar FileItem when an avatar is
 * present. update merges a newer copy of the same student. updateDiffStu lets the item take on the
 * data of a possibly different student, replacing sid and the avatar outright when the ids differ.
 * open and selected are UI state that is never filled from Student.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.Student;

import java.util.Date;

public class StudentItem extends BaseItem {
    public long sid;
    public long cid;
    public String secret;
    public String name;
    public Date birthday;
    public String gender;
    public String parentsJson;
    public int parentNum;
    public String avatar;
    public Date createTime;
    public Date updateTime;

    public boolean open;
    public boolean selected;
    /**
     * Null boxed ids and a null parentNum leave 0; strings and dates are copied as they are, null
     * included.
     */
    public StudentItem(int type, Student item) {
        super(type);
        if (item != null) {
            if (item.getSid() != null) {
                this.sid = item.getSid();
            }
            // Computed after sid is copied and before the avatar block, which passes this key to
            // the FileItem.
            key = createKey(sid);
            if (item.getCid() != null) {
                this.cid = item.getCid();
            }
            this.secret = item.getSecret();
            this.name = item.getName();
            this.birthday = item.getBirthday();
            this.gender = item.getGender();
            this.parentsJson = item.getParentsJson();
            if (item.getParentNum() != null) {
                this.parentNum = item.getParentNum();
            }
            this.avatar = item.getAvatar();
            if (!TextUtils.isEmpty(this.avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
            this.createTime = item.getCreateTime();
            this.updateTime = item.getUpdateTime();
        }
    }

    /**
     * Null sid, cid or parentNum keep the current values. The remaining fields are overwritten
     * even with null, and the key stays as the constructor built it.
     */
    public void update(Student item) {
        if (item != null) {
            if (item.getSid() != null) {
                this.sid = item.getSid();
            }
            if (item.getCid() != null) {
                this.cid = item.getCid();
            }
            this.secret = item.getSecret();
            this.name = item.getName();
            this.birthday = item.getBirthday();
            this.gender = item.getGender();
            this.parentsJson = item.getParentsJson();
            if (item.getParentNum() != null) {
                this.parentNum = item.getParentNum();
            }
            String avatar = item.getAvatar();
            // A new avatar must be non-empty and differ from the stored one; otherwise avatarItem
            // is left as it is.
            if(!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                this.avatar = avatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
            this.createTime = item.getCreateTime();
            this.updateTime = item.getUpdateTime();
        }
    }

    /**
     * Refills the item from a Student that may be another student. Unlike update, a null sid sets
     * sid to 0 instead of keeping the old value.
     */
    public void updateDiffStu(Student item){
        if(item != null) {
            long idTemp = 0;
            if (item.getSid() != null) {
                idTemp = item.getSid();
            }
            if (item.getCid() != null) {
                this.cid = item.getCid();
            }
            this.secret = item.getSecret();
            this.name = item.getName();
            this.birthday = item.getBirthday();
            this.gender = item.getGender();
            this.parentsJson = item.getParentsJson();
            if (item.getParentNum() != null) {
                this.parentNum = item.getParentNum();
            }

            // For the same student, the avatar is kept unless a new, different, non-empty one
            // arrives. For a different student, the incoming avatar replaces the old one even when
            // empty, and avatarItem is cleared so the earlier picture is not kept. For example, an
            // item with sid 5 that receives a Student with sid 8 and no avatar ends with no
            // avatar, avatarItem null and sid 8.
            if(idTemp == this.sid){
                String avatar = item.getAvatar();
                if (!TextUtils.isEmpty(avatar) && !TextUtils.equals(avatar, this.avatar)) {
                    this.avatar = avatar;
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(this.avatar);
                }
            } else {
                this.avatar = item.getAvatar();
                if (!TextUtils.isEmpty(this.avatar)) {
                    avatarItem = new FileItem(itemType, 0, 2, key);
                    avatarItem.isAvatar = true;
                    avatarItem.setData(this.avatar);
                } else {
                    avatarItem = null;
                }
            }
            // Assigned only after the comparison above, which needs the old sid. The key is not
            // recomputed here.
            this.sid = idTemp;
            this.createTime = item.getCreateTime();
            this.updateTime = item.getUpdateTime();
        }
    }
}
