/*
 * Describes one tab by tabId and title, plus a default-selection flag. The flag is a boxed
 * Boolean, so it has three states (true, false, null), and unboxing a null one throws.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class PtInteractionTaskTab implements Serializable {
    private Boolean defaultSelect;
    private Long tabId;
    private String title;

    public Boolean getDefaultSelect() {
        return defaultSelect;
    }

    public void setDefaultSelect(Boolean defaultSelect) {
        this.defaultSelect = defaultSelect;
    }

    public Long getTabId() {
        return tabId;
    }

    public void setTabId(Long tabId) {
        this.tabId = tabId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
