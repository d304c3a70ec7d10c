/*
 * Card extending HDHomeBaseCard with a list of HomeFunctionItem entries, stored and returned as
 * the same list reference.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeFunctionCard extends HDHomeBaseCard{
    private List<HomeFunctionItem> homeFunctionItems;

    public List<HomeFunctionItem> getHomeFunctionItems() {
        return homeFunctionItems;
    }

    public void setHomeFunctionItems(List<HomeFunctionItem> homeFunctionItems) {
        this.homeFunctionItems = homeFunctionItems;
    }
}
