/*
 * Holds a list of MItemData items with its users and paging values, and moves between Android
 * components as a Parcel. writeToParcel and the Parcel constructor must handle the six fields in
 * the same order. CREATOR is what the platform calls to rebuild an instance from the written data.
 */
package com.dw.btime.dto.community;

import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.commons.cell.MItemData;

import java.util.List;

public class FeedsItemDataList implements Parcelable {
    private Integer startIndex;
    private Long startId;
    private Long listId;
    private Boolean loadMore;
    private List<MItemData> list;
    private List<User> userInfos;

    public Integer getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Integer startIndex) {
        this.startIndex = startIndex;
    }

    public Long getStartId() {
        return startId;
    }

    public void setStartId(Long startId) {
        this.startId = startId;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }

    public Boolean getLoadMore() {
        return loadMore;
    }

    public void setLoadMore(Boolean loadMore) {
        this.loadMore = loadMore;
    }

    public List<MItemData> getList() {
        return list;
    }

    public void setList(List<MItemData> list) {
        this.list = list;
    }

    public List<User> getUserInfos() {
        return userInfos;
    }

    public void setUserInfos(List<User> userInfos) {
        this.userInfos = userInfos;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written to the parcel contains a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeValue writes a type tag before each boxed value, so null fields survive the round
        // trip and come back as null.
        dest.writeValue(this.startIndex);
        dest.writeValue(this.startId);
        dest.writeValue(this.listId);
        dest.writeValue(this.loadMore);
        // writeTypedList writes -1 for a null list, and createTypedArrayList reads that back as
        // null, so null and empty lists stay distinct.
        dest.writeTypedList(this.list);
        dest.writeTypedList(this.userInfos);
    }

    public FeedsItemDataList() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. For example, if startIndex
     * 20 and startId 5 were swapped on one side only, the Integer would be read into startId and
     * the cast would throw a ClassCastException.
     */
    protected FeedsItemDataList(Parcel in) {
        this.startIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startId = (Long) in.readValue(Long.class.getClassLoader());
        this.listId = (Long) in.readValue(Long.class.getClassLoader());
        this.loadMore = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.list = in.createTypedArrayList(MItemData.CREATOR);
        this.userInfos = in.createTypedArrayList(User.CREATOR);
    }

    /**
     * The platform can unparcel the class only through a public static field named CREATOR.
     * newArray just allocates an array of the requested size.
     */
    public static final Parcelable.Creator<FeedsItemDataList> CREATOR = new Parcelable.Creator<FeedsItemDataList>() {
        @Override
        public FeedsItemDataList createFromParcel(Parcel source) {
            return new FeedsItemDataList(source);
        }

        @Override
        public FeedsItemDataList[] newArray(int size) {
            return new FeedsItemDataList[size];
        }
    };
}
