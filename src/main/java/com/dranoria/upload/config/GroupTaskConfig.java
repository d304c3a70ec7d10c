/*
 * Groups a list of Long ids with a task status and a progress value, parcelable for passing
 * between Android components.
 */
package com.dranoria.upload.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class GroupTaskConfig implements Parcelable {
    private List<Long> list;
    private int status; // 任务状态
    private int currentProgress; //当前进度

    public List<Long> getList() {
        return list;
    }

    public void setList(List<Long> list) {
        this.list = list;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCurrentProgress() {
        return currentProgress;
    }

    public void setCurrentProgress(int currentProgress) {
        this.currentProgress = currentProgress;
    }

    public GroupTaskConfig() {
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList tags each element with its type, so the list may hold only values a Parcel can
        // write, here boxed Longs; status and progress follow and must be read back in that order.
        dest.writeList(this.list);
        dest.writeInt(this.status);
        dest.writeInt(this.currentProgress);
    }

    protected GroupTaskConfig(Parcel in) {
        // A fresh ArrayList is always created before reading, so the field is non-null after
        // unparceling.
        this.list = new ArrayList<>();
        // The class loader is handed to readList for decoding the elements.
        in.readList(this.list, Long.class.getClassLoader());
        this.status = in.readInt();
        this.currentProgress = in.readInt();
    }

    public static final Parcelable.Creator<GroupTaskConfig> CREATOR = new Parcelable.Creator<GroupTaskConfig>() {
        @Override
        public GroupTaskConfig createFromParcel(Parcel source) {
            return new GroupTaskConfig(source);
        }

        @Override
        public GroupTaskConfig[] newArray(int size) {
            return new GroupTaskConfig[size];
        }
    };
}
