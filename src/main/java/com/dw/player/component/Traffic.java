package com.dw.player.component;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Two traffic sizes, one for auto-play and one for manual play, as a Parcelable that
 * TrafficTracker stores in MMKV.
 */
public class Traffic implements Parcelable {
    Traffic(){}

    /**
     * Fields are read in the order writeToParcel writes them, so both orders must change together.
     */
    Traffic(Parcel in){
        autoSize = in.readLong();
        normalSize = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(autoSize);
        dest.writeLong(normalSize);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Traffic> CREATOR = new Creator<Traffic>() {
        @Override
        public Traffic createFromParcel(Parcel in) {
            return new Traffic(in);
        }

        @Override
        public Traffic[] newArray(int size) {
            return new Traffic[size];
        }
    };

    public long autoSize;
    public long normalSize;
}
