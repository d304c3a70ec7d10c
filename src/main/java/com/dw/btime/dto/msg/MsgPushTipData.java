/*
 * Holds the three strings for one tip: its content text, a button title and a target URL string,
 * all optional and unchecked.
 */
package com.dw.btime.dto.msg;

import com.dw.btime.dto.base.BaseObject;

public class MsgPushTipData extends BaseObject {

    private String tipContent;
    private String tipBtnTitle;
    private String tipUrl;

    /**
     * Only calls the BaseObject no-arg constructor; all three fields start as null.
     */
    public MsgPushTipData() {
        super();
    }

    public String getTipContent() {
        return tipContent;
    }

    public void setTipContent(String tipContent) {
        this.tipContent = tipContent;
    }

    public String getTipBtnTitle() {
        return tipBtnTitle;
    }

    public void setTipBtnTitle(String tipBtnTitle) {
        this.tipBtnTitle = tipBtnTitle;
    }

    public String getTipUrl() {
        return tipUrl;
    }

    public void setTipUrl(String tipUrl) {
        this.tipUrl = tipUrl;
    }
}
