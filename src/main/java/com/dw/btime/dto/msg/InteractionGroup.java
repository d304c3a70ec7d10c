/*
 * Holds one group of interaction messages for Android parceling: a group type code, a title, an
 * unread count and a list of UserMsg, matching the JSON shape in the class comment. writeToParcel
 * and the Parcel constructor must handle the fields in the same order. CREATOR lets Android
 * rebuild single instances and arrays from a Parcel.
 */
package com.dw.btime.dto.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.msg.model.UserMsg;

import java.util.List;

/**
 * {
 * "groupType":0,        //  类型，0: 点赞消息   1：关注消息   2：内容互动消息
 * "title":"",         //  标题
 * "unreadCount":1,        // 未读消息数
 * "msgList": [UserMsg]        //  消息列表
 * }
 */
public class InteractionGroup implements Parcelable {

    private Integer groupType;
    private String title;
    private Integer unreadCount;
    private List<UserMsg> msgList;

    public Integer getGroupType() {
        return groupType;
    }

    public void setGroupType(Integer groupType) {
        this.groupType = groupType;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(Integer unreadCount) {
        this.unreadCount = unreadCount;
    }

    public List<UserMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue is used for the Integer fields so that a null survives the round trip. The
        // order groupType, title, unreadCount, msgList must match the reading constructor exactly,
        // or fields are read into the wrong slots.
        dest.writeValue(this.groupType);
        dest.writeString(this.title);
        dest.writeValue(this.unreadCount);
        dest.writeTypedList(this.msgList);
    }

    public InteractionGroup(){

    }

    protected InteractionGroup(Parcel in) {
        this.groupType = (Integer) in.readValue(Integer.class.getClassLoader());
        this.title = in.readString();
        this.unreadCount = (Integer) in.readValue(Integer.class.getClassLoader());
        // createTypedArrayList builds a new ArrayList with UserMsg.CREATOR, and returns null when
        // a null list was written.
        this.msgList = in.createTypedArrayList(UserMsg.CREATOR);
    }

    public static final Creator<InteractionGroup> CREATOR = new Creator<InteractionGroup>() {
        @Override
        public InteractionGroup createFromParcel(Parcel source) {
            return new InteractionGroup(source);
        }

        @Override
        public InteractionGroup[] newArray(int size) {
            return new InteractionGroup[size];
        }
    };
}
