/*
 * Builds a selectable row for choosing a listening theme, either from an HDTheme or from the theme
 * inside a search-result line, with its cover image held in coverItem.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.search.HDThemeAudioLine;
import com.dw.btime.dto.hardware.theme.HDTheme;

/**
 * 选择听单项
 */
public class HdChooseListenAlbumItem extends BaseLogItem {
    public long themeId;
    public int type; //听单类型
    public String title; //标题
    public String desc; //描述
    public String cover; //封面

    //状态
    public boolean selected; //是否选中

    public FileItem coverItem;

    public HdChooseListenAlbumItem(int itemType, HDTheme hdTheme) {
        super(itemType);
        if(hdTheme != null) {
            updateFromTheme(hdTheme);
        }
    }

    public HdChooseListenAlbumItem(int itemType, HDThemeAudioLine line) {
        super(itemType);
        if(line != null && line.getHdTheme() != null) {
            updateFromTheme(line.getHdTheme());
            // Assigned after updateFromTheme so the line's tracking info overrides the theme's
            // own.
            this.logTrackInfoV2 = line.getLogTrackInfo();
        }
    }

    private void updateFromTheme(HDTheme hdTheme) {
        if(hdTheme == null) {
            return;
        }
        logTrackInfoV2 = hdTheme.getLogTrackInfo();
        // A missing id becomes 0, a missing type keeps the previous value (0 on a new item), and
        // empty text becomes "".
        themeId = hdTheme.getThemeId() == null ? 0 : hdTheme.getThemeId();
        if(hdTheme.getType() != null) {
            type = hdTheme.getType();
        }
        title = TextUtils.isEmpty(hdTheme.getTitle()) ? "" : hdTheme.getTitle();
        desc = TextUtils.isEmpty(hdTheme.getDesc()) ? "" : hdTheme.getDesc();
        // coverItem is created even without a cover, so it is non-null whenever a theme was
        // applied; it only receives data when cover is non-empty.
        coverItem = new FileItem(itemType, 0, key);
        cover = TextUtils.isEmpty(hdTheme.getCover()) ? "" : hdTheme.getCover();
        if(!TextUtils.isEmpty(cover)) {
            coverItem.setData(cover);
        }
    }
}
