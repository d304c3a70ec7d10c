/*
 * Models a message that a relative was bound to a baby. The relative's UID becomes ownId and its
 * title becomes the owner name, while the title text is built from a string resource with the
 * baby's nickname. The constructor then calls setBaseData and update calls updateBaseData; since
 * this class sets no activity, these mainly build or refresh the avatar item.
 */
package com.dw.btime.usermsg.view;

import android.content.Context;
import android.text.TextUtils;

import com.dw.baby.dto.BabyData;
import com.dw.baby.mgr.BabyDataMgr;
import com.dw.btime.R;
import com.dw.btime.dto.baby.Relative;
import com.dw.btime.dto.msg.model.UserMsg;

public class BabyDynamicRelativeItem extends BabyDynamicListBaseItem {
    public BabyDynamicRelativeItem(Context context, UserMsg userMsg, Relative relative, int itemType) {
        super(userMsg, itemType);
        if (relative != null) {
            this.relative = relative;
            if (relative.getUID() != null) {
                ownId = relative.getUID();
            }
            if (!TextUtils.isEmpty(relative.getTitle())) {
                ownerName = relative.getTitle();
            }
            // The bind text is set only if BabyDataMgr knows the baby. Otherwise title keeps its
            // earlier value, which is null on first build.
            if (relative.getBID() != null) {
                bid = relative.getBID();
                BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                if (babyData != null) {
                    title = context.getResources().getString(R.string.str_baby_dynamic_relative_bind, babyData.getNickName());
                }
            }
        }
        setBaseData();
    }

    /**
     * Maps the relative's fields the same way as the constructor. A null relative still refreshes
     * the message fields and the avatar.
     */
    public void update(Context context, UserMsg msg, Relative relative) {
        if (relative != null) {
            this.relative = relative;
            if (relative.getUID() != null) {
                ownId = relative.getUID();
            }
            if (!TextUtils.isEmpty(relative.getTitle())) {
                ownerName = relative.getTitle();
            }
            if (relative.getBID() != null) {
                bid = relative.getBID();
                BabyData babyData = BabyDataMgr.getInstance().getBaby(bid);
                if (babyData != null) {
                    title = context.getResources().getString(R.string.str_baby_dynamic_relative_bind, babyData.getNickName());
                }
            }
        }
        updateBaseData(msg);
    }
}
