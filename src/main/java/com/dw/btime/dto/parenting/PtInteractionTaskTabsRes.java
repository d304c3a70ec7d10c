/*
 * Pairs a list of PtInteractionTaskTab with one PtInteractionTaskData, which holds the task list
 * and its paging values; the two are set separately and nothing here links a tab to the data.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PtInteractionTaskTabsRes extends CommonRes {
    private List<PtInteractionTaskTab> tabs;
    private PtInteractionTaskData data;

    public List<PtInteractionTaskTab> getTabs() {
        return tabs;
    }

    public void setTabs(List<PtInteractionTaskTab> tabs) {
        this.tabs = tabs;
    }

    public PtInteractionTaskData getData() {
        return data;
    }

    public void setData(PtInteractionTaskData data) {
        this.data = data;
    }

}
