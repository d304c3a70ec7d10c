package com.dw.btime.view;

import android.content.Context;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.activity.ActivityViewRange;
import com.dw.core.utils.V;

/**
 * One row of the "who can see this" list: a view range (everyone -1000, only me -1001, chosen
 * relatives -1002, or a group the user made, id >= 0).
 */
public class ActRangeGroupItem extends BaseItem {
    public long rangeId;
    public String title;
    public boolean selected;
    public boolean enable = true;
    public boolean first;
    public boolean bottom;

    public ActRangeGroupItem(Context context, int type, ActivityViewRange range) {
        super(type);
        update(context, range);
    }

    public void update(Context context, ActivityViewRange range) {
        if (range != null) {
            rangeId = V.toLong(range.getId(), -1);
            title = range.getName();
            key = createKey(rangeId);
        }
    }
}
