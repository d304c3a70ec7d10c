/*
 * Builds the list-row model for a parent joining a class. It takes sid, class id, uid and nickname
 * from a Parent, and builds the title from the locally cached class name. The constructor finishes
 * with setBaseData and update finishes with updateBaseData(userMsg). With a null parent no fields
 * are copied, but base data is still set up.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.litclass.LitClass;
import com.dw.btime.dto.litclass.Parent;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.engine.BTEngine;

public class ClassDynamicParentItem extends ClassDynamicListBaseItem {
    public boolean needDiv = false;
    public long sid;
    public boolean needUpdate;

    public ClassDynamicParentItem(Context context, UserMsg userMsg, Parent parent, int type){
        super(userMsg, type);
        if(parent != null){
            this.parent = parent;
            if(parent.getSid() != null){
                this.sid = parent.getSid();
            }
            if(parent.getCid() != null){
                this.cid = parent.getCid();
                // The title is set only when the class is already in the local class manager.
                // Otherwise it keeps its previous value.
                LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                if(litClass != null) {
                    this.title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
                }
            }
            if(parent.getUid() != null){
                this.ownId = parent.getUid();
            }
            // ownerName is filled only for another user with a non-empty nickname. The current
            // user's own join, or an empty nickname, leaves it unchanged.
            if(this.ownId != BTEngine.singleton().getUserMgr().getUID() && !TextUtils.isEmpty(parent.getNickName())){
                this.ownerName = parent.getNickName();
            }
        }

        setBaseData();
    }

    /**
     * Repeats the constructor's field copying. Any null field in the parent keeps the value
     * already held, and base data is refreshed from the new message.
     */
    public void update(Context context, UserMsg userMsg, Parent parent){
        if(parent != null){
            this.parent = parent;
            if(parent.getSid() != null){
                this.sid = parent.getSid();
            }
            if(parent.getCid() != null){
                this.cid = parent.getCid();
                LitClass litClass = BTEngine.singleton().getLitClassMgr().getLitClass(cid);
                if(litClass != null) {
                    this.title = context.getResources().getString(R.string.str_class_dynamic_join, litClass.getName());
                }
            }
            if(parent.getUid() != null){
                this.ownId = parent.getUid();
            }
            if(this.ownId != BTEngine.singleton().getUserMgr().getUID() && !TextUtils.isEmpty(parent.getNickName())){
                this.ownerName = parent.getNickName();
            }
        }

        updateBaseData(userMsg);
    }
}
