/*
 * Carries a list of interaction groups and a list of community users mentioned in them, extending
 * CommonRes and implementing Parcelable. Parceling handles only these two lists, groupList first
 * and then commUserList, and the Parcel constructor reads them back in that order.
 */
package com.dw.btime.dto.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.commons.CommonRes;

import java.util.ArrayList;
import java.util.List;

/**
 * {
 *   "groupList":[InteractionGroup],        //  分类列表数据
 *   "commUserList":[MsgUser]            // 社区中提到的用户
 * }
 */
public class InteractionGroupListRes extends CommonRes implements Parcelable {

    private List<InteractionGroup> groupList;
    private List<MsgUser> commUserList;

    public List<InteractionGroup> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<InteractionGroup> groupList) {
        this.groupList = groupList;
    }

    public List<MsgUser> getCommUserList() {
        return commUserList;
    }

    public void setCommUserList(List<MsgUser> commUserList) {
        this.commUserList = commUserList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element through writeValue, so every InteractionGroup is stored
        // with its class name. commUserList uses the more compact writeTypedList. The reader must
        // mirror both choices.
        dest.writeList(this.groupList);
        dest.writeTypedList(this.commUserList);
    }

    public InteractionGroupListRes() {
    }

    protected InteractionGroupListRes(Parcel in) {
        // The list is created before readList because readList appends into an existing list. This
        // path therefore always yields a non-null list, which is empty when a null list was
        // written.
        this.groupList = new ArrayList<InteractionGroup>();
        in.readList(this.groupList, InteractionGroup.class.getClassLoader());
        this.commUserList = in.createTypedArrayList(MsgUser.CREATOR);
    }

    public static final Creator<InteractionGroupListRes> CREATOR = new Creator<InteractionGroupListRes>() {
        @Override
        public InteractionGroupListRes createFromParcel(Parcel source) {
            return new InteractionGroupListRes(source);
        }

        @Override
        public InteractionGroupListRes[] newArray(int size) {
            return new InteractionGroupListRes[size];
        }
    };
}
