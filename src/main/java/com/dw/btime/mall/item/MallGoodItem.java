/*
 * Represents one goods row, built from either a MallGoods or a CartGoods and refreshed in place by
 * the matching update overload. Each path copies the good's fields, then recomputes qSta from num,
 * quantity and limitCount, then prepares the image from custom_data or the url. canSelected and
 * canChangeSku read itemStatus, qSta and allowUpdateModel. The static getProp turns the JSON prop
 * set into display lines.
 */
package com.dw.btime.mall.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.img.ImgPageSet;
import com.dw.btime.dto.mall.MallGoods;
import com.dw.btime.dto.mall.MallItemModel;
import com.dw.btime.dto.mall.MallItemProp;
import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.cart.CartGoods;
import com.dw.btime.mall.R;
import com.dw.core.utils.V;
import com.google.gson.reflect.TypeToken;

import java.util.Date;
import java.util.List;

/**
 * 统一商品类型
 */
public class MallGoodItem extends BaseItem {

    /**
     * NOT_QUOTA equals the -1 that limitCount receives when no limit is given. NORMAL, STOCKOUT
     * and QUOTA are the values updateQuotaState writes into qSta.
     */
    public static final int NOT_QUOTA = -1;//不限购
    public static final int NORMAL = 0;//正常状态
    public static final int STOCKOUT = 1;//超库存状态
    public static final int QUOTA = 2;//超限购状态

    public String desc;
    public String logTrackInfo;
    public String secret;
    public int afterSaleStatus;
    public long payment;
    public long gid;
    public long uid;
    public long num_iid;
    public long model_id;
    public String title;
    public int status;
    public int num;
    public long price;
    public long amount;
    public int quantity;
    public int limitCount;
    public long sid;
    public int custom;
    public int goodType;

    public boolean isSelected;

    //0：正常；1：超库存；2：超限购
    public int qSta;

    public boolean allowUpdateModel;
    public int itemStatus;
    public String tag;
    public long oid;
    public String propSet;
    public String custom_data;
    public String url;
    public Date createTime;
    public Date endTime;
    public String buyerMessage;
    public String remark;
    public String outIId;

    public boolean isLast;

    public int lineState;

    public ImgPageSet imgPageSet;
    public boolean needBottom;
    public boolean isAllExpandedInOrder;
    public int payType;
    public int position;
    public int orderGoodSize;


    /**
     * A null good returns early, leaving everything but type and oid at its default. For price,
     * amount and limitCount, -1 is passed as the second argument, and updateQuotaState treats
     * limitCount == -1 as no limit.
     */
    public MallGoodItem(MallGoods good, long oid, int type) {
        super(type);
        this.oid = oid;
        if (good == null) {
            return;
        }
        this.desc = good.getDesc();
        this.logTrackInfo = good.getLogTrackInfo();
        this.secret = good.getSecret();
        this.afterSaleStatus = V.ti(good.getAfterSaleStatus());
        this.payment = V.tl(good.getPayment());
        this.gid = V.tl(good.getGid());
        this.uid = V.tl(good.getUid());
        this.num_iid = V.tl(good.getNumIId());
        this.model_id = V.tl(good.getModelId());
        this.title = good.getTitle();
        this.status = V.ti(good.getStatus());
        this.num = V.ti(good.getNum());
        this.price = V.tl(good.getPrice(), -1L);
        this.amount = V.tl(good.getAmount(), -1L);
        this.quantity = V.ti(good.getQuantity());
        this.limitCount = V.ti(good.getLimitCount(), -1);
        this.itemStatus = V.ti(good.getItemStatus(), 0);
        this.custom = V.ti(good.getCustom());
        this.goodType = V.ti(good.getType());
        // isSelected is true when the converted checked value is zero or less, so a positive
        // checked value marks the good as unselected.
        this.isSelected = (V.ti(good.getChecked(), 0) <= 0);
        this.allowUpdateModel = V.tb(good.getAllowUpdateModel());
        this.tag = good.getTag();
        // This must run after num, quantity and limitCount are assigned, because qSta is derived
        // from those three.
        updateQuotaState();
        this.propSet = good.getPropSet();
        this.custom_data = good.getCustomData();
        this.url = good.getUrl();
        this.createTime = good.getCreateTime();
        this.endTime = good.getEndTime();
        this.buyerMessage = good.getBuyerMessage();
        this.remark = good.getRemark();
        MallSeller seller = good.getSeller();
        if (seller != null) {
            this.sid = V.tl(seller.getSid());
        }
        MallItemModel model = good.getModel();
        if (model != null) {
            // A null out id becomes an empty string. A null model leaves outIId untouched, which
            // means null for a new item.
            this.outIId =  model.getOutIId() == null ? "" : model.getOutIId();
        }
        // custom_data takes priority: when it is non-empty it is parsed into imgPageSet and the
        // url is not passed to addFileItem. Only a non-empty url with empty custom_data goes to
        // addFileItem.
        if (!TextUtils.isEmpty(custom_data)) {
            imgPageSet = GsonUtil.convertJsonToObj(custom_data, ImgPageSet.class);
        } else if (!TextUtils.isEmpty(url)) {
            addFileItem(url, this, 2);
        }
    }

