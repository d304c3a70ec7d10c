/*
 * One side of a category-level vote: an indicator string and the support count it has gathered.
 * The count is null when absent rather than 0.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class CategoryPkArgument implements Serializable {
    private String  indicator;
    private Integer supportCount;

    public String getIndicator() {
        return indicator;
    }

    public void setIndicator(String indicator) {
        this.indicator = indicator;
    }

    public Integer getSupportCount() {
        return supportCount;
    }

    public void setSupportCount(Integer supportCount) {
        this.supportCount = supportCount;
    }
}
