/*
 * Holds the retry flag and the existing-failure flag for a comment status row; the constructor and
 * update both set exactly these two flags, and localState is never assigned here.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class ParentTaskCommentStatueItem extends BaseItem {
    public boolean isRetryUpload = false;
    public int localState;
    public boolean isExistFailed = false;
    public ParentTaskCommentStatueItem(int itemType,boolean isRety ,boolean isExistFailed) {
        super(itemType);
        this.isRetryUpload = isRety;
        this.isExistFailed = isExistFailed;
    }


    public void update(boolean isRety, boolean isExistFailed) {
        this.isRetryUpload = isRety;
        this.isExistFailed = isExistFailed;
    }
}
