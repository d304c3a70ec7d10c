/*
 * Holds one row for a student who received a notice or submitted homework. The notice constructor
 * reads the receive title and time. The homework constructor reads the submitter title, submit
 * time and remark status, along with a submit type from the caller. Both take the name and avatar
 * from the student, and a non-empty avatar becomes an avatar FileItem bound to this item's key.
 * update re-reads a NoticeReceiveInfo in the same way as the notice constructor.
 */
package com.dw.btime.litclass.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.dw.btime.dto.litclass.Student;

import java.util.Date;

public class NoticeReceivedItem extends BaseItem {
    public String name;
    public String avatar;
    public String mTitle;
    public Date mTime;
    public Student student;
    public int remarkState;
    public int submitType;
    public long sid;
    public boolean isActOwner;

    public NoticeReceivedItem(int type, NoticeReceiveInfo info) {
        super(type);
        if (info != null) {
            // sid is set only when the info carries one; otherwise it stays 0.
            if (info.getSid() != null) {
                sid = info.getSid();
            }
            student = info.getStudent();
            mTitle = info.getReceiverTitle();
            mTime = info.getReceiveTime();
            if (student != null) {
                name = student.getName();
                avatar = student.getAvatar();
            }

            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    public NoticeReceivedItem(int type, HomeWorkReceiveInfo info, int status) {
        super(type);
        // Set before the null check, so submitType is kept even when info is null.
        this.submitType = status;
        if (info != null) {
            if (info.getSid() != null) {
                sid = info.getSid();
            }
            student = info.getStudent();
            mTitle = info.getSubmiterTitle();
            mTime = info.getSubmitTime();
            // A null remark status is stored as 0.
            remarkState = info.getRemarkStatus() != null ? info.getRemarkStatus() : 0;
            if (student != null) {
                name = student.getName();
                avatar = student.getAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(type, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }

    /**
     * If the student is null, name and avatar keep their earlier values. Whenever the avatar is
     * non-empty a new FileItem is built, even when the string is unchanged.
     */
    public void update(NoticeReceiveInfo info) {
        if (info != null) {
            if (info.getSid() != null) {
                sid = info.getSid();
            }
            student = info.getStudent();
            mTitle = info.getReceiverTitle();
            mTime = info.getReceiveTime();
            if (student != null) {
                name = student.getName();
                avatar = student.getAvatar();
            }
            if (!TextUtils.isEmpty(avatar)) {
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(avatar);
            }
        }
    }
}
