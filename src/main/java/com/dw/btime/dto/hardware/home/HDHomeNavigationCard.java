/*
 * Card extending HDHomeBaseCard that carries a list of navigation items. The list is kept by
 * reference and is null until it is set.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeNavigationCard extends HDHomeBaseCard{
    private static final long serialVersionUID = 5863899293750509103L;

    private List<HDHomeNavigationItem> navigationItems;

    public List<HDHomeNavigationItem> getNavigationItems() {
        return navigationItems;
    }

    public void setNavigationItems(List<HDHomeNavigationItem> navigationItems) {
        this.navigationItems = navigationItems;
    }
}
