/*
 * Describes a title button: its label, a target URL string and an array of MsgTitleButtonItem
 * entries.
 */
package com.dw.btime.dto.msg;

public class MsgTitleButton {
    private String title;
    private String targetQbb6url;
    private MsgTitleButtonItem[] items;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTargetQbb6url() {
        return targetQbb6url;
    }

    public void setTargetQbb6url(String targetQbb6url) {
        this.targetQbb6url = targetQbb6url;
    }

    public MsgTitleButtonItem[] getItems() {
        return items;
    }

    /**
     * Keeps the given array reference, so changing its elements afterwards changes this button
     * too.
     */
    public void setItems(MsgTitleButtonItem[] items) {
        this.items = items;
    }
}
