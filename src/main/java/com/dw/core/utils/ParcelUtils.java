/*
 * Converts Parcelable objects to and from byte arrays through a temporary Parcel, and copies an
 * object by writing it out and reading it back with a Creator. Each call obtains its own Parcel
 * and recycles it before returning.
 */
package com.dw.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelUtils {
    public static byte[] getParcelByte(Parcelable data) {
        if (data == null)
            return null;
        Parcel p = Parcel.obtain();
        try {
            // Flag 1 is Parcelable.PARCELABLE_WRITE_RETURN_VALUE.
            data.writeToParcel(p, 1);
            return p.marshall();
        } finally {
            p.recycle();
        }
    }

    public static <T extends Parcelable> T generateParcelable(Parcelable data, Parcelable.Creator<T> creator) {
        if (data == null)
            return null;

        byte[] byteData = getParcelByte(data);
        if (byteData == null)
            return null;
        return generateParcelable(byteData, creator);
    }

    public static <T extends Parcelable> T generateParcelable(byte[] data, Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        try {
            p.unmarshall(data, 0, data.length);
            // Unmarshalling leaves the read position at the end of the data, so it is reset to 0
            // before the creator reads.
            p.setDataPosition(0);

            return creator.createFromParcel(p);
        } finally {
            p.recycle();
        }
    }
}
