/*
 * Builds a card item holding an optional background image and up to four goods cells. Each cell is
 * converted through MallHomepageChildGoodsData with a default tag colour chosen by its position.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.dto.mall.homepage.HomepageY1CardUnitVO;
import com.dw.btime.dto.mall.homepage.HomepageY1CardVO;
import com.dw.btime.mall.R;
import com.dw.core.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.List;

public class MallHomepageY1Item extends BaseItem {
    public FileItem bgImg;
    public List<MallHomepageChildGoodsData> cardUnitList;

    public MallHomepageY1Item(int itemType, HomepageY1CardVO cardVO) {
        super(itemType);
        // cardVO must not be null, because its getters are called without a check.
        if (!TextUtils.isEmpty(cardVO.getImg())) {
            this.bgImg = new FileItem(itemType, 0, 1, "" + System.currentTimeMillis());
            this.bgImg.setData(cardVO.getImg());
        }

        if (ArrayUtils.isNotEmpty(cardVO.getCardUnitList())) {
            cardUnitList = new ArrayList<>();
            for (HomepageY1CardUnitVO cardUnitVO : cardVO.getCardUnitList()) {
                // size is read before adding, so it is the slot this unit will fill: slots 0 and 3
                // default to mall_time_bg, and slots 1 and 2 default to text_Y1. Null units are
                // skipped without using a slot.
                int size = cardUnitList.size();
                if (cardUnitVO != null) {
                    int defaultColor;
                    if (size == 0 || size == 3) {
                        defaultColor = LifeApplication.instance.getResources().getColor(R.color.mall_time_bg);
                    } else {
                        defaultColor = LifeApplication.instance.getResources().getColor(R.color.text_Y1);
                    }
                    cardUnitList.add(new MallHomepageChildGoodsData(cardUnitVO, defaultColor));
                }
                // Stops once four cells exist, so any further units are ignored.
                if (cardUnitList.size() >= 4) {
                    break;
                }
            }

        }
    }

}
