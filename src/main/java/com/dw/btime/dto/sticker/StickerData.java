/*
 * Sticker data is produced in three ways. buildSticker copies the material of another sticker,
 * copy makes a full duplicate, and writeToParcel with the Parcel constructor flatten and rebuild
 * it. The parcel layout is an ordered run of nine own fields followed by two BaseObject values,
 * log track info and algorithm id, so the writer and reader must change together.
 */
package com.dw.btime.dto.sticker;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.dw.btime.dto.base.BaseObject;

/**
 * A sticker placed on a photo: the sticker material (sid, url, local file) and where it sits.
 * location holds fractions of the photo's shorter side, rotation is in degrees.
 */
public class StickerData extends BaseObject implements Parcelable {
    private static final long serialVersionUID = 1657390560374271323L;

    private String localPath;
    /**
     * The RectF is mutable and setLocation keeps the given instance, so a caller that edits it
     * afterwards moves this sticker too. The builders avoid this by copying the rect.
     */
    private RectF location;
    private float rotation;
    private Long sid;
    private String thumb;
    private String url;
    private boolean detach;
    private boolean horizontalFlip;
    private boolean verticalFlip;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public RectF getLocation() {
        return location;
    }

    public void setLocation(RectF location) {
        this.location = location;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public Long getSid() {
        return sid;
    }

    public void setSid(Long sid) {
        this.sid = sid;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isDetach() {
        return detach;
    }

    public void setDetach(boolean detach) {
        this.detach = detach;
    }

    public boolean isHorizontalFlip() {
        return horizontalFlip;
    }

    public void setHorizontalFlip(boolean horizontalFlip) {
        this.horizontalFlip = horizontalFlip;
    }

    public boolean isVerticalFlip() {
        return verticalFlip;
    }

    public void setVerticalFlip(boolean verticalFlip) {
        this.verticalFlip = verticalFlip;
    }

    public StickerData() {
    }

    /**
     * A new sticker with nothing set.
     */
    public static StickerData buildSticker() {
        return new StickerData();
    }

    /**
     * A new sticker with the material of the given one (sid, url, thumb, local path, log info)
     * and no placement yet; null gives null.
     */
    public static StickerData buildSticker(StickerData data) {
        if (data == null) {
            return null;
        }
        StickerData sticker = new StickerData();
        sticker.setSid(data.getSid());
        sticker.setUrl(data.getUrl());
        sticker.setThumb(data.getThumb());
        sticker.setLocalPath(data.getLocalPath());
        sticker.setDetach(data.isDetach());
        sticker.setLogTrackInfo(data.getLogTrackInfo());
        // When the location rect is present it is copied into a new RectF, so the new sticker
        // starts at the same spot but shares no rect. Rotation and the two flips are not copied
        // and keep their defaults of 0 and false.
        if (data.getLocation() != null) {
            sticker.setLocation(new RectF(data.getLocation()));
        }
        return sticker;
    }

    /**
     * A full copy, placement included; the location rect is copied, not shared.
     */
    public StickerData copy() {
        // buildSticker cannot return null here because this is never null. copy then adds
        // rotation, both flips and the algorithm id, so together the two steps carry every value
        // the parcel holds.
        StickerData sticker = buildSticker(this);
        sticker.setRotation(rotation);
        sticker.setHorizontalFlip(horizontalFlip);
        sticker.setVerticalFlip(verticalFlip);
        sticker.setAlgorithmId(getAlgorithmId());
        return sticker;
    }

    protected StickerData(Parcel in) {
        // Read back in the order writeToParcel writes.
        this.localPath = in.readString();
        this.location = in.readParcelable(RectF.class.getClassLoader());
        this.rotation = in.readFloat();
        // readValue pairs with writeValue, so a null sid survives the round trip, which a plain
        // readLong could not represent.
        this.sid = (Long) in.readValue(Long.class.getClassLoader());
        this.thumb = in.readString();
        this.url = in.readString();
        // Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        this.detach = in.readByte() != 0;
        this.horizontalFlip = in.readByte() != 0;
        this.verticalFlip = in.readByte() != 0;
        setLogTrackInfo(in.readString());
        setAlgorithmId(in.readString());
    }

    @Override
    public int describeContents() {
        // Zero says the parcel holds no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.localPath);
        // The rect is written with the flags passed in; a null location is written as null and
        // comes back as null from readParcelable.
        dest.writeParcelable(this.location, flags);
        dest.writeFloat(this.rotation);
        dest.writeValue(this.sid);
        dest.writeString(this.thumb);
        dest.writeString(this.url);
        dest.writeByte((byte) (this.detach ? 1 : 0));
        dest.writeByte((byte) (this.horizontalFlip ? 1 : 0));
        dest.writeByte((byte) (this.verticalFlip ? 1 : 0));
        dest.writeString(getLogTrackInfo());
        dest.writeString(getAlgorithmId());
    }

    /**
     * CREATOR is the public static field the Android framework looks up to rebuild StickerData
     * objects from a Parcel. newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<StickerData> CREATOR = new Parcelable.Creator<StickerData>() {
        @Override
        public StickerData createFromParcel(Parcel source) {
            return new StickerData(source);
        }

        @Override
        public StickerData[] newArray(int size) {
            return new StickerData[size];
        }
    };
}
