/*
 * Holds one int switch for copying Exif data and passes it between Android components as a
 * Parcelable.
 */
package com.dranoria.upload.config;

import android.os.Parcel;
import android.os.Parcelable;

public class SwitchConfig  implements Parcelable {
   private int useCopyExifV2;//是否复制新的Exif 1:开启，默认0

    public int getUseCopyExifV2() {
        return useCopyExifV2;
    }
    public void setUseCopyExifV2(int useCopyExifV2) {
        this.useCopyExifV2 = useCopyExifV2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel holds only this single int, so any new switch must be written here and read
        // in the constructor at the same position.
        dest.writeInt(this.useCopyExifV2);
    }

    public SwitchConfig() {
    }

    protected SwitchConfig(Parcel in) {
        this.useCopyExifV2 = in.readInt();
    }

    /**
     * Uses the imported nested Creator type; Android still finds it through the CREATOR field
     * name.
     */
    public static final Creator<SwitchConfig> CREATOR = new Creator<SwitchConfig>() {
        @Override
        public SwitchConfig createFromParcel(Parcel source) {
            return new SwitchConfig(source);
        }

        @Override
        public SwitchConfig[] newArray(int size) {
            return new SwitchConfig[size];
        }
    };
}
