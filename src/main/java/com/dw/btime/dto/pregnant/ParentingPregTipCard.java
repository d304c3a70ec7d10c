/*
 * Tip card that pairs one FetusInfo with a list of PregnantTool entries on top of
 * PregnantBaseCard; both are held by reference and start null.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;

public class ParentingPregTipCard extends PregnantBaseCard {
    private FetusInfo fetusInfo;
    private List<PregnantTool> toolList;

    public FetusInfo getFetusInfo() {
        return fetusInfo;
    }

    public void setFetusInfo(FetusInfo fetusInfo) {
        this.fetusInfo = fetusInfo;
    }

    public List<PregnantTool> getToolList() {
        return toolList;
    }

    public void setToolList(List<PregnantTool> toolList) {
        this.toolList = toolList;
    }


}
