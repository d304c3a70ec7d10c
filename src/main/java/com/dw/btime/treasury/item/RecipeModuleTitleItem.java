/*
 * Holds the title text and the right-hand text of a section header in the recipe list.
 */
package com.dw.btime.treasury.item;

import com.dw.btime.base_library.base.BaseItem;

public class RecipeModuleTitleItem extends BaseItem {
    public String title;
    public String rightStr;
    public RecipeModuleTitleItem(String title, String rightStr, int itemType) {
        super(itemType);
        this.title = title;
        this.rightStr = rightStr;
    }
}
