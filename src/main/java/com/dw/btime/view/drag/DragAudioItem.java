/*
 * Adapter item for an audio entry; it adds only a duration to the item type.
 */
package com.dw.btime.view.drag;

import com.dw.btime.base_library.base.BaseItem;

public class DragAudioItem extends BaseItem {
    public long duration;
    public DragAudioItem(int itemType, long duration) {
        super(itemType);
        this.duration = duration;
    }
}
