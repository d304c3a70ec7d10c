/*
 * Card extending HDHomeBaseCard with a list of sleep items, passed in and out by reference without
 * copying.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeSleepCard extends HDHomeBaseCard{
    private static final long serialVersionUID = 4009413846992488782L;

    private List<HDHomeSleepItem> sleepItems;

    public List<HDHomeSleepItem> getSleepItems() {
        return sleepItems;
    }

    public void setSleepItems(List<HDHomeSleepItem> sleepItems) {
        this.sleepItems = sleepItems;
    }
}
