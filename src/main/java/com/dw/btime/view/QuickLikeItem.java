/*
 * A list item of type 0 built from a QuickLike. It copies the like's id, activity id, owner, owner
 * name and like type; boxed fields that are null stay 0.
 */
package com.dw.btime.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.activity.QuickLike;

public class QuickLikeItem extends BaseItem {
    public long owner;
    public String ownerName;
    public int likeType;
    public long actid;
    public long kid;

    public QuickLikeItem(QuickLike quickLike) {
        super(0);
        if (quickLike != null) {
            if (quickLike.getId() != null) {
                kid = quickLike.getId();
            }
            // The key is built after the id is copied, so a like without an id gets a key from 0.
            // A null QuickLike leaves the key unset.
            key = createKey(kid);
            if (quickLike.getActid() != null) {
                actid = quickLike.getActid();
            }
            if (quickLike.getOwner() != null) {
                owner = quickLike.getOwner();
            }
            ownerName = quickLike.getOwnerName();
            if (quickLike.getType() != null) {
                likeType = quickLike.getType();
            }
        }
    }
}
