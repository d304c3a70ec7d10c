/*
 * Daily news card that adds an ordered list of PregnantDailyNewsItem entries to the shared
 * PregnantBaseCard fields.
 */
package com.dw.btime.dto.pregnant;

import java.util.List;

public class PregnantDailyNewsCard extends PregnantBaseCard {
    private List<PregnantDailyNewsItem> items;

    public List<PregnantDailyNewsItem> getItems() {
        return items;
    }

    public void setItems(List<PregnantDailyNewsItem> items) {
        this.items = items;
    }
}
