/*
 * An empty-state list item that holds only its type and a netError flag set by callers.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;

public class LitEmptyItem extends BaseItem {

    public boolean netError;

    public LitEmptyItem(int type) {
        super(type);
    }


}
