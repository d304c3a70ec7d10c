/*
 * Carries one relationship choice for the list: its title and id taken from the RelationshipCode,
 * plus the expend and selected flags that the holder reads.
 */
package com.dw.btime.relationship.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.utils.ConfigUtils;
import com.dw.btime.dto.baby.RelationshipCode;

public class FinishRelationshipItem extends BaseItem {
    public String title;
    /**
     * Stays -1, and isCr stays false, when the code or its id is null.
     */
    public int relationshipId = -1;
    public RelationshipCode relationshipCode;
    public boolean expend;
    public boolean selected;
    public boolean isCr;

    public FinishRelationshipItem(int itemType, RelationshipCode code, boolean expend) {
        super(itemType);
        this.relationshipCode = code;
        this.expend = expend;
        if (code != null) {
            this.title = code.getTitle();
            if (code.getId() != null) {
                this.relationshipId = code.getId();
                isCr = ConfigUtils.isOlder(code.getId());
            }
        }
    }

}
