/*
 * Holds an album group's header: start and end times in milliseconds, read by AlbumTitleHolder,
 * plus the group's photo items.
 */
package com.dw.btime.album;

import com.dw.btime.base_library.base.BaseItem;

import java.util.List;

public class AlbumTitleItem extends BaseItem {
    public long startTime;
    public long endTime;

    public List<PhotoItem> groupList;

    public AlbumTitleItem(int viewType) {
        super(viewType);
    }

}
