/*
 * List item for a tip row that carries only its view type.
 */
package com.dw.btime.pregnant.item;

import com.dw.btime.base_library.base.BaseItem;

public class NewPregTipItem extends BaseItem {

    public NewPregTipItem(int viewType) {
        super(viewType);
    }
}
