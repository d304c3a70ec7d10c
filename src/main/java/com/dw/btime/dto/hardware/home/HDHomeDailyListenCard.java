/*
 * Home-page card that adds a list of daily-listen items to what HDHomeBaseCard holds. The getter
 * and setter pass the list reference through without copying it.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeDailyListenCard extends HDHomeBaseCard{
    private static final long serialVersionUID = 5863899293750509103L;

    private List<HDHomeDailyListenItem> dailyListenItems;

    public List<HDHomeDailyListenItem> getDailyListenItems() {
        return dailyListenItems;
    }

    public void setDailyListenItems(List<HDHomeDailyListenItem> dailyListenItems) {
        this.dailyListenItems = dailyListenItems;
    }
}
