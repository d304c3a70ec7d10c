/*
 * Holds one quick-like entry taken from a QuickLike record, keyed by its id. update refreshes the
 * fields in place from a later record.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.litclass.QuickLike;

public class QuickLikeItem extends BaseItem {
    public long kid;
    public long actid;
    public long owner;
    public int ownerType;
    public String ownerName;
    public int likeType;

    public QuickLikeItem(int type, QuickLike item) {
        super(type);
        if (item != null) {
            if (item.getId() != null) {
                this.kid = item.getId();
            }
            // The key comes from kid after the copy above, so a null id gives a key built from 0.
            key = createKey(kid);
            if (item.getActid() != null) {
                this.actid = item.getActid();
            }
            if (item.getOwner() != null) {
                this.owner = item.getOwner();
            }
            if (item.getOwnerType() != null) {
                this.ownerType = item.getOwnerType();
            }
            this.ownerName = item.getOwnerName();
            // likeType holds the record's own type, which is separate from the list item type
            // passed to super.
            if (item.getType() != null) {
                this.likeType = item.getType();
            }
        }
    }

    /**
     * Null boxed values keep the current numbers, and ownerName is overwritten even with null. The
     * key is left as the constructor built it, even if the id changes.
     */
    public void update(QuickLike item) {
        if (item != null) {
            if (item.getId() != null) {
                this.kid = item.getId();
            }
            if (item.getActid() != null) {
                this.actid = item.getActid();
            }
            if (item.getOwner() != null) {
                this.owner = item.getOwner();
            }
            if (item.getOwnerType() != null) {
                this.ownerType = item.getOwnerType();
            }
            this.ownerName = item.getOwnerName();
            if (item.getType() != null) {
                this.likeType = item.getType();
            }
        }
    }
}
