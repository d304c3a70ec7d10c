/*
 * Builds a home-page goods item from a MallHomeGoods record. Scalar fields go through V
 * conversions, and the tag lists are assigned by reference. It also creates an avatar file item
 * for the image and resolves a playable home video URL. A null record leaves every field at its
 * default, and isFirst and checkShowLeft are never set here.
 */
package com.dw.btime.mall.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.dto.mall.HomePageTag;
import com.dw.btime.dto.mall.MallHomeGoods;
import com.dw.btime.module.qbb_fun.imageloader.DWImageUrlUtil;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;
import com.dw.core.utils.V;

import java.util.Date;
import java.util.List;

public class MallHomeGoodsItem extends BaseItem {
    public long gid;
    public long goodsId;
    public String img;
    public String videoCover;
    public String innerUrl;
    public String title;
    public String des;
    public int status;
    public String price;
    public long pricePro;
    public int quantity;
    public long showPrice;
    public List<Long> tagIdList;
    public List<HomePageTag> tagList;
    public int custom;
    public Date listTime;
    public long cid;
    public boolean priceRange;
    public String homeVideoUrl;
    public boolean isFirst;

    public boolean checkShowLeft;
    public boolean isVideoError = false;

    public MallHomeGoodsItem(int channelId, MallHomeGoods goods) {
        super(channelId);
        if(goods != null) {
            goodsId = V.tl(goods.getGoodsId());
            gid = V.tl(goods.getGid());
            img = goods.getImg();
            videoCover = goods.getVideoCover();
            innerUrl = goods.getInnerUrl();
            title = goods.getTitle();
            des = goods.getDes();
            status = V.ti(goods.getStatus());
            price = goods.getPrice();
            pricePro = V.tl(goods.getPricePro());
            quantity = V.ti(goods.getQuantity());
            showPrice = V.tl(goods.getShowPrice());
            tagIdList = goods.getTagIdList();
            tagList = goods.getTagList();
            custom = V.ti(goods.getCustom());
            listTime = goods.getListTime();
            cid = V.tl(goods.getCid());
            priceRange = V.tb(goods.getPriceRange());

            // An image file item is created only for a non-empty img, so avatarItem stays unset
            // for goods without a picture; it is given the inherited key, which this constructor
            // does not assign.
            if(!TextUtils.isEmpty(img)) {
                avatarItem = new FileItem(channelId, 0, key);
                avatarItem.setData(img);
            }
            logTrackInfoV2 = goods.getLogTrackInfo();

            String videoUrl = goods.getHomeVideoUrl();
            if (TextUtils.isEmpty(videoUrl)) {
                homeVideoUrl = null;
            }
            // The video value is either a ready URL, used as is, or file data text that
            // FileDataUtils turns into FileData; DWImageUrlUtil then yields candidate URLs and the
            // first one becomes homeVideoUrl.
            if (FileItem.isUrlRes(videoUrl)) {
                homeVideoUrl = videoUrl;
            } else {
                try {
                    FileData fileData = FileDataUtils.createFileData(videoUrl);
                    if (fileData != null) {
                        String[] videoUrls = DWImageUrlUtil.getFileUrl(fileData);
                        if (videoUrls != null) {
                            homeVideoUrl = videoUrls[0];
                        }
                    }
                } catch (Exception e) {
                    // Any exception from parsing or resolving is printed, and homeVideoUrl keeps
                    // whatever value it already had.
                    e.printStackTrace();
                }
            }
            // The error flag starts cleared for a freshly mapped item.
            isVideoError = false;
        }
    }
}
