/*
 * Response wrapper that splits ParentingHomepageBaby entries into a selected list and an
 * unselected list on top of the CommonRes fields.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class ParentingHomepageBabyListRes extends CommonRes {
    /**
     * The two lists are set independently; nothing here stops the same entry from appearing in
     * both.
     */
    private List<ParentingHomepageBaby> selectedList;
    private List<ParentingHomepageBaby> unSelectedList;

    public List<ParentingHomepageBaby> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<ParentingHomepageBaby> selectedList) {
        this.selectedList = selectedList;
    }

    public List<ParentingHomepageBaby> getUnSelectedList() {
        return unSelectedList;
    }

    public void setUnSelectedList(List<ParentingHomepageBaby> unSelectedList) {
        this.unSelectedList = unSelectedList;
    }
}
