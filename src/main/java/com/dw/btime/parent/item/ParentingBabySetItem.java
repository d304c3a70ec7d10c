/*
 * Builds a baby selection row from a homepage baby, replacing missing numbers with 0 and a missing
 * nickname with "", and attaches an avatar image when one is available.
 */
package com.dw.btime.parent.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.parenting.ParentingHomepageBaby;

import java.util.Date;

public class ParentingBabySetItem extends BaseItem{
    public long bid;
    public int babyType;
    public String nickName;
    public Date birthDay;
    public String forceContent;
    public boolean isSelected;


    public ParentingBabySetItem(int type, ParentingHomepageBaby baby, boolean isSelected) {
        super(type);
        if (baby != null) {
            this.forceContent= baby.forceContent;
            babyType = baby.getBabyType() == null ? 0 : baby.getBabyType();
            bid = baby.getBid() == null ? 0 : baby.getBid();
            birthDay = baby.getBirthday();
            // The key comes from bid, which is 0 when the baby has no bid.
            key = createKey(bid);
            nickName = baby.getNickName() == null ? "" : baby.getNickName();
            String pic = baby.getAvatar();
            // An empty avatar falls back to the default avatar; if both are empty, no avatarItem
            // is created.
            if(TextUtils.isEmpty(pic)){
                pic = baby.getDefAvatar();
            }
            if (!TextUtils.isEmpty(pic)) {
                avatarItem = new FileItem(type,
                        0, 2, key);
                avatarItem.isAvatar = true;
                avatarItem.setData(pic);
            }
            // With a null baby, isSelected also stays false whatever was passed in.
            this.isSelected = isSelected;
        }
    }
}
