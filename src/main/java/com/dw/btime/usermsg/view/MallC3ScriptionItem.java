/*
 * Extends the scription item with mall data: each attachment's JSON becomes a MsgMallGoods
 * carrying that attachment's tracking info, and the JSON title detail becomes a
 * MsgMallBabyEssential whose file yields a title background FileItem. The constructor and update
 * both read the inherited attachList and titleDetail only after the superclass call has run, then
 * parse them, printing and skipping any parse failure.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.base_library.utils.GsonUtil;
import com.dw.btime.dto.MsgMallBabyEssential;
import com.dw.btime.dto.MsgMallGoods;
import com.dw.btime.dto.msg.MsgAttach;
import com.dw.btime.dto.msg.MsgData;
import com.dw.btime.module.qbb_fun.utils.FileDataUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MallC3ScriptionItem extends ScriptionItem {
    public List<MsgMallGoods> mGoodsList;
    public MsgMallBabyEssential titleData;
    public FileItem titleBgFileItem;
    public MallC3ScriptionItem(int itemType, long ownId, MsgData info, int bizType, int bizId, Date date) {
        super(itemType, ownId, info, bizType, bizId, date);
        if (attachList != null && !attachList.isEmpty()) {
            mGoodsList = new ArrayList<>();
            for (int i = 0; i < attachList.size(); i++) {
                MsgAttach task = attachList.get(i);
                // Attachments that are null or have empty data add no goods entry, so mGoodsList
                // can be shorter than attachList.
                if (task != null && !TextUtils.isEmpty(task.getAttachData())) {
                    try {
                        MsgMallGoods goods = GsonUtil.convertJsonToObj(task.getAttachData(), MsgMallGoods.class);
                        goods.setLogTrackInfo(task.getLogTrackInfo());
                        mGoodsList.add(goods);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.titleDetail)) {
            try{
                titleData = GsonUtil.createGson().fromJson(titleDetail, MsgMallBabyEssential.class);
                if (titleData != null) {
                    titleBgFileItem = FileDataUtils.createFileItemWithUrl(titleData.getFile());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void update(MsgData data, Date createDate) {
        super.update(data, createDate);
        // The existing list is cleared in place rather than replaced; with no attachments now it
        // stays empty, or null if it was never created.
        if (this.mGoodsList != null) {
            this.mGoodsList.clear();
        }
        if (attachList != null && !attachList.isEmpty()) {
            if (this.mGoodsList == null) {
                this.mGoodsList = new ArrayList<>();
            }
            for (int i = 0; i < attachList.size(); i++) {
                MsgAttach task = attachList.get(i);
                if (task != null && !TextUtils.isEmpty(task.getAttachData())) {
                    try {
                        MsgMallGoods goods = GsonUtil.convertJsonToObj(task.getAttachData(), MsgMallGoods.class);
                        goods.setLogTrackInfo(task.getLogTrackInfo());
                        this.mGoodsList.add(goods);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (!TextUtils.isEmpty(this.titleDetail)) {
            try{
                titleData = GsonUtil.createGson().fromJson(titleDetail, MsgMallBabyEssential.class);
                if (titleData != null) {
                    titleBgFileItem = FileDataUtils.createFileItemWithUrl(titleData.getFile());
                } else {
                    titleBgFileItem = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                titleData = null;
                titleBgFileItem = null;
            }
        } else {
            titleData = null;
            titleBgFileItem = null;
        }
    }
}
