/*
 * Turns one SelfButtonDTO into a list row for the "more" button list, copying its text, type, link
 * and tracking info. It parses an optional description colour and resolves an optional extra icon
 * into a URL. For button types that BTMoreHelper.isOldButtonType rejects, it also seeds
 * MineHelper's stored local time for that type from the cloud remind time.
 */
package com.dw.btime.config.helper;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.commons.SelfButtonDTO;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.V;

public class BTMoreButtonItem extends BaseItem {
    public String title;
    public String des;
    /**
     * Stays null when the DTO gives no colour or the colour string cannot be parsed.
     */
    public Integer descColor;
    public boolean isLocal;
    /**
     * 按钮类型
     */
    public int buttonType = -1;
    public String icon;
    public String url;
    public boolean visible = true;
    public long cloudUpdateTime;
    public FileItem extendIconItem;

    public BTMoreButtonItem(int itemType, SelfButtonDTO data) {
        super(itemType);
        if (data != null) {
            icon = data.getIcon();
            title = data.getTitle();
            des = data.getDes();
            isLocal = V.tb(data.getLocal());
            buttonType = V.ti(data.getButtonType());
            // Color.parseColor throws on an unrecognised colour string, so the failure is caught
            // and the colour left unset instead of breaking row creation.
            try {
                if (!TextUtils.isEmpty(data.getDesColor())) {
                    descColor = Color.parseColor(data.getDesColor());
                }
            } catch (Exception e) {
                e.printStackTrace();
                descColor = null;
            }
            if (!BTMoreHelper.isOldButtonType(buttonType)) {
                // A missing remind time becomes -1.
                cloudUpdateTime = data.getRemindUpdateTime() == null ? -1 : data.getRemindUpdateTime();
                long mineButtonLocalTime = MineHelper.getInstance().getMineButtonLocalTime(buttonType);
                // A negative stored value means no local time exists yet for this type, so the
                // current cloud time is stored; an existing local time is left unchanged.
                if (mineButtonLocalTime < 0) {
                    MineHelper.getInstance().putMineButtonLocalTime(buttonType, cloudUpdateTime);
                }
            }
            url = data.getUrl();
            logTrackInfoV2 = data.getLogTrackInfo();

            String iconJson = data.getExtendIcon();
            if (!TextUtils.isEmpty(iconJson)) {
                // The placeholder item gets the current millisecond time as its key string; only
                // its url is filled in below.
                extendIconItem = new FileItem(0, 0, 0, String.valueOf(System.currentTimeMillis()));
                // The extend icon is either a plain URL used as is, or a file-data string
                // converted to an image URL, of which the first entry is taken.
                if (FileItem.isUrlRes(iconJson)) {
                    extendIconItem.url = iconJson;
                } else {
                    FileData extendFileData = FileDataUtils.createFileData(iconJson);
                    if (null != extendFileData) {
                        String[] urls = DWImageUrlUtil.getFitInImageUrl(extendFileData, 0, 0, false, false);
                        if (null != urls) {
                            extendIconItem.url = urls[0];
                        }
                    }
                }
            }
        }
    }
}
