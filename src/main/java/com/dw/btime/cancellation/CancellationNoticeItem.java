/*
 * Row model for the notice list. Notice rows take their view type straight from
 * NotificationItemInfo.getType(), and TYPE_NEXT_BOTTOM marks the trailing "next" row, whose
 * strings stay empty.
 */
package com.dw.btime.cancellation;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.cancellation.NotificationItemInfo;

public class CancellationNoticeItem extends BaseItem {
    public static final int TYPE_NEXT_BOTTOM = 4;
    private String contect = "";
    private String title = "";

    public CancellationNoticeItem(int type){
        super(type);
    }
    public CancellationNoticeItem(NotificationItemInfo info) {
        this(info.getType());
        // contect holds the notice's description text.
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
