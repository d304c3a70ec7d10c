/*
 * Flat, parcelable record of one picked image or video, built either from a gallery IImage or from
 * a LargeViewParam. The IImage path swaps width and height for a 90 or 270 degree rotation, so the
 * stored size matches the displayed orientation. The LargeViewParam path rebuilds a content URI
 * from the MediaStore id when none is given, and it leaves orientation at 0. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.dw.btime.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.engine.MediaStoreMgr;

public class PickerData implements Parcelable {
    public Uri dataUri;
    public String dataPath;
    public long dateToken;
    public long duration;
    public int width;
    public int height;
    public int size;
    public boolean isVideo;
    public int orientation;

    public PickerData(IImage image) {
        // A null image leaves every field at its default: null, 0 or false.
        if (image == null) {
            return;
        }
        orientation = image.getDegreesRotated();
        isVideo = ImageManager.isVideo(image);
        dataPath = image.getDataPath();
        dateToken = image.getDateTaken();
        size = image.getSize();
        dataUri = image.fullSizeImageUri();
        // Example: a 4000x3000 photo rotated 90 is stored as width 3000 and height 4000.
        if (orientation == 90 || orientation == 270) {
            width = image.getHeight();
            height = image.getWidth();
        } else {
            width = image.getWidth();
            height = image.getHeight();
        }
        duration = image.getDuration();
    }

    public PickerData(LargeViewParam largeViewParam) {
        // mineType 1 marks a video; any other value is treated as an image.
        isVideo = (largeViewParam.mineType == 1);
        dataPath = largeViewParam.filePath;
        if (largeViewParam.fileUri != null) {
            dataUri = Uri.parse(largeViewParam.fileUri);
        }
        // No URI was given, so one is derived from the id mapped to the file path, as a video or
        // image URI by type.
        if (dataUri == null) {
            long id = MediaStoreMgr.getMapId(dataPath);
            if (isVideo) {
                dataUri = MediaStoreMgr.getVideoUriWithId(id);
            } else {
                dataUri = MediaStoreMgr.getImageUriWithId(id);
            }
        }
        dateToken = largeViewParam.dateTaken;
        // The long size is cast to int, so a value beyond int range does not survive intact.
        size = (int) largeViewParam.size;
        width = largeViewParam.width;
        height = largeViewParam.height;
        duration = largeViewParam.duration;
    }

    protected PickerData(Parcel in) {
        dataUri = in.readParcelable(Uri.class.getClassLoader());
        dataPath = in.readString();
        dateToken = in.readLong();
        duration = in.readLong();
        width = in.readInt();
        height = in.readInt();
        size = in.readInt();
        // The flag travels as one byte, 1 for true and 0 for false.
        isVideo = in.readByte() != 0;
        orientation = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flag) {
        dest.writeParcelable(dataUri, flag);
        dest.writeString(dataPath);
        dest.writeLong(dateToken);
        dest.writeLong(duration);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(size);
        dest.writeByte((byte) (isVideo ? 1 : 0));
        dest.writeInt(orientation);
    }

    public static final Creator<PickerData> CREATOR = new Creator<PickerData>() {
        @Override
        public PickerData createFromParcel(Parcel in) {
            return new PickerData(in);
        }

        @Override
        public PickerData[] newArray(int size) {
            return new PickerData[size];
        }
    };
}
