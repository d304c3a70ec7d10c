/*
 * Wraps a HashSet of Long ids, which holds no duplicates, and passes it between Android components
 * as a Parcelable using Java serialization.
 */
package com.dranoria.upload.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashSet;

public class TagTaskConfig implements Parcelable {
    private HashSet<Long> set;

    public HashSet<Long> getSet() {
        return set;
    }

    public void setSet(HashSet<Long> set) {
        this.set = set;
    }

    public TagTaskConfig() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The set goes through Java serialization, so the receiver gets a new HashSet rather than
        // the sender's instance.
        dest.writeSerializable(this.set);
    }

    protected TagTaskConfig(Parcel in) {
        // The cast is unchecked: element types are not verified on reading, only when an element
        // is later used as a Long.
        this.set = (HashSet<Long>) in.readSerializable();
    }

    public static final Parcelable.Creator<TagTaskConfig> CREATOR = new Parcelable.Creator<TagTaskConfig>() {
        @Override
        public TagTaskConfig createFromParcel(Parcel source) {
            return new TagTaskConfig(source);
        }

        @Override
        public TagTaskConfig[] newArray(int size) {
            return new TagTaskConfig[size];
        }
    };
}
