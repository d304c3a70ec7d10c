/*
 * Holds an ordered list of LargeViewParam items plus mode and quality values. It offers
 * index-checked access, per-item selection flags, a total file size, and byte-array encoding
 * through a Parcel. The list may be null: size, get, remove and the selection methods treat null
 * as empty, while add and addAll create the list on demand. encode and decode depend on the Parcel
 * constructor reading what writeToParcel writes, in the same order.
 */
package com.dw.btime.mediapicker;

import android.content.ContentResolver;
import android.os.Parcel;
import android.os.Parcelable;

import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class LargeViewParams implements Parcelable {
    public ArrayList<LargeViewParam> mLargeViewParams;
    public int videoMode;
    public int qualityType;


    /**
     * Reads the list and then qualityType, matching writeToParcel. Only these two travel through
     * the Parcel, so videoMode is 0 on the receiving side.
     */
    protected LargeViewParams(Parcel in) {
        mLargeViewParams = in.createTypedArrayList(LargeViewParam.CREATOR);
        qualityType = in.readInt();
    }

    public static final Creator<LargeViewParams> CREATOR = new Creator<LargeViewParams>() {
        @Override
        public LargeViewParams createFromParcel(Parcel in) {
            return new LargeViewParams(in);
        }

        @Override
        public LargeViewParams[] newArray(int size) {
            return new LargeViewParams[size];
        }
    };

    public LargeViewParams(List<LargeViewParam> datas) {
        // A null or ArrayList argument is kept as the same instance, so changes through either
        // reference are shared. Any other List is copied into a new ArrayList.
        mLargeViewParams = datas == null || datas instanceof ArrayList ? (ArrayList<LargeViewParam>) datas : new ArrayList<>(datas);
    }

    /**
     * The list becomes a new ArrayList holding the same LargeViewParam objects. Adding or removing
     * items is independent of the source, but editing an item shows in both.
     */
    public LargeViewParams(LargeViewParams datas) {
        if (datas != null) {
            if (datas.mLargeViewParams != null) {
                mLargeViewParams = new ArrayList<>(datas.mLargeViewParams);
            }
            videoMode = datas.videoMode;
            qualityType = datas.qualityType;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mLargeViewParams);
        dest.writeInt(qualityType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Empties and then drops the list, so size() returns 0 and the next add creates a fresh one.
     * Emptying first also empties an ArrayList still shared with whoever passed it in.
     */
    public void clear() {
        if (mLargeViewParams != null) {
            mLargeViewParams.clear();
            mLargeViewParams = null;
        }
    }

    public void add(LargeViewParam param) {
        if (mLargeViewParams == null) {
            mLargeViewParams = new ArrayList<>();
        }
        mLargeViewParams.add(param);
    }

    public void addAll(ArrayList<LargeViewParam> datas) {
        if (mLargeViewParams == null) {
            mLargeViewParams = new ArrayList<>();
        }
        mLargeViewParams.addAll(datas);
    }

    public void addAll(int index, ArrayList<LargeViewParam> datas) {
        if (mLargeViewParams == null) {
            mLargeViewParams = new ArrayList<>();
        }
        // index must lie in 0..size(); ArrayList throws IndexOutOfBoundsException otherwise, and a
        // freshly created list accepts only 0.
        mLargeViewParams.addAll(index, datas);
    }

    public int size() {
        return mLargeViewParams == null ? 0 : mLargeViewParams.size();
    }

    /**
     * Returns null instead of throwing for a null list or an index that ArrayUtils.inRange
     * rejects.
     */
    public LargeViewParam get(int index) {
        if (ArrayUtils.inRange(mLargeViewParams, index))
            return mLargeViewParams.get(index);
        return null;
    }

    public void remove(int index) {
        int size = size();
        if (mLargeViewParams != null && index >= 0 && index < size) {
            mLargeViewParams.remove(index);
        }
    }

    /**
     * Points the item at a new local file. It sets dateTaken to now, drops fileUri and gsonData,
     * and zeroes size so that getParamsFileSize measures the new path.
     */
    public void updateFilePath(int index, String filePath) {
        LargeViewParam param = get(index);
        if (param != null) {
            param.dateTaken = System.currentTimeMillis();
            param.filePath = filePath;
            param.fileUri = null;
            param.gsonData = null;
            param.size = 0;
        }
    }

    /**
     * Sums each item's stored size, falling back to getFileSize when the stored size is 0 or less.
     * For example, sizes 100 and 0, with the second file measuring 50 bytes, give 150. Null or
     * empty params give 0.
     */
    public static long getParamsFileSize(ContentResolver cr, LargeViewParams params) {
        long totalSize = 0;
        if (params != null && params.size() > 0) {
            for (LargeViewParam p : params.mLargeViewParams) {
                totalSize += p.size > 0 ? p.size : p.getFileSize(cr);
            }
        }
        return totalSize;
    }

    /**
     * Returns a new list of the items whose selected flag is 1, in list order; the result is never
     * null.
     */
    public ArrayList<LargeViewParam> getSelectedRecordList() {
        ArrayList<LargeViewParam> mSelectRecordList = new ArrayList<>();
        if (mLargeViewParams != null && !mLargeViewParams.isEmpty()) {
            for (LargeViewParam record : mLargeViewParams) {
                if (record.isSelected()) {
                    mSelectRecordList.add(record);
                }
            }
        }
        return mSelectRecordList;
    }

    /**
     * Stores the value as given: 1 selects and any other value deselects. Out-of-range indexes are
     * ignored.
     */
    public void toggleRecordSelected(int index, int selected) {
        if (mLargeViewParams != null && !mLargeViewParams.isEmpty()) {
            if (index >= 0 && index < mLargeViewParams.size()) {
                mLargeViewParams.get(index).selected = selected;
            }
        }
    }

    public boolean isRecordSelected(int index) {
        if (mLargeViewParams != null && !mLargeViewParams.isEmpty()) {
            if (index >= 0 && index < mLargeViewParams.size()) {
                return mLargeViewParams.get(index).selected == 1;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(LargeViewParams params) {
        return params != null && params.size() > 0;
    }

    public static boolean isEmpty(LargeViewParams params) {
        return params == null || params.size() <= 0;
    }

    /**
     * Unmarshalls the bytes and rewinds to position 0 before reading; without the rewind
     * createFromParcel would start at the end. A null array or any read failure gives null, and
     * the Parcel is recycled either way.
     */
    public static LargeViewParams decode(byte[] bytes) {
        LargeViewParams params = null;
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, 0, bytes.length);
            parcel.setDataPosition(0);
            params = LargeViewParams.CREATOR.createFromParcel(parcel);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return params;
    }

    /**
     * Returns null for null params or when writing fails. The Parcel is recycled in every case,
     * after marshall has copied its bytes.
     */
    public static byte[] encode(LargeViewParams params) {
        byte[] result = null;
        Parcel parcel = Parcel.obtain();
        try {
            if (params != null) {
                params.writeToParcel(parcel, params.describeContents());
                result = parcel.marshall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parcel.recycle();
        }
        return result;
    }
}
