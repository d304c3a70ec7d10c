/*
 * Builds the display data for an outfit combination from an ItemDetailMixVO: one main goods image
 * with its text, plus up to two paired goods, each with image, text, jump url and tracking info.
 * Every image is a FileItem whose display width and height both come from the same dimension
 * resource, read through the application instance, so the thumbnails are square. It is not a
 * BaseItem itself; MallBannerItem holds one in its comboItem field.
 */
package com.dw.btime.mall.item;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.dto.mall.ItemDetailMixVO;
import com.dw.btime.mall.R;
import com.dw.core.utils.ArrayUtils;
import com.dw.core.utils.V;

public class MallClothesComboItem {

    /**
     * Number of combo slots filled so far, from 0 to 2; it also stops the loop below once both
     * slots are used.
     */
    public int count = 0;

    public long            mixId;

    public String          guideWord;

    public String          logTrackInfo;

    /**
     * 主图
     */
    public FileItem        mainThumb;
    public String          mainDesc;

    /**
     * 组合内的第一个
     */
    public FileItem        comboThumb01;
    public String          comboDesc01;
    public String          qbb601;
    public String          logTrackInfo01;

    /**
     * 组合内的第二个
     */
    public FileItem        comboThumb02;
    public String          comboDesc02;
    public String          qbb602;
    public String          logTrackInfo02;

    /**
     * mixVO is dereferenced without a check, so it must not be null. Image keys are the current
     * time in milliseconds as text.
     */
    public MallClothesComboItem(ItemDetailMixVO mixVO) {
        this.mixId = V.tl(mixVO.getId());
        this.guideWord = mixVO.getGuideWord();
        this.logTrackInfo = mixVO.getLogTrackInfo();
        if (mixVO.getMainItem() != null) {
            this.mainThumb = new FileItem(0, 0, 1, System.currentTimeMillis() + "");
            this.mainThumb.setData(mixVO.getMainItem().getImg());
            this.mainThumb.displayWidth = LifeApplication.instance.getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_clothes_combo_thumb_size);
            this.mainThumb.displayHeight = LifeApplication.instance.getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_clothes_combo_thumb_size);
            this.mainDesc = mixVO.getMainItem().getDesc();
        }

        // Null entries are skipped without using a slot, so the slots take the first two non-null
        // items. Example: items [null, A, B, C] put A in slot 01 and B in slot 02, leave count at
        // 2 and ignore C.
        if (ArrayUtils.isNotEmpty(mixVO.getMixItems())) {
            for (int i = 0; i < mixVO.getMixItems().size() && count < 2; i++) {
                ItemDetailMixVO.ItemVO suitItem = mixVO.getMixItems().get(i);
                if (suitItem != null) {
                    // count picks the slot: 0 fills the 01 fields and 1 fills the 02 fields; a
                    // slot that is never reached keeps all its fields null.
                    if (count == 0) {
                        this.comboThumb01 = new FileItem(0, 1, 1, System.currentTimeMillis() + "");
                        this.comboThumb01.setData(suitItem.getImg());
                        this.comboThumb01.displayWidth = LifeApplication.instance.getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_clothes_combo_thumb_size);
                        this.comboThumb01.displayHeight = LifeApplication.instance.getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_clothes_combo_thumb_size);
                        this.comboDesc01 = suitItem.getDesc();
                        this.qbb601 = suitItem.getJumpUrl();
                        this.logTrackInfo01 = suitItem.getLogTrackInfo();
                    } else if (count == 1) {
                        this.comboThumb02 = new FileItem(0, 2, 1, System.currentTimeMillis() + "");
                        this.comboThumb02.setData(suitItem.getImg());
                        this.comboThumb02.displayWidth = LifeApplication.instance.getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_clothes_combo_thumb_size);
                        this.comboThumb02.displayHeight = LifeApplication.instance.getResources().getDimensionPixelOffset(R.dimen.mall_goods_detail_clothes_combo_thumb_size);
                        this.comboDesc02 = suitItem.getDesc();
                        this.qbb602 = suitItem.getJumpUrl();
                        this.logTrackInfo02 = suitItem.getLogTrackInfo();
                    }
                    count++;
                }
            }
        }
    }
}
