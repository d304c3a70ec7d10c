/*
 * Serializable holder of a selection flag plus uid and adVersion values.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class UserView implements Serializable {
    /**
     * selected is primitive and starts false, while uid and adVersion start null; their setters
     * take a primitive long, so once set, neither can go back to null.
     */
    private boolean selected;
    private Long uid;
    private Long adVersion;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Long getAdVersion() {
        return adVersion;
    }

    public void setAdVersion(long adVersion) {
        this.adVersion = adVersion;
    }
}
