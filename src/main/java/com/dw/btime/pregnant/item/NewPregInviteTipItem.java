/*
 * List item for an invite tip, storing the isMom flag given at construction.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;

public class NewPregInviteTipItem extends BaseItem {
    public boolean isMom = false;
    public NewPregInviteTipItem(int viewType, boolean isMom) {
        super(viewType);
        this.isMom = isMom;
    }
}
