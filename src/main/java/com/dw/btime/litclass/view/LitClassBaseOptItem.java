/*
 * Option list item holding an option's text and selection flags; isCustom is true only when the
 * option's serverDefinate is 2.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.litclass.LitClassOptionData;

public class LitClassBaseOptItem extends BaseItem {
    public String content;
    public int litType;
    public boolean selected;
    public boolean isSingle;
    public boolean isCustom;

    public LitClassBaseOptItem(int itemKey, LitClassOptionData data) {
        super(itemKey);
        if (data != null) {
            content = data.getContent();
            // A null serverDefinate leaves isCustom false.
            if(data.getServerDefinate() != null){
                isCustom = data.getServerDefinate() == 2;
            }
        }
    }
}
