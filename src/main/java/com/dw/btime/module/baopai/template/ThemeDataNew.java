/*
 * Holds one theme layer's state for the engine, as either a filter or a sticker, in public mutable
 * fields. updateFilter turns an AuthoringFilter into TFilterData plus an optional full-frame
 * overlay, or resets to the unfiltered state on null. updateSticker copies a sticker's id, svg,
 * placement and word style. The two methods write disjoint sets of fields, so calling one never
 * clears what the other set, and neither touches realRect or theme.
 */
package com.dw.btime.module.baopai.template;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.bcap.videoengine.TAnimatedImage;
import com.dw.bcap.videoengine.TFilterData;
import com.dw.bcap.videoengine.TFrameData;
import com.dw.bcap.videoengine.TProperty;
import com.dw.bcap.videoengine.TTheme;
import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.dto.authoring.api.AuthoringSticker;
import com.dw.btime.dto.authoring.api.AuthoringStickerWord;
import com.dw.btime.module.baopai.utils.Utils;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;

public class ThemeDataNew {
    public long sid; // sticker id
    public long ftId = -1; //当前主题对应着的滤镜法的模板ID
    public long ftAid = -1; //当前主题对应着的滤镜法ID
    public boolean isEmpty; // true: 与原图一样
    public String dataSource;
    public String svg; // svg内容
    public TRect realRect;
    public TRectF locationRectF; // 标贴在整体的位置，实际是svg片段和标贴在原图中的相关位置
    public TRectF textRectF; // 文字在实际sticker的位置
    public int marginX;// 标贴中间svg片段处x位置
    public int marginY; // 标贴中间svg片段处y位置

    public int alignment; //方向
    public int stickerType; // 标贴类型
    public int textType; // 文字类型
    public int textColor; // 文字颜色
    public String content;
    public TTheme theme;

    //filters
    public int filterIntensity = 100;
    public TFilterData filterData;
    public TFrameData specialFilterPic; // nullable

    /**
     * A null filter resets every filter field to its default and sets isEmpty. Otherwise a missing
     * template or algorithm id becomes -1 and a missing default intensity becomes 100. A fresh
     * TFilterData then carries ftId as id, ftAid as filterId, filterSource as resource and empty
     * properties. filterIntensity stays on this object and is not copied into filterData here.
     */
    public void updateFilter(AuthoringFilter fileFilter, String filterSource, String specialPicDir) {
        if (fileFilter == null) {
            ftId = -1;
            ftAid = -1;
            filterIntensity = 100;
            dataSource = null;
            filterData = null;
            specialFilterPic = null;
            isEmpty = true;
            return;
        }

        isEmpty = false;
        if (fileFilter.getFtId() != null) {
            ftId = fileFilter.getFtId();
        } else{
            ftId = -1;
        }
        if (fileFilter.getFilterAlgId() != null) {
            ftAid = fileFilter.getFilterAlgId();
        }else{
            ftAid = -1;
        }

        if (fileFilter.getDefaultIntensity() != null) {
            filterIntensity = fileFilter.getDefaultIntensity();
        } else{
            filterIntensity = 100;
        }
        dataSource = filterSource;
        filterData = new TFilterData();
        filterData.id = ftId;
        filterData.filterId = ftAid;
        filterData.properties = new TProperty();
        filterData.resource = dataSource;

        // for preset special filter pic
        if (!TextUtils.isEmpty(fileFilter.getSpecialEffectPicture())) {
            specialFilterPic = new TFrameData();
            specialFilterPic.setTietuCount(1);
            specialFilterPic.setZoomMode(1);
            specialFilterPic.setMargin(new TPoint(0,0));
            specialFilterPic.setWindow(new TRectF(0.0F, 0.0F, 1.0F, 1.0F));
            TAnimatedImage aniImage = new TAnimatedImage();
            aniImage.setDuration(0);
            aniImage.setFileName(specialPicDir);
            specialFilterPic.setParyImages(aniImage);
        } else {
            specialFilterPic = null;
        }
    }

    /**
     * A null sticker leaves every field unchanged. Missing numbers fall back to 0, and a missing
     * position falls back to 5 before Utils.transPositionToAlignment maps it. The word fields are
     * written only when the sticker has a word, so a sticker without one keeps the previous
     * textType, textColor and content.
     */
    public void updateSticker(AuthoringSticker authoringSticker, String svg) {
        if (authoringSticker == null) {
            return;
        }
        this.sid = authoringSticker.getSid() == null ? 0 : authoringSticker.getSid();
        this.svg = svg;
        this.marginX = authoringSticker.getMarginX() == null ? 0 : authoringSticker.getMarginX();
        this.marginY = authoringSticker.getMarginY() == null ? 0 : authoringSticker.getMarginY();
        this.locationRectF = Utils.getStickerLocationRectF(authoringSticker, svg);
        this.textRectF = Utils.getStickerTextLocationRect(authoringSticker);
        this.alignment = Utils.transPositionToAlignment(authoringSticker.getPosition() == null ? 5 : authoringSticker.getPosition());
        this.stickerType = authoringSticker.getType() == null ? 0 : authoringSticker.getType();
        if (authoringSticker.getWord() != null) {
            AuthoringStickerWord stickerWord = authoringSticker.getWord();
            this.textType = stickerWord.getType() == null ? 0 : stickerWord.getType();
            try {
                String strColor = stickerWord.getColor();
                if (!TextUtils.isEmpty(strColor)) {
                    // Converts a 0x prefix to the # form Color.parseColor accepts, e.g. 0xFF3366
                    // becomes #FF3366. A null, empty or unparseable color throws inside the try
                    // and falls back to black.
                    strColor = strColor.replace("0x", "#");
                }
                textColor = Color.parseColor(strColor);
            } catch (Exception e) {
                textColor = Color.BLACK;
            }
            content = stickerWord.getContent();
        }
    }
}
