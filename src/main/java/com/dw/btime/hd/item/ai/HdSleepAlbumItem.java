/*
 * Wraps one HDSleepAlbum as a list item. updateItem copies the server fields and, when the album
 * has a picture, adds a FileItem for that picture to the inherited fileItemList. select and
 * selectInView start out equal and are tracked apart afterwards: updateSelect moves both together,
 * while the plain setters change only one.
 */
package com.dw.btime.hd.item.ai;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.sleep.HDSleepAlbum;

import java.util.ArrayList;
import java.util.List;

public class HdSleepAlbumItem extends BaseItem {
    //服务器数据
    private long id;
    private String title;
    private String des;
    private String picture;
    private int status;
    private int startMonth;
    private int endMonth;

    private List<HDAudioFull> audios;

    //界面需要的数据
    private boolean select;
    private boolean selectInView;
    private boolean divider;
    private boolean showMore;
    public HdSleepAlbumItem(int itemType, HDSleepAlbum album) {
        super(itemType);
        updateItem(album);
    }
    public void updateItem(HDSleepAlbum album){
        // A null album leaves every field unchanged, including the inherited ones.
        if(album == null){
            return;
        }
        // logTrackInfoV2, itemType, key and fileItemList are not declared in this class; they are
        // inherited.
        this.logTrackInfoV2 = album.getLogTrackInfo();
        // A missing id or status becomes -1, and missing month bounds become 0.
        this.id = album.getId() == null ? -1 : album.getId();
        this.title = album.getTitle();
        this.des = album.getDes();
        this.status = album.getStatus() == null ? -1 : (album.getStatus());
        this.startMonth = album.getStartMonth() == null ? 0 : (album.getStartMonth());
        this.endMonth = album.getEndMonth() == null ? 0 : (album.getEndMonth());
        this.audios = album.getAudios();
        this.select = album.getSelected() == null ? false : album.getSelected();
        // selectInView starts as a copy of the server selection.
        this.selectInView = this.select;
        this.picture = album.getPicture();
        // Only a non-empty picture adds an entry. The list is created when first needed and is
        // never cleared here, so each updateItem call with a picture appends another FileItem.
        if (!TextUtils.isEmpty(picture)) {
            FileItem item = new FileItem(itemType, 0, 1, key);
            item.setData(picture);
            if(fileItemList == null){
                fileItemList = new ArrayList<>();
            }
            fileItemList.add(item);
        }
    }

    /**
     * Sets both flags at once, while setSelect and setSelectInView each change only one.
     */
    public void updateSelect(boolean select){
        this.select = select;
        this.selectInView = select;
    }
    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    /**
     * Returns the int field autoboxed, so it is never null.
     */
    public Integer getStatus() {
        return status;
    }

    public List<HDAudioFull> getAudios() {
        return audios;
    }

    public void setAudios(List<HDAudioFull> audios) {
        this.audios = audios;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStartMonth() {
        return startMonth;
    }

    public void setStartMonth(int startMonth) {
        this.startMonth = startMonth;
    }

    public int getEndMonth() {
        return endMonth;
    }

    public void setEndMonth(int endMonth) {
        this.endMonth = endMonth;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public boolean isSelectInView() {
        return selectInView;
    }

    public void setSelectInView(boolean selectInView) {
        this.selectInView = selectInView;
    }

    public String getLogTrackInfoV2() {
        return logTrackInfoV2;
    }

    public void setLogTrackInfoV2(String logTrackInfoV2) {
        this.logTrackInfoV2 = logTrackInfoV2;
    }

    public boolean isShowMore() {
        return showMore;
    }

    public void setShowMore(boolean showMore) {
        this.showMore = showMore;
    }
}
