/*
 * Carries a list of user messages, two lists of users, a start id and push tip data, and moves
 * them across Android Parcels. writeToParcel and the Parcel constructor share one order: message
 * list, start id, user data list, MsgUser list, then tip data. The MsgUser list goes through
 * MsgUser.CREATOR as a typed list, while the other two lists are written element by element with
 * type tags.
 */
package com.dw.btime.dto.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.commons.CommonRes;
import com.dw.btime.dto.msg.model.UserMsg;
import com.dw.uc.dto.UserData;

import java.util.ArrayList;
import java.util.List;

public class UserMsgListRes extends CommonRes implements Parcelable {
    private Long startId;
    private List<UserMsg> msgList;
    private List<UserData> userDataList;
    private List<MsgUser> commUserList;
    private MsgPushTipData msgPushTipData;

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public List<UserMsg> getMsgList() {
        return msgList;
    }

    public void setMsgList(List<UserMsg> msgList) {
        this.msgList = msgList;
    }

    public List<UserData> getUserDataList() {
        return userDataList;
    }

    public void setUserDataList(List<UserData> userDataList) {
        this.userDataList = userDataList;
    }

    public List<MsgUser> getCommUserList() {
        return commUserList;
    }

    public void setCommUserList(List<MsgUser> commUserList) {
        this.commUserList = commUserList;
    }

    public MsgPushTipData getMsgPushTipData() {
        return msgPushTipData;
    }

    public void setMsgPushTipData(MsgPushTipData msgPushTipData) {
        this.msgPushTipData = msgPushTipData;
    }

    public UserMsgListRes() {
    }

    /**
     * readList appends into the list it is given, so each list is created first. A null msgList or
     * userDataList therefore comes back as an empty list, whereas createTypedArrayList returns
     * null for a null commUserList.
     */
    protected UserMsgListRes(Parcel in) {
        this.msgList = new ArrayList<UserMsg>();
        in.readList(this.msgList, UserMsg.class.getClassLoader());
        this.startId = (Long) in.readValue(Long.class.getClassLoader());
        this.userDataList = new ArrayList<UserData>();
        in.readList(this.userDataList, UserData.class.getClassLoader());
        this.commUserList = in.createTypedArrayList(MsgUser.CREATOR);
        this.msgPushTipData = (MsgPushTipData) in.readValue(MsgPushTipData.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its type, so it works for UserMsg and UserData without
        // their creators. writeTypedList writes no per-element class names, so its list must be
        // read back with the matching CREATOR.
        dest.writeList(this.msgList);
        dest.writeValue(this.startId);
        dest.writeList(this.userDataList);
        dest.writeTypedList(commUserList);
        dest.writeValue(this.msgPushTipData);
    }

    public static final Parcelable.Creator<UserMsgListRes> CREATOR = new Parcelable.Creator<UserMsgListRes>() {
        @Override
        public UserMsgListRes createFromParcel(Parcel source) {
            return new UserMsgListRes(source);
        }

        @Override
        public UserMsgListRes[] newArray(int size) {
            return new UserMsgListRes[size];
        }
    };
}
