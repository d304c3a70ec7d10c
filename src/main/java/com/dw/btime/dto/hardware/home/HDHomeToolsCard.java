/*
 * Card extending HDHomeBaseCard with a list of tools items, stored by reference and null until
 * setToolsItems is called.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeToolsCard extends HDHomeBaseCard{
    private static final long serialVersionUID = 3374949356874687972L;

    private List<HDHomeToolsItem> toolsItems;

    public List<HDHomeToolsItem> getToolsItems() {
        return toolsItems;
    }

    public void setToolsItems(List<HDHomeToolsItem> toolsItems) {
        this.toolsItems = toolsItems;
    }
}
