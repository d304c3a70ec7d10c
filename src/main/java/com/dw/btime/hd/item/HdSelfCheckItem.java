/*
 * Holds a pair of strings, key and value, for one row; both stay null until set.
 */
package com.dw.btime.hd.item;

import com.dw.btime.base_library.base.BaseItem;

public class HdSelfCheckItem extends BaseItem {
    /**
     * Inside this class this field hides the inherited key that other items pass to FileItem, so
     * getKey and setKey touch only this one.
     */
    private String key;
    private String value;

    public HdSelfCheckItem(int type) {
        super(type);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
