/*
 * Holds a student's card record for display, with the card number passed through
 * LitClassUtils.formatCard. update overwrites every field from a later record.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.litclass.StudentCardInfo;
import com.dw.btime.litclass.LitClassUtils;

public class StudentCardInfoItem extends BaseItem {
    public String cardNum;
    public long cid;
    public long sid;
    public long cardID;
    public int status;
    /**
     * Null numbers become 0 explicitly in both the constructor and update. So, unlike the other
     * items here, update resets a missing value instead of keeping the old one. No key is set.
     */
    public StudentCardInfoItem(int type, StudentCardInfo item) {
        super(type);
        if (item != null) {
            this.cid = item.getCid() == null ? 0:item.getCid();
            this.sid = item.getSid() == null ? 0:item.getSid();
            this.cardID = item.getCardID() == null ? 0:item.getCardID();
            this.status = item.getStatus() == null ? 0:item.getStatus();

            this.cardNum = LitClassUtils.formatCard(item.getCardNum());
        }
    }

    public void update(StudentCardInfo item) {
        if (item != null) {
            this.cid = item.getCid() == null ? 0:item.getCid();
            this.sid = item.getSid() == null ? 0:item.getSid();
            this.cardID = item.getCardID() == null ? 0:item.getCardID();
            this.status = item.getStatus() == null ? 0:item.getStatus();

            this.cardNum = LitClassUtils.formatCard(item.getCardNum());
        }
    }
}
