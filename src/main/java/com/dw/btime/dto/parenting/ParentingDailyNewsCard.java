/*
 * Card subtype that adds a list of ParentingDailyNewsItem entries to the fields inherited from
 * ParentingBaseCard.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingDailyNewsCard extends ParentingBaseCard {
    private List<ParentingDailyNewsItem> items;

    public List<ParentingDailyNewsItem> getItems() {
        return items;
    }

    public void setItems(List<ParentingDailyNewsItem> items) {
        this.items = items;
    }
}
