package com.dw.btime.dto.sticker;

import android.net.Uri;

import java.io.Serializable;
import java.util.List;

/**
 * Data object as the server sends it.
 * Fields the server leaves out stay null.
 */
public class StickerPhotoData implements Serializable {
    private static final long serialVersionUID = 3202916894707488007L;

    private Integer height;
    private Integer index;
    private String originalBackFile;
    private String originalFile;
    private Uri originalFileUri;
    private String resultFile;
    private List<StickerData> stickers;
    private Integer width;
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
}
