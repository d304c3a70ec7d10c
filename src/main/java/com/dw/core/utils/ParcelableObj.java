/*
 * Holds a Parcelable in written form and rebuilds it once through a Creator. Any call to getObject
 * recycles the Parcel, so every later call returns null.
 */
package com.dw.core.utils;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableObj {
    private Parcel parcel;

    public ParcelableObj(Parcelable value) {
        parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
    }

    /**
     * A null creator still consumes and recycles the held Parcel.
     */
    @SuppressWarnings("unchecked")
    public <T extends Parcelable> T getObject(Parcelable.Creator<T> creator) {
        if (creator != null && parcel != null) {
            try {
                parcel.setDataPosition(0);
                return creator.createFromParcel(parcel);
            } finally {
                if (parcel != null) {
                    parcel.recycle();
                    parcel = null;
                }
            }
        } else {
            if (parcel != null) {
                parcel.recycle();
                parcel = null;
            }
            return null;
        }
    }
}
