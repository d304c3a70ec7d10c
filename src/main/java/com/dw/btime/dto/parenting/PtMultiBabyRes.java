/*
 * Adds three independent parts to CommonRes: a list of PtBaby, one PtAdItem and a list of
 * ParentingTool. The lists are stored and returned by reference, and any part can be null if it
 * was never set.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.commons.CommonRes;

import java.util.List;

public class PtMultiBabyRes extends CommonRes {

    private List<PtBaby> babyList;
    private PtAdItem ptAdItem;
    private List<ParentingTool> tools;


    public List<ParentingTool> getTools() {
        return tools;
    }

    public void setTools(List<ParentingTool> tools) {
        this.tools = tools;
    }

    public List<PtBaby> getBabyList() {
        return babyList;
    }

    public void setBabyList(List<PtBaby> babyList) {
        this.babyList = babyList;
    }

    public PtAdItem getPtAdItem() {
        return ptAdItem;
    }

    public void setPtAdItem(PtAdItem ptAdItem) {
        this.ptAdItem = ptAdItem;
    }
}
