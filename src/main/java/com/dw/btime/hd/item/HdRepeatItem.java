/*
 * Plain holder for a selectable row with a title, a select flag and a hasBottomLine flag, all set
 * after construction through the setters.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdRepeatItem extends BaseItem {
    private String title;
    private boolean select;
    private boolean hasBottomLine;

    /**
     * Only the type is set here; title stays null and both flags stay false until the setters are
     * called.
     */
    public HdRepeatItem(int type) {
        super(type);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }
}
