/*
 * Carries one picked media item's path, URI, dimensions, timing, size and trim settings between
 * components as a Parcelable. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them. A field added to one must be added to the other at the same position,
 * or every later field is read wrongly.
 */
package com.dw.btime.mediapicker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public class MediaParam implements Parcelable {
    private String filePath;
    private Uri fileUri;

    private int width;
    private int height;
    private long duration;
    private long dateTaken;
    private int mineType;
    private long size;
    private int qualityType;

    //视频所需
    private int startPosition;
    private int endPosition;

    /**
     * Both trims start at -1 in an object built with the no-argument constructor; a parcel copy
     * keeps whatever value was written.
     */
    private int leftTrim = -1;
    private int rightTrim = -1;

    private int scrollX;

    public MediaParam() {

    }

    /**
     * The Uri is read with Uri's class loader and comes back null if null was written.
     */
    protected MediaParam(Parcel in) {
        filePath = in.readString();
        fileUri = in.readParcelable(Uri.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        dateTaken = in.readLong();
        mineType = in.readInt();
        size = in.readLong();
        qualityType = in.readInt();
        startPosition = in.readInt();
        endPosition = in.readInt();
        leftTrim = in.readInt();
        rightTrim = in.readInt();
        scrollX = in.readInt();
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
    }

    public int getMineType() {
        return mineType;
    }

    public void setMineType(int mineType) {
        this.mineType = mineType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getQualityTYpe() {
        return qualityType;
    }

    public void setQualityTYpe(int qualityType) {
        this.qualityType = qualityType;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public int getLeftTrim() {
        return leftTrim;
    }

    public void setLeftTrim(int leftTrim) {
        this.leftTrim = leftTrim;
    }

    public int getRightTrim() {
        return rightTrim;
    }

    public void setRightTrim(int rightTrim) {
        this.rightTrim = rightTrim;
    }

    public int getScrollX() {
        return scrollX;
    }

    public void setScrollX(int scrollX) {
        this.scrollX = scrollX;
    }

    @Override
    public int describeContents() {
        // Returns 0 because none of the written fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(filePath);
        // flags are passed through to the Uri's own writeToParcel.
        dest.writeParcelable(fileUri, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeLong(dateTaken);
        dest.writeInt(mineType);
        dest.writeLong(size);
        dest.writeInt(qualityType);
        dest.writeInt(startPosition);
        dest.writeInt(endPosition);
        dest.writeInt(leftTrim);
        dest.writeInt(rightTrim);
        dest.writeInt(scrollX);
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances through the Parcel
     * constructor and to allocate typed arrays.
     */
    public static final Creator<MediaParam> CREATOR = new Creator<MediaParam>() {
        @Override
        public MediaParam createFromParcel(Parcel in) {
            return new MediaParam(in);
        }

        @Override
        public MediaParam[] newArray(int size) {
            return new MediaParam[size];
        }
    };
}
