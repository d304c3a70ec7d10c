/*
 * Turns one MallGoods of an order into an order-row item. It copies ids, title, prices, stock,
 * purchase limit and seller, and derives the quota status from count, stock and limit. Images come
 * from custom_data decoded as an ImgPageSet or, when that is empty, from url added as a file item.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.core.utils.V;

import java.util.Date;

public class MallOrderGoodItem extends BaseItem {
    /**
     * The three qSta values set by updateQuotaStatus; NOT_QUOTA shares the -1 that marks an item
     * without a purchase limit in limitCount.
     */
    public static final int NOMAL = 0;
    public static final int STOCKOUT = 1;
    public static final int QUOTA = 2;
    public static final int NOT_QUOTA = -1;

    public boolean isSelected;
    public boolean needBottom;
    public long amount; // 低版本后台未返回，为-1
    public long price; // 低版本后台未返回，为-1
    public int loadState;
    public Object loadTag = null;
    public int qSta; // 限购状态
    public int quantity;
    public String tag;
    public int limitCount;
    public int num;
    public int position;//used for foward page of order detail
    public boolean isExpanded;//used for foward page of order detail
    public int payType;
    public boolean needBottomLineMargin;
    public ImgPageSet imgPageSet;
    public long oid;

    public long sid;
    public long num_iid;
    public long model_id;
    public String outIId;
    public int goodType;
    public long gid;
    public String propSet;
    public String custom_data;
    public String title;
    public String desc;
    public int custom;
    public String url;
    public int status;
    public Date createTime;
    public Date endTime;
    public long uid;
    public long payment;
    public int afterSaleStatus;

    public String buyerMessage;
    public String remark;
    public int itemStatus;


    public MallOrderGoodItem(MallGoods goods, long oid, int channelId) {
        super(channelId);
        loadState = 0;
        this.oid = oid;
        if (goods != null) {
            desc = goods.getDesc();
            logTrackInfoV2 = goods.getLogTrackInfo();
            afterSaleStatus = V.ti(goods.getAfterSaleStatus());
            payment = V.tl(goods.getPayment());
            gid = V.tl(goods.getGid());
            uid = V.tl(goods.getUid());
            num_iid = V.tl(goods.getNumIId());
            model_id = V.tl(goods.getModelId());
            title = goods.getTitle();
            status = V.ti(goods.getStatus());
            num = V.ti(goods.getNum());
            price = V.tl(goods.getPrice(), -1L);
            amount = V.tl(goods.getAmount(), -1L);
            quantity = V.ti(goods.getQuantity());
            limitCount = V.ti(goods.getLimitCount(), -1);
            itemStatus = V.ti(goods.getItemStatus(), 0);
            custom = V.ti(goods.getCustom());
            goodType = V.ti(goods.getType());
            // isSelected is true when the checked value is zero or below, and false when it is
            // positive.
            isSelected = !(V.ti(goods.getChecked()) >
                    0);
            tag = goods.getTag();
            // Must follow the assignments of num, quantity and limitCount, which it reads.
            updateQuotaStatus();


            propSet = goods.getPropSet();
            custom_data = goods.getCustomData();
            url = goods.getUrl();
            createTime = goods.getCreateTime();
            endTime = goods.getEndTime();
            buyerMessage = goods.getBuyerMessage();
            remark = goods.getRemark();

            MallSeller seller = goods.getSeller();
            if (seller != null) {
                sid = V.tl(seller.getSid());
            }

            MallItemModel itemModel = goods.getModel();
            if (itemModel != null) {
                // A model without an outer id gets an empty string, while no model leaves outIId
                // null.
                outIId = itemModel.getOutIId() == null ? "" : itemModel.getOutIId();
            }
            // custom_data takes precedence: a non-empty value is decoded and url is then not used.
            if (!TextUtils.isEmpty(custom_data)) {
                imgPageSet = GsonUtil.convertJsonToObj(custom_data, ImgPageSet.class);
            } else if (!TextUtils.isEmpty(url)) {
                addFileItem(url, this, 2);
            }
        }

    }

    /**
     * Without a limit, requesting more than stock gives STOCKOUT. With a limit, the smaller of
     * stock and limit decides. Quantity 2, limit 3, num 3 gives STOCKOUT, and quantity 5, limit 3,
     * num 4 gives QUOTA. A tie such as quantity 3, limit 3 takes the stock branch, so num 4 gives
     * STOCKOUT. Anything else is NOMAL.
     */
    private void updateQuotaStatus() {
        //非限购
        if (limitCount == -1) {
            if (num > quantity) {
                qSta = STOCKOUT;
            } else {
                qSta = NOMAL;
            }
        } else {
            int el = Math.min(quantity, limitCount);
            if (el == quantity) { // 库存优先级更高
                if (num > el) {
                    qSta = STOCKOUT;
                } else {
                    qSta = NOMAL;
                }
            } else if (el == limitCount) {
                if (num > el) {
                    qSta = QUOTA;
                } else {
                    qSta = NOMAL;
                }
            }
        }
    }

}
