/*
 * Turns a list of pregnancy tools into a navigation row, keeping the tools as given and making one
 * sized icon FileItem for each tool that has an icon.
 */
package com.dw.btime.pregnant.item;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.pregnant.PregnantTool;
import com.dw.btime.parent.R;

import java.util.ArrayList;
import java.util.List;

public class PgntNavItem extends BaseItem {
    public List<PregnantTool> tools;

    public PgntNavItem(int type, List<PregnantTool> tools, Context context) {
        super(type);
        this.tools = tools;
        // The list is made before the empty check, so callers always get a non-null, possibly
        // empty fileItemList.
        if (this.fileItemList == null) {
            this.fileItemList = new ArrayList<>();
        }
        if (tools == null || tools.isEmpty()) {
            return;
        }
        // index counts only added icons, so tools A, B, C where B has no icon give icon indexes 0
        // and 1; these can differ from positions in tools.
        int index = 0;
        for (int i = 0; i < tools.size(); i++) {
            PregnantTool pt = tools.get(i);
            if (pt != null) {
                FileItem item = new FileItem(type, index,
                        1, key);
                // context is needed once a non-null tool is seen, so it must be non-null whenever
                // tools holds one.
                item.displayWidth = context.getResources()
                        .getDimensionPixelSize(R.dimen.parenting_head_tool_width);
                item.displayHeight = context.getResources()
                        .getDimensionPixelSize(R.dimen.parenting_head_tool_height);
                String icon = pt.getIcon();
                if (!TextUtils.isEmpty(icon)) {
                    item.setData(icon);
                    this.fileItemList.add(item);
                    index++;
                }
            }
        }
    }
}
