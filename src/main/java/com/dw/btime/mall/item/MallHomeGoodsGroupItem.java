/*
 * Maps a homepage cover-card module to a goods-group row holding its id, links, item count and
 * tracking info. The url is also used as the avatar file item's data.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.mall.MallHomepageItemModuleCoverCardDTO;

public class MallHomeGoodsGroupItem extends BaseItem {
    public long id;
    public String url;//定制商品组链接地址
    public String innerUrl;//销售内部跳转链接
    public int itemCount;//聚合商品组包含的商品数量
    public boolean isFirst;//是否是第一个数据

    public MallHomeGoodsGroupItem(int itemType, MallHomepageItemModuleCoverCardDTO module) {
        super(itemType);
        if (module != null) {
            // A null id or item count leaves 0. isFirst is never set here, so it stays false until
            // a caller changes it.
            if (module.getId() != null) {
                id = module.getId();
            }
            url = module.getUrl();
            innerUrl = module.getInnerUrl();
            if (module.getItemCount() != null) {
                itemCount = module.getItemCount();
            }
            // The url becomes avatarItem data only when it is non-empty. Otherwise avatarItem is
            // not created in this constructor.
            if (!TextUtils.isEmpty(url)) {
                avatarItem = new FileItem(itemType, 0, 1, key);
                avatarItem.setData(url);
            }
            logTrackInfoV2 = module.getLogTrackInfo();
        }
    }
}
