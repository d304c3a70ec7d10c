/*
 * Row model for the verification list. TYPE_HEAD marks the single header row, whose strings stay
 * empty. TYPE_ITEM rows copy title and description from a VerificationItemInfo.
 */
package com.dw.btime.cancellation;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.cancellation.VerificationItemInfo;

public class CancellationAccountItem  extends BaseItem {
    public static final int TYPE_HEAD = 1;
    public static final int TYPE_ITEM = 2;
    private String contect = "";
    private String title = "";

    public CancellationAccountItem(int type){
        super(type);
    }
    public CancellationAccountItem(VerificationItemInfo info,int type) {
        this(type);
        // contect holds the info's description text.
        contect = info.getDes();
        title = info.getTitle();
    }

    public String getContect() {
        return contect;
    }

    public String getTitle() {
        return title;
    }

    public void setContect(String contect) {
        this.contect = contect;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
