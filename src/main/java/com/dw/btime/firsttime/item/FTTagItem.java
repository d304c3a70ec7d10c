/*
 * Data for the tag header: the tags shown, extra tags added on expansion, the line cap, and
 * whether a more chip is wanted.
 */
package com.dw.btime.firsttime.item;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.dto.activity.ActivityTag;

import java.util.List;

public class FTTagItem extends BaseItem {
    // 标签
    public List<ActivityTag> tagList;
    // 展开标签时 额外的标签
    public List<ActivityTag> moreTagList;
    public boolean hasMore;
    public boolean isUpdateAfterNewAct;
    // 最大标签行数
    public int maxLine;
    public boolean isDoRefresh;

    public FTTagItem(int viewType) {
        super(viewType);
    }
}