    /**
     * The cart form differs from the MallGoods form in four ways. It takes sid from the caller
     * instead of a seller object, and it forces price to -1. It reads the image from getImgUrl,
     * and it has no custom_data, so a non-empty url always goes to addFileItem. afterSaleStatus,
     * payment, createTime and the other order-only fields are not set.
     */
    public MallGoodItem(CartGoods good, long oid, long sid, int type) {
        super(type);
        this.oid = oid;
        this.sid = sid;
        if (good != null) {
            this.desc = good.getDesc();
            this.logTrackInfo = good.getLogTrackInfo();
            this.secret = good.getSecret();
            this.gid = V.tl(good.getGid());
            this.uid = V.tl(good.getUid());
            this.num_iid = V.tl(good.getNumIId());
            this.model_id = V.tl(good.getModelId());
            this.title = good.getTitle();
            this.status = V.ti(good.getStatus());
            this.num = V.ti(good.getNum());
            this.price = -1;
            this.amount = V.tl(good.getAmount(), -1L);
            this.quantity = V.ti(good.getQuantity());
            this.limitCount = V.ti(good.getLimitCount(), -1);
            this.itemStatus = V.ti(good.getItemStatus(), 0);
            this.custom = V.ti(good.getCustom());
            this.goodType = V.ti(good.getType());
            this.isSelected = (V.ti(good.getChecked(), 0) <= 0);
            this.allowUpdateModel = V.tb(good.getAllowUpdateModel());
            this.tag = good.getTag();
            updateQuotaState();
            this.url = good.getImgUrl();
            this.propSet = good.getPropSet();
            this.remark = good.getRemark();
            if (!TextUtils.isEmpty(url)) {
                addFileItem(url, this, 2);
            }
        }
    }

    /**
     * Refreshes an existing item in place. Most numeric fields pass their current value as the
     * second argument. price, amount and limitCount pass -1, and itemStatus passes 0. When
     * isForOrder is true, isSelected keeps its earlier value.
     */
    public void update(MallGoods good, long oid, boolean isForOrder) {
        this.oid = oid;
        if (good != null) {
            this.desc = good.getDesc();
            this.logTrackInfo = good.getLogTrackInfo();
            this.secret = good.getSecret();
            this.afterSaleStatus = V.ti(good.getAfterSaleStatus(), afterSaleStatus);
            this.payment = V.tl(good.getPayment(), payment);
            this.gid = V.tl(good.getGid(), gid);
            this.uid = V.tl(good.getUid(), uid);
            this.num_iid = V.tl(good.getNumIId(), num_iid);
            this.model_id = V.tl(good.getModelId(), model_id);
            this.title = good.getTitle();
            this.status = V.ti(good.getStatus(), status);
            this.num = V.ti(good.getNum(), num);
            this.price = V.tl(good.getPrice(), -1L);
            this.amount = V.tl(good.getAmount(), -1L);
            this.quantity = V.ti(good.getQuantity(), quantity);
            this.limitCount = V.ti(good.getLimitCount(), -1);
            this.itemStatus = V.ti(good.getItemStatus(), 0);
            this.allowUpdateModel = V.tb(good.getAllowUpdateModel());
            this.custom = V.ti(good.getCustom());
            this.tag = good.getTag();
            if (!isForOrder) {
                this.isSelected = (V.ti(good.getChecked(), 0) <= 0);
            }
            this.goodType = V.ti(good.getType(), goodType);
            updateQuotaState();
            this.propSet = good.getPropSet();
            this.custom_data = good.getCustomData();
            this.url = good.getUrl();
            this.createTime = good.getCreateTime();
            this.endTime = good.getEndTime();
            this.buyerMessage = good.getBuyerMessage();
            this.remark = good.getRemark();
            MallSeller seller = good.getSeller();
            if (seller != null) {
                sid = V.tl(seller.getSid(), sid);
            }
            MallItemModel model = good.getModel();
            if (model != null) {
                this.outIId =  model.getOutIId() == null ? "" : model.getOutIId();
            }
            // If both custom_data and url are empty, imgPageSet and fileItemList keep whatever an
            // earlier fill put there.
            if (!TextUtils.isEmpty(custom_data)) {
                imgPageSet = GsonUtil.convertJsonToObj(custom_data, ImgPageSet.class);
            } else if (!TextUtils.isEmpty(url)) {
                // The list is cleared so that the refreshed item carries only the current url's
                // image, not the one from an earlier fill.
                if (fileItemList != null) {
                    fileItemList.clear();
                }
                addFileItem(url, this, 2);
            }
        }
    }

