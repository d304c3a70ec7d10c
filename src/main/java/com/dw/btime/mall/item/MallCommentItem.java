/*
 * Holds one ordered goods item being commented on: the goods, the order id, a default score of 5,
 * the user's text and image data. When the goods carry custom data, it is parsed as an ImgPageSet;
 * otherwise the goods url alone becomes a single FileItem.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.config.view.AutoFixedImgItem;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.mall.MallGoods;

import java.util.ArrayList;
import java.util.List;

public class MallCommentItem extends BaseItem {
    public MallGoods good;
    public float             score      = 5.0f;
    public String            commentText;
    public long              oid;
    public long goodsId;
    public ImgPageSet imgPageSet;
    public String custom_data;
    public String url;

    public List<AutoFixedImgItem> imgs;

    public MallCommentItem(MallGoods goods, long oID, int itemType) {
        super(itemType);
        this.good = goods;
        this.oid = oID;
        if (goods != null) {
            if (goods.getGid() != null) {
                this.goodsId = goods.getGid();
            }
            custom_data = good.getCustomData();
            url = good.getUrl();
            // custom_data takes precedence over url, which is used only when custom_data is empty.
            // A parse failure is printed and leaves imgPageSet null.
            if (!TextUtils.isEmpty(custom_data)) {
                try {
                    imgPageSet = GsonUtil.createGson().fromJson(custom_data, ImgPageSet.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (!TextUtils.isEmpty(url)) {
                fileItemList = new ArrayList<>();
                // The file item reuses the inherited key field and this item's type.
                FileItem fileItem = new FileItem(itemType, 0, 1, key);
                fileItem.setData(url);
                fileItemList.add(fileItem);
            }
        }
    }
}
