/*
 * Card extending HDHomeBaseCard with a list of habit items. The setter stores the caller's own
 * list, so later changes to that list show through here.
 */
package com.dw.btime.dto.hardware.home;

import java.util.List;

public class HDHomeHabitCard extends HDHomeBaseCard{
    private static final long serialVersionUID = -2487789577011744831L;

    private List<HDHomeHabitItem> habitItems;

    public List<HDHomeHabitItem> getHabitItems() {
        return habitItems;
    }

    public void setHabitItems(List<HDHomeHabitItem> habitItems) {
        this.habitItems = habitItems;
    }
}
