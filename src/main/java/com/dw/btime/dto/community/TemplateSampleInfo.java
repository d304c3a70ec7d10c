/*
 * Serializable bundle of four boxed integers, with getters and setters only.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class TemplateSampleInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps older serialized forms readable as long as field changes stay
     * compatible.
     */
    private static final long serialVersionUID = 1983878528145014936L;

    private Integer displayType;
    /**
     * minFileCount and maxFileCount are stored separately; nothing here checks that min is at most
     * max, or that either is non-negative.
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
