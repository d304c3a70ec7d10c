/*
 * List item whose constructor stores an error flag, a content string and a status code as given,
 * with no defaults or checks.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;

public class NewParentTaskEmptyItem extends BaseItem {
    public boolean showError;
    public String content;
    public int status;
    public NewParentTaskEmptyItem(int itemType, boolean showError, String content, int status) {
        super(itemType);
        this.showError = showError;
        this.content = content;
        this.status = status;
    }
}
