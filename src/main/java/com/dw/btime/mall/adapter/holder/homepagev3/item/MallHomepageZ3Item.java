/*
 * Builds a card item with a title, a tag coloured from the card or from price_color, and up to two
 * goods cells made from the card's first two units.
 */
package com.dw.btime.mall.adapter.holder.homepagev3.item;

import android.graphics.Color;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.life.LifeApplication;
import com.dw.btime.dto.mall.homepage.HomepageZ3CardVO;
import com.dw.btime.mall.R;
import com.dw.core.utils.ArrayUtils;

public class MallHomepageZ3Item extends BaseItem {
    public String title;
    public String tag;
    public int tagColor;
    public MallHomepageChildGoodsData leftGoods;
    public MallHomepageChildGoodsData rightGoods;


    public MallHomepageZ3Item(int itemType, HomepageZ3CardVO cardVO) {
        super(itemType);
        this.title = cardVO.getTitle();
        this.tag = cardVO.getTag();
        tagColor = LifeApplication.instance.getResources().getColor(R.color.price_color);
        if (!TextUtils.isEmpty(cardVO.getTagColor())) {
            try {
                tagColor = Color.parseColor(cardVO.getTagColor());
            } catch (Exception e) {
                tagColor = LifeApplication.instance.getResources().getColor(R.color.price_color);
            }
        }
        // One unit fills only leftGoods, while two or more fill leftGoods and rightGoods from
        // positions 0 and 1 and ignore the rest; zero units leave both null. The left cell
        // defaults its tag colour to mall_time_bg and the right to text_Y1, matching slots 0 and 1
        // in MallHomepageY1Item.
        int size = ArrayUtils.getSize(cardVO.getCardUnitList());
        if (size == 1) {
            this.leftGoods = new MallHomepageChildGoodsData(cardVO.getCardUnitList().get(0), LifeApplication.instance.getResources().getColor(R.color.mall_time_bg));
        } else if (size > 1) {
            this.leftGoods = new MallHomepageChildGoodsData(cardVO.getCardUnitList().get(0), LifeApplication.instance.getResources().getColor(R.color.mall_time_bg));
            this.rightGoods = new MallHomepageChildGoodsData(cardVO.getCardUnitList().get(1), LifeApplication.instance.getResources().getColor(R.color.text_Y1));
        }
    }
}
