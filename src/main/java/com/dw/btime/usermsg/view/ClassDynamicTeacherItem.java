/*
 * Builds the list-row model for a teacher joining a class. The title comes from the cached class
 * name. The owner name is a fixed string when the teacher is the current user, and otherwise the
 * teacher's name plus a teacher suffix. When the current user is the joined teacher and an inviter
 * is set, the inviter's name and avatar come from the cached teacher list. If that teacher is not
 * cached, requestTeacher is issued and needUpdate is set, so the row can be rebuilt through update
 * once the data exists. The constructor and update run identical steps, differing only in
 * setBaseData versus updateBaseData(userMsg).
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Teacher;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;

public class ClassDynamicTeacherItem extends ClassDynamicListBaseItem {
    public boolean needDiv = false;
    public boolean needUpdate;

    public ClassDynamicTeacherItem(Context context, UserMsg userMsg, Teacher teacher, int type){
        super(userMsg, type);

        // Kept outside the teacher block so the avatar step after base data can use the inviter
        // found here.
        Teacher inviterTeacher = null;

        if(teacher != null){
            this.teacher = teacher;
            if(teacher.getCid() != null){
                this.cid = teacher.getCid();
                LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                if(litClass != null) {
                    this.title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
                }
            }
            if(teacher.getUid() != null){
                this.ownId = teacher.getUid();
            }

            // Comparing the owner uid with the logged-in uid decides whether this row describes
            // the current user's own join.
            if(this.ownId == BTEngine.singleton().getUserMgr().getUID()){
                this.ownerName = context.getResources().getString(R.string.str_im_room_invite5);
            }else {
                if (!TextUtils.isEmpty(teacher.getName())) {
                    this.ownerName = teacher.getName() + context.getResources().getString(R.string.str_teacher);
                }
            }

            // Only a teacher with an inviter reaches this branch. For the current user, a cached
            // inviter gives inviterName as name plus suffix with needUpdate false. An uncached
            // inviter triggers a request and sets needUpdate true. For another user, inviterName
            // is cleared and nothing is looked up.
            if(teacher.getInviter() != null){
                this.inviterUid = teacher.getInviter();
                if(this.ownId == BTEngine.singleton().getUserMgr().getUID()){
                    inviterTeacher = BTEngine.singleton().getLitClassMgr().getTeacher(cid, inviterUid);
                    if(inviterTeacher != null){
                        needUpdate = false;
                        inviterName = inviterTeacher.getName() + context.getResources().getString(R.string.str_teacher);
                    }else {
                        needUpdate = true;
                        BTEngine.singleton().getLitClassMgr().requestTeacher(cid, inviterUid, 0);
                    }
                }else {
                    needUpdate = false;
                    inviterName = "";
                }
            }
        }

        // The avatar is chosen after base data is set up. For the current user it is the inviter's
        // avatar, and it keeps its prior value when the inviter is not cached. For anyone else it
        // is the joined teacher's avatar.
        setBaseData();
        if(this.ownId == BTEngine.singleton().getUserMgr().getUID()){
            if(inviterTeacher != null) {
                this.avatar = inviterTeacher.getAvatar();
            }
        }else {
            if(teacher != null){
                this.avatar = teacher.getAvatar();
            }
        }

        // Unlike the other row items, a new avatar FileItem is built on every call whenever the
        // avatar is non-empty, even if it has not changed.
        if(!TextUtils.isEmpty(this.avatar)){
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
        }
    }


    /**
     * Repeats every constructor step against the new teacher and message. If the inviter is still
     * not cached, another request is issued and needUpdate stays true.
     */
    public void update(Context context, UserMsg userMsg, Teacher teacher){
        Teacher inviterTeacher = null;

        if(teacher != null){
            this.teacher = teacher;
            if(teacher.getCid() != null){
                this.cid = teacher.getCid();
                LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                if(litClass != null) {
                    this.title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
                }
            }
            if(teacher.getUid() != null){
                this.ownId = teacher.getUid();
            }
            if(this.ownId == BTEngine.singleton().getUserMgr().getUID()){
                this.ownerName = context.getResources().getString(R.string.str_im_room_invite5);
            }else {
                if (!TextUtils.isEmpty(teacher.getName())) {
                    this.ownerName = teacher.getName() + context.getResources().getString(R.string.str_teacher);
                }
            }

            if(teacher.getInviter() != null){
                this.inviterUid = teacher.getInviter();
                if(this.ownId == BTEngine.singleton().getUserMgr().getUID()){
                    inviterTeacher = BTEngine.singleton().getLitClassMgr().getTeacher(cid, inviterUid);
                    if(inviterTeacher != null){
                        needUpdate = false;
                        inviterName = inviterTeacher.getName() + context.getResources().getString(R.string.str_teacher);
                    }else {
                        needUpdate = true;
                        BTEngine.singleton().getLitClassMgr().requestTeacher(cid, inviterUid, 0);
                    }
                }else {
                    needUpdate = false;
                    inviterName = "";
                }
            }
        }

        // Base data is refreshed from the new message before the avatar is picked, matching the
        // constructor's order.
        updateBaseData(userMsg);
        if(this.ownId == BTEngine.singleton().getUserMgr().getUID()){
            if(inviterTeacher != null) {
                this.avatar = inviterTeacher.getAvatar();
            }
        }else {
            if(teacher != null){
                this.avatar = teacher.getAvatar();
            }
        }

        // A new avatar FileItem is built on every update with a non-empty avatar, so the bound key
        // and item type are reapplied each time.
        if(!TextUtils.isEmpty(this.avatar)){
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
        }
    }
}
