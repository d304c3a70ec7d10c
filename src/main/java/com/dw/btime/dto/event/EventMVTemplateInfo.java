/*
 * Describes template settings as four Integer fields (display type, minimum and maximum file
 * counts, version), each with a direct getter and setter.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventMVTemplateInfo implements Serializable {
    /**
     * The fixed serialVersionUID keeps Java serialization compatible across recompiles. Changing
     * it makes instances serialized earlier fail to deserialize.
     */
    private static final long serialVersionUID = 1983878528145014936L;

    private Integer displayType;
    /**
     * The setters accept any values, including null or a minimum above the maximum, so any range
     * check belongs to the callers.
     */
    private Integer minFileCount;
    private Integer maxFileCount;
    private Integer version;

    public Integer getDisplayType() {
        return displayType;
    }

    public void setDisplayType(Integer displayType) {
        this.displayType = displayType;
    }

    public Integer getMinFileCount() {
        return minFileCount;
    }

    public void setMinFileCount(Integer minFileCount) {
        this.minFileCount = minFileCount;
    }

    public Integer getMaxFileCount() {
        return maxFileCount;
    }

    public void setMaxFileCount(Integer maxFileCount) {
        this.maxFileCount = maxFileCount;
    }

    public Integer getVersion() {
        return version;
    }

    public void setVersion(Integer version) {
        this.version = version;
    }
}
