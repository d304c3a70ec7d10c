/*
 * Builds the list-row model for a received class-activity notice from an Activity, a message and
 * the sender's uid, name and avatar. The constructor and the full update run the same steps in the
 * same order: copy the class id, activity id, owner uid and title; derive des and actType from the
 * activity; set up base data (setBaseData or updateBaseData); then replace the avatar item if
 * needed. The single-argument update refreshes only the activity-derived state and items, leaving
 * ids, title and avatar as they were.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.litclass.Activity;
import com.dw.btime.dto.litclass.ActivityItem;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.btime.litclass.LitClassUtils;

import java.util.List;

public class ClassDynamicNoticeReceiveItem extends ClassDynamicListBaseItem {
    public boolean needDiv = false;
    public int receiveType;
    public String des;

    public ClassDynamicNoticeReceiveItem(UserMsg userMsg, int type, int receiveType, long uid, String name, String avatar, Activity activity, Context context){
        super(userMsg, type);
        this.activity = activity;

        this.receiveType = receiveType;
        // A null cid or actid leaves the previously held value in place instead of overwriting it.
        if(this.activity.getCid() != null){
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null){
            actId = this.activity.getActid();
        }
        this.ownId = uid;
        this.title = name;

        refreshUserAvatar();

        setBaseData();

        if(!TextUtils.isEmpty(avatar)) {
            // The avatar FileItem is rebuilt only when a non-empty avatar differs from the current
            // one. An empty or unchanged avatar keeps the existing item.
            if (!TextUtils.equals(this.avatar, avatar)) {
                this.avatar = avatar;
                avatarItem = new FileItem(itemType, 0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(this.avatar);
            }
        }
    }

    /**
     * Copies the description and picks actType from the item kinds in the activity, using the
     * first code found in the order 4, 1, 2, 0. For example, a list holding kinds 1 and 2 gives
     * actType 1. If none of the four codes is present, actType keeps its previous value.
     */
    private void refreshUserAvatar(){
        if(activity != null){
            des = activity.getDes();
            List<ActivityItem> activityItems= activity.getItemList();

            boolean existsActText;
            boolean existsActImg;
            boolean existsActLabel;
            boolean existsActVideo;
            existsActText = LitClassUtils.getLitActiItem(activityItems, 2) != null;
            existsActImg = LitClassUtils.getLitActiItem(activityItems, 1) != null;
            existsActLabel = LitClassUtils.getLitActiItem(activityItems, 0) != null;
            existsActVideo = LitClassUtils.getLitActiItem(activityItems, 4) != null;
            if(existsActVideo){
                actType = 4;
            }else if(existsActImg){
                actType = 1;
            }else if(existsActText){
                actType = 2;
            }else if(existsActLabel){
                actType = 0;
            }
        }
    }

    public void update(UserMsg userMsg, int receiveType, long uid, String name, String avatar, Activity activity, Context context){
        this.activity = activity;

        this.receiveType = receiveType;
        if(this.activity.getCid() != null){
            cid = this.activity.getCid();
        }
        if(this.activity.getActid() != null){
            actId = this.activity.getActid();
        }
        this.ownId = uid;
        this.title = name;

        refreshUserAvatar();

        updateBaseData(userMsg);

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
     * A null activity is ignored. Otherwise only des, actType and the activity items are
     * refreshed.
     */
    public void update(Activity activity){
        if(activity != null){
            this.activity = activity;
            refreshUserAvatar();

            updateActivityItems();
        }
    }
}
