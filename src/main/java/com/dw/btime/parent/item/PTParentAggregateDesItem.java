/*
 * Keeps the three description texts of an aggregate parenting card. The constructor does not set
 * totalCount, readCount or cardIndex, so they start at 0.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.parenting.ParentingAggregateCard;

public class PTParentAggregateDesItem extends BaseItem {
    public String content;
    public String uncompletedContent;
    public String completedContent;
    public int totalCount;
    public int readCount;
    public int cardIndex;
    public static final String TOTAL_FORMAT = "%TOTAL";
    public static final String COMP_FORMAT = "%COMP";

    public PTParentAggregateDesItem(int type, ParentingAggregateCard card) {
        super(type);
        // A null card leaves all three texts null.
        if (card != null) {
            content = card.getContent();
            uncompletedContent = card.getUncompletedContent();
            completedContent = card.getCompletedContent();
        }
    }
}
