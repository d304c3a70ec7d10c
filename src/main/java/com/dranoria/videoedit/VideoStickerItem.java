/*
 * One row type for both watermarks and stickers, filled by the constructor that matches the source
 * object and keeping that object. Both constructors turn missing size and margin values into 0 and
 * a missing position into 5, then derive alignment from position through Utils. Only the sticker
 * form reads an id, a type (-1 when missing) and a thumbnail, which it adds as a single FileItem
 * keyed from sid.
 */
package com.dranoria.videoedit;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.WaterMark;
import com.dw.btve.common.TRectF;
import com.dranoria.videoedit.dto.authoring.api.AuthoringSticker;
import com.dranoria.videoedit.utils.Utils;

import java.util.ArrayList;

//水印或贴纸共用Item
public class VideoStickerItem extends BaseItem {
    public static final int STATE_NONE = 1;            //未下载
    /**
     * Starts at STATE_NONE, the only state this class defines.
     */
    public int loadState = STATE_NONE;                 //下载状态
    public long sid;
    public String resources;
    public String thumbnail;
    /**
     * The value 5 is kept when the source gives no position.
     */
    public int position = 5;
    public int alignment;
    public int progress;
    public int stickerW;                            //贴纸显示大小
    public int stickerH;
    public int marginX;
    public int marginY;
    public String logTrackInfo;
    public String cacheFile;
    public WaterMark waterMark;
    public TRectF tRectF;
    public AuthoringSticker sticker;
    public int stickerType;
    /**
     * The watermark's property file becomes resources. sid and thumbnail stay unset, so no
     * FileItem is added.
     */
    public VideoStickerItem(int viewType, WaterMark waterMark) {
        super(viewType);
        this.waterMark = waterMark;
        if (waterMark != null) {
            resources = waterMark.getPropertyFile();
            stickerW = waterMark.getWidth() == null ? 0 : waterMark.getWidth();
            stickerH = waterMark.getHeight() == null ? 0 : waterMark.getHeight();
            marginX = waterMark.getMarginX() == null ? 0 : waterMark.getMarginX();
            marginY = waterMark.getMarginY() == null ? 0 : waterMark.getMarginY();
            position = waterMark.getPosition() == null ? 5 : waterMark.getPosition();
            alignment = Utils.transPositionToAlignment(position);
            logTrackInfo = waterMark.getLogTrackInfo();
        }
    }
    /**
     * The sticker's picture becomes resources, and sid falls back to 0 when it is missing.
     */
    public VideoStickerItem(int viewType, AuthoringSticker sticker) {
        super(viewType);
        this.sticker = sticker;
        if (sticker != null) {
            sid = sticker.getSid() == null ? 0 : sticker.getSid();
            resources = sticker.getPicture();
            logTrackInfo = sticker.getLogTrackInfo();
            stickerW = sticker.getWidth() == null ? 0 : sticker.getWidth();
            stickerH = sticker.getHeight() == null ? 0 : sticker.getHeight();
            marginX = sticker.getMarginX() == null ? 0 : sticker.getMarginX();
            marginY = sticker.getMarginY() == null ? 0 : sticker.getMarginY();
            stickerType = sticker.getType() == null ? -1 : sticker.getType();
            position = sticker.getPosition() == null ? 5 : sticker.getPosition();
            alignment = Utils.transPositionToAlignment(position);
            thumbnail = sticker.getThumbnail();
            // Only a non-empty thumbnail yields a FileItem, and the list is created on first use.
            if (!TextUtils.isEmpty(thumbnail)) {
                FileItem fileItem = new FileItem(0, 0, BaseItem.createKey(sid));
                fileItem.setData(thumbnail);
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>(1);
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
