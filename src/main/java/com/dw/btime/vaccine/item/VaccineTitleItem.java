package com.dw.btime.vaccine.item;

import com.dw.btime.base_library.base.BaseItem;

/**
 * The title row of a vaccine age group.
 */
public class VaccineTitleItem extends BaseItem {
    public String title;

    public VaccineTitleItem(int itemType, String title) {
        super(itemType);
        this.title = title;
    }
}
