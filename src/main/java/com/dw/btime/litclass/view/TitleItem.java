/*
 * List item for a section title, with open and selected state for the UI.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.base_library.base.BaseItem;

public class TitleItem extends BaseItem{
    public String title;
    public boolean open;
    public boolean selected;
    public TitleItem(int type) {
        super(type);
    }
}
