/*
 * Holds display and loading state for one activity item, built from either of two ActivityItem
 * types.
 */
package com.dw.btime.album.help;

import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.litclass.LitClassUtils;

public class Cell {
    public int type;
    public long actTime;
    public long actId;
    public long itemId;
    public String gsonData;
    public int status;
    public boolean isLocal;
    public int loadState;
    public Object loadTag;
    public int requestTag;
    public Object fileData;
    public String cachedFile;
    public String url;
    public int startPos, endPos;
    public Cell(long actId, int status, ActivityItem ui, int index, long actTime) {
        this.status = status;
        this.actTime = actTime;
        isLocal = ActivityMgr.isLocal(ui);
        this.actId = actId;
        // An item without an id gets -index, so such cells stay apart by position, though index 0
        // yields 0.
        if (ui.getItemid() == null) this.itemId = -index;
        else this.itemId = ui.getItemid();
        gsonData = ui.getData();
    }

    /**
     * Same as the constructor above for the other ActivityItem type, with locality from
     * LitClassUtils.
     */
    public Cell(long actId, int status, com.dw.btime.dto.litclass.ActivityItem ui, int index, long actTime) {
        this.status = status;
        this.actTime = actTime;
        isLocal = LitClassUtils.isLocal(ui);
        this.actId = actId;
        if (ui.getItemid() == null) this.itemId = -index;
        else this.itemId = ui.getItemid();
        gsonData = ui.getData();
    }
}
