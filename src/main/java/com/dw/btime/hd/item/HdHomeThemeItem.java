/*
 * Holds one theme card built from an HDHomeThemeItemDetail, plus state for playing, loading and
 * shown tags that the constructor does not set. The constructor copies the detail's fields and
 * leaves themeId and status at 0 when they are null. It turns a non-empty cover into a single
 * FileItem appended to the inherited file list. HdHomeNormalThemeItem reads that first file and
 * the tracking info set here.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.home.HDHomeThemeItemDetail;

import java.util.ArrayList;
import java.util.List;

public class HdHomeThemeItem extends BaseItem {
    private long themeId;
    private String title;
    private int status;
    private String cover;
    private String desc;
    private List<String> labels;
    /**
     * playing, showTags and loading are never filled from the detail; callers set them through the
     * setters.
     */
    private boolean playing;

    //extra data
    private List<String> showTags;
    private boolean loading;

    public HdHomeThemeItem(int type, HDHomeThemeItemDetail item) {
        super(type);
        if (item != null) {
            logTrackInfoV2 = item.getLogTrackInfo();
            // Boxed values are unboxed only when non-null, which avoids a NullPointerException;
            // otherwise the field keeps its default of 0.
            if (item.getThemeId() != null) {
                this.themeId = item.getThemeId();
            }
            this.title = item.getTitle();
            if (item.getStatus() != null) {
                this.status = item.getStatus();
            }
            this.desc = item.getDesc();
            this.labels = item.getLabels();
            this.cover = item.getCover();
            // With an empty cover the inherited file list is left as it was, possibly null, which
            // is why HdHomeNormalThemeItem checks it before reading.
            if (!TextUtils.isEmpty(this.cover)) {
                // The file takes this item's type and key.
                FileItem fileItem = new FileItem(type, 0, key);
                fileItem.setData(this.cover);
                // The list is created here only if the base item has not created one yet.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }

    public long getThemeId() {
        return themeId;
    }

    public void setThemeId(long themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getCover() {
        return cover;
    }

    /**
     * This changes only the string; the FileItem built in the constructor still holds the original
     * cover.
     */
    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public List<String> getShowTags() {
        return showTags;
    }

    public void setShowTags(List<String> showTags) {
        this.showTags = showTags;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
