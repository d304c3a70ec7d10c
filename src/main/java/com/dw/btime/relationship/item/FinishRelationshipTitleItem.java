/*
 * Holds the baby nickname for the list heading; a null or empty nickname makes the holder use a
 * generic name.
 */
package com.dw.btime.relationship.item;

import com.dw.btime.base_library.base.BaseItem;

public class FinishRelationshipTitleItem extends BaseItem {
    public String babyNickname;

    public FinishRelationshipTitleItem(int viewType, String babyNickname) {
        super(viewType);
        this.babyNickname = babyNickname;
    }

}
