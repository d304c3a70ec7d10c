/*
 * Maps a childbirth package and its optional goods into a row model and keeps the source object
 * for getChildbirthPackage. update replaces every field from the package, so the constructor and
 * later refreshes share one path. Missing ids become 0, and missing status, type and prepare count
 * become -1. Missing strings become "" and missing tags an empty list.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.pregnant.ChildbirthPackage;
import com.dw.btime.dto.pregnant.ChildbirthPackageGoods;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PgntBirthPackageItem extends BaseItem implements Serializable {
    public long pkgId;
    public long bid;
    public int status;
    public int type;
    public String title;
    public String amount;
    public List<String> tags;
    public String desc;
    public PgntBirthPackageGoodsItem goodsItem;
    public boolean isAdd;
    public boolean isCheck;
    public long prepareNum;
    public boolean isUnFold = false;
    private ChildbirthPackage childbirthPackage;

    /**
     * Delegates to update, which reads pkg without a null check, so pkg must be non-null.
     */
    public PgntBirthPackageItem(int itemType, ChildbirthPackage pkg) {
        super(itemType);
        update(pkg);
    }

    public void update(ChildbirthPackage pkg){
        this.childbirthPackage = pkg;
        pkgId = pkg.getPkgId() == null ? 0 : pkg.getPkgId();
        status = pkg.getStatus() == null ? -1 : pkg.getStatus();
        type = pkg.getType() == null ? -1 : pkg.getType();
        bid = pkg.getBid() == null ? 0 : pkg.getBid();
        // Only a value of exactly 1 counts as true; null, 0 or 2 give false.
        isAdd = pkg.getIsAdd() == null ? false : pkg.getIsAdd() == 1 ? true : false;
        isCheck = pkg.getIsCheck() == null ? false : pkg.getIsCheck() == 1 ? true : false;
        title = pkg.getTitle() == null ? "" : pkg.getTitle();
        amount = pkg.getAmount() == null ? "" : pkg.getAmount();
        // tags is never null after this.
        tags = pkg.getTags() == null ? new ArrayList<String>() : pkg.getTags();
        desc = pkg.getDesc() == null ? "" : pkg.getDesc();
        prepareNum = pkg.getPrepareNum() == null ? -1 : pkg.getPrepareNum();
        // When the package has no goods, goodsItem is cleared.
        if (pkg.getGoods() != null) {
            goodsItem = new PgntBirthPackageGoodsItem(itemType, pkg.getGoods());
        } else {
            goodsItem = null;
        }
        logTrackInfoV2 = pkg.getLogTrackInfo();
    }
    public ChildbirthPackage getChildbirthPackage() {
        return childbirthPackage;
    }

    /**
     * Goods card nested in a package; prices default to -1 when missing, and an avatar image is
     * attached only for a non-empty picture.
     */
    public static class PgntBirthPackageGoodsItem extends BaseItem implements Serializable{
        public String title;
        public long price;
        public long pricePro;
        public String priceProTitle;
        public String url;

        /**
         * gs is read without a null check, so it must be non-null.
         */
        public PgntBirthPackageGoodsItem(int itemType, ChildbirthPackageGoods gs) {
            super(itemType);
            title = gs.getTitle() == null ? "" : gs.getTitle();
            price = gs.getPrice() == null ? -1 : gs.getPrice();
            pricePro = gs.getPricePro() == null ? -1 : gs.getPricePro();
            priceProTitle = gs.getPriceProTitle() == null ? "" : gs.getPriceProTitle();
            url = gs.getUrl() == null ? "" : gs.getUrl();
            String pic = gs.getPicture();
            if (!TextUtils.isEmpty(pic)) {
                avatarItem = new FileItem(itemType,
                        0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(pic);
            }
        }
    }
}
