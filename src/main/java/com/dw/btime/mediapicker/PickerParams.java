/*
 * Parcelable bundle of one picker session's settings and its selected MediaParam list. This is the
 * object that MediaTmpStorage stores and MediaResultHandler hands to listeners. The list stays
 * null until add or addList creates it, and clear sets it back to null. size therefore reports 0
 * in both states, while getMediaParams may return null. writeToParcel and the private Parcel
 * constructor must keep the same field order.
 */
package com.dw.btime.mediapicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PickerParams implements Parcelable {
    /**
     * Possible resultType values; nothing here checks that resultType holds one of them.
     */
    public static final int RESULT_TYPE_CAMERA = 1;
    public static final int RESULT_TYPE_STICKER = 2;
    public static final int RESULT_TYPE_GALLERY = 3;

    private ArrayList<MediaParam> mediaParams;

    private int autoImport;

    private int multiSelect;
    private int mediaType;
    private int quality;
    private int videoMode;

    private int resultType;


    public PickerParams() {

    }

    public int getVideoMode() {
        return videoMode;
    }

    public void setVideoMode(int videoMode) {
        this.videoMode = videoMode;
    }

    public ArrayList<MediaParam> getMediaParams() {
        return mediaParams;
    }

    /**
     * Keeps the caller's list itself, so later add or clear calls change that same list.
     */
    public void setMediaParams(ArrayList<MediaParam> params) {
        this.mediaParams = params;
    }

    public int getAutoImport() {
        return autoImport;
    }

    public void setAutoImport(int autoImport) {
        this.autoImport = autoImport;
    }

    public int getMultiSelect() {
        return multiSelect;
    }

    public void setMultiSelect(int multiSelect) {
        this.multiSelect = multiSelect;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public int getResultType() {
        return resultType;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mediaParams);
        dest.writeInt(autoImport);
        dest.writeInt(multiSelect);
        dest.writeInt(mediaType);
        dest.writeInt(quality);
        dest.writeInt(videoMode);
        dest.writeInt(resultType);
    }

    private PickerParams(Parcel in) {
        // createTypedArrayList reads back what writeTypedList wrote, with a null list returning as
        // null.
        mediaParams = in.createTypedArrayList(MediaParam.CREATOR);
        autoImport = in.readInt();
        multiSelect = in.readInt();
        mediaType = in.readInt();
        quality = in.readInt();
        videoMode = in.readInt();
        resultType = in.readInt();
    }

    public static final Creator<PickerParams> CREATOR = new Creator<PickerParams>() {
        @Override
        public PickerParams createFromParcel(Parcel in) {
            return new PickerParams(in);
        }

        @Override
        public PickerParams[] newArray(int size) {
            return new PickerParams[size];
        }
    };

    public int size() {
        return mediaParams == null ? 0 : mediaParams.size();
    }

    public void add(MediaParam mediaParam) {
        if (mediaParams == null) {
            mediaParams = new ArrayList<>();
        }
        mediaParams.add(mediaParam);
    }

    /**
     * A null argument throws, because ArrayList.addAll needs a collection.
     */
    public void addList(List<MediaParam> mediaParamsList) {
        if (mediaParams == null) {
            mediaParams = new ArrayList<>();
        }
        mediaParams.addAll(mediaParamsList);
    }

    public void clear() {
        if (mediaParams != null) {
            // Clearing before dropping the reference also empties the list for any holder that got
            // it from getMediaParams or passed it to setMediaParams.
            mediaParams.clear();
            mediaParams = null;
        }
    }

}
