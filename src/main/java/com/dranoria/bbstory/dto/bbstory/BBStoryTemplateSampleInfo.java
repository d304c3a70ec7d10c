/*
 * Serializable summary of a template: a display type code, the minimum and maximum number of files
 * it accepts, and a version number.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class BBStoryTemplateSampleInfo implements Serializable {

    private static final long serialVersionUID = 1983878528145014936L;

    private Integer displayType;

    /**
     * No check ties the bounds together. A selection fits when min <= count <= max, so min 3 and
     * max 9 accept 3 through 9 files. A null bound has to be handled by the reader, since unboxing
     * it throws.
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
