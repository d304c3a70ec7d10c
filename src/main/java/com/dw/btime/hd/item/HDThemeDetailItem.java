/*
 * Holds one listening-theme detail page built from HDThemeDetail. update works as a merge: each
 * field is overwritten only when the incoming value is non-null or non-empty, so calling it again
 * with a partial record keeps earlier values. A non-empty cover, whether new or kept from before,
 * becomes both avatarItem and the single background image in fileItemList.
 */
package com.dw.btime.hd.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.hardware.audio.HDAudioFull;
import com.dw.btime.dto.hardware.theme.HDThemeDetail;

import java.util.ArrayList;
import java.util.List;

public class HDThemeDetailItem extends BaseLogItem {

    public long themeId;
    public int themeType;
    public String title;
    public String subhead; //副标题
    public String fitAge; //适合年龄
    public String desc; //描述
    public String cover; //封面
    public boolean liked; //是否喜欢
    public int source; //来源

    public List<HDAudioFull> audios;    //列表

    public HDThemeDetailItem(int itemType, HDThemeDetail hdThemeDetail) {
        super(itemType);
        update(hdThemeDetail);
    }

    public void update(HDThemeDetail hdThemeDetail) {
        if(hdThemeDetail == null) {
            return;
        }
        // Example: a second update whose title is empty keeps the first title, while one with a
        // new title replaces it; audios are replaced only by a non-empty list.
        if(hdThemeDetail.getLogTrackInfo() != null) {
            logTrackInfoV2 = hdThemeDetail.getLogTrackInfo();
        }
        if(hdThemeDetail.getThemeId() != null) {
            themeId = hdThemeDetail.getThemeId();
        }
        if(hdThemeDetail.getType() != null) {
            themeType = hdThemeDetail.getType();
        }
        if(!TextUtils.isEmpty(hdThemeDetail.getTitle())) {
            title = hdThemeDetail.getTitle();
        }
        if(!TextUtils.isEmpty(hdThemeDetail.getSubhead())) {
            subhead = hdThemeDetail.getSubhead();
        }
        if(!TextUtils.isEmpty(hdThemeDetail.getFitAge())) {
            fitAge = hdThemeDetail.getFitAge();
        }
        if(!TextUtils.isEmpty(hdThemeDetail.getDesc())) {
            desc = hdThemeDetail.getDesc();
        }
        if(!TextUtils.isEmpty(hdThemeDetail.getCover())) {
            cover = hdThemeDetail.getCover();
        }
        if(hdThemeDetail.getLiked() != null) {
            liked = hdThemeDetail.getLiked();
        }
        if(hdThemeDetail.getSource() != null) {
            source = hdThemeDetail.getSource();
        }
        if(hdThemeDetail.getAudios() != null && !hdThemeDetail.getAudios().isEmpty()) {
            audios = hdThemeDetail.getAudios();
        }
        // Tests the field rather than the incoming value, so an earlier cover is applied again
        // even when this record carries none.
        if(!TextUtils.isEmpty(cover)) {
            // 头像
            avatarItem = new FileItem(itemType, 0, 2, key);
            avatarItem.setData(cover);

            // 背景图
            if(fileItemList == null) {
                fileItemList = new ArrayList<>();
            }else {
                // Clearing before adding keeps exactly one background entry however often update
                // runs.
                fileItemList.clear();
            }
            FileItem backgroundItem = new FileItem(itemType, 1, 2, key);
            backgroundItem.setData(cover);
            fileItemList.add(backgroundItem);
        }

    }
}