    /**
     * oid and sid are overwritten even when good is null. As in the cart constructor, price is
     * forced to -1. Unlike the MallGoods update, custom passes its current value as the second
     * argument.
     */
    public void update(CartGoods good, long oid, long sid, boolean isForOrder) {
        this.oid = oid;
        this.sid = sid;
        if (good != null) {
            this.desc = good.getDesc();
            this.logTrackInfo = good.getLogTrackInfo();
            this.secret = good.getSecret();
            this.gid = V.tl(good.getGid(), gid);
            this.uid = V.tl(good.getUid(), uid);
            this.num_iid = V.tl(good.getNumIId(), num_iid);
            this.model_id = V.tl(good.getModelId(), model_id);
            this.title = good.getTitle();
            this.status = V.ti(good.getStatus(), status);
            this.num = V.ti(good.getNum(), num);
            this.price = -1;
            this.amount = V.tl(good.getAmount(), -1L);
            this.quantity = V.ti(good.getQuantity(), quantity);
            this.limitCount = V.ti(good.getLimitCount(), -1);
            this.itemStatus = V.ti(good.getItemStatus(), 0);
            this.allowUpdateModel = V.tb(good.getAllowUpdateModel());
            this.custom = V.ti(good.getCustom(), custom);
            this.tag = good.getTag();
            if (!isForOrder) {
                this.isSelected = (V.ti(good.getChecked(), 0) <= 0);
            }
            this.goodType = V.ti(good.getType(), goodType);
            updateQuotaState();
            this.propSet = good.getPropSet();
            this.url = good.getImgUrl();
            this.remark = good.getRemark();
            if (!TextUtils.isEmpty(url)) {
                if (fileItemList != null) {
                    fileItemList.clear();
                }
                addFileItem(url, this, 2);
            }
        }
    }

    /**
     * Parses propSet as a JSON list of MallItemProp and returns an array with one slot per entry.
     * It returns null when propSet is empty or parsing gives null, and an empty array for an empty
     * list. If the first entry is named "tl", only slot 0 is filled, with a localized string, and
     * the other slots stay null. Otherwise each non-null prop becomes "name: value", so name Color
     * and value Red give "Color: Red". Null entries leave null slots.
     */
    public static String[] getProp(Context context, String propSet) {
        if (TextUtils.isEmpty(propSet)) {
            return null;
        }
        java.lang.reflect.Type type = new TypeToken<List<MallItemProp>>() {
        }.getType();
        List<MallItemProp> propList = GsonUtil.convertJsonToObj(propSet, type);
        if (propList != null) {
            String[] props = new String[propList.size()];
            if (!propList.isEmpty() && propList.get(0) != null && "tl".equals(propList.get(0).getName())) {
                props[0] = context.getResources().getString(R.string.str_mall_goods_propset_tl);
            } else {
                for (int i = 0; i < propList.size(); i++) {
                    MallItemProp prop = propList.get(i);
                    if (prop != null) {
                        props[i] = prop.getName() + ": " + prop.getValue();
                    }
                }
            }
            return props;
        }
        return null;
    }

    /**
     * A sku change needs itemStatus 0 or 9 and allowUpdateModel true. qSta is not checked here.
     */
    public boolean canChangeSku() {
        return (itemStatus == 0 || itemStatus == 9) && allowUpdateModel;
    }

    /**
     * With limitCount -1 only stock matters: num 5 and quantity 3 gives STOCKOUT. Otherwise the
     * smaller of stock and limit decides. Quantity 10, limit 2 and num 3 gives maxCount 2, which
     * is not equal to quantity, so the result is QUOTA. Quantity 2, limit 5 and num 3 gives
     * maxCount 2, which equals quantity, so the result is STOCKOUT. When stock equals the limit,
     * the stock branch wins.
     */
    private void updateQuotaState() {
        //限购
        if (limitCount == -1) {
            qSta = num > quantity ? STOCKOUT : NORMAL;
        } else {
            int maxCount = Math.min(quantity, limitCount);
            if (maxCount == quantity) {
                qSta = num > quantity ? STOCKOUT : NORMAL;
            } else {
                qSta = num > maxCount ? QUOTA : NORMAL;
            }
        }
    }

    /**
     * Selection needs itemStatus 0 or 9 and qSta NORMAL. An over-stock or over-limit count blocks
     * selection even when canChangeSku would allow a sku change.
     */
    public boolean canSelected() {
        return (itemStatus == 0 || itemStatus == 9) && qSta == NORMAL;
    }
}
