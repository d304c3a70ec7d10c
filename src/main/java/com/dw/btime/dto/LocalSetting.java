/*
 * Carries a local setting (selected ids, a public flag, a same-day merge flag and an updated int)
 * between Android components as a Parcelable. writeToParcel and the Parcel constructor must handle
 * the fields in the same order: ids, isPublic, mergeDayOpen, then updated.
 */
package com.dw.btime.dto;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class LocalSetting implements Parcelable {
    public ArrayList<String> ids;
    public boolean isPublic;//是否公开
    public boolean mergeDayOpen;//是否同天合并
    public int updated;

    public LocalSetting() {
        // A new setting starts public. mergeDayOpen and updated keep the Java defaults false and
        // 0, and ids stays null.
        isPublic = true;
    }

    protected LocalSetting(Parcel in) {
        ids = in.createStringArrayList();
        // Each boolean travels as one byte, and any nonzero byte reads back as true.
        isPublic = in.readByte() != 0;
        mergeDayOpen = in.readByte() != 0;
        updated = in.readInt();
    }

    public static final Creator<LocalSetting> CREATOR = new Creator<LocalSetting>() {
        @Override
        public LocalSetting createFromParcel(Parcel in) {
            return new LocalSetting(in);
        }

        @Override
        public LocalSetting[] newArray(int size) {
            return new LocalSetting[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Must match the read order in the Parcel constructor. A new field has to be added at the
        // same position in both places, or every value after it is read wrongly.
        dest.writeStringList(ids);
        dest.writeByte((byte) (isPublic ? 1 : 0));
        dest.writeByte((byte) (mergeDayOpen ? 1 : 0));
        dest.writeInt(updated);
    }
}
