/*
 * Holds one photo in a sticker-editing batch: its file paths and content Uri, its size, its place
 * in the batch, a changed flag and the stickers put on it. The sticker list starts as null, and
 * addSticker creates it on first use. The class can travel between Android components as a
 * Parcelable. writeToParcel writes every field in a fixed order, and the Parcel constructor,
 * reached through CREATOR, reads them back in that same order.
 */
package com.dw.btime.dto.sticker;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One photo being decorated with stickers: its files, size, position in the batch and the
 * stickers placed on it.
 */
public class StickerPhotoData implements Serializable, Parcelable {
    private static final long serialVersionUID = 3202916894707488007L;

    /**
     * Height, index and width are boxed, so they can be null when unknown; writeValue and
     * readValue carry that null across a parcel, where a plain writeInt could not.
     */
    private Integer height;
    private Integer index;
    private String originalBackFile;
    private String originalFile;
    private Uri originalFileUri;
    private String resultFile;
    /**
     * Null until setStickers or the first addSticker; getStickers returns this list itself, so a
     * caller who changes it changes the photo.
     */
    private List<StickerData> stickers;
    private Integer width;
    /**
     * Starts as false; the parcel carries it as one byte, 1 for true and 0 for false.
     */
    private boolean changed;

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getOriginalBackFile() {
        return originalBackFile;
    }

    public void setOriginalBackFile(String originalBackFile) {
        this.originalBackFile = originalBackFile;
    }

    public String getOriginalFile() {
        return originalFile;
    }

    public void setOriginalFile(String originalFile) {
        this.originalFile = originalFile;
    }

    public Uri getOriginalFileUri() {
        return originalFileUri;
    }

    public void setOriginalFileUri(Uri originalFileUri) {
        this.originalFileUri = originalFileUri;
    }

    public String getResultFile() {
        return resultFile;
    }

    public void setResultFile(String resultFile) {
        this.resultFile = resultFile;
    }

    public List<StickerData> getStickers() {
        return stickers;
    }

    public void setStickers(List<StickerData> stickers) {
        this.stickers = stickers;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    public StickerPhotoData() {
    }

    /**
     * Adds the sticker to this photo's list, creating the list on first use; null is ignored.
     */
    public void addSticker(StickerData sticker) {
        // A null sticker is dropped before the list is created, so adding null to a photo with no
        // stickers still leaves getStickers returning null.
        if (sticker == null) {
            return;
        }
        if (stickers == null) {
            stickers = new ArrayList<>();
        }
        // Duplicates are not checked: adding the same sticker twice puts two entries in the list.
        stickers.add(sticker);
    }

    /**
     * Removes the sticker (the same instance) from this photo's list.
     */
    public void removeSticker(StickerData sticker) {
        if (stickers == null || sticker == null) {
            return;
        }
        // List.remove drops only the first match, so a sticker added twice needs two calls to
        // leave the list.
        stickers.remove(sticker);
    }

    protected StickerPhotoData(Parcel in) {
        // Read back in the order writeToParcel writes.
        this.height = (Integer) in.readValue(Integer.class.getClassLoader());
        this.index = (Integer) in.readValue(Integer.class.getClassLoader());
        this.originalBackFile = in.readString();
        this.originalFile = in.readString();
        // Uri is itself Parcelable, so it is read with its own class loader; a null written by
        // writeParcelable comes back as null.
        this.originalFileUri = in.readParcelable(Uri.class.getClassLoader());
        this.resultFile = in.readString();
        // writeTypedList marks a null list, and createTypedArrayList then returns null, so a photo
        // with no list keeps a null list rather than an empty one.
        this.stickers = in.createTypedArrayList(StickerData.CREATOR);
        this.width = (Integer) in.readValue(Integer.class.getClassLoader());
        // Any byte other than 0 reads as true.
        this.changed = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor; a
        // field added to one side but not the other shifts every later value.
        dest.writeValue(this.height);
        dest.writeValue(this.index);
        dest.writeString(this.originalBackFile);
        dest.writeString(this.originalFile);
        dest.writeParcelable(this.originalFileUri, flags);
        dest.writeString(this.resultFile);
        dest.writeTypedList(this.stickers);
        dest.writeValue(this.width);
        dest.writeByte((byte) (this.changed ? 1 : 0));
    }

    /**
     * Android finds this creator by its exact name, CREATOR, and uses it to rebuild the photo from
     * a parcel and to make typed arrays.
     */
    public static final Parcelable.Creator<StickerPhotoData> CREATOR = new Parcelable.Creator<StickerPhotoData>() {
        @Override
        public StickerPhotoData createFromParcel(Parcel source) {
            return new StickerPhotoData(source);
        }

        @Override
        public StickerPhotoData[] newArray(int size) {
            return new StickerPhotoData[size];
        }
    };
}
