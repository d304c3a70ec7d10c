/*
 * Builds the list-row model for a received praise on a class activity. The superclass handles the
 * activity and message. This class adds the sender's uid, name, receive type and avatar, and can
 * later refresh only the activity items.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.msg.model.UserMsg;

public class ClassDynamicPraiseReceiveItem extends ClassDynamicActivityItem {
    public boolean needDiv = false;
    public int receiveType;
    public String des;

    public ClassDynamicPraiseReceiveItem(Context context, UserMsg userMsg, int type, int receiveType, long uid, String name, String avatar, Activity activity){
        super(context, activity, userMsg, type);

        this.ownId = uid;
        this.title = name;
        this.receiveType = receiveType;

        // The constructor stores the avatar as given, even when empty, and builds an avatar
        // FileItem only for a non-empty value. update replaces the item only when a non-empty
        // avatar differs from the current one.
        this.avatar = avatar;
        if(!TextUtils.isEmpty(this.avatar)) {
            this.avatar = avatar;
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.isAvatar = true;
            avatarItem.setData(this.avatar);
        }
    }


    public void update(Context context, UserMsg userMsg, int receiveType, long uid, String name, String avatar, Activity activity){
        super.update(context, userMsg, activity);

        this.ownId = uid;
        this.title = name;
        this.receiveType = receiveType;

        if(!TextUtils.isEmpty(avatar)) {
            if (!TextUtils.equals(this.avatar, avatar)) {
                this.avatar = avatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
        }
    }

    /**
     * A null activity is ignored. Only the activity reference and its items are refreshed; ids,
     * title and avatar stay as they are.
     */
    public void update(Activity activity){
        if(activity != null){
            this.activity = activity;

            updateActivityItems();
        }
    }
}
