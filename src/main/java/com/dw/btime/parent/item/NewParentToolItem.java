/*
 * Groups a list of parenting tools into one grid row by wrapping each tool as a
 * NewParentToolSubItem with the same view type. It also gathers the sub-items' tracking data for
 * analytics. cloumNum holds 4 unless a caller changes it.
 */
package com.dw.btime.parent.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.config.AliAnalytics;
import com.dw.btime.dto.parenting.ParentingTool;

import java.util.ArrayList;
import java.util.List;

public class NewParentToolItem extends BaseItem {
    public List<NewParentToolSubItem> subList;
    public int cloumNum = 4;

    public NewParentToolItem(int type, List<ParentingTool> tools) {
        super(type);
        // With no tools, subList stays null rather than empty, so readers must check for null.
        if (tools == null || tools.isEmpty()) {
            return;
        }
        if (subList == null) {
            subList = new ArrayList<NewParentToolSubItem>(tools.size());
        }
        for (ParentingTool tool : tools) {
            NewParentToolSubItem item = new NewParentToolSubItem(type, tool);
            subList.add(item);
        }
    }


    /**
     * Returns null when there are no sub-items. Otherwise it returns one LogCompose per non-null
     * sub-item, in list order, pairing that item's log tracking info with its ad tracking list.
     */
    public ArrayList<AliAnalytics.LogCompose>  getExtraLogInfos() {
        ArrayList<AliAnalytics.LogCompose> items = null;
        if (subList != null && !subList.isEmpty()) {
            items = new ArrayList<>();
            for (NewParentToolSubItem current : subList) {
                if (current != null) {
                    AliAnalytics.LogCompose info = new AliAnalytics.LogCompose(current.logTrackInfoV2, current.adTrackApiListV2);
                    items.add(info);
                }
            }
        }
        return items;
    }

}
