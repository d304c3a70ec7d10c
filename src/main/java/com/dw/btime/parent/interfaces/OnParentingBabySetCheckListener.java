/*
 * Callback pair: one reports a change to a baby item's check state, and the other asks how many
 * babies are selected.
 */
package com.dw.btime.parent.interfaces;

import com.dw.btime.parent.item.ParentingBabySetItem;

public interface OnParentingBabySetCheckListener {
    void babySetCheck(ParentingBabySetItem item, boolean check);
    int getSelectBabyCount();
}
